package com.norvitra.jojoss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.BatteryManager;

import com.dorlatro.cocos2dx.DorlaTroSupportAndroid;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;

import jp.co.zenledex.bisque.lib.BQAppPlatformManager;
import jp.co.zenledex.bisque.lib.BQArtilleryJava;
import jp.co.zenledex.bisque.lib.BQDiag;
import jp.co.zenledex.bisque.lib.BQFontUtil;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/** Entries the engine calls straight into the library; the first test runs before the app has started in this JVM. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Engine.Artillery.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LibraryTest {
	@Test
	public void a_entriesBeforeAndAfterStart() {
		// Before start, each entry gives back its not-ready value: -1, false, null, -1L and -1.0f.
		assertEquals(-1, BQDiag.existsPackage("com.norvitra.jojoss"));
		assertFalse(new BQArtilleryJava().invoke(5));
		assertNull(BQAppPlatformManager.getVersionName());
		assertEquals(-1L, BQAppPlatformManager.getAvailMem());
		assertEquals(-1.0f, BQAppPlatformManager.getBatteryLevel(), 0f);

		Engine.calls.clear();
		App.start();
		// After start the lookup gives 1 for an installed package and 0 for an unknown one, so -1,
		// 1 and 0 separate not ready, present and absent.
		assertEquals(1, BQDiag.existsPackage("com.norvitra.jojoss"));
		assertEquals(0, BQDiag.existsPackage("com.unknown.app"));
		assertTrue(new BQArtilleryJava().invoke(5));
		App.idle();
		// By the time the looper has drained, the shadowed callbackMethod has recorded the
		// argument 5.
		assertEquals(Collections.singletonList("artillery 5"), Engine.calls());
		assertEquals("1.0", BQAppPlatformManager.getVersionName());
		assertEquals("1", BQAppPlatformManager.getVersionCode());
		assertTrue(BQAppPlatformManager.getAvailMem() >= 0);
		// -2.0f means no battery broadcast has been seen yet, which differs from the -1.0f given
		// before start.
		assertEquals(-2.0f, BQAppPlatformManager.getBatteryLevel(), 0f);
		RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 100)
				.putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB));
		// A level of 45 over a scale of 100 gives 0.45, and USB plugged counts as external power.
		assertEquals(0.45f, BQAppPlatformManager.getBatteryLevel(), 0.0001f);
		assertTrue(BQAppPlatformManager.isExternalPowerSupplyConnected());
	}

	/**
	 * Reads the three int fields of whatever getDrawSize returns through reflection, as {width,
	 * height, string length}, because the result is held here only as an Object; the font size is
	 * always 20.
	 */
	private static int[] measure(String text, String font, float maxWidth) throws Exception {
		Object prop = BQFontUtil.getDrawSize(text, font, 20f, maxWidth);
		int[] values = new int[3];
		String[] names = {"m_width", "m_height", "m_stringLength"};
		for (int i = 0; i < 3; i++) {
			Field field = prop.getClass().getDeclaredField(names[i]);
			field.setAccessible(true);
			values[i] = field.getInt(prop);
		}
		return values;
	}

	@Test
	public void b_drawSizeFitsThePrefixThatIsNarrower() throws Exception {
		App.start();
		// A limit of 1000 fits all of "abc", so the length is 3 and the width lies between 0 and
		// 1000.
		int[] fits = measure("abc", "sans-serif", 1000f);
		assertTrue(fits[0] > 0 && fits[0] < 1000);
		assertTrue(fits[1] > 0);
		assertEquals(3, fits[2]);
		// a font file that is missing falls back to the family of that name
		assertEquals(Arrays.toString(fits), Arrays.toString(measure("abc", "missing.ttf", 1000f)));
		// Limited to the width of "abc", only part of the five kana fits; the length is a positive
		// multiple of 3 below 15, so it counts 3 units per kana rather than characters.
		int[] part = measure("あいうえお", "sans-serif", fits[0]);
		assertTrue(part[2] > 0 && part[2] < 15 && part[2] % 3 == 0);
		// At width 1 nothing fits: the length is 0 and the width is reported as 1, not 0.
		int[] none = measure("あいう", "sans-serif", 1f);
		assertEquals(1, none[0]);
		assertEquals(0, none[2]);
	}

	@Test
	public void c_trackingGetsPaymentsAndEvents() {
		// Clearing the log puts the two Track lines at indexes 0 and 1. The payment line reorders
		// its arguments, so 1.5, JPY and gem_pack are logged as "payment gem_pack 1.5 JPY x1".
		ShadowLog.clear();
		DorlaTroSupportAndroid.sendPayment(1.5f, "JPY", "gem_pack");
		DorlaTroSupportAndroid.sendEvent(12);
		assertEquals("payment gem_pack 1.5 JPY x1", ShadowLog.getLogsForTag("Track").get(0).msg);
		assertEquals("event 12", ShadowLog.getLogsForTag("Track").get(1).msg);
	}
}
