/*
 * Contract for a web view owner: three callbacks fed by BQWebView's page events, then the engine's
 * commands, each naming its view by tag. Add and request each come in three forms (a plain URL,
 * field and value arrays, or a raw post-data string), each with optional HTTP auth credentials.
 */
package jp.co.zenledex.bisque.lib;

public interface BQWebViewDispatcher {
	boolean callbackForWebViewShouldStartLoadWithRequest(String url, int tag);
	void callbackForWebViewDidFinishLoad(int tag);
	void callbackForWebViewDidFailLoadWithError(String url);

	/**
	 * The boolean reaches the engine through BQWebViewDispatcherNotify.invokeAdd, which returns it
	 * only if its wait also succeeded.
	 */
	boolean addWebView(int left, int top, int width, int height, String url, int tag, int order, int bounce, boolean enableAuth, String id, String password);
	boolean addWebView(int left, int top, int width, int height, String url, String[] fields, String[] values, int tag, int order, int bounce, boolean enableAuth, String id, String password);
	boolean addWebView(int left, int top, int width, int height, String url, String postData, int tag, int order, int bounce, boolean enableAuth, String id, String password);
	void removeWebView(int tag);
	void setOrderWebView(int order, int tag);
	void enableWebView(boolean enable, int tag);
	void enableCache(boolean enable, int tag);
	void enableCookie(boolean enable, int tag);
	void clearCache(int tag);
	void clearCookie(int tag);
	void bouncesWebView(boolean bounce, int tag);
	void setRectWebView(int left, int top, int width, int height, int tag);
	void reloadWebView(int tag);
	void requestWebView(String url, int tag, boolean enableAuth, String id, String password);
	void requestWebView(String url, String[] fields, String[] values, int tag, boolean enableAuth, String id, String password);
	void requestWebView(String url, String postData, int tag, boolean enableAuth, String id, String password);
	void executeJsInWebView(String js, int tag);
}
