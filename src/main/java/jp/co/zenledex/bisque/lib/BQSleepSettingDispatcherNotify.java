/*
 * setDeviceSleep posts the value to the stored Handler, whose thread then calls the stored
 * dispatcher. setDispatcher must run first, since handler starts out null.
 */
package jp.co.zenledex.bisque.lib;

import android.os.Handler;

public class BQSleepSettingDispatcherNotify {
	public static BQSleepSettingDispatcher dispatcher;
	public static Handler handler;

	public static void setDispatcher(final BQSleepSettingDispatcher _dispatcher, final Handler _handler) {
		dispatcher = _dispatcher;
		handler = _handler;
	}

	public static void setDeviceSleep(final boolean _sleep) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				dispatcher.setDeviceSleep(_sleep);
			}
		});
	}
}
