/*
 * Robolectric tests for how engine calls through BQWebViewDispatcherNotify and
 * BQTouchDispatcherNotify create, place, drive and remove BQWebView children of the activity's
 * RelativeLayout, and how touches, keys, cookies, page errors and HTTP auth requests are handled.
 * Each test starts the jojoss activity through App and adds three 100x100 web views at 0,0 with
 * tags 1, 2 and 3. It then either calls a dispatcher with a tag and checks that only that view
 * changed, or feeds events to a view's WebViewClient or to the GL view at child index 0. A shadow
 * on every WebView records touches and posted bodies in shared state, so each start clears it.
 */
package com.norvitra.jojoss;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.HttpAuthHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.co.zenledex.bisque.lib.BQTouchDispatcherNotify;
import jp.co.zenledex.bisque.lib.BQWebView;
import jp.co.zenledex.bisque.lib.BQWebViewDispatcherNotify;
import jp.co.zenledex.util.config.AppConfigure;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

/**
 * The shadow set here replaces every WebView's shadow, BQWebView included, which is why recorder()
 * can cast what shadowOf returns.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebViewTest.RecordingWebView.class)
public class WebViewTest {
	/** Records the touches and POSTs that reach a web view, which the host's WebView drops. */
	@Implements(WebView.class)
	public static class RecordingWebView extends ShadowWebView {
		/**
		 * Static, so it collects touches from all views and all tests until startWithThreeWebViews
		 * clears it; the order of entries is the order the touches arrived.
		 */
		static final List<WebView> touched = new ArrayList<WebView>();
		/**
		 * Robolectric fills this with the WebView this shadow belongs to, so the touched list
		 * holds the views themselves, comparable with view(tag).
		 */
		@RealObject WebView real;
		String postUrl;
		byte[] postData;

		@Implementation
		@Override
		protected void onTouchEvent(MotionEvent event) {
			touched.add(real);
		}

		@Implementation
		public void postUrl(String url, byte[] data) {
			postUrl = url;
			postData = data;
		}
	}

	private jojoss activity;
	private RelativeLayout layout;

	private void startWithThreeWebViews() throws Exception {
		activity = App.start();
		layout = App.layout(activity);
		// Cleared after App.start so that only touches from this test are seen.
		RecordingWebView.touched.clear();
		// The three add overloads cover a plain URL, parallel header name and value arrays, and a
		// body string that is posted; only the third passes true with an id and password, which
		// the auth test relies on.
		assertTrue(App.fromEngine(() -> BQWebViewDispatcherNotify.addWebView(0, 0, 100, 100, "https://a.test/", 1, -1, 1, false, null, null)));
		assertTrue(App.fromEngine(() -> BQWebViewDispatcherNotify.addWebView(0, 0, 100, 100, "https://b.test/", new String[] {"X-A"}, new String[] {"1"}, 2, -1, 2, false, null, null)));
		assertTrue(App.fromEngine(() -> BQWebViewDispatcherNotify.addWebView(0, 0, 100, 100, "https://c.test/", "k=v", 3, 1, 0, true, "id", "pw")));
	}

	/**
	 * Linear scan of the layout's children for the first BQWebView whose tag field matches; null
	 * when none does, which the removal test checks.
	 */
	private BQWebView view(int tag) {
		for (int i = 0; i < layout.getChildCount(); i++) {
			View child = layout.getChildAt(i);
			if (child instanceof BQWebView && ((BQWebView) child).tag == tag) {
				return (BQWebView) child;
			}
		}
		return null;
	}

	private static RecordingWebView recorder(WebView view) {
		return (RecordingWebView) shadowOf(view);
	}

	@Test
	public void addPlacesEachFormByOrderAndLoadsIt() throws Exception {
		startWithThreeWebViews();
		// Index 0 is the GL view, so web views start at 1; the expected tags 3, 1, 2 follow the
		// last int argument of each add (0, 1, 2), not the order of the calls.
		assertSame(view(3), layout.getChildAt(1));
		assertSame(view(1), layout.getChildAt(2));
		assertSame(view(2), layout.getChildAt(3));
		assertEquals("https://a.test/", shadowOf(view(1)).getLastLoadedUrl());
		assertEquals(Collections.singletonMap("X-A", "1"), shadowOf(view(2)).getLastAdditionalHttpHeaders());
		assertEquals("https://c.test/", recorder(view(3)).postUrl);
		// The body string reaches postUrl as its UTF-8 bytes.
		assertArrayEquals("k=v".getBytes("UTF-8"), recorder(view(3)).postData);
		assertEquals(View.OVER_SCROLL_NEVER, view(1).getOverScrollMode());
		assertEquals(View.OVER_SCROLL_ALWAYS, view(2).getOverScrollMode());
		assertTrue(view(1).getSettings().getJavaScriptEnabled());
	}

	@Test
	public void engineCallsReachOnlyTheTaggedView() throws Exception {
		startWithThreeWebViews();
		// Unknown tag 42 goes first: every call must be ignored for it without throwing, and view
		// 2 staying visible and cached at the end shows tag 1's calls touched nothing else.
		int[] unknownAndKnown = {42, 1};
		for (int tag : unknownAndKnown) {
			BQWebViewDispatcherNotify.enableWebView(false, tag);
			BQWebViewDispatcherNotify.setRectWebView(10, 20, 30, 40, tag);
			BQWebViewDispatcherNotify.enableCache(false, tag);
			BQWebViewDispatcherNotify.clearCache(tag);
			BQWebViewDispatcherNotify.bouncesWebView(true, tag);
			BQWebViewDispatcherNotify.reloadWebView(tag);
			BQWebViewDispatcherNotify.requestWebView("https://e.test/", "p=q", tag, false, null, null);
			BQWebViewDispatcherNotify.executeJsInWebView("go()", tag);
			BQWebViewDispatcherNotify.setOrderWebView(0, tag);
			App.idle();
		}
		BQWebView one = view(1);
		// Disabling hides with INVISIBLE, not GONE.
		assertEquals(View.INVISIBLE, one.getVisibility());
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) one.getLayoutParams();
		assertEquals(10, params.leftMargin);
		assertEquals(20, params.topMargin);
		assertEquals(30, params.width);
		assertEquals(WebSettings.LOAD_NO_CACHE, one.getSettings().getCacheMode());
		assertTrue(shadowOf(one).wasClearCacheCalled());
		// View 1 was added with OVER_SCROLL_NEVER, so ALWAYS here comes from bouncesWebView(true).
		assertEquals(View.OVER_SCROLL_ALWAYS, one.getOverScrollMode());
		// The shadow reports no back history by default, so this reload is a real reload.
		assertEquals(1, shadowOf(one).getReloadInvocations());
		assertEquals("https://e.test/", recorder(one).postUrl);
		// The script is loaded as a javascript: URL; it ran after requestWebView, which is why the
		// post shows only in the recorder.
		assertEquals("javascript:go()", shadowOf(one).getLastLoadedUrl());
		assertEquals(View.VISIBLE, view(2).getVisibility());
		assertNotEquals(WebSettings.LOAD_NO_CACHE, view(2).getSettings().getCacheMode());

		// back when there is history, else reload
		shadowOf(one).setCanGoBack(true);
		// With back history the reload call goes back instead: goBack becomes 1 while reload stays
		// at 1.
		BQWebViewDispatcherNotify.reloadWebView(1);
		// This overload has no body, so the URL is loaded rather than posted and becomes the last
		// loaded URL.
		BQWebViewDispatcherNotify.requestWebView("https://f.test/", 1, false, null, null);
		BQWebViewDispatcherNotify.enableWebView(true, 1);
		App.idle();
		assertEquals(1, shadowOf(one).getGoBackInvocations());
		assertEquals(1, shadowOf(one).getReloadInvocations());
		assertEquals("https://f.test/", shadowOf(one).getLastLoadedUrl());
		assertEquals(View.VISIBLE, one.getVisibility());
		BQWebViewDispatcherNotify.requestWebView("https://d.test/", new String[] {"X-B"}, new String[] {"2"}, 1, false, null, null);
		App.idle();
		assertEquals(Collections.singletonMap("X-B", "2"), shadowOf(one).getLastAdditionalHttpHeaders());
	}

	@Test
	public void removeDestroysOnlyTheTaggedView() throws Exception {
		startWithThreeWebViews();
		BQWebView two = view(2);
		BQWebViewDispatcherNotify.removeWebView(2);
		BQWebViewDispatcherNotify.removeWebView(42);
		App.idle();
		assertNull(view(2));
		// Captured before removal because view(2) returns null afterwards; the remaining count 3
		// is the GL view plus views 1 and 3.
		assertTrue(shadowOf(two).wasDestroyCalled());
		assertEquals(3, layout.getChildCount());
		assertFalse(shadowOf(view(1)).wasDestroyCalled());
	}

	@Test
	public void cookiesTurnOffAndClearForAKnownTagOnly() throws Exception {
		startWithThreeWebViews();
		// CookieManager is one instance for the whole process, so a known tag only gates the call;
		// once it passes, the global accept flag and every cookie change, not just that view's.
		CookieManager cookies = CookieManager.getInstance();
		cookies.setAcceptCookie(true);
		cookies.setCookie("https://a.test/", "s=1");
		BQWebViewDispatcherNotify.enableCookie(false, 42);
		BQWebViewDispatcherNotify.clearCookie(42);
		App.idle();
		assertTrue(cookies.acceptCookie());
		assertTrue(cookies.hasCookies());

		BQWebViewDispatcherNotify.enableCookie(false, 1);
		BQWebViewDispatcherNotify.clearCookie(1);
		App.idle();
		assertFalse(cookies.acceptCookie());
		assertFalse(cookies.hasCookies());
	}

	@Test
	public void pageEventsReachTheEngineAndAnErrorShowsTheTemplate() throws Exception {
		startWithThreeWebViews();
		BQWebView one = view(1);
		WebViewClient client = shadowOf(one).getWebViewClient();
		// False means the WebView loads the link itself instead of the app handling it.
		assertFalse(client.shouldOverrideUrlLoading(one, "https://next.test/"));
		client.onPageFinished(one, "https://a.test/");
		client.onReceivedError(one, WebViewClient.ERROR_HOST_LOOKUP, "lookup", "https://a.test/");
		// A load error replaces the page with AppConfigure's error template, loaded as data with a
		// base URL.
		assertEquals(AppConfigure.getWebViewErrorTemplate(), shadowOf(one).getLastLoadDataWithBaseURL().data);
	}

	@Test
	public void authAnswersOnlyWhenEnabled() throws Exception {
		startWithThreeWebViews();
		// Answers are kept in call order, so the expected list also checks which view answered
		// first.
		final List<String> answers = new ArrayList<String>();
		HttpAuthHandler handler = new HttpAuthHandler() {
			@Override
			public void proceed(String id, String password) {
				answers.add(id + ":" + password);
			}

			@Override
			public void cancel() {
				answers.add("cancel");
			}
		};
		// View 3 was added with auth on and id/pw, so it proceeds with them; view 1 was added with
		// auth off and cancels.
		shadowOf(view(3)).getWebViewClient().onReceivedHttpAuthRequest(view(3), handler, "c.test", "realm");
		shadowOf(view(1)).getWebViewClient().onReceivedHttpAuthRequest(view(1), handler, "a.test", "realm");
		assertEquals(java.util.Arrays.asList("id:pw", "cancel"), answers);
	}

	@Test
	public void transparentTouchGoesToGlViewAndFirstVisibleWebView() throws Exception {
		startWithThreeWebViews();
		View gl = layout.getChildAt(0);
		// A down at (5,5), inside all three views, which share the rectangle 0,0,100,100.
		MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0);
		// With view 3 hidden, views 1 and 2 both cover the point; only view 1, the lower index,
		// may get the touch.
		BQWebViewDispatcherNotify.enableWebView(false, 3);
		App.idle();
		assertTrue(gl.dispatchTouchEvent(down));
		assertEquals(Collections.singletonList(view(1)), RecordingWebView.touched);

		// interaction off: the web view ignores touches; tag 999 is the GL view, which then drops keys
		BQTouchDispatcherNotify.setUserInteractionEnabled(false, 1);
		BQTouchDispatcherNotify.setUserInteractionEnabled(false, 999);
		BQTouchDispatcherNotify.setUserInteractionEnabled(false, 42);
		App.idle();
		assertFalse(view(1).onTouchEvent(down));
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The back key goes unreported while the GL view's interaction is off, and is reported
		// again once it is back on.
		assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		BQTouchDispatcherNotify.setUserInteractionEnabled(true, 999);
		App.idle();
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertTrue(activity.onKeyUp(KeyEvent.KEYCODE_MENU, back));
		// The GL view here answers any key with its interaction flag, so this false comes from the
		// activity passing on only back and menu.
		assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_A, back));
	}

	@Test
	public void opaqueTouchGoesOnlyToTheViewTouched() throws Exception {
		// The manifest flag must be set before the activity starts, since startWithThreeWebViews
		// reads it during start.
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		shadowOf(pm).getInternalMutablePackageInfo("com.norvitra.jojoss").applicationInfo.metaData
				.putBoolean("jp.co.zenledex.bisque.enable.glsurfaceview.transparent", false);
		startWithThreeWebViews();
		// web views are brought above the opaque GL surface
		assertSame(view(3), layout.getChildAt(layout.getChildCount() - 1));
		MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0);
		layout.getChildAt(0).dispatchTouchEvent(down);
		// With the opaque surface the GL view forwards the touch to no web view.
		assertTrue(RecordingWebView.touched.isEmpty());
		view(2).dispatchTouchEvent(down);
		assertEquals(Collections.singletonList(view(2)), RecordingWebView.touched);
	}
}
