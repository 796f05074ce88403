/*
 * Stand-in for the cocos2d-x engine's Cocos2dxGLSurfaceView: a plain view (no renderer) that keeps the
 * last created instance and runs queued events on the UI thread in place of the GL thread.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.view.View;

public class Cocos2dxGLSurfaceView extends View {
	private static Cocos2dxGLSurfaceView mInstance;

	public Cocos2dxGLSurfaceView(Context context) {
		super(context);
		mInstance = this;
	}

	public static Cocos2dxGLSurfaceView getInstance() {
		return mInstance;
	}

	public void queueEvent(Runnable r) {
		post(r);
	}
}
