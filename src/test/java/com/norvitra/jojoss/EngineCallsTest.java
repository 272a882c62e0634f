/*
 * Drives the library's dispatcher entries as the engine would and checks their Android effects:
 * clipboard, handler posts, started activities, window flags, toasts, the movie view, permission
 * results and the Twitter callback. Each test starts the activity with App.start, calls static
 * entries, drains the main looper with App.idle, and then reads Robolectric shadows or the
 * recorded engine calls. @Config switches on only the shadows these tests need, and setUp empties
 * the shared record so that each test sees only its own calls.
 */
package com.norvitra.jojoss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import java.util.Arrays;
import java.util.Collections;

import jp.co.zenledex.bisque.lib.BQClipboardDispatcherNotify;
import jp.co.zenledex.bisque.lib.BQHandlerDispatcherNotify;
import jp.co.zenledex.bisque.lib.BQPermissionHelper;
import jp.co.zenledex.bisque.lib.BQSleepSettingDispatcherNotify;
import jp.co.zenledex.bisque.lib.BQTwitterHelper;
import jp.co.zenledex.bisque.lib.BQUpdateDispatcherNotify;
import jp.co.zenledex.bisque.lib.BQUrlSchemeDispatcherNotify;
import jp.co.zenledex.bisque.lib.DRMoviePlayerManager;
import jp.co.zenledex.bisque.lib.DRToastManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Engine.Handler.class, Engine.Twitter.class, Engine.Permission.class, Engine.Movie.class})
public class EngineCallsTest {
	private jojoss activity;

	@Before
	public void setUp() {
		Engine.calls.clear();
	}

	@Test
	public void clipboardGivesBackWhatWasSet() throws Exception {
		activity = App.start();
		// The getter runs on its own thread, as the engine calls it, while fromEngine keeps the
		// main looper turning; a clipboard that nothing has set gives null.
		assertNull(App.fromEngine(() -> BQClipboardDispatcherNotify.getStringFromClipboard()));
		BQClipboardDispatcherNotify.setStringToClipboard("copied");
		// The looper is drained so that any work the setter posted to the main thread has run
		// before the value is read back.
		App.idle();
		assertEquals("copied", App.fromEngine(() -> BQClipboardDispatcherNotify.getStringFromClipboard()));
	}

	@Test
	public void handlerPostRunsOnMainAndGlThreadOnly() {
		activity = App.start();
		// The third argument selects where the post runs: 0 and 1 reach nativeHandlerPost and 2
		// does not, so the ordered record is "handlerPost 1 2" followed by "handlerPost 3 4".
		BQHandlerDispatcherNotify.handlerPost(1, 2, 0);
		BQHandlerDispatcherNotify.handlerPost(3, 4, 1);
		BQHandlerDispatcherNotify.handlerPost(5, 6, 2);
		App.idle();
		assertEquals(Arrays.asList("handlerPost 1 2", "handlerPost 3 4"), Engine.calls());
	}

	@Test
	public void urlSchemesSettingsUpdateAndReviewOpenTheirPages() {
		activity = App.start();
		ShadowActivity shadow = shadowOf(activity);
		BQUrlSchemeDispatcherNotify.execUrlScheme("https://example.com/page");
		BQUrlSchemeDispatcherNotify.execOpenApplicationDetailsSettings();
		// Read back newest first, checkUpdate(true, 0) opens a market: link, checkUpdate(false, 1)
		// opens the https store page, and execUpdate and execReview each open the market: link.
		BQUpdateDispatcherNotify.checkUpdate(true, 0, "com.norvitra.jojoss");
		BQUpdateDispatcherNotify.checkUpdate(false, 1, "com.norvitra.jojoss");
		BQUpdateDispatcherNotify.execUpdate("com.norvitra.jojoss");
		BQUpdateDispatcherNotify.execReview("com.norvitra.jojoss");
		App.idle();
		// the latest first
		assertEquals("market://details?id=com.norvitra.jojoss", shadow.getNextStartedActivity().getDataString());
		assertEquals("market://details?id=com.norvitra.jojoss", shadow.getNextStartedActivity().getDataString());
		assertEquals("https://play.google.com/store/apps/details?id=com.norvitra.jojoss", shadow.getNextStartedActivity().getDataString());
		assertEquals("market://details?id=com.norvitra.jojoss", shadow.getNextStartedActivity().getDataString());
		// The settings entry takes no package argument, so the package: URI comes from the running
		// app itself.
		Intent settings = shadow.getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
		assertEquals(Uri.parse("package:com.norvitra.jojoss"), settings.getData());
		assertEquals(Uri.parse("https://example.com/page"), shadow.getNextStartedActivity().getData());

		// a URL no app answers is dropped
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		BQUrlSchemeDispatcherNotify.execUrlScheme("nothing-answers://x");
		App.idle();
		assertNull(shadow.getNextStartedActivity());
	}

