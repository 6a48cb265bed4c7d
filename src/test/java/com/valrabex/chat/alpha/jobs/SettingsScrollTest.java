/*
 * Turns on the switches at positions 0 and 5, records the first six switch states, then three
 * times asks for row 11 and expects the same states.
 */
package com.valrabex.chat.alpha.jobs;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.Switch;

import com.valrabex.chat.alpha.R;
import com.valrabex.chat.alpha.activity.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Scrolling the settings, whose rows are reused for other settings, changes none of them. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScrollTest extends LoggedIn {

	String states(ListView list) throws Exception {
		String s = "";
		// Reads only positions 0 to 5 as a string of digits; for example, with only switches 0 and
		// 5 on, this gives "100001".
		for (int i = 0; i < 6; i++) s += ((Switch) row(list, i).findViewById(R.id.switchSetting)).isChecked() ? "1" : "0";
		return s;
	}

	@Test
	public void scrollingKeepsTheSwitches() throws Exception {
		SettingActivity settings = settings();
		ListView list = (ListView) settings.findViewById(R.id.settinglist);
		((Switch) row(list, 0).findViewById(R.id.switchSetting)).performClick(); // vibrate on
		((Switch) row(list, 5).findViewById(R.id.switchSetting)).performClick(); // sticky on
		String before = states(list);
		for (int pass = 0; pass < 3; pass++) {
			// The view is discarded; row 11 is fetched only so that the list reuses rows for other
			// settings before the states are read again.
			row(list, 11);
			assertEquals(before, states(list));
		}
	}
}
