/*
 * Fills and saves the first slot of carol's own lapak, waits until the stored owner profile holds
 * it, and reopens the editing screen to check the slot comes back. It then edits that slot while a
 * second slot is typed in without a game, and checks that the edit reaches the stored profile.
 */
package com.valrabex.chat.alpha.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.valrabex.chat.alpha.R;
import com.valrabex.chat.alpha.activity.CreateLapakActivity;
import com.valrabex.chat.alpha.activity.ProfileActivity;
import com.valrabex.chat.alpha.daomanager.UserEntityManager;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

/** One's own lapak: fill and save a slot; the server keeps it with the profile. */
public class LapakOwnTest extends QPonLapakJob {

	CreateLapakActivity ownLapak() throws Exception {
		// The menu item is given by its raw id, 4, rather than by a resource id.
		main.onOptionsItemSelected(new RoboMenuItem(4)); // My profile
		ProfileActivity profile = host.waitForScreen(ProfileActivity.class, 5000);
		// On one's own profile this button opens the editing screen.
		click(profile, R.id.btnCreateLapak);
		return host.waitForScreen(CreateLapakActivity.class, 5000);
	}

	@Test
	public void aSavedSlotComesBackFromTheServer() throws Exception {
		CreateLapakActivity create = ownLapak();
		// Adding a slot makes the first slot's layout visible.
		create.onOptionsItemSelected(new RoboMenuItem(R.id.action_add_lapak));
		assertEquals(View.VISIBLE, create.findViewById(R.id.layout_lapak1).getVisibility());
		click(create, R.id.gameName1);
		choose("Puzzle Land");
		((EditText) create.findViewById(R.id.itemName1)).setText("Puzzle hints for sale");
		// Once saved, the slot shows its item name in txtItemName1.
		click(create, R.id.buttonSave1);
		assertEquals("Puzzle hints for sale", text(create, R.id.txtItemName1));

		host.waitFor("the saved lapak", 10000, () -> {
			// lapak_user is null until a lapak has been stored, hence the null check.
			String lapak = UserEntityManager.get(main).getOwnerProfile().getLapak_user();
			return lapak != null && lapak.contains("Puzzle hints for sale");
		});
		create.finish();
		host.turn();
		CreateLapakActivity again = ownLapak();
		assertEquals("Puzzle hints for sale", text(again, R.id.txtItemName1));
		assertEquals("Puzzle Land", text(again, R.id.gameName1));
		// Only one slot was saved, so the second slot stays hidden on reopening.
		assertTrue(again.findViewById(R.id.layout_lapak2).getVisibility() != View.VISIBLE);

		// a second slot typed in without a game while the stored first slot is edited and saved
		again.onOptionsItemSelected(new RoboMenuItem(R.id.action_add_lapak));
		((EditText) again.findViewById(R.id.itemName2)).setText("Spare tiles");
		// iconEdit1 reopens the stored first slot for editing.
		click(again, R.id.iconEdit1);
		((EditText) again.findViewById(R.id.itemName1)).setText("Puzzle hints, cheaper");
		click(again, R.id.buttonSave1);
		assertEquals("Puzzle hints, cheaper", text(again, R.id.txtItemName1));
		// No null check is needed here because the earlier wait already saw lapak_user set.
		host.waitFor("the edited lapak", 10000, () -> UserEntityManager.get(main).getOwnerProfile().getLapak_user().contains("Puzzle hints, cheaper"));
	}
}
