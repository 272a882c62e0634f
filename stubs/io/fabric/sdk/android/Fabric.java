/*
 * Stand-in for Fabric (a crash reporting service, not served by any registry): takes the kits and
 * reports nothing.
 */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {
	public static void with(Context context, Object... kits) {
		// Only logs; Fabric.with starts each kit.
		Log.i("Fabric", "stand-in: " + kits.length + " kits, nothing reported");
	}
}
