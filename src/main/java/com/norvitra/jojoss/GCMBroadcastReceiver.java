/*
 * Retargets every intent it receives at GCMIntentService in the app's own package, keeping its
 * action and extras, and starts that service with startWakefulService rather than a plain
 * startService.
 */
package com.norvitra.jojoss;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Hands GCM intents to GCMIntentService, keeping the device awake until it calls
 * completeWakefulIntent.
 */
public class GCMBroadcastReceiver extends WakefulBroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		ComponentName comp = new ComponentName(context.getPackageName(), GCMIntentService.class.getName());
		startWakefulService(context, intent.setComponent(comp));
	}
}
