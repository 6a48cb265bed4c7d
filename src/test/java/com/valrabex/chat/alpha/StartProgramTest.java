/*
 * Walks the launch path with bare Robolectric controllers instead of Host's stack. The intent each
 * screen starts is read from its shadow and used to build the next screen. The texts of the splash
 * and startup screens are printed.
 */
package com.valrabex.chat.alpha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.valrabex.chat.alpha.activity.MainActivity;
import com.valrabex.chat.alpha.activity.SplashScreenActivity;
import com.valrabex.chat.alpha.activity.StartupActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The program's start: the launcher's splash screen, after two seconds MainActivity, and with
 * nobody logged in the startup screen. Also the README's start command, which prints each screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartProgramTest {

	/**
	 * Only the stub servers are started here; unlike Host.start, no service is bound.
	 */
	@BeforeClass
	public static void servers() throws Exception {
		Host.startServers();
	}

	@Test
	public void launcherReachesStartupScreen() {
		Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		System.out.println("== SplashScreenActivity\n" + Host.screen(splash));
		// Moves the main looper's clock forward, so delayed posts run without waiting in real
		// time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Intent toMain = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());

		// MainActivity is built from the splash screen's own intent; its redirect is requested
		// during setup, so it is already queued on the shadow when setup returns.
		Activity main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
		Intent toStartup = shadowOf(main).getNextStartedActivity();
		assertNotNull(toStartup);
		assertEquals(StartupActivity.class.getName(), toStartup.getComponent().getClassName());

		// The startup screen is only built and printed; nothing is clicked on it.
		Activity startup = Robolectric.buildActivity(StartupActivity.class, toStartup).setup().get();
		System.out.println("== StartupActivity\n" + Host.screen(startup));
	}
}
