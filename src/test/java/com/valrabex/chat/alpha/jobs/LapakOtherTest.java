/*
 * Opens alice's profile, checks that her lapak lists her item, and checks that the chat icon on
 * that item opens a chat with her pre-filled with a buying message.
 */
package com.valrabex.chat.alpha.jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import com.valrabex.chat.alpha.R;
import com.valrabex.chat.alpha.activity.ChatActivity;
import com.valrabex.chat.alpha.activity.LihatLapakActivity;
import com.valrabex.chat.alpha.activity.ProfileActivity;
import com.valrabex.chat.alpha.daomanager.UserEntityManager;

import org.junit.Test;

/** Another user's lapak: a friend's items, and a chat about one of them. */
public class LapakOtherTest extends QPonLapakJob {
	static final String ALICE = "alice@xmpp.example";

	@Test
	public void aChatStartsAboutAFriendsItem() throws Exception {
		// alice must be in the stored roster before her profile can be opened.
		host.waitFor("the roster", 10000, () -> UserEntityManager.get(main).getUserById(ALICE) != null);
		main.toProfile(ALICE);
		ProfileActivity profile = host.waitForScreen(ProfileActivity.class, 5000);
		// On another user's profile this button opens the viewing screen rather than the editing
		// one.
		click(profile, R.id.btnCreateLapak);
		LihatLapakActivity lapak = host.waitForScreen(LihatLapakActivity.class, 5000);
		ListView list = (ListView) lapak.findViewById(R.id.lapak_list);
		// populateItems makes the shadow list lay out its rows so that child 0 exists.
		shadowOf(list).populateItems();
		View row = list.getChildAt(0);
		assertEquals("Selling a gold kart", text(row, R.id.txtItemName));
		row.findViewById(R.id.iconChat).performClick();
		ChatActivity chat = host.waitForScreen(ChatActivity.class, 5000);
		assertEquals(ALICE, chat.getIntent().getStringExtra("jid"));
		assertEquals("Hi, I want to buy Selling a gold kart", text(chat, R.id.message));
	}
}
