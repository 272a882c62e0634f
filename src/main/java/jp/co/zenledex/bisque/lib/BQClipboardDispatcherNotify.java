/*
 * A static bridge that runs clipboard work on the thread of the Handler given to setDispatcher,
 * which must be called first. Writes are posted and return at once. Reads block through
 * AwaitInvoker and return null on timeout, on interrupt or when the clipboard has no text.
 */
package jp.co.zenledex.bisque.lib;

import android.os.Handler;

public class BQClipboardDispatcherNotify {
	/**
	 * The number of seconds a read may block, passed to AwaitInvoker as _sec.
	 */
	private static final int MAX_INVOKE_WAIT_TIME = 1;
	public static BQClipboardDispatcher dispatcher;
	public static Handler handler;
	private static String clipBoardText;
	
	public static void setDispatcher(final BQClipboardDispatcher _dispatcher , final Handler _handler){
		dispatcher = _dispatcher;
		handler = _handler;
	}

	public static void setStringToClipboard(final String _string) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				dispatcher.setStringToClipboard(_string);
			}
		});
	}

	public static String getStringFromClipboard() {
		clipBoardText = null;
		AwaitInvoker awaitInvoker = new AwaitInvoker();

		Runnable readClipboard = new Runnable() {
			@Override
			public void run() {
				clipBoardText = dispatcher.getStringFromClipboard();
			}
		};

		boolean isSuccess = awaitInvoker.invokeAndWait(handler, readClipboard, MAX_INVOKE_WAIT_TIME);
		if(!isSuccess) {
			clipBoardText = null;
		}

		return clipBoardText;
	}
}
