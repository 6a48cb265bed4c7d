/*
 * Submits a code the server refuses, using the shared redeemScreen helper. It then checks that
 * confirming the refusal dialog closes the reward list screen.
 */
package com.valrabex.chat.alpha.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;

import com.valrabex.chat.alpha.activity.QPonRedeemListActivity;

import org.junit.Test;

/** QPon redeem: a code the server doesn't know is refused and the screen closes. */
public class QPonWrongCodeTest extends QPonLapakJob {

	@Test
	public void anUnknownCodeIsRefused() throws Exception {
		QPonRedeemListActivity list = QPonRedeemTest.redeemScreen(this, "ZZZZYYYYXXXXWWWW");
		host.waitFor("the refusal", 10000, () -> dialog() != null && dialog().isShowing());
		assertEquals("Code QPon yang anda masukkan salah", shadowOf(dialog()).getMessage().toString());
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.turn();
		// host.turn() lets the dismissal run. Either state is accepted because a finished activity
		// may not be destroyed yet.
		assertTrue(list.isFinishing() || list.isDestroyed());
	}
}
