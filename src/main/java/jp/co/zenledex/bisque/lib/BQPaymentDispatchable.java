/*
 * Implemented by a context that takes the payment bridge and supplies a Handler.
 */
package jp.co.zenledex.bisque.lib;

import android.os.Handler;

public interface BQPaymentDispatchable {
	void setBQPaymentBridge(BQPaymentBridge paymentBridge);
	Handler getHandler();
}
