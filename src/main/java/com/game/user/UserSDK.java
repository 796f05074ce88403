package com.game.user;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;

import com.lornedex.count.dialog.DialogUtil;
import com.lornedex.count.dialog.SessionLoginDialog;
import com.lornedex.count.dialog.db.DBOpenHelper;
import com.lornedex.count.dialog.db.DatabaseManager;
import com.lornedex.count.game.GameService;
import com.lornedex.count.game.GameServiceImpl;
import com.lornedex.count.game.GameWrapper;
import com.lornedex.count.utils.AppContext;
import com.lornedex.count.utils.ConstUtils;

import org.cocos2dx.lua.AppActivity;

import java.util.UUID;

/**
 * 游戏启动账号SDK：写入配置、注册游戏的广播接收器、打开第一个登录框
 */
public class UserSDK {
	private static final String APP_ID = "1001";
	private static final String APP_KEY = "taptap";

	private Activity activity;

	public UserSDK(Activity activity) {
		this.activity = activity;
	}

	public void init() {
		GameService gameService = new GameServiceImpl();
		SharedPreferences propertiesInfo = activity.getSharedPreferences(ConstUtils.PropertiesInfo, Context.MODE_PRIVATE);
		if (!propertiesInfo.contains(ConstUtils.Mod)) {
			gameService.setNetModle(activity, false);
		}
		gameService.updateConfigure(activity, APP_ID, APP_KEY);
		SharedPreferences.Editor editor = propertiesInfo.edit();
		if (!propertiesInfo.contains(ConstUtils.Uuid)) {
			editor.putString(ConstUtils.Uuid, UUID.randomUUID().toString());
		}
		editor.putBoolean(ConstUtils.ScreenFlag,
				activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		editor.commit();
		DatabaseManager.initializeInstance(DBOpenHelper.getInstance(activity));

		IntentFilter filter = new IntentFilter();
		filter.addAction("wsm.payment.reciver");
		filter.addAction("wsm.game.le.takeout");
		filter.addAction("wsm.change.account");
		filter.addAction("wsm.game.le.second.action");
		filter.addAction("wsm.bind.id");
		activity.registerReceiver(AppActivity.mBroadcastReceiver, filter);

		GameWrapper.setMtype("");
		if (GameWrapper.getSessionId(activity).length() > 0 && hasNewestLogin()) {
			new SessionLoginDialog(activity).show();
		} else {
			DialogUtil.openWelcomDialog(activity);
		}
	}

	/**
	 * 是否有最近一次登录（tmp/phone/email 中有时间最新的一个）
	 */
	private boolean hasNewestLogin() {
		SharedPreferences loginShared = activity.getSharedPreferences("LoginInfo", Context.MODE_PRIVATE);
		long tmpTime = loginShared.getLong("tmpCurrentTime", 0);
		long phoneTime = loginShared.getLong("phoneCurrentTime", 0);
		long emailTime = loginShared.getLong("emailCurrentTime", 0);
		return (tmpTime > phoneTime && tmpTime > emailTime) || (phoneTime > tmpTime && phoneTime > emailTime)
				|| (emailTime > tmpTime && emailTime > phoneTime);
	}

	public void onDestroy() {
		AppContext.getInstance().stopService(activity);
	}

	public void finish() {
		AppContext.getInstance().stopService(activity);
	}
}
