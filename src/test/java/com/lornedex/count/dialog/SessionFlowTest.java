/*
 * Covers what happens after a first login: restarts with a stored session, switching and removing
 * accounts from the change-account dialog, phone binding demanded by the server, the real-name ID
 * check, and the broadcasts sent after success. It reuses LoginFlowTest's static steps, which read
 * LoginFlowTest.server, so setUp must assign that field before any step runs.
 */
package com.lornedex.count.dialog;

import static com.lornedex.count.dialog.LoginFlowTest.assertAccount;
import static com.lornedex.count.dialog.LoginFlowTest.assertRequest;
import static com.lornedex.count.dialog.LoginFlowTest.later;
import static com.lornedex.count.dialog.LoginFlowTest.phoneAccount;
import static com.lornedex.count.dialog.LoginFlowTest.prefs;
import static com.lornedex.count.dialog.LoginFlowTest.press;
import static com.lornedex.count.dialog.LoginFlowTest.quickLogin;
import static com.lornedex.count.dialog.LoginFlowTest.refused;
import static com.lornedex.count.dialog.LoginFlowTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.ListView;

import com.lornedex.count.dialog.db.DownLoadDao;
import com.lornedex.count.service.FxService;
import com.lornedex.count.utils.ConstUtils;
import com.lornedex.count.utils.ResourceHelper;

import org.cocos2dx.lua.AppActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import host.Host;

