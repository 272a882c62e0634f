/*
 * initialize supplies the Activity, and requestPermissions posts the system request to that
 * activity's UI thread. onRequestPermissionsResult reports each permission in a result to native
 * code separately, each with the same request code.
 */
package jp.co.zenledex.bisque.lib;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

/**
 * Asks for the engine's permissions and hands each result back to it.
 */
public class BQPermissionHelper {
	private static final BQPermissionHelper sInstance = new BQPermissionHelper();
	private Activity activity;

	public static BQPermissionHelper getInstance() {
		return sInstance;
	}

	public void initialize(Activity activity) {
		this.activity = activity;
	}

	public static void requestPermissions(final String[] _permissions, final int _requestCode) {
		// Read at call time: before initialize this is null, and the runOnUiThread call throws
		// NullPointerException.
		final Activity activity = sInstance.activity;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ActivityCompat.requestPermissions(activity, _permissions, _requestCode);
			}
		});
	}

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// permissions and grantResults are walked in parallel, so grantResults must be at least as
		// long; an empty array sends nothing.
		for (int iii = 0; iii < permissions.length; iii++) {
			nativeOnRequestPermissionsResult(requestCode, permissions[iii], grantResults[iii] == PackageManager.PERMISSION_GRANTED);
		}
	}

	private static native void nativeOnRequestPermissionsResult(int requestCode, String permission, boolean granted);
}
