/*
 * Stand-in for the engine utility PSNetwork, which the game's Lua code reaches at run time.
 * There is no Lua here, so init only keeps the activity.
 */
package org.cocos2dx.utils;

import android.app.Activity;

public class PSNetwork {
	static Activity mActivity;

	public static void init(Activity activity) {
		mActivity = activity;
	}
}
