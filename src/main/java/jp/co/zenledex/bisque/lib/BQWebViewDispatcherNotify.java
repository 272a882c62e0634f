/*
 * Relays the engine's web view commands to the stored dispatcher on the stored Handler's thread.
 * Most calls post and return at once, so they run later and in the order they were posted. The
 * three addWebView forms instead block in invokeAdd until the add has run or the wait gives up,
 * and they return the dispatcher's answer through the shared addResult field. setDispatcher must
 * run before any call.
 */
package jp.co.zenledex.bisque.lib;

import android.os.Handler;

public class BQWebViewDispatcherNotify {
	/**
	 * Wait limit passed to AwaitInvoker.invokeAndWait for every add.
	 */
	private static final int MAX_INVOKE_WAIT_TIME = 1;
	public static BQWebViewDispatcher dispatcher;
	public static Handler handler;
	/**
	 * Written by an add's Runnable on the handler's thread and read back by invokeAdd on the
	 * caller's thread. All three add forms share it, which is why invokeAdd is synchronized.
	 */
	private static boolean addResult;

	public static void setDispatcher(final BQWebViewDispatcher _dispatcher, final Handler _handler) {
		dispatcher = _dispatcher;
		handler = _handler;
	}

	/**
	 * Runs the add on the handler's thread and waits for it; false when the wait fails.
	 */
	private static synchronized boolean invokeAdd(final Runnable _add) {
		// Reset first so that an answer left by an earlier add cannot become this add's result.
		addResult = false;
		boolean isSuccess = new AwaitInvoker().invokeAndWait(handler, _add, MAX_INVOKE_WAIT_TIME);
		// Both must hold. A finished wait with a dispatcher answer of false gives false, and a
		// failed wait gives false whatever the dispatcher says.
		return isSuccess && addResult;
	}

	public static boolean addWebView(final int _left, final int _top, final int _width, final int _height, final String _url, final int _tag, final int _order, final int _bounce, final boolean _enableAuth, final String _id, final String _password) {
		return invokeAdd(new Runnable() {
			@Override
			public void run() {
				// Runs on the handler's thread while the caller blocks in invokeAdd.
				addResult = dispatcher.addWebView(_left, _top, _width, _height, _url, _tag, _order, _bounce, _enableAuth, _id, _password);
			}
		});
	}

	public static boolean addWebView(final int _left, final int _top, final int _width, final int _height, final String _url, final String[] _fields, final String[] _values, final int _tag, final int _order, final int _bounce, final boolean _enableAuth, final String _id, final String _password) {
		return invokeAdd(new Runnable() {
			@Override
			public void run() {
				// Same as the plain form, with the field and value arrays passed on as given.
				addResult = dispatcher.addWebView(_left, _top, _width, _height, _url, _fields, _values, _tag, _order, _bounce, _enableAuth, _id, _password);
			}
		});
	}

	public static boolean addWebView(final int _left, final int _top, final int _width, final int _height, final String _url, final String _postData, final int _tag, final int _order, final int _bounce, final boolean _enableAuth, final String _id, final String _password) {
		return invokeAdd(new Runnable() {
			@Override
			public void run() {
				addResult = dispatcher.addWebView(_left, _top, _width, _height, _url, _postData, _tag, _order, _bounce, _enableAuth, _id, _password);
			}
		});
	}

	/**
	 * Posted, not awaited: the removal happens later, after every command posted before it, and
	 * the caller learns nothing of the outcome.
	 */
	public static void removeWebView(final int _tag) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				dispatcher.removeWebView(_tag);
			}
		});
	}

	public static void setOrderWebView(final int _order, final int _tag) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				dispatcher.setOrderWebView(_order, _tag);
			}
		});
	}

	public static void enableWebView(final boolean _enable, final int _tag) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				dispatcher.enableWebView(_enable, _tag);
			}
		});
	}

	public static void enableCache(final boolean _enable, final int _tag) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				dispatcher.enableCache(_enable, _tag);
			}
		});
	}

	public static void enableCookie(final boolean _enable, final int _tag) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				dispatcher.enableCookie(_enable, _tag);
			}
		});
	}

	public static void clearCache(final int _tag) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				dispatcher.clearCache(_tag);
			}
		});
	}

	public static void clearCookie(final int _tag) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				dispatcher.clearCookie(_tag);
			}
		});
	}

	public static void bouncesWebView(final boolean _bounce, final int _tag) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				dispatcher.bouncesWebView(_bounce, _tag);
			}
		});
	}

	public static void setRectWebView(final int _left, final int _top, final int _width, final int _height, final int _tag) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				dispatcher.setRectWebView(_left, _top, _width, _height, _tag);
			}
		});
	}

	public static void reloadWebView(final int _tag) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				dispatcher.reloadWebView(_tag);
			}
		});
	}

	/**
	 * Unlike add, requests are posted and return nothing, so load results come back through the
	 * dispatcher's callbacks rather than here.
	 */
	public static void requestWebView(final String _url, final int _tag, final boolean _enableAuth, final String _id, final String _password) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				dispatcher.requestWebView(_url, _tag, _enableAuth, _id, _password);
			}
		});
	}

	public static void requestWebView(final String _url, final String[] _fields, final String[] _values, final int _tag, final boolean _enableAuth, final String _id, final String _password) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				dispatcher.requestWebView(_url, _fields, _values, _tag, _enableAuth, _id, _password);
			}
		});
	}

	public static void requestWebView(final String _url, final String _postData, final int _tag, final boolean _enableAuth, final String _id, final String _password) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				dispatcher.requestWebView(_url, _postData, _tag, _enableAuth, _id, _password);
			}
		});
	}

	/**
	 * The script runs later on the handler's thread, and no result comes back to the caller.
	 */
	public static void executeJsInWebView(final String _js, final int _tag) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				dispatcher.executeJsInWebView(_js, _tag);
			}
		});
	}
}
