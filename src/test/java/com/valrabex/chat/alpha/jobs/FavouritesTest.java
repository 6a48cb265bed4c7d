package com.valrabex.chat.alpha.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.valrabex.chat.alpha.Host;
import com.valrabex.chat.alpha.R;
import com.valrabex.chat.alpha.Session;
import com.valrabex.chat.alpha.activity.BoardActivity;
import com.valrabex.chat.alpha.activity.FavouriteInfoActivity;
import com.valrabex.chat.alpha.activity.MainActivity;
import com.valrabex.chat.alpha.activity.WebViewActivity;

import android.app.Dialog;
import android.support.v4.view.ViewPager;

import com.valrabex.chat.alpha.activity.NewsDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/** Favourites, boards and news, from a logged-in user's main screen. */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {
	Host host;
	MainActivity main;

	@Before
	public void login() throws Exception {
		org.robolectric.shadows.ShadowLog.stream = System.out;
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		host = Host.start();
		main = Session.loginCarol(host);
	}

	/** The row of the list whose texts include the given one. */
	static View row(ListView list, String text) {
		for (int i = 0; i < list.getChildCount(); i++)
			if (texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
		throw new AssertionError("no row " + text);
	}

	/** The visible texts of a view and its children. */
	static String texts(View v) {
		if (v.getVisibility() != View.VISIBLE) return "";
		String s = v instanceof android.widget.TextView ? ((android.widget.TextView) v).getText() + "\n" : "";
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) s += texts(((ViewGroup) v).getChildAt(i));
		return s;
	}

	void tab(int section) throws Exception {
		((ViewGroup) main.findViewById(R.id.app_main_tabs)).getChildAt(section).performClick();
		host.turn();
	}

	@Test
	public void faveABoardReadItsArticleAndUnfave() throws Exception {
		tab(MainActivity.SECTION_FAVOURITES);
		ListView list = (ListView) main.findViewById(R.id.favouritelist);
		host.waitFor("favourites", 10000, () -> list.getChildCount() == 3);
		System.out.println("== favourites\n" + Host.screen(main));

		row(list, "Kart Racer").performClick();
		FavouriteInfoActivity info = host.waitForScreen(FavouriteInfoActivity.class, 5000);
		System.out.println("== info\n" + Host.screen(info));
		assertTrue(Host.screen(info).contains("Racing"));

		info.findViewById(R.id.btnFave).performClick();
		BoardActivity board = host.waitForScreen(BoardActivity.class, 10000);
		ListView articles = (ListView) board.findViewById(R.id.board_list);
		host.waitFor("article", 10000, () -> articles.getChildCount() == 1);
		System.out.println("== board\n" + Host.screen(board));
		assertTrue(Host.screen(board).contains("Season two starts"));

		articles.getChildAt(0).findViewById(R.id.btnReadMore).performClick();
		WebViewActivity page = host.waitForScreen(WebViewActivity.class, 5000);
		assertEquals("http://127.0.0.1:8088/files/articles/welcome.html", shadowOf((WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0)).getLastLoadedUrl());

		page.finish();
		host.turn();
		board.onOptionsItemSelected(new RoboMenuItem(R.id.action_favinfo));
		FavouriteInfoActivity faved = host.waitForScreen(FavouriteInfoActivity.class, 5000);
		assertEquals(View.GONE, faved.findViewById(R.id.btnFave).getVisibility());
		faved.onOptionsItemSelected(new RoboMenuItem(R.id.action_unfave));
		host.waitFor("unfaved", 10000, () -> faved.findViewById(R.id.btnFave).getVisibility() == View.VISIBLE);
		faved.finish();
		host.turn();
		System.out.println("== favourites after\n" + Host.screen(main));
		row(list, "Kart Racer").performClick();
		assertEquals(FavouriteInfoActivity.class, host.waitForScreen(FavouriteInfoActivity.class, 5000).getClass());
	}

	@Test
	public void newsPagesFilterAndDetail() throws Exception {
		tab(MainActivity.SECTION_NEWS);
		ListView list = (ListView) main.findViewById(R.id.news_list);
		ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
		host.waitFor("first page", 10000, () -> countNews(list) >= 10);
		System.out.println("== news\n" + Host.screen(main));
		assertEquals(1, pager.getAdapter().getCount());
		assertTrue(texts(pager).contains("Kart Racer season opens"));

		list.setSelection(list.getAdapter().getCount() - 1);
		host.waitFor("second page", 10000, () -> countNews(list) == 12);

		RoboMenu menu = new RoboMenu(main);
		main.onCreateOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++)
			if ("Filter".equals(menu.getItem(i).getTitle())) main.onOptionsItemSelected(menu.getItem(i));
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView games = (ListView) dialog.findViewById(R.id.list_filter);
		host.turn();
		games.performItemClick(games.getChildAt(1), 1, 0); // Heva Online
		dialog.findViewById(R.id.apply).performClick();
		host.waitFor("filtered", 10000, () -> countNews(list) == 6);
		System.out.println("== filtered\n" + Host.screen(main));
		assertTrue(!Host.screen(main).contains("Kart Racer season opens"));

		View phones = row(list, "New phones this month");
		list.performItemClick(phones, list.getPositionForView(phones), 0);
		NewsDetailActivity detail = host.waitForScreen(NewsDetailActivity.class, 5000);
		host.waitFor("article", 10000, () -> Host.screen(detail).contains("New phones this month"));
		System.out.println("== detail\n" + Host.screen(detail));
		assertTrue(Host.screen(detail).contains("Heva Online"));
	}

	static int countNews(ListView list) {
		return list.getAdapter().getCount() - list.getFooterViewsCount();
	}
}