/** Stored sessions, change account, forced phone binding, real-name check and the success broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class SessionFlowTest {

	@Before
	public void setUp() {
		// The imported helpers read LoginFlowTest.server, so it is set here rather than in a field
		// of this class.
		LoginFlowTest.server = Host.server();
	}

	@After
	public void tearDown() {
		// Clears telforce, which serverForcesPhoneBindingAfterGuestLogin sets on the server, so
		// forced binding does not carry into other tests.
		LoginFlowTest.server.telforce = false;
		Host.settle();
	}

	@Test
	public void storedSessionLogsInAtStartAndAnExpiredOneGoesBackToTheChooser() {
		Host.launch();
		quickLogin();
		String session = prefs().getString("tmpsessionid", null);
		restart();
		// At a restart with a stored guest session, the app logs in by itself with a t=2 request
		// and never shows the chooser.
		Host.waitDialog(LoginSuccessTipDialog.class);
		toast("登录成功");
		assertRequest("t=2 s=" + session + " u=" + prefs().getString("tmp_user_name", null));
		// The auto-login copies the guest session into the generic sessionid key.
		assertEquals(session, prefs().getString("sessionid", null));

		// the server cannot be reached at the next start: after three tries the dialog gives up for the chooser
		restartOffline();
		toast("稍后重试！");
		// Each poll advances the main looper 2 s, so the delays between retries pass without real
		// waiting.
		Host.waitFor("the chooser", () -> {
			later(2);
			return Host.dialog() instanceof WelcomeDialog;
		});

		// Replacing the stored session with an unknown value makes the server report it as
		// expired, and the app then falls back to the chooser.
		prefs().edit().putString("tmpsessionid", "expired").commit();
		restart();
		toast("SessionId过期");
		Host.waitDialog(WelcomeDialog.class);
	}

	@Test
	public void changeAccountSwitchesToAndRemovesStoredAccounts() throws Exception {
		phoneAccount("13700001001", null);
		Host.launch();
		quickLogin();
		String guest = prefs().getString("tmp_user_name", null);
		String guestSession = prefs().getString("tmpsessionid", null);
		// the user centre's change-account button; the chooser from there logs in a phone account
		Host.app().sendBroadcast(new Intent("wsm.change.account"));
		press(Host.waitDialog(ChangeAccountDialog.class), "tv_register_email");
		press(Host.waitDialog(WelcomeDialog.class), "rl_phone_login");
		Dialog phone = Host.waitDialog(PhoneDialog.class);
		Host.type(phone, "et_phone", "13700001001");
		press(phone, "tv_phone_next");
		Dialog login = Host.waitDialog(LoginDialog.class);
		Host.type(login, "et_sms", LoginFlowTest.server.code("8613700001001"));
		press(login, "tv_phone_next");
		Host.waitDialog(LoginSuccessTipDialog.class);
		assertAccount("phone", "8613700001001");
		String phoneSession = prefs().getString("phonesessionid", null);

		Host.app().sendBroadcast(new Intent("wsm.change.account"));
		Dialog change = Host.waitDialog(ChangeAccountDialog.class);
		// iv_change_accout opens the stored-account list, which now holds the guest and the phone
		// account.
		press(change, "iv_change_accout");
		ListView accounts = Host.view(change, "lv_account");
		assertEquals(2, accounts.getAdapter().getCount());
		// Row 1 is the guest here, as the t=2 request with the guest session below shows.
		row(change, 1, "rl_item").performClick();
		press(change, "tv_phone_next");
		Host.waitDialog(LoginSuccessTipDialog.class);
		toast("登录成功");
		assertRequest("t=2 s=" + guestSession + " u=" + guest);
		// Each account type keeps its own last-login time. Logging the guest back in makes the
		// guest time the newest.
		assertTrue(prefs().getLong("tmpCurrentTime", 0) > prefs().getLong("phoneCurrentTime", 0));

		Host.app().sendBroadcast(new Intent("wsm.change.account"));
		change = Host.waitDialog(ChangeAccountDialog.class);
		press(change, "iv_change_accout");
		accounts = Host.view(change, "lv_account");
		// Row 0 is now the phone account. Removing it sends t=3 with its session and deletes its
		// database row, leaving one row in both the database and the list.
		row(change, 0, "iv_email_cancel").performClick();
		Host.settle();
		assertRequest("t=3 s=" + phoneSession);
		assertEquals(1, new DownLoadDao(Host.app()).queryInfo().size());
		assertEquals(1, accounts.getAdapter().getCount());
		// Removing the last stored account leaves nothing to switch to, so the chooser opens and
		// the database is empty.
		row(change, 0, "iv_email_cancel").performClick();
		Host.waitDialog(WelcomeDialog.class);
		assertEquals(0, new DownLoadDao(Host.app()).queryInfo().size());
	}

	@Test
	public void serverForcesPhoneBindingAfterGuestLogin() throws Exception {
		phoneAccount("13700001101", null);
		// With telforce on, the server makes the guest login go straight to phone binding instead
		// of the login tip.
		LoginFlowTest.server.telforce = true;
		Host.launch();
		press(Host.waitDialog(WelcomeDialog.class), "rl_quick_game");
		press(Host.waitDialog(QuickLoginAdviseDialog.class), "tv_quick");
		Dialog bind = Host.waitDialog(BindPhoneDialog.class);
		String guest = prefs().getString("tmp_user_name", null);
		String session = prefs().getString("tmpsessionid", null);
		// 13700001101 was registered by phoneAccount above, so binding it is refused and the
		// player must choose another number.
		Host.type(bind, "et_phone", "13700001101");
		press(bind, "tv_phone_next");
		toast("当前手机号已经被绑定，请使用未绑定过的手机号进行绑定!");
		Host.type(bind, "et_phone", "13700001102");
		press(bind, "tv_phone_next");
		Dialog code = Host.waitDialog(BindPhoneCodeDialog.class);
		// st=2 marks a code sent for binding. The login tests use 1 for registering and 3 for a
		// forgotten password.
		assertRequest("t=6 st=2 p=8613700001102");
		refused(code, "tv_phone_next", "请输入验证码");
		Host.type(code, "et_sms", LoginFlowTest.server.code("8613700001102"));
		press(code, "tv_phone_next");
		Host.waitDialog(LoginSuccessTipDialog.class);
		toast("手机号绑定成功!");
		assertRequest("t=13 p=8613700001102 s=" + session + " u=" + guest);
		// Binding turns the guest session into the phone session and clears tmpsessionid, so the
		// database holds one phone row instead of two.
		assertEquals(session, prefs().getString("phonesessionid", null));
		assertNull(prefs().getString("tmpsessionid", null));
		assertAccount("phone", "8613700001102");
		assertEquals(1, new DownLoadDao(Host.app()).queryInfo().size());
	}

	@Test
	public void unverifiedLoginOpensTheRealNameCheck() throws Exception {
		Host.launch();
		quickLogin();
		// The login tip closes after 3 s, and only then does the real-name check open.
		later(3);
		Dialog id = Host.waitDialog(BindIdDialog.class);
		// This number is refused by the app's own ID check and never reaches the server. The one
		// ending in X below passes that check.
		Host.type(id, "et_id", "110105194912310021");
		refused(id, "tv_phone_next", "您输入的身份证不合法");
		// The receiver is registered before the successful check, so a broadcast sent during it is
		// caught.
		List<Intent> told = listen("wsm.bind.id");
		Host.type(id, "et_id", "11010519491231002X");
		// the name left out: the server refuses the check and the account stays unverified
		press(id, "tv_phone_next");
		toast("身份证号码错误！");
		assertTrue(id.isShowing());
		// The key is either missing or false: a refused check never marks the account as verified.
		assertFalse(Boolean.TRUE.equals(prefs().getAll().get("verify_realname")));
		Host.type(id, "et_name", "张三");
		press(id, "tv_phone_next");
		toast("认证成功");
		assertRequest("c=member t=13 realname=张三 idcard=11010519491231002X u=" + prefs().getString("tmp_user_name", "?"));
		assertFalse(id.isShowing());
		// Idling the looper delivers the pending broadcast before the count is checked.
		Host.idle();
		assertEquals(1, told.size());
		assertEquals(Boolean.TRUE, prefs().getAll().get("verify_realname"));
	}

	@Test
	public void loginTipTellsTheGameWhichOpensTheFloatingWindow() {
		Host.launch();
		Dialog tip = quickLogin();
		// Registered before the 3 s pass, because the tip sends the broadcast when it closes.
		List<Intent> told = listen("wsm.game.le.second.action");
		later(3);
		assertFalse(tip.isShowing());
		assertEquals(1, told.size());
		// The game-side broadcast carries yaner=ok.
		assertEquals("ok", told.get(0).getStringExtra("yaner"));
		assertEquals(FxService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
		// the unverified account then gets the real-name check
		Host.waitDialog(BindIdDialog.class);
	}

	/** A player restarts the game. */
	private static void restart() {
		// Old toasts are cleared so that the toasts checked after a restart come only from the new
		// launch.
		Host.allowToasts();
		ShadowToast.reset();
		Host.launch();
	}

	/** A player restarts the game while the account server cannot be reached. */
	private static void restartOffline() {
		Host.allowToasts();
		ShadowToast.reset();
		// Points the app's server address at port 1 on the local machine, so every request from
		// this launch fails to connect.
		Host.app().getSharedPreferences(ConstUtils.PropertiesInfo, Context.MODE_PRIVATE).edit()
				.putString(ConstUtils.Mod, "127.0.0.1:1").commit();
		// The game activity is built directly after the address is changed, so this launch reads
		// the unreachable address.
		Robolectric.buildActivity(AppActivity.class).setup();
		Host.idle();
	}

	/** A view in a row of the dialog's account list, as the list shows it. */
	private static View row(Dialog change, int position, String id) {
		ListView list = Host.view(change, "lv_account");
		// Builds a new row view through the adapter rather than using the one on screen. Its click
		// handlers are the adapter's own, which is what the test calls.
		return list.getAdapter().getView(position, null, list)
				.findViewById(ResourceHelper.getIdentifier(change.getContext(), id, "id"));
	}

	/** The broadcasts with this action the app sends from now on. */
	private static List<Intent> listen(String action) {
		// Filled as matching broadcasts arrive; the caller reads its size later.
		List<Intent> got = new ArrayList<Intent>();
		Host.app().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				got.add(intent);
			}
		}, new IntentFilter(action));
		return got;
	}
}
