/*
 * Holds the one Activity given to the engine. initNativeContext stores it, passes it to native
 * code, then sends on any push token that BQNotificationManagerHelper buffered earlier.
 */
package jp.co.zenledex.bisque.lib;

import android.app.Activity;

import jp.co.zenledex.bisque.lib.Notification.BQNotificationManagerHelper;

/**
 * Keeps the running activity and hands it to the engine.
 */
public class BQJNIHelper {
	private static final BQJNIHelper sInstance = new BQJNIHelper();
	private static Activity sActivity;

	public static BQJNIHelper getInstance() {
		return sInstance;
	}

	public static void initNativeContext(Activity activity) {
		// Set before the flush so that isInitialized is already true and tokens arriving from now
		// on skip the pending slot.
		sActivity = activity;
		nativeSetContext(activity);
		// 起動前に届いたプッシュ通知のトークンをエンジンへ渡す
		BQNotificationManagerHelper.getInstance().deliverPendingToken();
	}

	public static boolean isInitialized() {
		return sActivity != null;
	}

	public static Activity getActivity() {
		return sActivity;
	}

	private static native void nativeSetContext(Activity activity);
}
