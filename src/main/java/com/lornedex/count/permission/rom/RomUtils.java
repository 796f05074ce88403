/*
 * Static checks on Build constants. Calling equalsIgnoreCase on the literal keeps a null
 * manufacturer from throwing.
 */
package com.lornedex.count.permission.rom;

import android.os.Build;

/**
 * 按 android.os.Build 的字段判断系统 ROM
 */
public class RomUtils {

	/**
	 * 小米 MIUI
	 */
	public static boolean checkIsMiuiRom() {
		return "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
	}

	/**
	 * 魅族 Flyme
	 */
	public static boolean checkIsMeizuRom() {
		// Also true for Flyme builds on devices from other makers.
		return "Meizu".equalsIgnoreCase(Build.MANUFACTURER)
				|| (Build.DISPLAY != null && Build.DISPLAY.toLowerCase().contains("flyme"));
	}
}
