/*
 * Checks the locale-change receiver and the status notification with id 999. With no stored status
 * title, a broadcast posts nothing. Once the login preferences hold "connection_failed", the next
 * broadcast posts the connection-failed string as the notification text.
 */
package com.valrabex.chat.alpha.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.valrabex.chat.alpha.R;
import com.valrabex.chat.alpha.model.QXMPPClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The locale-change receiver posts the stored network status again, in the new language. */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void localeChangeRepostsTheStoredStatus() {
		SharedPreferences pref = app.getSharedPreferences("com.chat.hive.pref", Context.MODE_PRIVATE);
		// saveToPreference writes the login into the same preference file that later receives the
		// status title.
		new QXMPPClient("carol", "key", 1L).saveToPreference(pref); // a stored login
		// Turns on the sticky status notification. This file name has no username appended, while
		// ReconnectTest appends the logged-in user's name.
		app.getSharedPreferences("com.chat.qpocket.settingpref_", Context.MODE_PRIVATE).edit()
				.putBoolean("pref_stickynotif_mode", true).commit();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

		app.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
		// Broadcasts are delivered on the main looper, so it is idled before the notification
		// manager is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(nm).getNotification(999)); // no status stored: nothing to show

		// Only after this title is stored does a locale change have a status to repost.
		pref.edit().putString("pref_notif_title", "connection_failed").commit();
		app.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
		shadowOf(Looper.getMainLooper()).idle();
		Notification status = shadowOf(nm).getNotification(999);
		assertEquals(app.getString(R.string.GlossNotificationConnectionFailed),
				String.valueOf(status.extras.getCharSequence(Notification.EXTRA_TEXT)));
	}
}
