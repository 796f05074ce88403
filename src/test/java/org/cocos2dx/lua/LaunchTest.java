/*
 * Launches the game with no session and walks the first screen's quick-game path to a successful
 * login. It then launches again and expects the session login to run. The LoginInfo preferences
 * show both that the area codes arrived and that the session login got its reply.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.lornedex.count.dialog.LoginSuccessTipDialog;
import com.lornedex.count.dialog.QuickLoginAdviseDialog;
import com.lornedex.count.dialog.SessionLoginDialog;
import com.lornedex.count.dialog.WelcomeDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import host.Host;

/** The launch opens the SDK's first screen. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Test
	public void launchShowsChooserThenSessionLoginOnceLoggedIn() {
		Host.launch();
		Dialog chooser = Host.waitDialog(WelcomeDialog.class);
		Host.waitFor("area codes", () -> Host.app().getSharedPreferences("LoginInfo", 0).contains("area_codes"));
		// The area codes are stored as name#code pairs joined by ", ", in the order the server
		// sent them.
		assertEquals("中国#86, 香港#852, 澳门#853, 台湾#886, 美国#1",
				Host.app().getSharedPreferences("LoginInfo", 0).getString("area_codes", ""));
		assertTrue(Host.texts(chooser.getWindow().getDecorView()).contains("快速游戏"));

		Host.click(chooser, "rl_quick_game");
		Host.click(Host.waitDialog(QuickLoginAdviseDialog.class), "tv_quick");
		Host.waitDialog(LoginSuccessTipDialog.class);

		// Dialogs shown so far are counted; the wait below looks only past this index, so the
		// SessionLoginDialog must come from the relaunch.
		int shown = ShadowDialog.getShownDialogs().size();
		Host.launch();
		Host.waitFor("the session login", () -> ShadowDialog.getShownDialogs().subList(shown, ShadowDialog.getShownDialogs().size())
				.stream().anyMatch(d -> d instanceof SessionLoginDialog));
		Host.waitFor("the session login's reply", () -> Host.app().getSharedPreferences("LoginInfo", 0).contains("sessionid"));
	}
}
