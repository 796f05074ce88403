/*
 * Provides the same full-screen dialog base as the bottom variant, with the same back-key handling
 * and login-state loading, but its receiver reacts to system events. Pressing home, seen as
 * close-system-dialogs with reason homekey, or turning the screen off sends a wsm.welcome.keydown
 * broadcast for other components to act on. onCreate runs the no-title request, the subclass
 * layout, init and assignViews in that order, and then looks up rl_welcome_bg by name. onStart
 * registers the receiver and onStop removes it, so the two calls always come in pairs.
 */
package com.lornedex.count.dialog;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.lornedex.count.utils.ConstUtils;
import com.lornedex.count.utils.ResourceHelper;

/**
 * 所有dialog基类
 * 
 */
public abstract class BaseNewDialog extends Dialog {
	// 是否是游客
	boolean isTmp;

	// 用户名
	String phone_user_name, email_user_name, tmp_user_name, user_name,
			loginUserName;

	/**
	 * Per-type login timestamps; init activates the account type whose timestamp is strictly the
	 * largest.
	 */
	long phoneTime, emailTime, tmpTime;
	// 显示名称
	String showName;

	String type = "";
	// 登录session
	String phonesessionId, emailsessionId, tmpsessionId, sessionId;
	String loginSessionId;
	// userID
	String szUserId;
	// uid
	String uuId;

	// 参数
	String phone, bindphone, email;
	String mt;
	int rnclose;
	int telclose;

	int guesttelclose;
	// 登录sharedPreferences
	SharedPreferences loginShared;

	// 游戏
	String AppId;
	String AppKey;
	SharedPreferences propertiesInfo;

	private Context mContext;

	public BaseNewDialog(Context context) {
		this(context, 0);
		mContext = context;
	}

	/**
	 * A theme of 0 selects the platform default dialog theme.
	 */
	public BaseNewDialog(Context context, int themeResId) {
		super(context, themeResId);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title request must come before setContentView, and init must come before
		// assignViews so subclasses see the loaded login fields.
		super.onCreate(savedInstanceState);
		// 设置没有标题栏
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 设置内容
		setContentView(setLayoutResourceID());
		// 初始化参数
		init();
		// 绑定控件
		assignViews();

		// The subclass layout must provide a view with id rl_welcome_bg, resolved by name at run
		// time; without it the field is null.
		rl_welcomg_bg = (RelativeLayout) findViewById(ResourceHelper
				.getIdentifier(getContext(), "rl_welcome_bg", "id"));
	}

	@Override
	protected void onStart() {
		super.onStart();
		// 注册广播接收者
		IntentFilter homeFilter = new IntentFilter();
		// Listens for the system close-dialogs and screen-off broadcasts on every show. onStop
		// removes the receiver, so registration and removal stay paired.
		homeFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		homeFilter.addAction(Intent.ACTION_SCREEN_OFF);

		getContext().registerReceiver(homeReceiver, homeFilter);
	}

