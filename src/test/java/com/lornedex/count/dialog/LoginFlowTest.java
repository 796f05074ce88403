/*
 * Drives each login path end to end through the real dialogs, against the account server that Host
 * provides. Each test launches the app, presses views by id name, waits for the expected toast and
 * dialog, and then checks three things: the last request the server received, the LoginInfo
 * preferences, and the local account database. The static helpers at the bottom are shared with
 * SessionFlowTest. They depend on server being set in setUp, and press, toast and refused must be
 * used together so that only toasts from the current click are matched.
 */
package com.lornedex.count.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.lornedex.count.bean.AccountBean;
import com.lornedex.count.dialog.db.DownLoadDao;
import com.lornedex.count.service.FxService;
import org.apache.commons.codec.digest.DigestUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import host.Host;
import standin.AccountServer;

/** The dialog login flow from the launch, against the account server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {
	/**
	 * Static so the helpers and SessionFlowTest can reach it. It is reassigned before every test
	 * from Host.server().
	 */
	static AccountServer server;

	@Before
	public void setUp() {
		server = Host.server();
	}

	@After
	public void tearDown() {
		Host.settle();
	}

	@Test
	public void chooserLoadsTheAreaCodesThePhoneScreenOffers() throws Exception {
		Host.launch();
		Dialog chooser = Host.waitDialog(WelcomeDialog.class);
		// The area codes arrive after launch and are stored under area_codes. The phone screen's
		// list is built from that key, so the test waits for it before opening the screen.
		Host.waitFor("area codes", () -> prefs().contains("area_codes"));
		assertEquals(View.VISIBLE, Host.view(chooser, "rl_quick_game").getVisibility());
		press(chooser, "rl_phone_login");
		Dialog phone = Host.waitDialog(PhoneDialog.class);
		// With no number typed, the next button starts disabled.
		assertFalse(Host.view(phone, "tv_phone_next").isEnabled());
		// Opens the area-code list on the phone screen. The server supplies five codes.
		press(phone, "tv_8666");
		ListView codes = Host.view(phone, "lv_account");
		assertEquals(5, codes.getAdapter().getCount());
		// Row 1 is +852. Clicking the view the adapter builds for it must select that code on the
		// screen.
		codes.getAdapter().getView(1, null, codes).performClick();
		assertTrue(Host.texts(phone.getWindow().getDecorView()).contains("+852"));
		Host.type(phone, "et_phone", "61230001");
		press(phone, "tv_phone_next");
		toast("验证码发送成功");
		Dialog sms = Host.waitDialog(SmsLoginDialog.class);
		// The area code goes out on its own as ac, and is also prefixed to the typed number in p:
		// 852 followed by 61230001 gives 85261230001.
		assertRequest("t=6 st=1 ac=852 p=85261230001");
		assertTrue(Host.texts(sms.getWindow().getDecorView()).contains("即将验证手机号: +852 61230001"));
	}

	@Test
	public void guestQuickLogin() throws Exception {
		Host.launch();
		Dialog tip = quickLogin();
		toast("登录成功");
		// The guest login sends the device id the app stored under Uuid in the PropertiesInfo
		// preferences.
		assertRequest("c=login2 t=1 pack=3 uuid="
				+ Host.app().getSharedPreferences("PropertiesInfo", 0).getString("Uuid", null));
		String guest = prefs().getString("tmp_user_name", null);
		assertNotNull(prefs().getString("tmpsessionid", null));
		assertTrue(Host.texts(tip.getWindow().getDecorView()).contains("游客 " + guest + "，欢迎进入游戏"));
		assertAccount("tmp", guest);
	}

	@Test
	public void newPhoneRegistersWithTheSmsCode() throws Exception {
		Host.launch();
		press(Host.waitDialog(WelcomeDialog.class), "rl_phone_login");
		Dialog phone = Host.waitDialog(PhoneDialog.class);
		Host.type(phone, "et_phone", "13700000301");
		press(phone, "tv_phone_next");
		toast("验证码发送成功");
		Dialog sms = Host.waitDialog(SmsLoginDialog.class);
		// Reads the code the server issued for the full number, 86 followed by 13700000301, so the
		// test can type it like a player would.
		String code = server.code("8613700000301");
		Host.type(sms, "et_sms", code);
		// A correct code alone is not enough: until agreepolicy is checked, the press only shows
		// the toast and sends nothing.
		refused(sms, "tv_phone_next", "请同意服务条款和隐私条款！");
		((CheckBox) Host.view(sms, "agreepolicy")).setChecked(true);
		press(sms, "tv_phone_next");
		Dialog tip = Host.waitDialog(RegisterSuccessTipDialog.class);
		assertRequest("t=9 p=8613700000301 code=" + code);
		assertNotNull(prefs().getString("phonesessionid", null));
		assertEquals("8613700000301", prefs().getString("phone", null));
		assertAccount("phone", "8613700000301");
		assertTrue(Host.texts(tip.getWindow().getDecorView()).contains("欢迎进入游戏"));
		// the register tip, like the login tip, tells the game after 3 s: the floating window opens
		later(3);
		assertFalse(tip.isShowing());
		assertEquals(FxService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
		// the unverified account then gets the real-name check
		Host.waitDialog(BindIdDialog.class);
	}

	@Test
	public void phoneSmsCodeLogin() throws Exception {
		phoneAccount("13700000401", null);
		Dialog login = phoneScreen("13700000401");
		// A wrong code must be rejected by the server with a toast, and the same dialog must stay
		// usable for a second attempt.
		Host.type(login, "et_sms", "12345");
		press(login, "tv_phone_next");
		toast("验证码错误");
		String code = server.code("8613700000401");
		Host.type(login, "et_sms", code);
		press(login, "tv_phone_next");
		Host.waitDialog(LoginSuccessTipDialog.class);
		toast("登录成功");
		assertRequest("t=7 p=8613700000401 code=" + code);
		assertEquals("8613700000401", prefs().getString("phone", null));
		assertNotNull(prefs().getString("phonesessionid", null));
		assertAccount("phone", "8613700000401");
	}

	@Test
	public void phonePasswordLogin() throws Exception {
		phoneAccount("13700000501", "secret501");
		Dialog login = phoneScreen("13700000501");
		// ll_psw switches the login screen to password mode. In that mode the et_phone field takes
		// the password.
		press(login, "ll_psw");
		Host.type(login, "et_phone", "wrong501");
		press(login, "tv_phone_next");
		toast("密码错误");
		Host.type(login, "et_phone", "secret501");
		press(login, "tv_phone_next");
		Host.waitDialog(LoginSuccessTipDialog.class);
		toast("登录成功");
		// The password travels only as its MD5 hex digest, never as plain text.
		assertRequest("t=8 p=8613700000501 pwd=" + DigestUtils.md5Hex("secret501"));
		assertAccount("phone", "8613700000501");
	}

	@Test
	public void emailLogin() throws Exception {
		emailAccount("j6.first-last@example.com", "secret6");
		Host.launch();
		press(Host.waitDialog(WelcomeDialog.class), "rl_email_login");
		Dialog email = Host.waitDialog(EmailLoginDialog.class);
		// An address without @ is refused locally. A well-formed but unknown address goes to the
		// server, which answers that it is not registered.
		Host.type(email, "et_phone", "j6-at-example.com");
		refused(email, "tv_phone_next", "请输入正确的邮箱账号!");
		Host.type(email, "et_phone", "nobody@example.com");
		press(email, "tv_phone_next");
		toast("该邮箱未注册，请先注册！");
		Host.type(email, "et_phone", "j6.first-last@example.com");
		press(email, "tv_phone_next");
		Dialog prepare = Host.waitDialog(EmailLoginPrepareDialog.class);
		Host.type(prepare, "et_phone", "secret6");
		press(prepare, "tv_phone_next");
		Host.waitDialog(LoginSuccessTipDialog.class);
		toast("登录成功");
		assertRequest("t=10 e=j6.first-last@example.com pwd=" + DigestUtils.md5Hex("secret6"));
		assertEquals("j6.first-last@example.com", prefs().getString("email", null));
		assertNotNull(prefs().getString("emailsessionid", null));
		assertAccount("email", "j6.first-last@example.com");
	}

	@Test
	public void emailRegister() throws Exception {
		Host.launch();
		press(Host.waitDialog(WelcomeDialog.class), "rl_email_login");
		press(Host.waitDialog(EmailLoginDialog.class), "tv_register_email");
		Dialog register = Host.waitDialog(EmailRegisterDialog.class);
		Host.type(register, "et_email", "j7.first+x@example.com");
		Host.type(register, "et_psw", "123");
		// 123 has 3 characters, below the allowed 6 to 16, so no request is sent.
		refused(register, "tv_phone_next", "密码长度应在6位以上16位以下！");
		Host.type(register, "et_psw", "secret7");
		press(register, "tv_phone_next");
		Dialog pre = Host.waitDialog(EmailRegisterPreDialog.class);
		assertRequest("t=11 st=1 e=j7.first+x@example.com");
		String code = server.code("j7.first+x@example.com");
		Host.type(pre, "et_sms", code);
		refused(pre, "tv_phone_next", "请同意服务条款和隐私条款！");
		((CheckBox) Host.view(pre, "agreepolicy")).setChecked(true);
		press(pre, "tv_phone_next");
		Host.waitDialog(RegisterSuccessTipDialog.class);
		toast("注册成功");
		// Registration sends the code and the MD5 of the password together in one t=12 request.
		assertRequest("t=12 e=j7.first+x@example.com code=" + code + " pwd=" + DigestUtils.md5Hex("secret7"));
		assertNotNull(prefs().getString("emailsessionid", null));
		assertAccount("email", "j7.first+x@example.com");
	}

	@Test
	public void forgotPasswordByPhone() throws Exception {
		phoneAccount("13700000801", "old801");
		press(phoneScreen("13700000801"), "tv_forget_psw");
		Dialog forget = Host.waitDialog(ForgetPwdDialog.class);
		// Pressing next before a code has been requested or typed is refused locally.
		refused(forget, "tv_phone_next", "请输入验证码");
		// the phone check takes the number with its country prefix too: it is sent once, not twice
		Host.type(forget, "et_phone", "+8613700000801");
		press(forget, "tv_sms_timer");
		toast("验证码发送成功");
		// The + and 86 typed by the player are not added again: p is 8613700000801, not
		// 868613700000801, and ac is 86.
		assertRequest("t=6 st=3 ac=86 p=8613700000801");
		Host.type(forget, "et_sms", server.code("8613700000801"));
		press(forget, "tv_phone_next");
		toast("已发送密码");
		Dialog login = Host.waitDialog(LoginDialog.class);
		assertRequest("t=15 ac=86 p=8613700000801");
		assertEquals(View.VISIBLE, Host.view(login, "rl_psw_login").getVisibility());
		assertTrue(Host.texts(login.getWindow().getDecorView()).contains("即将登录手机号: +86 13700000801"));
		// After the t=15 reset, the password the server holds equals the value server.code returns
		// for that number, so the test types that value as the new password.
		Host.type(login, "et_phone", server.code("8613700000801"));
		press(login, "tv_phone_next");
		Host.waitDialog(LoginSuccessTipDialog.class);
		toast("登录成功");
		assertRequest("t=8 p=8613700000801");
	}

	@Test
	public void forgotPasswordByEmail() throws Exception {
		emailAccount("j8.first@example.com", "old8");
		Host.launch();
		press(Host.waitDialog(WelcomeDialog.class), "rl_email_login");
		Dialog email = Host.waitDialog(EmailLoginDialog.class);
		Host.type(email, "et_phone", "j8.first@example.com");
		press(email, "tv_phone_next");
		press(Host.waitDialog(EmailLoginPrepareDialog.class), "tv_email_forget");
		Dialog forget = Host.waitDialog(ForgetPwdDialog.class);
		press(forget, "tv_sms_timer");
		toast("验证码发送成功");
		assertRequest("t=11 st=3 e=j8.first@example.com");
		Host.type(forget, "et_sms", "12345");
		press(forget, "tv_phone_next");
		toast("验证码错误");
		Host.type(forget, "et_sms", server.code("j8.first@example.com"));
		press(forget, "tv_phone_next");
		toast("已发送密码");
		Host.waitDialog(EmailLoginDialog.class);
		assertRequest("t=16 e=j8.first@example.com");
		// The email code the server issued has 6 characters.
		assertEquals(6, server.code("j8.first@example.com").length());
	}

	// ---- shared steps (also used by SessionFlowTest) ----

	static SharedPreferences prefs() {
		// LoginInfo with mode 0 (MODE_PRIVATE) is where the login dialogs store sessions, names
		// and the area-code list.
		return Host.app().getSharedPreferences("LoginInfo", 0);
	}

	/** Lets the given seconds pass on the main thread (delayed handlers run). */
	static void later(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	static void press(Dialog dialog, String id) {
		// Clearing old toasts before the click means a later toast check can only match a toast
		// raised by this click.
		Host.allowToasts();
		ShadowToast.reset();
		Host.click(dialog, id);
	}

	static void toast(String text) {
		// Polls until the most recent toast has exactly this text. If Host.waitFor never sees it,
		// the wait fails.
		Host.waitFor("toast " + text, () -> text.equals(Host.toast()));
	}

	/** A button the code guards: its message shows and no request goes out. */
	static void refused(Dialog dialog, String id, String message) {
		// Settling first lets earlier requests finish, so the count taken next already includes
		// them.
		Host.settle();
		long sent = playerRequests();
		press(dialog, id);
		toast(message);
		// Settling again gives a request wrongly started by the press time to arrive before the
		// count is compared.
		Host.settle();
		assertEquals(sent, playerRequests());
	}

	/** The requests sent so far, less the start's own (game info and area codes). */
	static long playerRequests() {
		// A request without a c key gives null, which matches neither "game" nor "config", so it
		// is counted as a player request.
		return server.requests().stream().filter(q -> !"game".equals(q.get("c")) && !"config".equals(q.get("c"))).count();
	}

	/** The newest request holds these "key=value" pairs. */
	static void assertRequest(String pairs) {
		List<Map<String, String>> sent = server.requests();
		// Only the newest request is checked. If no request has been sent yet, get(-1) throws.
		Map<String, String> last = sent.get(sent.size() - 1);
		for (String pair : pairs.split(" ")) {
			// Splitting with limit 2 keeps any later = in the value. Every pair must contain =,
			// otherwise kv[1] throws. Since pairs are split on spaces, a value cannot contain a
			// space. For example, t=6 is checked as last.get("t") equal to "6".
			String[] kv = pair.split("=", 2);
			assertEquals(pair + " in " + last, kv[1], last.get(kv[0]));
		}
	}

	/** The local account database holds a row of this type and shown name. */
	static void assertAccount(String type, String showName) {
		// Scans every stored row and stops at the first one whose type and shown name both match.
		for (AccountBean account : new DownLoadDao(Host.app()).queryInfo()) {
			if (type.equals(account.getType()) && showName.equals(account.getShowName())) {
				return;
			}
		}
		throw new AssertionError("no " + type + " account " + showName);
	}

	/** From the launch: a guest login on the first screen; returns the login tip. */
	public static Dialog quickLogin() {
		// Pressing rl_quick_game and then tv_quick is the whole guest path. The login tip dialog
		// is returned so callers can check its text.
		press(Host.waitDialog(WelcomeDialog.class), "rl_quick_game");
		press(Host.waitDialog(QuickLoginAdviseDialog.class), "tv_quick");
		return Host.waitDialog(LoginSuccessTipDialog.class);
	}

	/** From the launch: the phone screen with a registered number, which sends a code and opens the login screen. */
	static Dialog phoneScreen(String number) {
		Host.launch();
		press(Host.waitDialog(WelcomeDialog.class), "rl_phone_login");
		Dialog phone = Host.waitDialog(PhoneDialog.class);
		Host.type(phone, "et_phone", number);
		press(phone, "tv_phone_next");
		toast("验证码发送成功");
		return Host.waitDialog(LoginDialog.class);
	}

	/** Another device registered this number (and set a password) on the server before. */
	static void phoneAccount(String number, String password) throws Exception {
		// Sets up the account directly over HTTP without the app: t=6 with st=1 requests a code,
		// t=9 registers with it and returns a sessionid, and t=4 sets the MD5 password using that
		// session.
		call("c=login2&t=6&st=1&ac=86&p=86" + number);
		String session = call("c=login2&t=9&ac=86&p=86" + number + "&code=" + server.code("86" + number))
				.getString("sessionid");
		if (password != null) {
			call("c=login2&t=4&s=" + session + "&np=" + DigestUtils.md5Hex(password));
		}
	}

	static void emailAccount(String email, String password) throws Exception {
		// The same steps for email: t=11 with st=1 issues a code, and t=12 registers with that
		// code and the MD5 of the password.
		call("c=login2&t=11&st=1&e=" + email);
		call("c=login2&t=12&e=" + email + "&code=" + server.code(email) + "&pwd=" + DigestUtils.md5Hex(password));
	}

	static JSONObject call(String query) throws Exception {
		// Calls the server's index.php with the query as given, without URL-encoding, and parses
		// the UTF-8 reply as one JSON object. The stream is closed by try-with-resources.
		try (InputStream in = new URL("http://" + server.hostPort() + "/index.php?" + query).openStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}
}
