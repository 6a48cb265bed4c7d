package com.valrabex.chat.alpha.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.valrabex.chat.alpha.Host;
import com.valrabex.chat.alpha.R;
import com.valrabex.chat.alpha.Session;
import com.valrabex.chat.alpha.activity.FriendRequestUserActivity;
import com.valrabex.chat.alpha.activity.CropActivity;
import com.valrabex.chat.alpha.activity.EditProfileActivity;
import com.valrabex.chat.alpha.activity.MainActivity;
import com.valrabex.chat.alpha.activity.ProfileActivity;
import com.valrabex.chat.alpha.activity.SearchUserQeonActivity;
import com.valrabex.chat.alpha.daogenerator.UserEntity;
import com.valrabex.chat.alpha.daomanager.UserEntityManager;
import com.valrabex.chat.alpha.fragment.ContactListFragment;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.roster.RosterEntry;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/** The contacts, friend-request, user-search and profile jobs, from a fresh Facebook user's login. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {
	/**
	 * Started anew in login and closed in leave; supplies the polling, screen lookup and turn
	 * helpers used throughout.
	 */
	Host host;
	/**
	 * The logged-in main screen; taken again from the host after recreate, and logged out in leave
	 * when set.
	 */
	MainActivity main;
	/**
	 * The owner's JID as stored after login; peers send to it and look up presences by it.
	 */
	String me;
	/**
	 * Every Peer made through peer(), so leave can disconnect them all.
	 */
	final List<Peer> peers = new ArrayList<>();
	/**
	 * Read in login to pick the account by the running test's method name.
	 */
	@org.junit.Rule
	public org.junit.rules.TestName name = new org.junit.rules.TestName();

	/** Another user on a plain Smack connection; answers a subscribe that accepts its own request. */
	static final class Peer {
		/**
		 * Connected and logged in by the constructor, so a Peer is usable as soon as it exists.
		 */
		final XMPPTCPConnection con;
		/**
		 * Every presence the connection receives, appended on Smack's listener thread; each reader
		 * and writer locks the list itself.
		 */
		final List<Presence> got = new ArrayList<>();

		/**
		 * Connects with TLS required and the service name from the qeon.xmpp.service property, and
		 * logs in before returning; any connection or login failure propagates to the test.
		 */
		Peer(String user, String password) throws Exception {
			// The user name is joined to fixed text by backspace characters and Base64-encoded,
			// and the password is Base64-encoded three times, so the server receives these forms
			// rather than the plain values.
			XMPPTCPConnectionConfiguration config = XMPPTCPConnectionConfiguration.builder()
					.setServiceName(System.getProperty("qeon.xmpp.service", "xmpp.example")).setHost("127.0.0.1").setPort(5222)
					.setSecurityMode(ConnectionConfiguration.SecurityMode.required).setResource("peer")
					.setUsernameAndPassword(b64(user + "\bpeer\bx"), b64(b64(b64(password)))).build();
			con = new XMPPTCPConnection(config);
			// Manual mode keeps Smack from answering subscriptions by itself, so the listener
			// below alone decides which requests get a subscribed reply and the rest stay pending
			// for the test.
			Roster.getInstanceFor(con).setSubscriptionMode(Roster.SubscriptionMode.manual);
			con.addAsyncStanzaListener(new StanzaListener() {
				@Override
				public void processPacket(Stanza s) {
					// The cast holds because the filter below lets only Presence stanzas through.
					Presence p = (Presence) s;
					synchronized (got) {
						got.add(p);
					}
					// Only a subscribe whose is-accept value is the string true gets an automatic
					// subscribed reply, addressed to the sender's bare JID; any other presence is
					// just recorded.
					if (p.getType() == Presence.Type.subscribe && "true".equals(p.getIs_accept())) send(reply(p, Presence.Type.subscribed));
				}
			}, new StanzaTypeFilter(Presence.class));
			// The listener and subscription mode are set before connecting, so presences that
			// arrive right after login are neither missed nor handled by Smack's default mode.
			con.connect();
			con.login();
		}

		/**
		 * Standard Base64 of the UTF-8 bytes, with padding.
		 */
		static String b64(String s) {
			return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
		}

		String jid() {
			// Drops the resource part, so name@service/peer gives name@service.
			return con.getUser().split("/")[0];
		}

		Presence reply(Presence to, Presence.Type type) {
			Presence p = new Presence(type);
			// Addresses the reply to the sender's bare JID, so it goes to the account rather than
			// to one resource.
			p.setTo(to.getFrom().split("/")[0]);
			return p;
		}

		void send(Stanza s) {
			try {
				// Wraps checked send failures so send can be called from lambdas and the listener.
				con.sendStanza(s);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}

		/**
		 * Sends a roster subscription request to the JID; any answer arrives through the listener
		 * into got.
		 */
		void subscribe(String jid) {
			Presence p = new Presence(Presence.Type.subscribe);
			p.setTo(jid);
			send(p);
		}

		/** The last presence from the user. */
		Presence gotFrom(String from) {
			// Scans all of got under the lock and keeps overwriting, so the result is the most
			// recent match; a prefix match lets a full JID with resource match a bare one. Null
			// when nothing matched.
			Presence last = null;
			synchronized (got) {
				for (Presence p : got)
					if (p.getFrom() != null && p.getFrom().startsWith(from)) last = p;
			}
			return last;
		}

		/**
		 * True once any recorded presence of this type came from a sender whose address starts
		 * with the given text.
		 */
		boolean got(Presence.Type type, String from) {
			synchronized (got) {
				for (Presence p : got)
					if (p.getType() == type && p.getFrom() != null && p.getFrom().startsWith(from)) return true;
			}
			return false;
		}

		/**
		 * The roster's subscription type name for the JID, such as both, or null when there is no
		 * entry; tests read null as the relationship being gone.
		 */
		String subscription(String jid) {
			RosterEntry e = Roster.getInstanceFor(con).getEntry(jid);
			return e == null ? null : e.getType().name();
		}
	}

	/**
	 * Before each test, grants phone-state permission, starts a host and logs a user in. Tests
	 * named recommendations… use a fixed account whose data that test relies on. Every other test
	 * gets an id and address built from System.nanoTime, so runs don't share accounts.
	 */
	@Before
	public void login() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		host = Host.start();
		String id = String.valueOf(System.nanoTime());
		main = name.getMethodName().startsWith("recommendations")
				? Session.login(host, "100000000000004", "dave@example.test", "Dave")
				: Session.login(host, id, "dana" + id + "@example.test", "Dana");
		// The owner profile may not be stored yet when login returns, so this waits up to ten
		// seconds before me is read.
		host.waitFor("own profile", 10000, () -> UserEntityManager.get(main).getOwnerProfile() != null);
		me = UserEntityManager.get(main).getOwnerProfile().getJid();
	}

	/**
	 * Peers disconnect first, then the app logs out if login got as far as a main screen, and the
	 * host closes what it opened.
	 */
	@After
	public void leave() throws Exception {
		for (Peer p : peers) p.con.disconnect();
		if (main != null) main.logout(true);
		host.closeAll();
	}

	/** Waits as the host does, with the main looper's clock going on too (the screens post delayed reloads). */
	void waitFor(String what, java.util.concurrent.Callable<Boolean> condition) throws Exception {
		try {
			host.waitFor(what, 10000, () -> {
				// Each poll advances the main looper's clock by 100 ms, so delayed posts run
				// during the host's ten-second wait; otherwise those reloads would not run while
				// the clock stands still.
				shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
				return condition.call();
			});
		} catch (AssertionError e) {
			// On timeout the error is rethrown with the top screen's texts appended, keeping the
			// original as its cause.
			throw new AssertionError(e.getMessage() + ", showing:\n" + Host.screen(host.top()), e);
		}
	}

	/**
	 * Tracks the peer for leave; construction has already connected and logged in.
	 */
	Peer peer(String user, String password) throws Exception {
		Peer p = new Peer(user, password);
		peers.add(p);
		return p;
	}

	/** The rows of a list as the texts they show. */
	static List<String> rows(ListView list) {
		List<String> out = new ArrayList<>();
		// Counts adapter positions minus footers, so footer rows are left out; header views are
		// not subtracted.
		for (int i = 0; i < list.getCount() - list.getFooterViewsCount(); i++) {
			// Inflates a fresh view for each position rather than reading visible children, so
			// rows off screen are included.
			View v = list.getAdapter().getView(i, null, list);
			out.add(texts(v));
		}
		return out;
	}

	/** The texts a view shows, one per line. */
	static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		// A hidden or gone view gives empty text for its whole subtree.
		if (v.getVisibility() != View.VISIBLE) return "";
		// A TextView adds its text and a newline, and a ViewGroup's children follow in child
		// order, so a row showing a name and a status gives name\nstatus\n.
		if (v instanceof android.widget.TextView) sb.append(((android.widget.TextView) v).getText()).append('\n');
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) sb.append(texts(((android.view.ViewGroup) v).getChildAt(i)));
		return sb.toString();
	}

	/**
	 * Taps the friends tab by its index in the tab strip and lets the host run pending work. It
	 * then returns the fragment filling the main content area, cast to ContactListFragment.
	 */
	ContactListFragment contacts() throws Exception {
		((android.view.ViewGroup) main.findViewById(R.id.app_main_tabs)).getChildAt(MainActivity.SECTION_FRIENDS).performClick();
		host.turn();
		return (ContactListFragment) main.getSupportFragmentManager().findFragmentById(R.id.app_main_content);
	}

	/**
	 * Bob requests friendship, the app shows a banner, and accept is tapped on the request list;
	 * it passes only once Bob's roster reaches both and the friends list shows bob.
	 */
	@Test
	public void friendRequestAcceptedChangesBothRosters() throws Exception {
		Peer bob = peer("bob", "secret2");
		contacts();
		bob.subscribe(me);
		host.waitFor("request banner", 10000, () -> main.findViewById(R.id.frame_requestfriend).getVisibility() == View.VISIBLE);
		main.findViewById(R.id.frame_requestfriend).performClick();
		FriendRequestUserActivity requests = host.waitForScreen(FriendRequestUserActivity.class, 5000);
		ListView rows = (ListView) requests.findViewById(R.id.friendrequest_list);
		// Waits until exactly one request row shows and its first text line is bob.
		host.waitFor("bob's request", 5000, () -> rows(rows).size() == 1 && rows(rows).get(0).startsWith("bob\n"));
		// Clicks the button on a freshly inflated row, which works only if the adapter binds its
		// click handler in getView.
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.buttonAccept).performClick();
		// Both means each side is subscribed to the other on Bob's roster.
		host.waitFor("bob's roster", 10000, () -> "both".equals(bob.subscription(me)));
		requests.finish();
		// Finishing the request screen returns to main, whose friends list must then show bob.
		waitFor("bob among the friends", () -> Host.screen(main).contains("bob"));
	}

	/** Makes the peer a friend as the app's own accept does (setup for the jobs that need friends). */
	void befriend(Peer p) throws Exception {
		p.subscribe(me);
		// Waits until the app has stored the requester with a non-null Qeon id before accepting.
		waitFor("request of " + p.jid(), () -> {
			UserEntity u = UserEntityManager.get(main).getUserById(p.jid());
			return u != null && u.getQeonid() != null;
		});
		// Accepts through the helper directly, without the request screen's button.
		com.valrabex.chat.alpha.helper.ContactHelper.acceptRequestLinkContact(p.jid());
		// Done only when the peer's roster shows both and the app's record is marked FRIEND.
		waitFor("friendship with " + p.jid(), () -> "both".equals(p.subscription(me))
				&& UserEntityManager.get(main).getUserById(p.jid()).getRequest_type() == com.valrabex.chat.alpha.daogenerator.QeonDaoUtil.RequestType.FRIEND);
	}

	/**
	 * Two friends, alice away and bob online with a status. The list shows them under letter
	 * headers with the presence icon for bob only. A tap opens chat, and long press offers profile
	 * and delete. The welcome pop-up survives recreate.
	 */
	@Test
	public void contactsListFriendsUnderHeadersAndOpensChatAndDeletes() throws Exception {
		Peer alice = peer("alice", "secret1"), bob = peer("bob", "secret2");
		befriend(alice);
		befriend(bob);
		// An available presence with away mode, for which the list shows no presence icon.
		Presence away = new Presence(Presence.Type.available);
		away.setMode(Presence.Mode.away);
		alice.send(away);
		// Plain available with a status text, shown under bob's name.
		Presence online = new Presence(Presence.Type.available);
		online.setStatus("Solving puzzles");
		bob.send(online);
		contacts();
		StickyListHeadersListView sticky = (StickyListHeadersListView) main.findViewById(R.id.list);
		ListView list = sticky.getWrappedList();
		// Waiting on the status too means bob's presence has been applied, not just his row.
		waitFor("two friends with bob's status", () -> rows(list).size() == 2 && rows(list).get(1).contains("Solving puzzles"));
		// rows with their section headers
		assertEquals("alice\n", texts(sticky.getAdapter().getView(0, null, list)));
		// Headers come from the sticky adapter per position: A for alice at 0, B for bob at 1.
		assertEquals("A\n", texts(sticky.getAdapter().getHeaderView(0, null, list)));
		assertEquals("bob\nSolving puzzles\n", texts(sticky.getAdapter().getView(1, null, list)));
		assertEquals("B\n", texts(sticky.getAdapter().getHeaderView(1, null, list)));
		// bob is online, alice away
		assertEquals(View.GONE, sticky.getAdapter().getView(0, null, list).findViewById(R.id.imgPresence).getVisibility());
		assertEquals(View.VISIBLE, sticky.getAdapter().getView(1, null, list).findViewById(R.id.imgPresence).getVisibility());

		// the running event pops up
		android.support.v4.app.DialogFragment popUp = (android.support.v4.app.DialogFragment) main.getSupportFragmentManager().findFragmentByTag("Dialog Fragment");
		// A dialog fragment tagged Dialog Fragment must already be showing, with Welcome among its
		// texts.
		assertNotNull(popUp);
		assertTrue(texts(popUp.getView()).contains("Welcome"));

		// a tap opens the chat with the friend
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
		// The click starts ChatActivity with bob's JID in the jid extra.
		host.turn();
		assertEquals(bob.jid(), host.waitForScreen(com.valrabex.chat.alpha.activity.ChatActivity.class, 5000).getIntent().getStringExtra("jid"));
		host.top().finish();
		host.turn();

		// long press, View: the friend's profile
		ContactListFragment fragment = (ContactListFragment) main.getSupportFragmentManager().findFragmentById(R.id.app_main_content);
		// Calls the long-click listener directly with no view; position 0 is alice, so the context
		// action applies to her.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		// Hands the context item to the fragment's handler as a RoboMenuItem; View opens the
		// profile of the long-pressed row.
		fragment.onContextItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.View));
		host.turn();
		assertEquals(alice.jid(), host.waitForScreen(com.valrabex.chat.alpha.activity.ProfileActivity.class, 5000).getIntent().getStringExtra("jid"));
		host.top().finish();
		host.turn();

		// long press, Delete: alice leaves the list and both rosters
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		fragment.onContextItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.Delete));
		// Confirms the delete with the latest alert dialog's positive button.
		org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
		// Gone means one row left and no roster entry for me on alice's side.
		waitFor("alice gone", () -> rows(list).size() == 1 && alice.subscription(me) == null);
		// Bob moves to position 0 after the deletion.
		assertEquals("bob\nSolving puzzles\n", texts(sticky.getAdapter().getView(0, null, list)));

		// the screen turned keeps the event's pop-up
		main.recreate();
		// recreate replaces the activity instance, so main is taken again from the host's top
		// before the dialog fragment is looked up on it.
		main = (MainActivity) host.top();
		popUp = (android.support.v4.app.DialogFragment) main.getSupportFragmentManager().findFragmentByTag("Dialog Fragment");
		assertTrue(texts(popUp.getView()).contains("Welcome"));
	}

	/**
	 * Rejecting Bob's request sends him unsubscribed, empties the request list, drops the stored
	 * user and hides the banner.
	 */
	@Test
	public void friendRequestRejectedLeavesBothRosters() throws Exception {
		Peer bob = peer("bob", "secret2");
		contacts();
		bob.subscribe(me);
		waitFor("request banner", () -> main.findViewById(R.id.frame_requestfriend).getVisibility() == View.VISIBLE);
		main.findViewById(R.id.frame_requestfriend).performClick();
		FriendRequestUserActivity requests = host.waitForScreen(FriendRequestUserActivity.class, 5000);
		ListView rows = (ListView) requests.findViewById(R.id.friendrequest_list);
		waitFor("bob's request", () -> rows(rows).size() == 1 && rows(rows).get(0).startsWith("bob\n"));
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.buttonReject).performClick();
		// Waits on both the unsubscribed presence and Bob's roster losing its entry for me.
		waitFor("bob told", () -> bob.got(Presence.Type.unsubscribed, me) && bob.subscription(me) == null);
		assertEquals(0, rows.getAdapter().getCount());
		// getUserById gives null for bob once the request is rejected.
		assertNull(UserEntityManager.get(main).getUserById(bob.jid()));
		requests.finish();
		waitFor("banner gone", () -> main.findViewById(R.id.frame_requestfriend).getVisibility() == View.GONE);
	}

	/** Opens the user search from the friends section's add button. */
	SearchUserQeonActivity search() throws Exception {
		// The item with id 2 goes straight to onOptionsItemSelected without a real menu; the
		// handler acts on the id alone.
		contacts();
		main.onOptionsItemSelected(new RoboMenuItem(2)); // MainActivity's "Add friend" item
		host.turn();
		return host.waitForScreen(SearchUserQeonActivity.class, 5000);
	}

	/** The row (a fresh view of the list's adapter) that shows the text, or null. */
	static View row(ListAdapter adapter, ViewGroup parent, String text) {
		// Inflates each position fresh and returns the first row whose texts contain the text;
		// matching is by substring, so bob\nBob B finds a row whose first two texts are those.
		for (int i = 0; i < adapter.getCount(); i++) {
			View v = adapter.getView(i, null, parent);
			if (texts(v).contains(text)) return v;
		}
		return null;
	}

	/**
	 * Typing bob and pressing the search key lists bob with an add button; tapping it sends Bob a
	 * subscribe, and the row then reads Friend request sent.
	 */
	@Test
	public void searchByNameAndSendFriendRequest() throws Exception {
		Peer bob = peer("bob", "secret2");
		SearchUserQeonActivity search = search();
		AutoCompleteTextView query = (AutoCompleteTextView) search.findViewById(R.id.search_src_text);
		query.setText("bob");
		// Runs the search as the keyboard's search key would.
		query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		ListView results = (ListView) search.findViewById(R.id.searchlist);
		waitFor("bob found", () -> row(results.getAdapter(), results, "bob\nBob B") != null);
		View bobRow = row(results.getAdapter(), results, "bob\nBob B");
		assertEquals(View.VISIBLE, bobRow.findViewById(R.id.buttonAdd).getVisibility());
		bobRow.findViewById(R.id.buttonAdd).performClick();
		// Waits until Bob's connection has recorded a subscribe from me.
		waitFor("bob asked", () -> bob.got(Presence.Type.subscribe, me));
		assertNotNull(row(results.getAdapter(), results, "bob\nFriend request sent"));
		// Answers the latest presence from me with unsubscribed; gotFrom is non-null here because
		// a subscribe from me was just seen.
		bob.send(bob.reply(bob.gotFrom(me), Presence.Type.unsubscribed)); // bob says no: nobody's roster keeps the other
	}

	/**
	 * Runs on the fixed account chosen in login. Game recommendations come first under the game's
	 * name as header. Location results are then appended under a LOCATION header.
	 */
	@Test
	public void recommendationsByGameAndByLocation() throws Exception {
		// dave plays Puzzle Land, as bob does, and lives near him
		waitFor("dave's games", () -> !com.valrabex.chat.alpha.daomanager.UserRecentPlayedManager.get(main).getAllUserRecentPlayedWithUserJid(me).isEmpty());
		SearchUserQeonActivity search = search();
		StickyListHeadersListView recommended = (StickyListHeadersListView) search.findViewById(R.id.recommendedList);
		// Opens the recommendation menu, then picks the Game item through the context handler.
		search.findViewById(R.id.frame_recommendationfriend).performClick();
		search.onContextItemSelected(new RoboMenuItem(R.id.Game));
		waitFor("players of dave's game", () -> recommended.getVisibility() == View.VISIBLE && recommended.getAdapter().getCount() > 0);
		ListView list = recommended.getWrappedList();
		assertTrue(texts(recommended.getAdapter().getView(0, null, list)).startsWith("bob\nBob B"));
		assertEquals("PUZZLE LAND\n", texts(recommended.getAdapter().getHeaderView(0, null, list)));
		// Remembers the number of game rows, so location rows are read from that index on; with
		// three game rows the first nearby user is at position 3.
		int byGame = recommended.getAdapter().getCount();
		// near Bandung, where bob lives: he comes first among the users nearby
		LocationManager locations = (LocationManager) search.getSystemService(Context.LOCATION_SERVICE);
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(-6.92);
		here.setLongitude(107.62);
		// Enabling the provider and setting its last known fix before the Location pick gives the
		// screen a position to search from.
		shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
		search.onContextItemSelected(new RoboMenuItem(R.id.Location));
		// Location rows are added after the game rows rather than replacing them, so the count
		// must grow past byGame.
		waitFor("users nearby", () -> recommended.getAdapter().getCount() > byGame);
		assertTrue(texts(recommended.getAdapter().getView(byGame, null, list)).startsWith("bob\nBob B"));
		assertEquals("LOCATION\n", texts(recommended.getAdapter().getHeaderView(byGame, null, list)));
	}

	/** Picks the item of the alert dialog on top. */
	static void pick(String item) {
		// Clicks by the index of the exact item text among the latest alert dialog's items.
		org.robolectric.shadows.ShadowAlertDialog dialog = shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog());
		dialog.clickOnItem(java.util.Arrays.asList(dialog.getItems()).indexOf(item));
	}

	/** A user's profile as the server hands it to a peer's connection. */
	static com.calmevio.qeon.packet.QeonRosterStanza.Item profileOnServer(XMPPTCPConnection con, String jid) throws Exception {
		// Sends an IQ get holding one item for the JID and blocks for the reply, which throws on
		// an error reply or no reply; the reply's first item is returned.
		com.calmevio.qeon.packet.QeonProfileStanza get = new com.calmevio.qeon.packet.QeonProfileStanza();
		com.calmevio.qeon.packet.QeonRosterStanza.Item item = new com.calmevio.qeon.packet.QeonRosterStanza.Item(jid);
		item.setJID(jid);
		get.addItem(item);
		get.setType(org.jivesoftware.smack.packet.IQ.Type.get);
		com.calmevio.qeon.packet.QeonProfileStanza got = con.createPacketCollectorAndSend(get).nextResultOrThrow();
		return got.getItem(0);
	}

	/**
	 * Builds MainActivity's options menu into a RoboMenu and takes item id 4, whose title must
	 * read Profile: and the owner's Qeon id before it is selected.
	 */
	ProfileActivity ownProfile() throws Exception {
		RoboMenu menu = new RoboMenu(main);
		main.onCreateOptionsMenu(menu);
		MenuItem profile = menu.findItem(4); // MainActivity's profile item
		assertEquals("Profile: " + UserEntityManager.get(main).getOwnerProfile().getQeonid(), profile.getTitle().toString());
		main.onOptionsItemSelected(profile);
		host.turn();
		return host.waitForScreen(ProfileActivity.class, 5000);
	}

	/**
	 * Edits the own profile. A gallery image is cropped and uploaded, then name, bio, province and
	 * city are saved. The server's copy, read through Bob's connection, must reflect each change.
	 */
	@Test
	public void ownProfileEditedWithPhotoIsSavedOnServer() throws Exception {
		Peer bob = peer("bob", "secret2");
		// The photo value before editing, so the upload shows as a change.
		String photo = profileOnServer(bob.con, me).getPhoto();
		ProfileActivity profile = ownProfile();
		waitFor("own profile", () -> Host.screen(profile).contains("Dana"));
		profile.onOptionsItemSelected(new RoboMenuItem(R.id.action_editProfile));
		host.turn();
		EditProfileActivity edit = host.waitForScreen(EditProfileActivity.class, 5000);

		// a photo from the gallery, cropped, then uploaded
		edit.findViewById(R.id.profile).performClick();
		pick("Gallery");
		// Picking Gallery starts an activity for result; its intent is taken back to deliver the
		// result.
		Intent gallery = shadowOf(edit).getNextStartedActivityForResult().intent;
		File png = File.createTempFile("face", ".png");
		// A blank 120 by 80 RGB image written as PNG to a temp file is the picked photo.
		java.awt.image.BufferedImage face = new java.awt.image.BufferedImage(120, 80, java.awt.image.BufferedImage.TYPE_INT_RGB);
		javax.imageio.ImageIO.write(face, "png", png);
		shadowOf(edit).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		host.turn();
		// The crop screen's send button starts the upload.
		host.waitForScreen(CropActivity.class, 5000).findViewById(R.id.app_preview_send).performClick();
		// Any difference from the earlier photo value counts as uploaded, including a change from
		// null.
		waitFor("photo on the server", () -> !java.util.Objects.equals(photo, profileOnServer(bob.con, me).getPhoto()));

		((EditText) edit.findViewById(R.id.fullname)).setText("Dana Q");
		((EditText) edit.findViewById(R.id.bio)).setText("Likes puzzles");
		edit.findViewById(R.id.province).performClick();
		pick("Jawa Barat");
		edit.findViewById(R.id.city).performClick();
		pick("Bandung");
		edit.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
		waitFor("profile on the server", () -> "Dana Q".equals(profileOnServer(bob.con, me).getFullName()));
		com.calmevio.qeon.packet.QeonRosterStanza.Item saved = profileOnServer(bob.con, me);
		assertEquals("Likes puzzles", saved.getBio());
		// The server holds the city as the code checked here, while the profile screen shows the
		// names.
		assertEquals("3273", saved.getCity());
		// After upload the photo is served from the local HTTP server on port 8088.
		assertTrue(saved.getPhoto().startsWith("http://127.0.0.1:8088/"));
		// Saving returns to the profile screen, which must show the new name.
		waitFor("the profile shown again", () -> host.top() == profile && Host.screen(profile).contains("Dana Q"));
		assertTrue(Host.screen(profile).contains("Likes puzzles\n"));
		assertTrue(Host.screen(profile).contains("Bandung, Jawa Barat\n"));
	}

	/**
	 * Bob's profile, opened from the friends list, shows his name, bio and place. The own
	 * profile's offline and online actions then send Bob unavailable and available presences.
	 */
	@Test
	public void friendsProfileAndInvisibleSwitch() throws Exception {
		Peer bob = peer("bob", "secret2");
		befriend(bob);
		contacts();
		ListView list = ((StickyListHeadersListView) main.findViewById(R.id.list)).getWrappedList();
		waitFor("bob listed", () -> rows(list).size() == 1);
		// The same long-press path as in the list test, for the only row, bob.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		((ContactListFragment) main.getSupportFragmentManager().findFragmentById(R.id.app_main_content)).onContextItemSelected(new RoboMenuItem(R.id.View));
		host.turn();
		ProfileActivity friend = host.waitForScreen(ProfileActivity.class, 5000);
		waitFor("bob's profile", () -> Host.screen(friend).contains("Bob B\n") && Host.screen(friend).contains("Puzzles and karts\n")
				&& Host.screen(friend).contains("Bandung, Jawa Barat\n"));
		friend.finish();
		host.turn();

		ProfileActivity own = ownProfile();
		own.onOptionsItemSelected(new RoboMenuItem(R.id.action_offline));
		// gotFrom gives the latest presence from me, so each wait follows the most recent change.
		waitFor("bob sees me go", () -> bob.gotFrom(me).getType() == Presence.Type.unavailable);
		own.onOptionsItemSelected(new RoboMenuItem(R.id.action_online));
		waitFor("bob sees me back", () -> bob.gotFrom(me).getType() == Presence.Type.available);
	}

	/**
	 * A friend query matches only at the start of a word. A query that matches nobody shows a
	 * not-found view, and tapping it opens user search with the query.
	 */
	@Test
	public void contactsSearchMatchesWordStartsAndSendsTheRestToUserSearch() throws Exception {
		Peer bob = peer("bob", "secret2");
		befriend(bob);
		ContactListFragment fragment = contacts();
		ListView list = ((StickyListHeadersListView) main.findViewById(R.id.list)).getWrappedList();
		waitFor("bob listed", () -> rows(list).size() == 1);
		// searchView is a private field of ContactListFragment, so it is read by reflection;
		// renaming that field breaks this test.
		java.lang.reflect.Field field = ContactListFragment.class.getDeclaredField("searchView");
		field.setAccessible(true);
		android.support.v7.widget.SearchView searchView = (android.support.v7.widget.SearchView) field.get(fragment); // the action bar's
		// setQuery with submit false, so only the text-change filtering runs.
		searchView.setQuery("bo", false);
		waitFor("bob matches", () -> rows(list).size() == 1);
		searchView.setQuery("ob", false);
		// ob occurs inside bob but not at a word start, so the list empties.
		waitFor("no match inside a word", () -> rows(list).isEmpty());
		searchView.setQuery("zed", false);
		waitFor("not found", () -> main.findViewById(R.id.notfoundlayout).getVisibility() == View.VISIBLE);
		assertEquals("No friend named \"zed\". Tap to search Qeon users.\n", texts(main.findViewById(R.id.notfoundlayout)));
		main.findViewById(R.id.notfoundlayout).performClick();
		host.turn();
		SearchUserQeonActivity search = host.waitForScreen(SearchUserQeonActivity.class, 5000);
		// The query is passed on in the suggest extra.
		assertEquals("zed", search.getIntent().getStringExtra("suggest"));
		waitFor("nobody named zed", () -> search.findViewById(R.id.notfound).getVisibility() == View.VISIBLE);
	}
}
