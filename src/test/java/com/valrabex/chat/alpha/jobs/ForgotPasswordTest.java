/*
 * Runs the forgot-password path through SdkFlow: alice's number reaches her password screen,
 * forgot password leads to SMS verification, and the newest code opens a password screen. Setting
 * the password there must end on MainActivity within a minute.
 */
package com.valrabex.chat.alpha.jobs;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.valrabex.chat.alpha.activity.MainActivity;
import com.valrabex.mobile.sdk.qmos.R;
import com.valrabex.mobile.sdk.qmos.activity.InputPasswordActivity;
import com.valrabex.mobile.sdk.qmos.activity.InputPhoneVerificationActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

/**
 * "Forgot password" on alice's password screen: the SMS code, then a password set anew, logs her
 * in (she keeps secret1, which the other tests use).
 */
@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest {
	/**
	 * A fresh flow for each test, closed after it.
	 */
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
	public void forgottenPasswordIsSetAnewAndReachesMain() throws Exception {
		InputPasswordActivity password = flow.number(flow.chooser(), SdkFlow.ALICE, InputPasswordActivity.class);
		// The number of codes alice has been sent so far; this request's code is number sent + 1,
		// so with two sent the test uses the third.
		int sent = flow.count(SdkFlow.ALICE);
		password.findViewById(R.id.text_forgot_password).performClick();
		InputPhoneVerificationActivity verify = flow.host.waitForScreen(InputPhoneVerificationActivity.class, 10000);
		assertEquals("Forgot Password", verify.getSupportActionBar().getTitle());
		// After the code, the password screen is titled Set Password rather than the login one.
		InputPasswordActivity reset = flow.code(verify, flow.sentCode(SdkFlow.ALICE, sent + 1), InputPasswordActivity.class);
		assertEquals("Set Password", reset.getSupportActionBar().getTitle());
		((EditText) reset.findViewById(R.id.text_input_password)).setText("secret1");
		reset.onOptionsItemSelected(new RoboMenuItem(R.id.action_next));
		// Allows up to 60 seconds for login after the reset.
		flow.host.waitForScreen(MainActivity.class, 60000);
	}
}
