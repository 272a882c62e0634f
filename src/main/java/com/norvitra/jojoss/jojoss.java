/*
 * Hosts a Cocos2d-x game surface inside a RelativeLayout and serves as the Android side of the
 * native engine's platform services: web views, touch routing, updates, clipboard, thread posting,
 * URL schemes, sleep setting, notifications and payments. onCreate builds the helper objects.
 * onCreateView builds the GL surface and registers this activity with each dispatcher, all sharing
 * one Handler, so the engine can then call the dispatcher methods below. Web views are children of
 * that same layout and are found by exact class and an integer tag, so the layout is the only
 * registry of them. Lifecycle and activity-result events go to the games service and the payment
 * bridge when they exist.
 */
package com.norvitra.jojoss;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.widget.RelativeLayout;

import androidx.core.app.ActivityCompat;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.ndk.CrashlyticsNdk;
import com.microsoft.appcenter.AppCenter;
import com.microsoft.appcenter.analytics.Analytics;
import com.microsoft.appcenter.crashes.Crashes;

import io.fabric.sdk.android.Fabric;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import jp.co.zenledex.bisque.lib.BQAppPlatformManager;
import jp.co.zenledex.bisque.lib.BQClipboard;
import jp.co.zenledex.bisque.lib.BQClipboardDispatcher;
import jp.co.zenledex.bisque.lib.BQClipboardDispatcherNotify;
import jp.co.zenledex.bisque.lib.BQHandler;
import jp.co.zenledex.bisque.lib.BQHandlerDispatcher;
import jp.co.zenledex.bisque.lib.BQHandlerDispatcherNotify;
import jp.co.zenledex.bisque.lib.BQJNIHelper;
import jp.co.zenledex.bisque.lib.BQNotificationDispatcher;
import jp.co.zenledex.bisque.lib.BQNotificationDispatcherNotify;
import jp.co.zenledex.bisque.lib.BQPaymentBridge;
import jp.co.zenledex.bisque.lib.BQPaymentDispatchable;
import jp.co.zenledex.bisque.lib.BQPermissionHelper;
import jp.co.zenledex.bisque.lib.BQPlayGameService;
import jp.co.zenledex.bisque.lib.BQSleepSetting;
import jp.co.zenledex.bisque.lib.BQSleepSettingDispatcher;
import jp.co.zenledex.bisque.lib.BQSleepSettingDispatcherNotify;
import jp.co.zenledex.bisque.lib.BQTouchDispatcher;
import jp.co.zenledex.bisque.lib.BQTouchDispatcherNotify;
import jp.co.zenledex.bisque.lib.BQTwitterHelper;
import jp.co.zenledex.bisque.lib.BQTypefaces;
import jp.co.zenledex.bisque.lib.BQUpdate;
import jp.co.zenledex.bisque.lib.BQUpdateDispatcher;
import jp.co.zenledex.bisque.lib.BQUpdateDispatcherNotify;
import jp.co.zenledex.bisque.lib.BQUrlScheme;
import jp.co.zenledex.bisque.lib.BQUrlSchemeDispatcher;
import jp.co.zenledex.bisque.lib.BQUrlSchemeDispatcherNotify;
import jp.co.zenledex.bisque.lib.BQWebView;
import jp.co.zenledex.bisque.lib.BQWebViewDispatcher;
import jp.co.zenledex.bisque.lib.BQWebViewDispatcherNotify;
import jp.co.zenledex.bisque.lib.DRMoviePlayerManager;
import jp.co.zenledex.bisque.lib.DRToastManager;
import jp.co.zenledex.bisque.lib.HandlerJava;
import jp.co.zenledex.bisque.lib.Notification.BQNotificationManagerHelper;
import jp.co.zenledex.util.config.AppConfigure;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxRenderer;
import org.cocos2dx.lib.Cocos2dxTypefaces;

