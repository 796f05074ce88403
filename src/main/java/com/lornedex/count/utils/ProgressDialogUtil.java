/*
 * Keeps one static dialog reference that is read and written only on the main thread, so no
 * locking is needed. Calls from other threads are posted to the main Looper in order, so a show
 * followed by a dismiss runs in that order.
 */
package com.lornedex.count.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * 全局唯一的加载框。显示和关闭都在主线程进行：从其他线程调用时投递到主线程。
 * 没有显示时关闭、连续关闭两次都不会出错。
 */
public class ProgressDialogUtil {
	private static ProgressDialog mProgressDialog;

	/**
	 * 显示加载框；已有加载框时先关闭旧的。
	 */
	public static void showProgressDialog(final Context context) {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					showProgressDialog(context);
				}
			});
			return;
		}
		// Closes any dialog still open, so only one is tracked at a time.
		dismissProgressDialog();
		try {
			mProgressDialog = new ProgressDialog(context);
			mProgressDialog.setMessage("加载中...");
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.show();
		} catch (Exception e) {
			// context 为空或其窗口已不存在
			e.printStackTrace();
			// Left null so that a later dismiss does nothing.
			mProgressDialog = null;
		}
	}

	/**
	 * 关闭加载框；没有加载框时什么也不做。
	 */
	public static void dismissProgressDialog() {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					dismissProgressDialog();
				}
			});
			return;
		}
		if (mProgressDialog != null) {
			try {
				mProgressDialog.dismiss();
			} catch (Exception e) {
				// 所在的 Activity 已经销毁
				e.printStackTrace();
			}
			// Cleared even when dismiss threw, so the dead dialog is never dismissed again.
			mProgressDialog = null;
		}
	}
}
