/*
 * Drives logout from the settings screen of a logged-in session and checks three results: the main
 * screen is finishing, the chat connection is down, and the startup screen finds no stored login.
 */
package com.valrabex.chat.alpha.jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.ListView;

import com.valrabex.chat.alpha.R;
import com.valrabex.chat.alpha.Session;
import com.valrabex.chat.alpha.activity.SettingActivity;
import com.valrabex.chat.alpha.activity.StartupActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Logout from the settings: back on the startup screen, disconnected, the stored login gone. */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest extends LoggedIn {

	@Test
	public void logoutReturnsToStartup() throws Exception {
		SettingActivity settings = settings();
		// The settings list is scrolled to position 11 first, because row(list, position) can only
		// return a row that is laid out; the logout button lives inside that row.
		row((ListView) settings.findViewById(R.id.settinglist), 11).findViewById(R.id.btnLogout).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		StartupActivity startup = host.waitForScreen(StartupActivity.class, 10000);
		assertTrue(main.isFinishing());
		assertFalse(Session.connected());
		assertFalse(startup.isLoginCredentialExist());
	}
}
