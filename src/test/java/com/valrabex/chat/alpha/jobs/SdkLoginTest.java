/*
 * Each test gets its own SdkFlow and closes it afterward, which resets standard output and the
 * server's code and token lifetimes. The tests walk the SDK screens as a user does and wait for
 * popups by their text. The no-server test stops HttpStubServer and restarts it on port 8088 in a
 * finally block, so later tests still find it.
 */
package com.valrabex.chat.alpha.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.valrabex.chat.alpha.Session;
import com.valrabex.chat.alpha.activity.MainActivity;
import com.valrabex.chat.alpha.activity.SettingActivity;
import com.valrabex.chat.alpha.activity.StartAppActivity;
import com.valrabex.chat.alpha.activity.StartupActivity;
import com.valrabex.mobile.sdk.qmos.R;
import com.valrabex.mobile.sdk.qmos.activity.InputPasswordActivity;
import com.valrabex.mobile.sdk.qmos.activity.InputPhoneNumberActivity;
import com.valrabex.mobile.sdk.qmos.activity.InputPhoneVerificationActivity;
import com.valrabex.mobile.sdk.qmos.managers.QeonSDKManager;
import com.valrabex.mobile.sdk.qmos.preferences.PrefUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import stubs.http.HttpStubServer;

/**
 * Logout from the settings, closing the chooser, and the login SDK's error paths: an invalid
 * number, a wrong password, too many of them, a wrong code, the resend cooldown, an expired
 * code, and requests that find no server. (At most one chat login per class: the app keeps its database in static singletons;
 * logout closes them.)
 */
@RunWith(RobolectricTestRunner.class)
public class SdkLoginTest {
	private SdkFlow flow;

	@Before
	public void setUp() throws Exception {
		flow = new SdkFlow();
	}

	@After
	public void tearDown() throws Exception {
		flow.close();
	}

