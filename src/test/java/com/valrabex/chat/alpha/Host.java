package com.valrabex.chat.alpha;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valrabex.chat.alpha.service.QeonChatService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.http.HttpStubServer;
import stubs.xmpp.XmppServer;

/**
 * Plays the part of the Android host for the tests, since Robolectric neither starts the
 * activities and services that the app asks for nor binds its services: starts the stand-in
 * servers of stubs/ once per JVM (with a copy of the accounts, so registrations leave the committed
 * file alone), keeps the stack of screens, runs started services, and waits on background work.
 */
public final class Host {
	private static boolean serversStarted;
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	private final List<Intent> requests = new ArrayList<>();

	public static synchronized void startServers() throws Exception {
		if (serversStarted) return;
		File accounts = File.createTempFile("accounts", ".json");
		Files.copy(new File("stubs/server/data/accounts.json").toPath(), accounts.toPath(), StandardCopyOption.REPLACE_EXISTING);
		System.setProperty("stubs.accounts", accounts.getPath());
		HttpStubServer.start(8088);
		XmppServer.start(5222);
		serversStarted = true;
	}

	/** A host with the servers running and the app's screens bound to a real QeonChatService. */
	public static Host start() throws Exception {
		startServers();
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(app, QeonChatService.class);
		QeonChatService service = Robolectric.buildService(QeonChatService.class, intent).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, QeonChatService.class), service.onBind(intent));
		return new Host();
	}

	/** Opens a screen on top of the stack. */
	public <T extends Activity> T launch(Class<T> cls, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		stack.add(c);
		requests.add(intent);
		return c.get();
	}

	public <T extends Activity> T launch(Class<T> cls) {
		return launch(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
	}

	/** The screen on top. */
	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	/** One turn of the host: the main looper, started services, finished and started screens. */
	@SuppressWarnings("unchecked")
	public void turn() throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		Application app = RuntimeEnvironment.getApplication();
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
			if (cls != QeonChatService.class) Robolectric.buildService(cls, intent).create().startCommand(0, 1);
		}
		for (int i = stack.size() - 1; i >= 0; i--) {
			Activity a = stack.get(i).get();
			if (!a.isFinishing()) continue;
			ShadowActivity s = shadowOf(a);
			Intent request = requests.get(i);
			stack.remove(i).pause().stop().destroy();
			requests.remove(i);
			if (i > 0 && i == stack.size() && !stack.get(i - 1).get().isFinishing()) {
				Activity below = stack.get(i - 1).get();
				try {
					shadowOf(below).receiveResult(request, s.getResultCode(), s.getResultIntent());
				} catch (RuntimeException notForResult) {
					// started without a request code: no result to hand back
				}
				stack.get(i - 1).resume();
			}
		}
		List<Activity> starters = new ArrayList<>();
		for (ActivityController<? extends Activity> c : stack) starters.add(c.get());
		for (Activity a : starters) open(shadowOf(a).getNextStartedActivity());
		open(shadowOf(app).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idle();
	}

	@SuppressWarnings("unchecked")
	private void open(Intent intent) throws Exception {
		if (intent == null || intent.getComponent() == null) return;
		if (!stack.isEmpty()) stack.get(stack.size() - 1).pause();
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
			for (int i = stack.size() - 1; i >= 0; i--)
				if (stack.get(i).get().getClass().getName().equals(intent.getComponent().getClassName())) {
					stack.remove(i).pause().stop().destroy();
					requests.remove(i);
				}
		}
		launch((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent);
	}

	/** Turns the host until the condition holds, or fails after the timeout. */
	public void waitFor(String what, long millis, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			turn();
			if (Boolean.TRUE.equals(condition.call())) return;
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what + "; on screen: " + (top() == null ? "none" : top().getClass().getSimpleName()));
			Thread.sleep(25);
		}
	}

	/** Waits until the screen on top is of the given class. */
	public <T extends Activity> T waitForScreen(Class<T> cls, long millis) throws Exception {
		waitFor(cls.getSimpleName(), millis, () -> cls.isInstance(top()));
		return cls.cast(top());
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

	/** Finishes the screens, top first, so that they leave the event bus; for the end of a test. */
	public void closeAll() throws Exception {
		closeAbove(null);
	}

	/** Finishes the screens above the given one (all of them for null), top first. */
	public void closeAbove(Activity screen) throws Exception {
		for (int i = 0; i < 50 && !stack.isEmpty() && top() != screen; i++) {
			top().finish();
			turn();
		}
	}
}
