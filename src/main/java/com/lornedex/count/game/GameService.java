/*
 * Declares the game platform operations a host app calls: storing network mode, app credentials
 * and Alipay keys, starting login, reading the service address and user session, and starting
 * UnionPay or Alipay payments.
 */
package com.lornedex.count.game;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Every method takes a Context to reach stored settings or start screens; the two payment starters
 * need an Activity.
 */
public interface GameService {
	//设置是否是测试机
	public void setNetModle(Context context, Boolean isTest);
	//更改AppId与AppKey
	public void updateConfigure(Context context, String AppId, String AppKey);
	//更改阿里支付配置
	public void initPaymentConfigure(Context context, String Partner, String SellerID, String Private, String Public);
	//用户登录
	public void userLogin(Context context);
	//获得接口地址
	public String getServiceURL(Context context);
	//获得用户名
	public String getUserName(Context context);
	//获得SessionId
	public String getSessionId(Context context);
	//银联支付
	public void paymentByUnionPay(Activity context, String tn, Boolean isTest);
	//支付宝支付
	public void paymentByAlipay(Activity context, String orderId, String title, String totalPrise);
	//获得银联支付结果
	public void unionPayResult(Context context, Intent data);
}
