/*
 * Holds a mutable statistics app ID, which is empty until assigned, and returns the fixed channel
 * "taptap".
 */
package com.game.user;

/**
 * 游戏与原生层之间的配置：统计的应用ID与渠道
 */
public class UserJNI {
	/**
	 * TalkingData 应用ID
	 */
	public static String TDID = "";

	/**
	 * 渠道号
	 */
	public static String getPlatform() {
		return "taptap";
	}
}