	private RelativeLayout rl_welcomg_bg;

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		Log.d("ceshi", "ceshi");
		SharedPreferences welcomeInfo = getContext().getSharedPreferences(
				"WelcomeInfo", Context.MODE_PRIVATE);
		boolean isShowWelcome = welcomeInfo.getBoolean("welcomeBg", false);
	}

	/**
	 * 初始化变量
	 */
	private void init() {
		Window window = getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		// Zero padding with MATCH_PARENT size and centre gravity stretches the dialog over the
		// whole screen.
		window.getDecorView().setPadding(0, 0, 0, 0);
		wl.gravity = Gravity.CENTER;
		wl.width = WindowManager.LayoutParams.MATCH_PARENT;
		wl.height = WindowManager.LayoutParams.MATCH_PARENT;
		this.onWindowAttributesChanged(wl);
		setCanceledOnTouchOutside(false);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_LAYOUT_STABLE
						| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
						| View.SYSTEM_UI_FLAG_FULLSCREEN
						| View.SYSTEM_UI_FLAG_IMMERSIVE);
		// 登录信息
		loginShared = getContext().getSharedPreferences("LoginInfo",
				Context.MODE_PRIVATE);
		// Missing session ids read as null, missing names as empty strings, and missing timestamps
		// as 0.
		tmpsessionId = loginShared.getString("tmpsessionid", null);
		tmp_user_name = loginShared.getString("tmp_user_name", "");
		phonesessionId = loginShared.getString("phonesessionid", null);
		phone_user_name = loginShared.getString("phone_user_name", "");
		emailsessionId = loginShared.getString("emailsessionid", null);
		email_user_name = loginShared.getString("email_user_name", "");
		tmpTime = loginShared.getLong("tmpCurrentTime", 0);
		phoneTime = loginShared.getLong("phoneCurrentTime", 0);
		emailTime = loginShared.getLong("emailCurrentTime", 0);

		phone = loginShared.getString("phone", null);
		bindphone = loginShared.getString("bindphone", null);
		email = loginShared.getString("email", null);
		mt = loginShared.getString("mt", null);

		rnclose = loginShared.getInt("rnclose", 2);
		telclose = loginShared.getInt("telclose", 2);
		guesttelclose = loginShared.getInt("guesttelclose", 2);

		// For example, tmp 12, phone 4 and email 0 picks tmp, sets isTmp and uses tmp_user_name as
		// both the user and the display name. A tie for newest, or all three at 0, matches no
		// branch, so type stays empty.
		if (tmpTime > phoneTime && tmpTime > emailTime) {
			isTmp = true;
			type = "tmp";
			sessionId = tmpsessionId;
			user_name = tmp_user_name;
			showName = tmp_user_name;
		} else if (phoneTime > tmpTime && phoneTime > emailTime) {
			type = "phone";
			sessionId = phonesessionId;
			user_name = phone_user_name;
			showName = phone;
		} else if (emailTime > tmpTime && emailTime > phoneTime) {
			type = "email";
			sessionId = emailsessionId;
			user_name = email_user_name;
			showName = email;
		}
		// Keeps the chosen session and name under separate fields that do not follow later changes
		// to sessionId or user_name.
		loginSessionId = sessionId;
		loginUserName = user_name;
		szUserId = loginShared.getString("UserId", "");
		// 配置文件
		propertiesInfo = getContext().getSharedPreferences(
				ConstUtils.PropertiesInfo, Context.MODE_PRIVATE);

		// The app id, key and uuid fall back to empty strings.
		AppId = propertiesInfo.getString(ConstUtils.AppId, "");
		AppKey = propertiesInfo.getString(ConstUtils.AppKey, "");
		uuId = propertiesInfo.getString(ConstUtils.Uuid, "");

	}

	// 设置layout资源ID
	protected abstract int setLayoutResourceID();

	// 绑定控件
	protected abstract void assignViews();

	/**
	 * 禁用返回键
	 */
	@Override
	public void onBackPressed() {

	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int what = msg.what;
		}
	};

	// 广播接收者
	private BroadcastReceiver homeReceiver = new BroadcastReceiver() {
		String SYSTEM_REASON = "reason";
		String SYSTEM_HOME_KEY = "homekey";

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The filter set in onStart admits only the two system actions, so every delivery
			// lands in one of these two branches.
			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = intent.getStringExtra(SYSTEM_REASON);
				if (SYSTEM_HOME_KEY.equals(reason)) {
					// 表示按了home键
					Log.d("tester_a", "按Home键");
					// Home and screen-off send the same wsm.welcome.keydown action, so a listener
					// cannot tell from the action alone which of them happened.
					getContext().sendBroadcast(new Intent("wsm.welcome.keydown"));
				}
			} else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
				// 表示锁屏操作
				Log.d("tester_a", "锁屏操作");
				getContext().sendBroadcast(new Intent("wsm.welcome.keydown"));
			}

		}
	};

	@Override
	protected void onStop() {
		super.onStop();

		// Undoes the registration made in onStart.
		getContext().unregisterReceiver(homeReceiver);
	}

}
