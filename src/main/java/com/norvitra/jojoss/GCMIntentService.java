/*
 * Handles each incoming GCM intent on the IntentService worker thread, branching on its message
 * type. Send errors and regular messages both reach the dispatcher held in static fields of
 * BQNotificationDispatcherNotify, and each call is posted to that class's handler. A regular
 * message also becomes a status-bar notification. Its tap target is the dispatcher's own class, or
 * else an activity named in resources. Deleted-message notices and intents with empty extras do
 * nothing beyond completing the wakeful intent.
 */
package com.norvitra.jojoss;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import jp.co.zenledex.bisque.lib.BQNotificationDispatcherNotify;

@SuppressLint("NewApi")
public class GCMIntentService extends IntentService {

	/**
	 * Keys in the incoming intent's extras that hold the payload text for a normal message and for
	 * a send error.
	 */
	private static final String EXTRA_MESSAGE = "message";
	private static final String EXTRA_ERROR = "error";

	/**
	 * コンストラクタ
	 */
	public GCMIntentService() {
		// IntentService uses this name for its worker thread.
		super("GCMIntentService");
	}

	/**
	 * 通知メッセージが送信されてきたときに呼び出されます。 受信した通知メッセージは引数に格納され、extrasを用いてデータの取り出しが可能です。
	 * 
	 * @param intent
	 *            送信された通知メッセージの情報を保持したインテントです。
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		// メッセージタイプを取得⇒通常はGoogleCloudMessaging.MESSAGE_TYPE_MESSAGEが返って来ますが、
		// メッセージの送信中にエラーが発生している場合はGoogleCloudMessaging.MESSAGE_TYPE_SEND_ERRORが返ります。
		Context context = getApplicationContext();
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		String messageType = gcm.getMessageType(intent);
		// An empty bundle skips every branch, so nothing is shown or dispatched, but the wakeful
		// intent below is still completed.
		if (!extras.isEmpty()) {
			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR
					.equals(messageType)) {
				String callback = intent.getStringExtra(EXTRA_ERROR);
				if (callback == null) {
					callback = "";
				}
				handleError(callback);
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
					.equals(messageType)) {
				// 削除されたときの処理なので今回は特に処理を行いません
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
					.equals(messageType)) {
				// 送信されてきたデータ部分を取り出して、messageを作成します
				String callback = intent.getStringExtra(EXTRA_MESSAGE);
				// A missing payload becomes an empty string, so the notification text and the
				// dispatcher callback always get a non-null value.
				if (callback == null) {
					callback = "";
				}

				handleMessage(context, callback);
			}
		}
		// 受信が完了したらGCMBroadcastReceiver#completeWakefulIntent(Intent)を呼び出すことで
		// ブロードキャストレシーバーの処理が終了して端末のスリープも許可されます。
		GCMBroadcastReceiver.completeWakefulIntent(intent);
	}

	/**
	 * 通知を送信する処理を記述します。
	 * 
	 * @param context
	 *            アプリケーションのコンテキストです。
	 * @param message
	 *            通知メッセージ内容です。
	 */
	private void handleMessage(Context context, final String message) {
		// 引数からNotificationManagerとNotificationCompat.Builderを作成します。
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(
				context)
				// 通知に表示されるアイコンを設定。ここでは起動アイコンを設定しています。
				.setSmallIcon(R.drawable.ic_launcher)
				// ステータスバーに表示されるテキストを設定
				.setTicker(message).setWhen(System.currentTimeMillis())
				.setAutoCancel(true);

		Class<?> cls = null;
		// A registered dispatcher takes priority: its runtime class becomes the activity launched
		// when the notification is tapped.
		if (BQNotificationDispatcherNotify.dispatcher != null) {
			cls = BQNotificationDispatcherNotify.dispatcher.getClass();
		} else {
			// ディスパッチャーが無い場合は、string.xmlで定義された起動アクティビティを
			// 通知タップ時の遷移先として使用します。
			Resources r = getResources();
			String className = r
					.getString(R.string.notification_startup_activity);

			// A missing or empty resource throws, so the service fails before any notification is
			// posted.
			if (className == null || className.equals("")) {
				throw new IllegalStateException(
						"Must define notification_startup_activity in [string.xml].");
			}
			// The name is appended with no separator, so the resource must start with a dot; for
			// example, "com.norvitra.jojoss" plus ".MainActivity" gives
			// "com.norvitra.jojoss.MainActivity".
			className = getPackageName() + className;
			try {
				cls = Class.forName(className);
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(String.format(
						"Failed get startup activity class. class name=%s",
						className));
			}
		}

		// The notification id is the fixed value R.string.app_name, so each new message replaces
		// the one already shown rather than stacking.
		if (cls != null) {
			// ACTION_MAIN with CATEGORY_LAUNCHER makes the tap open the target the same way the
			// home-screen icon would.
			Intent remote_intent = new Intent(context, cls);
			remote_intent.setAction(Intent.ACTION_MAIN);
			remote_intent.addCategory(Intent.CATEGORY_LAUNCHER);

			PendingIntent pendingIntent = PendingIntent.getActivity(
					context.getApplicationContext(), 0, remote_intent, 0);

			// 通知のタイトル、本文、タップ時のインテントを設定
			builder.setContentTitle(context.getString(R.string.app_name))
					.setContentText(message).setContentIntent(pendingIntent);

			// 通知を送信
			notificationManager.notify(R.string.app_name, builder.build());
		}

		// The callback runs after the notification is posted and is handed to the shared handler,
		// so the dispatcher is not called on this worker thread.
		if (BQNotificationDispatcherNotify.dispatcher != null) {
			BQNotificationDispatcherNotify.handler.post(new Runnable() {
				@Override
				public void run() {
					BQNotificationDispatcherNotify.dispatcher
							.callbackForReceiveNotification(message);
				}
			});
		}
	}

	/**
	 * エラーの処理を記述します。
	 * 
	 * @param callbackError
	 *            エラーメッセージです。
	 */
	private void handleError(final String callbackError) {
		// With no dispatcher registered, send errors are dropped without any notification or log.
		if (BQNotificationDispatcherNotify.dispatcher == null) {
			return;
		}
		// ディスパッチャーにエラーを通知します。
		BQNotificationDispatcherNotify.handler.post(new Runnable() {
			@Override
			public void run() {
				BQNotificationDispatcherNotify.dispatcher
						.callbackForReceiveNotificationError(callbackError);
			}
		});
	}
}