	@Test
	public void logoutFromSettingsEndsTheToken() throws Exception {
		MainActivity main = Session.loginCarol(flow.host);
		String token = PrefUtils.getTokenAcess(main);
		// The menu item with id 6 opens SettingActivity, as the wait below requires.
		main.onOptionsItemSelected(new RoboMenuItem(6));
		SettingActivity settings = flow.host.waitForScreen(SettingActivity.class, 5000);
		ListView list = (ListView) settings.findViewById(com.valrabex.chat.alpha.R.id.settinglist);
		// The list is not laid out, so each row is built through the adapter's getView. The logout
		// button is clicked in any row where it is visible.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View logout = list.getAdapter().getView(i, null, list).findViewById(com.valrabex.chat.alpha.R.id.btnLogout);
			if (logout.getVisibility() == View.VISIBLE) logout.performClick();
		}
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		flow.host.waitFor("the logout", 10000, () -> PrefUtils.getTokenAcess(main) == null);
		// The old token, sent to the user-info endpoint, must now get status 215.
		assertEquals("215", SdkFlow.status(token));
	}

	@Test
	public void withNoServerLoginAndUserDataReportTheirErrors() throws Exception {
		StartupActivity start = flow.host.launch(StartupActivity.class);
		QeonSDKManager sdk = new QeonSDKManager().init(null, QeonSDKManager.Environment.LIVE, start.getPackageName());
		sdk.loginWithEmailOrUsername(start, "alice", "secret1", new SdkFlow.Callback());
		// A first login with the server up stores a token, so the failing calls below run for a
		// signed-in user.
		flow.host.waitFor("a login", 10000, () -> PrefUtils.getTokenAcess(start) != null);
		SdkFlow.Callback login = new SdkFlow.Callback(), data = new SdkFlow.Callback();
		// With the server stopped, each call must reach its callback's onError. The test waits on
		// the error references, not on bundles.
		HttpStubServer.stop();
		try {
			sdk.loginWithEmailOrUsername(start, "alice", "secret1", login);
			flow.host.waitFor("the login's error", 10000, () -> login.error.get() != null);
			sdk.getUserQeon(start, data);
			flow.host.waitFor("the user data's error", 10000, () -> data.error.get() != null);
		} finally {
			// The server is restarted on 8088 even when a wait fails, since SdkFlow.status and the
			// other tests use that port.
			HttpStubServer.start(8088);
		}
	}

	@Test
	public void closingTheChooserReturnsToTheLoginScreen() throws Exception {
		flow.chooserDialog().findViewById(R.id.btn_close).performClick();
		flow.host.waitForScreen(StartAppActivity.class, 5000);
	}

	@Test
	public void invalidNumberAndWrongPasswordShowTheirPopups() throws Exception {
		InputPhoneNumberActivity phone = flow.chooser();
		// A too-short number. A null next screen means nothing is waited for except the popup.
		flow.number(phone, "+62 12", null);
		flow.popup("Invalid Phone Number");
		// The same phone screen is reused. ALICE's number is already registered, so it leads to
		// the password screen.
		InputPasswordActivity password = flow.number(phone, SdkFlow.ALICE, InputPasswordActivity.class);
		((EditText) password.findViewById(R.id.text_input_password)).setText("wrong");
		password.findViewById(R.id.btn_login).performClick();
		flow.popup("Incorrect Password");
		assertTrue(flow.host.top() instanceof InputPasswordActivity);
	}

	@Test
	public void tooManyWrongPasswordsOfferAPasswordReset() throws Exception {
		InputPasswordActivity password = flow.number(flow.chooser(), "+6281234567891", InputPasswordActivity.class);
		((EditText) password.findViewById(R.id.text_input_password)).setText("wrong");
		// Five wrong attempts each show Incorrect Password, dismissed so the next popup is found
		// anew. The sixth attempt shows the limit popup instead.
		for (int i = 0; i < 5; i++) {
			password.findViewById(R.id.btn_login).performClick();
			flow.popup("Incorrect Password").dismiss();
		}
		password.findViewById(R.id.btn_login).performClick();
		// The popup is cast to the support-library AlertDialog to reach its positive button, which
		// opens the code screen titled Forgot Password.
		android.support.v7.app.AlertDialog limit = (android.support.v7.app.AlertDialog) flow.popup("Too Many Attempts");
		limit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		InputPhoneVerificationActivity verify = flow.host.waitForScreen(InputPhoneVerificationActivity.class, 10000);
		assertEquals("Forgot Password", verify.getSupportActionBar().getTitle());
	}

	@Test
	public void wrongCodeIsRefusedAndAResentCodeIsTaken() throws Exception {
		String number = "+6281298765402";
		InputPhoneVerificationActivity verify = flow.number(flow.chooser(), number, InputPhoneVerificationActivity.class);
		String first = flow.sentCode(number, 1);
		// Picks a code certain to differ from the one sent: 1111 if the real one is 0000,
		// otherwise 0000.
		flow.code(verify, first.equals("0000") ? "1111" : "0000", null);
		flow.popup("Invalid Code");
		verify.findViewById(R.id.btn_resend).performClick(); // within the 30 s cooldown: ignored
		// The first resend click fell within the cooldown and sent nothing. Advancing the main
		// looper's clock 30 s lets the second click send a new code.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		verify.findViewById(R.id.btn_resend).performClick();
		String second = flow.sentCode(number, 2);
		assertEquals(2, flow.count(number));
		// If the resent code differs, the first code must now be refused. If the two happen to
		// match, this check is skipped.
		if (!second.equals(first)) {
			flow.code(verify, first, null);
			flow.popup("Invalid Code");
		}
		flow.code(verify, second, InputPasswordActivity.class);
	}

	@Test
	public void expiredCodeOffersANewOne() throws Exception {
		String number = "+6281298765403";
		InputPhoneNumberActivity phone = flow.chooser();
		// The code lifetime is 1 s only while this number's code is sent and read, then reset to
		// 120 s. The 1.1 s sleep lets that first code expire.
		SdkFlow.server("codeSeconds", 1);
		InputPhoneVerificationActivity verify = flow.number(phone, number, InputPhoneVerificationActivity.class);
		String first = flow.sentCode(number, 1);
		SdkFlow.server("codeSeconds", 120);
		Thread.sleep(1100);
		flow.code(verify, first, null);
		android.support.v7.app.AlertDialog popup = (android.support.v7.app.AlertDialog) flow.popup("Code Expired");
		popup.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Confirming the popup sends a second code, which must be accepted and lead to the
		// password screen.
		flow.code(verify, flow.sentCode(number, 2), InputPasswordActivity.class);
	}
}
