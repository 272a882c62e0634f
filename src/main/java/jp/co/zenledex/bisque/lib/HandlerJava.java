/*
 * initialize fills the single shared instance that getInstance returns. runOnGLThread then queues
 * the Runnable on the GL view with queueEvent, so it runs later on the GL rendering thread, not on
 * the caller's thread.
 */
package jp.co.zenledex.bisque.lib;

import android.app.Activity;
import android.os.Handler;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

/**
 * The activity and the GL view, for the library's hops to the GL thread.
 */
public class HandlerJava {
	private static final HandlerJava sInstance = new HandlerJava();
	private Activity activity;
	private Cocos2dxGLSurfaceView glSurfaceView;

	public static void initialize(Activity activity, Handler handler, Cocos2dxGLSurfaceView glSurfaceView) {
		sInstance.activity = activity;
		sInstance.glSurfaceView = glSurfaceView;
	}

	public static HandlerJava getInstance() {
		return sInstance;
	}

	public Activity getActivity() {
		return activity;
	}

	public void runOnGLThread(Runnable runnable) {
		glSurfaceView.queueEvent(runnable);
	}
}
