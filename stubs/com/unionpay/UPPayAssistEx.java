/*
 * Stand-in for the UnionPay billing SDK's UPPayAssistEx (not the real SDK; no payment plugin opens).
 * startPay takes no payment and sends no result back, so the order stays unpaid. It only logs the call.
 */
package com.unionpay;

import android.content.Context;
import android.util.Log;

public class UPPayAssistEx {

	public static void startPay(Context context, String spId, String sysProvider, String tn, String mode) {
		Log.i("UPPayAssistEx", "startPay tn=" + tn + " mode=" + mode);
	}
}
