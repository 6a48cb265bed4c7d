/*
 * Logs in as carol and checks that the DAO database path ends in "/qeon" plus the logged-in
 * username, that her stored profile has a carol JID, and that a chat sent by bob over XMPP reaches
 * her chat list. It then logs out through the settings screen's confirmation dialog and expects
 * StartupActivity, a finishing MainActivity and no connection. Finally it logs in as bob and
 * repeats the database, profile and incoming-chat checks for him, with alice as sender.
 */
package com.valrabex.chat.alpha.jobs;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.valrabex.chat.alpha.Host;
import com.valrabex.chat.alpha.R;
import com.valrabex.chat.alpha.Session;
import com.valrabex.chat.alpha.activity.MainActivity;
import com.valrabex.chat.alpha.activity.SettingActivity;
import com.valrabex.chat.alpha.activity.StartupActivity;
import com.valrabex.chat.alpha.app.QeonChatApplication;
import com.valrabex.chat.alpha.daomanager.DaoSessionManager;
import com.valrabex.chat.alpha.daomanager.UserEntityManager;

import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * A user's session: login opens the user's own database; logging out from the settings screen
 * closes MainActivity (result 106) and leads to the startup screen, and another user's login
 * opens that user's database and profile, and the chats that come to that user.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Reads whatever database DaoSessionManager holds at the moment of the call, so each check
	 * sees the database opened by the latest login.
	 */
	static String database() {
		return DaoSessionManager.getManager().getDb().getPath();
	}

	@Test
	public void logoutAndAnotherLoginOpenThatUsersDatabase() throws Exception {
		// Granted on the application's shadow before Host.start, so it is already in place for
		// every screen the test opens.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		Host host = Host.start();
		MainActivity main = Session.loginCarol(host);
		String carol = QeonChatApplication.getLoggedInUser().getUsername();
		assertTrue(database().endsWith("/qeon" + carol));
		// Polled for up to 10000 ms because the profile may still be null right after login;
		// getJid is only read after the wait succeeds.
		host.waitFor("carol's profile stored", 10000, () -> UserEntityManager.get(app).getOwnerProfile() != null);
		assertTrue(UserEntityManager.get(app).getOwnerProfile().getJid().startsWith("carol@"));
		XMPPTCPConnection peer = ChatTest.connect("bob", "secret2");
		peer.sendStanza(ChatTest.chat(ChatTest.CAROL, "hello carol"));
		// The list is read again on each poll, so the message passes once any row's text contains
		// "hello carol".
		host.waitFor("bob's message in carol's chat list", 10000, () -> ChatTest.rows((ListView) main.findViewById(R.id.chatList)).contains("hello carol"));
		peer.disconnect();

		// Item id 6 stands for Settings here; a different id opens another screen and the wait
		// below times out.
		main.onOptionsItemSelected(new RoboMenuItem(6)); // Settings
		SettingActivity settings = host.waitForScreen(SettingActivity.class, 5000);
		ListView list = (ListView) settings.findViewById(R.id.settinglist);
		ListAdapter rows = list.getAdapter();
		View logout = null;
		// Each row is inflated anew with a null convertView. The first row whose btnLogout is
		// VISIBLE ends the loop, and if there is none, logout stays null and assertNotNull fails.
		for (int i = 0; i < rows.getCount() && logout == null; i++) {
			View button = rows.getView(i, null, list).findViewById(R.id.btnLogout);
			if (button.getVisibility() == View.VISIBLE) logout = button;
		}
		assertNotNull(logout);
		logout.performClick();
		// The latest alert dialog is the confirmation raised by the logout click; its positive
		// button starts the logout.
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		host.waitForScreen(StartupActivity.class, 10000);
		assertTrue(main.isFinishing()); // result 106 "finish"
		assertTrue(!Session.connected());

		MainActivity bobMain = Session.login(host, "100000000000002", "bob@example.test", "Bob");
		String bob = QeonChatApplication.getLoggedInUser().getUsername();
		// The usernames must differ, or the database check below would pass on carol's file.
		assertTrue(!bob.equals(carol));
		assertTrue(database().endsWith("/qeon" + bob));
		host.waitFor("bob's profile stored", 10000, () -> UserEntityManager.get(app).getOwnerProfile() != null);
		assertTrue(UserEntityManager.get(app).getOwnerProfile().getJid().startsWith("bob@"));
		peer = ChatTest.connect("alice", "secret1");
		peer.sendStanza(ChatTest.chat(ChatTest.BOB, "hello bob"));
		host.waitFor("alice's message in bob's chat list", 10000, () -> ChatTest.rows((ListView) bobMain.findViewById(R.id.chatList)).contains("hello bob"));
		peer.disconnect();
	}
}
