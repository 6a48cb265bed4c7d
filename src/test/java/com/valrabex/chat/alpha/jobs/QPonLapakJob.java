package com.valrabex.chat.alpha.jobs;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.valrabex.chat.alpha.Host;
import com.valrabex.chat.alpha.R;
import com.valrabex.chat.alpha.Session;
import com.valrabex.chat.alpha.activity.MainActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;

/**
 * A job from the app's start: carol logged in on the main screen (one job per class), with a
 * device that has an accelerometer.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class QPonLapakJob {
	Host host;
	MainActivity main;

	@Before
	public void login() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		host = Host.start();
		main = Session.loginCarol(host);
	}

	/** Opens the section of the main screen whose tab shows the label. */
	void section(String label) throws Exception {
		ViewGroup tabs = (ViewGroup) main.findViewById(R.id.app_main_tabs);
		for (int i = 0; i < tabs.getChildCount(); i++)
			if (label.equals(((TextView) tabs.getChildAt(i)).getText().toString())) tabs.getChildAt(i).performClick();
		host.turn();
	}

	static void click(Activity a, int id) {
		View v = a.findViewById(id);
		assertTrue("enabled " + a.getResources().getResourceEntryName(id), v.isEnabled());
		v.performClick();
	}

	static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Types the text into the field one key at a time, as a keyboard does. */
	static void type(EditText field, String text) {
		for (char c : text.toCharArray()) field.append(String.valueOf(c));
	}

	static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Picks the entry with the label in the list dialog on screen. */
	static void choose(String label) {
		for (int i = 0; i < dialog().getListView().getAdapter().getCount(); i++)
			if (label.equals(dialog().getListView().getAdapter().getItem(i).toString())) {
				shadowOf(dialog()).clickOnItem(i);
				return;
			}
		throw new AssertionError("no " + label + " to choose");
	}
}
