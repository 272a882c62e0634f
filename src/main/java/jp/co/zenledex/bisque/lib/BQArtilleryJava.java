/*
 * Relays a native handle to the UI thread: invoke has the BQJNIHelper activity run
 * callbackMethod(_Klass) there and ignores its result. It returns false only when no activity is
 * set.
 */
package jp.co.zenledex.bisque.lib;

import android.app.Activity;
import android.util.Log;

public class BQArtilleryJava {

	// Public
	public boolean invoke(final long _Klass) {

		Activity activity = BQJNIHelper.getActivity();
		if (activity == null) {
			// ERROR
			Log.e("BQArtilleryJava", "NOT initialized!!!");
			return false;
		}

		activity.runOnUiThread( new Runnable() {
			public void run() {
				callbackMethod(_Klass);
			}
		});
		return true;
	}

	// Private
	private native boolean callbackMethod(long _Klass);

}
