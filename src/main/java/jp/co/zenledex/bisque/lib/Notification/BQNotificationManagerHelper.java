/*
 * One shared instance carries three paths to native code: push tokens, remote message text, and
 * taps on local notifications read back from an activity's intent. A token is held back until
 * BQJNIHelper has an activity. Both token methods are synchronized on the instance, so the
 * check-and-store cannot interleave with the flush. getResChannelId and createRegistParams serve
 * the code that posts notifications.
 */
package jp.co.zenledex.bisque.lib.Notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import jp.co.zenledex.bisque.lib.BQJNIHelper;

/**
 * Hands push tokens, remote messages and notification taps to the engine.
 */
public class BQNotificationManagerHelper {
	/**
	 * Intent extra names shared with whatever builds the tap intent; handleNotification reads them
	 * back.
	 */
	private static final String EXTRA_KEY = "jp.co.zenledex.bisque.lib.Notification.LOCAL_NOTIFICATION_KEY";
	private static final String EXTRA_MESSAGE = "jp.co.zenledex.bisque.lib.Notification.LOCAL_NOTIFICATION_MESSAGE";
	private static final String EXTRA_ID = "jp.co.zenledex.bisque.lib.Notification.LOCAL_NOTIFICATION_ID";
	private static final BQNotificationManagerHelper sInstance = new BQNotificationManagerHelper();
	/**
	 * Holds only the latest token received before startup, and is null when none is waiting.
	 */
	private String mPendingToken;

	public static BQNotificationManagerHelper getInstance() {
		return sInstance;
	}

	/**
	 * What the notification services post: see their getExtras for how each field travels.
	 */
	public static class RegistParams {
		public String type;
		public int iconId;
		public String iconColor;
		public String key;
		public String title;
		public String message;
		public int notifyId;
		public String activityName;
		public String channelId;
	}

	public static RegistParams createRegistParams(String type, int iconId, String iconColor, String key, String title,
			String message, int notifyId, String activityName, String channelId) {
		RegistParams params = new RegistParams();
		params.type = type;
		params.iconId = iconId;
		params.iconColor = iconColor;
		params.key = key;
		params.title = title;
		params.message = message;
		params.notifyId = notifyId;
		params.activityName = activityName;
		params.channelId = channelId;
		return params;
	}

	/**
	 * A token that arrives before the engine runs is kept until BQJNIHelper starts it.
	 */
	public synchronized void receiveRegisterForRemoteNotification(String token) {
		// Example: token t1 arrives before startup and is kept; t2 arrives and replaces it. After
		// initNativeContext, only t2 reaches native code.
		if (!BQJNIHelper.isInitialized()) {
			mPendingToken = token;
			return;
		}
		nativeReceiveRegisterForRemoteNotification(token);
	}

	public synchronized void deliverPendingToken() {
		if (mPendingToken != null) {
			nativeReceiveRegisterForRemoteNotification(mPendingToken);
			// Cleared after sending, so a later call to deliverPendingToken sends nothing again.
			mPendingToken = null;
		}
	}

	public void receiveRemoteNotification(String message) {
		nativeReceiveRemoteNotification(message);
	}

	/**
	 * The app's notification channel, named in resources; from O on it is created when missing.
	 */
	public String getResChannelId(Context context) {
		// The channel id is looked up by resource name at run time. If no such string exists,
		// getIdentifier gives 0 and getString throws Resources.NotFoundException.
		String channelId = context.getString(context.getResources().getIdentifier("notification_channel_id", "string", context.getPackageName()));
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			// Created only when absent, named with the app's label at default importance; an
			// existing channel is left as it is.
			if (nm.getNotificationChannel(channelId) == null) {
				nm.createNotificationChannel(new NotificationChannel(channelId,
						context.getApplicationInfo().loadLabel(context.getPackageManager()), NotificationManager.IMPORTANCE_DEFAULT));
			}
		}
		return channelId;
	}

	/**
	 * True when the intent is a tap on one of the services' notifications. Its key, message and id
	 * reach the engine, then leave the intent, so that a later resume does not send them again.
	 */
	public boolean handleNotification(Intent intent) {
		// Only EXTRA_ID marks a tap. A missing key or message simply arrives at the engine as
		// null.
		if (intent == null || !intent.hasExtra(EXTRA_ID)) {
			return false;
		}
		String key = intent.getStringExtra(EXTRA_KEY);
		String message = intent.getStringExtra(EXTRA_MESSAGE);
		int notifyId = intent.getIntExtra(EXTRA_ID, -1);
		// Example: the activity resumes holding the same intent, so the second call finds no
		// EXTRA_ID and returns false without notifying the engine.
		intent.removeExtra(EXTRA_KEY);
		intent.removeExtra(EXTRA_MESSAGE);
		intent.removeExtra(EXTRA_ID);
		nativeReceiveLocalNotification(key, message, notifyId);
		return true;
	}

	private static native void nativeReceiveRegisterForRemoteNotification(String token);
	private static native void nativeReceiveRemoteNotification(String message);
	private static native void nativeReceiveLocalNotification(String key, String message, int notifyId);
}
