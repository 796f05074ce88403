/*
 * Follows the floating window from login to its menu targets. After a quick login, 3 s of
 * main-looper time let the game start FxService. The test builds that service from the recorded
 * intent and checks that the logo is attached and the menu is hidden. It then shows that a drag
 * moves the logo without opening the menu, that a tap opens the four-item menu, and where each
 * item leads: two UserInfoActivity screens picked by a flag, and two browser views of the account
 * server's pages.
 */
package com.lornedex.count.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.lornedex.count.dialog.LoginFlowTest;
import com.lornedex.count.fragment.UserInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;

import host.Host;

/** The floating window and where its buttons go. */
@RunWith(RobolectricTestRunner.class)
public class FloatWindowTest {

	@Test
	public void logoMenuOpensCentreQuestionsForumAndHome() {
		// Host.server() also writes the Mod setting. The /home and /bbs addresses checked at the
		// end come from this server's game info.
		String site = "http://" + Host.server().hostPort();
		Host.launch();
		LoginFlowTest.quickLogin();
		// The login tip tells the game after 3 s, and the game opens the floating window.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		// Robolectric only records startService, so the service is created by hand from the
		// recorded intent.
		Intent window = app.getNextStartedService();
		assertEquals(FxService.class.getName(), window.getComponent().getClassName());
		FxService fx = Robolectric.buildService(FxService.class, window).create().get();
		assertTrue(fx.mFloatLayout.isAttachedToWindow());
		assertNotNull(fx.mFloatView.getBackground());
		assertEquals(View.GONE, fx.mFunctionLayout.getVisibility());
		// A drag moves the logo with the finger and leaves the menu as it was.
		touch(fx.mFloatView, MotionEvent.ACTION_DOWN, 10);
		touch(fx.mFloatView, MotionEvent.ACTION_MOVE, 110);
		touch(fx.mFloatView, MotionEvent.ACTION_UP, 110);
		Host.idle();
		assertEquals(100, ((WindowManager.LayoutParams) fx.mFloatLayout.getLayoutParams()).x);
		assertEquals(View.GONE, fx.mFunctionLayout.getVisibility());
		// A down and an up at the same point count as a tap, which opens the menu.
		touch(fx.mFloatView, MotionEvent.ACTION_DOWN, 110);
		touch(fx.mFloatView, MotionEvent.ACTION_UP, 110);
		Host.idle();
		assertEquals(View.VISIBLE, fx.mFunctionLayout.getVisibility());
		// Host.texts lists the visible texts in view-tree order, one per line, so this also fixes
		// the order of the items.
		assertEquals("账号\n客服\n论坛\n官网\n", Host.texts(fx.mFunctionLayout));

		// Each menu button hides the menu and opens UserInfoActivity. The flag extra picks the
		// screen: listFrame for the account button and questionFrame for the question button.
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

		// The test pins each button to the address it opens: mMainPageBtn opens /bbs and mForumBtn
		// opens /home, both as ACTION_VIEW intents.
		fx.mMainPageBtn.performClick();
		opened = app.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals(site + "/bbs", opened.getDataString());
		fx.mForumBtn.performClick();
		assertEquals(site + "/home", app.getNextStartedActivity().getDataString());
	}

	/** A finger on the logo at screen x rawX; the logo follows it, so the touch stays on the logo. */
	private static void touch(View logo, int action, float rawX) {
		// Arguments are downTime 0, eventTime 0, the action, raw x, y 10 and meta state 0. The
		// local point is then fixed at 10,10 so every event lands inside the logo. The event is
		// recycled because it came from the pool.
		MotionEvent event = MotionEvent.obtain(0, 0, action, rawX, 10, 0);
		event.setLocation(10, 10);
		logo.dispatchTouchEvent(event);
		event.recycle();
	}
}
