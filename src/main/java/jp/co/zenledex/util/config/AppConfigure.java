/*
 * Keeps one fixed HTML page, with a device-width viewport and a single failure sentence, and hands
 * the same string to every caller.
 */
package jp.co.zenledex.util.config;

/**
 * The app's fixed settings.
 */
public class AppConfigure {
	// WebViewの読み込み失敗時に表示するページ
	private static final String WEBVIEW_ERROR_TEMPLATE =
			"<html><head><meta name=\"viewport\" content=\"width=device-width\"></head>"
			+ "<body><p>The page could not be loaded.</p></body></html>";

	public static String getWebViewErrorTemplate() {
		return WEBVIEW_ERROR_TEMPLATE;
	}
}
