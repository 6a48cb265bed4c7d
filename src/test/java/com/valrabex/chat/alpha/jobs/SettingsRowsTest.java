/*
 * Opens the settings screen of a logged-in user and taps rows 6 to 10, checking each screen they
 * open by its title or, for About, by its text. The positions are fixed, so moving a settings row
 * breaks the matching assertion. open() passes the row's view to performItemClick, waits up to
 * 5000 ms for the expected class, then finishes that screen. It turns the host so the settings
 * screen is back in front before the next tap.
 */
package com.valrabex.chat.alpha.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.valrabex.chat.alpha.Host;
import com.valrabex.chat.alpha.R;
import com.valrabex.chat.alpha.activity.AboutActivity;
import com.valrabex.chat.alpha.activity.HtmlTextView;
import com.valrabex.chat.alpha.activity.SettingActivity;
import com.valrabex.chat.alpha.activity.ThemeListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The settings job: each row opens what it names; about shows the app's version. */
@RunWith(RobolectricTestRunner.class)
public class SettingsRowsTest extends LoggedIn {

	/** Taps a row and returns the screen it opened, which is then closed again. */
	<T extends Activity> T open(Activity settings, int position, Class<T> screen) throws Exception {
		ListView list = (ListView) settings.findViewById(R.id.settinglist);
		list.performItemClick(row(list, position), position, 0);
		T opened = host.waitForScreen(screen, 5000);
		opened.finish();
		// Runs the pending finish before the caller taps another row, so the next waitForScreen
		// does not find the closed screen.
		host.turn();
		return opened;
	}

	@Test
	public void rowsOpenWhatTheyName() throws Exception {
		SettingActivity settings = settings();
		System.out.println("== settings\n" + Host.screen(settings));
		assertEquals("Themes", title(open(settings, 6, ThemeListActivity.class)));
		assertTrue(Host.screen(open(settings, 7, AboutActivity.class)).contains("Version 1.0"));
		// Rows 8 to 10 all open HtmlTextView, so only their titles tell them apart.
		assertEquals("FAQ", title(open(settings, 8, HtmlTextView.class)));
		assertEquals("End User License Agreement", title(open(settings, 9, HtmlTextView.class)));
		assertEquals("Licenses", title(open(settings, 10, HtmlTextView.class)));
	}
}
