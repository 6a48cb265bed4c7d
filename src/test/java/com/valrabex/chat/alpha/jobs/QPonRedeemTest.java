/*
 * Drives the QPon redeem flow through the app's screens. The static redeemScreen helper opens the
 * redeem screen from the QPon section, submits a code and waits for the reward list. The test then
 * picks a character for the first reward, redeems, and checks the success view and the reward
 * text.
 */
package com.valrabex.chat.alpha.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.valrabex.chat.alpha.Host;
import com.valrabex.chat.alpha.R;
import com.valrabex.chat.alpha.activity.QPonRedeemActivity;
import com.valrabex.chat.alpha.activity.QPonRedeemListActivity;
import com.valrabex.chat.alpha.adapter.ListRedeemQPonAdapter;

import org.junit.Test;

/** QPon redeem: enter a code, validate it, choose a character for its reward, redeem. */
public class QPonRedeemTest extends QPonLapakJob {

	/**
	 * Takes the test instance as a parameter so that other QPonLapakJob subclasses can reuse it.
	 * It waits up to 5000 ms for each of the two screens and returns the reward list screen.
	 */
	static QPonRedeemListActivity redeemScreen(QPonLapakJob t, String code) throws Exception {
		t.section("QPon");
		click(t.main, R.id.btnRedeem);
		QPonRedeemActivity redeem = t.host.waitForScreen(QPonRedeemActivity.class, 5000);
		type((EditText) redeem.findViewById(R.id.qponCode), code);
		click(redeem, R.id.btnRedeem);
		return t.host.waitForScreen(QPonRedeemListActivity.class, 5000);
	}

	@Test
	public void aCodeIsRedeemedWithTheChosenCharacter() throws Exception {
		QPonRedeemListActivity list = redeemScreen(this, "QPONHERO00000001");
		host.waitFor("the coupon's rewards", 10000, () -> "Hero Pack".equals(text(list, R.id.txtRewardLabel)));
		ListView rewards = (ListView) list.findViewById(R.id.listItem);
		// Robolectric does not lay out list rows by itself, so populateItems builds them before
		// getChildAt(0) can return the first reward's row.
		shadowOf(rewards).populateItems();
		rewards.getChildAt(0).findViewById(R.id.etCharacter).performClick();
		choose("Archer");
		host.turn();
		// Choosing "Archer" must store "8" under the key "hero" in the adapter's character map.
		// The host.turn() before it lets the choice take effect.
		assertEquals("8", ((ListRedeemQPonAdapter) rewards.getAdapter()).getCharacter_map().get("hero"));
		click(list, R.id.btnRedeem);
		host.waitFor("the redeem reply", 10000, () -> list.findViewById(R.id.frameSuccess).getVisibility() == View.VISIBLE);
		// Rows are populated again so that Host.screen reads the text shown after the redeem
		// reply, not the rows from before it.
		shadowOf(rewards).populateItems();
		String shown = Host.screen(list);
		assertTrue(shown, shown.contains("Character: Archer"));
		assertEquals(list.getString(R.string.GlossFinishGetRedeemQpon), text(list, R.id.txtYouWillGet));
	}
}
