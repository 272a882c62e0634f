/*
 * Stand-in for cocos2d-x's Java library (the game engine, not served by any registry): only what
 * the app calls. The activity builds its view through onCreateView() and hands work to the GL view.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public abstract class Cocos2dxActivity extends Activity {
	private static Context sContext;
	protected Cocos2dxGLSurfaceView mGLSurfaceView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sContext = this;
		// cocos2d-x also sets its renderer and content view; this does neither.
		mGLSurfaceView = onCreateView();
	}

	public abstract Cocos2dxGLSurfaceView onCreateView();

	public void runOnGLThread(Runnable runnable) {
		mGLSurfaceView.queueEvent(runnable);
	}

	public static Context getContext() {
		return sContext;
	}
}
