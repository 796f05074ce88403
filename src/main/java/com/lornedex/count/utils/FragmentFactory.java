/*
 * A single static switch from a module number to a newly built fragment. It keeps no references,
 * so the caller owns the instance and its lifecycle.
 */
package com.lornedex.count.utils;

import android.app.Fragment;

import com.lornedex.count.fragment.BindCellPhoneFragment;
import com.lornedex.count.fragment.BindEmailFragment;
import com.lornedex.count.fragment.ChangePasswordFragment;
import com.lornedex.count.fragment.CountFunctionFragment;
import com.lornedex.count.fragment.ForgetPwdFragment;
import com.lornedex.count.fragment.LoginFragment;
import com.lornedex.count.fragment.LoginPagerFragment;
import com.lornedex.count.fragment.LogoutDialogFragment;
import com.lornedex.count.fragment.MyQuestionFragment;
import com.lornedex.count.fragment.PhoneFragment;
import com.lornedex.count.fragment.RegisterFragment;
import com.lornedex.count.fragment.RemoveBoundEmailFragment;
import com.lornedex.count.fragment.RemoveBoundPhoneFragment;

/**
 * 按模块编号创建 Fragment，每次调用返回新实例。
 *
 * 0 到 5 与 R.array.fuctions 的顺序一致 (CountFunctionFragment 的功能格)：
 * 0 修改密码, 1 绑定手机, 2 绑定邮箱, 3 我的问题, 4 退出登录, 5 切换账号 (由 CountFunctionFragment 自己处理)。
 * 其余编号：6 功能格本身, 7 账号登录, 8 解绑手机, 9 解绑邮箱, 10 注册, 11 忘记密码, 14 手机登录, 15 登录页。
 */
public class FragmentFactory {

	/**
	 * @return 对应的 Fragment；没有对应模块的编号返回 null
	 */
	public static Fragment getInstanceByIndex(int moduleId) {
		// Numbers 5, 12 and 13, and anything outside 0 to 15, fall through to default.
		switch (moduleId) {
		case 0:
			return new ChangePasswordFragment();
		case 1:
			return new BindCellPhoneFragment();
		case 2:
			return new BindEmailFragment();
		case 3:
			return new MyQuestionFragment();
		case 4:
			// Returned as a plain Fragment even though it is a DialogFragment. Whether it appears
			// as a dialog depends on how the caller adds it.
			return new LogoutDialogFragment();
		case 6:
			return new CountFunctionFragment();
		case 7:
			return new LoginFragment();
		case 8:
			return new RemoveBoundPhoneFragment();
		case 9:
			return new RemoveBoundEmailFragment();
		case 10:
			return new RegisterFragment();
		case 11:
			return new ForgetPwdFragment();
		case 14:
			return new PhoneFragment();
		case 15:
			return new LoginPagerFragment();
		default:
			// Callers must check for null, including for 5, which CountFunctionFragment handles
			// itself.
			return null;
		}
	}
}
