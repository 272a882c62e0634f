/*
 * Builds a store URL by appending the id to a fixed prefix and opens it through a BQUrlScheme made
 * from the activity. Only checkUpdate picks between prefixes; execUpdate and execReview always use
 * the store app scheme.
 */
package jp.co.zenledex.bisque.lib;

import android.app.Activity;

/**
 * Opens the app's store page for the given id, for updating or reviewing.
 */
public class BQUpdate {
	// destination 0: ストアアプリ, それ以外: ストアのWebページ
	private static final int DESTINATION_STORE_APP = 0;
	private static final String STORE_APP_URL = "market://details?id=";
	private static final String STORE_WEB_URL = "https://play.google.com/store/apps/details?id=";
	private BQUrlScheme urlScheme;

	public BQUpdate(Activity activity) {
		this.urlScheme = new BQUrlScheme(activity);
	}

	/**
	 * The store page shows whether an update exists. isAuto tells a check the game started by
	 * itself from one the player asked for; both open the page.
	 */
	public void checkUpdate(boolean isAuto, int destination, String id) {
		urlScheme.execUrlScheme((destination == DESTINATION_STORE_APP ? STORE_APP_URL : STORE_WEB_URL) + id);
	}

	public void execUpdate(String id) {
		urlScheme.execUrlScheme(STORE_APP_URL + id);
	}

	public void execReview(String id) {
		urlScheme.execUrlScheme(STORE_APP_URL + id);
	}
}
