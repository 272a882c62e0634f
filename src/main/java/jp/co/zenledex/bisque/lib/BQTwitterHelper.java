/*
 * Static fields hold the HTTP timeouts, a verifier and whether the authorisation browser is open;
 * the setters and isExecutingBrowser just write or read them. The two notify methods pass their
 * own argument, or nothing, straight to native code and never touch that state.
 */
package jp.co.zenledex.bisque.lib;

/**
 * The Twitter authorisation state that the activity and the engine share.
 */
public class BQTwitterHelper {
	private static int httpConnectionTimeout;
	private static int httpReadTimeout;
	private static String verifier;
	/**
	 * False until setExecutingBrowser(true) is called.
	 */
	private static boolean executingBrowser = false;

	public static void setHttpTimeout(int connectionTimeout, int readTimeout) {
		httpConnectionTimeout = connectionTimeout;
		httpReadTimeout = readTimeout;
	}

	public static void setVerifier(String _verifier) {
		verifier = _verifier;
	}

	public static boolean isExecutingBrowser() {
		return executingBrowser;
	}

	public static void setExecutingBrowser(boolean executing) {
		executingBrowser = executing;
	}

	// 認証結果をエンジンへ通知
	public static void gotOAuthVerifier(String _verifier) {
		nativeGotOAuthVerifier(_verifier);
	}

	// 認証ページから応答なしで戻った
	public static void closeAuthorizeURL() {
		nativeCloseAuthorizeURL();
	}

	private static native void nativeGotOAuthVerifier(String verifier);
	private static native void nativeCloseAuthorizeURL();
}
