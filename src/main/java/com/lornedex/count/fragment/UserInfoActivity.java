/*
 * Hosts one of two fragments, picked by the launching intent's "flag" extra, and closes itself
 * when either of two app broadcasts arrives. onCreate registers the receiver and wires the cancel
 * button. It then replaces the content container with CountFunctionFragment (also showing the
 * header) or PutQuestionFragment, and calls AppContext's stopService in both cases. The cancel
 * button and the system back key first ask the fragment last passed to setSelectedFragment, then
 * pop the fragment back stack or finish. The receiver registered in onCreate is unregistered in
 * onDestroy.
 */
package com.lornedex.count.fragment;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lornedex.count.utils.AppContext;
import com.lornedex.count.utils.BackHandledInterface;
import com.lornedex.count.utils.ResourceHelper;

public class UserInfoActivity extends BaseActivity implements BackHandledInterface {
	private FragmentManager fragmentManager;
	private CountFunctionFragment listFrame;
	private PutQuestionFragment questionFrame;
	private RelativeLayout head_rl;
	private BackHandledFragment mBackHandedFragment;
	private TextView cancel_tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceHelper.getIdentifier(this, "R.layout.lornedex_activity_main"));
		head_rl = (RelativeLayout) findViewById(ResourceHelper.getIdentifier(this, "R.id.head_rl"));
		cancel_tv = (TextView) findViewById(ResourceHelper.getIdentifier(this, "R.id.cancel_tv"));
		// This registration must stay paired with the unregisterReceiver call in onDestroy.
		registerBoradcastReceiver();

		initAction();
		// Assigned after initAction, which works because the click listener reads fragmentManager
		// only when clicked, after onCreate has returned.
		fragmentManager = getFragmentManager();
		// Any other flag value, or no flag, leaves the content container with no fragment added.
		if ("listFrame".equals(getIntent().getStringExtra("flag"))) {
			head_rl.setVisibility(View.VISIBLE);
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			listFrame = new CountFunctionFragment();
			// The fragment is not added to the back stack, so the stack starts empty and the first
			// unconsumed back press finishes the activity.
			transaction.replace(ResourceHelper.getIdentifier(this, "R.id.content"), listFrame);
			transaction.commit();
			AppContext.getInstance().stopService(this);
		} else if ("questionFrame".equals(getIntent().getStringExtra("flag"))) {
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			questionFrame = new PutQuestionFragment();
			transaction.replace(ResourceHelper.getIdentifier(this, "R.id.content"), questionFrame);
			transaction.commit();
			AppContext.getInstance().stopService(this);
		}

	}

	private void initAction() {
		if (cancel_tv != null) {
			cancel_tv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Same order as onBackPressed, except that an empty back stack calls finish()
					// directly instead of super.onBackPressed().
					if (mBackHandedFragment == null || !mBackHandedFragment.onBackPressed()) {
						if (fragmentManager.getBackStackEntryCount() == 0) {
							finish();
						} else {
							fragmentManager.popBackStack();
							Log.e("MainActivity", "popBackStack");
						}
					}
				}
			});
		}
	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// This action also clears the stored session and rebroadcasts before finishing, while
			// "wsm.game.le.second.action" only finishes; WelcomeFragment sends the latter after a
			// successful login.
			if ("xy.game.le.finish.userIfo".equals(intent.getAction())) {
				finishActivity();
			} else if ("wsm.game.le.second.action".equals(intent.getAction())) {
				finish();
			}

		}
	};

	/**
	 * 关闭个人信息设置页
	 * */
	private void finishActivity() {
		closePage();
		Intent mIntent = new Intent("wsm.game.le.takeout");
		// setPackage limits delivery to receivers in this app's own package.
		mIntent.setPackage(getPackageName());
		sendBroadcast(mIntent);
		finish();
	}

	public void closePage() {
		SharedPreferences loginShared = getSharedPreferences("LoginInfo", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = loginShared.edit();
		// Putting null for a key removes it from SharedPreferences, so later reads of "sessionid"
		// return their default; commit writes synchronously.
		edit.putString("sessionid", null);
		edit.commit();
	}

	@Override
	public void onBackPressed() {
		// The selected fragment gets the first chance and consumes the press by returning true.
		if (mBackHandedFragment == null || !mBackHandedFragment.onBackPressed()) {
			if (fragmentManager.getBackStackEntryCount() == 0) {
				super.onBackPressed();
			} else {
				fragmentManager.popBackStack();
				Log.e("MainActivity", "popBackStack");
			}
		}
	}

	@Override
	public void setSelectedFragment(BackHandledFragment selectedFragment) {
		// Only one fragment is tracked, and each call replaces the previous one.
		this.mBackHandedFragment = selectedFragment;
	}

	protected void onPause() {
		super.onPause();
	};

	protected void onDestroy() {
		unregisterBroadcastReceiver();
		super.onDestroy();
	}

	/**
	 * 接受广播：
	 * "xy.game.le.finish.userIfo" 与 "wsm.game.le.second.action"
	 */
	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("xy.game.le.finish.userIfo");
		myIntentFilter.addAction("wsm.game.le.second.action");
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	public void unregisterBroadcastReceiver() {
		unregisterReceiver(mBroadcastReceiver);
	}
}
