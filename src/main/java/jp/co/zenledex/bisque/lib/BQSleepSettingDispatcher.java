/*
 * Contract for setting whether the device screen may sleep.
 */
package jp.co.zenledex.bisque.lib;

public interface BQSleepSettingDispatcher {
	void setDeviceSleep(boolean _sleep);
}
