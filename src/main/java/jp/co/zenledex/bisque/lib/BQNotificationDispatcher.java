/*
 * Callbacks carrying a received notification's message or an error text.
 */
package jp.co.zenledex.bisque.lib;

public interface BQNotificationDispatcher {
	void callbackForReceiveNotification(String message);
	void callbackForReceiveNotificationError(String error);
}
