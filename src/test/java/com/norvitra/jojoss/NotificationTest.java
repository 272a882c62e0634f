/*
 * Exercises remote and local notifications from arrival to display: token registration, the GCM
 * receiver and intent service, the FCM listener, the job and alarm schedulers for local entries,
 * and taps that come back to the activity. Helpers build what the system would hand the app:
 * JobParameters through reflection, RemoteMessage objects from key-value pairs, and tap intents.
 * Work that ends on other threads is awaited by polling, and the Engine.Notification shadow shows
 * what was forwarded and when.
 */
package com.norvitra.jojoss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;

import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.provider.FirebaseInitProvider;

import java.lang.reflect.Constructor;
import java.util.Arrays;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import jp.co.zenledex.bisque.lib.Notification.BQFcmInstanceIDListenerService;
import jp.co.zenledex.bisque.lib.Notification.BQFcmListenerService;
import jp.co.zenledex.bisque.lib.Notification.BQNotificationIntentService;
import jp.co.zenledex.bisque.lib.Notification.BQNotificationJobService;
import jp.co.zenledex.bisque.lib.Notification.BQNotificationManagerHelper;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;

/** The first test runs before the app has started in this JVM. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Engine.Notification.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NotificationTest {
	/**
	 * Local notifications are filed under this type: its hashCode is the id schedule gives the
	 * job, which is why tests look the job up with getPendingJob(TYPE.hashCode()), and it is also
	 * the MIME type on tap intents.
	 */
	private static final String TYPE = "application/vnd.jp.co.zenledex.bisque.lib.Notification.local-notification-key-1";
	/**
	 * Built for each test instance from that test's Robolectric application.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	private final JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);

	/** Waits, at most about 5 s, until a worker thread has done what the test reads next. */
	private static void await(BooleanSupplier done) throws InterruptedException {
		// Polls up to 500 times, 10 ms apart, and returns quietly on timeout, so a timeout shows
		// up as a failure in the assertion that follows.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
		}
	}

	private Notification awaitNotification(String tag, int id) throws InterruptedException {
		// Reads the notification again after waiting, which gives null if it never appeared.
		await(() -> shadowOf(notifications).getNotification(tag, id) != null);
		return shadowOf(notifications).getNotification(tag, id);
	}

	/** Runs a scheduled job as the system would, and waits for its worker to finish. */
	private BQNotificationJobService runJob(JobInfo job) throws Exception {
		Constructor<?> widest = null;
		for (Constructor<?> c : JobParameters.class.getDeclaredConstructors()) {
			// Picks the declared constructor with the most parameters; on a tie the one found
			// first is kept.
			widest = (widest == null || c.getParameterCount() > widest.getParameterCount()) ? c : widest;
		}
		Object[] args = new Object[widest.getParameterCount()];
		Class<?>[] types = widest.getParameterTypes();
		for (int i = 0; i < args.length; i++) {
			// Fills each argument by its type: the job's extras for the PersistableBundle, the job
			// id for every int, false for every boolean and null for anything else.
			args[i] = types[i] == PersistableBundle.class ? job.getExtras()
					: types[i] == int.class ? (Object) job.getId() : types[i] == boolean.class ? (Object) false : null;
		}
		widest.setAccessible(true);
		BQNotificationJobService service = Robolectric.setupService(BQNotificationJobService.class);
		// Returning true from onStartJob means the work goes on after the call returns, so the
		// test then polls until the job is marked finished.
		assertTrue(service.onStartJob((JobParameters) widest.newInstance(args)));
		await(() -> shadowOf(service).getIsJobFinished());
		return service;
	}

	private static RemoteMessage message(String... pairs) {
		Bundle bundle = new Bundle();
		// Expects an even number of strings, each key followed by its value.
		for (int i = 0; i < pairs.length; i += 2) {
			bundle.putString(pairs[i], pairs[i + 1]);
		}
		return new RemoteMessage(bundle);
	}

	@Test
	public void a_beforeStartTokenWaitsAndGcmMessageOpensTheStartupActivity() throws Exception {
		// A token that arrives before start is not passed on yet; it reaches the engine as "token
		// t1" only when App.start runs at the end of this test.
		BQNotificationManagerHelper.getInstance().receiveRegisterForRemoteNotification("t1");
		Intent gcm = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "from gcm");
		new GCMBroadcastReceiver().onReceive(app, gcm);
		// The receiver does not handle the message itself; it starts GCMIntentService with the
		// same intent.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(GCMIntentService.class.getName(), started.getComponent().getClassName());
		Robolectric.buildService(GCMIntentService.class, started).create().startCommand(0, 1);
		// The message is posted with no tag under the app_name id, and its tap intent opens
		// jojoss; it is awaited because it may appear after startCommand returns.
		Notification posted = awaitNotification(null, R.string.app_name);
		assertEquals("from gcm", posted.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(jojoss.class.getName(), shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());
		// Handling the message releases the wake lock taken for it; polling covers a release made
		// on another thread.
		await(() -> !ShadowPowerManager.getLatestWakeLock().isHeld());
		assertTrue(!ShadowPowerManager.getLatestWakeLock().isHeld());
		// a send error with no engine to tell is dropped, and the wake lock still goes
		new GCMBroadcastReceiver().onReceive(app, new Intent(gcm).putExtra("message_type", "send_error"));
		Robolectric.buildService(GCMIntentService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 2);
		await(() -> !ShadowPowerManager.getLatestWakeLock().isHeld());
		assertTrue(!ShadowPowerManager.getLatestWakeLock().isHeld());
		// a job with no channel id, while the app is not running, posts on the app's channel
		BQNotificationJobService.schedule(app, BQNotificationManagerHelper.createRegistParams(
				TYPE, R.drawable.ic_launcher, null, "key1", "title", "body", 3, jojoss.class.getName(), null), 0L, 0L);
		// Both delays are 0, and the job is found by TYPE's hashCode.
		runJob(jobs.getPendingJob(TYPE.hashCode()));
		assertEquals("jojoss_notification", awaitNotification("key1", 3).getChannelId());
		// Nothing has been recorded yet: the message, the send error and the job all ran before
		// any engine was there to be told.
		assertTrue(Engine.calls().isEmpty());

		App.start();
		// Starting the app delivers the held token, and only that.
		assertEquals(Collections.singletonList("token t1"), Engine.calls());
	}

	@Test
	public void b_tokenRefreshAndGcmReachTheRunningEngine() throws Exception {
		App.start();
		Engine.calls.clear();
		// the host's part: a device creates the manifest's providers before the app runs
		Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.norvitra.jojoss.firebaseinitprovider");
		// A token refresh event reaches the engine before startCommand returns, without draining
		// the looper; its value is checked only by its prefix.
		Robolectric.buildService(BQFcmInstanceIDListenerService.class, new Intent("com.google.firebase.INSTANCE_ID_EVENT")).create().startCommand(0, 1);
		assertEquals(1, Engine.calls().size());
		assertTrue(Engine.calls().get(0).startsWith("token "));

		Robolectric.buildService(GCMIntentService.class, new Intent().putExtra("message", "hello")).create().startCommand(0, 1);
		Robolectric.buildService(GCMIntentService.class, new Intent().putExtra("message_type", "send_error").putExtra("error", "SERVICE_NOT_AVAILABLE")).create().startCommand(0, 2);
		// Drains the looper on every poll so work posted to the main thread can run; the wait
		// needs only two entries, and the second is the forwarded message.
		await(() -> {
			App.idle();
			return Engine.calls().size() >= 2;
		});
		assertEquals("remote hello", Engine.calls().get(1));
	}

	@Test
	public void c_fcmDataMessageIsPostedThroughAJobAndForwarded() throws Exception {
		App.start();
		Engine.calls.clear();
		BQFcmListenerService fcm = Robolectric.setupService(BQFcmListenerService.class);
		fcm.onMessageReceived(message("message", "news"));
		// Of the three messages, the plain one and the one that also carries gcm.n.e and
		// gcm.n.title are forwarded, the one without a message key is not, and only the plain one
		// schedules a job.
		fcm.onMessageReceived(message("message", "shown", "gcm.n.e", "1", "gcm.n.title", "t"));
		fcm.onMessageReceived(message("other", "x"));
		App.idle();
		assertEquals(Arrays.asList("remote news", "remote shown"), Engine.calls());
		assertEquals(1, jobs.getAllPendingJobs().size());

		runJob(jobs.getAllPendingJobs().get(0));
		Notification posted = awaitNotification(null, R.string.app_name);
		// The job posts "news" with the launcher icon on the jojoss_notification channel, creating
		// that channel, and a tap opens jojoss.
		assertEquals("jojoss", posted.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("news", posted.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(R.drawable.ic_launcher, posted.getSmallIcon().getResId());
		assertEquals("jojoss_notification", posted.getChannelId());
		assertNotNull(notifications.getNotificationChannel("jojoss_notification"));
		assertEquals(jojoss.class.getName(), shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());

		// before O the same message goes through an alarm and the intent service
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.N_MR1);
		try {
			fcm.onMessageReceived(message("message", "older"));
		} finally {
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.VANILLA_ICE_CREAM);
		}
		// The alarm's PendingIntent carries the intent that starts BQNotificationIntentService,
		// and running that service by hand posts the message.
		Intent alarm = shadowOf(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().operation).getSavedIntent();
		// Cleared first so that the awaited notification is the new one and not "news", which sits
		// under the same tag and id.
		notifications.cancelAll();
		Robolectric.buildService(BQNotificationIntentService.class, alarm).create().startCommand(0, 1);
		assertEquals("older", awaitNotification(null, R.string.app_name).extras.getString(Notification.EXTRA_TEXT));
	}

	@Test
	public void d_localScheduleCancelAndRun() throws Exception {
		App.start();
		BQNotificationManagerHelper.RegistParams params = BQNotificationManagerHelper.createRegistParams(
				TYPE, R.drawable.ic_launcher, "#FF0000", "key1", "title", "body", 3, jojoss.class.getName(), null);
		// The deadline is the latency plus the window: 5000 + 2000 gives 7000.
		BQNotificationJobService.schedule(app, params, 5000L, 2000L);
		JobInfo job = jobs.getPendingJob(TYPE.hashCode());
		assertEquals(5000L, job.getMinLatencyMillis());
		assertEquals(7000L, job.getMaxExecutionDelayMillis());
		// Scheduling the same TYPE again replaces the job; a negative latency becomes 0, and a
		// window of 0 gives a 30000 ms deadline.
		BQNotificationJobService.schedule(app, params, -1L, 0L);
		job = jobs.getPendingJob(TYPE.hashCode());
		assertEquals(0L, job.getMinLatencyMillis());
		assertEquals(30000L, job.getMaxExecutionDelayMillis());
		// Cancel removes the pending job by TYPE, but the JobInfo already read can still be run by
		// hand below.
		BQNotificationJobService.cancel(app, TYPE);
		assertNull(jobs.getPendingJob(TYPE.hashCode()));

		runJob(job);
		Notification posted = awaitNotification("key1", 3);
		// The "#FF0000" string becomes Color.RED.
		assertEquals(Color.RED, posted.color);
		assertEquals(-1, shadowOf(posted.contentIntent).getRequestCode());

		// Without the title extra the job still finishes but posts nothing.
		job.getExtras().remove("jp.co.zenledex.bisque.lib.Notification.LOCAL_NOTIFICATION_TITLE");
		notifications.cancelAll();
		assertTrue(shadowOf(runJob(job)).getIsJobFinished());
		assertEquals(0, shadowOf(notifications).size());

		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// The alarm fires at the absolute time given, 123456, and cancelling by TYPE leaves no
		// alarm.
		BQNotificationIntentService.schedule(app, params, 123456L);
		assertEquals(123456L, shadowOf(alarms).peekNextScheduledAlarm().triggerAtTime);
		BQNotificationIntentService.cancel(app, TYPE);
		assertNull(shadowOf(alarms).peekNextScheduledAlarm());
	}

	private Intent tap(int id) {
		// Builds the intent that a tapped local notification delivers: TYPE as the MIME type, plus
		// the key, message and id extras.
		return new Intent(app, jojoss.class).setType(TYPE)
				.putExtra("jp.co.zenledex.bisque.lib.Notification.LOCAL_NOTIFICATION_KEY", "key1")
				.putExtra("jp.co.zenledex.bisque.lib.Notification.LOCAL_NOTIFICATION_MESSAGE", "body")
				.putExtra("jp.co.zenledex.bisque.lib.Notification.LOCAL_NOTIFICATION_ID", id);
	}

	@Test
	public void e_tapOnResumeReachesTheEngineOnce() {
		Engine.calls.clear();
		// The tap launch is forwarded once, on resume; the second pause/resume and the later plain
		// activity add nothing, which leaves one entry for id 3.
		Robolectric.buildActivity(jojoss.class, tap(3)).setup().pause().resume();
		ActivityController<jojoss> running = Robolectric.buildActivity(jojoss.class).setup();
		Thread.setDefaultUncaughtExceptionHandler(null);
		assertEquals(Collections.singletonList("tap key1 body 3"), Engine.calls());
		// a tap while the game runs arrives as a new intent
		running.pause().newIntent(tap(4)).resume();
		assertEquals("tap key1 body 4", Engine.calls().get(1));
	}
}
