/*
 * Registers a phone number the server does not know yet, through the login SDK's screens as
 * SdkFlow drives them. The number leads to the code screen, and the first SMS code leads to the
 * password screen. A password followed by Next must end on MainActivity.
 */
package com.valrabex.chat.alpha.jobs;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.TextView;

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

/** A new phone number: its SMS code, then a password, registers the user and reaches MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class RegisterPhoneTest {
	private SdkFlow flow;

	@Before
	public void setUp() throws Exception {
		// A new SdkFlow per test starts the host and captures standard output. tearDown closes it,
		// which restores standard output and the server's code and token lifetimes.
		flow = new SdkFlow();
	}

	@After
	public void tearDown() throws Exception {
		flow.close();
	}

	@Test
	public void registeringANumberReachesMain() throws Exception {
		String number = "+6281298765401";
		InputPhoneVerificationActivity verify = flow.number(flow.chooser(), number, InputPhoneVerificationActivity.class);
		// The code screen must show the number exactly as typed.
		assertEquals(number, ((TextView) verify.findViewById(R.id.text_number)).getText().toString());
		// The first code sent to this number, read from the captured SMS log, moves the flow to
		// the password screen.
		InputPasswordActivity password = flow.code(verify, flow.sentCode(number, 1), InputPasswordActivity.class);
		assertEquals("Set Password", password.getSupportActionBar().getTitle());
		((EditText) password.findViewById(R.id.text_input_password)).setText("newpass1");
		password.onOptionsItemSelected(new RoboMenuItem(R.id.action_next));
		flow.host.waitForScreen(MainActivity.class, 60000);
	}
}
