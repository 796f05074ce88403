/*
 * Drives the payment activity under Robolectric against a local account server. setUp starts the
 * game, sets the payment configuration, does a quick login, reads the guest name from the
 * LoginInfo preferences and records every wsm.payment.reciver broadcast in reports. Each test
 * opens the screen through open with a 6.00 order and lets its requests run. It then checks the
 * amounts shown, the single broadcast's result flag, the last toast and that the screen finishes.
 * Requests either run freely and are polled by runUntil, or are held in a list and released in
 * rounds by send, so server state can change between rounds.
 */
package com.lornedex.count.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.TextView;

import com.lornedex.count.dialog.LoginFlowTest;
import com.lornedex.count.game.GameServiceImpl;
import com.lornedex.count.utils.ConstUtils;
import com.lornedex.count.utils.ResourceHelper;
import com.unionpay.uppay.PayActivity;

import org.cocos2dx.lua.AppActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import host.Host;
import standin.AccountServer;

/** The payment screen, started by the game with its extras after a login on the first screen. */
@RunWith(RobolectricTestRunner.class)
public class PaymentFragmentTest {

	private AccountServer server;
	private AppActivity game;
	private String player;
	/**
	 * Every broadcast the screen sends, in arrival order; assertUnpaid and balancePaysTheOrder
	 * expect exactly one.
	 */
	private final List<Intent> reports = new ArrayList<Intent>();

