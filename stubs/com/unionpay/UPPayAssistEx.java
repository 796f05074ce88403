/*
 * Stand-in for the UnionPay billing SDK's UPPayAssistEx (not the real SDK). startPay opens the payment
 * plugin stand-in (uppay.PayActivity) for a result, as the real plugin returns pay_result to the caller.
 */
package com.unionpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.unionpay.uppay.PayActivity;

public class UPPayAssistEx {

	public static void startPay(Context context, String spId, String sysProvider, String tn, String mode) {
		Log.i("UPPayAssistEx", "startPay tn=" + tn + " mode=" + mode);
		if (context instanceof Activity) {
			((Activity) context).startActivityForResult(new Intent(context, PayActivity.class).putExtra("tn", tn), 10);
		}
	}
}
