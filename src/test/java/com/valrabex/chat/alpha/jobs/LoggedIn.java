package com.valrabex.chat.alpha.jobs;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.valrabex.chat.alpha.Host;
import com.valrabex.chat.alpha.R;
import com.valrabex.chat.alpha.Session;
import com.valrabex.chat.alpha.activity.MainActivity;
import com.valrabex.chat.alpha.activity.SettingActivity;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

/**
 * carol logged in through the startup screen, on the main screen; one job a class.
 */
abstract class LoggedIn {
	Host host;
	MainActivity main;

	@Before
	public void login() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		host = Host.start();
		main = Session.loginCarol(host);
	}

	/** Taps a section tab of the main screen. */
	void tab(int section) throws Exception {
		((ViewGroup) main.findViewById(R.id.app_main_tabs)).getChildAt(section).performClick();
		host.turn();
	}

	/** Picks the main screen's menu item of that title. */
	void menu(String title) {
		RoboMenu menu = new RoboMenu(main);
		main.onCreateOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++)
			if (title.equals(menu.getItem(i).getTitle())) main.onOptionsItemSelected(menu.getItem(i));
	}

	SettingActivity settings() throws Exception {
		menu("Settings");
		return host.waitForScreen(SettingActivity.class, 5000);
	}

	/** The shown row at a position of the list, scrolled to. */
	View row(ListView list, int position) throws Exception {
		list.setSelection(position);
		host.turn();
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** The shown row whose texts include the given one. */
	static View row(ListView list, String text) {
		for (int i = 0; i < list.getChildCount(); i++)
			if (texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
		throw new AssertionError("no row " + text);
	}

	/** The visible texts of a view and its children, one a line. */
	static String texts(View v) {
		if (v.getVisibility() != View.VISIBLE) return "";
		String s = v instanceof TextView ? ((TextView) v).getText() + "\n" : "";
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) s += texts(((ViewGroup) v).getChildAt(i));
		return s;
	}

	static String title(Activity a) {
		return String.valueOf(((android.support.v7.app.AppCompatActivity) a).getSupportActionBar().getTitle());
	}
}
