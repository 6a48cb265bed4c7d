package com.valrabex.chat.alpha.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.valrabex.chat.alpha.Host;
import com.valrabex.chat.alpha.R;
import com.valrabex.chat.alpha.Session;
import com.valrabex.chat.alpha.activity.ChatActivity;
import com.valrabex.chat.alpha.activity.MainActivity;
import com.valrabex.chat.alpha.activity.NewChatActivity;
import com.valrabex.chat.alpha.activity.PreviewActivity;
import com.valrabex.chat.alpha.activity.SearchUserQeonActivity;
import com.valrabex.chat.alpha.adapter.ListChatOneOnOneAdapter;
import com.valrabex.chat.alpha.app.QeonChatApplication;
import com.calmevio.qeon.packetextension.QeonCustomExtension;
import com.valrabex.chat.alpha.daogenerator.MessageEntity;
import com.valrabex.chat.alpha.daogenerator.StampEntity;
import com.valrabex.chat.alpha.daomanager.MessageEntityManager;
import com.valrabex.chat.alpha.fragment.ChatRoomListFragment;

import org.jivesoftware.smack.SASLAuthentication;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.attention.packet.AttentionExtension;
import org.jivesoftware.smackx.chatstates.ChatState;
import org.jivesoftware.smackx.chatstates.packet.ChatStateExtension;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.function.Predicate;

