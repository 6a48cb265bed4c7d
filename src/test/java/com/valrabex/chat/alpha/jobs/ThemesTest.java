package com.valrabex.chat.alpha.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.valrabex.chat.alpha.Host;
import com.valrabex.chat.alpha.R;
import com.valrabex.chat.alpha.activity.MainActivity;
import com.valrabex.chat.alpha.activity.ThemeListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The themes job: the list from the server, the Ocean package downloaded from the HTTP stand-in
 * and applied (a new main screen takes its colours and pictures), then the default again.
 */
@RunWith(RobolectricTestRunner.class)
public class ThemesTest extends LoggedIn {

	ThemeListActivity themes() throws Exception {
		return host.waitForScreen(ThemeListActivity.class, 5000);
	}

	ListView list() throws Exception {
		return (ListView) themes().findViewById(R.id.listView);
	}

	/** The colour behind the tabs of a main screen built now, and the size of the active tab's picture. */
	String look() throws Exception {
		MainActivity fresh = host.launch(MainActivity.class);
		ViewGroup tabs = (ViewGroup) fresh.findViewById(R.id.app_main_tabs);
		Drawable active = tabs.getChildAt(fresh.getSection()).getBackground();
		String look = Integer.toHexString(((ColorDrawable) tabs.getBackground()).getColor()) + " " + active.getIntrinsicWidth() + "x" + active.getIntrinsicHeight();
		fresh.finish();
		host.turn();
		return look;
	}

	@Test
	public void downloadApplyAndGoBackToDefault() throws Exception {
		String defaultLook = look();
		ListView settings = (ListView) settings().findViewById(R.id.settinglist);
		settings.performItemClick(row(settings, 6), 6, 0);
		host.waitFor("themes", 10000, () -> list().getChildCount() == 2);
		System.out.println("== themes\n" + Host.screen(themes()));

		assertEquals(View.INVISIBLE, row(list(), "Classic").findViewById(R.id.buttonApply).getVisibility()); // in use
		assertEquals(View.VISIBLE, row(list(), "Ocean").findViewById(R.id.buttonDownload).getVisibility());
		row(list(), "Ocean").findViewById(R.id.buttonDownload).performClick();
		host.waitFor("downloaded", 20000, () -> row(list(), "Ocean").findViewById(R.id.buttonApply).getVisibility() == View.VISIBLE);
		row(list(), "Ocean").findViewById(R.id.buttonApply).performClick();
		host.waitFor("applied", 10000, () -> row(list(), "Ocean").findViewById(R.id.buttonApply).getVisibility() != View.VISIBLE);
		String ocean = look();
		assertEquals("ff0d47a1 32x4", ocean); // the package's colour and its tab_active.png

		row(list(), "Classic").findViewById(R.id.buttonApply).performClick();
		host.waitFor("default again", 10000, () -> row(list(), "Classic").findViewById(R.id.buttonApply).getVisibility() != View.VISIBLE);
		assertEquals("ff263238 8x8", defaultLook);
		assertEquals(defaultLook, look());
	}
}
