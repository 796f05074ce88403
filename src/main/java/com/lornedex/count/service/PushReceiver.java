/*
 * Turns three broadcast actions into screens: two open UserInfoActivity on the list or question
 * frame, and the third opens BrowserActivity with the url extra. Each acts only when the extra
 * yaner equals ok, and each sets the pause tag first.
 */
package com.lornedex.count.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lornedex.count.fragment.BrowserActivity;
import com.lornedex.count.fragment.UserInfoActivity;
import com.lornedex.count.utils.SharePreUtil;

public class PushReceiver extends BroadcastReceiver {


	@Override
	public void onReceive(Context context, Intent intent) {

		if ("xy.game.le.second.page.action".equals(intent.getAction())) {
			String message = intent.getStringExtra("yaner");
			// Comparing from the literal side means a missing yaner extra gives false instead of a
			// NullPointerException.
			if ("ok".equals(message)) {
				SharePreUtil.setOnPauseTag(true, context);
				Intent intent1 = new Intent(context, UserInfoActivity.class);
				intent1.putExtra("flag", "listFrame");
				// A receiver's context is not an activity, so the activity needs a new task.
				intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent1);
			}

		} else if ("xy.game.le.thrid.page.action".equals(intent.getAction())) {
			String message = intent.getStringExtra("yaner");
			if ("ok".equals(message)) {
				SharePreUtil.setOnPauseTag(true, context);
				Intent intent1 = new Intent(context, UserInfoActivity.class);
				intent1.putExtra("flag", "questionFrame");
				intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent1);
			}

		} else if ("xy.game.le.url.action".equals(intent.getAction())) {
			String message = intent.getStringExtra("yaner");
			if ("ok".equals(message)) {
				SharePreUtil.setOnPauseTag(true, context);

				// The url extra is passed on as it is, null included.
				String url = intent.getStringExtra("url");
				Intent intent1 = new Intent(context, BrowserActivity.class);
				intent1.putExtra("url", url);
				intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent1);
			}

		}
	}
}
