/*
 * Static helpers that each build a dialog from the given context and arguments and then show or
 * dismiss it, so callers move between the welcome, login, email, bind and success screens with one
 * call. Each call makes a fresh instance, and nothing is kept between calls. The quick-login pair
 * has empty bodies.
 */
package com.lornedex.count.dialog;

import android.content.Context;

/**
 * 弹框工具类
 */
public class DialogUtil {
	/**
	 * Shows the welcome screen with no type; EmailLoginDialog uses this when its own type is not
	 * "change".
	 */
	public static void openWelcomDialog(Context context) {
		WelcomeDialog welcomeDialog = new WelcomeDialog(context);
		welcomeDialog.show();
	}

	public static void closeWelcomDialog(Context context) {
		WelcomeDialog welcomeDialog = new WelcomeDialog(context);
		welcomeDialog.dismiss();
	}

	public static void openPhoneDialog(Context context) {
		PhoneDialog phoneDialog = new PhoneDialog(context);
		phoneDialog.show();
	}
	
	public static void closePhoneDialog(Context context) {
		PhoneDialog phoneDialog = new PhoneDialog(context);
		phoneDialog.dismiss();
	}
	/**
	 * @param context
	 * @param phone 登录手机号
	 * @param ac 所属区号
	 */
	public static void openLoginDialog(Context context, String phone, String ac) {
		// Takes the phone number and its area code as separate strings; the overload below also
		// passes a type.
		LoginDialog loginDialog = new LoginDialog(context, phone, ac);
		loginDialog.show();
	}
	/**
	 * @param context
	 * @param phone 登录手机号
	 */
	public static void openLoginDialog(Context context, String phone, String type, String ac) {
		// Passes the extra type string to LoginDialog unchanged, next to the number and the area
		// code.
		LoginDialog loginDialog = new LoginDialog(context, phone, type, ac);
		loginDialog.show();
	}
	/**
	 * @param context
	 * @param phone 登录手机号
	 */
	public static void closeLoginDialog(Context context, String phone) {
		LoginDialog loginDialog = new LoginDialog(context, phone, "");
		loginDialog.dismiss();
	}
	/**
	 * 短信验证
	 */
	public static void openSmsLoginDialog(Context context, String phone, String ac) {
		// The number and the area code are passed separately, in the same way as for the login
		// dialog.
		SmsLoginDialog loginDialog = new SmsLoginDialog(context, phone, ac);
		loginDialog.show();
	}
	/**
	 * 短信验证
	 */
	public static void closeSmsLoginDialog(Context context, String phone) {
		SmsLoginDialog loginDialog = new SmsLoginDialog(context, phone, "");
		loginDialog.dismiss();
	}
	/**
	 * 邮箱登录
	 */
	public static void openEmailLoginDialog(Context context) {
		// The one-argument constructor leaves the dialog's type as "", so its back and close
		// buttons reopen the plain welcome dialog.
		EmailLoginDialog loginDialog = new EmailLoginDialog(context);
		loginDialog.show();
	}
	/**
	 * 邮箱登录
	 */
	public static void closeEmailLoginDialog(Context context) {
		EmailLoginDialog loginDialog = new EmailLoginDialog(context);
		loginDialog.dismiss();
	}
	/**
	 * 邮箱登录准备页
	 */
	public static void openEmailPrepareDialog(Context context, String email) {
		// EmailLoginDialog calls this once the server reports the address as registered; email is
		// the trimmed text that passed checkMail.
		EmailLoginPrepareDialog emailPrepareDialog = new EmailLoginPrepareDialog(context, email);
		emailPrepareDialog.show();
	}
	/**
	 * 邮箱登录准备页
	 */
	public static void closeEmailPrepareDialog(Context context) {
		EmailLoginPrepareDialog emailPrepareDialog = new EmailLoginPrepareDialog(context, "");
		emailPrepareDialog.dismiss();
	}
	/**
	 * 邮箱注册
	 */
	public static void openEmailRegisterDialog(Context context) {
		// Reached from the register link in EmailLoginDialog, which dismisses itself first.
		EmailRegisterDialog loginDialog = new EmailRegisterDialog(context);
		loginDialog.show();
	}
	/**
	 * 邮箱注册
	 */
	public static void closeEmailRegisterDialog(Context context) {
		EmailRegisterDialog registerDialog = new EmailRegisterDialog(context);
		registerDialog.dismiss();
	}
	
	/**
	 * 邮箱注册
	 */
	public static void openEmailRegisterPreDialog(Context context, String email, String emailPsw) {
		// Takes the address and the password entered for registration, in that order.
		EmailRegisterPreDialog registerDialog = new EmailRegisterPreDialog(context, email, emailPsw);
		registerDialog.show();
	}
	/**
	 * 邮箱注册
	 */
	public static void closeEmailRegisterPreDialog(Context context) {
		EmailRegisterPreDialog registerDialog = new EmailRegisterPreDialog(context, "", "");
		registerDialog.dismiss();
	}
	/**
	 * 登录成功
	 */
	public static void openLoginSuccessDialog(Context context) {
		// BindPhoneDialog calls this on back or close, together with a login-success toast.
		LoginSuccessTipDialog loginDialog = new LoginSuccessTipDialog(context);
		loginDialog.show();
	}
	/**
	 * 注册成功
	 */
	public static void openRegisterSuccessDialog(Context context) {
		RegisterSuccessTipDialog registerDialog = new RegisterSuccessTipDialog(context);
		registerDialog.show();
	}
	/**
	 * 登录成功
	 */
	public static void closeLoginSuccessDialog(Context context) {
		LoginSuccessTipDialog loginDialog = new LoginSuccessTipDialog(context);
		loginDialog.dismiss();
	}
	/**
	 * 绑定ID
	 */
	public static void openBindIdDialog(Context context) {
		BindIdDialog bindIdDialog = new BindIdDialog(context);
		bindIdDialog.show();
	}
	/**
	 * 绑定ID
	 */
	public static void closeBindIdDialog(Context context) {
		BindIdDialog bindIdDialog = new BindIdDialog(context);
		bindIdDialog.dismiss();
	}
	/**
	 * 绑定手机
	 */
	public static void openBindPhoneDialog(Context context) {
		// The one-argument constructor leaves type null, so the dialog takes its non-quick branch:
		// telclose decides close/back visibility, and the code dialog is opened through
		// openBindPhoneCodeDialog.
		BindPhoneDialog bindphonedialog = new BindPhoneDialog(context);
		bindphonedialog.show();
	}
	/**
	 * 绑定手机
	 */
	public static void closeBindPhoneDialog(Context context) {
		BindPhoneDialog bindphonedialog = new BindPhoneDialog(context);
		bindphonedialog.dismiss();
	}
	/**
	 * 绑定手机
	 */
	public static void openBindPhoneCodeDialog(Context context, String phone, String ac) {
		// phone must be the number without its area code and ac the code alone, as BindPhoneDialog
		// passes them, e.g. "5551234" and "86".
		BindPhoneCodeDialog bindphonedialog = new BindPhoneCodeDialog(context, phone, ac);
		bindphonedialog.show();
	}
	/**
	 * 绑定手机
	 */
	public static void closeBindPhoneCodeDialog(Context context) {
		BindPhoneCodeDialog bindphonedialog = new BindPhoneCodeDialog(context, "", "");
		bindphonedialog.dismiss();
	}
	/**
	 * 快速登录（空实现）
	 */
	public static void openQuickLoginDialog(Context context) {
	}
	/**
	 * 快速登录（空实现）
	 */
	public static void closeQuickLoginDialog(Context context) {
	}
}
