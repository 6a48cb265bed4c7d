package com.valrabex.chat.alpha;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.Callable;

import stubs.http.HttpStubServer;
import stubs.xmpp.XmppServer;

/**
 * Starts the stand-in HTTP and chat servers of stubs/ once per test JVM, on the ports that the
 * run's settings (pom.xml) point the app at, with a copy of the accounts so that registrations
 * leave the committed file alone; and waits on the app's background work.
 */
public final class StubServers {
	private static boolean started;

	public static synchronized void start() throws Exception {
		if (started) return;
		File accounts = File.createTempFile("accounts", ".json");
		Files.copy(new File("stubs/server/data/accounts.json").toPath(), accounts.toPath(), StandardCopyOption.REPLACE_EXISTING);
		System.setProperty("stubs.accounts", accounts.getPath());
		HttpStubServer.start(8088);
		XmppServer.start(5222);
		started = true;
	}

	/** Runs the main looper until the condition holds, or fails after the timeout. */
	public static void waitFor(String what, long millis, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (Boolean.TRUE.equals(condition.call())) return;
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
			Thread.sleep(25);
		}
	}

	/** The texts that an activity's screen shows, one per line. */
	public static String screen(Activity activity) {
		StringBuilder sb = new StringBuilder();
		collect(activity.getWindow().getDecorView(), sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t != null && t.length() > 0) sb.append(t).append('\n');
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), sb);
	}
}
