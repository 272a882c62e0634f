/*
 * Starts the activity once and checks that it has joined the rest of the program: the game's GL
 * surface view is the first child of the root layout, the activity is the dispatcher for web
 * views, clipboard, handler posts and notifications, the JNI helper reports that it is
 * initialized, and AppCenter is enabled.
 */
package com.norvitra.jojoss;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.microsoft.appcenter.AppCenter;

import jp.co.zenledex.bisque.lib.BQClipboardDispatcherNotify;
import jp.co.zenledex.bisque.lib.BQHandlerDispatcherNotify;
import jp.co.zenledex.bisque.lib.BQJNIHelper;
import jp.co.zenledex.bisque.lib.BQNotificationDispatcherNotify;
import jp.co.zenledex.bisque.lib.BQWebViewDispatcherNotify;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void startJoinsTheProgram() throws Exception {
		jojoss activity = App.start();
		assertTrue(App.layout(activity).getChildAt(0) instanceof Cocos2dxGLSurfaceView);
		assertSame(activity, BQWebViewDispatcherNotify.dispatcher);
		assertSame(activity, BQClipboardDispatcherNotify.dispatcher);
		assertSame(activity, BQHandlerDispatcherNotify.dispatcher);
		assertSame(activity, BQNotificationDispatcherNotify.dispatcher);
		assertTrue(BQJNIHelper.isInitialized());
		// isEnabled returns a future, and get blocks until the answer is ready.
		assertTrue(AppCenter.isEnabled().get());
	}
}
