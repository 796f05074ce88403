/*
 * Exercises GameServiceImpl through its GameService interface: the server address picked by the
 * net mode, the start of the login activity, the player name and session read after a first-screen
 * login, the Alipay order text and its failed answer, and the UnionPay plugin mode and result.
 * Most tests work on a bare Activity built before each test. Tests that need the game's own
 * activity get it from Host.launch, which also points the app at the account server. Those tests
 * end with Host.settle so their requests finish before the next test starts.
 */
package com.lornedex.count.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.lornedex.count.dialog.LoginFlowTest;
import com.lornedex.count.utils.ConstUtils;
import com.lornedex.lib.WSMLoginActivity;
import com.unionpay.uppay.PayActivity;

import org.cocos2dx.lua.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import host.Host;

/** The GameService calls, through GameServiceImpl. */
@RunWith(RobolectricTestRunner.class)
public class GameServiceImplTest {

	/**
	 * JUnit 4 builds a new test instance for every test method, so each test gets its own service
	 * object.
	 */
	private final GameService service = new GameServiceImpl();
	private Activity activity;

	@Before
	public void setUp() {
		// setup() takes the Activity through create, start and resume, which is enough for calls
		// that only need a Context or start other activities.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void setNetModleChoosesTheServerAddress() {
		// The second call shows that the mode can be switched back: true leads to
		// ConstUtils.TestURL and false to ConstUtils.BaseURL, each wrapped as the /index.php
		// address.
		service.setNetModle(activity, true);
		assertEquals("http://" + ConstUtils.TestURL + "/index.php", service.getServiceURL(activity));
		service.setNetModle(activity, false);
		assertEquals("http://" + ConstUtils.BaseURL + "/index.php", service.getServiceURL(activity));
	}

	@Test
	public void userLoginOpensTheLoginActivity() {
		service.userLogin(activity);
		// getNextStartedActivity removes and returns the intent Robolectric recorded; a null here
		// would mean userLogin started nothing.
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(WSMLoginActivity.class.getName(), started.getComponent().getClassName());
	}

	@Test
	public void userNameAndSessionIdAreThePlayerOfTheFirstScreenLogin() {
		// Before any login both getters give null, so a stored value left over from the launch
		// would fail the test.
		AppActivity game = Host.launch();
		assertNull(service.getUserName(game));
		assertNull(service.getSessionId(game));
		LoginFlowTest.quickLogin();
		// The expected values are read from the temporary keys tmp_user_name and tmpsessionid,
		// which the quick login writes, rather than from the regular session keys.
		SharedPreferences login = game.getSharedPreferences("LoginInfo", Context.MODE_PRIVATE);
		assertEquals(login.getString("tmp_user_name", null), service.getUserName(game));
		assertEquals(login.getString("tmpsessionid", null), service.getSessionId(game));		Host.settle();
	}

	@Test
	public void alipayPaymentSendsTheGameOrderToPayTask() throws Exception {
		// Only the partner and seller values are checked in the order text; the two empty strings
		// fill the remaining configuration arguments.
		service.initPaymentConfigure(activity, "partner1", "seller1", "", "");
		service.paymentByAlipay(activity, "ORD42", "金币", "6.00");
		// The payment runs off the main thread, so the test polls the log for up to 5 s and takes
		// the first PayTask line as the order.
		String order = waitForLog("PayTask");
		// The order is a sequence of quoted key="value" pairs joined by &: partner first, then
		// out_trade_no, with seller_id just before subject and total_fee kept as the exact text
		// passed in.
		assertTrue(order, order.startsWith("pay partner=\"partner1\"&out_trade_no=\"ORD42\"&"));
		assertTrue(order, order.contains("&seller_id=\"seller1\"&subject=\"金币\"&"));
		assertTrue(order, order.contains("&total_fee=\"6.00\""));
		// PayTask answers unpaid: the player and the game are told.
		Host.waitFor("the answer", () -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
		// The last broadcast sent is the payment result. Its action string is compared exactly as
		// the code spells it, and its PAYMENT_RESULT extra must be Boolean.FALSE rather than a
		// missing value.
		List<Intent> sent = shadowOf(activity.getApplication()).getBroadcastIntents();
		assertEquals("wsm.payment.reciver", sent.get(sent.size() - 1).getAction());
		assertEquals(Boolean.FALSE, sent.get(sent.size() - 1).getExtras().get(ConstUtils.PAYMENT_RESULT));
	}

	@Test
	public void unionPayStartsThePluginInTestOrLiveMode() {
		// The flag picks the plugin mode: true gives mode 01 and false gives mode 00. The log
		// order matches the call order.
		service.paymentByUnionPay(activity, "TN9", true);
		service.paymentByUnionPay(activity, "TN9", false);
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("UPPayAssistEx");
		assertEquals(2, logs.size());
		assertEquals("startPay tn=TN9 mode=01", logs.get(0).msg);
		assertEquals("startPay tn=TN9 mode=00", logs.get(1).msg);
	}

	@Test
	public void unionPayAnswerReachesThePlayerThroughTheGame() {
		AppActivity game = Host.launch();
		service.paymentByUnionPay(game, "TN9", false);
		// The plugin is started for a result. Building PayActivity from the same intent produces
		// the plugin's answer, and receiveResult hands that answer back to the game. The toast
		// then shows that the game passes it on to the payment code.
		ShadowActivity.IntentForResult plugin = shadowOf(game).getNextStartedActivityForResult();
		Activity answered = Robolectric.buildActivity(PayActivity.class, plugin.intent).setup().get();
		shadowOf(game).receiveResult(plugin.intent, shadowOf(answered).getResultCode(), shadowOf(answered).getResultIntent());
		assertEquals("用户取消了支付", ShadowToast.getTextOfLatestToast());
		Host.settle();
	}

	@Test
	public void unionPayResultShowsTheOutcome() {
		// Null data must show no toast at all, while a pay_result of fail shows the failure text.
		service.unionPayResult(activity, null);
		assertEquals(0, ShadowToast.shownToastCount());
		service.unionPayResult(activity, new Intent().putExtra("pay_result", "fail"));
		assertEquals("支付失败！", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Polls every 20 ms for up to 5 s and returns the first message logged under the tag, or
	 * fails. Unlike Host.waitFor it never runs the main looper, so it only finds lines logged from
	 * other threads or already logged.
	 */
	private static String waitForLog(String tag) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 5000;
		while (System.currentTimeMillis() < deadline) {
			List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
			if (!logs.isEmpty()) {
				return logs.get(0).msg;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("no log from " + tag);
	}
}
