/*
 * Drives the login activity the way the game does: the game activity comes from Host.launch,
 * GameServiceImpl.userLogin starts the activity, and the activity is built from the recorded
 * intent. Fields are filled and clicked by resource-id name. Each click runs the main looper, and
 * replies from the network are awaited with Host.waitFor. server(query) calls the account server
 * directly to set up accounts and codes, and sessionChecks counts what reached the server. hold
 * and answer capture the app's AsyncTask work so the player can leave a screen before any reply
 * arrives.
 */
package com.lornedex.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import com.lornedex.count.dialog.LoginFlowTest;
import com.lornedex.count.fragment.ForgetPwdFragment;
import com.lornedex.count.fragment.LoginFragment;
import com.lornedex.count.fragment.RegisterFragment;
import com.lornedex.count.game.GameServiceImpl;
import com.lornedex.count.utils.ConstUtils;

import org.cocos2dx.lua.AppActivity;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import host.Host;

/** The login activity the game opens through GameService.userLogin, and its fragments. */
@RunWith(RobolectricTestRunner.class)
public class WSMLoginActivityTest {

	@After
	public void tearDown() {
		// Letting every request finish keeps a late reply from one test out of the next test.
		Host.settle();
	}

	@Test
	public void userNameLoginStoresTheSessionAndCloses() throws Exception {
		String name = newName();
		// The account is created directly on the server with mt=2, so the activity only has to log
		// in.
		server("c=regist&mt=2&u=" + name + "&p=secret1");
		WSMLoginActivity login = open();
		assertTrue(shown(login) instanceof LoginFragment);
		// The game info comes from a request the activity makes on opening; the test waits until
		// the game name is stored.
		Host.waitFor("the game info", () -> "测试游戏".equals(props().getString(ConstUtils.GAME_NAME, null)));

		type(login, "inputCountEt", name);
		type(login, "inputPwdEt", "wrong1");
		click(login, "loginBtn");
		Host.waitFor("the error", () -> "密码错误".equals(Host.toast()));
		props().edit().putString(ConstUtils.Mod, "127.0.0.1:1").commit();
		click(login, "loginBtn");
		Host.waitFor("the retry message", () -> "稍后重试！".equals(Host.toast()));
		Host.server();

		type(login, "inputPwdEt", "secret1");
		click(login, "loginBtn");
		// A successful login finishes the activity. The session must be stored, the password must
		// not appear in any stored value, and the second-login broadcast must have been sent.
		Host.waitFor("the activity to close", login::isFinishing);
		String session = loginInfo().getString(ConstUtils.sessionid, "");
		assertFalse(session.isEmpty());
		assertFalse(loginInfo().getAll().containsValue("secret1"));
		assertTrue(sent("wsm.game.le.second.action"));
		assertEquals(name, new GameServiceImpl().getUserName(login));

		// Opened again, it logs in by itself with the stored session.
		int checks = sessionChecks();
		WSMLoginActivity again = open();
		Host.waitFor("the session check", () -> sessionChecks() == checks + 1);
		Host.settle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(again.isFinishing());
		// The automatic login keeps the stored session instead of replacing it.
		assertEquals(session, loginInfo().getString(ConstUtils.sessionid, null));
	}

	@Test
	public void registerSuggestsANameThenRegistersTheTypedOne() throws Exception {
		String name = newName();
		WSMLoginActivity login = open();
		click(login, "fastRegisterTv");
		assertTrue(shown(login) instanceof RegisterFragment);
		TextView suggested = Host.view(login, "inputCountEt");
		// The suggested user+digits name arrives from a request. Waiting for it keeps that reply
		// from overwriting the name typed next.
		Host.waitFor("the suggested name", () -> suggested.getText().toString().matches("user\\d+"));
		type(login, "inputCountEt", name);
		type(login, "inputPwdEt", "secret1");
		type(login, "inputAgainPwdEt", "secret2");
		click(login, "registerBtn");
		// The password mismatch is found on the device, so the toast is there right after the
		// click and needs no wait.
		assertEquals("密码不一致！", Host.toast());

		type(login, "inputAgainPwdEt", "secret1");
		click(login, "registerBtn");
		Host.waitFor("the activity to close", login::isFinishing);
		assertEquals("注册成功", Host.toast());
		assertEquals(name, loginInfo().getString(ConstUtils.UserId, null));
		assertFalse(loginInfo().getString(ConstUtils.sessionid, "").isEmpty());
		assertEquals("1", loginInfo().getString("tel_status", null));
		assertFalse(loginInfo().getAll().containsValue("secret1"));
		assertTrue(sent("wsm.game.le.second.action"));
		// A direct login with the typed password returns status 0, which shows the account really
		// exists on the server.
		assertEquals("0", server("c=login&t=1&u=" + name + "&p=secret1").getString("status"));

		// Clearing LoginInfo removes the stored session, so the activity shows the form instead of
		// logging in by itself.
		loginInfo().edit().clear().commit();
		login = open();
		click(login, "fastRegisterTv");
		type(login, "inputCountEt", name);
		type(login, "inputPwdEt", "secret1");
		type(login, "inputAgainPwdEt", "secret1");
		click(login, "registerBtn");
		Host.waitFor("the error", () -> "账号已存在".equals(Host.toast()));

		// The player leaves before the server answers: the account it made is kept.
		String other = newName();
		// The controller is kept so the screen can be paused, stopped and destroyed before the
		// reply arrives.
		ActivityController<WSMLoginActivity> screen = controller(Host.launch());
		click(screen.get(), "fastRegisterTv");
		TextView field = Host.view(screen.get(), "inputCountEt");
		Host.waitFor("the suggested name", () -> field.getText().toString().matches("user\\d+"));
		type(screen.get(), "inputCountEt", other);
		type(screen.get(), "inputPwdEt", "secret1");
		type(screen.get(), "inputAgainPwdEt", "secret1");
		// Holding starts before the click so the register request is captured. It runs only after
		// the screen is gone, and the account it creates must still be stored.
		List<Runnable> held = hold();
		click(screen.get(), "registerBtn");
		leave(screen);
		answer(held);
		assertEquals(other, loginInfo().getString(ConstUtils.UserId, null));
		assertEquals("0", server("c=login&t=1&u=" + other + "&p=secret1").getString("status"));
	}

