/*
 * Posts a notification described by a RegistParams through a JobScheduler job. schedule stores the
 * parameters in the job's PersistableBundle extras and uses the hash of the notification type as
 * the job ID; cancel finds the job by that same ID. When the job starts, onStartJob hands the work
 * to a new thread running AlarmRunnable. That thread builds and posts the notification in
 * registRemoteNotification and then reports the job finished. The building steps follow those of
 * the alarm-based service, with warnings logged where that service returns silently.
 */
package jp.co.zenledex.bisque.lib.Notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.PersistableBundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import jp.co.zenledex.bisque.lib.BQJNIHelper;

/**
 * Receive or cancel of notification use JobService.
 */
public class BQNotificationJobService extends JobService {
    private static final String TAG = "BQNotificationJobService";

    /**
     * Default window in milliseconds, counted from the minimum latency, within which the job must
     * run when the caller passes no positive deadline.
     */
    private static final long OVERRIDE_DEADLINE = 30 * 1000L;

    /**
     * Receive a notification to perform.
     *
     * @param context        Context for getting system services and cancle job service.
     * @param registParams   Parameters for notificatios.
     * @param delayMillis    This specifies the minimum amount of time in milliseconds that must have passed before the job will run.
     * @param deadlineMillis When the deadline is reached, the requested job will be run even if unsatisfied requirements.
     *                       This has no effect if 0 specified as argument, the default job running time *(30 * 1000L) is used instead.
     */
    public static void schedule(Context context, BQNotificationManagerHelper.RegistParams registParams, long delayMillis, long deadlineMillis) {
        PersistableBundle extras = getExtras(registParams);
        // Non-positive delays become 0, and the deadline counts from the latency rather than from
        // now: delay 5000 with deadline 0 gives 5000 + 30000 = 35000, while delay 5000 with
        // deadline 10000 gives 15000.
        long minimumLatency = (delayMillis > 0L) ? delayMillis : 0L;
        long overrideDeadline = (deadlineMillis > 0L) ? (minimumLatency + deadlineMillis) : (minimumLatency + OVERRIDE_DEADLINE);

        ComponentName service = new ComponentName(context, BQNotificationJobService.class);
        // JobScheduler keeps one job per ID, so scheduling again with the same type replaces the
        // pending job for that type.
        JobInfo jobInfo = new JobInfo.Builder(registParams.type.hashCode(), service)
                .setExtras(extras)
                .setMinimumLatency(minimumLatency)
                .setOverrideDeadline(overrideDeadline)
                .build();

        JobScheduler sheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        sheduler.schedule(jobInfo);
    }

    /**
     * Cancel the notification.
     *
     * @param context Context for getting JobScheduler.
     * @param type    The type of class sent.
     */
    public static void cancel(Context context, String type) {
        JobScheduler sheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);

        // The same hash as in schedule; a type that has no pending job cancels nothing.
        int jobId = type.hashCode();
        sheduler.cancel(jobId);
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        // onStartJob runs on the main thread, so the work moves to a new thread; returning true
        // tells JobScheduler the job keeps running until jobFinished is called.
        new Thread(new AlarmRunnable(params)).start();
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning false asks JobScheduler not to reschedule a job stopped before it finished.
        jobFinished(params, false);
        return false;
    }

    /**
     * Thread for notification completion.
     */
    private class AlarmRunnable implements Runnable {
        private static final String TAG = "BQNotificationJobService.AlarmRunnable";
        /**
         * Kept both to read the extras and to report completion for the same job.
         */
        private JobParameters mParams;

        public AlarmRunnable(JobParameters params) {
            mParams = params;
        }

        @Override
        public void run() {
            registRemoteNotification(mParams);
            // Runs after the notification is posted or skipped; false means the job is not
            // rescheduled.
            jobFinished(mParams, false);
        }
    }

    private void registRemoteNotification(JobParameters params) {
        PersistableBundle extras = params.getExtras();
        String type = extras.getString("jp.co.zenledex.bisque.lib.Notification.LOCAL_NOTIFICATION_TYPE");
        int icon = extras.getInt("jp.co.zenledex.bisque.lib.Notification.LOCAL_NOTIFICATION_ICON_ID", -1);
        String color = extras.getString("jp.co.zenledex.bisque.lib.Notification.LOCAL_NOTIFICATION_COLOR");
        String key = extras.getString("jp.co.zenledex.bisque.lib.Notification.LOCAL_NOTIFICATION_KEY");
        String title = extras.getString("jp.co.zenledex.bisque.lib.Notification.LOCAL_NOTIFICATION_TITLE");
        String message = extras.getString("jp.co.zenledex.bisque.lib.Notification.LOCAL_NOTIFICATION_MESSAGE");
        int notifyId = extras.getInt("jp.co.zenledex.bisque.lib.Notification.LOCAL_NOTIFICATION_ID", -1);
        String className = extras.getString("jp.co.zenledex.bisque.lib.Notification.LOCAL_NOTIFICATION_ACTIVITY_NAME");
        String channelId = extras.getString("jp.co.zenledex.bisque.lib.Notification.LOCAL_NOTIFICATION_CHANNEL_ID");

        // -1 is the default for the two int extras; a missing required value is logged and the job
        // ends without a notification.
        if ((type == null) || (icon == -1) || (title == null) || (message == null) || (notifyId == -1)) {
            Log.w(TAG, "registRemoteNotification() Invalid Extras.");
            return;
        }
        if (channelId == null) {
            channelId = "";
        }
        Class<?> clazz = null;
        // An initialized native bridge supplies its current activity, whatever name is stored;
        // otherwise the stored name is loaded, and a name that does not load throws instead of
        // returning.
        if (BQJNIHelper.isInitialized()) {
            clazz = BQJNIHelper.getInstance().getActivity().getClass();
        } else {
            try {
                if (className != null) {
                    clazz = Class.forName(className);
                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                throw new IllegalStateException(String.format("Failed get startup activity class. class name=%s", className));
            }
        }
        if (clazz == null) {
            Log.w(TAG, "registRemoteNotification() Could not get Activity.");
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
            nb.setColor(Color.parseColor(color));
        }

        Intent activityIntent = new Intent(this, clazz)
                .setType(type)
                .putExtra("jp.co.zenledex.bisque.lib.Notification.LOCAL_NOTIFICATION_KEY", key)
                .putExtra("jp.co.zenledex.bisque.lib.Notification.LOCAL_NOTIFICATION_MESSAGE", message)
                .putExtra("jp.co.zenledex.bisque.lib.Notification.LOCAL_NOTIFICATION_ID", notifyId);
        // The remote type posted by the FCM listener lacks this prefix and gets request code 0,
        // while local types get -1; tap intents sharing class, type and request code share one
        // PendingIntent, which FLAG_UPDATE_CURRENT gives the latest extras.
        int requestCode = (type.startsWith("application/vnd.jp.co.zenledex.bisque.lib.Notification.local-notification-key-")) ? -1 : 0;
        PendingIntent pi = PendingIntent.getActivity(this, requestCode, activityIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        nb.setContentIntent(pi);

        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Without a key the notification is identified by ID alone; with one, the key is the tag,
        // and only a notification with the same tag and ID is replaced.
        if (key == null) {
            nm.notify(notifyId, nb.build());
        } else {
            nm.notify(key, notifyId, nb.build());
        }
    }

    /**
     * PersistableBundle holds only simple values such as strings and ints, so the parameters are
     * flattened field by field; optional strings are left out when null.
     */
    private static PersistableBundle getExtras(BQNotificationManagerHelper.RegistParams registParams) {
        PersistableBundle extras = new PersistableBundle();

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
