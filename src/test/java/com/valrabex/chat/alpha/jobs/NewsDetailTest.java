package com.valrabex.chat.alpha.jobs;

import static org.junit.Assert.assertEquals;

import com.valrabex.chat.alpha.Host;
import com.valrabex.chat.alpha.activity.NewsDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * An article that the news list doesn't hold (a news notification names it): it is found on the
 * server's second page; an unknown one is reported unavailable once the pages end.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsDetailTest extends LoggedIn {

	@Test
	public void articleFromTheServerPages() throws Exception {
		main.toNews("12");
		NewsDetailActivity detail = host.waitForScreen(NewsDetailActivity.class, 5000);
		host.waitFor("article 12", 10000, () -> Host.screen(detail).contains("Weekend game picks"));
		assertEquals("Heva Online", title(detail));
		detail.finish();
		host.turn();

		main.toNews("99");
		NewsDetailActivity unknown = host.waitForScreen(NewsDetailActivity.class, 5000);
		host.waitFor("not available", 10000, () -> Host.screen(unknown).contains("This article is not available."));
	}
}