	@Test
	public void leavingBeforeTheLoginAnswersKeepsTheLogin() throws Exception {
		String name = newName();
		server("c=regist&mt=2&u=" + name + "&p=secret1");
		ActivityController<WSMLoginActivity> screen = controller(Host.launch());
		type(screen.get(), "inputCountEt", name);
		type(screen.get(), "inputPwdEt", "secret1");
		List<Runnable> held = hold();
		click(screen.get(), "loginBtn");
		leave(screen);
		answer(held);
		assertFalse(loginInfo().getString(ConstUtils.sessionid, "").isEmpty());
	}

	@Test
	public void forgetPasswordSendsANewPassword() throws Exception {
		String name = newName();
		// The address contains ., - and + so encoding matters; e is its URL-encoded form for the
		// direct queries.
		String mail = "first.last-" + name + "+game@mail.example";
		String e = URLEncoder.encode(mail, "UTF-8");
		// Register, then ask for an email code (t=11, st=2), then bind the address with that code
		// (t=14). The code is gone once it has been used.
		String session = server("c=regist&mt=2&u=" + name + "&p=secret1").getString("sessionid");
		server("c=login2&t=11&st=2&e=" + e);
		server("c=login2&t=14&s=" + session + "&u=" + name + "&e=" + e + "&code=" + Host.server().code(mail));
		assertNull(Host.server().code(mail));

		WSMLoginActivity login = open();
		click(login, "forgetPwdTv");
		assertTrue(shown(login) instanceof ForgetPwdFragment);
		type(login, "inputCountEt", name);
		// On the forget-password screen, inputPwdEt holds the phone number or email address, not a
		// password.
		type(login, "inputPwdEt", "other@mail.example");
		click(login, "findPwdBtn");
		Host.waitFor("the error", () -> "手机号或邮箱不存在！".equals(Host.toast()));

		type(login, "inputPwdEt", mail);
		click(login, "findPwdBtn");
		// Success returns to the login page. The server now holds a code for the address, and that
		// code works as the new password in c=login.
		Host.waitFor("the login page", () -> shown(login) instanceof LoginFragment);
		assertNotNull(Host.server().code(mail));
		String sent = Host.server().code(mail);
		assertEquals("0", server("c=login&t=1&u=" + name + "&p=" + sent).getString("status"));

		// Back before the server answers: the request still goes through, the login page stays.
		click(login, "forgetPwdTv");
		type(login, "inputCountEt", name);
		type(login, "inputPwdEt", mail);
		List<Runnable> held = hold();
		click(login, "findPwdBtn");
		click(login, "btn_back");
		answer(held);
		assertTrue(shown(login) instanceof LoginFragment);
		assertFalse(sent.equals(Host.server().code(mail)));
	}

