package com.norvitra.jojoss;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.microsoft.appcenter.AppCenter;

import jp.co.zenledex.bisque.lib.BQClipboardDispatcherNotify;
import jp.co.zenledex.bisque.lib.BQJNIHelper;
import jp.co.zenledex.bisque.lib.BQWebViewDispatcherNotify;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void startJoinsTheProgram() throws Exception {
		jojoss activity = Robolectric.buildActivity(jojoss.class).setup().get();
		ViewGroup layout = (ViewGroup) activity.findViewById(android.R.id.content);
		ViewGroup root = (ViewGroup) layout.getChildAt(0);
		assertTrue(root.getChildAt(0) instanceof Cocos2dxGLSurfaceView);
		assertSame(activity, BQWebViewDispatcherNotify.dispatcher);
		assertSame(activity, BQClipboardDispatcherNotify.dispatcher);
		assertTrue(BQJNIHelper.isInitialized());
		assertTrue(AppCenter.isEnabled().get());
	}
}
