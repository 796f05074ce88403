/*
 * Shows a welcome tip after login, naming the user as a guest or a registered user, and closes
 * itself three seconds later. assignViews sets the text and posts a delayed message. The handler
 * then dismisses the dialog and, when a context is present, broadcasts an action carrying extra
 * "yaner" = "ok". onStop turns off the welcome background through GameWrapper.
 */
package com.lornedex.count.dialog;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.lornedex.count.game.GameWrapper;
import com.lornedex.count.utils.ResourceHelper;

public class LoginSuccessTipDialog extends BaseBottomDialog implements View.OnClickListener {
	private static final int MSG_CANCEL = 111;

	/**
	 * 用户名
	 */
	private TextView nameTv;
	private WelcomeDialog.OnRequesterSelectedListener mOnRequesterSelectedListener;
	private Context context;
	/**
	 * Bound to the looper of the thread that creates the dialog; only MSG_CANCEL is acted on.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_CANCEL:
				dismiss();
				if (context != null) {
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

	public LoginSuccessTipDialog(Context context) {
		super(context, ResourceHelper.getResource(context, "R.style.no_animation_dialog"));
		this.context = context;
	}

	@Override
	protected int setLayoutResourceID() {
		return ResourceHelper.getIdentifier(getContext(), "R.layout.login_success_tip_dialog");
	}

	@Override
	public void assignViews() {
		nameTv = (TextView) findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.tv_user_name"));
		// Guests see showName as it is; other users see it passed through GameWrapper.getShowStr.
		if (isTmp) {
			nameTv.setText("游客 " + showName + "，欢迎进入游戏");
		} else {
			nameTv.setText("用户 " + GameWrapper.getShowStr(showName, context) + "，欢迎进入游戏");
		}
		// This delayed message is the only path in this class that dismisses the dialog.
		handler.sendEmptyMessageDelayed(MSG_CANCEL, 3000);
	}

	public void setOnRequesterSelectedListener(WelcomeDialog.OnRequesterSelectedListener listener) {
		this.mOnRequesterSelectedListener = listener;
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

	private void getShowStr(String cashAccountName) {
		try {
			String replace = GameWrapper.getShowStr(cashAccountName, getContext());
			nameTv.setText("用户 " + replace + "，欢迎进入游戏");
		} catch (Exception e) {
			nameTv.setText("用户 " + showName + "，欢迎进入游戏");
		}
	}

	private boolean checkMail(String mail) {
		return mail.matches("([a-zA-Z0-9]|[_])+@([a-zA-Z0-9_-])+(\\.[a-zA-Z0-9_-]{2,}){1,}");
	}

	private boolean checkPhone(String phone) {
		// Also accepts landlines: an optional 0 with a 2-3 digit area code and dash, digits
		// starting 2-9, and an optional extension of 1-4 digits.
		return phone.matches("((0[0-9]{2,3}(-)?)?([2-9][0-9]{6,7})+((-)?[0-9]{1,4})?)|(((\\+86)|(86))?(1)[1-9]\\d{9})");
	}

	public interface OnRequesterSelectedListener {
		void onRequesterSelected(String str);
	}

}
