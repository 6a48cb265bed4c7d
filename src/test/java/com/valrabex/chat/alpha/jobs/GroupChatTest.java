/*
 * Drives carol's group-chat features end to end under Robolectric. Each test logs carol in through
 * Session.loginCarol on a Host, opens a second XMPP connection as bob, acts on carol's screens,
 * and then checks both what reaches bob's connection and what carol's lists show. Every stanza bob
 * receives is collected into toBob, and bobGets and bobTold wait on that list until one matches,
 * so checks on the wire wait for the traffic instead of racing it. bob also acts as another
 * member, either by sending group requests built by addGroup or by joining the room with
 * MultiUserChat. The @After step removes carol from every stored room and waits for the room table
 * to empty before logging out, so each test starts with no groups.
 */
package com.valrabex.chat.alpha.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calmevio.qeon.packet.QeonMultiChatStanza;
import com.valrabex.chat.alpha.Host;
import com.valrabex.chat.alpha.R;
import com.valrabex.chat.alpha.Session;
import com.valrabex.chat.alpha.activity.CreateGroupActivity;
import com.valrabex.chat.alpha.activity.CropActivity;
import com.valrabex.chat.alpha.activity.GroupDetailActivity;
import com.valrabex.chat.alpha.activity.MUCRoomActivity;
import com.valrabex.chat.alpha.activity.MainActivity;
import com.valrabex.chat.alpha.activity.PreviewActivity;
import com.valrabex.chat.alpha.activity.QeonChatActivity;
import com.valrabex.chat.alpha.daogenerator.GroupChatEntity;
import com.valrabex.chat.alpha.fragment.ChatRoomListFragment;
import com.valrabex.chat.alpha.daogenerator.MessageEntity;
import com.valrabex.chat.alpha.daogenerator.ParticipantGroupEntity;
import com.valrabex.chat.alpha.daomanager.GroupChatEntityManager;
import com.valrabex.chat.alpha.helper.MultichatHelper;
import com.valrabex.chat.alpha.daogenerator.QeonDaoUtil;
import com.valrabex.chat.alpha.daogenerator.StampEntity;
import com.valrabex.chat.alpha.service.GCMIntentService;
import com.google.android.gcm.GCMConstants;
import com.valrabex.chat.alpha.receiver.GcmBroadcastReceiver;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.SASLAuthentication;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

/** The group jobs of carol, with bob and alice on plain XMPP connections as the other members. */
@RunWith(RobolectricTestRunner.class)
public class GroupChatTest {
	/**
	 * The three account jids. Participant lists and message senders are compared against these
	 * exact strings.
	 */
	static final String CAROL = "carol@xmpp.example", BOB = "bob@xmpp.example", ALICE = "alice@xmpp.example";
	Host host;
	MainActivity main;
	XMPPTCPConnection bob;
	/**
	 * Stanzas arrive here on Smack's listener thread while bobGets iterates on the test thread,
	 * which is why the list is copy-on-write. JUnit builds a new instance per test, so each test
	 * starts with an empty list.
	 */
	final List<Stanza> toBob = new CopyOnWriteArrayList<>();

