/*
 * Drives AppActivity and MediaPlayerActivity under Robolectric through the static calls the game
 * makes (exitGame, PlayMovieByFile, the lock-screen switches, getVersion) and through the keys and
 * broadcasts the activity receives. It then checks the dialogs shown, whether activities finish,
 * which service stops and the counters kept in cocos2dlua.* system properties. Those properties
 * and AppActivity's load-over flag last for the whole JVM, so counters are compared with a value
 * read before each step and the flag is cleared after every test. Each key press and click is
 * followed by Host.idle() before its effect is checked, and System.exit is caught by expectExit.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Looper;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.lornedex.count.dialog.ChangeAccountDialog;
import com.lornedex.count.service.FxService;

import org.cocos2dx.NewCocosProject.taptap.R;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.File;
import java.io.FileOutputStream;
import java.security.Permission;
import java.time.Duration;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import host.Host;

/** The game shell (AppActivity, MediaPlayerActivity) called as the game calls it. */
@RunWith(RobolectricTestRunner.class)
public class GameShellTest {

	@After
	public void tearDown() {
		// The load-over flag is static; if it were left true, the next test's back press would go
		// to the game and no exit dialog would appear.
		AppActivity.setLoadOver(false);
		Host.settle();
	}

	@Test
	public void backKeyAsksToExitAndGoesToTheGameOnceLoaded() {
		AppActivity game = Host.launch();
		pressBack(game);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("退出游戏", shadowOf(ask).getTitle());
		assertEquals("确定要退出游戏吗?", shadowOf(ask).getMessage());
		// Before loading, back shows the shell's exit dialog; its negative button only closes it
		// and the activity keeps running.
		click(ask, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(ask.isShowing());
		assertFalse(game.isFinishing());
		pressBack(game);
		// The positive button ends the process with status 0, which expectExit turns into a caught
		// exception; the activity is already finishing by then.
		expectExit(() -> click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE));
		assertTrue(game.isFinishing());

		// Once loaded, a back press is the game's alone: no dialog of the shell's.
		AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
		// Read before the step because the property keeps its value from earlier tests in the same
		// JVM.
		int before = count("cocos2dlua.backKey");
		AppActivity.setLoadOver(true);
		pressBack(game);
		assertEquals(before + 1, count("cocos2dlua.backKey"));
		// The latest dialog is the same object as before the press, so the shell created none.
		assertSame(last, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void exitGameAsksThenEndsTheActivity() {
		AppActivity game = Host.launch();
		AppActivity.exitGame();
		// The dialog is read only after idling, so exitGame may show it through posted work rather
		// than at once.
		Host.idle();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("退出游戏", shadowOf(ask).getTitle());
		expectExit(() -> click(ask, DialogInterface.BUTTON_POSITIVE));
		assertTrue(game.isFinishing());
		// Exiting also stops FxService, the next service the application saw stopped.
		assertEquals(FxService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void movieFromAnAssetPlaysThenReturnsToTheGame() throws Exception {
		AppActivity game = Host.launch();
		addMovieAsset("movie/logo.mp4");
		// Every movie reports a 3000 ms length and no preparation delay, so advancing the main
		// looper by 3 seconds plays it to its end.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));

		// nativeInit rises by one each time a movie screen closes: at its end (before + 1), when
		// skipped with the play view (+ 2) and when skipped before it starts (+ 3).
		int before = count("cocos2dlua.nativeInit");
		MediaPlayerActivity movie = playMovie(game, "movie/logo.mp4");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(movie.isFinishing());
		assertEquals(before + 1, count("cocos2dlua.nativeInit"));

		movie = playMovie(game, "movie/logo.mp4");
		// Clicking R.id.play skips at once: the screen finishes without the clock being advanced.
		movie.findViewById(R.id.play).performClick();
		assertTrue(movie.isFinishing());
		assertEquals(before + 2, count("cocos2dlua.nativeInit"));

		// Skipped before its delayed start: no player starts once the screen is gone.
		assertTrue(AppActivity.PlayMovieByFile("movie/logo.mp4"));
		Host.idle();
		// Only created, not started or resumed, so the click and destroy come before the movie
		// would start.
		ActivityController<MediaPlayerActivity> early = Robolectric.buildActivity(MediaPlayerActivity.class,
				shadowOf(game).getNextStartedActivity()).create();
		early.get().findViewById(R.id.play).performClick();
		early.destroy();
		// Threads whose class is nested in MediaPlayerActivity are the movie's start work. The
		// wait ends once none is alive, and the 3-second advance after it lets any posted start
		// run, so a null player shows no start happened.
		Host.waitFor("the movie's start threads to end", () -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> t.getClass().getName().startsWith(MediaPlayerActivity.class.getName() + "$")));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertNull(early.get().player);
		assertEquals(before + 3, count("cocos2dlua.nativeInit"));

		movie = playMovie(game, "movie/logo.mp4");
		// In a playing movie, back is consumed (onKeyDown gives true) and shows the movie's own
		// exit question; its positive button exits with 0 and the game activity finishes too.
		assertTrue(movie.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("指挥官真的想退出游戏吗？", shadowOf(ask).getMessage());
		expectExit(() -> click(ask, DialogInterface.BUTTON_POSITIVE));
		assertTrue(game.isFinishing());
	}

	@Test
	public void wakeLockVersionAndNavigationBar() {
		// Called only for what it sets up; this test builds the activity itself to keep the
		// controller for pause and resume.
		Host.server();
		ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
		AppActivity game = controller.get();
		// No wake lock exists until DisableAutoLockScreen takes one; pausing releases it, resuming
		// holds one again and EnableAutoLockScreen releases it.
		assertNull(ShadowPowerManager.getLatestWakeLock());
		AppActivity.DisableAutoLockScreen();
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(lock.isHeld());
		controller.pause();
		assertFalse(lock.isHeld());
		controller.resume();
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		AppActivity.EnableAutoLockScreen();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

		assertEquals("1.0", AppActivity.getVersion());

		game.hideNavigationBar();
		// Only the three flags are masked out of the visibility, so other bits on the decor view
		// do not matter; the window must also carry both translucent flags.
		int ui = game.getWindow().getDecorView().getSystemUiVisibility();
		assertEquals(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY, ui & (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY));
		int translucent = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
				| WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
		assertEquals(translucent, game.getWindow().getAttributes().flags & translucent);
	}

	@Test
	public void changeAccountBroadcastOpensTheDialogAndStopsTheFloatWindow() {
		Host.launch();
		// The change-account broadcast opens ChangeAccountDialog and stops FxService.
		Host.app().sendBroadcast(new Intent("wsm.change.account"));
		Host.waitDialog(ChangeAccountDialog.class);
		assertEquals(FxService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
	}

	private static void pressBack(AppActivity game) {
		// Both the down and the up event are sent, so the test holds whichever one the activity
		// acts on; idling then runs what the press posted.
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		Host.idle();
	}

	private static void click(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		Host.idle();
	}

	private static int count(String property) {
		// A property never set counts as 0; a non-numeric value throws NumberFormatException and
		// fails the test.
		return Integer.parseInt(System.getProperty(property, "0"));
	}

	/** Runs the step with System.exit turned into an exception, and checks that the step asked for it. */
	@SuppressWarnings("removal")
	private static void expectExit(Runnable step) {
		SecurityManager before = System.getSecurityManager();
		// Every permission check passes so the step and the restore in finally can run; only
		// checkExit throws, carrying the status in its message.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkPermission(Permission perm, Object context) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			step.run();
			// Reached only if the step returned without calling System.exit; fail's AssertionError
			// is not a SecurityException, so the catch does not hide it.
			fail("the game did not exit");
		} catch (SecurityException e) {
			// A non-zero exit status fails here.
			assertEquals("exit 0", e.getMessage());
		} finally {
			System.setSecurityManager(before);
		}
	}

	/** The test's movie: a few bytes of an MP4 header, stored in a package added to the app's assets. */
	private static void addMovieAsset(String name) throws Exception {
		byte[] movie = { 0, 0, 0, 20, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'm', 'p', '4', '1' };
		File apk = File.createTempFile("movie", ".apk");
		apk.deleteOnExit();
		// Files in an APK are found as assets only under its assets/ folder, so "movie/logo.mp4"
		// is stored as "assets/movie/logo.mp4".
		ZipEntry entry = new ZipEntry("assets/" + name);
		CRC32 crc = new CRC32();
		crc.update(movie);
		// A STORED entry needs its size and CRC set before putNextEntry, or ZipOutputStream
		// throws; the data is kept uncompressed in the package.
		entry.setMethod(ZipEntry.STORED);
		entry.setSize(movie.length);
		entry.setCrc(crc.getValue());
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
			zip.putNextEntry(entry);
			zip.write(movie);
		}
		// addAssetPath is not public API, so it is reached by reflection; it adds the temp package
		// to the assets of the application the game reads from.
		AssetManager.class.getMethod("addAssetPath", String.class).invoke(Host.app().getAssets(), apk.getPath());
	}

	/** The game asks for the movie; the player activity it starts runs until the movie plays. */
	private static MediaPlayerActivity playMovie(AppActivity game, String name) {
		assertTrue(AppActivity.PlayMovieByFile(name));
		Host.idle();
		// Robolectric records the started intent but does not launch the activity, so the helper
		// builds MediaPlayerActivity from that intent and runs it to resumed with setup().
		Intent started = shadowOf(game).getNextStartedActivity();
		assertEquals(MediaPlayerActivity.class.getName(), started.getComponent().getClassName());
		MediaPlayerActivity movie = Robolectric.buildActivity(MediaPlayerActivity.class, started).setup().get();
		// setup() can return before the player exists, so the helper polls until player is set and
		// playing.
		Host.waitFor("the movie to play", () -> movie.player != null && movie.player.isPlaying());
		return movie;
	}
}
