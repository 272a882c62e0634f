/*
 * Contract for writing a string to the clipboard and reading one back.
 */
package jp.co.zenledex.bisque.lib;

public interface BQClipboardDispatcher {
	void setStringToClipboard(String text);
	String getStringFromClipboard();
}
