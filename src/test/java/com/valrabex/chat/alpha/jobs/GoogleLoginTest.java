/*
 * Logs in through the startup screen's Google button with a device account for bob's address and
 * checks that the stored owner is bob. The sign-in profile comes from system properties set in
 * setUp from PROFILE and cleared in tearDown, so they don't leak into later tests in the same JVM.
 */
package com.valrabex.chat.alpha.jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import com.valrabex.chat.alpha.R;
import com.valrabex.chat.alpha.activity.MainActivity;
import com.valrabex.chat.alpha.activity.StartupActivity;
import com.valrabex.chat.alpha.daomanager.UserEntityManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The startup screen's Google button: the Google stand-in's user (bob's address) reaches MainActivity as bob. */
@RunWith(RobolectricTestRunner.class)
public class GoogleLoginTest {
	/**
	 * Key and value pairs, each set as a system property under the prefix built in setUp.
	 */
	private static final String[][] PROFILE = { { "email", "bob@example.test" }, { "id", "200000000000002" },
			{ "given_name", "Bob" }, { "family_name", "B" }, { "gender", "male" } };
	private SdkFlow flow;

	@Before
	public void setUp() throws Exception {
		flow = new SdkFlow();
		// Set after the flow is built but before the button is tapped.
		for (String[] p : PROFILE) System.setProperty("stubs.google." + p[0], p[1]);
	}

	@After
	public void tearDown() throws Exception {
		// Cleared before the flow closes, matching setUp.
		for (String[] p : PROFILE) System.clearProperty("stubs.google." + p[0]);
		flow.close();
	}

	@Test
	public void googleLoginReachesMain() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// A device account of type com.google with PROFILE's email, for the button to sign in
		// with.
		shadowOf(AccountManager.get(app)).addAccount(new Account("bob@example.test", "com.google"));
		flow.host.launch(StartupActivity.class).findViewById(R.id.button_google).performClick();
		flow.host.waitForScreen(MainActivity.class, 60000);
		// The stored owner's Qeon id must be bob.
		assertEquals("bob", UserEntityManager.get(app).getOwnerProfile().getQeonid());
	}
}
