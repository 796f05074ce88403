/*
 * Initialises TalkingData analytics once per process with UserJNI's ID and platform, before any
 * activity starts.
 */
package org.cocos2dx.lua;

import android.app.Application;

import com.game.user.UserJNI;
import com.tendcloud.tenddata.TalkingDataGA;

public class MainApplication extends Application {
	
	@Override
	public void onCreate() {
		super.onCreate();
        TalkingDataGA.init(this, UserJNI.TDID,UserJNI.getPlatform());
	}

}
