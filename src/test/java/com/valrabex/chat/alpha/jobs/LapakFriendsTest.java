package com.valrabex.chat.alpha.jobs;

import static org.junit.Assert.assertTrue;

import com.valrabex.chat.alpha.Host;
import com.valrabex.chat.alpha.daomanager.UserEntityManager;

import org.junit.Test;

/** Friends' lapak: a tab per game, and in it a tab per friend with that friend's items. */
public class LapakFriendsTest extends QPonLapakJob {

	@Test
	public void friendsItemsShowUnderTheirGames() throws Exception {
		host.waitFor("the roster", 10000, () -> UserEntityManager.get(main).getUserById("bob@xmpp.example") != null
				&& UserEntityManager.get(main).getUserById("alice@xmpp.example") != null);
		section("Friends' Lapak");
		String shown = Host.screen(main);
		// bob's item is for Puzzle Land (game 2, the first game tab); alice's game has no tab of its own
		assertTrue(shown, shown.contains("bob\n"));
		assertTrue(shown, shown.contains("Trading a rare puzzle piece"));
		assertTrue(shown, shown.contains("alice\n"));
		assertTrue(shown, shown.contains("Selling a gold kart"));
	}
}