	@Test
	public void firstScreenLoginLogsInByItself() throws Exception {
		AppActivity game = Host.launch();
		LoginFlowTest.quickLogin();
		int checks = sessionChecks();
		// After a first-screen quick login, opening the activity makes one session check. It then
		// stores the game name, home and forum addresses, closes after 1 s, and copies
		// tmpsessionid into sessionid.
		WSMLoginActivity login = open(game);
		Host.waitFor("the session check", () -> sessionChecks() == checks + 1);
		Host.settle();
		assertEquals("测试游戏", props().getString(ConstUtils.GAME_NAME, null));
		assertEquals("http://" + Host.server().hostPort() + "/home", props().getString(ConstUtils.HOME_URL, null));
		assertEquals("http://" + Host.server().hostPort() + "/bbs", props().getString(ConstUtils.BBS, null));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(login.isFinishing());
		assertTrue(sent("wsm.game.le.second.action"));
		String session = loginInfo().getString("tmpsessionid", null);
		assertEquals(session, loginInfo().getString(ConstUtils.sessionid, null));
		assertEquals(checks + 1, sessionChecks());

		// The session ends on the server: the next check shows the form, once.
		server("c=login2&t=3&s=" + session);
		WSMLoginActivity again = open(game);
		Host.waitFor("the login page", () -> shown(again) instanceof LoginFragment);
		Host.settle();
		assertEquals(checks + 2, sessionChecks());
		assertNull(new GameServiceImpl().getSessionId(again));
	}

	/** The game opens the login activity through GameService.userLogin. */
	private static WSMLoginActivity open() {
		return open(Host.launch());
	}

	private static WSMLoginActivity open(AppActivity game) {
		return controller(game).get();
	}

	/**
	 * The intent comes from userLogin, so its extras are the ones the game sends. The idle after
	 * setup runs the work the activity posted while opening.
	 */
	private static ActivityController<WSMLoginActivity> controller(AppActivity game) {
		new GameServiceImpl().userLogin(game);
		Intent started = shadowOf(game).getNextStartedActivity();
		ActivityController<WSMLoginActivity> screen = Robolectric.buildActivity(WSMLoginActivity.class, started).setup();
		Host.idle();
		return screen;
	}

	/** The player presses back; the finished screen is then torn down. */
	private static void leave(ActivityController<WSMLoginActivity> screen) {
		// onKeyDown is called directly with a back key-down. The lifecycle is then taken down to
		// destroy, as happens once the finished screen goes away.
		screen.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Host.idle();
		screen.pause().stop().destroy();
	}

	/** Holds the requests the app starts from now on, until answer(). */
	private static List<Runnable> hold() {
		List<Runnable> held = new ArrayList<>();
		// The executor override makes each AsyncTask execute only queue its Runnable, so no
		// background work runs until answer().
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		return held;
	}

	/** Lets the held requests reach the server, then their answers reach the app. */
	private static void answer(List<Runnable> held) {
		// The normal executor is restored first. The list must not be empty, which proves the
		// click started a request. Each Runnable does its work on this thread, and the final idle
		// delivers the results to the main looper.
		ShadowPausedAsyncTask.overrideExecutor(null);
		assertFalse(held.isEmpty());
		held.forEach(Runnable::run);
		Host.idle();
	}

	private static String newName() {
		// This yields up to nine digits, for example nanoTime 123456789012345 gives wsm789012345.
		// The server keeps its accounts for the whole JVM, so every test needs fresh names.
		return "wsm" + System.nanoTime() % 1000000000L;
	}

	/** A request to the stand-in made outside the app, for what a test needs beforehand. */
	private static JSONObject server(String query) throws Exception {
		// The query is sent as written, so callers must URL-encode the values themselves. The body
		// is parsed as a JSON object.
		try (InputStream in = new URL("http://" + Host.server().hostPort() + "/index.php?" + query).openStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	/** The login activity's session checks (c=login t=2) that reached the server. */
	private static int sessionChecks() {
		int checks = 0;
		// Each logged request is a map of its query parameters. Only those with c=login and t=2
		// are counted.
		for (Map<String, String> query : Host.server().requests()) {
			if ("login".equals(query.get("c")) && "2".equals(query.get("t"))) {
				checks++;
			}
		}
		return checks;
	}

	private static Fragment shown(Activity activity) {
		// The fragment shown is whichever one the activity placed in its R.id.content container.
		return activity.getFragmentManager().findFragmentById(R.id.content);
	}

	private static void type(Activity activity, String id, String text) {
		((TextView) Host.view(activity, id)).setText(text);
	}

	private static void click(Activity activity, String id) {
		Host.view(activity, id).performClick();
		// Idling after a click runs work on the main thread; anything that waits on the network
		// still needs waitFor.
		Host.idle();
	}

	private static SharedPreferences loginInfo() {
		return Host.app().getSharedPreferences("LoginInfo", Context.MODE_PRIVATE);
	}

	private static SharedPreferences props() {
		return Host.app().getSharedPreferences(ConstUtils.PropertiesInfo, Context.MODE_PRIVATE);
	}

	private static boolean sent(String action) {
		// Every broadcast recorded in the test counts, so a matching one sent earlier also makes
		// this true.
		for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if (action.equals(intent.getAction())) {
				return true;
			}
		}
		return false;
	}
}
