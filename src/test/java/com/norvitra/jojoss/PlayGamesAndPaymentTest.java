/*
 * Checks the Play Games wrapper and the payment bridge, first with the games app id removed from
 * the manifest meta-data and then with it present. Without the id, sign-in and lifecycle calls
 * start nothing, while the payment bridge still claims its own request code until the activity is
 * destroyed. With the id, the silent sign-in records nothing, an interactive sign-in starts an
 * activity with code 9001 whose cancelled results become engine callbacks, and achievements open
 * only once an account counts as signed in.
 */
package com.norvitra.jojoss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.zzp;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.AchievementsClient;

import java.util.Arrays;
import java.util.Collections;

import jp.co.zenledex.bisque.lib.BQPaymentBridge;
import jp.co.zenledex.bisque.lib.BQPlayGameService;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** The first test takes the games app id out of the meta-data, before any Play Games service exists in this JVM. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Engine.PlayGames.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayGamesAndPaymentTest {
	@Test
	public void a_withoutMetaDataThereIsNoServiceAndPaymentStillRuns() {
		// Edits the package info that Robolectric holds for the app, so the activity built next
		// reads meta-data without the games id.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo("com.norvitra.jojoss")
				.applicationInfo.metaData.remove("com.google.android.gms.games.APP_ID");
		ActivityController<jojoss> controller = Robolectric.buildActivity(jojoss.class).setup();
		// Removes the handler that start installs, as App.start does.
		Thread.setDefaultUncaughtExceptionHandler(null);
		BQPlayGameService.signIn();
		// A full stop and start cycle after signIn still starts nothing and leaves isSignedIn
		// false.
		controller.pause().stop().start().resume();
		assertFalse(BQPlayGameService.isSignedIn());
		assertNull(shadowOf(controller.get()).getNextStartedActivityForResult());

		BQPaymentBridge bridge = BQPaymentBridge.getBridge();
		// handleActivityResult gives true only for REQUEST_CODE_PAYMENT while the activity lives,
		// and it accepts null data; any other code, or the same code after destroy, gives false.
		assertTrue(bridge.handleActivityResult(BQPaymentBridge.REQUEST_CODE_PAYMENT, Activity.RESULT_OK, null));
		assertFalse(bridge.handleActivityResult(1, Activity.RESULT_OK, null));
		controller.pause().stop().destroy();
		assertFalse(bridge.handleActivityResult(BQPaymentBridge.REQUEST_CODE_PAYMENT, Activity.RESULT_OK, null));
	}

	@Test
	public void b_signInAchievementsAndSignOutWithMetaData() throws Exception {
		Engine.calls.clear();
		jojoss activity = App.start();
		ShadowActivity shadow = shadowOf(activity);
		// the silent sign-in on resume never completes without Google Play services under the host
		App.idle();
		assertEquals(Collections.emptyList(), Engine.calls());

		BQPlayGameService.signIn();
		App.idle();
		ShadowActivity.IntentForResult signIn = shadow.getNextStartedActivityForResult();
		// signIn starts the sign-in screen for a result with request code 9001.
		assertEquals(9001, signIn.requestCode);
		Engine.calls.clear();
		// One cancelled result has no data intent and the other carries a CANCELED status;
		// together they record disconnected, signInFailed and disconnected, in that order.
		shadow.receiveResult(signIn.intent, Activity.RESULT_CANCELED, null);
		shadow.receiveResult(signIn.intent, Activity.RESULT_CANCELED, new Intent().putExtra("googleSignInStatus", Status.RESULT_CANCELED));
		assertEquals(Arrays.asList("disconnected", "signInFailed", "disconnected"), Engine.calls());

		Engine.calls.clear();
		// With no signed-in account, signOut, unlock and showAchievements record nothing and start
		// no activity.
		BQPlayGameService.signOut();
		BQPlayGameService.unlockAchievement("ach1");
		BQPlayGameService.showAchievements();
		App.idle();
		assertEquals(Collections.emptyList(), Engine.calls());
		assertNull(shadow.getNextStartedActivityForResult());
		// what the sign-in screen does on success: the library keeps the account as the last signed in
		zzp.zzd(activity).zzc(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN, GoogleSignInAccount.createDefault());
		BQPlayGameService.unlockAchievement("ach1");
		BQPlayGameService.showAchievements();
		App.idle();
		// Once an account is stored, showAchievements opens the achievements screen with request
		// code 9003.
		ShadowActivity.IntentForResult achievements = shadow.getNextStartedActivityForResult();
		assertEquals(AchievementsClient.ACTION_SHOW_ACHIEVEMENTS, achievements.intent.getAction());
		assertEquals(9003, achievements.requestCode);
	}
}
