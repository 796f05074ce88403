/*
 * Static entry point that reads login state from the LoginInfo preferences, formats account names
 * for display, and registers or sends the app's broadcasts. Session and name lookups both go
 * through current, which picks the newest of the tmp, phone and email logins by their stored
 * timestamps. mtype and isShowBg are plain process-wide statics that are not persisted.
 */
package com.lornedex.count.game;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;

import com.lornedex.count.dialog.BindIdDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 账号SDK对外的静态入口：接口地址、当前登录信息、显示格式和广播注册
 */
public class GameWrapper {

	/**
	 * Both statics are set and read only through the accessors below, and they are lost when the
	 * process ends.
	 */
	private static String mtype;
	private static boolean isShowBg;

	/**
	 * 获得接口地址，同 GameServiceImpl.getServiceURL
	 */
	public static String getServiceURL(Context context) {
		// Builds a new GameServiceImpl on every call; nothing is cached here.
		return new GameServiceImpl().getServiceURL(context);
	}

	/**
	 * 最近一次登录账号的SessionId，没有时为 ""
	 */
	public static String getSessionId(Context context) {
		return current(context, "sessionid", "sessionid");
	}

	/**
	 * 最近一次登录账号的用户名，没有时为 ""
	 */
	public static String getUserName(Context context) {
		return current(context, "_user_name", "UserId");
	}

	/**
	 * 以最近一次登录的账号类型为准（tmp/phone/email 中时间最新的，且其 session 还在），
	 * 否则读登录页（用户名登录）保存的 fallback
	 */
	private static String current(Context context, String suffix, String fallback) {
		SharedPreferences loginShared = context.getSharedPreferences("LoginInfo", Context.MODE_PRIVATE);
		long tmpTime = loginShared.getLong("tmpCurrentTime", 0);
		long phoneTime = loginShared.getLong("phoneCurrentTime", 0);
		long emailTime = loginShared.getLong("emailCurrentTime", 0);
		String type = null;
		// Only a strict maximum wins. Times 5, 5, 0 tie between tmp and phone, so type stays null
		// and the fallback key is read. All three at 0, meaning no timed login, does the same.
		if (tmpTime > phoneTime && tmpTime > emailTime) {
			type = "tmp";
		} else if (phoneTime > tmpTime && phoneTime > emailTime) {
			type = "phone";
		} else if (emailTime > tmpTime && emailTime > phoneTime) {
			type = "email";
		}
		// A newest type whose session key was removed, as logout does, also falls back instead of
		// returning that type's leftover value.
		if (type == null || loginShared.getString(type + "sessionid", null) == null) {
			return loginShared.getString(fallback, "");
		}
		// The key is type plus suffix; for example phone and _user_name give phone_user_name.
		return loginShared.getString(type + suffix, "");
	}

	public static String getPhone(Context context) {
		return context.getSharedPreferences("LoginInfo", Context.MODE_PRIVATE).getString("phone", null);
	}

	public static String getEmail(Context context) {
		return context.getSharedPreferences("LoginInfo", Context.MODE_PRIVATE).getString("email", null);
	}

	/**
	 * 当前登录方式："phone"、"email"，其他为 "tmp"
	 */
	public static String isPhoneOrEmail(Context context) {
		SharedPreferences loginShared = context.getSharedPreferences("LoginInfo", Context.MODE_PRIVATE);
		// phoneLogin is checked first, so when both flags are true the result is phone.
		if (loginShared.getBoolean("phoneLogin", false)) {
			return "phone";
		} else if (loginShared.getBoolean("emailLogin", false)) {
			return "email";
		}
		return "tmp";
	}

	/**
	 * 显示用的账号：邮箱隐藏用户名中间部分，手机号隐藏中间四位，其他原样
	 */
	public static String getShowStr(String name, Context context) {
		if (name == null) {
			return "";
		}
		// at > 0 needs at least one character before the @. A leading @, or no @ at all, skips the
		// email masking.
		int at = name.indexOf('@');
		if (at > 0) {
			return name.substring(0, Math.min(2, at)) + "****" + name.substring(at);
		}
		// Applies to eight or more digits only. 13812345678 keeps 138, masks 1234 and keeps 5678;
		// 12345678 becomes ****5678.
		if (name.matches("\\d{8,}")) {
			return name.substring(0, name.length() - 8) + "****" + name.substring(name.length() - 4);
		}
		return name;
	}

	/**
	 * 把保存的区号列表 "中国#86, 香港#852" 转成列表
	 */
	public static List<String> strToList(String str) {
		List<String> list = new ArrayList<String>();
		// str must not be null. Entries without # are dropped and the rest are trimmed, so "中国#86,
		// ,香港#852" gives two items.
		for (String item : str.split(",")) {
			if (item.trim().contains("#")) {
				list.add(item.trim());
			}
		}
		return list;
	}

	public static String getMtype() {
		return mtype;
	}

	public static void setMtype(String type) {
		mtype = type;
	}

	public static boolean getShowBg() {
		return isShowBg;
	}

	public static void setIsShowBg(boolean showBg) {
		isShowBg = showBg;
	}

	/**
	 * 登录框背景开关，打开时通知正在显示的登录框换背景
	 */
	public static void startWsmWelcomeBgSwitch(Context context, boolean isOpen) {
		// commit stores the flag synchronously, so a receiver woken by the broadcast reads the new
		// value. Turning the switch off sends nothing.
		context.getSharedPreferences("WelcomeInfo", Context.MODE_PRIVATE).edit().putBoolean("welcomeBg", isOpen).commit();
		if (isOpen) {
			context.sendBroadcast(new Intent("wsm.game"));
		}
	}

	public static void registerLorneDexLogin(Context context, BroadcastReceiver receiver) {
		IntentFilter filter = new IntentFilter("wsm.game.le.second.action");
		filter.addAction("wsm.game.le.login.faith.action");
		// One receiver gets both login actions, so it must check the intent's action to tell them
		// apart.
		context.registerReceiver(receiver, filter);
	}

	public static void unRegisterLorneDexLogin(Context context, BroadcastReceiver receiver) {
		// Throws IllegalArgumentException when the receiver is not registered. The Running variant
		// below catches that instead.
		context.unregisterReceiver(receiver);
	}

	public static void unRegisterLorneDexRunning(Context context, BroadcastReceiver receiver) {
		try {
			context.unregisterReceiver(receiver);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 打开用户中心（PushReceiver 打开 UserInfoActivity 的 listFrame）
	 */
	public static void lorneDexIntoUserCenter(Context context) {
		Intent intent = new Intent("xy.game.le.second.page.action");
		intent.putExtra("yaner", "ok");
		context.sendBroadcast(intent);
	}

	/**
	 * 实名认证：每次登录成功后，账号未实名时打开实名认证框。
	 * 在调用线程的 Looper 上接收登录广播。
	 */
	public static void registeredIdcard(final Activity activity) {
		// Each call registers another anonymous receiver, so after two calls one unverified login
		// opens two dialogs.
		activity.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// getAll returns values with their stored types, so both a boolean true and an int
				// 1 count as verified. A missing key or any other value opens the dialog.
				Object verified = context.getSharedPreferences("LoginInfo", Context.MODE_PRIVATE).getAll().get("verify_realname");
				if (!Boolean.TRUE.equals(verified) && !Integer.valueOf(1).equals(verified)) {
					// Posted to the UI thread because the receiver runs on the caller's Looper,
					// which need not be the main one.
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							new BindIdDialog(activity).show();
						}
					});
				}
			}
		}, new IntentFilter("wsm.game.le.second.action"), null, new Handler());
	}
}