	@Test
	public void sleepSettingTogglesKeepScreenOn() {
		activity = App.start();
		// Passing false keeps the device awake by setting FLAG_KEEP_SCREEN_ON, and passing true
		// clears the flag, so the masked value drops to 0.
		BQSleepSettingDispatcherNotify.setDeviceSleep(false);
		App.idle();
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		BQSleepSettingDispatcherNotify.setDeviceSleep(true);
		App.idle();
		assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Test
	public void toastShowsTheEnginesText() {
		activity = App.start();
		DRToastManager.showToast("hello");
		App.idle();
		assertEquals("hello", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void moviePlaysOverTheGameUntilItEnds() {
		activity = App.start();
		RelativeLayout layout = App.layout(activity);
		// The VideoView is added as the top child above the game view, which is why it is read at
		// the last index.
		DRMoviePlayerManager.playMovie("/sdcard/opening.mp4");
		App.idle();
		VideoView video = (VideoView) layout.getChildAt(layout.getChildCount() - 1);
		assertEquals("/sdcard/opening.mp4", shadowOf(video).getVideoPath());
		// The listener receives a null MediaPlayer and does not need one. No idle follows, so both
		// the removal, which leaves one child, and the engine call happen inside onCompletion.
		shadowOf(video).getOnCompletionListener().onCompletion(null);
		assertEquals(1, layout.getChildCount());
		assertEquals(Collections.singletonList("movieFinished"), Engine.calls());
	}

	@Test
	public void permissionRequestAndResultsReachTheEngine() {
		activity = App.start();
		BQPermissionHelper.requestPermissions(new String[] {Manifest.permission.CAMERA}, 7);
		App.idle();
		assertEquals(7, shadowOf(activity).getLastRequestedPermission().requestCode);
		// The result lists two permissions although only one was requested; each pair is forwarded
		// in order with its grant as a boolean, where GRANTED gives true and DENIED gives false.
		activity.onRequestPermissionsResult(7, new String[] {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO},
				new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
		assertEquals(Arrays.asList("permission 7 android.permission.CAMERA true", "permission 7 android.permission.RECORD_AUDIO false"), Engine.calls());
	}

	@Test
	public void twitterCallbackTellsTheEngineOnlyWhileRunning() {
		Intent launch = new Intent(Intent.ACTION_VIEW, Uri.parse("jojoss://twitter_callback?oauth_verifier=v0"));
		ActivityController<jojoss> controller = Robolectric.buildActivity(jojoss.class, launch).setup();
		Thread.setDefaultUncaughtExceptionHandler(null);
		// A callback carried by the launching intent records nothing; only callbacks that arrive
		// later as new intents do.
		assertTrue(Engine.calls().isEmpty());

		BQTwitterHelper.setExecutingBrowser(true);
		controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("jojoss://twitter_callback?oauth_verifier=v1")));
		// Receiving the callback also clears the browser flag.
		assertFalse(BQTwitterHelper.isExecutingBrowser());
		// A callback with no oauth_verifier still reaches the engine with an empty verifier, while
		// an https URL with the same parameter and a plain MAIN intent record nothing, which
		// leaves exactly two entries.
		controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("jojoss://twitter_callback?denied=x")));
		controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/?oauth_verifier=v2")));
		controller.newIntent(new Intent(Intent.ACTION_MAIN));
		assertEquals(Arrays.asList("gotOAuthVerifier v1", "gotOAuthVerifier "), Engine.calls());

		// back from the browser with no answer
		BQTwitterHelper.setExecutingBrowser(true);
		// The first resume with the flag set clears it. After both round trips exactly one
		// closeAuthorizeURL has been added, at index 2.
		controller.pause().resume();
		assertFalse(BQTwitterHelper.isExecutingBrowser());
		controller.pause().resume();
		assertEquals("closeAuthorizeURL", Engine.calls().get(2));
		assertEquals(3, Engine.calls().size());
	}
}
