/*
 * Persists one boolean pause flag under key "pause" in the private "onpause" preferences file,
 * written synchronously with commit and read back as false when never set.
 */
package com.lornedex.count.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 生命周期管理类
 */
public class SharePreUtil {

    public static void setOnPauseTag(boolean onPause, Context context) {
        SharedPreferences preferences = context.getSharedPreferences("onpause", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("pause", onPause);
        editor.commit();
    }

    public static boolean getOnPauseTag(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("onpause", Context.MODE_PRIVATE);
        return preferences.getBoolean("pause", false);
    }
}
