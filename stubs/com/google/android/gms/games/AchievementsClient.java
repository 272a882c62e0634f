/*
 * Stand-in for Play Games' achievements client: an unlock is logged, and the achievements screen
 * is an intent for this app to start.
 */
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class AchievementsClient {
	public static final String ACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";
	private final Activity mActivity;

	AchievementsClient(Activity activity) {
		mActivity = activity;
	}

	public void unlock(String id) {
		// Only logs here, unlike Play Games, which sends the unlock to its service.
		Log.i("AchievementsClient", "stand-in: unlock " + id);
	}

	public Task<Intent> getAchievementsIntent() {
		return Tasks.forResult(new Intent(ACTION_SHOW_ACHIEVEMENTS).setPackage(mActivity.getPackageName()));
	}
}
