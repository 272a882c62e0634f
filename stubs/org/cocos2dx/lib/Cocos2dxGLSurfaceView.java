/*
 * Stand-in for cocos2d-x's GL view (the engine is not here): keeps the renderer and the interaction
 * flag, takes touches and the menu/back keys while interaction is on, and runs queued events at once,
 * since no GL thread exists without the engine.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.view.KeyEvent;
import android.view.MotionEvent;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {
	private Cocos2dxRenderer mRenderer;
	private boolean mInteraction = true;

	public Cocos2dxGLSurfaceView(Context context, boolean transparent) {
		super(context);
		if (transparent) {
			getHolder().setFormat(PixelFormat.TRANSLUCENT);
		}
	}

	public void setCocos2dxRenderer(Cocos2dxRenderer renderer) {
		mRenderer = renderer;
	}

	public void setInteraction(boolean enabled) {
		mInteraction = enabled;
	}

	@Override
	public void queueEvent(Runnable runnable) {
		// Runs at once on the caller's thread, unlike GLSurfaceView, which runs it later on its GL
		// thread.
		runnable.run();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return mInteraction;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return mInteraction;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return mInteraction;
	}
}
