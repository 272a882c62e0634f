/*
 * Answers static queries about the device, OS, app package, locale, memory, storage, battery and
 * mock-location setting, reading fresh values from Android APIs on each call. setContext must run
 * first: it stores the Activity and its ActivityManager in static fields. The package, memory,
 * battery and mock-location queries read those fields and return null, -1 or false while they are
 * still null.
 */
package jp.co.zenledex.bisque.lib;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;

import java.util.Currency;
import java.util.Locale;

public class BQAppPlatformManager {

	// MEMO: setter
	private static Activity m_context;
	private static ActivityManager m_activityManager;
	/**
	 * Keeps the Activity itself, not its application context, in a static field; calling it again
	 * replaces both fields.
	 */
	public static void setContext(Activity context) {
		m_context = context;
		m_activityManager = (ActivityManager) context.getSystemService(Activity.ACTIVITY_SERVICE);
	}

	// MEMO: Operation System
	// エミュレータか?
	public static boolean isEmulator() {
		boolean isEmulator = false;
		// Only these two exact model strings count as an emulator; any other model returns false.
		if (Build.MODEL.equals("sdk") || Build.MODEL.equals("sdk_phone_armv7")) {
			isEmulator = true;
		}
		return isEmulator;
	}
	// Android OS バージョン名 取得
	public static String getOsVersion() {
		return android.os.Build.VERSION.RELEASE;
	}
	// Android OS バージョンコード 取得
	public static int getOsVersionCode() {
		return android.os.Build.VERSION.SDK_INT;
	}
	// [Android OS]「「モデル名」」を取得する
	public static String getModelName() {
		return android.os.Build.MODEL;
	}

	// 端末固有IDの取得
	public static String getAndroidID() {
		// A null ANDROID_ID becomes an empty string, so callers get no null from here.
		String android_id = Settings.Secure.getString(m_context.getContentResolver(),Settings.Secure.ANDROID_ID);
		if(android_id == null) {
			android_id = "";
		}
		return android_id;
	}