	@Before
	public void login() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		host = Host.start();
		main = Session.loginCarol(host);
		bob = connect("bob", "secret2");
		// The filter accepts every stanza. Because the listener is added after login, only traffic
		// from then on is collected.
		bob.addAsyncStanzaListener(toBob::add, s -> true);
	}

	/**
	 * carol leaves the groups she is in, so that later logins in this JVM start without them, goes
	 * back to the main screen and logs out from there.
	 */
	@After
	public void logout() throws Exception {
		// bob is still null when @Before failed before connect returned.
		if (bob != null) bob.disconnect();
		Context app = RuntimeEnvironment.getApplication();
		ParticipantGroupEntity me = new ParticipantGroupEntity();
		me.setJid(CAROL);
		// Each stored room gets a delete-member request that names only carol.
		for (GroupChatEntity g : GroupChatEntityManager.get(app).getAllRooms())
			MultichatHelper.deleteMember(g, new ArrayList<>(Arrays.asList(me)));
		// Removal completes asynchronously, so logout waits up to 10 s for the room table to
		// report no rooms.
		host.waitFor("carol out of her groups", 10000, () -> GroupChatEntityManager.get(app).getAllRooms().isEmpty());
		// Screens stacked above main are closed first so that logout runs from the main screen.
		host.closeAbove(main);
		main.logout(true);
		host.closeAll();
	}

	static XMPPTCPConnection connect(String user, String password) throws Exception {
		// The blacklist is static, so this affects every connection in the JVM, not just this one.
		SASLAuthentication.unBlacklistSASLMechanism("PLAIN");
		// The service name matches the domain of the jids. The connection goes to the local server
		// on port 5222 with TLS required.
		XMPPTCPConnection c = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder().setServiceName("xmpp.example")
				.setHost("127.0.0.1").setPort(5222).setSecurityMode(ConnectionConfiguration.SecurityMode.required).build());
		c.connect();
		// The user name is the Base64 of user, "test" and "key" joined by backspace characters.
		// The password is Base64-encoded three times over, and the resource is "test".
		c.login(b64(user + "\btest\bkey"), b64(b64(b64(password))), "test");
		return c;
	}

	/**
	 * Standard padded Base64 of the UTF-8 bytes; for example, "ab" gives "YWI=".
	 */
	static String b64(String s) {
		return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
	}

	/** The visible texts of a view tree, each followed by "|". */
	static String texts(View v) {
		// A view that is not VISIBLE adds nothing, and neither do any of its children, so the
		// result matches what is on screen.
		if (v.getVisibility() != View.VISIBLE) return "";
		// A TextView ends the recursion, and EditTexts and Buttons count as TextViews here. For
		// example, a row whose TextViews read "bob" then "hi" yields "bob|hi|".
		if (v instanceof TextView) return ((TextView) v).getText() + "|";
		StringBuilder sb = new StringBuilder();
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
		return sb.toString();
	}

	/** The rows of a list as its adapter draws them, one line each (also those scrolled off the screen). */
	static String rows(ListView list) {
		StringBuilder sb = new StringBuilder();
		ListAdapter a = list.getAdapter();
		// A null convertView makes the adapter build a fresh view for every position, so rows that
		// are not laid out are included too.
		for (int i = 0; i < a.getCount(); i++) sb.append(texts(a.getView(i, null, list))).append('\n');
		return sb.toString();
	}

	/** Ticks the contact rows whose name is given. */
	static void tick(ListView list, String... names) {
		// Unlike rows, this only sees rows currently laid out as children. A name must equal the
		// row's first text exactly, so "al" matches neither "alice|" nor anything else.
		for (String name : names)
			for (int i = 0; i < list.getChildCount(); i++)
				if (texts(list.getChildAt(i)).startsWith(name + "|")) list.getChildAt(i).performClick();
	}

	@SuppressWarnings("unchecked")
	<T extends Stanza> T bobGets(String what, Class<T> cls, Predicate<T> p) throws Exception {
		// The one-element array lets the lambda hand back the match, since a lambda can only
		// capture effectively final locals.
		Object[] found = new Object[1];
		// Returns the first matching stanza in arrival order, waiting up to 10 s. Matches are not
		// removed, so a later call can return the same stanza again.
		host.waitFor(what, 10000, () -> {
			// The isInstance check comes before the unchecked cast, so p only ever sees stanzas of
			// type T.
			for (Stanza s : toBob) if (cls.isInstance(s) && p.test((T) s)) { found[0] = s; return true; }
			return false;
		});
		return (T) found[0];
	}

	/** Picks the avatar picture from the gallery through the dialog the view opens, and sends the crop or preview. */
	void pickPicture(Activity screen, View button, Class<? extends PreviewActivity> next) throws Exception {
		button.performClick();
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1); // Gallery
		// The app's pick request is captured so the result can be delivered back to that same
		// request.
		Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
		File picture = new File("stubs/server/data/http/files/images/avatar.png");
		Uri uri = Uri.parse("content://media/external/images/media/7");
		// The content URI exists only in the shadow resolver, which opens a new stream on the
		// avatar file each time it is asked. The IOException is rethrown unchecked because the
		// supplier cannot throw checked exceptions.
		shadowOf(screen.getContentResolver()).registerInputStreamSupplier(uri, () -> {
			try { return new FileInputStream(picture); } catch (IOException e) { throw new RuntimeException(e); }
		});
		// RESULT_OK with the URI as data is how the screen learns which image was picked.
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		// next is CropActivity for avatars and PreviewActivity for room pictures. After sending,
		// the method waits for the calling screen's class so the caller continues on it.
		PreviewActivity preview = host.waitForScreen(next, 5000);
		preview.findViewById(R.id.app_preview_send).performClick();
		host.waitForScreen(screen.getClass(), 5000);
	}

	/** Creates a group from the chat list's "create group" row; returns the room screen it opens. */
	MUCRoomActivity createGroup(String name, boolean photo, String... members) throws Exception {
		main.findViewById(R.id.frame_creategroup).performClick();
		CreateGroupActivity create = host.waitForScreen(CreateGroupActivity.class, 5000);
		ListView list = create.findViewById(R.id.listContact);
		((EditText) create.findViewById(R.id.etGroupName)).setText(name);
		// Contacts are ticked before the photo is picked and before saving.
		tick(list, members);
		if (photo) pickPicture(create, create.findViewById(R.id.camera), CropActivity.class);
		// The save item is invoked directly rather than through a displayed menu. The wait is 10 s
		// because the room is created on the server before the room screen opens.
		create.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
		return host.waitForScreen(MUCRoomActivity.class, 10000);
	}

	/**
	 * Matches a group request that has the given status and exactly one item called name. For
	 * example, bobTold("add_group", "Kart Club") waits for the add_group carol's app sent about
	 * Kart Club.
	 */
	QeonMultiChatStanza bobTold(String status, String name) throws Exception {
		return bobGets("bob told " + status + " " + name, QeonMultiChatStanza.class,
				q -> status.equals(q.getRequest_status()) && q.getItems().size() == 1 && name.equals(q.getItems().get(0).getName()));
	}

	static String participants(QeonMultiChatStanza q) {
		StringBuilder sb = new StringBuilder();
		for (QeonMultiChatStanza.Item.Participant p : q.getItems().get(0).getParticipants())
			sb.append(p.getParticipant_jid()).append(p.getOwner() ? "*" : "").append(' ');
		return sb.toString().trim();
	}

	/** bob's request for a group of bob (its admin) and carol. */
	static QeonMultiChatStanza addGroup(String jid, String name) {
		// The request is an IQ set with status add_group, as bob's client would send it.
		QeonMultiChatStanza add = new QeonMultiChatStanza();
		add.setType(IQ.Type.set);
		add.setRequest_status("add_group");
		QeonMultiChatStanza.Item item = new QeonMultiChatStanza.Item();
		item.setJid(jid);
		item.setName(name);
		// bob comes first and is the owner; carol comes second. Later tests rely on this order
		// when they call remove(1) to drop carol or remove(0) to drop bob.
		for (String who : new String[] {BOB, CAROL}) {
			QeonMultiChatStanza.Item.Participant p = new QeonMultiChatStanza.Item.Participant();
			p.setParticipant_jid(who);
			p.setOwner(who.equals(BOB));
			item.getParticipants().add(p);
		}
		add.getItems().add(item);
		return add;
	}

	MultiUserChat bobJoins(String room) throws Exception {
		// Joining with the nickname "bob" puts him in the room so he can send and receive
		// groupchat messages there.
		MultiUserChat muc = MultiUserChatManager.getInstanceFor(bob).getMultiUserChat(room);
		muc.join("bob");
		return muc;
	}

	static ListView messages(MUCRoomActivity room) {
		return (ListView) room.findViewById(R.id.chat_list);
	}

	@Test
	public void createGroupWithoutPhoto() throws Exception {
		MUCRoomActivity room = createGroup("Kart Club", false, "bob");
		assertTrue(Host.screen(room), Host.screen(room).contains("Kart Club"));
		QeonMultiChatStanza told = bobTold("add_group", "Kart Club");
		// The creator is listed first and marked as owner; bob is a plain member.
		assertEquals(CAROL + "* " + BOB, participants(told));
		String jid = told.getItems().get(0).getJid();
		assertTrue(jid, jid.startsWith("kartclub_") && jid.endsWith("_carol@conference.chat.example"));
	}

	@Test
	public void createGroupWithPhoto() throws Exception {
		createGroup("Photo Club", true, "bob", "alice");
		QeonMultiChatStanza told = bobTold("add_group", "Photo Club");
		String image = told.getItems().get(0).getImage();
		// The group photo is a URL on the local HTTP server, so the picture is uploaded before the
		// request is sent.
		assertTrue(image, image != null && image.startsWith("http://127.0.0.1:8088/"));
		assertEquals(CAROL + "* " + BOB + " " + ALICE, participants(told));
	}

	@Test
	public void groupsShowInTheChatListOfEachMember() throws Exception {
		createGroup("Own Group", false, "bob");
		QeonChatActivity room = (QeonChatActivity) host.top();
		room.finish();
		host.waitForScreen(MainActivity.class, 5000);
		ListView chats = main.findViewById(R.id.chatList);
		// The chat list fills in asynchronously, so the test waits for the row instead of
		// asserting right away.
		host.waitFor("carol's group listed", 5000, () -> rows(chats).contains("Own Group"));
		bobJoins(bobTold("add_group", "Own Group").getItems().get(0).getJid()).sendMessage("anyone here?");
		// A group row shows the group name followed by the last message text, giving "Own
		// Group|anyone here?|".
		host.waitFor("bob's message in the group's row", 10000, () -> rows(chats).contains("Own Group|anyone here?|"));
		// The current time keeps bob's room jid different on each run.
		bob.sendStanza(addGroup("bobs_" + System.currentTimeMillis() + "_bob@conference.chat.example", "Bob's Group"));
		host.waitFor("bob's group listed", 10000, () -> rows(chats).contains("Bob's Group"));
		// The position is found by rendering every adapter row, so a row scrolled off screen can
		// still be clicked.
		for (int i = 0; i < chats.getAdapter().getCount(); i++)
			if (texts(chats.getAdapter().getView(i, null, chats)).startsWith("Own Group|")) chats.performItemClick(null, i, 0);
		MUCRoomActivity opened = host.waitForScreen(MUCRoomActivity.class, 5000);
		// Opening the room must show bob's message, which was sent before the room screen existed.
		host.waitFor("bob's message in the room", 5000, () -> rows(messages(opened)).contains("anyone here?"));
	}

	@Test
	public void textStampsAndPicturesGoBothWaysInTheRoom() throws Exception {
		MUCRoomActivity room = createGroup("Talk", false, "bob");
		String jid = bobTold("add_group", "Talk").getItems().get(0).getJid();
		MultiUserChat muc = bobJoins(jid);
		((EditText) room.findViewById(R.id.message)).setText("hello group");
		room.findViewById(R.id.btnSend).performClick();
		// carol's text must reach bob with the groupchat type.
		bobGets("carol's text", Message.class, m -> "hello group".equals(m.getBody()) && m.getType() == Message.Type.groupchat);
		muc.sendMessage("hello carol");
		host.waitFor("bob's text in the room", 10000, () -> rows(messages(room)).contains("hello carol"));
		// The room reflects messages back to their sender. The count of 1 checks that carol's text
		// appears only once in her list.
		assertEquals(1, count(room, m -> "hello group".equals(m.getMessage_content())));

		room.findViewById(R.id.btnEmo).performClick();
		// The emoticon popup is reached through its private field popUpView.
		View popup = (View) field(room, "popUpView");
		ViewPager pager = (ViewPager) popup.findViewById(R.id.emoticons_pager);
		// Moving to page 1 makes the pager create more pages; the test then waits until more than
		// one page exists.
		pager.setCurrentItem(1);
		host.waitFor("a stamp page", 5000, () -> pager.getChildCount() > 1);
		GridView stamps = null;
		// Every created page is scanned, and the last grid whose first item is a StampEntity wins.
		// stamps stays null if no page holds stamps.
		for (int i = 0; i < pager.getChildCount(); i++) {
			GridView g = (GridView) pager.getChildAt(i).findViewById(R.id.emoticons_grid);
			if (g.getAdapter().getCount() > 0 && g.getAdapter().getItem(0) instanceof StampEntity) stamps = g;
		}
		String stampId = ((StampEntity) stamps.getAdapter().getItem(0)).getStamp_id();
		// Clicking a freshly built view works only because the click handler is set in getView.
		stamps.getAdapter().getView(0, null, stamps).performClick();
		// A stamp travels as a message whose body is the stamp id and whose content type is stamp.
		bobGets("the stamp", Message.class, m -> stampId.equals(m.getBody()) && m.getContentType() == Message.ContentType.stamp);
		Message stamp = new Message(jid, Message.Type.groupchat);
		stamp.setBody(stampId);
		stamp.setContentType(Message.ContentType.stamp);
		muc.sendMessage(stamp);
		// The sender check tells bob's stamp apart from carol's own stamp with the same id.
		host.waitFor("bob's stamp in the room", 10000, () -> shown(room, m -> m.getMessage_type() == QeonDaoUtil.ContentType.stamp
				&& stampId.equals(m.getStamp_id()) && !CAROL.equals(m.getFrom_user())));

		pickPicture(room, room.findViewById(R.id.btnPhoto), PreviewActivity.class);
		// bob learns the uploaded URL from carol's message, then sends the same body and thumb
		// back as his own picture.
		Message pic = bobGets("the picture", Message.class, m -> m.getContentType() == Message.ContentType.picture);
		assertTrue(pic.getBody(), pic.getBody().startsWith("http://127.0.0.1:8088/"));
		Message in = new Message(jid, Message.Type.groupchat);
		in.setBody(pic.getBody());
		in.setThumb(pic.getThumb());
		in.setContentType(Message.ContentType.picture);
		muc.sendMessage(in);
		// As with the stamp, the sender check excludes carol's own copy of the picture.
		host.waitFor("bob's picture in the room", 10000, () -> shown(room, m -> m.getMessage_type() == QeonDaoUtil.ContentType.picture
				&& pic.getBody().equals(m.getUrl_media()) && !CAROL.equals(m.getFrom_user())));
	}

	@Test
	public void createGroupNeedsANameAndAParticipant() throws Exception {
		main.findViewById(R.id.frame_creategroup).performClick();
		CreateGroupActivity create = host.waitForScreen(CreateGroupActivity.class, 5000);
		// Saving with an empty name only shows a toast; only the most recent toast is checked each
		// time.
		create.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
		assertEquals("Please enter a group name", ShadowToast.getTextOfLatestToast());
		((EditText) create.findViewById(R.id.etGroupName)).setText("Nobody");
		create.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
		assertEquals("Please Choose Group Participant", ShadowToast.getTextOfLatestToast());
		((EditText) create.findViewById(R.id.etSearch)).setText("al");
		ListView list = create.findViewById(R.id.listContact);
		// The search text "al" narrows the list to alice alone. The test waits because the filter
		// applies asynchronously.
		host.waitFor("alice alone", 5000, () -> rows(list).startsWith("alice|") && !rows(list).contains("bob|"));
		// alice is ticked while the list is filtered. The final "2 Participants" shows the tick
		// survives clearing the search.
		tick(list, "alice");
		((EditText) create.findViewById(R.id.etSearch)).setText("");
		host.waitFor("both contacts", 5000, () -> rows(list).contains("bob|"));
		create.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
		MUCRoomActivity room = host.waitForScreen(MUCRoomActivity.class, 10000);
		// The room header shows the name and then the count, which is carol plus alice.
		assertTrue(Host.screen(room), Host.screen(room).contains("Nobody\n2 Participants"));
	}

	@Test
	public void aMemberWhoIsNotAdminCannotEditTheGroup() throws Exception {
		// bob creates this room, so he is its owner and carol is a plain member.
		String jid = "members_" + System.currentTimeMillis() + "_bob@conference.chat.example";
		bob.sendStanza(addGroup(jid, "Bob's Rules"));
		ListView chats = main.findViewById(R.id.chatList);
		host.waitFor("bob's group listed", 10000, () -> rows(chats).contains("Bob's Rules"));
		main.toGroupDetail(jid);
		GroupDetailActivity detail = host.waitForScreen(GroupDetailActivity.class, 5000);
		// For a non-owner, the save item is hidden, the add button is invisible and the name field
		// is disabled.
		assertFalse(shadowOf(detail).getOptionsMenu().findItem(R.id.action_save).isVisible());
		assertEquals(View.INVISIBLE, detail.findViewById(R.id.btnAddParticipant).getVisibility());
		assertFalse(detail.findViewById(R.id.etGroupName).isEnabled());
	}

	@Test
	public void groupRowsLongPressOpenDetailsOrLeave() throws Exception {
		createGroup("Row Menu", false, "bob").finish();
		host.waitForScreen(MainActivity.class, 5000);
		bobTold("add_group", "Row Menu");
		ListView chats = main.findViewById(R.id.chatList);
		// The chat list belongs to the fragment shown in app_main_content, whose long-press
		// handlers are called directly.
		ChatRoomListFragment fragment = (ChatRoomListFragment) main.getSupportFragmentManager().findFragmentById(R.id.app_main_content);
		host.waitFor("the group's row", 5000, () -> rows(chats).contains("Row Menu|"));
		// row stays -1 if nothing matches, and the last matching row wins.
		int row = -1;
		for (int i = 0; i < chats.getAdapter().getCount(); i++)
			if (texts(chats.getAdapter().getView(i, null, chats)).startsWith("Row Menu|")) row = i;
		// A long press with a null view, followed by the ViewGroup context item, opens the group
		// details.
		fragment.onItemLongClick(chats, null, row, 0);
		fragment.onContextItemSelected(new RoboMenuItem(R.id.ViewGroup));
		GroupDetailActivity detail = host.waitForScreen(GroupDetailActivity.class, 5000);
		assertEquals("Row Menu", ((EditText) detail.findViewById(R.id.etGroupName)).getText().toString());
		detail.finish();
		host.waitForScreen(MainActivity.class, 5000);
		fragment.onItemLongClick(chats, null, row, 0);
		// DeleteGroup asks for confirmation, and the positive button carries out the leave.
		fragment.onContextItemSelected(new RoboMenuItem(R.id.DeleteGroup));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The delete_member request bob receives lists bob alone, with no owner mark.
		assertEquals(BOB, participants(bobGets("carol gone", QeonMultiChatStanza.class, q -> "delete_member".equals(q.getRequest_status()))));
		host.waitFor("the row gone", 5000, () -> !rows(chats).contains("Row Menu|"));
	}

	@Test
	public void textSentAfterBeingRemovedIsMarkedFailed() throws Exception {
		String jid = "kick_" + System.currentTimeMillis() + "_bob@conference.chat.example";
		bob.sendStanza(addGroup(jid, "Kick Me"));
		ListView chats = main.findViewById(R.id.chatList);
		host.waitFor("bob's group listed", 10000, () -> rows(chats).contains("Kick Me|"));
		main.toMUCRoomActivity(jid, "Kick Me");
		MUCRoomActivity room = host.waitForScreen(MUCRoomActivity.class, 5000);
		// The test waits until carol has joined so that leaving on the kick can be observed.
		host.waitFor("carol in the room", 10000, () -> room.getMuc().isJoined());
		QeonMultiChatStanza kick = new QeonMultiChatStanza();
		kick.setType(IQ.Type.set);
		kick.setRequest_status("delete_member");
		QeonMultiChatStanza.Item item = new QeonMultiChatStanza.Item();
		item.setJid(jid);
		QeonMultiChatStanza.Item.Participant p = new QeonMultiChatStanza.Item.Participant();
		p.setParticipant_jid(CAROL);
		item.getParticipants().add(p);
		kick.getItems().add(item);
		// The delete_member request from bob names carol as the one to remove.
		bob.sendStanza(kick);
		// The app leaves the room once carol is removed.
		host.waitFor("carol out of the room", 10000, () -> !room.getMuc().isJoined());
		((EditText) room.findViewById(R.id.message)).setText("anyone?");
		room.findViewById(R.id.btnSend).performClick();
		// A text sent after the removal is kept in the list with the FAILED state.
		host.waitFor("the text marked failed", 5000, () -> shown(room, m -> "anyone?".equals(m.getMessage_content())
				&& m.getStatus() == QeonDaoUtil.MessageState.FAILED));
		ListView list = messages(room);
		// Every row holding that text must show its selferror view.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getItem(i) instanceof MessageEntity && "anyone?".equals(((MessageEntity) list.getAdapter().getItem(i)).getMessage_content()))
				assertEquals(View.VISIBLE, list.getAdapter().getView(i, null, list).findViewById(R.id.selferror).getVisibility());
	}

	@Test
	public void anAddedMemberSeesTheRoomsEarlierMessages() throws Exception {
		String jid = "later_" + System.currentTimeMillis() + "_bob@conference.chat.example";
		QeonMultiChatStanza add = addGroup(jid, "Late Join");
		// remove(1) drops carol, so the group is made with bob alone.
		add.getItems().get(0).getParticipants().remove(1);
		bob.sendStanza(add);
		// The server returns the add_group to bob, which is used as the sign that the room exists.
		bobGets("the group made", QeonMultiChatStanza.class, q -> "add_group".equals(q.getRequest_status()) && jid.equals(q.getItems().get(0).getJid()));
		bobJoins(jid).sendMessage("said before carol came");
		// The name is null, the status is add_member, and remove(0) drops bob so that only carol
		// is added.
		add = addGroup(jid, null);
		add.setRequest_status("add_member");
		add.getItems().get(0).getParticipants().remove(0);
		bob.sendStanza(add);
		ListView chats = main.findViewById(R.id.chatList);
		host.waitFor("the group listed", 10000, () -> rows(chats).contains("Late Join|"));
		main.toMUCRoomActivity(jid, "Late Join");
		MUCRoomActivity room = host.waitForScreen(MUCRoomActivity.class, 5000);
		// The message bob sent before carol was added must appear in her room.
		host.waitFor("the earlier message", 10000, () -> rows(messages(room)).contains("said before carol came"));
	}

	GroupDetailActivity openDetails(MUCRoomActivity room) throws Exception {
		// Tapping the action bar's custom view opens the group details.
		room.getSupportActionBar().getCustomView().performClick();
		return host.waitForScreen(GroupDetailActivity.class, 5000);
	}

	@Test
	public void membersAreListedInTheGroupDetails() throws Exception {
		GroupDetailActivity detail = openDetails(createGroup("Crew", false, "bob", "alice"));
		ListView list = detail.findViewById(R.id.listParticipants);
		// Counting laid-out children waits until all three participant rows are drawn; carol's row
		// reads "You".
		host.waitFor("three participants", 5000, () -> list.getChildCount() == 3);
		String shown = rows(list);
		assertTrue(shown, shown.contains("You|") && shown.contains("bob|") && shown.contains("alice|"));
		// The screen shows the member count against the limit as "3 of 25".
		assertTrue(Host.screen(detail), Host.screen(detail).contains("3 of 25"));
	}

	@Test
	public void adminRenamesChangesPhotoAndAddsMembers() throws Exception {
		GroupDetailActivity detail = openDetails(createGroup("Old Name", false, "bob"));
		String jid = bobTold("add_group", "Old Name").getItems().get(0).getJid();
		((EditText) detail.findViewById(R.id.etGroupName)).setText("New Name");
		// Renaming sends update_group carrying the room jid and the new name.
		detail.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
		bobGets("the new name", QeonMultiChatStanza.class, q -> "update_group".equals(q.getRequest_status())
				&& "New Name".equals(q.getItems().get(0).getName()) && jid.equals(q.getItems().get(0).getJid()));

		pickPicture(detail, detail.findViewById(R.id.camera), CropActivity.class);
		// Saving after picking a photo sends an upload_group_photo request whose image is a local
		// HTTP URL.
		detail.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
		QeonMultiChatStanza photo = bobGets("the new photo", QeonMultiChatStanza.class, q -> "upload_group_photo".equals(q.getRequest_status()));
		assertTrue(photo.getItems().get(0).getImage(), photo.getItems().get(0).getImage().startsWith("http://127.0.0.1:8088/"));

		detail.findViewById(R.id.btnAddParticipant).performClick();
		ListView contacts = detail.findViewById(R.id.listContact);
		host.waitFor("alice offered", 5000, () -> rows(contacts).contains("alice|"));
		tick(contacts, "alice");
		// Inviting sends add_member listing all three members, with carol marked as owner.
		detail.findViewById(R.id.btnInviteParticipant).performClick();
		QeonMultiChatStanza added = bobGets("alice added", QeonMultiChatStanza.class, q -> "add_member".equals(q.getRequest_status()));
		assertEquals(CAROL + "* " + BOB + " " + ALICE, participants(added));
		ListView list = detail.findViewById(R.id.listParticipants);
		host.waitFor("alice listed", 5000, () -> rows(list).contains("alice|"));
		detail.finish();
		// Details, then the room, are closed to get back to the chat list, which must show only
		// the new name.
		host.waitForScreen(MUCRoomActivity.class, 5000).finish();
		host.waitForScreen(MainActivity.class, 5000);
		ListView chats = main.findViewById(R.id.chatList);
		host.waitFor("the new name in the chat list", 5000, () -> rows(chats).contains("New Name|") && !rows(chats).contains("Old Name|"));
	}

	@Test
	public void mutedGroupRaisesNoNotification() throws Exception {
		MUCRoomActivity room = createGroup("Quiet", false, "bob");
		String jid = bobTold("add_group", "Quiet").getItems().get(0).getJid();
		// The options menu comes from the shadow. After muting, the same item reads "Unmute".
		Menu menu = shadowOf(room).getOptionsMenu();
		room.onOptionsItemSelected(menu.findItem(R.id.action_mute));
		assertEquals("Unmute", menu.findItem(R.id.action_mute).getTitle().toString());
		room.finish();
		host.waitForScreen(MainActivity.class, 5000);
		// A group push for the muted room is delivered first, then a direct-message push.
		push("type", "group_messages", "sender", "Bob", "roomjid", jid, "room_name", "Quiet", "message", "psst",
				"message_id", "q1", "message_time", "1765000000001", "content_type", "text");
		push("type", "messages", "sender", "Bob", "roomjid", BOB, "message", "direct",
				"message_id", "q2", "message_time", "1765000000002", "content_type", "text");
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// Waiting up to 20 s for the direct message's notification gives the earlier group push
		// time to be handled before its absence is checked.
		host.waitFor("the direct message's notification", 20000, () -> shadowOf(nm).getNotification(GCMIntentService.ID_MESSAGES) != null);
		assertNull(shadowOf(nm).getNotification(GCMIntentService.ID_GROUP_MESSAGES));
	}

	/** A push as the push client hands it to the app's receiver. */
	static void push(String... fields) {
		// fields are key/value pairs. An odd count throws ArrayIndexOutOfBoundsException on the
		// last key.
		Intent intent = new Intent(GCMConstants.INTENT_FROM_GCM_MESSAGE);
		for (int i = 0; i < fields.length; i += 2) intent.putExtra(fields[i], fields[i + 1]);
		// The receiver is called directly with the application context instead of through a
		// broadcast.
		new GcmBroadcastReceiver().onReceive(RuntimeEnvironment.getApplication(), intent);
	}

	@Test
	public void leavingTheGroupTellsTheOthersAndDropsItsRow() throws Exception {
		MUCRoomActivity room = createGroup("Leave Me", false, "bob");
		MultiUserChat muc = bobJoins(bobTold("add_group", "Leave Me").getItems().get(0).getJid());
		// Leaving from the room menu also asks for confirmation and then returns to the main
		// screen.
		room.onOptionsItemSelected(new RoboMenuItem(R.id.action_delete));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.waitForScreen(MainActivity.class, 5000);
		QeonMultiChatStanza left = bobGets("carol gone", QeonMultiChatStanza.class, q -> "delete_member".equals(q.getRequest_status()));
		// As in the long-press leave, the delete_member request lists bob alone.
		assertEquals(BOB, participants(left));
		muc.sendMessage("still there?");
		Message direct = new Message(CAROL, Message.Type.chat);
		direct.setBody("after the group");
		bob.sendStanza(direct);
		ListView chats = main.findViewById(R.id.chatList);
		// Waiting for bob's later direct message shows that the earlier room message has also been
		// handled.
		host.waitFor("bob's direct message", 10000, () -> rows(chats).contains("after the group"));
		// Neither the left group's row nor bob's room message may appear in the chat list.
		assertFalse(rows(chats), rows(chats).contains("Leave Me") || rows(chats).contains("still there?"));
	}

	/** Whether the room's list holds a message that matches. */
	static boolean shown(MUCRoomActivity room, Predicate<MessageEntity> p) {
		return count(room, p) > 0;
	}

	static int count(MUCRoomActivity room, Predicate<MessageEntity> p) {
		ListAdapter a = messages(room).getAdapter();
		int n = 0;
		for (int i = 0; i < a.getCount(); i++)
			if (a.getItem(i) instanceof MessageEntity && p.test((MessageEntity) a.getItem(i))) n++;
		return n;
	}

	static Object field(Object o, String name) throws Exception {
		// getDeclaredField only looks in the runtime class, so a field declared in a superclass
		// throws NoSuchFieldException.
		java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}
}
