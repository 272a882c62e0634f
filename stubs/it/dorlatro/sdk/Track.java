/*
 * Stand-in for the payment and event tracking service: logs what it is given.
 */
package it.dorlatro.sdk;

import android.util.Log;

public class Track {
	public static void payment(String productId, float amount, String currency, int quantity) {
		Log.i("Track", "payment " + productId + " " + amount + " " + currency + " x" + quantity);
	}

	public static void event(int eventId) {
		Log.i("Track", "event " + eventId);
	}
}
