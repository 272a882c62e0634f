/*
 * Static bridges that pass payments and events to Track; a payment's arguments are reordered and a
 * fixed quantity of 1 is added.
 */
package com.dorlatro.cocos2dx;

import it.dorlatro.sdk.Track;

public class DorlaTroSupportAndroid {
	public static void sendPayment(float amount, final String currency, final String product_id) {
		Track.payment(product_id, amount, currency, 1);
	}

	public static void sendEvent(int event_id) {
		Track.event(event_id);
	}
}
