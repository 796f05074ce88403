/*
 * Starts the account SDK for a game activity. init saves settings in the ConstUtils.PropertiesInfo
 * preferences, prepares the database manager and registers AppActivity's receiver. It then starts
 * an asynchronous game-info fetch and opens either the session-login dialog or the welcome dialog.
 * The fetched game info is saved later on the UI thread, so the dialog may show before it is
 * stored.
 */
package com.game.user;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;

import com.lornedex.count.bean.RequestGameinfoBean;
import com.lornedex.count.bean.ResponseGameinfoBean;
import com.lornedex.count.dialog.DialogUtil;
import com.lornedex.count.dialog.SessionLoginDialog;
import com.lornedex.count.dialog.db.DBOpenHelper;
import com.lornedex.count.dialog.db.DatabaseManager;
import com.lornedex.count.game.GameService;
import com.lornedex.count.game.GameServiceImpl;
import com.lornedex.count.game.GameWrapper;
import com.lornedex.count.service.DataServiceImpl;
import com.lornedex.count.utils.AppContext;
import com.lornedex.count.utils.ConstUtils;
import org.apache.commons.codec.digest.DigestUtils;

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
		// The network mode is set only while no Mod entry exists yet, so a value stored by an
		// earlier run is left as it is.
		SharedPreferences propertiesInfo = activity.getSharedPreferences(ConstUtils.PropertiesInfo, Context.MODE_PRIVATE);
		if (!propertiesInfo.contains(ConstUtils.Mod)) {
			gameService.setNetModle(activity, false);
		}
		gameService.updateConfigure(activity, APP_ID, APP_KEY);
		SharedPreferences.Editor editor = propertiesInfo.edit();
		// The UUID is generated once and then kept across launches, because an existing entry is
		// never overwritten.
		if (!propertiesInfo.contains(ConstUtils.Uuid)) {
			editor.putString(ConstUtils.Uuid, UUID.randomUUID().toString());
		}
		// True only for SCREEN_ORIENTATION_SENSOR_LANDSCAPE; any other requested orientation,
		// including plain landscape, stores false.
		editor.putBoolean(ConstUtils.ScreenFlag,
				activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		// commit writes synchronously, so the UUID and screen flag are stored before the database
		// and dialogs are set up.
		editor.commit();
		DatabaseManager.initializeInstance(DBOpenHelper.getInstance(activity));

		IntentFilter filter = new IntentFilter();
		filter.addAction("wsm.payment.reciver");
		filter.addAction("wsm.game.le.takeout");
		filter.addAction("wsm.change.account");
		filter.addAction("wsm.game.le.second.action");
		filter.addAction("wsm.bind.id");
		activity.registerReceiver(AppActivity.mBroadcastReceiver, filter);

		loadGameInfo(propertiesInfo);
		GameWrapper.setMtype("");
		// The session-login dialog needs both a stored session id and one login type whose time is
		// strictly the newest; otherwise the welcome dialog opens.
		if (GameWrapper.getSessionId(activity).length() > 0 && hasNewestLogin()) {
			new SessionLoginDialog(activity).show();
		} else {
			DialogUtil.openWelcomDialog(activity);
		}
	}

	/**
	 * 读取游戏信息并保存（同登录页）：悬浮窗据此显示论坛和官网
	 */
	private void loadGameInfo(final SharedPreferences propertiesInfo) {
		final RequestGameinfoBean bean = new RequestGameinfoBean();
		bean.setAppId(APP_ID);
		bean.setAppKey(APP_KEY);
		bean.setC("game");
		bean.setServiceURL(GameWrapper.getServiceURL(activity));
		// The signature is the MD5 hex of AppId, AppKey and c joined in that order, here of
		// "1001taptapgame".
		bean.setSign(DigestUtils.md5Hex(bean.getAppId().concat(bean.getAppKey()).concat(bean.getC())));
		new AsyncTask<Void, Void, ResponseGameinfoBean>() {
			@Override
			protected ResponseGameinfoBean doInBackground(Void... params) {
				try {
					return new DataServiceImpl().loadGameInfo(bean);
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			}

			@Override
			protected void onPostExecute(ResponseGameinfoBean result) {
				// Runs on the UI thread; a null result, which is what any failure in
				// doInBackground returns, leaves the earlier saved game values unchanged.
				if (result != null) {
					propertiesInfo.edit().putString(ConstUtils.GAME_NAME, result.getName())
							.putString(ConstUtils.GAME_APPID, result.getAppId())
							.putString(ConstUtils.HOME_URL, result.getHomeurl())
							.putString(ConstUtils.BBS, result.getBbs()).commit();
				}
			}
		}.execute();
	}

	/**
	 * 是否有最近一次登录（tmp/phone/email 中有时间最新的一个）
	 */
	private boolean hasNewestLogin() {
		SharedPreferences loginShared = activity.getSharedPreferences("LoginInfo", Context.MODE_PRIVATE);
		long tmpTime = loginShared.getLong("tmpCurrentTime", 0);
		long phoneTime = loginShared.getLong("phoneCurrentTime", 0);
		long emailTime = loginShared.getLong("emailCurrentTime", 0);
		// True only when one of the three times is strictly greater than both others; a tie for
		// the top, such as tmp 5, phone 5 and email 0, or all three at the default 0, gives false.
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
