/*
 * Constructing it builds a BQGameHelper for the activity, installs a listener that maps the
 * helper's five callbacks onto three native calls, and then publishes itself as sInstance. The
 * activity passes onResume and onActivityResult through. Every static entry point goes through
 * sInstance.
 */
package jp.co.zenledex.bisque.lib;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

/**
 * Drives BQGameHelper with the activity's lifecycle and tells the engine of sign-in, failure and
 * disconnect. The engine reaches the helper through the static calls, run on the UI thread.
 */
public class BQPlayGameService {
	private static BQPlayGameService sInstance;
	private final Activity activity;
	private final BQGameHelper gameHelper;

	public BQPlayGameService(Activity activity) {
		this.activity = activity;
		this.gameHelper = new BQGameHelper(activity);
		// Silent and interactive outcomes reach the same native success or failure call. The
		// account, exception and status are dropped, so the engine learns only the result.
		this.gameHelper.setup(new BQGameHelper.BQGameHelperListener() {
			@Override
			public void onDisconnected() {
				nativeOnDisconnected();
			}

			@Override
			public void onSilentSignInSucceeded(GoogleSignInAccount account) {
				nativeOnSignInSucceeded();
			}

			@Override
			public void onSilentSignInFailed(Exception exception) {
				nativeOnSignInFailed();
			}

			@Override
			public void onInteractiveSignInSucceeded(GoogleSignInAccount account) {
				nativeOnSignInSucceeded();
			}

			@Override
			public void onInteractiveSignInFailed(Status status) {
				nativeOnSignInFailed();
			}
		});
		// Set last, after the listener is in place. A second construction replaces the instance
		// the static calls use.
		sInstance = this;
	}

	// BQGameHelper keeps no connection to open or close with the activity
	public void onStart() {
	}

	public void onStop() {
	}

	// サイレントサインイン
	public void onResume() {
		gameHelper.onResume();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		gameHelper.onActivityResult(requestCode, resultCode, data);
	}

	public static void signIn() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// sInstance is read when the Runnable runs, so it uses whichever instance is
				// current at that moment. signIn itself returns before sign-in starts.
				sInstance.gameHelper.startSignInIntent();
			}
		});
	}

	public static void signOut() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				sInstance.gameHelper.signOut();
			}
		});
	}

	/**
	 * Runs on the calling thread, not the UI thread, and is false while no instance exists.
	 */
	public static boolean isSignedIn() {
		return sInstance != null && sInstance.gameHelper.isSignedIn();
	}

	public static void unlockAchievement(final String _achievementId) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				sInstance.gameHelper.unlockAchievement(_achievementId);
			}
		});
	}

	public static void showAchievements() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				sInstance.gameHelper.showAchievements();
			}
		});
	}

	// Play Gamesが使えない場合は何もしない
	private static void runOnUiThread(Runnable runnable) {
		if (sInstance != null) {
			sInstance.activity.runOnUiThread(runnable);
		}
	}

	private static native void nativeOnSignInSucceeded();
	private static native void nativeOnSignInFailed();
	private static native void nativeOnDisconnected();
}
