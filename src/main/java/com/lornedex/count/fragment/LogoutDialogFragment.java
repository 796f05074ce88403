/*
 * Shows a two-button confirmation. Both buttons close the dialog; only the logout button first
 * clears the stored login keys and broadcasts within this app.
 */
package com.lornedex.count.fragment;

import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lornedex.count.utils.ResourceHelper;

/**
 * 退出登录确认框。确认后清空本地的 sessionid（含暂存/手机/邮箱登录的）和用户名，再发 "xy.game.le.finish.userIfo" 广播，
 * 由 UserInfoActivity 通知游戏已退出（"wsm.game.le.takeout"）并关闭个人中心。
 */
public class LogoutDialogFragment extends DialogFragment implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Drops the title bar; theme 0 lets the platform pick the default theme for that style.
		setStyle(STYLE_NO_TITLE, 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(ResourceHelper.getIdentifier(getActivity(), "R.layout.logout_fragment"), container, false);
		view.findViewById(ResourceHelper.getIdentifier(getActivity(), "R.id.cancelBtn")).setOnClickListener(this);
		view.findViewById(ResourceHelper.getIdentifier(getActivity(), "R.id.logoutBtn")).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		// The id is resolved by name at click time, so this comparison holds only while the layout
		// defines logoutBtn.
		if (v.getId() == ResourceHelper.getIdentifier(getActivity(), "R.id.logoutBtn")) {
			SharedPreferences loginShared = getActivity().getSharedPreferences("LoginInfo", Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = loginShared.edit();
			// Putting null removes the key. Afterwards GameWrapper.getSessionId finds no typed
			// session and no fallback entry, so it returns its empty default.
			edit.putString("sessionid", null);
			edit.putString("user_name", null);
			edit.putString("tmpsessionid", null);
			edit.putString("phonesessionid", null);
			edit.putString("emailsessionid", null);
			// commit writes synchronously, so the keys are already gone when the broadcast's
			// receiver runs.
			edit.commit();
			Intent intent = new Intent("xy.game.le.finish.userIfo");
			// setPackage keeps the broadcast inside this app.
			intent.setPackage(getActivity().getPackageName());
			getActivity().sendBroadcast(intent);
		}
		// Reached for both buttons, so cancel only closes the dialog.
		dismiss();
	}
}