/** The chat jobs of carol, with bob (and alice) on plain XMPP connections at the other end. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
	/**
	 * CAROL is the account the app logs in as; BOB is the bare jid of the other end, which is what
	 * the New chat screen passes to ChatActivity and what stored messages are looked up under.
	 */
	static final String CAROL = "carol@xmpp.example", BOB = "bob@xmpp.example";
	Host host;
	MainActivity main;
	XMPPTCPConnection bob;
	/**
	 * Filled from Smack's listener thread and scanned from the test thread, so every access locks
	 * on the list itself.
	 */
	final List<Message> toBob = new ArrayList<>();

	@Before
	public void login() throws Exception {
		// Granted before Host.start, so the permission is already held when the app comes up.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		host = Host.start();
		main = Session.loginCarol(host);
		bob = connect("bob", "secret2");
		// The filter lets only message stanzas through, which is what makes the cast to Message
		// hold.
		bob.addAsyncStanzaListener(s -> { synchronized (toBob) { toBob.add((Message) s); } }, StanzaTypeFilter.MESSAGE);
	}

	/** Back to the main screen, then the logout that its settings make. */
	@After
	public void logout() throws Exception {
		// The logout is run from the main screen, so every screen opened above it by the test is
		// finished first.
		host.closeAbove(main);
		main.logout(true);
		host.closeAll();
		// bob is still null when the login or connect in the @Before threw, and the @After runs
		// anyway.
		if (bob != null) bob.disconnect();
	}

	/**
	 * Opens a plain Smack TCP connection to the local server; SecurityMode.required makes the
	 * connection demand TLS before logging in.
	 */
	static XMPPTCPConnection connect(String user, String password) throws Exception {
		// The change is process-wide, so it also holds for every later connection in the same JVM.
		SASLAuthentication.unBlacklistSASLMechanism("PLAIN");
		XMPPTCPConnection c = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder().setServiceName("xmpp.example")
				.setHost("127.0.0.1").setPort(5222).setSecurityMode(ConnectionConfiguration.SecurityMode.required).build());
		c.connect();
		// The login name is the Base64 of the user name plus a fixed suffix, and the password is
		// Base64-encoded three times over. The nanoTime resource gives each connection its own
		// full jid, so two connections of one user in the same JVM don't displace each other.
		c.login(b64(user + "\btest\bkey"), b64(b64(b64(password))), "test" + System.nanoTime());
		return c;
	}

	/**
	 * Standard padded Base64 of the UTF-8 bytes; for example, b64("bob") gives "Ym9i".
	 */
	static String b64(String s) {
		return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
	}

	static Message chat(String to, String body) {
		Message m = new Message(to, Message.Type.chat);
		m.setBody(body);
		return m;
	}

	/** The text of the row views of a list, one line per row. */
	static String rows(ListView list) {
		StringBuilder sb = new StringBuilder();
		// Only the child views the list has laid out are read, so rows that have scrolled away are
		// missing. Every row ends in a newline, which is why split("\n")[0] gives the top row.
		for (int i = 0; i < list.getChildCount(); i++) sb.append(texts(list.getChildAt(i))).append('\n');
		return sb.toString();
	}

	static String texts(View v) {
		// A visible TextView (an EditText or Button included) yields its text plus "|", and a
		// hidden one yields nothing. A visible group joins its children in order, and a hidden
		// group drops its whole subtree. A row with a visible name "bob", a visible last message
		// "hi" and a hidden counter becomes "bob|hi|".
		if (v instanceof TextView) return v.getVisibility() == View.VISIBLE ? ((TextView) v).getText() + "|" : "";
		StringBuilder sb = new StringBuilder();
		if (v instanceof android.view.ViewGroup && v.getVisibility() == View.VISIBLE)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) sb.append(texts(((android.view.ViewGroup) v).getChildAt(i)));
		return sb.toString();
	}

	ListView chatList() {
		return (ListView) main.findViewById(R.id.chatList);
	}

	ChatActivity openChatWithBob() throws Exception {
		// 2 is the item id that the main screen's onOptionsItemSelected handles as New chat.
		main.onOptionsItemSelected(new RoboMenuItem(2)); // the action bar's "New chat"
		NewChatActivity newChat = host.waitForScreen(NewChatActivity.class, 5000);
		ListView list = (ListView) newChat.findViewById(R.id.chatList);
		// The contacts are loaded after the screen opens, so the rows are polled rather than read
		// once.
		host.waitFor("bob among the contacts", 5000, () -> rows(list).contains("bob"));
		int row = 0;
		while (!texts(list.getChildAt(row)).startsWith("bob")) row++;
		// The child index found above is passed as both the position and the id of the click.
		list.performItemClick(list.getChildAt(row), row, row);
		return host.waitForScreen(ChatActivity.class, 5000);
	}

	static ListView messages(ChatActivity chat) {
		return (ListView) chat.findViewById(R.id.chat_list);
	}

	void type(ChatActivity chat, String text) {
		((EditText) chat.findViewById(R.id.message)).setText(text);
	}

	void send(ChatActivity chat, String text) {
		type(chat, text);
		// The field is filled before the click because the send button takes its text from that
		// field.
		chat.findViewById(R.id.btnSend).performClick();
	}

	Message bobGets(String what, Predicate<Message> p) throws Exception {
		Message[] found = new Message[1];
		// Returns the first message in arrival order that matches, and that may be any message bob
		// received since the login. The one-slot array carries the match out of the lambda.
		host.waitFor(what, 10000, () -> {
			synchronized (toBob) {
				for (Message m : toBob) if (p.test(m)) { found[0] = m; return true; }
			}
			return false;
		});
		return found[0];
	}

	static Object field(Object o, String name) throws Exception {
		// getDeclaredField looks only at the object's own class, so the field must be declared by
		// that exact class and not by a superclass.
		java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	@Test
	public void chatListShowsNewestRoomFirstWithUnreadAndOpensIt() throws Exception {
		XMPPTCPConnection alice = connect("alice", "secret1");
		try {
			bob.sendStanza(chat(CAROL, "first from bob"));
			host.waitFor("bob's room", 10000, () -> rows(chatList()).contains("first from bob"));
			// The short pause gives alice's message a later time than bob's, so the ordering
			// asserted next comes from the times and not from a tie.
			Thread.sleep(20);
			alice.sendStanza(chat(CAROL, "then alice"));
			// The pipes around the text make it match a whole TextView's text and not part of a
			// longer one.
			host.waitFor("alice's room on top", 10000, () -> rows(chatList()).split("\n")[0].contains("|then alice|"));
			bob.sendStanza(chat(CAROL, "bob again"));
			host.waitFor("bob's room back on top", 10000, () -> rows(chatList()).startsWith("bob|bob again|"));
			// The two messages from bob are unread, so his top row must also show the counter
			// "|2|"; the rows text is the failure message.
			assertTrue(rows(chatList()), rows(chatList()).startsWith("bob|bob again|") && rows(chatList()).contains("|2|"));
		} finally {
			alice.disconnect();
		}
		chatList().performItemClick(chatList().getChildAt(0), 0, 0);
		ChatActivity chat = host.waitForScreen(ChatActivity.class, 5000);
		host.waitFor("bob's messages", 5000, () -> rows(messages(chat)).contains("bob again"));
		chat.finish();
		host.waitForScreen(MainActivity.class, 5000);
		// Once the chat has been opened and closed, bob's row stays on top but its first line no
		// longer carries the unread counter.
		host.waitFor("bob's row read", 5000, () -> rows(chatList()).startsWith("bob|bob again|") && !rows(chatList()).split("\n")[0].contains("|2|"));
	}

	@Test
	public void deletingAChatRemovesItsRow() throws Exception {
		bob.sendStanza(chat(CAROL, "delete me"));
		host.waitFor("bob's room", 10000, () -> rows(chatList()).contains("delete me"));
		ChatRoomListFragment fragment = (ChatRoomListFragment) main.getSupportFragmentManager().findFragmentById(R.id.app_main_content);
		// The long click records which row the context menu is for, and the Delete item then asks
		// for confirmation in a dialog whose positive button is pressed.
		fragment.onItemLongClick(chatList(), chatList().getChildAt(0), 0, 0);
		fragment.onContextItemSelected(new RoboMenuItem(R.id.Delete));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.waitFor("the row gone", 5000, () -> !rows(chatList()).contains("delete me"));
	}

	@Test
	public void searchingTheChatListKeepsMatchingRooms() throws Exception {
		XMPPTCPConnection alice = connect("alice", "secret1");
		try {
			bob.sendStanza(chat(CAROL, "from bob"));
			alice.sendStanza(chat(CAROL, "from alice"));
			host.waitFor("two rooms", 10000, () -> rows(chatList()).contains("from bob") && rows(chatList()).contains("from alice"));
		} finally {
			alice.disconnect();
		}
		SearchView search = (SearchView) field((ChatRoomListFragment) main.getSupportFragmentManager().findFragmentById(R.id.app_main_content), "searchView");
		search.setQuery("bo", false);
		// "bo" matches only bob's room, so alice's room must drop out of the visible rows.
		host.waitFor("bob alone", 5000, () -> rows(chatList()).contains("from bob") && !rows(chatList()).contains("from alice"));
		search.setQuery("zed", false);
		// With no room matching "zed", no row containing "from" may be left, and the not-found
		// panel must be visible.
		host.waitFor("the not-found panel", 5000, () -> main.findViewById(R.id.notfoundlayout).getVisibility() == View.VISIBLE && !rows(chatList()).contains("from"));
	}

	@Test
	public void newChatFiltersContactsOrGoesToUserSearch() throws Exception {
		main.onOptionsItemSelected(new RoboMenuItem(2));
		NewChatActivity newChat = host.waitForScreen(NewChatActivity.class, 5000);
		ListView list = (ListView) newChat.findViewById(R.id.chatList);
		SearchView search = (SearchView) field(newChat, "searchView");
		search.setQuery("bo", false);
		host.waitFor("bob kept", 5000, () -> rows(list).contains("bob"));
		search.setQuery("nobody", false);
		// A query that matches no contact empties the list and shows the panel; clicking the panel
		// opens the user search with the query passed as its "suggest" extra.
		host.waitFor("not found", 5000, () -> list.getChildCount() == 0 && newChat.findViewById(R.id.notfoundlayout).getVisibility() == View.VISIBLE);
		newChat.findViewById(R.id.notfoundlayout).performClick();
		SearchUserQeonActivity users = host.waitForScreen(SearchUserQeonActivity.class, 5000);
		assertEquals("nobody", users.getIntent().getStringExtra("suggest"));
		users.finish();
		host.waitForScreen(MainActivity.class, 5000);
		ChatActivity chat = openChatWithBob();
		// Picking bob in New chat opens the chat with his bare jid as the "jid" extra.
		assertEquals(BOB, chat.getIntent().getStringExtra("jid"));
	}

	@Test
	public void textGoesBothWays() throws Exception {
		ChatActivity chat = openChatWithBob();
		send(chat, "hello bob");
		bobGets("carol's text", m -> "hello bob".equals(m.getBody()));
		bob.sendStanza(chat(CAROL, "hello carol"));
		host.waitFor("bob's answer", 10000, () -> rows(messages(chat)).contains("hello carol"));
	}

	@Test
	public void emoticonsAndStampsAreSent() throws Exception {
		ChatActivity chat = openChatWithBob();
		chat.findViewById(R.id.btnEmo).performClick();
		View popup = (View) field(chat, "popUpView");
		ViewPager pager = (ViewPager) popup.findViewById(R.id.emoticons_pager);
		// The pager lays out its pages only on a turn of the looper, so its first child doesn't
		// exist before this.
		host.turn();
		GridView emoji = (GridView) pager.getChildAt(0).findViewById(R.id.emoticons_grid);
		// Clicking an emoticon only puts its text into the message field; nothing is sent until
		// the send button is pressed, and bob must then get exactly that text as the body.
		emoji.getAdapter().getView(0, null, emoji).performClick();
		String typed = ((EditText) chat.findViewById(R.id.message)).getText().toString();
		assertTrue(typed.length() > 0);
		chat.findViewById(R.id.btnSend).performClick();
		bobGets("the emoticon", m -> typed.equals(m.getBody()));

		pager.setCurrentItem(1);
		// Selecting page 1 makes the pager create that page, so the stamp grid can only be found
		// once it holds more than one child.
		host.waitFor("a stamp page", 5000, () -> pager.getChildCount() > 1);
		GridView stamps = null;
		for (int i = 0; i < pager.getChildCount(); i++) {
			GridView g = (GridView) pager.getChildAt(i).findViewById(R.id.emoticons_grid);
			// The stamp grid is found by its first item being a StampEntity; the emoticon grids
			// hold other item types.
			if (g.getAdapter().getCount() > 0 && g.getAdapter().getItem(0) instanceof StampEntity) stamps = g;
		}
		String stampId = ((StampEntity) stamps.getAdapter().getItem(0)).getStamp_id();
		stamps.getAdapter().getView(0, null, stamps).performClick();
		// A stamp goes out on the click itself, with no send button; its body is the stamp id and
		// its content type is stamp.
		Message stamp = bobGets("the stamp", m -> stampId.equals(m.getBody()));
		assertEquals(Message.ContentType.stamp, stamp.getContentType());
	}

	@Test
	public void pictureFromTheGalleryIsUploadedAndSent() throws Exception {
		ChatActivity chat = openChatWithBob();
		chat.findViewById(R.id.btnPhoto).performClick();
		// Item 1 of the photo dialog is Gallery; its pick intent is captured here and answered
		// below with a content URI whose data comes from a file in the test stubs.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1); // Gallery
		Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
		File picture = new File("stubs/server/data/http/files/images/avatar.png");
		Uri uri = Uri.parse("content://media/external/images/media/7");
		shadowOf(chat.getContentResolver()).registerInputStreamSupplier(uri, () -> {
			try { return new FileInputStream(picture); } catch (IOException e) { throw new RuntimeException(e); }
		});
		shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		PreviewActivity preview = host.waitForScreen(PreviewActivity.class, 5000);
		preview.findViewById(R.id.app_preview_send).performClick();
		host.waitForScreen(ChatActivity.class, 5000);
		Message pic = bobGets("the picture", m -> m.getContentType() == Message.ContentType.picture);
		// The picture is uploaded before it is sent, so both the body and the thumbnail are URLs
		// on the local HTTP server at port 8088.
		assertTrue(pic.getBody(), pic.getBody().startsWith("http://127.0.0.1:8088/"));
		assertTrue(pic.getThumb(), pic.getThumb().startsWith("http://127.0.0.1:8088/"));
	}

	@Test
	public void buzzGoesBothWays() throws Exception {
		ChatActivity chat = openChatWithBob();
		chat.onOptionsItemSelected(new RoboMenuItem(R.id.action_buzz));
		// The buzz menu item sends an attention extension (the urn:xmpp:attention:0 namespace) to
		// bob.
		bobGets("the buzz", m -> m.getExtension("attention", "urn:xmpp:attention:0") != null);
		Message buzz = chat(CAROL, "BUZZ!");
		buzz.addExtension(new AttentionExtension());
		bob.sendStanza(buzz);
		// "BUZZ!" must occur at least twice in the rows text, so one occurrence alone, whichever
		// buzz it belongs to, does not pass.
		host.waitFor("bob's buzz shown", 10000, () -> rows(messages(chat)).contains("BUZZ!") && rows(messages(chat)).indexOf("BUZZ!") != rows(messages(chat)).lastIndexOf("BUZZ!"));
	}

	@Test
	public void aStampMissingFromTheStoreShowsNoTextOfARecycledRow() throws Exception {
		ChatActivity chat = openChatWithBob();
		bob.sendStanza(chat(CAROL, "plain words"));
		Message stamp = chat(CAROL, "no-such-stamp");
		stamp.setContentType(Message.ContentType.stamp);
		bob.sendStanza(stamp);
		// Both slots are reset to -1 on every poll, so a match from an earlier poll cannot be
		// carried over.
		int[] at = new int[2]; // the rows of the text and of the stamp
		host.waitFor("both messages", 10000, () -> {
			ListAdapter a = messages(chat).getAdapter();
			at[0] = at[1] = -1;
			for (int i = 0; i < a.getCount(); i++)
				if (a.getItem(i) instanceof MessageEntity) {
					MessageEntity m = (MessageEntity) a.getItem(i);
					if ("plain words".equals(m.getMessage_content())) at[0] = i;
					if ("no-such-stamp".equals(m.getStamp_id())) at[1] = i;
				}
			return at[0] >= 0 && at[1] >= 0;
		});
		ListAdapter adapter = messages(chat).getAdapter();
		View textRow = adapter.getView(at[0], null, messages(chat));
		assertTrue(texts(textRow), texts(textRow).contains("plain words"));
		// The text row is passed back as the convertView of the stamp's position, as a list does
		// when it recycles a row; a stamp id missing from the store must not leave the old row's
		// text showing.
		String stampRow = texts(adapter.getView(at[1], textRow, messages(chat)));
		assertFalse(stampRow, stampRow.contains("plain words"));
	}

	@Test
	public void typingStateGoesBothWays() throws Exception {
		ChatActivity chat = openChatWithBob();
		// Typing without sending is enough to make the app send a composing chat state (the
		// XEP-0085 namespace) to bob.
		type(chat, "hel");
		bobGets("carol composing", m -> m.getExtension("composing", "http://jabber.org/protocol/chatstates") != null);
		Message composing = new Message(CAROL, Message.Type.chat);
		composing.addExtension(new ChatStateExtension(ChatState.composing));
		bob.sendStanza(composing);
		TextView typing = (TextView) chat.getSupportActionBar().getCustomView().findViewById(R.id.txtTyping);
		host.waitFor("bob typing", 10000, () -> typing.getText().toString().equals(chat.getString(R.string.GlossChatRoomTyping)));
	}

	/**
	 * Builds the receipt that bob sends: a chat message with one custom extension naming the
	 * acknowledged message's stanza id and one with its state, where the test uses "d" for
	 * delivered and "r" for read.
	 */
	static Message state(String id, String value) {
		Message m = new Message(CAROL, Message.Type.chat);
		QeonCustomExtension mid = new QeonCustomExtension("message-id", "http://qeon.co.id");
		mid.setValue(id);
		QeonCustomExtension st = new QeonCustomExtension("message-state", "http://qeon.co.id");
		st.setValue(value);
		m.addExtension(mid);
		m.addExtension(st);
		return m;
	}

	static String stateOf(Message m) {
		QeonCustomExtension e = (QeonCustomExtension) m.getExtension("message-state", "http://qeon.co.id");
		// Null when the message carries no state extension, so messages without one never match a
		// state.
		return e == null ? null : e.getValue();
	}

	/** The row of the chat showing the text. */
	static View row(ChatActivity chat, String text) {
		ListView list = messages(chat);
		for (int i = 0; i < list.getChildCount(); i++)
			if (texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
		return null;
	}

	static int markOf(ChatActivity chat, String text) {
		View row = row(chat, text);
		if (row == null) return 0;
		ImageView mark = (ImageView) row.findViewById(R.id.selfimgStatus);
		// The resource id the status image was created from, which tests compare with R.drawable
		// ids; 0 means there is no row or the image has no drawable.
		return mark.getDrawable() == null ? 0 : shadowOf(mark.getDrawable()).getCreatedFromResId();
	}

	/** The contents of all the messages the chat holds, oldest first. */
	static List<String> contents(ChatActivity chat) {
		List<String> all = new ArrayList<>();
		ListAdapter a = messages(chat).getAdapter();
		// The adapter is walked instead of the child views, so messages off the screen count too;
		// items that are not MessageEntity are skipped.
		for (int i = 0; i < a.getCount(); i++)
			if (a.getItem(i) instanceof MessageEntity) all.add(((MessageEntity) a.getItem(i)).getMessage_content());
		return all;
	}

	void network(boolean up) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Only the connectivity state the app reads changes; a null active network is what the app
		// sees as offline, and the XMPP socket itself is left alone.
		shadowOf(cm).setActiveNetworkInfo(up ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	@Test
	public void sentDeliveredAndReadMarks() throws Exception {
		ChatActivity chat = openChatWithBob();
		send(chat, "mark me");
		Message got = bobGets("carol's text", m -> "mark me".equals(m.getBody()));
		// Once the server has the message, its row shows the sent mark; bob's "d" receipt for its
		// stanza id switches the row to delivered, and his "r" receipt switches it to read.
		host.waitFor("the sent mark", 10000, () -> markOf(chat, "mark me") == R.drawable.ic_msg_sent);
		bob.sendStanza(state(got.getStanzaId(), "d"));
		host.waitFor("the delivered mark", 10000, () -> markOf(chat, "mark me") == R.drawable.ic_msg_delivered);
		bob.sendStanza(state(got.getStanzaId(), "r"));
		host.waitFor("the read mark", 10000, () -> markOf(chat, "mark me") == R.drawable.ic_msg_read);

		Message incoming = chat(CAROL, "read this");
		bob.sendStanza(incoming);
		// With the chat open, carol answers bob's message with a delivery receipt and then a read
		// receipt, each one carrying the incoming stanza id.
		bobGets("carol's delivery receipt", m -> incoming.getStanzaId().equals(m.getExtension("message-id", "http://qeon.co.id") == null ? null : ((QeonCustomExtension) m.getExtension("message-id", "http://qeon.co.id")).getValue()) && "d".equals(stateOf(m)));
		bobGets("carol's read receipt", m -> m.getExtension("message-id", "http://qeon.co.id") != null && incoming.getStanzaId().equals(((QeonCustomExtension) m.getExtension("message-id", "http://qeon.co.id")).getValue()) && "r".equals(stateOf(m)));
	}

	@Test
	public void olderHistoryIsPagedIn() throws Exception {
		for (int i = 1; i <= 12; i++) {
			// each is stored before the next goes, so the server stamps no two in the same millisecond
			final String text = "old " + i;
			bob.sendStanza(chat(CAROL, text));
			// A message counts as stored once it shows as the last message of bob's room in the
			// chat list, and only then is the next one sent.
			host.waitFor("bob's message stored", 10000, () -> rows(chatList()).contains("|" + text + "|"));
			Thread.sleep(3);
		}
		// the phone kept the last two; the older ones are only on the server (as after a new install)
		ArrayList<MessageEntity> stored = MessageEntityManager.get(main).getAllMessagesInRoomId(BOB);
		for (MessageEntity m : stored)
			if (!m.getMessage_content().equals("old 11") && !m.getMessage_content().equals("old 12")) MessageEntityManager.get(main).deleteMessage(m);
		chatList().performItemClick(chatList().getChildAt(0), 0, 0);
		ChatActivity chat = host.waitForScreen(ChatActivity.class, 5000);
		assertEquals(Arrays.asList("old 11", "old 12"), contents(chat));
		// A scroll with first visible 0, 2 visible and 2 in total, followed by the idle state,
		// asks the server for older history. Five more arrive, so 2 + 5 = 7, and they are old 6 to
		// old 10.
		chat.onScroll(messages(chat), 0, 2, 2);
		chat.onScrollStateChanged(messages(chat), AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		host.waitFor("the page before", 10000, () -> contents(chat).size() == 7);
		assertEquals(Arrays.asList("old 6", "old 7", "old 8", "old 9", "old 10", "old 11", "old 12"), contents(chat));
		// Scrolling again with 7 in total fetches the last five, old 1 to old 5, bringing the
		// total to 12.
		chat.onScroll(messages(chat), 0, 2, 7);
		chat.onScrollStateChanged(messages(chat), AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		host.waitFor("the first page", 10000, () -> contents(chat).size() == 12);
		assertEquals("old 1", contents(chat).get(0));
	}

	@Test
	public void searchInTheChatHighlightsMatches() throws Exception {
		ChatActivity chat = openChatWithBob();
		send(chat, "apple pie");
		send(chat, "banana");
		send(chat, "green apple");
		host.waitFor("three messages", 5000, () -> contents(chat).containsAll(Arrays.asList("apple pie", "banana", "green apple")));
		// Two of the three messages sent contain "apple", so two search positions are expected.
		long apples = contents(chat).stream().filter(c -> c.contains("apple")).count();
		EditText search = (EditText) field(chat, "etSearchView");
		search.setText("apple");
		host.waitFor("the matches", 5000, () -> ((ListChatOneOnOneAdapter) messages(chat).getAdapter()).getPositionSearch().size() == apples);
		List<Integer> found = ((ListChatOneOnOneAdapter) messages(chat).getAdapter()).getPositionSearch();
		for (int i : found) assertTrue(((MessageEntity) messages(chat).getAdapter().getItem(i)).getMessage_content().contains("apple"));
		// The turn lets the list redraw its rows with the highlights before the row's text is
		// read.
		host.turn();
		TextView text = (TextView) row(chat, "green apple").findViewById(R.id.selftxtMessage);
		Spanned shown = (Spanned) text.getText();
		BackgroundColorSpan[] marks = shown.getSpans(0, shown.length(), BackgroundColorSpan.class);
		// In "green apple" the single background span covers characters 6 to 11, which is "apple".
		assertEquals(1, marks.length);
		assertEquals("apple", shown.subSequence(shown.getSpanStart(marks[0]), shown.getSpanEnd(marks[0])).toString());
	}

	@Test
	public void aMessageIsCopied() throws Exception {
		ChatActivity chat = openChatWithBob();
		send(chat, "copy this");
		host.waitFor("the message", 5000, () -> row(chat, "copy this") != null);
		ListView list = messages(chat);
		// The long click needs the row's adapter position, which getPositionForView gives from the
		// row view.
		int pos = list.getPositionForView(row(chat, "copy this"));
		chat.onItemLongClick(list, row(chat, "copy this"), pos, 0);
		chat.onContextItemSelected(new RoboMenuItem(R.id.Copy));
		ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("copy this", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}

	/** Picks an item of the pop-up menu that is showing. */
	void choose(int index) throws Exception {
		// The first turn lets the pop-up show before its list is looked up; the second lets the
		// chosen action run.
		host.turn();
		ListView items = list(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
		items.performItemClick(items.getChildAt(index), index, index);
		host.turn();
	}

	static ListView list(View v) {
		// Depth-first, so the first ListView met in child order is returned, or null when there is
		// none.
		if (v instanceof ListView) return (ListView) v;
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				ListView l = list(((android.view.ViewGroup) v).getChildAt(i));
				if (l != null) return l;
			}
		return null;
	}

	@Test
	public void aFailedMessageIsResentOrDeleted() throws Exception {
		ChatActivity chat = openChatWithBob();
		network(false);
		send(chat, "offline words");
		send(chat, "never mind");
		network(true);
		// The network is back before the wait, yet both rows sent while it was down must keep
		// their error icon until acted on.
		host.waitFor("failed marks", 5000, () -> row(chat, "never mind") != null && row(chat, "offline words") != null
				&& row(chat, "never mind").findViewById(R.id.error).getVisibility() == View.VISIBLE);
		row(chat, "offline words").findViewById(R.id.error).performClick();
		// Item 0 of the error pop-up resends the message; the row's error icon must then go away.
		choose(0); // Resend
		bobGets("the resent text", m -> "offline words".equals(m.getBody()));
		host.waitFor("no longer failed", 5000, () -> row(chat, "offline words").findViewById(R.id.error).getVisibility() != View.VISIBLE);
		row(chat, "never mind").findViewById(R.id.error).performClick();
		// Item 1 deletes the message, which must vanish both from the laid-out rows and from the
		// adapter.
		choose(1); // Delete
		host.waitFor("the row gone", 5000, () -> row(chat, "never mind") == null && !contents(chat).contains("never mind"));
	}

	@Test
	public void textTypedAsTheConnectionDiesIsKeptAsFailed() throws Exception {
		ChatActivity chat = openChatWithBob();
		// instantShutdown closes the XMPP socket while the faked network stays connected, so the
		// app still tries to send and the row has to end up as failed.
		QeonChatApplication.getConnection().instantShutdown(); // the socket dies, the network stays
		send(chat, "lost words");
		host.waitFor("the failed row", 5000, () -> row(chat, "lost words") != null
				&& row(chat, "lost words").findViewById(R.id.error).getVisibility() == View.VISIBLE);
	}

	@Test
	public void aChatOpensForAJidWithNoStoredUserOrRoom() throws Exception {
		// eve has neither a stored user nor a stored room; after a turn the chat is still the top
		// screen and shows the not-your-friend toast.
		ChatActivity chat = host.launch(ChatActivity.class, new Intent(main, ChatActivity.class).putExtra("jid", "eve@xmpp.example"));
		host.turn();
		assertEquals(chat, host.top());
		assertEquals(chat.getString(R.string.GlossToastNotYourFriend), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pictureFromTheCameraIsUploadedAndSent() throws Exception {
		ChatActivity chat = openChatWithBob();
		chat.findViewById(R.id.btnPhoto).performClick();
		// Item 0 of the photo dialog is Take photo; the camera intent names the output file
		// through EXTRA_OUTPUT, and the test writes the image there as a camera would.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0); // Take photo
		Intent camera = shadowOf(chat).getNextStartedActivityForResult().intent;
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		File shot = new File(out.getPath());
		shot.deleteOnExit();
		Files.copy(new File("stubs/server/data/http/files/images/avatar.png").toPath(), shot.toPath());
		// The result carries no data intent, since the picture is already in the output file.
		shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, null);
		host.waitForScreen(PreviewActivity.class, 5000).findViewById(R.id.app_preview_send).performClick();
		host.waitForScreen(ChatActivity.class, 5000);
		Message pic = bobGets("the picture", m -> m.getContentType() == Message.ContentType.picture);
		assertTrue(pic.getThumb(), pic.getThumb().startsWith("http://127.0.0.1:8088/"));
	}

	@Test
	public void onlyFriendsCanBeWrittenToAndBuzzWaitsItsCooldown() throws Exception {
		ChatActivity chat = openChatWithBob();
		chat.onOptionsItemSelected(new RoboMenuItem(R.id.action_buzz));
		chat.onOptionsItemSelected(new RoboMenuItem(R.id.action_buzz));
		bobGets("the buzz", m -> m.getExtension("attention", "urn:xmpp:attention:0") != null);
		// Both buzz items were selected at once, and after half a second still only one attention
		// message may have reached bob.
		Thread.sleep(500);
		synchronized (toBob) {
			assertEquals(1, toBob.stream().filter(m -> m.getExtension("attention", "urn:xmpp:attention:0") != null).count());
		}
		chat.finish();
		host.waitForScreen(MainActivity.class, 5000);

		XMPPTCPConnection dave = connect("dave", "secret4");
		try {
			dave.sendStanza(chat(CAROL, "not a friend yet"));
			host.waitFor("dave's room", 10000, () -> rows(chatList()).contains("not a friend yet"));
		} finally {
			dave.disconnect();
		}
		// dave's room and bob's room are the two rows; whichever of the top two lines holds dave's
		// message is the one opened.
		int row = rows(chatList()).split("\n")[0].contains("not a friend yet") ? 0 : 1;
		chatList().performItemClick(chatList().getChildAt(row), row, 0);
		ChatActivity stranger = host.waitForScreen(ChatActivity.class, 5000);
		// dave is not a friend, so his chat opens with the message field and the send button
		// disabled, and the not-your-friend toast shows.
		assertTrue(!stranger.findViewById(R.id.message).isEnabled() && !stranger.findViewById(R.id.btnSend).isEnabled());
		assertEquals(chat.getString(R.string.GlossToastNotYourFriend), ShadowToast.getTextOfLatestToast());
	}
}
