/*
 * Wraps the legacy text ClipboardManager for one Context: writing replaces the clipboard text, and
 * reading returns it as a String, or null when the service or its text is missing.
 */
package jp.co.zenledex.bisque.lib;

import android.content.Context;
import android.text.ClipboardManager;

public class BQClipboard {
	private Context context;

	public BQClipboard(Context context) {
		this.context = context;
	}

	public void setStringToClipboard(String _string) {
		((ClipboardManager) context.getSystemService(context.CLIPBOARD_SERVICE))
			.setText(_string);
	}

	public String getStringFromClipboard() {
		ClipboardManager clipboard = (ClipboardManager)context.getSystemService(context.CLIPBOARD_SERVICE);
		if(clipboard == null) {
			return null;
		}

		if(clipboard.getText() == null) {
			return null;
		}
		
		return clipboard.getText().toString();
	}
}
