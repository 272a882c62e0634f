/*
 * Contract for running an engine function with its data on a thread picked by _threadType.
 */
package jp.co.zenledex.bisque.lib;

public interface BQHandlerDispatcher {
	// 0: メインスレッド, 1: GLスレッド
	void handlerPost(long _func, long _data, int _threadType);
}