public class jojoss extends Cocos2dxActivity implements BQWebViewDispatcher, BQTouchDispatcher, BQPaymentDispatchable, BQUpdateDispatcher, BQClipboardDispatcher, BQHandlerDispatcher, BQUrlSchemeDispatcher, View.OnTouchListener, BQSleepSettingDispatcher, BQNotificationDispatcher, ActivityCompat.OnRequestPermissionsResultCallback {
	/**
	 * Manifest meta-data keys read at startup; when a key is absent, the related default stays in
	 * place.
	 */
	private static final String META_DATA_KEY_ENABLE_TRANSPARENT = "jp.co.zenledex.bisque.enable.glsurfaceview.transparent";
	private static final String META_DATA_KEY_ENABLE_MOVIEPLAYER = "jp.co.zenledex.bisque.enable.movieplayer";
	/**
	 * Set in onCreateView. True makes the GL surface transparent and makes onTouch send every
	 * event to both the surface and a web view. False routes each event to the view that was
	 * touched and brings each new web view to the front.
	 */
	private boolean enableGlSurfaceviewTransparent = true;
	/**
	 * Root view created in onCreateView. Index 0 holds the GL surface and web views go in at
	 * caller-chosen indices, so every tag lookup scans these children.
	 */
	private RelativeLayout layout;
	/**
	 * Created when the activity is constructed and passed to every dispatcher and to the toast,
	 * movie and GL helpers, so all of them post through the same Handler.
	 */
	private Handler handler = new Handler();
	private BQPaymentBridge paymentBridge;
    private BQUpdate bqupdate;
    private BQUrlScheme bqurlscheme;
    private BQSleepSetting deviceSetting;
	private BQClipboard clipboard = new BQClipboard(this);
    private BQHandler bqhandler = new BQHandler();

	private static final String META_DATA_KEY_GMS_VERSION = "com.google.android.gms.version";
	private static final String META_DATA_KEY_GMS_APP_ID = "com.google.android.gms.games.APP_ID";
	/**
	 * Stays null unless canUseAchievement finds both games meta-data keys, which is why each
	 * lifecycle forwarder checks it first.
	 */
	private BQPlayGameService playGameService;

    public static boolean launchViaPushNotification = false;

	static {
		// Loads the native game library when the class is first loaded, before any native callback
		// in this class can run.
		System.loadLibrary("game");
	}

	/**
	 * Builds the payment, update, URL-scheme and sleep helpers and the optional games service. It
	 * then stores any Twitter verifier in the launch intent without signalling completion, because
	 * fromNewIntent is false here. Finally it starts permission handling and crash reporting and
	 * registers fonts.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

		BQPaymentBridge.getBridge().setContext(this);
		BQPaymentBridge.getBridge().setup();
		bqupdate = new BQUpdate(this);
		bqurlscheme = new BQUrlScheme(this);
		deviceSetting = new BQSleepSetting(this);

		if(canUseAchievement()) {
			playGameService = new BQPlayGameService(this);
		}

		// ツイッターのコールバックをチェック
		twitterCallbackInternal(this.getIntent(), false);

        BQPermissionHelper.getInstance().initialize(this);
        Fabric.with(this, new Crashlytics(), new CrashlyticsNdk());

		AppCenter.start(getApplication(), "APP_CENTER_APP_SECRET",
				Analytics.class, Crashes.class);

		initializeTypefaces();
	}

	@Override
	protected void onStart() {
		super.onStart();

		if(playGameService != null) {
			playGameService.onStart();
		}
	}

	/**
	 * The games service is stopped before super.onStop, the reverse of onStart, where it starts
	 * after super.onStart.
	 */
	@Override
	protected void onStop() {
		if(playGameService != null) {
			playGameService.onStop();
		}

		super.onStop();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * If a notification in the current intent is handled, the method returns early. That skips
	 * both the browser close and the games-service resume for this call.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		// プッシュ通知ハンドリング
		if (BQNotificationManagerHelper.getInstance().handleNotification(this.getIntent())) {
			return;
		}

		// When a Twitter authorize page was opened in a browser, coming back here closes it and
		// clears the flag, so later resumes do not repeat the close.
		if (BQTwitterHelper.isExecutingBrowser()) {
			BQTwitterHelper.closeAuthorizeURL();
			BQTwitterHelper.setExecutingBrowser(false);
		}

		if(playGameService != null) {
			playGameService.onResume();
		}
	}

