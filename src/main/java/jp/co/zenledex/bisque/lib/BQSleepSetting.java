/*
 * Switches only FLAG_KEEP_SCREEN_ON on the window of the activity given at construction. Calling
 * twice with the same value just repeats the add or the clear.
 */
package jp.co.zenledex.bisque.lib;

import android.app.Activity;
import android.view.WindowManager;

public class BQSleepSetting {
	private Activity activity;

	public BQSleepSetting(Activity activity) {
		this.activity = activity;
	}

	/**
	 * true lets the screen sleep while the game runs; false keeps it on.
	 */
	public void setDeviceSleep(boolean _sleep) {
		if (_sleep) {
			activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else {
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}
}
