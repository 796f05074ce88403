/*
 * Shows a short welcome line after registration or login and closes itself after three seconds.
 * assignViews picks the text and schedules the timeout. The handler then dismisses the dialog and
 * sends a broadcast, and onStop switches off the welcome background.
 */
package com.lornedex.count.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.lornedex.count.game.GameWrapper;
import com.lornedex.count.utils.ResourceHelper;

public class RegisterSuccessTipDialog extends BaseBottomDialog implements View.OnClickListener{

	public interface OnRequesterSelectedListener {
		void onRequesterSelected(String mCurrentAccount);
	}
	private Context context;
	private WelcomeDialog.OnRequesterSelectedListener mOnRequesterSelectedListener;
	private TextView nameTv;

	private static final int MSG_CANCEL = 111;

	public RegisterSuccessTipDialog(Context context) {
		super(context, ResourceHelper.getResource(context,
				"R.style.no_animation_dialog"));
		this.context = context;

	}

	@Override
	protected int setLayoutResourceID() {
		return ResourceHelper.getIdentifier(getContext(), "R.layout.login_success_tip_dialog");
	}

	@Override
	public void assignViews() {
		nameTv = findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.tv_user_name"));
		// Guests see showName as it is, while other users see it passed through
		// GameWrapper.getShowStr.
		if (isTmp) {
			nameTv.setText("游客 " + showName + "，欢迎进入游戏");
		}else {
			nameTv.setText("用户 " + GameWrapper.getShowStr(showName, context) + "，欢迎进入游戏");
		}

		// The timeout closes the dialog after 3000 ms; onClick does nothing.
		handler.sendEmptyMessageDelayed(MSG_CANCEL, 3000);
	}
	public void setOnRequesterSelectedListener(WelcomeDialog.OnRequesterSelectedListener mOnRequesterSelectedListener) {
		this.mOnRequesterSelectedListener = mOnRequesterSelectedListener;
	}

	@Override
	public void onClick(View v) {
	}


	@Override
	protected void onStop() {
		super.onStop();
		GameWrapper.startWsmWelcomeBgSwitch(getContext(), false);
		GameWrapper.setIsShowBg(false);
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case MSG_CANCEL:
					dismiss();
					if (context != null) {
						// Sends action "wsm.game.le.second.action" with extra "yaner" set to "ok",
						// and only when a context is held.
						Intent mIntent = new Intent("wsm.game.le.second.action");
						mIntent.putExtra("yaner", "ok");
						context.sendBroadcast(mIntent);
						dismiss();

					}

					break;

				default:
					break;
			}
		}

	};


}
