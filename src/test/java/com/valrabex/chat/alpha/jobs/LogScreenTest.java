package com.valrabex.chat.alpha.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.valrabex.chat.alpha.R;
import com.valrabex.chat.alpha.activity.LogActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The log screen, from the main screen's menu, offers its log by mail with the app's version
 * (the lines themselves come from the device's logcat, which the host of the tests has not).
 */
@RunWith(RobolectricTestRunner.class)
public class LogScreenTest extends LoggedIn {

	@Test
	public void logOffersToSendIt() throws Exception {
		menu("Log");
		LogActivity log = host.waitForScreen(LogActivity.class, 5000);
		log.findViewById(R.id.buttEmail).performClick();
		Intent chooser = shadowOf(log).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		Uri uri = mail.getData();
		assertEquals("mailto", uri.getScheme());
		assertTrue(uri.getSchemeSpecificPart(), uri.getSchemeSpecificPart().contains("?subject=Log Qpocket&body=Version : 1.0\n"));
	}
}
