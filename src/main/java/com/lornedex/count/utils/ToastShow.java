/*
 * Shows toasts at most once per WaitTime milliseconds, and swaps in a disconnection notice when no
 * active network is connected. MakeTextAndShow always builds a new Toast into the shared mToast,
 * then Show displays it only while mToastbool is open. Show then closes that gate and starts a
 * thread that reopens it after the wait. Calls inside that window are dropped, while Cancel still
 * targets the most recently built toast.
 */
package com.lornedex.count.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

public class ToastShow {
    public static final String TAG = "TAG";
    private static Boolean mToastbool = true;
    private static Toast mToast = null;
    static int[] ShowTime = {Toast.LENGTH_SHORT, Toast.LENGTH_LONG};
    // 数字  1500 表示连续两次 Toast 的时间间隔 ；
    private static int WaitTime = 1500;

    public static void MakeTextAndShow(final Context context, String msg, int LengthType) {

        // LengthType indexes ShowTime, so only 0 (short) and 1 (long) are valid; any other value
        // throws ArrayIndexOutOfBoundsException.
        mToast = Toast.makeText(context, isNetworkConnected(context) ? msg : "网络断开连接！", ShowTime[LengthType]);
        Show();
    }

    private static void Show() {
        if (mToastbool) {
            mToast.show();
            mToastbool = false;
            new Thread() {

                @Override
                public void run() {
                    try {
                        Thread.sleep(WaitTime);
                        mToastbool = true;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }
    }

    public static void Cancel() {
        if (mToast != null) {
            mToast.cancel();
        }
    }

    /**
     * 检查网络连接
     *
     * @return
     */
    public static boolean isNetworkConnected(Context context) {
        // A null context counts as disconnected, as does the lack of any active network.
        if (context != null) {
            @SuppressWarnings("static-access")
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isConnected();
            }
        }
        return false;
    }

}
