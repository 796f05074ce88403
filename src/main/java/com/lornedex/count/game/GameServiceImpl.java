/*
 * Keeps network mode, app credentials and Alipay keys in one private SharedPreferences file and
 * reads them back to build the service address or an Alipay order, so the setters must run before
 * those readers or the readers get empty strings. Login, user name, session and UnionPay calls go
 * straight to other classes. Alipay payment runs on a worker thread and reports back on the main
 * thread.
 */
package com.lornedex.count.game;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.lornedex.count.utils.ConstUtils;
import com.lornedex.lib.WSMLoginActivity;
import com.xy.xy_payment.utils.AliOrderInfo;
import com.xy.xy_payment.utils.AlipayUtil;
import com.xy.xy_payment.utils.UnionPayUtil;

public class GameServiceImpl implements GameService {
	
	/**
	 * 设置是否是测试机
	 */
	@Override
	public void setNetModle(Context context, Boolean isTest) {
		// The Mod key holds either TestURL or BaseURL, and getServiceURL later wraps whichever was
		// stored.
		SharedPreferences loginShared = context.getSharedPreferences(ConstUtils.PropertiesInfo, Context.MODE_PRIVATE);
		SharedPreferences.Editor mEditor = loginShared.edit();
		if(isTest) {
			mEditor.putString(ConstUtils.Mod, ConstUtils.TestURL);
		}else {
			mEditor.putString(ConstUtils.Mod, ConstUtils.BaseURL);
		}
		mEditor.commit();
	}

	/**
	 * 更改AppId与AppKey
	 */
	@Override
	public void updateConfigure(Context context, String AppId, String AppKey) {
		SharedPreferences loginShared = context.getSharedPreferences(ConstUtils.PropertiesInfo, Context.MODE_PRIVATE);
		SharedPreferences.Editor mEditor = loginShared.edit();
		mEditor.putString(ConstUtils.AppId, AppId);
		mEditor.putString(ConstUtils.AppKey, AppKey);
		mEditor.commit();
	}

	/**
	 * 更改阿里支付配置
	 */
	@Override
	public void initPaymentConfigure(Context context, String Partner, String SellerID, String Private, String Public) {
		SharedPreferences loginShared = context.getSharedPreferences(ConstUtils.PropertiesInfo, Context.MODE_PRIVATE);
		SharedPreferences.Editor mEditor = loginShared.edit();
		// paymentByAlipay reads these same literal keys, so a key renamed here but not there
		// leaves that order field empty.
		mEditor.putString("partner", Partner);
		mEditor.putString("seller", SellerID);
		mEditor.putString("private", Private);
		mEditor.putString("public", Public);
		mEditor.commit();
	}

	/**
	 * 用户登录
	 */
	@Override
	public void userLogin(Context context) {
		Intent intent = new Intent(context, WSMLoginActivity.class);
		context.startActivity(intent);
	}
	
	/**
	 * 获得接口地址
	 */
	@Override
	public String getServiceURL(Context context) {
		SharedPreferences loginShared = context.getSharedPreferences(ConstUtils.PropertiesInfo, Context.MODE_PRIVATE);
		return getUrl(loginShared.getString(ConstUtils.Mod, ""));
	}

	private static String getUrl(String BaseURL) {
		return "http://".concat(BaseURL).concat("/index.php");
	}

	/**
	 * 获得用户名
	 */
	@Override
	public String getUserName(Context context) {
		String userName = GameWrapper.getUserName(context);
		// An empty name is reported as null, and getSessionId follows the same rule.
		return userName.isEmpty() ? null : userName;
	}
	
	/**
	 * 获得SessionId
	 */
	@Override
	public String getSessionId(Context context) {
		String sessionId = GameWrapper.getSessionId(context);
		return sessionId.isEmpty() ? null : sessionId;
	}

	/**
	 * 银联支付
	 */
	@Override
	public void paymentByUnionPay(Activity context, String tn, Boolean isTest) {
		// The test flag only picks the mode string given to the plugin: "01" when true, "00"
		// otherwise.
		if(isTest) {
			UnionPayUtil.doStartUnionPayPlugin(context, tn, "01");
		}else {
			UnionPayUtil.doStartUnionPayPlugin(context, tn, "00");
		}
	}

	/**
	 * 支付宝支付
	 */
	@Override
	public void paymentByAlipay(final Activity context, final String orderId, String title, String totalPrise) {
		SharedPreferences loginShared = context.getSharedPreferences(ConstUtils.PropertiesInfo, Context.MODE_PRIVATE);
		AliOrderInfo aliOrderInfo = new AliOrderInfo();
		// Missing keys read as empty strings, so initPaymentConfigure must run first.
		aliOrderInfo.setmPrivate(loginShared.getString("private", ""));
		aliOrderInfo.setPartner(loginShared.getString("partner", ""));
		aliOrderInfo.setSeller_id(loginShared.getString("seller", ""));
		aliOrderInfo.setSubject(title);
		aliOrderInfo.setTotal_fee(totalPrise);
		String orderInfo = AlipayUtil.getNewOrderInfo(aliOrderInfo);
		
		// 用传入的订单号替换第二个参数 out_trade_no
		StringBuffer reBuild = new StringBuffer();
		// Fields split on "&" are rejoined in order, the one at index 1 is replaced by
		// out_trade_no with orderId in quotes, and the last field gets no trailing "&";
		// a=1&b=2&c=3 with orderId X becomes a=1&out_trade_no="X"&c=3.
		String[] array = orderInfo.split("&");
		for(int i = 0; i< array.length; i++){
			if(i == 1) {
				reBuild.append("out_trade_no=".concat("\"").concat(orderId).concat("\"").concat("&"));
			}else if(i == array.length - 1) {
				reBuild.append(array[i]);
			}else {
				reBuild.append(array[i].concat("&"));
			}
		}
		final String middleStr = reBuild.toString();
		// 支付结果在主线程告诉玩家和游戏
		final Handler mHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// A null result becomes "null" and counts as failure.
				boolean paid = String.valueOf(msg.obj).contains("resultStatus={9000}");
				Toast.makeText(context, paid ? "支付成功" : "支付失败", Toast.LENGTH_SHORT).show();
				// Receivers of this action get the outcome in the boolean extra PAYMENT_RESULT.
				Intent mIntent = new Intent("wsm.payment.reciver");
				mIntent.putExtra(ConstUtils.PAYMENT_RESULT, paid);
				context.sendBroadcast(mIntent);
			}
		};
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				PayTask alipay = new PayTask(context);
				// The result goes to mHandler rather than being returned, so paymentByAlipay
				// returns before the outcome is known.
				String result = alipay.pay(middleStr, true);
				Message msg = new Message();
				msg.what = 0;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	/**
	 * 获得银联支付结果
	 */
	@Override
	public void unionPayResult(Context context, Intent data) {
		// A null Intent ends the call with nothing shown.
		if (data == null) {
			return;
		}
		UnionPayUtil.showPayResult(context, data);
	}
}
