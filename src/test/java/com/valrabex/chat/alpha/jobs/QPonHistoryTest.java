/*
 * Builds a QPon history of twelve coupons through the app's own helper requests: one won by a
 * shake and eleven redeemed. It then opens the history screen, loads the second page, and checks
 * both sort orders, and that the redeem button opens the redeem screen. shown() reads every
 * adapter item except the last, which is the load-more row.
 */
package com.valrabex.chat.alpha.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.calmevio.qeon.packet.QeonQPonStanza;
import com.valrabex.chat.alpha.R;
import com.valrabex.chat.alpha.activity.HistoryQPon;
import com.valrabex.chat.alpha.activity.QPonRedeemListActivity;
import com.valrabex.chat.alpha.helper.QPonHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

/** QPon history: pages of ten, sorted by date or by status. */
public class QPonHistoryTest extends QPonLapakJob {

	static List<QeonQPonStanza.Item> shown(ListView list) {
		List<QeonQPonStanza.Item> items = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount() - 1; i++) items.add((QeonQPonStanza.Item) list.getAdapter().getItem(i));
		return items;
	}

	@Test
	public void theHistoryLoadsMoreAndSorts() throws Exception {
		// one coupon won by a shake, eleven redeemed, through the app's own requests
		QPonHelper.QachaShake();
		// Starting at 2 gives eleven codes, each QPONQASH followed by the number padded to eight
		// digits, for example QPONQASH00000002.
		for (int i = 2; i <= 12; i++) {
			QeonQPonStanza.Item.Reward qash = new QeonQPonStanza.Item.Reward();
			qash.setKey("qash");
			qash.setRequired_character("false");
			QPonHelper.qponRedeem(new HashMap<String, String>(), new ArrayList<>(Arrays.asList(qash)), String.format("QPONQASH%08d", i));
		}
		section("QPon");
		click(main, R.id.btnHistory);
		HistoryQPon history = host.waitForScreen(HistoryQPon.class, 5000);
		ListView list = (ListView) history.findViewById(R.id.list_history);
		// Ten coupons plus the load-more row make 11 adapter items; after the second page, 12
		// coupons plus the row make 13.
		host.waitFor("the first page", 10000, () -> list.getAdapter().getCount() == 11);
		// Lays out the list so that child views exist; child 10 is the load-more row.
		shadowOf(list).populateItems();
		list.getChildAt(10).findViewById(R.id.btnLoadMore).performClick();
		host.waitFor("the second page", 10000, () -> list.getAdapter().getCount() == 13);
		List<QeonQPonStanza.Item> byDate = shown(list);
		for (int i = 1; i < byDate.size(); i++)
			assertTrue(Integer.parseInt(byDate.get(i - 1).getQpon_id()) > Integer.parseInt(byDate.get(i).getQpon_id()));
		// The last item by date is the only one with status 6; the status sort must move it to the
		// top and leave all the others at 3.
		assertEquals("6", byDate.get(11).getStatus_id());

		history.onOptionsItemSelected(new RoboMenuItem(R.id.action_sort));
		choose("Status");
		List<QeonQPonStanza.Item> byStatus = shown(list);
		assertEquals("6", byStatus.get(0).getStatus_id());
		for (int i = 1; i < byStatus.size(); i++) assertEquals("3", byStatus.get(i).getStatus_id());
		history.onOptionsItemSelected(new RoboMenuItem(R.id.action_sort));
		choose("Date");
		assertEquals(byDate, shown(list));

		// Redeem on the won coupon's row opens the redeem screen and leaves the list its footer alone
		shadowOf(list).populateItems();
		// 11 is the won coupon's adapter position; subtracting the first visible position turns it
		// into a child index of the scrolled list.
		list.getChildAt(11 - list.getFirstVisiblePosition()).findViewById(R.id.btnRedeem).performClick();
		shadowOf(list).populateItems(); // the list's next layout pass
		assertEquals(1, list.getChildCount());
		host.waitForScreen(QPonRedeemListActivity.class, 5000);
	}
}