	/**
	 * Reads the transparency flag from meta-data; it defaults to true and is also true when the
	 * package lookup fails. It adds a full-size GL surface at index 0 with this activity as touch
	 * listener. Then it wires the engine context, every dispatcher, the toast helper, the optional
	 * movie player, the GL handler and the Twitter timeouts, and initializes the native context
	 * last.
	 */
	@Override
	public Cocos2dxGLSurfaceView onCreateView(){
		layout = new RelativeLayout(this);

		try
		{
			PackageManager pm = this.getPackageManager();
			ApplicationInfo info = pm.getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);

			if (info != null && info.metaData != null) {
				if (info.metaData.containsKey(META_DATA_KEY_ENABLE_TRANSPARENT)) {
					this.enableGlSurfaceviewTransparent = info.metaData.getBoolean(META_DATA_KEY_ENABLE_TRANSPARENT);
				}
			}
		}
		catch (PackageManager.NameNotFoundException e1)
		{
			this.enableGlSurfaceviewTransparent = true;
		}

		Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this, this.enableGlSurfaceviewTransparent);
		ViewGroup.LayoutParams gll = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);

		// Index 0 draws the surface first, so web views inserted at higher indices draw over it.
		layout.addView(glSurfaceView, 0, gll);
		glSurfaceView.setCocos2dxRenderer(new Cocos2dxRenderer());
		glSurfaceView.setOnTouchListener(this);
		setContentView(layout);

		// エンジン側へのコンテキストの設定
		BQAppPlatformManager.setContext(this);

		// ディスパッチャのセットアップ
		BQTouchDispatcherNotify.setDispatcher(this, this.handler);
		BQWebViewDispatcherNotify.setDispatcher(this, this.handler);
		BQUpdateDispatcherNotify.setDispatcher(this, this.handler);
		BQClipboardDispatcherNotify.setDispatcher(this, this.handler);
		BQHandlerDispatcherNotify.setDispatcher(this, this.handler);
		BQUrlSchemeDispatcherNotify.setDispatcher(this, this.handler);
		BQSleepSettingDispatcherNotify.setDispatcher(this, this.handler);
		BQNotificationDispatcherNotify.setDispatcher(this, this.handler);

		DRToastManager.initialize(this,  this.handler);

		// The movie player starts only when its meta-data flag is true; without the key it stays
		// off.
		if (isEnableMoviePlayer()) {
			DRMoviePlayerManager.initialize(this,  this.handler, this.layout);
		}

		HandlerJava.initialize(this, this.handler, glSurfaceView);

		BQTwitterHelper.setHttpTimeout(getResources().getInteger(R.integer.twitter_http_connection_timeout),
				getResources().getInteger(R.integer.twitter_http_read_timeout));

		BQJNIHelper.initNativeContext(this);

		return glSurfaceView;
	}

	/**
	 * Passes every result to the games service, then to the payment bridge if setBQPaymentBridge
	 * has stored one; super is not called.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(playGameService != null){
			playGameService.onActivityResult(requestCode, resultCode, data);
		}
		if (this.paymentBridge != null) {
			if (this.paymentBridge.handleActivityResult(requestCode, resultCode, data)) {
				return;
			}
		}
	}

	/**
	 * Always consumes the event. In transparent mode each event goes to the GL surface and then to
	 * the first BQWebView child that is not INVISIBLE, whichever view was touched. Otherwise only
	 * the touched view gets the event, and a touched web view that is INVISIBLE gets nothing.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event){
		if (this.enableGlSurfaceviewTransparent) {
			mGLSurfaceView.onTouchEvent(event);

			// request to all webviews (now only the first one can be recieved)
			for (int iii = 0; iii < layout.getChildCount(); iii++) {
				// getClass equality matches BQWebView exactly, so subclasses are passed over;
				// getWebView and removeWebView use the same rule.
				if(layout.getChildAt(iii).getClass() == BQWebView.class){
					BQWebView webView = (BQWebView) layout.getChildAt(iii);
					if (webView.getVisibility() != View.INVISIBLE) {
						webView.onTouchEvent(event);
						return true;
					}
				}
			}

		} else {
			if (view == mGLSurfaceView) {
				mGLSurfaceView.onTouchEvent(event);
			} else {
				// request to all webviews (now only the first one can be recieved)
				for (int iii = 0; iii < layout.getChildCount(); iii++) {
					if(layout.getChildAt(iii).getClass() == BQWebView.class){
						BQWebView webView = (BQWebView) layout.getChildAt(iii);
						if (view == webView) {
							if (webView.getVisibility() != View.INVISIBLE) {
								webView.onTouchEvent(event);
								return true;
							}
						}
					}
				}
			}
		}
		return true;
	}

	/**
	 * Tag 999 targets the GL surface. Any other tag targets the matching web view, and an unknown
	 * tag is ignored.
	 */
	@Override
	public void setUserInteractionEnabled(final boolean enabled, final int tag) { 
		if (tag == 999) {
			mGLSurfaceView.setInteraction(enabled);
		} else {
			BQWebView webView = getWebView(tag);
			if (webView == null) {
				return;
			}

			webView.setInteraction(enabled);
		}
	}

	/**
	 * Runs a task on a new single-thread executor and blocks until it finishes. The task sets ret
	 * to true and queues the native callback on the GL thread without waiting for it, so a
	 * completed task always yields true. The finally block shuts the executor down on every path.
	 */
	@Override
	public boolean callbackForWebViewShouldStartLoadWithRequest(final String url, final int tag) {
		Callable<ShouldStartResult> future = new Callable<ShouldStartResult>() {
			public ShouldStartResult call() throws Exception {
		    	final ShouldStartResult shouldStartResult = new ShouldStartResult(jojoss.this);

	    		shouldStartResult.ret = true;
	    		HandlerJava.getInstance().runOnGLThread(new Runnable() {
		            public void run() {
		            	BQWebView.nativeCallbackFuncForWebViewShouldStartLoadWithRequest(url, tag);
		            }
		        });
	    		return shouldStartResult;
		    }
		};

		ShouldStartResult shouldStartResult = null;
		ExecutorService executor = null;

		try {
		    executor = Executors.newSingleThreadExecutor();
		    Future<ShouldStartResult> val = executor.submit(future);

		    try {
		    	shouldStartResult = val.get();
		    }
		    catch (InterruptedException e) {
		    	e.printStackTrace();
		    }
		    catch (ExecutionException e) {
		    	e.printStackTrace();
		    }

		    return shouldStartResult.ret;
		} finally {
			if (executor != null)
		        executor.shutdown();
		}
	}

	/**
	 * The native finish callback is queued on the GL thread, not run on the caller's thread.
	 */
	@Override
	public void callbackForWebViewDidFinishLoad(final int tag) {
		this.runOnGLThread(new Runnable() {
            public void run() {
            	BQWebView.nativeCallbackFuncForWebViewDidFinishLoad(tag);
            }
        });
	}

	/**
	 * Forwarded at once on the calling thread, unlike the finish callback above.
	 */
	@Override
	public void callbackForWebViewDidFailLoadWithError(String url) {
		BQWebView.nativeCallbackFuncForWebViewDidFailLoadWithError(url);
	}

	/**
	 * Scans the layout children in order and returns the first web view whose tag matches, or
	 * null. With duplicate tags, the lowest child index wins.
	 */
	private BQWebView getWebView(int tag) {
		BQWebView webView = null;

		for(int iii=0; iii<layout.getChildCount(); iii++) {
			if(layout.getChildAt(iii).getClass() == BQWebView.class) {
				webView = (BQWebView)layout.getChildAt(iii);
				if (tag == webView.tag) {
					return webView;
				}
			}
		}
		return null;
	}

	/**
	 * Creates a web view with auth info, an optional bounce setting and a tag. It sizes the view,
	 * offsets its top-left corner by margins and inserts it at child index order. It then makes
	 * this activity its touch listener and starts a plain load of the URL.
	 */
	@Override
	public boolean addWebView(int left, int top, int width, int height, String url, int tag, int order, int bounce, boolean enableAuth, String id, String password) {
		BQWebView bqwebview = new BQWebView(this, this, AppConfigure.getWebViewErrorTemplate());
		bqwebview.setAuthInfo(enableAuth, id, password);

		// 1: バウンスなし, 2: バウンスあり
		if (bounce == 1) {
			bqwebview.bouncesOff();
		} else if (bounce == 2) {
			bqwebview.bouncesOn();
		}

		bqwebview.tag = tag;

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
		params.setMargins(left, top, 0, 0);
		layout.addView(bqwebview, order, params);

		bqwebview.setOnTouchListener(this);
		bqwebview.loadUrl(url);
		
		// Only the opaque-surface mode asks the view to come to the front; in transparent mode,
		// draw order follows the insertion index alone.
		if (!this.enableGlSurfaceviewTransparent) {
			bqwebview.enableBringToFront(true);
		}
		return true;
	}

	/**
	 * Works like the URL-only variant, but also pairs fields and values by index into a map passed
	 * to loadUrl. A repeated field keeps its last value: fields {"A","A"} with values {"1","2"}
	 * gives A mapped to "2".
	 */
	@Override
	public boolean addWebView(int left, int top, int width, int height, String url, String[] fields, String[] values, int tag, int order, int bounce, boolean enableAuth, String id, String password) {
		BQWebView bqwebview = new BQWebView(this, this, AppConfigure.getWebViewErrorTemplate());
		bqwebview.setAuthInfo(enableAuth, id, password);

		// 1: バウンスなし, 2: バウンスあり
		if (bounce == 1) {
			bqwebview.bouncesOff();
		} else if (bounce == 2) {
			bqwebview.bouncesOn();
		}

		bqwebview.tag = tag;

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
		params.setMargins(left, top, 0, 0);
		layout.addView(bqwebview, order, params);

		bqwebview.setOnTouchListener(this);

		Map<String, String> map = new HashMap<String,String>();

		// The loop length comes from fields, so values must be at least as long.
		for (int iii = 0; iii < fields.length; iii++) {
			String key = fields[iii];
			String value = values[iii];
			map.put(key, value);
		}

		bqwebview.loadUrl(url, map);

		if (!this.enableGlSurfaceviewTransparent) {
			bqwebview.enableBringToFront(true);
		}
		return true;
	}

	/**
	 * Encodes postData as UTF-8 and sends it with postUrl. If encoding fails it returns false, but
	 * by then the view has already been added to the layout.
	 */
	@Override
	public boolean addWebView(int left, int top, int width, int height, String url, String postData, int tag, int order, int bounce, boolean enableAuth, String id, String password) {
		BQWebView bqwebview = new BQWebView(this, this, AppConfigure.getWebViewErrorTemplate());
		bqwebview.setAuthInfo(enableAuth, id, password);

		// 1: バウンスなし, 2: バウンスあり
		if (bounce == 1) {
			bqwebview.bouncesOff();
		} else if (bounce == 2) {
			bqwebview.bouncesOn();
		}

		bqwebview.tag = tag;

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
		params.setMargins(left, top, 0, 0);
		layout.addView(bqwebview, order, params);

		bqwebview.setOnTouchListener(this);
		byte[] postBytes = null;
		try {
			postBytes = postData.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			return false;
		}
		bqwebview.postUrl(url, postBytes);

		if (!this.enableGlSurfaceviewTransparent) {
			bqwebview.enableBringToFront(true);
		}
		return true;
	}

	/**
	 * Removes every web view carrying the tag, not only the first one.
	 */
	@Override
	public void removeWebView(int tag) {
		for (int iii = 0; iii < layout.getChildCount(); iii++) {
			// 対象WebViewのインスタンスを探す
			if(layout.getChildAt(iii).getClass() == BQWebView.class) {
				BQWebView webView = (BQWebView) layout.getChildAt(iii);
				if (tag == webView.tag) {
					layout.removeViewAt(iii);
					// Stepping back makes the loop re-check the child that shifted into the freed
					// index. For example, removing index 2 moves the old index 3 to 2, and the
					// next pass checks 2 again.
					iii--;
					// After the view is detached, loading stops, in-memory cache and history are
					// cleared, both clients are detached, and the view is destroyed.
					webView.stopLoading();
					webView.clearCache(false);
					webView.clearHistory();
					webView.setWebChromeClient(null);
					webView.setWebViewClient(null);
					webView.destroy();
				}
			}
		}
	}

	@Override
	public void setOrderWebView(int order, int tag) {
		// 未対応
	}

	/**
	 * INVISIBLE keeps the view's layout space, and onTouch skips INVISIBLE web views in both
	 * modes.
	 */
	@Override
	public void enableWebView(boolean enable, int tag) {
		BQWebView webView = getWebView(tag);
		if (webView == null) {
			return;
		}

		// WebViewの表示切替
		if (enable) {
			webView.setVisibility(View.VISIBLE);
		} else {
			webView.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void enableCache(boolean enable, int tag) {
		BQWebView webView = getWebView(tag);
		if (webView == null) {
			return;
		}

		// LOAD_DEFAULT when enabled, LOAD_NO_CACHE otherwise; only this view's settings change.
		webView.getSettings().setCacheMode(enable ? WebSettings.LOAD_DEFAULT : WebSettings.LOAD_NO_CACHE);
	}

	/**
	 * The tag only has to resolve to a web view. CookieManager is process-wide, so the setting
	 * applies to every web view.
	 */
	@Override
	public void enableCookie(boolean enable, int tag) {
		BQWebView webView = getWebView(tag);
		if (webView == null) {
			return;
		}
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(enable);
	}

	@Override
	public void clearCache(int tag) {
		BQWebView webView = getWebView(tag);
		if (webView == null) {
			return;
		}

		webView.clearCache(true);
	}

	/**
	 * Removes all cookies process-wide, session cookies included. Sync is started before the
	 * removal, then stopped, then forced once more.
	 */
	@Override
	public void clearCookie(int tag) {
		BQWebView webView = getWebView(tag);
		if (webView == null) {
			return;
		}

		CookieManager cookieManager = CookieManager.getInstance();
		CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(this.getApplicationContext());
		cookieSyncManager.startSync();
		cookieManager.removeAllCookie();
		cookieManager.removeSessionCookie();
		cookieSyncManager.stopSync();
		cookieSyncManager.sync();
	}

	@Override
	public void bouncesWebView(boolean bounce, int tag) {
		BQWebView webView = getWebView(tag);
		if (webView == null) {
			return;
		}

		if (bounce) {
			webView.bouncesOn();
		} else {
			webView.bouncesOff();
		}
	}

	/**
	 * Replaces the layout params; the margins place the view's top-left corner relative to the
	 * layout's origin.
	 */
	@Override
	public void setRectWebView(int left, int top, int width, int height, int tag) {
		BQWebView webView = getWebView(tag);
		if (webView == null) {
			return;
		}

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
		params.setMargins(left, top, 0, 0);
		webView.setLayoutParams(params);
		webView.requestLayout();
	}

	/**
	 * Going back wins whenever history exists, so a reload happens only on the first page.
	 */
	@Override
	public void reloadWebView(int tag) {
		// バックもしくはリロードを実行
		BQWebView webView = getWebView(tag);
		if (webView == null) {
			return;
		}

		if(webView.canGoBack()) {
			webView.goBack();
		} else {
			webView.reload();
		}
	}

	@Override
	public void requestWebView(String url, int tag, boolean enableAuth, String id, String password) {
		BQWebView webView = getWebView(tag);
		if (webView == null) {
			return;
		}
		webView.setAuthInfo(enableAuth, id, password);
		webView.loadUrl(url);
	}

	@Override
	public void requestWebView(String url, String[] fields, String[] values, int tag, boolean enableAuth, String id, String password) {
		BQWebView webView = getWebView(tag);
		if (webView == null) {
			return;
		}
		webView.setAuthInfo(enableAuth, id, password);

		Map<String, String> map = new HashMap<String,String>();

		for (int iii = 0; iii < fields.length; iii++) {
			String key = fields[iii];
			String value = values[iii];
			map.put(key, value);
		}

		webView.loadUrl(url, map);
	}

	@Override
	public void requestWebView(String url, String postData, int tag, boolean enableAuth, String id, String password) {
		BQWebView webView = getWebView(tag);
		if (webView == null) {
			return;
		}
		webView.setAuthInfo(enableAuth, id, password);
		byte[] postBytes = null;
		try {
			postBytes = postData.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			return;
		}
		webView.postUrl(url, postBytes);
	}

	/**
	 * Runs the script by loading it as a javascript: URL in the tagged view.
	 */
	@Override
	public void executeJsInWebView(String js, int tag) {
		BQWebView webView = getWebView(tag);
		if (webView == null) {
			return;
		}
		webView.loadUrl("javascript:"+js);
	}


	/**
	 * Update, review, clipboard, URL-scheme and sleep calls go straight to helpers built in
	 * onCreate or at field initialization.
	 */
	@Override
	public void checkUpdate(boolean isAuto, int destination, String id) {
		bqupdate.checkUpdate(isAuto, destination, id);
	}

	@Override
	public void execUpdate(String id) {
		bqupdate.execUpdate(id);
	}
	@Override
	public void execReview(String id) {
		bqupdate.execReview(id);
	}

	@Override
	public void setStringToClipboard(String text) {
		clipboard.setStringToClipboard(text);
	}

	@Override
	public String getStringFromClipboard() {
		return clipboard.getStringFromClipboard();
	}

	/**
	 * Type 0 runs the call at once on the calling thread. Type 1 queues it on the GL thread, and
	 * any other value does nothing.
	 */
	@Override
	public void handlerPost(final long _func, final long _data, int _threadType) {
		// 0: メインスレッド, 1: GLスレッド
		if (_threadType == 0) {
			bqhandler.handlerPost(_func, _data);
		} else if (_threadType == 1) {
			this.runOnGLThread(new Runnable() {
				public void run() {
					bqhandler.handlerPost(_func, _data);
				}
			});
		}

	}

	@Override
	public void execUrlScheme(String url) {
		bqurlscheme.execUrlScheme(url);
	}

	@Override
	public void execOpenApplicationDetailsSettings() {
		bqurlscheme.execOpenApplicationDetailsSettings();
	}

	@Override
	public void setDeviceSleep(boolean _sleep) {
		deviceSetting.setDeviceSleep(_sleep);
	}

	@Override
	public void callbackForReceiveNotification(String message) {
		BQNotificationManagerHelper.getInstance().receiveRemoteNotification(message);
	}

	/**
	 * The error is only logged; nothing else handles it.
	 */
	@Override
	public void callbackForReceiveNotificationError(String error) {
		Log.e("jojoss", "GCM error: " + error);
	}

	/**
	 * Stored for onActivityResult and onDestroy; it stays null until the engine calls this.
	 */
	@Override
	public void setBQPaymentBridge(BQPaymentBridge paymentBridge) {
		this.paymentBridge = paymentBridge;
	}

	@Override
	public Handler getHandler() {
		return this.handler;
	}

	 /**
	  * Only the menu and back keys reach the GL surface. Every other key returns false without
	  * calling super; onKeyUp uses the same filter.
	  */
	 @Override
	  public boolean onKeyDown(int keyCode, KeyEvent event) {
	    if(keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_BACK) {
	    	return mGLSurfaceView.onKeyDown(keyCode, event);
	    }
	    return false;
	  }

	 @Override
	  public boolean onKeyUp(int keyCode, KeyEvent event) {
		    if(keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_BACK) {
		    	return mGLSurfaceView.onKeyUp(keyCode, event);
		    }
		    return false;
		  }

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		BQPermissionHelper.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
	}


	/**
	 * True only when both the games app-id key and the services-version key exist; false when the
	 * package lookup fails.
	 */
	private boolean canUseAchievement() {

		boolean rtn = false;
		try
		{
			PackageManager pm = this.getPackageManager();
			ApplicationInfo info = pm.getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);

			if (info != null && info.metaData != null) {
				if (info.metaData.containsKey(META_DATA_KEY_GMS_APP_ID)
						&& info.metaData.containsKey(META_DATA_KEY_GMS_VERSION)) {
					rtn = true;
				}
			}
		}
		catch (PackageManager.NameNotFoundException e1)
		{
			
		}
		return rtn;
	}

	/**
	 * Disposes the payment bridge after super.onDestroy and clears the field, so a bridge is never
	 * disposed twice.
	 */
	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		if (this.paymentBridge != null) {
			this.paymentBridge.dispose();
			this.paymentBridge = null;
		}
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		// onResume reads a notification tap from getIntent()
		setIntent(intent);
		twitterCallbackInternal(intent, true);
	}

	/**
	 * Ignores intents with no data, and URIs whose string does not start with the configured
	 * callback URL. A missing oauth_verifier is stored as an empty string. Only calls from
	 * onNewIntent report the verifier and clear the browser flag, so a verifier in the launch
	 * intent is only stored.
	 */
	private void twitterCallbackInternal(Intent intent, boolean fromNewIntent) {
		String oAuthVerifier;

		if (intent == null) {
			return;
		}

		// ツイッターのコールバックかどうかをチェック
		Uri uri = intent.getData();

		if (uri == null) {
			return;
		}
		String twitterCallbackUrl = getResources().getString(R.string.twitter_callback_url);
		String url = uri.toString();
		if (!url.startsWith(twitterCallbackUrl)) {
			return;
		}

		oAuthVerifier = uri.getQueryParameter("oauth_verifier");
		if (oAuthVerifier == null) {
			oAuthVerifier = "";
		}
		BQTwitterHelper.setVerifier(oAuthVerifier);

		if (fromNewIntent) {
			BQTwitterHelper.gotOAuthVerifier(oAuthVerifier);
			BQTwitterHelper.setExecutingBrowser(false);
		}
	}
	
	/**
	 * Returns false when the key, the meta-data or the package info is missing.
	 */
	private boolean isEnableMoviePlayer() {
		boolean isEnable = false;

		try
		{
			PackageManager pm = this.getPackageManager();
			ApplicationInfo info = pm.getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);

			if (info != null && info.metaData != null) {
				if (info.metaData.containsKey(META_DATA_KEY_ENABLE_MOVIEPLAYER)) {
					isEnable = info.metaData.getBoolean(META_DATA_KEY_ENABLE_MOVIEPLAYER);
				}
			}
		}
		catch (PackageManager.NameNotFoundException e1)
		{
		}
		return isEnable;
	}

	/*
	 *  フォントの対応
	 */
	private void initializeTypefaces() {

		// Registered with BQTypefaces so that each font name is resolved through Cocos2dxTypefaces
		// using the static activity context.
		class BQTypefacesImplement implements BQTypefaces.Implement {

			@Override
			public Typeface getTypeface(String font) {
				return Cocos2dxTypefaces.get(Cocos2dxActivity.getContext(), font);
			}
		}

		BQTypefaces.registImplement(new BQTypefacesImplement());
	}
}
