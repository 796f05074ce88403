/*
 * Shared helpers for the tests. server() starts the account server once per JVM and, on every
 * call, points the app's Mod setting at it and lets every toast through. launch() relies on this
 * and clears the database singletons before building the game activity. waitFor and settle run the
 * main looper in 20 ms steps until a condition holds. The remaining helpers find views by
 * resource-id name, act on them, and read back dialogs, toasts and visible texts.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lornedex.count.dialog.db.DBOpenHelper;
import com.lornedex.count.dialog.db.DatabaseManager;
import com.lornedex.count.utils.ConstUtils;
import com.lornedex.count.utils.ResourceHelper;
import com.lornedex.count.utils.ToastShow;

import org.cocos2dx.lua.AppActivity;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import standin.AccountServer;

/**
 * The host's side of a run: the account server stand-in (one per JVM) with the Mod setting pointed at it,
 * the launch of the game's activity, and what a player does and sees.
 */
public final class Host {
	/**
	 * This is static, so the server and the accounts it holds outlive each test; tests therefore
	 * make unique names.
	 */
	private static AccountServer server;

	private Host() {
	}

	/** Starts the stand-in once and points this run's Mod setting at it. */
	public static AccountServer server() {
		if (server == null) {
			server = AccountServer.start();
		}
		// Written on every call, not only the first, so each test's own preferences point at the
		// running server.
		app().getSharedPreferences(ConstUtils.PropertiesInfo, Context.MODE_PRIVATE).edit()
				.putString(ConstUtils.Mod, server.hostPort()).commit();
		// Toasts are unblocked here so any test that touches the server sees every toast.
		allowToasts();
		return server;
	}

	public static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Launches the game's activity as the launcher does; the SDK's first screen opens from it. */
	public static AppActivity launch() {
		// The server comes first, so the activity reads the Mod setting while it is being created.
		server();
		newProcess();
		AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
		idle();
		return activity;
	}

	/** A launch starts a new process: the account database singletons must not keep an earlier test's database. */
	private static void newProcess() {
		// Both static fields are set to null by reflection. If either field is renamed, lookup
		// fails and the test stops with an AssertionError.
		try {
			for (Field f : new Field[] { DBOpenHelper.class.getDeclaredField("mInstance"),
					DatabaseManager.class.getDeclaredField("instance") }) {
				f.setAccessible(true);
				f.set(null, null);
			}
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	public static void idle() {
		// This runs only what is due now on the paused main looper; delayed messages need idleFor.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	public static void waitFor(String what, BooleanSupplier condition) {
		// Each round runs the looper, checks the condition, and then sleeps 20 ms so background
		// threads can progress. It gives up after 10 s.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("timed out waiting for " + what);
	}

	/** The newest dialog on screen, leaving out the loading spinner. */
	public static Dialog dialog() {
		// Dialogs are scanned from newest to oldest. Only the exact ProgressDialog class is
		// skipped, so its subclasses still count. The result is null when nothing is showing.
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i).isShowing() && shown.get(i).getClass() != ProgressDialog.class) {
				return shown.get(i);
			}
		}
		return null;
	}

	/** Waits until the app's AsyncTasks (its requests) and what they hand to the main looper are done. */
	public static void settle() {
		// The pool is done when no thread is active and its queue is empty, and the looper must be
		// idle as well. Work run through hold() never touches this pool.
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		waitFor("the requests", () -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty()
				&& shadowOf(Looper.getMainLooper()).isIdle());
	}

	/** Waits until the newest dialog is of the given class and showing. */
	public static <T extends Dialog> T waitDialog(Class<T> type) {
		// dialog() is read again after the wait, because the dialog found during the wait is not
		// kept.
		waitFor(type.getSimpleName(), () -> type.isInstance(dialog()));
		return type.cast(dialog());
	}

	public static <T extends View> T view(Dialog dialog, String id) {
		// Ids are looked up by resource name through ResourceHelper, so the tests do not need R
		// constants.
		return dialog.findViewById(ResourceHelper.getIdentifier(dialog.getContext(), id, "id"));
	}

	public static <T extends View> T view(Activity activity, String id) {
		return activity.findViewById(ResourceHelper.getIdentifier(activity, id, "id"));
	}

	public static void type(Dialog dialog, String id, String text) {
		((TextView) view(dialog, id)).setText(text);
	}

	public static void click(Dialog dialog, String id) {
		view(dialog, id).performClick();
		idle();
	}

	/** The texts a player sees under a view, one per line. */
	public static String texts(View root) {
		StringBuilder out = new StringBuilder();
		// A view that is GONE or INVISIBLE hides its whole subtree. Empty texts are skipped, and
		// buttons count because they are TextViews, which gives lines like the four menu items.
		if (root.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (root instanceof TextView && ((TextView) root).getText().length() > 0) {
			out.append(((TextView) root).getText()).append('\n');
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				out.append(texts(((ViewGroup) root).getChildAt(i)));
			}
		}
		return out.toString();
	}

	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** ToastShow drops a toast that follows another within 1.5 s; a test's steps come faster. */
	public static void allowToasts() {
		try {
			// This sets ToastShow's static mToastbool to true by reflection; the field name must
			// match ToastShow's code.
			Field f = ToastShow.class.getDeclaredField("mToastbool");
			f.setAccessible(true);
			f.set(null, Boolean.TRUE);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
