/*
 * Tests the user centre's feedback screens as a guest: submitting a question, refusing empty
 * fields, replying to and closing questions, and leaving screens while their requests are still
 * pending. Screens are started as UserInfoActivity with a flag extra. Screens they start for a
 * result are rebuilt with started, and their result is passed back with returnResult. The server's
 * copy of the questions is read with direct HTTP requests.
 */
package com.lornedex.count.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.lornedex.count.dialog.LoginSuccessTipDialog;
import com.lornedex.count.dialog.QuickLoginAdviseDialog;
import com.lornedex.count.dialog.WelcomeDialog;
import com.lornedex.count.game.GameWrapper;
import com.lornedex.count.utils.ConstUtils;
import com.lornedex.count.widget.wheel.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import host.Host;

/** The user centre's feedback screens against the account server stand-in, as a guest. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

	/**
	 * Each row holds a view id, a valid value and the toast shown when that field is empty. The
	 * order matters: the empty-field test expects the toasts in exactly this order.
	 */
	private static final String[][] FIELDS = { { "registeredAddressEt", "中国", "请填写注册地！" },
			{ "userIdEt", "勇者", "请用户ID！" }, { "serviceAreaEt", "一区", "请填写区服!" },
			{ "questionTitleEt", "充值未到账", "请填写标题！" }, { "questionDescriptionEt", "充了6元没到", "请填写描述！" },
			{ "qqNumberEt", "10001", "请填写QQ号！" }, { "cellPhoneNumberEt", "13800000000", "请填写手机号！" } };

	@Test
	public void putQuestion() throws Exception {
		login();
		UserInfoActivity centre = open("questionFrame");
		ChoiceTypeView picker = pick(centre);
		WheelView wheel = Host.view(picker, "typeId");
		assertTrue(Host.texts(wheel).startsWith("充值问题\n账号问题\n游戏问题\n其他问题"));
		// With seven equal rows, row k's centre is at (2k-1)/14 of the height. So 11/14 is row 6,
		// two below the middle row 4. With 充值问题 in the middle, this selects 游戏问题.
		tap(wheel, wheel.getHeight() * 11 / 14); // the row two below the middle one
		Host.view(picker, "btn_confirm").performClick();
		returnResult(centre, picker);
		assertEquals("游戏问题", text(centre, "questionTypeEt"));
		for (String[] field : FIELDS) {
			((TextView) Host.view(centre, field[0])).setText(field[1]);
		}
		Host.view(centre, "bindingBtn").performClick();
		Host.waitFor("提交成功！", () -> "提交成功！".equals(Host.toast()));
		assertTrue(Host.texts(Host.view(centre, "content")).contains("我的问题"));
		// The server stores a new question with status 1.
		assertTrue(questions().contains("\"title\":\"充值未到账\",\"note\":\"充了6元没到\",\"status\":\"1\""));
	}

	@Test
	public void putQuestionWithAnEmptyFieldSendsNothing() throws Exception {
		login();
		UserInfoActivity centre = open("questionFrame");
		ChoiceTypeView picker = pick(centre);
		// Cancelling leaves the type empty, so the first press below fails on the type before any
		// other field.
		Host.view(picker, "btn_cancel").performClick();
		returnResult(centre, picker);
		Host.view(centre, "bindingBtn").performClick();
		assertEquals("请选择问题类型！", Host.toast());
		picker = pick(centre);
		Host.view(picker, "btn_confirm").performClick();
		returnResult(centre, picker);
		// Each press fails on the first empty field, and that field is then filled. After the loop
		// every field holds a value, but no press is made again, so no question is sent.
		for (String[] field : FIELDS) {
			Host.view(centre, "bindingBtn").performClick();
			assertEquals(field[2], Host.toast());
			((TextView) Host.view(centre, field[0])).setText(field[1]);
		}
		assertEquals("[]", questions());
	}

	@Test
	public void myQuestionsReplyAndClose() throws Exception {
		login();
		// Both questions are created directly on the server before the list screen opens, so the
		// list must fetch them.
		ask("充值未到账", "充了6元没到");
		ask("无法登录", "一直转圈");
		UserInfoActivity centre = open("listFrame");
		AdapterView<?> grid = Host.view(centre, "gridView");
		click(grid, "我的问题");
		TextView count = Host.view(centre, "countTv");
		Host.waitFor("my questions", () -> count.getText().toString().equals("你有2个开启的问题"));
		AdapterView<?> list = Host.view(centre, "questionLv");
		assertTrue(Host.texts(list).contains("充值未到账\n充了6元没到\n开启中"));

		click(list, "充值未到账");
		MyQuestionDetailFragment detail = started(centre, MyQuestionDetailFragment.class);
		Host.waitFor("the question", () -> "充了6元没到".equals(text(detail, "detailContent")));
		// An empty reply is refused locally with a toast.
		Host.view(detail, "commmitInfo").performClick();
		assertEquals("内容不能为空！", Host.toast());
		((TextView) Host.view(detail, "replayContent")).setText("请尽快处理");
		Host.view(detail, "commmitInfo").performClick();
		Host.waitFor("the reply", () -> Host.texts(Host.view(detail, "replyerList")).contains("我\n请尽快处理\n"));
		assertTrue(Host.texts(Host.view(detail, "replyerList")).contains("提交回复"));

		// Closing the question finishes the detail screen. Its result passed back to the list
		// lowers the open count from 2 to 1.
		Host.view(detail, "colseInfo").performClick();
		Host.waitFor("closed", detail::isFinishing);
		returnResult(centre, detail);
		assertEquals("你有1个开启的问题", count.getText().toString());
		assertTrue(Host.texts(list).contains("充值未到账\n充了6元没到\n已关闭"));

		click(list, "充值未到账");
		MyQuestionDetailFragment closed = started(centre, MyQuestionDetailFragment.class);
		Host.waitFor("its replies", () -> Host.texts(Host.view(closed, "replyerList")).contains("请尽快处理"));
		// A closed question still shows its replies but no longer offers the reply button.
		assertFalse(Host.texts(Host.view(closed, "replyerList")).contains("提交回复"));
	}

	@Test
	public void leavingFeedbackScreensBeforeTheirRequestsAnswer() throws Exception {
		login();
		// The screen's requests wait here, so the test sends them after the player has left.
		List<Runnable> requests = new ArrayList<Runnable>();
		ActivityController<UserInfoActivity> put = start("questionFrame");
		UserInfoActivity centre = put.get();
		ChoiceTypeView picker = pick(centre);
		Host.view(picker, "btn_confirm").performClick();
		returnResult(centre, picker);
		for (String[] field : FIELDS) {
			((TextView) Host.view(centre, field[0])).setText(field[1]);
		}
		// From here on, every AsyncTask is added to requests instead of running, so the screen can
		// be destroyed first.
		ShadowPausedAsyncTask.overrideExecutor(requests::add);
		Host.view(centre, "bindingBtn").performClick();
		put.pause().stop().destroy();
		send(requests); // the question is sent and accepted
		assertTrue(questions().contains("\"title\":\"充值未到账\""));

		// The server cannot be reached while the screens wait for their requests.
		Host.app().getSharedPreferences(ConstUtils.PropertiesInfo, 0).edit().putString(ConstUtils.Mod, "127.0.0.1:1")
				.commit();
		put = start("questionFrame");
		put.pause().stop().destroy();
		send(requests); // the question types

		centre = open("listFrame");
		click(Host.view(centre, "gridView"), "我的问题");
		// The back press leaves the screen before its queued list request has run.
		centre.onBackPressed();
		Host.idle();
		send(requests); // the player's questions
	}

	/**
	 * At least one request must be queued. They run first-in first-out, including any queued while
	 * running, and the looper is then idled so their results are delivered.
	 */
	private static void send(List<Runnable> requests) {
		assertFalse(requests.isEmpty());
		while (!requests.isEmpty()) {
			requests.remove(0).run();
		}
		Host.idle();
	}

	/** The guest quick login from the launch, until the login tip has closed. */
	private static void login() {
		Host.launch();
		Host.click(Host.waitDialog(WelcomeDialog.class), "rl_quick_game");
		Host.click(Host.waitDialog(QuickLoginAdviseDialog.class), "tv_quick");
		Host.waitDialog(LoginSuccessTipDialog.class);
		// Advances 3 s so the login tip closes before the user centre opens.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
	}

	private static UserInfoActivity open(String flag) {
		return start(flag).get();
	}

	private static ActivityController<UserInfoActivity> start(String flag) {
		Intent intent = new Intent(Host.app(), UserInfoActivity.class).putExtra("flag", flag);
		ActivityController<UserInfoActivity> centre = Robolectric.buildActivity(UserInfoActivity.class, intent).setup();
		Host.idle();
		return centre;
	}

	/** Taps the type field until the types have come (a tap before that asks for them again). */
	private static ChoiceTypeView pick(Activity centre) {
		// A one-element array lets the lambda change it. Taps are at most 500 ms apart, because a
		// tap before the types arrive asks for them again.
		long[] next = { 0 };
		Host.waitFor("question types", () -> {
			if (System.currentTimeMillis() >= next[0]) {
				next[0] = System.currentTimeMillis() + 500;
				Host.view(centre, "questionTypeEt").performClick();
			}
			// The peek leaves the request in place, so started can read it again below.
			return shadowOf(centre).peekNextStartedActivityForResult() != null;
		});
		return started(centre, ChoiceTypeView.class);
	}

	private static <T extends Activity> T started(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).peekNextStartedActivityForResult().intent;
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// The screen is built from the exact intent the caller started, with its extras.
		T screen = Robolectric.buildActivity(type, intent).setup().get();
		Host.idle();
		return screen;
	}

	/** Hands a finished screen's result back to the screen that started it. */
	private static void returnResult(Activity from, Activity started) {
		// This takes the request off the queue, so each started screen's result is returned only
		// once.
		ShadowActivity.IntentForResult request = shadowOf(from).getNextStartedActivityForResult();
		shadowOf(from).receiveResult(request.intent, shadowOf(started).getResultCode(),
				shadowOf(started).getResultIntent());
		Host.idle();
	}

	private static void tap(View view, float y) {
		long now = SystemClock.uptimeMillis();
		// DOWN and UP at the same time and place (x = 10) form a single tap.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, y, 0));
	}

	private static void click(AdapterView<?> view, String text) {
		// Builds each item view and clicks the first one whose texts contain the given text. If
		// none does, the test fails.
		for (int i = 0; i < view.getAdapter().getCount(); i++) {
			View item = view.getAdapter().getView(i, null, view);
			if (Host.texts(item).contains(text)) {
				view.performItemClick(item, i, i);
				Host.idle();
				return;
			}
		}
		throw new AssertionError("no " + text);
	}

	private static String text(Activity screen, String id) {
		return ((TextView) Host.view(screen, id)).getText().toString();
	}

	/** A question sent to the stand-in by the player's account from elsewhere (not this screen). */
	private static void ask(String title, String note) throws Exception {
		request("t=2&title=" + URLEncoder.encode(title, "UTF-8") + "&nt=" + URLEncoder.encode(note, "UTF-8"));
	}

	/** The player's questions as the stand-in keeps them. */
	private static String questions() throws Exception {
		String reply = request("t=3");
		// Keeps the text after "data": up to the last character. For a reply {"x":1,"data":[]},
		// that gives []. This assumes the reply ends in a single }.
		return reply.substring(reply.indexOf("\"data\":") + 7, reply.length() - 1);
	}

	private static String request(String query) throws Exception {
		// The requests go to c=comment with the logged-in player's user name (URL-encoded) and
		// session, which GameWrapper reads from the app.
		URL url = new URL("http://" + Host.server().hostPort() + "/index.php?c=comment&" + query + "&u="
				+ URLEncoder.encode(GameWrapper.getUserName(Host.app()), "UTF-8") + "&s="
				+ GameWrapper.getSessionId(Host.app()));
		try (InputStream in = url.openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
