package com.valrabex.chat.alpha.jobs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.valrabex.chat.alpha.Host;
import com.valrabex.chat.alpha.activity.StartupActivity;
import com.valrabex.mobile.sdk.qmos.R;
import com.valrabex.mobile.sdk.qmos.activity.InputPhoneNumberActivity;
import com.valrabex.mobile.sdk.qmos.activity.InputPhoneVerificationActivity;
import com.valrabex.mobile.sdk.qmos.activity.QeonActivity;
import com.valrabex.mobile.sdk.qmos.exception.QeonException;
import com.valrabex.mobile.sdk.qmos.managers.QeonSDKManager;

import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.http.HttpStubServer;

/**
 * The login SDK's screens as a user goes through them, for the job tests: the chooser behind the
 * startup screen's "Log in" link, the phone number, the four code boxes and the popups. Codes are
 * read where a user reads them, in the SMS that the HTTP stand-in prints to its log (this JVM's
 * standard output, captured while the flow is open).
 */
final class SdkFlow implements AutoCloseable {
	static final String ALICE = "+6281234567890";
	final Host host;
	private final ByteArrayOutputStream sms = new ByteArrayOutputStream();
	private final PrintStream out = System.out;

	SdkFlow() throws Exception {
		System.setOut(new PrintStream(new OutputStream() {
			@Override
			public void write(int b) {
				write(new byte[] { (byte) b }, 0, 1);
			}

			@Override
			public void write(byte[] b, int off, int len) {
				synchronized (sms) {
					sms.write(b, off, len);
				}
				out.write(b, off, len);
			}
		}, true));
		host = Host.start();
	}

	@Override
	public void close() throws Exception {
		System.setOut(out);
		server("tokenSeconds", 3600);
		server("codeSeconds", 120);
	}

	/** From the startup screen's "Log in" link through the SDK's chooser ("Other") to its phone screen. */
	InputPhoneNumberActivity chooser() throws Exception {
		chooserDialog().findViewById(R.id.btn_others).performClick();
		return host.waitForScreen(InputPhoneNumberActivity.class, 5000);
	}

	/** The SDK's chooser, opened by the startup screen's "Log in" link. */
	Dialog chooserDialog() throws Exception {
		host.launch(StartupActivity.class).findViewById(com.valrabex.chat.alpha.R.id.txt_activity_startup_login).performClick();
		QeonActivity qeon = host.waitForScreen(QeonActivity.class, 10000);
		AtomicReference<Dialog> chooser = new AtomicReference<>();
		host.waitFor("the chooser", 5000, () -> {
			DialogFragment f = (DialogFragment) qeon.getSupportFragmentManager().findFragmentByTag("Dialog Fragment");
			chooser.set(f == null ? null : f.getDialog());
			return chooser.get() != null && chooser.get().isShowing();
		});
		return chooser.get();
	}

	/** Types the number and taps Next; waits for the screen that follows, if one is named. */
	<T> T number(InputPhoneNumberActivity phone, String number, Class<T> next) throws Exception {
		((EditText) phone.findViewById(R.id.et_phone_number)).setText(number);
		phone.onOptionsItemSelected(new RoboMenuItem(R.id.action_next));
		return next(next);
	}

	/** Types the four digits and taps Next; waits for the screen that follows, if one is named. */
	<T> T code(InputPhoneVerificationActivity verify, String code, Class<T> next) throws Exception {
		int[] boxes = { R.id.text_ver_first, R.id.text_ver_second, R.id.text_ver_third, R.id.text_ver_forth };
		for (int i = 0; i < 4; i++) ((EditText) verify.findViewById(boxes[i])).setText(code.substring(i, i + 1));
		verify.onOptionsItemSelected(new RoboMenuItem(R.id.action_next));
		return next(next);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private <T> T next(Class<T> next) throws Exception {
		return next == null ? null : next.cast(host.waitForScreen((Class) next, 10000));
	}

	/** Waits for a popup with this text; returns it. */
	Dialog popup(String text) throws Exception {
		host.waitFor("the popup " + text, 10000, () -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d != null && d.isShowing() && texts(d.getWindow().getDecorView()).contains(text);
		});
		return ShadowDialog.getLatestDialog();
	}

	private static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		if (v instanceof TextView) sb.append(((TextView) v).getText()).append('\n');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
		return sb.toString();
	}

	/** The n-th code sent to the number by SMS, waiting for it to arrive. */
	String sentCode(String number, int n) throws Exception {
		host.waitFor("SMS " + n + " to " + number, 10000, () -> count(number) >= n);
		Matcher m = sms(number);
		for (int i = 0; i < n; i++) m.find();
		return m.group(1);
	}

	/** How many codes were sent to the number. */
	int count(String number) {
		Matcher m = sms(number);
		int n = 0;
		while (m.find()) n++;
		return n;
	}

	private Matcher sms(String number) {
		String log;
		synchronized (sms) {
			log = new String(sms.toByteArray(), StandardCharsets.UTF_8);
		}
		return Pattern.compile("SMS to " + Pattern.quote(number) + ": your verification code is (\\d{4})").matcher(log);
	}

	/** Sets a number in the HTTP stand-in's running configuration (code and token lifetimes). */
	static void server(String name, int value) throws Exception {
		Object api = field(HttpStubServer.class, "sdk").get(field(HttpStubServer.class, "running").get(null));
		Object config = field(api.getClass(), "config").get(api);
		field(config.getClass(), name).setInt(config, value);
	}

	private static Field field(Class<?> c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	/** The statusCode the HTTP stand-in answers to a user-data request with this token. */
	static String status(String token) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8088/1.2/users/info").openConnection();
		c.setRequestProperty("tokenAccess", token);
		try (Scanner s = new Scanner(c.getInputStream(), "UTF-8")) {
			Matcher m = Pattern.compile("\"statusCode\":\"(\\d+)\"").matcher(s.useDelimiter("\\A").next());
			return m.find() ? m.group(1) : null;
		}
	}

	/** Records the bundle of a successful login or user-data request, or the error of a failed one. */
	static final class Callback implements QeonSDKManager.LoginCallback, QeonSDKManager.GetUserDataCallback {
		final AtomicReference<Bundle> bundle = new AtomicReference<>();
		final AtomicReference<QeonException> error = new AtomicReference<>();

		@Override
		public void onSuccess(Bundle userData) {
			bundle.set(userData);
		}

		@Override
		public void onCancel(Boolean cancelled) {
		}

		@Override
		public void onError(QeonException exception) {
			error.set(exception);
		}
	}
}
