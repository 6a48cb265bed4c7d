/*
 * Logs in through the SDK's login chooser by phone number and password, and checks that the stored
 * owner profile belongs to the expected account. Each test builds a fresh SdkFlow and closes it
 * afterwards.
 */
package com.valrabex.chat.alpha.jobs;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.valrabex.chat.alpha.activity.MainActivity;
import com.valrabex.chat.alpha.daomanager.UserEntityManager;
import com.valrabex.mobile.sdk.qmos.R;
import com.valrabex.mobile.sdk.qmos.activity.InputPasswordActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The login chooser behind "Log in": "Other", alice's phone number and password reach MainActivity as alice. */
@RunWith(RobolectricTestRunner.class)
public class PhoneLoginTest {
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
	public void chooserPhoneAndPasswordReachMain() throws Exception {
		// Hands the chooser screen and the test number to flow.number, which returns the screen of
		// the requested class, here the password input.
		InputPasswordActivity password = flow.number(flow.chooser(), SdkFlow.ALICE, InputPasswordActivity.class);
		((EditText) password.findViewById(R.id.text_input_password)).setText("secret1");
		password.findViewById(R.id.btn_login).performClick();
		flow.host.waitForScreen(MainActivity.class, 60000);
		// The owner profile is read after the main screen appears, so it reflects the account that
		// the login just stored.
		assertEquals("alice", UserEntityManager.get(password).getOwnerProfile().getQeonid());
	}
}
