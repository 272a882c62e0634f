/*
 * Relays the three store actions from any thread. Each posts a Runnable to the stored Handler that
 * calls the same method on the stored dispatcher, then returns at once. Posted calls run in the
 * order they were made, and setDispatcher must run first.
 */
package jp.co.zenledex.bisque.lib;

import android.os.Handler;

public class BQUpdateDispatcherNotify {
	public static BQUpdateDispatcher dispatcher;
	public static Handler handler;

	public static void setDispatcher(final BQUpdateDispatcher _dispatcher, final Handler _handler) {
		dispatcher = _dispatcher;
		handler = _handler;
	}

	public static void checkUpdate(final boolean _isAuto, final int _destination, final String _id) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				dispatcher.checkUpdate(_isAuto, _destination, _id);
			}
		});
	}

	public static void execUpdate(final String _id) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				dispatcher.execUpdate(_id);
			}
		});
	}

	public static void execReview(final String _id) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				dispatcher.execReview(_id);
			}
		});
	}
}
