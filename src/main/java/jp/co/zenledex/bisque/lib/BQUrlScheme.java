/*
 * Wraps Activity.startActivity for two intents: a VIEW intent for any URL string, and the system
 * details-settings page for this app's package. Both go through one private method that catches
 * ActivityNotFoundException, so neither public call lets that exception reach its caller.
 */
package jp.co.zenledex.bisque.lib;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

public class BQUrlScheme {
	private Activity activity;

	public BQUrlScheme(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Opens the URL with whatever app answers it; a URL no app answers is logged and dropped.
	 */
	public void execUrlScheme(String url) {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	// このアプリの設定画面を開く
	public void execOpenApplicationDetailsSettings() {
		startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
				Uri.fromParts("package", activity.getPackageName(), null)));
	}

	private void startActivity(Intent intent) {
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Log.w("BQUrlScheme", "no activity for " + intent.getData());
		}
	}
}
