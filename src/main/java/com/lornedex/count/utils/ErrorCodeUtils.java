/*
 * Maps server error codes to fixed messages by exact string match.
 */
package com.lornedex.count.utils;

/**
 * 把服务器返回的 errorcode 转成提示文字。
 */
public class ErrorCodeUtils {

	/**
	 * @param errorCode 服务器返回的 errorcode，可能为空
	 * @return 提示文字，从不为 null；未知的错误码返回通用提示
	 */
	public static String parseErrorCode(String errorCode) {
		// Needed because a switch on a null String throws NullPointerException.
		if (errorCode == null) {
			return "请求失败，请稍后重试";
		}
		// Matching is exact, so 10001 with surrounding spaces falls to the default.
		switch (errorCode) {
		case "10001":
			return "密码错误";
		case "10002":
			// ForgetPwdDialog 按 "请输入正确的手机" 识别这条并改写成邮箱提示
			return "账号不存在，请输入正确的手机号或邮箱";
		case "10003":
			return "验证码错误";
		case "10004":
			// ChangeAccountDialog 和 SessionLoginDialog 用 equals 比较这条文字
			return "SessionId过期";
		case "10005":
			return "该手机号或邮箱已被绑定";
		case "10006":
			return "账号已存在";
		case "10007":
			return "参数错误";
		default:
			return "请求失败，请稍后重试";
		}
	}
}