	// MEMO: App Version
	// アプリのバージョンを取得する
	public static String getVersionName(){
		if(m_context == null){
			return null;
		}
		// パッケージ情報取得
		PackageInfo package_info = null;
		try {
			// A NameNotFoundException leaves package_info null, which turns into a null return
			// below.
			package_info = m_context.getPackageManager().getPackageInfo(m_context.getPackageName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			// 取得失敗
		}
		if(package_info == null) {
			return null;
		}
		// バージョン名
		return package_info.versionName;
	}

	public static String getVersionCode(){
		if(m_context == null){
			return null;
		}
		// パッケージ情報取得
		PackageInfo package_info = null;
		try {
			package_info = m_context.getPackageManager().getPackageInfo(m_context.getPackageName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			// 取得失敗
		}
		if(package_info == null) {
			return null;
		}
		// バージョンコード
		return Integer.toString(package_info.versionCode);
	}

	// MEMO: Locale
	public static String getCountryCode() {
		Locale loc = Locale.getDefault();
		// Country of the default locale, which can be empty when the locale carries no country.
		return loc.getCountry();
	}
	public static String getCurrencyCode() {
		Locale loc = Locale.getDefault();
		Currency cur = null;
		try {
			// Currency.getInstance throws IllegalArgumentException for a locale without a
			// supported ISO 3166 country and can return null for a region with no currency; both
			// cases give null.
			cur = Currency.getInstance(loc);
		} catch (IllegalArgumentException e) {
			cur = null;
		}
		if(cur == null){
			return null;
		}
		return cur.getCurrencyCode();
	}

	// MEMO: Memory
	// ヒープサイズの取得
	public static long getNativeHeapSize() {
		return Debug.getNativeHeapSize();
	}
	// ヒープ割り当て済みのメモリサイズの取得
	public static long getNativeHeapAllocatedSize() {
		return Debug.getNativeHeapAllocatedSize();
	}
	// ヒープフリーのメモリサイズの取得
	public static long getNativeHeapFreeSize() {
		return Debug.getNativeHeapFreeSize();
	}
	// Java ヒープのトータルメモリサイズの取得
	public static long getDalvikHeapTotalSize() {
		return Runtime.getRuntime().totalMemory();
	}
	// Java ヒープの理論上の最大メモリサイズを取得
	public static long getDalvikHeapMaxSize() {
		return Runtime.getRuntime().maxMemory();
	}
	// Java ヒープのフリーのメモリサイズの取得
	public static long getDalvikHeapFreeSize() {
		return Runtime.getRuntime().freeMemory();
	}
	// アプリが確保しているJavaメモリサイズを取得
	public static long getDalvikHeapAllocatedSize() {
		// Used Java heap is total minus free: 64 MB total with 16 MB free gives 48 MB.
		return Runtime.getRuntime().totalMemory()-Runtime.getRuntime().freeMemory();
	}
	// システムの空きメモリサイズ取得
	public static long getAvailMem() {
		long res = -1;
		if(m_activityManager == null) {
			return res;
		}
		// A new MemoryInfo is filled on every call, so the value reflects the moment of the call.
		ActivityManager.MemoryInfo memory_info = new ActivityManager.MemoryInfo();
		m_activityManager.getMemoryInfo(memory_info);
		res = memory_info.availMem;
		return res;
	}
	// 端末の空きメモリが少ないかどうか
	public static boolean isLowMemory() {
		boolean res = false;
		if(m_activityManager == null) {
			return res;
		}
		ActivityManager.MemoryInfo memory_info = new ActivityManager.MemoryInfo();
		m_activityManager.getMemoryInfo(memory_info);
		res = memory_info.lowMemory;
		return res;
	}

	public static long getThreshold() {
		long res = -1;
		if(m_activityManager == null) {
			return res;
		}
		ActivityManager.MemoryInfo memory_info = new ActivityManager.MemoryInfo();
		m_activityManager.getMemoryInfo(memory_info);
		// threshold is the availMem level at which the system treats memory as low.
		res = memory_info.threshold;
		return res;
	}
	// ネイティブヒープの PSS をバイト単位で取得
	public static long getNativePss() {
		if(m_activityManager == null) {
			return -1;
		}

		// Asks for this process only, so element 0 of the result matches the single pid passed.
		final int pid = android.os.Process.myPid();
		final int[] pids = new int[] { pid };
		final Debug.MemoryInfo[] memory_info_array = m_activityManager.getProcessMemoryInfo(pids);
		if (memory_info_array.length == 0) {
			return -1;
		}

		final Debug.MemoryInfo memory_info = memory_info_array[0];
		// Debug.MemoryInfo reports PSS in kilobytes, and multiplying by 1024L gives bytes as a
		// long: 2048 KB becomes 2,097,152 bytes.
		return memory_info.nativePss * 1024L;
	}
	// Dalvik ヒープの PSS をバイト単位で取得
	public static long getDalvikPss() {
		if(m_activityManager == null) {
			return -1;
		}

		final int pid = android.os.Process.myPid();
		final int[] pids = new int[] { pid };
		final Debug.MemoryInfo[] memory_info_array = m_activityManager.getProcessMemoryInfo(pids);
		if (memory_info_array.length == 0) {
			return -1;
		}

		final Debug.MemoryInfo memory_info = memory_info_array[0];
		// Same kilobyte-to-byte conversion as getNativePss, applied to the Dalvik heap.
		return memory_info.dalvikPss * 1024L;
	}
	public static long getOtherPss() {
		if(m_activityManager == null) {
			return -1;
		}

		final int pid = android.os.Process.myPid();
		final int[] pids = new int[] { pid };
		final Debug.MemoryInfo[] memory_info_array = m_activityManager.getProcessMemoryInfo(pids);
		if (memory_info_array.length == 0) {
			return -1;
		}

		final Debug.MemoryInfo memory_info = memory_info_array[0];
		return memory_info.otherPss * 1024L;
	}
	public static long getTotalPss() {
		if(m_activityManager == null) {
			return -1;
		}

		final int pid = android.os.Process.myPid();
		final int[] pids = new int[] { pid };
		final Debug.MemoryInfo[] memory_info_array = m_activityManager.getProcessMemoryInfo(pids);
		if (memory_info_array.length == 0) {
			return -1;
		}

		final Debug.MemoryInfo memory_info = memory_info_array[0];
		// getTotalPss sums every PSS category and is converted from kilobytes to bytes like the
		// others.
		return memory_info.getTotalPss() * 1024L;
	}
	// Devices Info
	public static String getTrustStorePath(){
		// TODO Android実装
		return "";
	}

	// MEMO: Disk
	// ストレージの空き領域を取得
	public static long getDiskFreeSpaceExternal() {
		// TODO: Android実装
		return 0;
	}
	// MEMO: Disk
	// ストレージの空き領域を取得
	public static long getDiskFreeSpaceInternal() {
		// Measures the partition that holds the app's data directory.
		final StatFs stats = new StatFs(Environment.getDataDirectory().getPath());
		// Both values are held as long before multiplying so the product cannot overflow int. For
		// example, 1,000,000 blocks of 4096 bytes is about 4.1 GB.
		long availableBlocks = stats.getAvailableBlocks();
		long blockSize = stats.getBlockSize();
		return availableBlocks * blockSize;
	}

	// MEMO: Battery
	// バッテリーの残量を取得用
	public static float getBatteryLevel() {
		if(m_context == null) {
			return -1.0f;
		}
		// There are two failure values: -1 when setContext has not run, and -2 when reading the
		// battery state throws.
		float res = -2.0f;
		Intent batteryIntent;
		try {
			// Registering a null receiver only returns the last sticky ACTION_BATTERY_CHANGED
			// intent and subscribes to nothing; a null intent throws on the next line and is
			// caught as -2.
			batteryIntent = m_context.getApplicationContext().registerReceiver(null,
					new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

			int rawlevel = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
			int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
			// The result is a fraction of scale, not a percent: level 45 with scale 100 gives
			// 0.45, and a missing level gives 0.0.
			res = ((float)rawlevel / (float)scale);
		} catch (Exception e) {
			res = -2.0f;
		}
		return res;
	}

	// 充電状態の取得
	public static boolean isExternalPowerSupplyConnected() {
		if (m_context == null) {
			return false;
		}

		boolean res = false;
		try {
			final Intent battery_intent = m_context.getApplicationContext().registerReceiver(null,
					new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

			final int plugged = battery_intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
			// Any non-zero EXTRA_PLUGGED value, whether AC, USB or wireless, counts as connected.
			res = (plugged != 0);
		} catch (Exception e) {
			res = false;
		}
		return res;
	}

	// 位置偽装の設定取得
	private static final long MOCKLOCATIONSETTING_UNKNOWN = -1;
	private static final long MOCKLOCATIONSETTING_ON = 1;
	private static final long MOCKLOCATIONSETTING_OFF = 0;

	public static long getMockLocation() {
		if (m_context == null) {
			return MOCKLOCATIONSETTING_UNKNOWN;
		}

		long res = MOCKLOCATIONSETTING_UNKNOWN;
		try {
			final ContentResolver content_resolver = m_context.getContentResolver();

			// getInt without a default throws SettingNotFoundException when the key is absent,
			// which maps to unknown; any stored value other than 1 counts as off.
			if (Settings.Secure.getInt(content_resolver, Settings.Secure.ALLOW_MOCK_LOCATION) == 1) {
				res = MOCKLOCATIONSETTING_ON;
			} else {
				res = MOCKLOCATIONSETTING_OFF;
			}
		} catch (Settings.SettingNotFoundException e) {
			res = MOCKLOCATIONSETTING_UNKNOWN;
		}
		return res;
	}
}
