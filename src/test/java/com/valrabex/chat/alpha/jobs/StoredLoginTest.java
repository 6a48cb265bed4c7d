/*
 * Logs in as carol, keeps the stored relog key, and ends the first host as if the process had
 * died. A second host launches the splash screen, which must lead to MainActivity and a new
 * connection. It also must replace the stored relog key and the user's key. It then taps each of
 * the nine tabs from last to first and checks which fragment fills the content area and which
 * section number MainActivity reports.
 */
package com.valrabex.chat.alpha.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.widget.LinearLayout;

import com.calmevio.qeon.QeonXMPPConnection;
import com.valrabex.chat.alpha.Host;
import com.valrabex.chat.alpha.R;
import com.valrabex.chat.alpha.Session;
import com.valrabex.chat.alpha.activity.MainActivity;
import com.valrabex.chat.alpha.activity.SplashScreenActivity;
import com.valrabex.chat.alpha.app.QeonChatApplication;
import com.valrabex.chat.alpha.fragment.ChatRoomListFragment;
import com.valrabex.chat.alpha.fragment.ContactListFragment;
import com.valrabex.chat.alpha.fragment.FavouriteListFragment;
import com.valrabex.chat.alpha.fragment.FriendsLapakFragment;
import com.valrabex.chat.alpha.fragment.NewsListFragment;
import com.valrabex.chat.alpha.fragment.QPlayFragment;
import com.valrabex.chat.alpha.fragment.QPonMenuFragment;
import com.valrabex.chat.alpha.fragment.QashMenuFragment;
import com.valrabex.chat.alpha.fragment.SettingFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;

/**
 * A new launch with a stored login: the splash screen leads to MainActivity, which logs in again
 * with the stored relog key and shows each section's fragment as its tab is chosen.
 */
@RunWith(RobolectricTestRunner.class)
public class StoredLoginTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Null when no relog key has been stored in the "com.chat.hive.pref" preferences.
	 */
	String relogKey() {
		return app.getSharedPreferences("com.chat.hive.pref", Context.MODE_PRIVATE).getString("relogkey", null);
	}

	/** The process ends: its screens (with their event bus handlers) and connection go, the stored login stays. */
	static void endProcess(Host host) throws Exception {
		host.closeAll();
		// The connection is shut down at once, then both the application's copy and the static
		// theConnection field of QeonXMPPConnection are cleared. This keeps the second host from
		// finding the first process's connection object.
		QeonChatApplication.getConnection().instantShutdown();
		QeonChatApplication.setStaticConnection(null);
		// Read by reflection, so renaming the field makes getDeclaredField throw
		// NoSuchFieldException.
		Field shared = QeonXMPPConnection.class.getDeclaredField("theConnection");
		shared.setAccessible(true);
		shared.set(null, null);
	}

	@Test
	public void newLaunchLogsInAgainAndShowsEachSection() throws Exception {
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		Host first = Host.start();
		Session.loginCarol(first);
		String key = relogKey();
		endProcess(first);

		Host host = Host.start();
		host.launch(SplashScreenActivity.class);
		// Advances the main looper by two seconds so work the splash screen posts within that time
		// runs before MainActivity is awaited.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		MainActivity main = host.waitForScreen(MainActivity.class, 5000);
		host.waitFor("relog with the stored key", 20000, Session::connected);
		// key is dereferenced here, so the first login must have stored a key; the wait ends once
		// the stored value differs from it.
		host.waitFor("a new relog key", 10000, () -> !key.equals(relogKey()));
		assertNotEquals(QeonChatApplication.getLoggedInUser().getRelogKey(), key);

		Class<?>[] fragments = { ChatRoomListFragment.class, ContactListFragment.class, FavouriteListFragment.class,
				NewsListFragment.class, QPlayFragment.class, QashMenuFragment.class, QPonMenuFragment.class,
				FriendsLapakFragment.class, SettingFragment.class };
		LinearLayout tabs = (LinearLayout) main.findViewById(R.id.app_main_tabs);
		// The tab count must equal the nine fragment classes, and the array order is the tab
		// order.
		assertEquals(fragments.length, tabs.getChildCount());
		for (int i = fragments.length - 1; i >= 0; i--) {
			tabs.getChildAt(i).performClick();
			host.turn();
			// After each click and turn, the fragment in app_main_content must be fragments[i] and
			// getSection must return i.
			assertEquals(fragments[i], main.getSupportFragmentManager().findFragmentById(R.id.app_main_content).getClass());
			assertEquals(i, main.getSection());
		}
		assertFalse(main.isFinishing());
	}
}
