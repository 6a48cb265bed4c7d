package com.valrabex.chat.alpha.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valrabex.chat.alpha.Host;
import com.valrabex.chat.alpha.activity.MainActivity;
import com.valrabex.chat.alpha.activity.ProfileActivity;
import com.valrabex.chat.alpha.daogenerator.LapakEntity;
import com.valrabex.chat.alpha.daomanager.UserEntityManager;

import de.greenrobot.event.EventBus;

import org.junit.Test;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Friends' lapak: a tab per game, and in it a tab per friend with that friend's items; reached
 * again from a friend's profile.
 */
public class LapakFriendsTest extends QPonLapakJob {

	/** The jids of the lapak rows that the app writes. */
	public static class Written {
		final Set<String> jids = ConcurrentHashMap.newKeySet();

		public void onEvent(LapakEntity lapak) {
			jids.add(lapak.getJid());
		}
	}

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

		// alice's profile is fetched and stored; her lapak rows replace her own, not bob's
		Written written = new Written();
		EventBus.getDefault().register(written);
		try {
			main.toProfile("alice@xmpp.example");
			ProfileActivity profile = host.waitForScreen(ProfileActivity.class, 5000);
			host.waitFor("alice's profile stored", 10000, () -> written.jids.contains("alice@xmpp.example"));
			profile.toFriendsLapak();
			host.turn();
		} finally {
			EventBus.getDefault().unregister(written);
		}
		MainActivity lapak = host.waitForScreen(MainActivity.class, 5000);
		assertEquals(MainActivity.SECTION_LAPAK, lapak.getSection());
		shown = Host.screen(lapak);
		assertTrue(shown, shown.contains("Trading a rare puzzle piece"));
	}
}
