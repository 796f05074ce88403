package com.lornedex.count.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.lornedex.count.fragment.UserInfoActivity;
import com.lornedex.count.utils.ConstUtils;
import com.lornedex.lib.WSMLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import host.Host;

/** J14: the floating window and where its buttons go. */
@RunWith(RobolectricTestRunner.class)
public class FloatWindowTest {

	@Test
	public void logoMenuOpensCentreQuestionsForumAndHome() {
		String site = "http://" + Host.server().hostPort();
		SharedPreferences properties = Host.app().getSharedPreferences(ConstUtils.PropertiesInfo, 0);
		// The game's login page asks the server for the game info (home page and forum).
		Robolectric.buildActivity(WSMLoginActivity.class).setup();
		Host.waitFor("the game info", () -> properties.contains(ConstUtils.BBS));

		FxService fx = Robolectric.buildService(FxService.class).create().get();
		assertTrue(fx.mFloatLayout.isAttachedToWindow());
		assertNotNull(fx.mFloatView.getBackground());
		assertEquals(View.GONE, fx.mFunctionLayout.getVisibility());
		fx.mFloatView.performClick();
		assertEquals(View.VISIBLE, fx.mFunctionLayout.getVisibility());
		assertEquals("账号\n客服\n论坛\n官网\n", Host.texts(fx.mFunctionLayout));

		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		fx.mAccountBtn.performClick();
		Host.idle();
		assertEquals(View.GONE, fx.mFunctionLayout.getVisibility());
		Intent opened = app.getNextStartedActivity();
		assertEquals(UserInfoActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("listFrame", opened.getStringExtra("flag"));

		fx.question.performClick();
		Host.idle();
		opened = app.getNextStartedActivity();
		assertEquals(UserInfoActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("questionFrame", opened.getStringExtra("flag"));

		fx.mMainPageBtn.performClick();
		opened = app.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals(site + "/bbs", opened.getDataString());
		fx.mForumBtn.performClick();
		assertEquals(site + "/home", app.getNextStartedActivity().getDataString());
	}
}
