/*
 * Turns Firebase Cloud Messaging data messages into a notification and a callback, and does
 * nothing when the data lacks a "message" entry. When the push carries no notification payload,
 * the message is packed into a RegistParams. It is handed to the alarm-based IntentService below
 * Android O, or to the JobScheduler-based JobService from O on. The activity opened on tap comes
 * from a string resource, which is resolved in three steps: the name as given, then with the
 * package name prepended, then by suffix against the package's declared activities.
 */
package jp.co.zenledex.bisque.lib.Notification;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import jp.co.zenledex.bisque.lib.BQAppPlatformManager;
import jp.co.zenledex.bisque.lib.BQJNIHelper;

public class BQFcmListenerService extends FirebaseMessagingService {
    private static final String TAG = "BQFcmListenerService";
    private static final String EXTRA_MESSAGE = "message";
    private static final String EXTRA_CHANNEL_ID = "android_channel_id";

    /**
     * Called when message is received.
     *
     * <p>
     * If the message carries no notification payload but has a message in its data,
     * a notification is created and displayed here.
     * When a message is present, it is passed on as a received remote notification.
     * </p>
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        String message = null;
        String channelId = null;
        Map<String, String> dataMap = remoteMessage.getData();
        if (dataMap != null) {
            message = dataMap.get(EXTRA_MESSAGE);
            channelId = dataMap.get(EXTRA_CHANNEL_ID);
        }
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        if (notification == null && message != null) {
            postNotification(getApplicationContext(), message, channelId);
        }
        if (message != null) {
            receiveRemoteNotification(message);
        }
    }

    /**
     * Creating and displaying a notification.
     */
    private void postNotification(Context context, String message, String channelId) {
        Resources res = context.getResources();
        String packageName = context.getPackageName();
        int icon = res.getIdentifier("ic_launcher", "drawable", packageName);
        int titleId = res.getIdentifier("app_name", "string", packageName);
        // The app_name string resource ID doubles as the notification ID, so every remote
        // notification posted here carries the same ID and, under the same tag, replaces the one
        // shown before.
        int notifyId = titleId;
        // The resource value may be a full class name, a package-relative name starting with a
        // dot, or a bare short name; getActivityName turns it into a loadable class name where it
        // can.
        String startupActivityName = res.getString(res.getIdentifier("notification_startup_activity", "string", packageName));

        BQNotificationManagerHelper.RegistParams registParams = BQNotificationManagerHelper.createRegistParams(
                "application/vnd.jp.co.zenledex.bisque.lib.Notification.remote-notification-key", icon, null, null,
                context.getString(titleId), message, notifyId, getActivityName(startupActivityName), channelId);

        // The alarm path fires at the current time; the job path has no delay and, since its
        // deadline argument is 0, uses the JobService's default 30-second override deadline.
        if (isLessThanAndroidO()) {
            long notificationTime = System.currentTimeMillis();
            BQNotificationIntentService.schedule(context, registParams, notificationTime);
        } else {
            BQNotificationJobService.schedule(context, registParams, 0L, 0L);
        }
    }

    /**
     * Receive the remote notification.
     */
    private void receiveRemoteNotification(final String message) {
        // Without an initialized native bridge the message is not forwarded at all, and only the
        // notification posted above remains.
        if (BQJNIHelper.isInitialized()) {
            // run the notification process on the UI thread
            BQJNIHelper.getInstance().getActivity().runOnUiThread(new MessageThread(message) {
                @Override
                public void run() {
                    BQNotificationManagerHelper.getInstance().receiveRemoteNotification(mMessage);
                }
            });
        }
    }

    /**
     * Runnable carrying a message, overridden at the call site.
     */
    private class MessageThread implements Runnable {
        /**
         * Carries the message into the anonymous subclass at the call site; the base run() is
         * empty, so only the overriding run does any work.
         */
        public String mMessage;

        public MessageThread(String message) {
            mMessage = message;
        }

        @Override
        public void run() {
        }
    }

    /**
     * Get activity name.
     */
    private String getActivityName(String className) {
        try {
            Class.forName(className);
        } catch (ClassNotFoundException ex) {
            className = getActivityFullName(className);
        }
        return className;
    }

    private String getActivityFullName(String shortClassName) {
        String packageName = getPackageName();
        // Plain concatenation with no dot added, so this loads only when the short name starts
        // with one, e.g. package "a.b" and ".MainActivity" give "a.b.MainActivity".
        String fullClassName = packageName + shortClassName;
        try {
            Class.forName(fullClassName);
        } catch (ClassNotFoundException ex) {
            fullClassName = searchActivityFullName(shortClassName);
        }
        return fullClassName;
    }

    private String searchActivityFullName(String searchActivityShortName) {
        PackageManager pm = getPackageManager();

        try {
            PackageInfo info = pm.getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES);
            ActivityInfo[] activities = info.activities;

            // Returns the first activity in the array whose full name ends with the given text,
            // e.g. "MainActivity" matches "a.b.MainActivity"; with no match, or if the package
            // lookup fails, the short name is returned unchanged.
            for (ActivityInfo activity : activities) {
                if (activity.name.endsWith(searchActivityShortName)) {
                    return activity.name;
                }
            }

        } catch (PackageManager.NameNotFoundException e) {
        }
        return searchActivityShortName;
    }

    /**
     * Return the android system is less than O.
     */
    private boolean isLessThanAndroidO() {
        int osVersionCode = BQAppPlatformManager.getOsVersionCode();
        return osVersionCode < Build.VERSION_CODES.O;
    }

}
