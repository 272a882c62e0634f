/*
 * One shared bridge. setContext hands it to a context that implements BQPaymentDispatchable and
 * ignores any other context. setup and dispose switch isSetup on and off, and handleActivityResult
 * claims a result only while the bridge is set up.
 */
package jp.co.zenledex.bisque.lib;

import android.content.Context;
import android.content.Intent;

/**
 * The app's one payment bridge. No billing library is part of this program, so the bridge only
 * tells its own activity results from the others while it is set up.
 */
public class BQPaymentBridge {
	// 課金画面の結果を受け取るリクエストコード
	public static final int REQUEST_CODE_PAYMENT = 10001;
	private static final BQPaymentBridge sBridge = new BQPaymentBridge();
	private boolean isSetup = false;

	public static BQPaymentBridge getBridge() {
		return sBridge;
	}

	public void setContext(Context context) {
		if (context instanceof BQPaymentDispatchable) {
			((BQPaymentDispatchable) context).setBQPaymentBridge(this);
		}
	}

	public void setup() {
		isSetup = true;
	}

	/**
	 * True only for a result the bridge asked for.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode and data are not read. Request code 10001 after setup gives true; the same
		// code after dispose gives false.
		return isSetup && requestCode == REQUEST_CODE_PAYMENT;
	}

	public void dispose() {
		isSetup = false;
	}
}
