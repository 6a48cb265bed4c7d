/*
 * Walks the news section: it waits for a first page of at least ten items, scrolls to the end to
 * get a second page, and applies a one-game filter from the options menu. It then opens an article
 * and checks that the filtered list is unchanged after returning from it.
 */
package com.valrabex.chat.alpha.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.valrabex.chat.alpha.Host;
import com.valrabex.chat.alpha.R;
import com.valrabex.chat.alpha.activity.MainActivity;
import com.valrabex.chat.alpha.activity.NewsDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The news job: the first page with its featured pager, the next page, the game filter, an article. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest extends LoggedIn {

	/**
	 * Counts news items only, subtracting the footer views that the list's adapter also reports.
	 */
	static int countNews(ListView list) {
		return list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	@Test
	public void pagesFilterAndArticle() throws Exception {
		tab(MainActivity.SECTION_NEWS);
		ListView list = (ListView) main.findViewById(R.id.news_list);
		ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
		host.waitFor("first page", 10000, () -> countNews(list) >= 10);
		System.out.println("== news\n" + Host.screen(main));
		assertEquals(1, pager.getAdapter().getCount());
		assertTrue(texts(pager).contains("Kart Racer season opens"));

		// Selecting the last adapter position scrolls to the end of the list; the wait below
		// expects this to bring in the next page, for exactly 12 items.
		list.setSelection(list.getAdapter().getCount() - 1);
		host.waitFor("second page", 10000, () -> countNews(list) == 12);

		menu("Filter");
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView games = (ListView) dialog.findViewById(R.id.list_filter);
		// The dialog's list has no laid-out children until the looper turns, so getChildAt(1)
		// would return null without this step.
		host.turn();
		games.performItemClick(games.getChildAt(1), 1, 0); // Heva Online
		dialog.findViewById(R.id.apply).performClick();
		host.waitFor("filtered", 10000, () -> countNews(list) == 6);
		System.out.println("== filtered\n" + Host.screen(main));
		assertFalse(Host.screen(main).contains("Kart Racer season opens"));

		View phones = row(list, "New phones this month");
		list.performItemClick(phones, list.getPositionForView(phones), 0);
		NewsDetailActivity detail = host.waitForScreen(NewsDetailActivity.class, 5000);
		host.waitFor("the article", 10000, () -> Host.screen(detail).contains("New phones this month"));
		assertEquals("Heva Online", title(detail));
		detail.finish();
		host.turn();
		// The filter must survive the round trip to the article: the count stays 6, not the
		// unfiltered 12.
		assertEquals(6, countNews(list));
	}
}
