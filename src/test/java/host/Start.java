/*
 * Launches the game the way the launcher would and waits for two things, any dialog showing and
 * then area codes in the LoginInfo preferences. Only after both does it print the dialog's class,
 * the server's host and port, the dialog's texts and the stored codes.
 */
package host;

import android.app.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (README): runs the program under Robolectric, its host. It starts the account server stand-in,
 * points the Mod setting at it, launches the game's activity as the launcher does and prints the screen
 * the player then sees. Run it with: mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() {
		Host.launch();
		Host.waitFor("the first screen", () -> Host.dialog() != null);
		// A showing dialog does not prove the codes are stored; without this wait the last line
		// could print an empty value.
		Host.waitFor("the area codes", () -> Host.app().getSharedPreferences("LoginInfo", 0).contains("area_codes"));
		Dialog screen = Host.dialog();
		System.out.println("== " + screen.getClass().getSimpleName() + " (account server stand-in at "
				+ Host.server().hostPort() + ")");
		System.out.print(Host.texts(screen.getWindow().getDecorView()));
		System.out.println("area codes: " + Host.app().getSharedPreferences("LoginInfo", 0).getString("area_codes", ""));
	}
}
