/*
 * Only stores a dispatcher and Handler in public static fields; unlike the other relays, it posts
 * nothing itself.
 */
package jp.co.zenledex.bisque.lib;

import android.os.Handler;

public class BQNotificationDispatcherNotify {
	public static BQNotificationDispatcher dispatcher;
	public static Handler handler;

	public static void setDispatcher(final BQNotificationDispatcher _dispatcher, final Handler _handler) {
		dispatcher = _dispatcher;
		handler = _handler;
	}
}
