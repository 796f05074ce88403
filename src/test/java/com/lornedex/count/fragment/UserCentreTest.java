/*
 * Exercises the user centre activity and the pages it opens under Robolectric, with every request
 * going to a local account server reached through Host. Each test logs in as a guest through the
 * launch dialogs and opens the centre as the floating window's account button does. It then acts
 * on views by resource name with tap, type and click, and waits on toasts for answers. Results are
 * read from the grid items, the fragment in R.id.content and the LoginInfo preferences, and codes
 * are read back from the server. sent() counts requests to prove a local check stopped one.
 */
package com.lornedex.count.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lornedex.count.dialog.ChangeAccountDialog;
import com.lornedex.count.dialog.LoginSuccessTipDialog;
import com.lornedex.count.dialog.PhoneDialog;
import com.lornedex.count.dialog.QuickLoginAdviseDialog;
import com.lornedex.count.dialog.SmsLoginDialog;
import com.lornedex.count.dialog.WelcomeDialog;
import com.lornedex.count.game.GameWrapper;
import com.lornedex.count.utils.ResourceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import host.Host;

/** The user centre and the pages around it, against the account server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UserCentreTest {

	@Test
	public void gridFollowsTheAccount() {
		login();
		UserInfoActivity centre = centre();
		// A fresh guest has neither phone nor email bound, so both bind items show and there is no
		// password item yet.
		assertEquals("绑定手机\n绑定邮箱\n我的问题\n退出登录\n切换账号\n", items(centre));
		assertTrue(tap(centre, "绑定手机") instanceof BindCellPhoneFragment);
		back(centre);
		assertTrue(tap(centre, "绑定邮箱") instanceof BindEmailFragment);
		back(centre);
		assertTrue(tap(centre, "我的问题") instanceof MyQuestionFragment);
		// The question page fills its count from the server, so the test polls until the text
		// starts with 你有.
		TextView count = Host.view(centre, "countTv");
		Host.waitFor("my questions", () -> count.getText().toString().startsWith("你有"));
		back(centre);
		tap(centre, "退出登录");
		// Cancel in the dialog tagged LogoutDialog must remove it and leave the centre open.
		DialogFragment logout = (DialogFragment) centre.getFragmentManager().findFragmentByTag("LogoutDialog");
		logout.getDialog().findViewById(ResourceHelper.getIdentifier(centre, "R.id.cancelBtn")).performClick();
		Host.idle();
		assertNull(centre.getFragmentManager().findFragmentByTag("LogoutDialog"));
		// Switching account brings back the grid fragment, finishes the centre and shows
		// ChangeAccountDialog over the game.
		assertTrue(tap(centre, "切换账号") instanceof CountFunctionFragment);
		assertTrue(centre.isFinishing());
		assertTrue(Host.dialog() instanceof ChangeAccountDialog);

		// The stand-in always sends show_switch 1; with 0 the last item goes.
		prefs().edit().putInt("show_switch", 0).commit();
		// A new centre reads show_switch again, so the changed preference takes effect only
		// through centre().
		assertEquals("绑定手机\n绑定邮箱\n我的问题\n退出登录\n", items(centre()));
	}

	@Test
	public void bindPhone() {
		String phone = "13709000001";
		login();
		UserInfoActivity centre = centre();
		tap(centre, "绑定手机");
		// The request count is taken before the seven-digit number and is unchanged after it, so
		// the format check stops the request locally.
		int sent = sent();
		type(centre, "inputCellPhoneNumEt", "1391234");
		click(centre, "inputIdentifyingCodeBtn");
		assertEquals("请输入正确的手机号", Host.toast());
		assertEquals(sent, sent());
		type(centre, "inputCellPhoneNumEt", phone);
		click(centre, "inputIdentifyingCodeBtn");
		Host.waitFor("验证码发送成功", () -> Host.toast().startsWith("验证码发送成功"));
		// wrong() always differs from the real code, and the bind form must stay open after the
		// error.
		type(centre, "inputIdentifyingCodeEt", wrong(code(phone)));
		click(centre, "bindingBtn");
		Host.waitFor("验证码错误", () -> "验证码错误".equals(Host.toast()));
		assertTrue(content(centre) instanceof BindCellPhoneFragment);

		type(centre, "inputIdentifyingCodeEt", code(phone));
		click(centre, "bindingBtn");
		Host.waitFor("手机绑定成功", () -> "手机绑定成功".equals(Host.toast()));
		assertTrue(content(centre) instanceof CountFunctionFragment);
		// Once a phone is bound, 设置密码 and 更换手机 replace 绑定手机, and tel_status becomes 2; unbindPhone
		// shows it going back to 1.
		assertEquals("设置密码\n更换手机\n绑定邮箱\n我的问题\n退出登录\n切换账号\n", items(centre));
		assertEquals("2", prefs().getString("tel_status", ""));
		// 返回 from the fresh grid closes the centre, as it does before any success.
		click(centre, "cancel_tv");
		assertTrue(centre.isFinishing());
	}

	@Test
	public void bindPhoneWithAnotherAreaCode() {
		login();
		UserInfoActivity centre = centre();
		tap(centre, "绑定手机");
		// tv_86 opens the area code list and item 1 is chosen; the code then sits under 852
		// followed by the number, which code() with its 86 prefix can't find, so the server is
		// asked directly.
		click(centre, "tv_86");
		ListView codes = Host.view(centre, "lv_account");
		codes.getAdapter().getView(1, null, codes).performClick();
		type(centre, "inputCellPhoneNumEt", "61230002");
		click(centre, "inputIdentifyingCodeBtn");
		Host.waitFor("the code", () -> Host.server().code("85261230002") != null);
		type(centre, "inputIdentifyingCodeEt", Host.server().code("85261230002"));
		click(centre, "bindingBtn");
		Host.waitFor("手机绑定成功", () -> "手机绑定成功".equals(Host.toast()));
	}

	@Test
	public void phoneBoundElsewhereGetsNoCode() throws Exception {
		String phone = "13709000002";
		// Two outside requests run before this login, the second using the code the first
		// produced. The centre's own code request for the same phone must then be refused and
		// leave no code.
		request("c=login2&t=6&st=1&ac=86&p=86" + phone);
		request("c=login2&t=9&ac=86&p=86" + phone + "&code=" + code(phone));
		login();
		UserInfoActivity centre = centre();
		tap(centre, "绑定手机");
		type(centre, "inputCellPhoneNumEt", phone);
		click(centre, "inputIdentifyingCodeBtn");
		Host.waitFor("该手机已被注册", () -> "该手机已被注册".equals(Host.toast()));
		assertNull(code(phone));
	}

	@Test
	public void unbindPhone() {
		String phone = "13709000003";
		login();
		UserInfoActivity centre = centre();
		bindPhone(centre, phone);
		tap(centre, "更换手机");
		// The bound number is shown masked, ending in **** and its last four digits.
		assertTrue(((TextView) Host.view(centre, "phonenumber")).getText().toString().endsWith("****0003"));
		click(centre, "remonvephoneinputIdentifyingCodeBtn");
		Host.waitFor("验证码发送成功！", () -> "验证码发送成功！".equals(Host.toast()));
		type(centre, "removephone_verification_code", wrong(code(phone)));
		click(centre, "removephonebindingBtn");
		// A wrong code must fail the unbind and keep the page open for another try.
		Host.waitFor("手机号码解绑失败！", () -> "手机号码解绑失败！".equals(Host.toast()));

		type(centre, "removephone_verification_code", code(phone));
		click(centre, "removephonebindingBtn");
		Host.waitFor("手机号码解绑成功", () -> "手机号码解绑成功".equals(Host.toast()));
		assertTrue(content(centre) instanceof CountFunctionFragment);
		assertEquals("1", prefs().getString("tel_status", ""));
		// After the unbind, 绑定手机 is back while 设置密码 stays first.
		assertTrue(items(centre).startsWith("设置密码\n绑定手机\n"));
	}

	@Test
	public void unbindCodeRefusedIsNotShownAsSent() throws Exception {
		login();
		UserInfoActivity centre = centre();
		bindPhone(centre, "13709000007");
		// The session ends on the server before the unbind code is asked for.
		request("c=login2&t=3&s=" + GameWrapper.getSessionId(Host.app()));
		tap(centre, "更换手机");
		click(centre, "remonvephoneinputIdentifyingCodeBtn");
		// The refused code request must show 稍后重试！ rather than a sent toast.
		Host.waitFor("稍后重试！", () -> "稍后重试！".equals(Host.toast()));
	}

	@Test
	public void answersReachingALeftPageKeepWhatSucceeded() {
		String phone = "13709000006", email = "left@example.com";
		login();
		UserInfoActivity centre = centre();
		// The requests wait here; the player leaves each page before its answer arrives.
		List<Runnable> requests = new ArrayList<Runnable>();
		ShadowPausedAsyncTask.overrideExecutor(requests::add);
		tap(centre, "绑定手机");
		type(centre, "inputCellPhoneNumEt", phone);
		click(centre, "inputIdentifyingCodeBtn");
		// This answer arrives while the page is still open, so the code is on the server for the
		// next visit.
		send(requests);
		leave(centre, requests);
		tap(centre, "绑定手机");
		type(centre, "inputCellPhoneNumEt", phone);
		type(centre, "inputIdentifyingCodeEt", code(phone));
		click(centre, "bindingBtn");
		// The bind request is still held when leave returns to the grid; answering it after the
		// page is gone must still store tel_status 2.
		leave(centre, requests);
		assertEquals("2", prefs().getString("tel_status", ""));

		tap(centre, "绑定邮箱");
		type(centre, "inputEmailAddressEt", email);
		click(centre, "getIdentifyingCodeBtn");
		send(requests);
		leave(centre, requests);
		tap(centre, "绑定邮箱");
		type(centre, "inputEmailAddressEt", email);
		type(centre, "inputIdentifyingCodeEt", code(email));
		click(centre, "bindingBtn");
		leave(centre, requests);
		assertEquals("2", prefs().getString("email_status", ""));

		// A new centre, so the grid is built from both bindings and offers 更换手机 and 更换邮箱.
		centre = centre();
		tap(centre, "更换手机");
		click(centre, "remonvephoneinputIdentifyingCodeBtn");
		// Here the unbind code request itself is answered only after the page is left, and a later
		// visit still uses that code.
		leave(centre, requests);
		tap(centre, "更换手机");
		type(centre, "removephone_verification_code", code(phone));
		click(centre, "removephonebindingBtn");
		leave(centre, requests);
		assertEquals("1", prefs().getString("tel_status", ""));
		tap(centre, "更换邮箱");
		click(centre, "remonveemailinputIdentifyingCodeBtn");
		leave(centre, requests);
		tap(centre, "更换邮箱");
		type(centre, "removeemail_verification_code", code(email));
		click(centre, "removeemailbindingBtn");
		leave(centre, requests);
		assertEquals("1", prefs().getString("email_status", ""));
	}

	@Test
	public void bindEmail() {
		String email = "bind@example.com";
		login();
		UserInfoActivity centre = centre();
		tap(centre, "绑定邮箱");
		int sent = sent();
		// bind@example is refused locally: the toast shows and the request count stays the same.
		type(centre, "inputEmailAddressEt", "bind@example");
		click(centre, "getIdentifyingCodeBtn");
		assertEquals("请输入正确的邮箱", Host.toast());
		assertEquals(sent, sent());
		type(centre, "inputEmailAddressEt", email);
		click(centre, "getIdentifyingCodeBtn");
		Host.waitFor("验证码发送成功", () -> Host.toast().startsWith("验证码发送成功"));
		type(centre, "inputIdentifyingCodeEt", wrong(code(email)));
		click(centre, "bindingBtn");
		Host.waitFor("验证码错误", () -> "验证码错误".equals(Host.toast()));

		type(centre, "inputIdentifyingCodeEt", code(email));
		click(centre, "bindingBtn");
		Host.waitFor("邮箱绑定成功", () -> "邮箱绑定成功".equals(Host.toast()));
		assertTrue(content(centre) instanceof CountFunctionFragment);
		// After the email bind 更换邮箱 replaces 绑定邮箱, and 设置密码 shows here too, so either binding
		// brings it.
		assertEquals("设置密码\n绑定手机\n更换邮箱\n我的问题\n退出登录\n切换账号\n", items(centre));
		assertEquals(email, prefs().getString("email", ""));
	}

	@Test
	public void unbindEmail() {
		String email = "unbind@example.com";
		login();
		UserInfoActivity centre = centre();
		tap(centre, "绑定邮箱");
		type(centre, "inputEmailAddressEt", email);
		click(centre, "getIdentifyingCodeBtn");
		Host.waitFor("the code", () -> code(email) != null);
		type(centre, "inputIdentifyingCodeEt", code(email));
		click(centre, "bindingBtn");
		Host.waitFor("邮箱绑定成功", () -> "邮箱绑定成功".equals(Host.toast()));

		tap(centre, "更换邮箱");
		assertEquals("un****@example.com", ((TextView) Host.view(centre, "emailnumber")).getText().toString());
		click(centre, "remonveemailinputIdentifyingCodeBtn");
		Host.waitFor("the code", () -> code(email) != null);
		type(centre, "removeemail_verification_code", wrong(code(email)));
		click(centre, "removeemailbindingBtn");
		// A wrong code must fail the unbind and leave the email bound.
		Host.waitFor("邮箱解绑失败！", () -> "邮箱解绑失败！".equals(Host.toast()));
		type(centre, "removeemail_verification_code", code(email));
		click(centre, "removeemailbindingBtn");
		Host.waitFor("邮箱解绑成功", () -> "邮箱解绑成功".equals(Host.toast()));
		assertTrue(content(centre) instanceof CountFunctionFragment);
		assertEquals("1", prefs().getString("email_status", ""));
		assertTrue(items(centre).contains("绑定邮箱"));
	}

	@Test
	public void setThenChangePassword() {
		login();
		UserInfoActivity centre = centre();
		bindPhone(centre, "13709000004");
		tap(centre, "设置密码");
		// With no password yet the old-password row is hidden, so a new password alone is enough.
		assertEquals(View.GONE, Host.view(centre, "rl_old_pwd").getVisibility());
		int sent = sent();
		click(centre, "changeBtn");
		assertEquals("请填写新密码！", Host.toast());
		type(centre, "inputNewPwdEt", "12345");
		click(centre, "changeBtn");
		// Five characters fail the length check; empty, length and match are checked in that
		// order, and none of them sends a request, as the unchanged count shows.
		assertEquals("密码长度应在6位以上30位以下！", Host.toast());
		type(centre, "inputNewPwdEt", "secret1");
		type(centre, "inputAgainPwdEt", "secret2");
		click(centre, "changeBtn");
		assertEquals("密码不一致！", Host.toast());
		assertEquals(sent, sent());
		type(centre, "inputAgainPwdEt", "secret1");
		click(centre, "changeBtn");
		Host.waitFor("修改密码成功", () -> "修改密码成功".equals(Host.toast()));
		assertTrue(content(centre) instanceof CountFunctionFragment);

		// The account has a password now: the next change asks for it.
		tap(centre, "修改密码");
		assertEquals(View.VISIBLE, Host.view(centre, "rl_old_pwd").getVisibility());
		type(centre, "inputNewPwdEt", "secret3");
		type(centre, "inputAgainPwdEt", "secret3");
		sent = sent();
		click(centre, "changeBtn");
		assertEquals("请填写旧密码！", Host.toast());
		assertEquals(sent, sent());
		// A wrong old password passes the local checks and is refused by the server with 密码错误.
		type(centre, "inputOldPwdEt", "secret2");
		click(centre, "changeBtn");
		Host.waitFor("密码错误", () -> "密码错误".equals(Host.toast()));
		type(centre, "inputOldPwdEt", "secret1");
		click(centre, "changeBtn");
		Host.waitFor("修改密码成功", () -> "修改密码成功".equals(Host.toast()));
		assertTrue(content(centre) instanceof CountFunctionFragment);
	}

	@Test
	public void logout() {
		login();
		UserInfoActivity centre = centre();
		tap(centre, "退出登录");
		DialogFragment logout = (DialogFragment) centre.getFragmentManager().findFragmentByTag("LogoutDialog");
		logout.getDialog().findViewById(ResourceHelper.getIdentifier(centre, "R.id.logoutBtn")).performClick();
		Host.idle();
		assertTrue(centre.isFinishing());
		// Logout broadcasts wsm.game.le.takeout and clears the stored session id to an empty
		// string.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> "wsm.game.le.takeout".equals(i.getAction())));
		assertEquals("", GameWrapper.getSessionId(Host.app()));
		// The next start asks for a login again.
		Host.launch();
		Host.waitDialog(WelcomeDialog.class);
		Host.settle();
	}

	@Test
	public void browserOpensItsUrl() {
		String home = "http://" + Host.server().hostPort() + "/home";
		// The url push opens a page only with yaner set to ok; pushWithoutItsMarkOpensNothing
		// sends the same actions without it.
		Host.app().sendBroadcast(new Intent("xy.game.le.url.action").putExtra("yaner", "ok").putExtra("url", home));
		Host.idle();
		BrowserActivity page = started(BrowserActivity.class);
		assertEquals(home, shadowOf((WebView) Host.view(page, "webView")).getLastLoadedUrl());
		Host.view(page, "iv_webview").performClick();
		assertTrue(page.isFinishing());

		Host.launch();
		Host.click(Host.waitDialog(WelcomeDialog.class), "rl_phone_login");
		PhoneDialog phone = Host.waitDialog(PhoneDialog.class);
		Host.type(phone, "et_phone", "13709000005");
		Host.click(phone, "tv_phone_next");
		// The service policy link on the SMS login dialog opens a fixed agreement address, not one
		// on the test server.
		Host.click(Host.waitDialog(SmsLoginDialog.class), "Servicepolicy");
		page = started(BrowserActivity.class);
		assertEquals("http://www.gameportal.example/agreement.html",
				shadowOf((WebView) Host.view(page, "webView")).getLastLoadedUrl());
		Host.settle();
	}

	@Test
	public void pushWithoutItsMarkOpensNothing() {
		for (String action : new String[] { "xy.game.le.second.page.action", "xy.game.le.thrid.page.action",
				"xy.game.le.url.action" }) {
			// Only the url extra is sent, without yaner, so no activity may start for any of the
			// three actions.
			Host.app().sendBroadcast(new Intent(action).putExtra("url", "http://a.example/"));
			Host.idle();
			assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		}
	}

	@Test
	public void cdKeyCancelCloses() {
		// Built with no intent extras; its content must still be CdKeyFragment, and cancel
		// finishes it.
		CdKeyVerifyActivity screen = Robolectric.buildActivity(CdKeyVerifyActivity.class).setup().get();
		assertTrue(content(screen) instanceof CdKeyFragment);
		Host.view(screen, "cancelButton").performClick();
		assertTrue(screen.isFinishing());
	}

	/**
	 * The full bind with the right code; it waits for the code to reach the server before typing
	 * it.
	 */
	private static void bindPhone(UserInfoActivity centre, String phone) {
		tap(centre, "绑定手机");
		type(centre, "inputCellPhoneNumEt", phone);
		click(centre, "inputIdentifyingCodeBtn");
		Host.waitFor("the code", () -> code(phone) != null);
		type(centre, "inputIdentifyingCodeEt", code(phone));
		click(centre, "bindingBtn");
		Host.waitFor("手机绑定成功", () -> "手机绑定成功".equals(Host.toast()));
	}

	private static String code(String phoneOrEmail) {
		// Phones are looked up with an 86 prefix and emails as given: 13709000001 becomes
		// 8613709000001. It returns null while the server holds no code, which the waits and
		// phoneBoundElsewhereGetsNoCode rely on.
		return Host.server().code(phoneOrEmail.contains("@") ? phoneOrEmail : "86" + phoneOrEmail);
	}

	/** How many requests the stand-in has had. */
	private static int sent() {
		return Host.server().requests().size();
	}

	private static String wrong(String code) {
		// Returns any six digits other than the real code: 000000, or 111111 when the code is
		// 000000.
		return code.equals("000000") ? "111111" : "000000";
	}

	// --- the player's steps ---

	/** The guest quick login from the launch, until the login tip has closed. */
	private static void login() {
		Host.launch();
		Host.click(Host.waitDialog(WelcomeDialog.class), "rl_quick_game");
		Host.click(Host.waitDialog(QuickLoginAdviseDialog.class), "tv_quick");
		Host.waitDialog(LoginSuccessTipDialog.class);
		// Advances the main looper clock by three seconds so tasks the tip posted with a delay run
		// before the test goes on.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
	}

	/** The user centre as the floating window's account button opens it. */
	private static UserInfoActivity centre() {
		// Robolectric only records the start, so the intent is taken from the application and the
		// activity is built from it by hand.
		GameWrapper.lorneDexIntoUserCenter(Host.app());
		Host.idle();
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(UserInfoActivity.class.getName(), intent.getComponent().getClassName());
		UserInfoActivity centre = Robolectric.buildActivity(UserInfoActivity.class, intent).setup().get();
		Host.idle();
		return centre;
	}

	/**
	 * Each grid item is a map; its Text values are joined with a newline after each, so a whole
	 * grid compares as one string.
	 */
	private static String items(UserInfoActivity centre) {
		GridView grid = Host.view(centre, "gridView");
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			out.append(((Map<?, ?>) grid.getAdapter().getItem(i)).get("Text")).append('\n');
		}
		return out.toString();
	}

	private static Fragment tap(UserInfoActivity centre, String label) {
		GridView grid = Host.view(centre, "gridView");
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if (label.equals(((Map<?, ?>) grid.getAdapter().getItem(i)).get("Text"))) {
				// The click goes through the item's own view, and Host.idle runs the fragment
				// change before content is read. A missing label fails the test by name.
				grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
				Host.idle();
				return content(centre);
			}
		}
		throw new AssertionError("no " + label);
	}

	private static Fragment content(Activity screen) {
		return screen.getFragmentManager().findFragmentById(ResourceHelper.getIdentifier(screen, "R.id.content"));
	}

	private static void back(UserInfoActivity centre) {
		// cancel_tv on a page must lead back to the grid; on the grid itself it finishes the
		// centre, as bindPhone checks.
		click(centre, "cancel_tv");
		assertTrue(content(centre) instanceof CountFunctionFragment);
	}

	/** Back to the grid, then the page's waiting requests are answered. */
	private static void leave(UserInfoActivity centre, List<Runnable> requests) {
		back(centre);
		send(requests);
	}

	/** Answers the requests waiting now; a request an answer starts waits for the next call. */
	private static void send(List<Runnable> requests) {
		// The list is copied and cleared first, because running a request can add new ones to it;
		// those wait for the next call, while PaymentFragmentTest's send drains them all.
		List<Runnable> waiting = new ArrayList<Runnable>(requests);
		requests.clear();
		for (Runnable request : waiting) {
			request.run();
			Host.idle();
		}
	}

	private static void type(Activity screen, String id, String text) {
		((TextView) Host.view(screen, id)).setText(text);
	}

	private static void click(Activity screen, String id) {
		Host.allowToasts();
		// Idling after the click runs what it posted at once, so the toast of a local refusal can
		// be checked without waitFor.
		Host.view(screen, id).performClick();
		Host.idle();
	}

	private static <T extends Activity> T started(Class<T> type) {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// Checks that the next start is for the expected class, then builds that activity from the
		// recorded intent.
		T screen = Robolectric.buildActivity(type, intent).setup().get();
		Host.idle();
		return screen;
	}

	/** A request to the stand-in from elsewhere (another player's device). */
	private static String request(String query) throws Exception {
		// The stream closes even when reading fails, and the body is decoded as UTF-8.
		try (InputStream in = new URL("http://" + Host.server().hostPort() + "/index.php?" + query).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private static SharedPreferences prefs() {
		// Mode 0 equals Context.MODE_PRIVATE; this is the LoginInfo file that holds show_switch,
		// tel_status, email_status and email.
		return Host.app().getSharedPreferences("LoginInfo", 0);
	}
}
