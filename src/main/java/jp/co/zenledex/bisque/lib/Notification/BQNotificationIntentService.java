/*
 * Posts a notification described by a RegistParams through an AlarmManager alarm that starts this
 * IntentService at a given wall-clock time. schedule packs the parameters into Intent extras and
 * keys the alarm by the Intent's MIME type, which lets cancel rebuild an equal PendingIntent from
 * the type alone. When the alarm fires, onHandleIntent reads the extras back on the worker thread
 * and checks them. It then picks the activity to open on tap and posts the notification.
 */
package jp.co.zenledex.bisque.lib.Notification;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import jp.co.zenledex.bisque.lib.BQJNIHelper;

/**
 * Receive or cancel of notification use Intent and AlarmManager.
 */
public class BQNotificationIntentService extends IntentService {
    private static final String TAG = "BQNotificationIntentService";

    /**
     * The no-argument constructor is the one the system calls when it starts the service; the
     * simple class name becomes the worker thread's name.
     */
    public BQNotificationIntentService() {
        super(BQNotificationIntentService.class.getSimpleName());
    }

    public BQNotificationIntentService(String name) {
        super(name);
    }

    /**
     * Receive a notification to perform.
     *
     * @param context      Context for getting system services and starts an IntentService.
     * @param registParams Parameters for notificatios.
     * @param notifyTime   The time at which the notification should be posted, in milliseconds after the epoch.
     */
    public static void schedule(Context context, BQNotificationManagerHelper.RegistParams registParams, long notifyTime) {
        Intent triggeredIntent = new Intent(context, BQNotificationIntentService.class)
                .setType(registParams.type)
                .putExtras(getExtras(registParams));

        // PendingIntents are matched on component and type but not on extras, so with the fixed
        // request code -1 each schedule for one type reuses one PendingIntent, FLAG_UPDATE_CURRENT
        // overwrites its extras, and set replaces that type's earlier alarm.
        PendingIntent intent = PendingIntent.getService(context, -1, triggeredIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC does not wake the device; the alarm is delivered once the device is awake at or
        // after notifyTime.
        am.set(AlarmManager.RTC, notifyTime, intent);
    }

    /**
     * Cancel the notification.
     *
     * @param context Context for getting AlarmManager.
     * @param type    The type of class sent.
     */
    public static void cancel(Context context, String type) {
        // Matches the intent from schedule in component, type and request code, which is all
        // AlarmManager.cancel compares, so no extras are needed.
        Intent canceledIntent = new Intent(context, BQNotificationIntentService.class).setType(type);
        PendingIntent intent = PendingIntent.getService(context, -1, canceledIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The type is read from the Intent itself, not from the type extra written by getExtras;
        // -1 marks a missing int extra.
        String type = intent.getType();
        int icon = intent.getIntExtra("jp.co.zenledex.bisque.lib.Notification.LOCAL_NOTIFICATION_ICON_ID", -1);
        String color = intent.getStringExtra("jp.co.zenledex.bisque.lib.Notification.LOCAL_NOTIFICATION_COLOR");
        String key = intent.getStringExtra("jp.co.zenledex.bisque.lib.Notification.LOCAL_NOTIFICATION_KEY");
        String title = intent.getStringExtra("jp.co.zenledex.bisque.lib.Notification.LOCAL_NOTIFICATION_TITLE");
        String message = intent.getStringExtra("jp.co.zenledex.bisque.lib.Notification.LOCAL_NOTIFICATION_MESSAGE");
        int notifyId = intent.getIntExtra("jp.co.zenledex.bisque.lib.Notification.LOCAL_NOTIFICATION_ID", -1);
        String className = intent.getStringExtra("jp.co.zenledex.bisque.lib.Notification.LOCAL_NOTIFICATION_ACTIVITY_NAME");
        String channelId = intent.getStringExtra("jp.co.zenledex.bisque.lib.Notification.LOCAL_NOTIFICATION_CHANNEL_ID");

        // A missing type, icon, title, message or ID drops the notification without any trace.
        if ((type == null) || (icon == -1) || (title == null) || (message == null) || (notifyId == -1)) {
            return;
        }
        if (channelId == null) {
            channelId = "";
        }
        Class<?> clazz = null;
        // A running native bridge takes precedence: its current activity class opens on tap and
        // the stored activity name is ignored.
        if (BQJNIHelper.isInitialized()) {
            clazz = BQJNIHelper.getInstance().getActivity().getClass();
        } else {
            try {
                if (className != null) {
                    clazz = Class.forName(className);
                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                // A stored name that does not load throws, whereas a null name just returns below.
                throw new IllegalStateException(String.format("Failed get startup activity class. class name=%s", className));
            }
        }
        if (clazz == null) {
            return;
        }

        // An empty channel ID is replaced by the app's channel from resources.
        if (channelId.isEmpty()) {
            channelId = BQNotificationManagerHelper.getInstance().getResChannelId(this);
        }

        NotificationCompat.Builder nb = new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(icon)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true);

        if ((color != null) && !color.isEmpty()) {
            // Color.parseColor accepts forms such as "#RRGGBB" and throws IllegalArgumentException
            // on text it cannot parse.
            nb.setColor(Color.parseColor(color));
        }

        Intent activityIntent = new Intent(this, clazz)
                .setType(type)
                .putExtra("jp.co.zenledex.bisque.lib.Notification.LOCAL_NOTIFICATION_KEY", key)
                .putExtra("jp.co.zenledex.bisque.lib.Notification.LOCAL_NOTIFICATION_MESSAGE", message)
                .putExtra("jp.co.zenledex.bisque.lib.Notification.LOCAL_NOTIFICATION_ID", notifyId);
        // Types with this local prefix use request code -1 and all others 0; tap intents that
        // share class, type and request code share one PendingIntent, so FLAG_UPDATE_CURRENT
        // leaves it with the latest key, message and ID.
        int requestCode = (type.startsWith("application/vnd.jp.co.zenledex.bisque.lib.Notification.local-notification-key-")) ? -1 : 0;

        PendingIntent pi = PendingIntent.getActivity(this, requestCode, activityIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        nb.setContentIntent(pi);

        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (key == null) {
            nm.notify(notifyId, nb.build());
        } else {
            // Notifications are identified by tag and ID, so using the key as tag lets
            // notifications with equal IDs but different keys coexist.
            nm.notify(key, notifyId, nb.build());
        }
    }

    /**
     * Color, key and channel are written only when non-null, and the reading side then sees null;
     * the activity name is written even when null.
     */
    private static Bundle getExtras(BQNotificationManagerHelper.RegistParams registParams) {
        Bundle extras = new Bundle();

        extras.putString("jp.co.zenledex.bisque.lib.Notification.LOCAL_NOTIFICATION_TYPE", registParams.type);

        extras.putInt("jp.co.zenledex.bisque.lib.Notification.LOCAL_NOTIFICATION_ICON_ID", registParams.iconId);
        if (registParams.iconColor != null) {
            extras.putString("jp.co.zenledex.bisque.lib.Notification.LOCAL_NOTIFICATION_COLOR", registParams.iconColor);
        }

        if (registParams.key != null) {
            extras.putString("jp.co.zenledex.bisque.lib.Notification.LOCAL_NOTIFICATION_KEY", registParams.key);
        }

        extras.putString("jp.co.zenledex.bisque.lib.Notification.LOCAL_NOTIFICATION_TITLE", registParams.title);
        extras.putString("jp.co.zenledex.bisque.lib.Notification.LOCAL_NOTIFICATION_MESSAGE", registParams.message);
        extras.putInt("jp.co.zenledex.bisque.lib.Notification.LOCAL_NOTIFICATION_ID", registParams.notifyId);
        extras.putString("jp.co.zenledex.bisque.lib.Notification.LOCAL_NOTIFICATION_ACTIVITY_NAME", registParams.activityName);
        if (registParams.channelId != null) {
            extras.putString("jp.co.zenledex.bisque.lib.Notification.LOCAL_NOTIFICATION_CHANNEL_ID", registParams.channelId);
        }
        return extras;
    }

}
