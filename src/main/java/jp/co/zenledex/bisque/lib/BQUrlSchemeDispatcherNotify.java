/*
 * Relays URL opening and the settings page from any thread by posting to the stored Handler, whose
 * thread calls the stored dispatcher. setDispatcher must run before either call.
 */
package jp.co.zenledex.bisque.lib;

import android.os.Handler;

public class BQUrlSchemeDispatcherNotify {
	public static BQUrlSchemeDispatcher dispatcher;
	public static Handler handler;

	public static void setDispatcher(final BQUrlSchemeDispatcher _dispatcher, final Handler _handler) {
		dispatcher = _dispatcher;
		handler = _handler;
	}

	public static void execUrlScheme(final String _url) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				dispatcher.execUrlScheme(_url);
			}
		});
	}

	public static void execOpenApplicationDetailsSettings() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				dispatcher.execOpenApplicationDetailsSettings();
			}
		});
	}
}
