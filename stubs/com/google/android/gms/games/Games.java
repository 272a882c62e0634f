/*
 * Stand-in for Play Games (a sign-in service, not served by any registry): hands out the
 * achievements client for an activity and a signed-in account; there is none without one.
 */
package com.google.android.gms.games;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public class Games {
	public static AchievementsClient getAchievementsClient(Activity activity, GoogleSignInAccount account) {
		if (account == null) {
			throw new NullPointerException("no signed-in account");
		}
		return new AchievementsClient(activity);
	}
}