	@Before
	public void setUp() {
		server = Host.server();
		game = Host.launch();
		// The configuration must be set before any screen opens; the two empty strings are passed
		// as they stand.
		new GameServiceImpl().initPaymentConfigure(game, "partner1", "seller1", "", "");
		LoginFlowTest.quickLogin();
		// Read after quickLogin, which stores this name; setBalance keys the account by it.
		player = game.getSharedPreferences("LoginInfo", Context.MODE_PRIVATE).getString("tmp_user_name", null);
		game.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				reports.add(intent);
			}
		}, new IntentFilter("wsm.payment.reciver"));
	}

	@After
	public void tearDown() {
		// JUnit runs this after every test, failed ones included.
		Host.settle();
	}

	@Test
	public void balancePaysTheOrder() throws Exception {
		server.setBalance(player, 10);
		// A balance of 10 covers the 6.00 order, so with useAccount true the screen pays from the
		// account with no further choice.
		final PaymentFragment screen = open(true, "6.00");
		runUntil(() -> !reports.isEmpty());
		assertEquals("10.0", text(screen, "accountMoney"));
		assertEquals("6.0", text(screen, "totalMoney"));
		// The balance covers the total, so nothing is left to pay, shown as 0.00; with a zero
		// balance the alipay test sees 6.0 here.
		assertEquals("0.00", text(screen, "needMoney"));
		assertEquals(1, reports.size());
		assertEquals(Boolean.TRUE, reports.get(0).getExtras().get(ConstUtils.PAYMENT_RESULT));
		assertEquals("支付成功！", ShadowToast.getTextOfLatestToast());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void balancePaymentRefusedByTheServerIsReportedUnpaid() {
		// The screen's requests wait here, so the test sends each one in turn.
		List<Runnable> requests = new ArrayList<Runnable>();
		ShadowPausedAsyncTask.overrideExecutor(requests::add);
		server.setBalance(player, 6);
		PaymentFragment screen = open(true, "6.00");
		// First round: afterwards the balance of 6 is already on screen.
		send(requests);
		assertEquals("6.0", text(screen, "accountMoney"));
		send(requests);
		// The balance is spent elsewhere after it was shown and before the order is paid from it.
		server.setBalance(player, 0);
		// The last round pays from a balance that is now 0, so the server refuses and the screen
		// reports unpaid with 支付失败！.
		send(requests);
		assertUnpaid();
		assertEquals("支付失败！", ShadowToast.getTextOfLatestToast());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void alipayPaymentAnsweredUnpaidIsReportedUnpaid() throws Exception {
		// With useAccount false the balance still loads (0.0 for this player) and the screen then
		// waits for a payment choice.
		final PaymentFragment screen = open(false, "6.00");
		runUntil(() -> "0.0".equals(text(screen, "accountMoney")));
		assertEquals("6.0", text(screen, "totalMoney"));
		assertEquals("6.0", text(screen, "needMoney"));
		screen.findViewById(ResourceHelper.getIdentifier(screen, "R.id.aliButton")).performClick();
		runUntil(() -> !reports.isEmpty());
		assertUnpaid();
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
		// The first PayTask log entry starting with payV2 proves the alipay call was made before
		// the unpaid answer.
		assertTrue(ShadowLog.getLogsForTag("PayTask").get(0).msg.startsWith("payV2 "));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void unionPayPaymentAnsweredUnpaidIsReportedUnpaid() throws Exception {
		final PaymentFragment screen = open(false, "6.00");
		runUntil(() -> "0.0".equals(text(screen, "accountMoney")));
		screen.findViewById(ResourceHelper.getIdentifier(screen, "R.id.unionButton")).performClick();
		// The union button starts the plugin for a result carrying a tn extra; Robolectric only
		// records that start, so the wait is for the record.
		runUntil(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
		ShadowActivity.IntentForResult plugin = shadowOf(screen).getNextStartedActivityForResult();
		assertTrue(plugin.intent.getStringExtra("tn").startsWith("tn"));
		// PayActivity runs on the same intent, and its result code and intent are handed back to
		// the screen as an activity result; the toast shows it as cancelled.
		Activity answered = Robolectric.buildActivity(PayActivity.class, plugin.intent).setup().get();
		shadowOf(screen).receiveResult(plugin.intent, shadowOf(answered).getResultCode(), shadowOf(answered).getResultIntent());
		runUntil(() -> !reports.isEmpty());
		assertUnpaid();
		assertEquals("用户取消了支付", ShadowToast.getTextOfLatestToast());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void screenWithoutAValidSessionReportsUnpaid() throws Exception {
		// The player's session ends on the server.
		new URL("http://" + server.hostPort() + "/index.php?c=login2&t=3&s="
				+ new GameServiceImpl().getSessionId(game)).openStream().close();
		// With the session gone the screen's request fails, so it reports unpaid with the network
		// failure toast instead of paying.
		final PaymentFragment screen = open(true, "6.00");
		runUntil(() -> !reports.isEmpty());
		assertUnpaid();
		assertEquals("网络请求失败！", ShadowToast.getTextOfLatestToast());
		assertTrue(screen.isFinishing());
	}

	/**
	 * Builds the screen as the game starts it: the PaymentParmas bean goes under ACTION_BEAN and
	 * the account flag under FLAG_BOOLEAN. setup() runs the whole start of the lifecycle, so the
	 * screen's first requests are already under way when this returns. The notify URL points at
	 * the same server.
	 */
	private PaymentFragment open(boolean useAccount, String om) {
		PaymentParmas bean = new PaymentParmas();
		bean.setGon("GAME-ORDER-1");
		bean.setGid("1");
		bean.setGin("60钻石");
		bean.setGc("60");
		bean.setOm(om);
		bean.setNt("gems");
		bean.setBurl("http://" + server.hostPort() + "/notify");
		Intent intent = new Intent(game, PaymentFragment.class)
				.putExtra(ConstUtils.FLAG_BOOLEAN, useAccount)
				.putExtra(ConstUtils.ACTION_BEAN, bean);
		return Robolectric.buildActivity(PaymentFragment.class, intent).setup().get();
	}

	/**
	 * Exactly one report with PAYMENT_RESULT false; a second broadcast fails here too.
	 */
	private void assertUnpaid() {
		assertEquals(1, reports.size());
		assertEquals(Boolean.FALSE, reports.get(0).getExtras().get(ConstUtils.PAYMENT_RESULT));
	}

	/**
	 * The id name is resolved at run time through ResourceHelper, so a renamed layout id fails
	 * only when the test runs.
	 */
	private static String text(PaymentFragment screen, String id) {
		return ((TextView) screen.findViewById(ResourceHelper.getIdentifier(screen, "R.id." + id))).getText().toString();
	}

	/**
	 * Drains the list, including requests added while earlier ones run, then lets Host idle so
	 * their answers are handled.
	 */
	private static void send(List<Runnable> requests) {
		while (!requests.isEmpty()) {
			requests.remove(0).run();
		}
		Host.idle();
	}

	/** Runs main-looper tasks one at a time (the screen's requests finish on worker threads) until done, for at most 10 s. */
	private static void runUntil(BooleanSupplier done) throws InterruptedException {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		// Checked before each step, so a condition that never holds ends in an AssertionError
		// after ten seconds rather than a hang.
		long deadline = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("timed out");
			}
			// An idle looper means the awaited answer is still on a worker thread; a 10 ms sleep
			// lets it post instead of spinning.
			if (looper.isIdle()) {
				Thread.sleep(10);
			} else {
				looper.runOneTask();
			}
		}
	}
}
