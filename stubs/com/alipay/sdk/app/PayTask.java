/*
 * Stand-in for the Alipay billing SDK's PayTask (not the real SDK; no payment is made and no page opens).
 * Every order is answered as not paid: resultStatus 6001 (cancelled). It only logs the order it was given.
 */
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo, boolean showPayLoading) {
		Log.i("PayTask", "pay " + orderInfo);
		return "resultStatus={6001};memo={};result={}";
	}

	public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
		Log.i("PayTask", "payV2 " + orderInfo);
		Map<String, String> result = new HashMap<String, String>();
		result.put("resultStatus", "6001");
		result.put("memo", "");
		result.put("result", "");
		return result;
	}
}
