/*
 * Lazily created singleton whose one method opens the system overlay-permission screen for this
 * package, but only while drawing over other apps is not yet allowed.
 */
package com.lornedex.count.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

/**
 * 悬浮窗权限：未授权时打开本应用的悬浮窗权限设置页。
 */
public class FloatPermissionManager {
	private static FloatPermissionManager instance;

	public static synchronized FloatPermissionManager getInstance() {
		if (instance == null) {
			instance = new FloatPermissionManager();
		}
		return instance;
	}

	private FloatPermissionManager() {
	}

	public void applyFloatWindow(Context context) {
		// Android 6.0 以下没有悬浮窗权限开关
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context)) {
			return;
		}
		// The package: URI opens this app's own entry instead of the full list of apps.
		Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
				Uri.parse("package:" + context.getPackageName()));
		// Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, or
		// startActivity throws.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
