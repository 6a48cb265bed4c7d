package com.valrabex.chat.alpha;

import com.valrabex.chat.alpha.activity.MainActivity;
import com.valrabex.chat.alpha.activity.StartupActivity;
import com.valrabex.chat.alpha.app.QeonChatApplication;


/**
 * Logs a user in from the startup screen through the app's own Facebook sign-in (the stand-in
 * hands back the profile set here), and opens the MainActivity that the login leads to.
 */
public final class Session {

	/**
	 * Signs in as the account whose Facebook id is given, on the startup screen shown (else a new
	 * one); returns the MainActivity reached.
	 */
	public static MainActivity login(Host host, String fbId, String email, String firstName) throws Exception {
		System.setProperty("stubs.fb.id", fbId);
		System.setProperty("stubs.fb.email", email);
		System.setProperty("stubs.fb.first_name", firstName);
		StartupActivity startup = host.top() instanceof StartupActivity ? (StartupActivity) host.top() : host.launch(StartupActivity.class);
		startup.findViewById(R.id.button_facebook).performClick();
		return host.waitForScreen(MainActivity.class, 60000);
	}

	/** carol, the stand-in's Facebook account. */
	public static MainActivity loginCarol(Host host) throws Exception {
		return login(host, "100000000000003", "carol@example.test", "Carol");
	}

	public static boolean connected() {
		return QeonChatApplication.getConnection() != null && QeonChatApplication.getConnection().isAuthenticated();
	}
}
