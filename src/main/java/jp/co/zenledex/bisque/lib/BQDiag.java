/*
 * Reports as an int whether a package is installed: 1 if the package manager finds it, 0 if the
 * lookup throws NameNotFoundException, and -1 when HandlerJava has no activity.
 */
package jp.co.zenledex.bisque.lib;

import android.content.Context;
import android.content.pm.PackageManager;

public class BQDiag {
	private static final int BQDIAG_RESULT_EXISTSAPP_FALSE = 0;
	private static final int BQDIAG_RESULT_EXISTSAPP_TRUE = 1;
	private static final int BQDIAG_RESULT_EXISTSAPP_UNKNOWN = -1;

	public static int existsPackage(String _packageName){
		Context context = HandlerJava.getInstance().getActivity();
		if(context == null){
			return BQDIAG_RESULT_EXISTSAPP_UNKNOWN;
		}
		PackageManager packageMan = context.getPackageManager();
		int result = BQDIAG_RESULT_EXISTSAPP_FALSE;

		try {
			// Flags 0 asks for no extra data; only whether the lookup throws matters.
			packageMan.getApplicationInfo(_packageName, 0);
			result = BQDIAG_RESULT_EXISTSAPP_TRUE;
		} catch (PackageManager.NameNotFoundException e) {
			result = BQDIAG_RESULT_EXISTSAPP_FALSE;
		}

		return result;
	}

}
