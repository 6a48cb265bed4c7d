/*
 * Walks the favourites section for a user logged in by LoggedIn. It opens a favourite's info and
 * faves it, which opens its board, then reads the board's single article as a web page. It unfaves
 * from the board's info screen and checks the row opens info again. A last step opens a board by
 * id that has no favourite record and expects its empty layout.
 */
package com.valrabex.chat.alpha.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.valrabex.chat.alpha.Host;
import com.valrabex.chat.alpha.R;
import com.valrabex.chat.alpha.activity.BoardActivity;
import com.valrabex.chat.alpha.activity.FavouriteInfoActivity;
import com.valrabex.chat.alpha.activity.MainActivity;
import com.valrabex.chat.alpha.activity.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

/** The favourites job: list, info, fave, the board's article and its page, unfave. */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest extends LoggedIn {

	@Test
	public void faveABoardReadItsArticleAndUnfave() throws Exception {
		tab(MainActivity.SECTION_FAVOURITES);
		ListView list = (ListView) main.findViewById(R.id.favouritelist);
		// Waits up to ten seconds for three rows to be laid out as children.
		host.waitFor("favourites", 10000, () -> list.getChildCount() == 3);
		// Prints the list's texts to the test log.
		System.out.println("== favourites\n" + texts(list));

		row(list, "Kart Racer").performClick();
		FavouriteInfoActivity info = host.waitForScreen(FavouriteInfoActivity.class, 5000);
		assertTrue(Host.screen(info).contains("Racing"));

		// Faving goes straight on to the board screen.
		info.findViewById(R.id.btnFave).performClick();
		BoardActivity board = host.waitForScreen(BoardActivity.class, 10000);
		ListView articles = (ListView) board.findViewById(R.id.board_list);
		host.waitFor("the board's article", 10000, () -> articles.getChildCount() == 1);
		System.out.println("== board\n" + Host.screen(board));
		assertTrue(Host.screen(board).contains("Season two starts"));

		articles.getChildAt(0).findViewById(R.id.btnReadMore).performClick();
		WebViewActivity page = host.waitForScreen(WebViewActivity.class, 5000);
		WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
		// Read more loads the article from the local HTTP server on port 8088; the web view is the
		// content view's first child.
		assertEquals("http://127.0.0.1:8088/files/articles/welcome.html", shadowOf(web).getLastLoadedUrl());
		page.finish();
		host.turn();

		board.onOptionsItemSelected(new RoboMenuItem(R.id.action_favinfo));
		FavouriteInfoActivity faved = host.waitForScreen(FavouriteInfoActivity.class, 5000);
		// The fave button is hidden once the item is a favourite, and unfave shows it again.
		assertEquals(View.GONE, faved.findViewById(R.id.btnFave).getVisibility());
		faved.onOptionsItemSelected(new RoboMenuItem(R.id.action_unfave));
		host.waitFor("unfaved", 10000, () -> faved.findViewById(R.id.btnFave).getVisibility() == View.VISIBLE);
		faved.finish();
		host.turn();

		// no longer a fave: the row opens the info again, not the board
		row(list, "Kart Racer").performClick();
		// After unfave the same row opens the info screen instead of the board.
		host.waitForScreen(FavouriteInfoActivity.class, 5000);

		// a board that has no favourite record, as a board's push opens it
		BoardActivity other = host.launch(BoardActivity.class, new Intent(main, BoardActivity.class).putExtra("boardid", "board.quiz@xmpp.example"));
		host.turn();
		// The launched board stays on top, showing its empty layout rather than closing.
		assertEquals(other, host.top());
		assertEquals(View.VISIBLE, other.findViewById(R.id.emptylayout).getVisibility());
	}
}
