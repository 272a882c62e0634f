/*
 * setUserInteractionEnabled posts to the stored Handler and returns at once. The dispatcher field
 * is read when the Runnable runs, so setDispatcher must come before the post.
 */
package jp.co.zenledex.bisque.lib;

import android.os.Handler;

public class BQTouchDispatcherNotify {
	public static BQTouchDispatcher dispatcher;
	public static Handler handler;

	public static void setDispatcher(final BQTouchDispatcher _dispatcher, final Handler _handler) {
		dispatcher = _dispatcher;
		handler = _handler;
	}

	public static void setUserInteractionEnabled(final boolean _enabled, final int _tag) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				dispatcher.setUserInteractionEnabled(_enabled, _tag);
			}
		});
	}
}
