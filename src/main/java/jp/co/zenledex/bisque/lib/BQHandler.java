/*
 * Neither long is read here; both reach the native method unchanged, with no thread switch.
 */
package jp.co.zenledex.bisque.lib;

/**
 * Hands the engine's function and data back to the engine on the calling thread.
 */
public class BQHandler {
	public void handlerPost(long _func, long _data) {
		nativeHandlerPost(_func, _data);
	}

	private static native void nativeHandlerPost(long _func, long _data);
}
