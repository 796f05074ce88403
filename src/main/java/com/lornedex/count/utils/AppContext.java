/*
 * Lazily created singleton that only stops FxService; it keeps no state of its own.
 */
package com.lornedex.count.utils;

import android.content.Context;
import android.content.Intent;

import com.lornedex.count.service.FxService;

/**
 * 悬浮窗服务 FxService 的控制。
 */
public class AppContext {
	private static AppContext instance;

	public static synchronized AppContext getInstance() {
		if (instance == null) {
			instance = new AppContext();
		}
		return instance;
	}

	/**
	 * 关闭悬浮窗服务。
	 */
	public void stopService(Context context) {
		stopService(true, context);
	}

	/**
	 * @param stop 为 true 时关闭悬浮窗服务，为 false 时什么也不做
	 */
	public void stopService(boolean stop, Context context) {
		if (stop) {
			// Stopping a service that is not running does nothing and returns false, so repeated
			// calls have no further effect.
			context.stopService(new Intent(context, FxService.class));
		}
	}
}
