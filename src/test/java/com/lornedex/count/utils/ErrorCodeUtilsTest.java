/*
 * Fixes the exact texts that parseErrorCode returns for codes other classes compare or search for,
 * and the general text it returns for unknown, empty and null codes.
 */
package com.lornedex.count.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The texts callers compare or search for, and the fallback for codes nobody knows. */
public class ErrorCodeUtilsTest {

	@Test
	public void expiredSessionGivesTheExactTextTheDialogsCompare() {
		// ChangeAccountDialog and SessionLoginDialog reopen the welcome dialog on equals("SessionId过期").
		assertEquals("SessionId过期", ErrorCodeUtils.parseErrorCode("10004"));
	}

	@Test
	public void unknownAccountMentionsAPhoneNumber() {
		// ForgetPwdDialog rewrites this text for email input by looking for "请输入正确的手机".
		assertTrue(ErrorCodeUtils.parseErrorCode("10002").contains("请输入正确的手机"));
	}

	@Test
	public void unknownEmptyOrMissingCodeGivesTheGeneralText() {
		// The same text is expected for an unknown code, an empty string and null, so
		// parseErrorCode must not throw on null.
		assertEquals("请求失败，请稍后重试", ErrorCodeUtils.parseErrorCode("99999"));
		assertEquals("请求失败，请稍后重试", ErrorCodeUtils.parseErrorCode(""));
		assertEquals("请求失败，请稍后重试", ErrorCodeUtils.parseErrorCode(null));
	}
}
