/*
 * Each view carries a public tag that its owner sets. The WebViewClient reports load decisions,
 * finished pages and errors to the dispatcher given at construction, reading tag as each event
 * fires. Touch can be switched off, and HTTP auth challenges can be answered from stored
 * credentials.
 */
package jp.co.zenledex.bisque.lib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A web view overlay that the engine addresses by tag. Page events go to the dispatcher.
 */
public class BQWebView extends WebView {
	/**
	 * Defaults to 0 and is read at event time, so it must be set before the first load or
	 * callbacks will name the wrong view.
	 */
	public int tag;
	private boolean interaction = true;
	private boolean enableAuth;
	private String authId;
	private String authPassword;

	@SuppressLint("SetJavaScriptEnabled")
	public BQWebView(Context context, final BQWebViewDispatcher dispatcher, final String errorTemplate) {
		super(context);
		getSettings().setJavaScriptEnabled(true);
		setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// true from the dispatcher means load
				return !dispatcher.callbackForWebViewShouldStartLoadWithRequest(url, tag);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				dispatcher.callbackForWebViewDidFinishLoad(tag);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// The error template replaces the failed page before the dispatcher hears of the
				// failure. That callback gets the failing URL, not the tag.
				view.loadDataWithBaseURL(null, errorTemplate, "text/html", "UTF-8", null);
				dispatcher.callbackForWebViewDidFailLoadWithError(failingUrl);
			}

			@Override
			public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
				// Credentials are read when each challenge arrives, so setAuthInfo also applies to
				// later challenges. Without it, the default WebViewClient handling runs.
				if (enableAuth) {
					handler.proceed(authId, authPassword);
				} else {
					super.onReceivedHttpAuthRequest(view, handler, host, realm);
				}
			}
		});
	}

	public void setAuthInfo(boolean enable, String id, String password) {
		this.enableAuth = enable;
		this.authId = id;
		this.authPassword = password;
	}

	public void bouncesOn() {
		setOverScrollMode(OVER_SCROLL_ALWAYS);
	}

	public void bouncesOff() {
		setOverScrollMode(OVER_SCROLL_NEVER);
	}

	public void setInteraction(boolean enabled) {
		this.interaction = enabled;
	}

	/**
	 * Keeps the view above an opaque GL surface, which would otherwise draw over it.
	 */
	public void enableBringToFront(boolean enable) {
		if (enable) {
			bringToFront();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// While disabled, every touch is reported as unhandled and skips WebView's own handling,
		// so the page neither scrolls nor takes taps.
		if (!interaction) {
			return false;
		}
		return super.onTouchEvent(event);
	}

	public static native void nativeCallbackFuncForWebViewShouldStartLoadWithRequest(String url, int tag);
	public static native void nativeCallbackFuncForWebViewDidFinishLoad(int tag);
	public static native void nativeCallbackFuncForWebViewDidFailLoadWithError(String url);
}
