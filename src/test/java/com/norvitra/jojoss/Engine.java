/*
 * Robolectric shadows that replace library methods, which do nothing under the host, with Java
 * bodies that append one line of text to a shared list. Each nested class shadows one library
 * class and is switched on per test class through @Config shadows. Tests clear the list, drive the
 * app, and then compare a copy of the list against the lines they expect, in order.
 */
package com.norvitra.jojoss;

import java.util.ArrayList;
import java.util.List;

import jp.co.zenledex.bisque.lib.BQArtilleryJava;
import jp.co.zenledex.bisque.lib.BQHandler;
import jp.co.zenledex.bisque.lib.BQPermissionHelper;
import jp.co.zenledex.bisque.lib.BQPlayGameService;
import jp.co.zenledex.bisque.lib.BQTwitterHelper;
import jp.co.zenledex.bisque.lib.DRMoviePlayerManager;
import jp.co.zenledex.bisque.lib.Notification.BQNotificationManagerHelper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stands at the engine's native entries (no-ops under the host) and records what reaches them. */
public final class Engine {
	/**
	 * Shared by every shadow and test in the JVM and kept until a test clears it; record and calls
	 * lock on the Engine class.
	 */
	static final List<String> calls = new ArrayList<String>();

	static synchronized void record(String call) {
		calls.add(call);
	}

	static synchronized List<String> calls() {
		// Returns a snapshot, so a test can index or compare it while other threads go on
		// recording.
		return new ArrayList<String>(calls);
	}

	@Implements(BQHandler.class)
	public static class Handler {
		@Implementation
		protected static void nativeHandlerPost(long func, long data) {
			record("handlerPost " + func + " " + data);
		}
	}

	@Implements(BQArtilleryJava.class)
	public static class Artillery {
		/**
		 * Shadows an instance method, so the record carries the argument given to that object; it
		 * always answers true.
		 */
		@Implementation
		protected boolean callbackMethod(long klass) {
			record("artillery " + klass);
			return true;
		}
	}

	@Implements(BQTwitterHelper.class)
	public static class Twitter {
		@Implementation
		protected static void nativeGotOAuthVerifier(String verifier) {
			// An empty verifier leaves a trailing space, giving "gotOAuthVerifier ", which is the
			// form EngineCallsTest expects for a callback without oauth_verifier.
			record("gotOAuthVerifier " + verifier);
		}

		@Implementation
		protected static void nativeCloseAuthorizeURL() {
			record("closeAuthorizeURL");
		}
	}

	@Implements(BQPermissionHelper.class)
	public static class Permission {
		@Implementation
		protected static void nativeOnRequestPermissionsResult(int requestCode, String permission, boolean granted) {
			// String concatenation writes each value as text, e.g. 7, CAMERA and true give
			// "permission 7 android.permission.CAMERA true"; a null permission would appear as
			// "null".
			record("permission " + requestCode + " " + permission + " " + granted);
		}
	}

	@Implements(DRMoviePlayerManager.class)
	public static class Movie {
		@Implementation
		protected static void nativeOnMovieFinished() {
			record("movieFinished");
		}
	}

	@Implements(BQNotificationManagerHelper.class)
	public static class Notification {
		@Implementation
		protected static void nativeReceiveRegisterForRemoteNotification(String token) {
			record("token " + token);
		}

		@Implementation
		protected static void nativeReceiveRemoteNotification(String message) {
			record("remote " + message);
		}

		@Implementation
		protected static void nativeReceiveLocalNotification(String key, String message, int notifyId) {
			// Joins the three values with spaces, e.g. key1, body and 3 give "tap key1 body 3",
			// which NotificationTest matches exactly.
			record("tap " + key + " " + message + " " + notifyId);
		}
	}

	@Implements(BQPlayGameService.class)
	public static class PlayGames {
		@Implementation
		protected static void nativeOnSignInSucceeded() {
			record("signedIn");
		}

		@Implementation
		protected static void nativeOnSignInFailed() {
			record("signInFailed");
		}

		@Implementation
		protected static void nativeOnDisconnected() {
			record("disconnected");
		}
	}
}
