/*
 * Checks the notification switches across two openings of the settings screen. Vibrate starts off
 * and notification on. Vibrate turned on must still be on when settings open again, and turning
 * notification off must also clear vibrate.
 */
package com.valrabex.chat.alpha.jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.Switch;

import com.valrabex.chat.alpha.R;
import com.valrabex.chat.alpha.activity.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The notification switches keep their state when the settings open again; notifications start
 * on, and turning them off turns vibrate off.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsSwitchesTest extends LoggedIn {
	/**
	 * Row positions in the settings list; the switch is looked up inside the row at that position.
	 */
	static final int VIBRATE = 0, NOTIFICATION = 4;

	Switch toggle(SettingActivity settings, int position) throws Exception {
		return (Switch) row((ListView) settings.findViewById(R.id.settinglist), position).findViewById(R.id.switchSetting);
	}

	@Test
	public void switchesKeepTheirState() throws Exception {
		SettingActivity settings = settings();
		assertTrue(toggle(settings, NOTIFICATION).isChecked());
		assertFalse(toggle(settings, VIBRATE).isChecked());
		toggle(settings, VIBRATE).performClick();
		settings.finish();
		host.turn();

		SettingActivity again = settings();
		assertTrue(toggle(again, VIBRATE).isChecked());
		toggle(again, NOTIFICATION).performClick();
		// The turn lets the notification change reach the vibrate switch before it is read.
		host.turn();
		assertFalse(toggle(again, VIBRATE).isChecked());
		again.finish();
		host.turn();
		// A third settings screen confirms that notification being off was stored, not just shown.
		assertFalse(toggle(settings(), NOTIFICATION).isChecked());
	}
}
