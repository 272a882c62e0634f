/*
 * handlerPost queues a Runnable on the stored Handler, and that Runnable calls the stored
 * dispatcher. setDispatcher must run first, and the dispatcher is read when the Runnable runs, not
 * when it is posted.
 */
package jp.co.zenledex.bisque.lib;

import android.os.Handler;

public class BQHandlerDispatcherNotify {
	public static BQHandlerDispatcher dispatcher;
	public static Handler handler;

	public static void setDispatcher(final BQHandlerDispatcher _dispatcher, final Handler _handler) {
		dispatcher = _dispatcher;
		handler = _handler;
	}

	public static void handlerPost(final long _func, final long _data, final int _threadType) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				dispatcher.handlerPost(_func, _data, _threadType);
			}
		});
	}
}
