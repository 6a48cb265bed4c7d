package com.valrabex.chat.alpha;

import com.valrabex.chat.alpha.activity.MainActivity;
import com.valrabex.chat.alpha.activity.StartupActivity;
import com.valrabex.chat.alpha.app.QeonChatApplication;


/**
 * Logs a user in from the startup screen through the app's own Facebook sign-in (the stand-in
 * hands back the profile set here), and opens the MainActivity that the login leads to.
 */
public final class Session {

	/** Signs in as the account whose Facebook id is given; returns the MainActivity reached. */
	public static MainActivity login(Host host, String fbId, String email, String firstName) throws Exception {
		System.setProperty("stubs.fb.id", fbId);
		System.setProperty("stubs.fb.email", email);
		System.setProperty("stubs.fb.first_name", firstName);
		host.launch(StartupActivity.class).findViewById(R.id.button_facebook).performClick();
		return host.waitForScreen(MainActivity.class, 60000);
	}

	/** carol, the stand-in's Facebook account. */
	public static MainActivity loginCarol(Host host) throws Exception {
		return login(host, "100000000000003", "carol@example.test", "Carol");
	}

	public static boolean connected() {
		return QeonChatApplication.getConnection() != null && QeonChatApplication.getConnection().isAuthenticated();
	}

	/**
	 * Logs out through the app (stores closed, credentials deleted), then leaves what a new process
	 * would: no connection (Smack 4.1's connect() logs a connection that was authenticated before in
	 * again, as the old user) and no store singletons (replies still in flight at the logout open
	 * them again on the old user's database).
	 */
	public static void logout(com.valrabex.chat.alpha.activity.QeonChatActivity activity) throws Exception {
		activity.logout(true);
		java.lang.reflect.Field f = com.calmevio.qeon.QeonXMPPConnection.class.getDeclaredField("theConnection");
		f.setAccessible(true);
		f.set(null, null);
		QeonChatApplication.setStaticConnection(null);
		Thread.sleep(500);
		resetStores();
	}

	/** Drops the store singletons, as a new process starts without them. */
	public static void resetStores() throws Exception {
		com.valrabex.chat.alpha.daomanager.DaoSessionManager.setManager(null);
		com.valrabex.chat.alpha.daomanager.DaoSessionManager.setJid(null);
		for (String c : new java.io.File("target/classes/com/valrabex/chat/alpha/daomanager").list()) {
			if (c.contains("$") || !c.endsWith("Manager.class")) continue;
			java.lang.reflect.Field m = Class.forName("com.valrabex.chat.alpha.daomanager." + c.replace(".class", "")).getDeclaredField("manager");
			m.setAccessible(true);
			m.set(null, null);
		}
	}
}
