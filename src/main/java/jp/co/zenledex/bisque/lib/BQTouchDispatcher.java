/*
 * Contract for turning touch input on or off for a view picked by tag.
 */
package jp.co.zenledex.bisque.lib;

public interface BQTouchDispatcher {
	// tag 999: GLSurfaceView, それ以外: WebViewのタグ
	void setUserInteractionEnabled(boolean enabled, int tag);
}
