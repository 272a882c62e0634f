/*
 * initialize must run before showToast. showToast posts the text, and the short toast is built
 * later on the handler's thread with the stored activity as its context.
 */
package jp.co.zenledex.bisque.lib;

import android.app.Activity;
import android.os.Handler;
import android.widget.Toast;

/**
 * Shows the engine's toast text on the activity's handler thread.
 */
public class DRToastManager {
	private static Activity activity;
	private static Handler handler;

	public static void initialize(Activity _activity, Handler _handler) {
		activity = _activity;
		handler = _handler;
	}

	public static void showToast(final String _text) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, _text, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
