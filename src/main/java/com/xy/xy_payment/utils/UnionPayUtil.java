/*
 * Starts the UnionPay payment control for a transaction and turns the result it sends back into a
 * short toast.
 */
package com.xy.xy_payment.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.unionpay.UPPayAssistEx;

/**
 * 银联支付工具
 */
public class UnionPayUtil {

	/**
	 * 调起银联支付控件, mode: "00" 正式环境, "01" 测试环境
	 */
	public static void doStartUnionPayPlugin(Activity activity, String tn, String mode) {
		// Hands tn and mode straight to UPPayAssistEx.startPay, with null for the two arguments
		// between them.
		UPPayAssistEx.startPay(activity, null, null, tn, mode);
	}

	/**
	 * 处理银联支付控件返回的支付结果
	 */
	public static void showPayResult(Context context, Intent data) {
		// Matched without regard to case. A missing extra gives null, which matches none of the
		// three words, so the method returns without showing any toast.
		String str = data.getStringExtra("pay_result");
		String msg;
		if ("success".equalsIgnoreCase(str)) {
			msg = "支付成功！";
		} else if ("fail".equalsIgnoreCase(str)) {
			msg = "支付失败！";
		} else if ("cancel".equalsIgnoreCase(str)) {
			msg = "用户取消了支付";
		} else {
			return;
		}
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
