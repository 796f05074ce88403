/*
 * Turns a name into a resource id through Resources.getIdentifier. The string form is split into
 * type and name and passed to the three-argument form, and the getResource pair only delegate to
 * these.
 */
package com.lornedex.count.utils;

import android.content.Context;

/**
 * 按名字查找资源 id。资源在应用自己的包 (ctx.getPackageName()) 里按名字查找，找不到时返回 0。
 */
public final class ResourceHelper {

	/**
	 * @param resName "R.type.name" 形式，例如 "R.layout.countfunction_fragment"
	 */
	public static int getIdentifier(Context context, String resName) {
		// Limit 3 keeps any later dots in the name, and the leading R is not checked: R.layout.a
		// gives type layout and name a.
		String[] parts = resName.split("\\.", 3);
		// layout.a has only two parts, so it gives 0.
		if (parts.length < 3) {
			return 0;
		}
		return getIdentifier(context, parts[2], parts[1]);
	}

	/**
	 * @param name 不带前缀的资源名，例如 "rl_welcome_bg"
	 * @param type 资源类型，例如 "id"
	 */
	public static int getIdentifier(Context context, String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	/**
	 * 同 {@link #getIdentifier(Context, String)}，例如 "R.style.no_animation_dialog"。
	 */
	public static int getResource(Context context, String resName) {
		return getIdentifier(context, resName);
	}

	/**
	 * 同 {@link #getIdentifier(Context, String, String)}，例如 ("animation_dialog", "style")。
	 */
	public static int getResource(Context context, String name, String type) {
		return getIdentifier(context, name, type);
	}
}
