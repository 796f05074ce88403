/*
 * Checks that FragmentFactory.getInstanceByIndex returns a new fragment of the expected class for
 * each index its callers use. The comparison uses getClass, so a subclass would not pass. The
 * Robolectric runner supplies the Android classes the fragments need. The first test covers the
 * grid positions and their swapped forms; the second covers the other indices callers pass.
 */
package com.lornedex.count.utils;

import static org.junit.Assert.assertEquals;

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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Each module index the callers pass gives the screen that index means. */
@RunWith(RobolectricTestRunner.class)
public class FragmentFactoryTest {

	@Test
	public void gridIndicesFollowTheFunctionArrayOrder() {
		// R.array.fuctions: 修改密码, 绑定手机, 绑定邮箱, 我的问题, 退出登录, 切换账号 (5 is handled by the grid).
		assertEquals(ChangePasswordFragment.class, FragmentFactory.getInstanceByIndex(0).getClass());
		assertEquals(BindCellPhoneFragment.class, FragmentFactory.getInstanceByIndex(1).getClass());
		assertEquals(BindEmailFragment.class, FragmentFactory.getInstanceByIndex(2).getClass());
		assertEquals(MyQuestionFragment.class, FragmentFactory.getInstanceByIndex(3).getClass());
		assertEquals(LogoutDialogFragment.class, FragmentFactory.getInstanceByIndex(4).getClass());
		// tel_status / email_status "2" turn the phone and email items into 8 and 9.
		assertEquals(RemoveBoundPhoneFragment.class, FragmentFactory.getInstanceByIndex(8).getClass());
		assertEquals(RemoveBoundEmailFragment.class, FragmentFactory.getInstanceByIndex(9).getClass());
	}

	@Test
	public void otherIndicesGiveTheScreensTheirCallersOpen() {
		// 6, 7, 10, 11, 14 and 15 are the other indices in use; 12 and 13 are not checked.
		assertEquals(CountFunctionFragment.class, FragmentFactory.getInstanceByIndex(6).getClass());
		assertEquals(LoginFragment.class, FragmentFactory.getInstanceByIndex(7).getClass());
		assertEquals(RegisterFragment.class, FragmentFactory.getInstanceByIndex(10).getClass());
		assertEquals(ForgetPwdFragment.class, FragmentFactory.getInstanceByIndex(11).getClass());
		assertEquals(PhoneFragment.class, FragmentFactory.getInstanceByIndex(14).getClass());
		assertEquals(LoginPagerFragment.class, FragmentFactory.getInstanceByIndex(15).getClass());
	}
}
