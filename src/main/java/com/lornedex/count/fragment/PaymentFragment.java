/*
 * Shows a payment screen for an order passed in through the launching Intent, fetches the user's
 * account balance, and settles the order either from that balance or through Alipay or UnionPay.
 * onCreate builds and MD5-signs a balance request, and its AsyncTask result fills needPayMoney.
 * When the balance covers the order, an order id is requested at once and paid through the local
 * payment call. Button clicks request an order id with an index that wichWayToPay uses to pick the
 * channel, and channel results return through mHandler or onActivityResult. Each outcome is sent
 * as a boolean broadcast and is usually followed by finish().
 */
package com.lornedex.count.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import org.apache.commons.codec.digest.DigestUtils;
import com.unionpay.UPPayAssistEx;
import com.lornedex.count.bean.RequestLocalPayment;
import com.lornedex.count.bean.RequestOrderIdBean;
import com.lornedex.count.bean.RequestPaymentMoney;
import com.lornedex.count.game.GameWrapper;
import com.lornedex.count.service.DataService;
import com.lornedex.count.service.DataServiceImpl;
import com.lornedex.count.utils.ConstUtils;
import com.lornedex.count.utils.OrderInfoUtil2_0;
import com.lornedex.count.utils.PayResult;
import com.lornedex.count.utils.ResourceHelper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentFragment extends BaseActivity implements View.OnClickListener {

	private View aliButton, unionButton;
	private SharedPreferences loginShared;
	private SharedPreferences propertiesInfo;
	private PaymentParmas paymentBean;
	private RequestPaymentMoney requestMoney;
	private TextView accountMoney, totalMoney, needMoney;
	/**
	 * Read from the launching Intent; when true the balance is applied against the order,
	 * otherwise the full order amount is due.
	 */
	private boolean useAccount;
	/**
	 * Amount still to pay, as a string; it stays null until the balance request returns, and
	 * onClick refuses to start a payment while it is null.
	 */
	private String needPayMoney;
	/**
	 * Cleared when a button starts an order and set back to true on each failure path and in
	 * mHandler, so repeated taps cannot open parallel orders.
	 */
	private boolean isClickFlag = true;
	@Override
    protected void onResume() {
    	// Orientation is reapplied from the stored ScreenFlag on every resume, before the
    	// superclass call.
    	if (propertiesInfo.getBoolean(ConstUtils.ScreenFlag, false)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
    	super.onResume();
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Layout and view ids are resolved by name through ResourceHelper, so a renamed resource
		// fails here at runtime rather than at compile time.
		setContentView(ResourceHelper.getIdentifier(this, "R.layout.payment_layout"));
		// Order matters: initDatas writes to totalMoney, which initViews must have found first.
		initViews();
		initListeners();
		initDatas();
	}

	private void initViews() {
		accountMoney = (TextView) findViewById(ResourceHelper.getIdentifier(this, "R.id.accountMoney"));
		totalMoney = (TextView) findViewById(ResourceHelper.getIdentifier(this, "R.id.totalMoney"));
		needMoney = (TextView) findViewById(ResourceHelper.getIdentifier(this, "R.id.needMoney"));

		aliButton = findViewById(ResourceHelper.getIdentifier(this, "R.id.aliButton"));

		unionButton = findViewById(ResourceHelper.getIdentifier(this, "R.id.unionButton"));
	}

	private void initListeners() {

		aliButton.setOnClickListener(this);
		unionButton.setOnClickListener(this);
	}

	private void initDatas() {
		requestMoney = new RequestPaymentMoney();
		loginShared = getSharedPreferences("LoginInfo", Activity.MODE_PRIVATE);
		propertiesInfo = getSharedPreferences(ConstUtils.PropertiesInfo, Activity.MODE_PRIVATE);
		useAccount = getIntent().getBooleanExtra(ConstUtils.FLAG_BOOLEAN, false);
		// The order bean must be present and getOm must parse as a number, or the parse below
		// throws during onCreate.
		paymentBean = (PaymentParmas) getIntent().getSerializableExtra(ConstUtils.ACTION_BEAN);
		// Rounds to two places, but String.valueOf drops trailing zeros, so an order of "10" is
		// shown as "10.0".
		double j = new BigDecimal(Double.parseDouble(paymentBean.getOm())).setScale(2, BigDecimal.ROUND_HALF_UP)
				.doubleValue();
		totalMoney.setText((String.valueOf(j)));

		requestMoney.setAppId(propertiesInfo.getString(ConstUtils.AppId, ""));
		requestMoney.setAppKey(propertiesInfo.getString(ConstUtils.AppKey, ""));
		requestMoney.setC("login");
		requestMoney.setS(GameWrapper.getSessionId(this));
		requestMoney.setT("2");
		requestMoney.setU(GameWrapper.getUserName(this));
		requestMoney.setUuid(propertiesInfo.getString(ConstUtils.Uuid, ""));
		requestMoney.setServiceURL(GameWrapper.getServiceURL(this));
		try {
			// MD5 hex of appId, appKey, c, t, u, s and uuid joined in that fixed order as UTF-8;
			// every field must be non-null because String.concat throws on null.
			requestMoney.setSign(DigestUtils.md5Hex(requestMoney.getAppId().concat(requestMoney.getAppKey())
					.concat(requestMoney.getC()).concat(requestMoney.getT()).concat(requestMoney.getU())
					.concat(requestMoney.getS()).concat(requestMoney.getUuid()).getBytes("UTF-8")));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Runs asynchronously, so needPayMoney is still null when onCreate returns.
		requestMoney(requestMoney);

	}

	private void requestMoney(final RequestPaymentMoney requestBean) {
		AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
			private DataService service;
			private String templeDatas;

			@Override
			protected String doInBackground(Void... params) {
				try {
					service = new DataServiceImpl();
					// Any exception leaves templeDatas null, which onPostExecute treats as a
					// network failure.
					templeDatas = service.requestMoney(requestBean);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return templeDatas;
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// No balance: toast "network request failed", failure broadcast, and the screen
				// closes.
				if (result == null) {
					Toast.makeText(PaymentFragment.this, "网络请求失败！", Toast.LENGTH_SHORT).show();
					sendBroadCast(false);
					finish();
				} else {
					// The literal string "null" is read as a zero balance.
					if ("null".equals(result)) {
						result = "0";
					}
					double bdValue = new BigDecimal(Double.parseDouble(result)).setScale(2, BigDecimal.ROUND_HALF_UP)
							.doubleValue();
					accountMoney.setText(String.valueOf(bdValue));
					// With useAccount, a balance at or above the order pays everything: getOrderId
					// runs with pm "0", flag true and index 0 (local payment). needPayMoney stays
					// null on that path, so the pay buttons only show the retry toast. Otherwise
					// the remainder is due, for example order 30 with balance 12.5 gives "17.5".
					// Both NetMod branches behave the same.
					if (useAccount) {
						if (propertiesInfo.getBoolean(ConstUtils.NetMod, false)) {
							if (Double.parseDouble(result) >= Double.parseDouble(paymentBean.getOm())) {
								needMoney.setText("0.00");
								getOrderId("order", "1", "0", "1", "1", "3",true,0);
							} else {
								double j = new BigDecimal(
										Double.parseDouble(paymentBean.getOm()) - Double.parseDouble(result))
												.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
								needPayMoney = (String.valueOf(j));
								needMoney.setText(needPayMoney);
							}
						} else {
							if (Double.parseDouble(result) >= Double.parseDouble(paymentBean.getOm())) {
								needMoney.setText("0.00");
								getOrderId("order", "1", "0", "1", "1", "3",true,0);
							} else {
								double j = new BigDecimal(
										Double.parseDouble(paymentBean.getOm()) - Double.parseDouble(result))
												.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
								needPayMoney = (String.valueOf(j));
								needMoney.setText(needPayMoney);
							}
						}
					} else {
						// Without useAccount the whole order is due; with NetMod it is first
						// rounded, so "5" becomes "5.0", otherwise the raw string is kept. The
						// displayed value is always rounded.
						if (propertiesInfo.getBoolean(ConstUtils.NetMod, false)) {
							double j = new BigDecimal(Double.parseDouble(paymentBean.getOm()))
									.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
							needPayMoney = String.valueOf(j);
						} else {
							needPayMoney = paymentBean.getOm();
						}
						double j = new BigDecimal(Double.parseDouble(needPayMoney)).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
						needMoney.setText(String.valueOf(j));
					}
				}
			}
		};
		task.execute();
	}
	/**
	 * flag decides whether a failed order-id request closes the screen, and index selects the
	 * channel in wichWayToPay (0 local, 1 Alipay, 2 UnionPay).
	 */
	protected void getOrderId(String c, String t, String pm, String st, String method, String pack,final Boolean flag,final int index) {

		final RequestOrderIdBean bean = new RequestOrderIdBean();
		bean.setAppId(propertiesInfo.getString(ConstUtils.AppId, ""));
		bean.setAppKey(propertiesInfo.getString(ConstUtils.AppKey, ""));
		bean.setBurl(paymentBean.getBurl());
		bean.setC(c);
		bean.setGc(paymentBean.getGc());
		bean.setGid(paymentBean.getGid());
		bean.setGin(paymentBean.getGin());
		bean.setGon(paymentBean.getGon());
		bean.setMethod(method);
		bean.setNt(paymentBean.getNt());
		bean.setOm(paymentBean.getOm());
		bean.setPack(pack);
		bean.setPm(pm);
		bean.setS(GameWrapper.getSessionId(this));
		bean.setSt(st);
		bean.setT(t);
		bean.setU(GameWrapper.getUserName(this));
		bean.setServiceURL(GameWrapper.getServiceURL(this));
		try {
			// Digest covers seventeen fields in this exact order; adding a field to the request
			// without adding it here changes nothing in the signature.
			bean.setSign(
				DigestUtils.md5Hex(
					bean.getAppId()
						.concat(bean.getAppKey())
						.concat(bean.getC())
						.concat(bean.getT())
						.concat(bean.getU())
						.concat(bean.getS())
						.concat(bean.getGon())
						.concat(bean.getGid())
						.concat(bean.getGin())
						.concat(bean.getGc())
						.concat(bean.getOm())
						.concat(bean.getPm())
						.concat(bean.getNt())
						.concat(bean.getSt())
						.concat(bean.getBurl())
						.concat(bean.getMethod())
						.concat(bean.getPack()).getBytes("UTF-8")));
		} catch (UnsupportedEncodingException e) {
			isClickFlag = true;
			e.printStackTrace();
		}
		// The signed bean is sent even if signing threw, in which case it carries no sign.
		requestOrderId(bean, flag, index);
	}

	private void requestOrderId(final RequestOrderIdBean bean,final Boolean flag,final int index) {
		AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
			private DataService service;
			private String templeDatas;

			@Override
			protected String doInBackground(Void... params) {
				try {
					service = new DataServiceImpl();
					templeDatas = service.requestOrderId(bean);
				} catch (Exception e) {
					// Resets the flag from the background thread; onPostExecute then sees a null
					// result as well.
					isClickFlag = true;
					e.printStackTrace();
				}
				return templeDatas;
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// Only the balance-covered path (flag true) closes on failure; button-started
				// attempts keep the screen open so the user can retry.
				if (result == null) {
					isClickFlag = true;
					Toast.makeText(PaymentFragment.this, "获取订单号失败！", Toast.LENGTH_SHORT).show();
					if(flag){
						finish();
					}
				} else {
					// The non-null response body is used directly as the order id.
					wichWayToPay(index,result);
				}
			}
		};
		task.execute();
	}
	private void wichWayToPay(int index,String orderId){
		// An index outside 0 to 2 does nothing, leaving isClickFlag false.
		switch (index) {
		case 0:
			RequestLocalPayment bean = new RequestLocalPayment();
			bean.setAppId(propertiesInfo.getString(ConstUtils.AppId, ""));
			bean.setAppKey(propertiesInfo.getString(ConstUtils.AppKey, ""));
			bean.setC("payment");
			bean.setO(orderId);
			bean.setS(GameWrapper.getSessionId(this));
			bean.setServiceURL(GameWrapper.getServiceURL(this));
			bean.setU(GameWrapper.getUserName(this));
			try {
				// Local payment digest order: appId, appKey, c, u, s, o.
				bean.setSign(DigestUtils.md5Hex(bean.getAppId().concat(bean.getAppKey())
						.concat(bean.getC()).concat(bean.getU()).concat(bean.getS())
						.concat(bean.getO()).getBytes("UTF-8")));
			} catch (UnsupportedEncodingException e) {
				isClickFlag = true;
				e.printStackTrace();
			}
			requestLocalServicePayment(bean);
			break;
		case 1:
			aliPayment(paymentBean, orderId,needPayMoney);
			break;
		case 2:
			getTestTn(paymentBean, orderId,needPayMoney);
			break;
		}
	}
	private void requestLocalServicePayment(final RequestLocalPayment bean) {
		AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
			private DataService service;
			private String templeDatas;

			@Override
			protected String doInBackground(Void... params) {
				try {
					service = new DataServiceImpl();
					templeDatas = service.requestLocalServicePayment(bean);
				} catch (Exception e) {
					isClickFlag = true;
					e.printStackTrace();
				}
				return templeDatas;
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if (result == null) {
					isClickFlag = true;
					sendBroadCast(false);
					Toast.makeText(PaymentFragment.this, "稍后重试！", Toast.LENGTH_SHORT).show();
					finish();
				} else {
					isClickFlag = true;
					// Only the exact string "0" counts as success; every other non-null reply is a
					// failure, and both paths close the screen.
					if ("0".equals(result)) {
						sendBroadCast(true);
						Toast.makeText(PaymentFragment.this, "支付成功！", Toast.LENGTH_SHORT).show();
						finish();
					} else {
						Toast.makeText(PaymentFragment.this, "支付失败！", Toast.LENGTH_SHORT).show();
						sendBroadCast(false);
						finish();
					}
				}
			}
		};
		task.execute();
	}

	@Override
	public void onClick(View v) {
		// View ids are compared against ids resolved by name on each click.
		if (v.getId() == ResourceHelper.getIdentifier(this, "R.id.aliButton")) {
			if (needPayMoney == null) {
				Toast.makeText(this, "请稍后重试", Toast.LENGTH_SHORT).show();
			} else {
				if(isClickFlag){
					isClickFlag = false;
					// Alipay: pm carries the amount due, method "2", index 1. UnionPay below uses
					// method "3" and index 2.
					getOrderId("order", "1", needPayMoney, "1", "2", "3",false,1);
				}
			}

		} else if (v.getId() == ResourceHelper.getIdentifier(this, "R.id.unionButton")) {
			if (needPayMoney == null) {
				Toast.makeText(this, "请稍后重试", Toast.LENGTH_SHORT).show();
			} else {
				if(isClickFlag){
					isClickFlag = false;
					getOrderId("order", "1", needPayMoney, "1", "3", "3",false,2);
				}
			}
		}
	}

	private void aliPayment(final PaymentParmas paymentBean, String orderId,String needPayMoney) {
		String orderInfo = null;
		// rsa2 is true whenever a private key is stored; the same stored key then signs the
		// parameter map built from the stored partner value.
		boolean rsa2 = (propertiesInfo.getString("private", "").length() > 0);
		Map<String, String> params = OrderInfoUtil2_0.buildOrderParamMap(propertiesInfo.getString("partner", ""), rsa2);
		String orderParam = OrderInfoUtil2_0.buildOrderParam(params);

		String privateKey = propertiesInfo.getString("private", "");
		String sign = OrderInfoUtil2_0.getSign(params, privateKey, rsa2);
		 orderInfo = orderParam + "&" + sign;
		final String payInfo = orderInfo;
		
		// payV2 blocks until the Alipay flow ends, so it runs on its own thread and hands the
		// result map to mHandler as what 0.
		final Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				PayTask alipay = new PayTask(PaymentFragment.this);
				Map<String, String> result = alipay.payV2(payInfo, true);
				Log.i("msp", result.toString());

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
	 * Created on the main thread while the activity is built, so handleMessage runs on the UI
	 * thread and can show toasts and finish.
	 */
	Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
             // Any message re-enables the pay buttons, including a UnionPay failure that keeps the
             // screen open.
             isClickFlag = true;
             switch (msg.what) {
             case 0: 
                 PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                 payResult.getResult();
                 String resultStatus = payResult.getResultStatus();
                 
                 // Only status "9000" is treated as success; every other status sends a failure
                 // broadcast, and both close the screen.
                 if (TextUtils.equals(resultStatus, "9000")) {
                	 sendBroadCast(true);
                     Toast.makeText(PaymentFragment.this, "支付成功", Toast.LENGTH_SHORT).show();
                 } else {
                	 sendBroadCast(false);
                     Toast.makeText(PaymentFragment.this, "支付失败", Toast.LENGTH_SHORT).show();
                 }
                 
                 finish();
                 break;
                    
             case 1:
            	 String tn = "";
     			// A null or empty reply from getTestTn shows a toast and leaves the screen open;
     			// there is no broadcast.
     			if (msg.obj == null || ((String) msg.obj).length() == 0) {
     				Toast.makeText(PaymentFragment.this, "网络连接失败,请重试!", Toast.LENGTH_SHORT).show();
     			} else {
     				JSONObject jsonObject;
     				try {
     					jsonObject = new JSONObject((String) msg.obj);
     					// If the JSON does not parse or has no "tn", tn stays "" and the UnionPay
     					// control is still started with it.
     					tn = jsonObject.getString("tn");
     				} catch (JSONException e) {
     					e.printStackTrace();
     				}
     				
     				paymentByUnionPay(tn, propertiesInfo.getBoolean(ConstUtils.NetMod, false));
     			}
                    break;
                default:
                    break;
             }
        };
   };

	private String getOrderInfo(PaymentParmas paymentBean, String subject, String body, String price,String orderId) {

		// 签约合作者身份ID
		String orderInfo = "partner=" + "\"" + propertiesInfo.getString("partner", "") + "\"";

		// 签约卖家支付宝账号
		orderInfo += "&seller_id=" + "\"" + propertiesInfo.getString("seller", "") + "\"";

		// 商户网站唯一订单号
		orderInfo += "&out_trade_no=" + "\"" + orderId + "\"";

		// 商品名称
		orderInfo += "&subject=" + "\"" + subject + "\"";

		// 商品详情
		orderInfo += "&body=" + "\"" + body + "\"";

		// 商品金额
		orderInfo += "&total_fee=" + "\"" + price + "\"";

		// 服务器异步通知页面路径
		boolean isTest = propertiesInfo.getBoolean(ConstUtils.NetMod, false);
		if (isTest) {
			orderInfo += "&notify_url=" + "\"" + "https://sdk.gamepay.example/payment/alipay/notify_url.php" + "\"";
		} else {
			orderInfo += "&notify_url=" + "\"" + "https://sdk.gamepay.example/payment/alipay/notify_url.php" + "\"";
		}

		// 服务接口名称， 固定值
		orderInfo += "&service=\"mobile.securitypay.pay\"";

		// 支付类型， 固定值
		orderInfo += "&payment_type=\"1\"";

		// 参数编码， 固定值
		orderInfo += "&_input_charset=\"utf-8\"";

		// 设置未付款交易的超时时间，此处为30分钟
		orderInfo += "&it_b_pay=\"30m\"";

		// 支付宝处理完请求后，当前页面跳转到商户指定页面的路径
		orderInfo += "&return_url=\"m.alipay.com\"";

		return orderInfo;
	}

	/**
	 * get the sign type we use. 获取签名方式
	 * 
	 */
	private String getSignType() {
		return "sign_type=\"RSA\"";
	}

	/**
	 * Fetches a UnionPay transaction number from the stored Mod host, passing note, order number
	 * and amount as query parameters, and posts the raw body to mHandler as what 1.
	 */
	private void getTestTn(final PaymentParmas paymentBean, String orderId,String needPayMoney) {
			new Thread(new Runnable() {
			public void run() {
				String tn = null;
				InputStream is;
				String url;
				try {
					if (propertiesInfo.getBoolean(ConstUtils.NetMod, false)) {
						url = "http://".concat(propertiesInfo.getString(ConstUtils.Mod, "")).concat("/payment/bank/purchase.php?note=").
								concat(paymentBean.getNt())
								.concat("&order_no=").concat(orderId)
								.concat("&money=").concat(needPayMoney);
					} else {
						url = "http://".concat(propertiesInfo.getString(ConstUtils.Mod, "")).concat("/payment/bank/purchase.php?note=").
								concat(paymentBean.getNt())
								.concat("&order_no=").concat(orderId)
								.concat("&money=").concat(needPayMoney);
					}

					System.out.println("url  ====  " + url);

					URL myURL = new URL(url);

					URLConnection ucon = myURL.openConnection();
					// Two-minute connect timeout; no read timeout is set here.
					ucon.setConnectTimeout(120000);
					is = ucon.getInputStream();

					System.out.println("is ====  " + is);

					int i = -1;

					ByteArrayOutputStream baos = new ByteArrayOutputStream();

					// Reads one byte at a time until end of stream; baos.toString decodes with the
					// platform default charset.
					while ((i = is.read()) != -1) {
						baos.write(i);
					}

					tn = baos.toString();

					is.close();
					baos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}

				Message msg = mHandler.obtainMessage();
				msg.what = 1;
				msg.obj = tn;
				Log.d("paytrace", String.valueOf(tn));
				mHandler.sendMessage(msg);
			}
		}).start();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every activity result is treated as the UnionPay outcome and the screen always closes
		// afterwards, even when data is null and no broadcast was sent.
		showPayResult(data);
		finish();
	}

	//
	// 处理银联手机支付控件返回的支付结果
	//
	public void showPayResult(Intent data) {
		if (data == null) {
			return;
		}
		String msg = "";
		String str = data.getExtras().getString("pay_result");
		// Only "success", "fail" and "cancel" are handled; any other value sends no broadcast.
		if (str.equalsIgnoreCase("success")) {
			msg = "支付成功！";
			sendBroadCast(true);
			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
			;
		} else if (str.equalsIgnoreCase("fail")) {
			msg = "支付失败！";
			sendBroadCast(false);
			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
			;
		} else if (str.equalsIgnoreCase("cancel")) {
			msg = "用户取消了支付";
			sendBroadCast(false);
			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
			;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Back counts as cancelling: failure broadcast, then close. It returns false without
		// passing the key to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			sendBroadCast(false);
			Toast.makeText(PaymentFragment.this, "取消支付", Toast.LENGTH_SHORT).show();
			finish();
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	private void sendBroadCast(Boolean flag){
		// Receivers listen on this action and read the boolean under ConstUtils.PAYMENT_RESULT.
		Intent mIntent = new Intent("wsm.payment.reciver");
		mIntent.putExtra(ConstUtils.PAYMENT_RESULT, flag);
		sendBroadcast(mIntent);
	}
	/**
	 * Function Description 调用银联进行交易
	 * 
	 * @param tn
	 *            (生成的字符串)
	 * @param isTest
	 *            (是否为测试)
	 */
	public void paymentByUnionPay(String tn, Boolean isTest) {
		System.out.print("paydebug " + tn);
		System.out.println("istest " + isTest);
		// The last argument is the UnionPay mode string: "01" when NetMod is set, "00" otherwise.
		if (isTest == true) {
			UPPayAssistEx.startPay(PaymentFragment.this, null, null, tn, "01");
		} else {
			UPPayAssistEx.startPay(PaymentFragment.this, null, null, tn, "00");
		}
	}
}
