/*
 * Runs the push path against locally running servers. After login, the registration id is read;
 * the process is ended and restarted, and the chat connection is then cut so that messages from
 * other Smack clients arrive as pushes. Each notification is awaited, cancelled, and replayed by
 * launching MainActivity with its saved intent. Other kinds of push are queued over HTTP with the
 * saved id. The steps share one Host and must run in this order.
 */
package com.valrabex.chat.alpha.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMRegistrar;
import com.valrabex.chat.alpha.Host;
import com.valrabex.chat.alpha.Session;
import com.valrabex.chat.alpha.activity.BoardActivity;
import com.valrabex.chat.alpha.activity.ChatActivity;
import com.valrabex.chat.alpha.activity.MUCRoomActivity;
import com.valrabex.chat.alpha.activity.MainActivity;
import com.valrabex.chat.alpha.activity.NewsDetailActivity;
import com.valrabex.chat.alpha.app.QeonChatApplication;
import com.valrabex.chat.alpha.daogenerator.GroupChatEntity;
import com.valrabex.chat.alpha.daomanager.FavouriteEntityManager;
import com.valrabex.chat.alpha.daomanager.GroupChatEntityManager;
import com.valrabex.chat.alpha.service.GCMIntentService;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.jivesoftware.smackx.xdata.Form;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Push: after login the device registers with the push stand-in and the notification server, a
 * new launch tells the chat server its id, and a message, a group message and a friend request to
 * the user while away come as pushes; each kind of push shows a notification whose tap opens
 * MainActivity at its place.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/** Queues a push for the device at the push stand-in, as the app's servers do. */
	static void push(String regId, String... fields) throws Exception {
		// The body is form-encoded, with the registration id first and then the fields as key,
		// value pairs; only the values are URL-encoded, so the keys must already be plain.
		StringBuilder body = new StringBuilder("registration_id=" + URLEncoder.encode(regId, "UTF-8"));
		for (int i = 0; i < fields.length; i += 2)
			body.append('&').append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8088/gcm/send").openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes("UTF-8"));
		}
		assertEquals(200, c.getResponseCode());
	}

	static Notification awaitNotification(Host host, int id) throws Exception {
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// Polls for up to 20 seconds, then cancels the notification it found, so a later push with
		// the same id is seen as a new one.
		host.waitFor("notification " + id, 20000, () -> shadowOf(nm).getNotification(id) != null);
		Notification n = shadowOf(nm).getNotification(id);
		nm.cancel(id);
		return n;
	}

	/** Taps the notification: MainActivity opens with its intent; returns the screen it asks for next. */
	static Intent tap(Host host, Notification n, int section) throws Exception {
		// The notification's PendingIntent keeps its intent, so launching MainActivity with that
		// intent reproduces a tap.
		Intent intent = shadowOf(n.contentIntent).getSavedIntent();
		MainActivity main = host.launch(MainActivity.class, intent);
		assertEquals(section, main.getSection());
		// MainActivity forwards to the item's own screen by starting an activity; the caller
		// checks which one.
		return shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void deviceRegistersAndEachPushOpensItsPlace() throws Exception {
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		Host host = Host.start();
		Session.loginCarol(host);
		// Registration with the notification server completes after login, so it is polled rather
		// than read at once.
		host.waitFor("registration at the notification server", 20000, () -> GCMRegistrar.isRegisteredOnServer(app));
		String regId = GCMRegistrar.getRegistrationId(app);

		// a new launch tells the chat server the stored id; a message to carol while she is away comes as a push
		StoredLoginTest.endProcess(host);
		// The manager's static instance would survive endProcess in the same JVM; clearing it by
		// reflection makes the next launch build it anew.
		Field registered = com.valrabex.chat.alpha.manager.NotificationManager.class.getDeclaredField("theManager");
		registered.setAccessible(true);
		registered.set(null, null);
		host = Host.start();
		MainActivity main = host.launch(MainActivity.class);
		host.waitFor("relog", 20000, Session::connected);
		// Being connected does not mean the queued requests were sent, so the looper is turned for
		// a fixed two seconds instead of waiting on a condition.
		long settle = System.currentTimeMillis() + 2000; // the pending queue (with the device id) goes out
		while (System.currentTimeMillis() < settle) host.turn();
		main.showSection(MainActivity.SECTION_FAVOURITES); // she has seen her favourites once
		// The favourite push below names this same board id, so the board must already be in the
		// local store.
		host.waitFor("the favourites", 10000, () -> FavouriteEntityManager.get(app).getFavoriteByBoardId("board.kart@xmpp.example") != null);
		// Drops the client connection at once, so the next message can reach the device only as a
		// push.
		QeonChatApplication.getConnection().instantShutdown();
		Message hi = new Message("carol@xmpp.example", Message.Type.chat);
		hi.setBody("Hi Carol");
		Peer bob = new Peer("bob", "secret2");
		bob.conn.sendStanza(hi);
		Notification n = awaitNotification(host, GCMIntentService.ID_MESSAGES);
		assertTrue(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)).contains("Hi Carol"));

		// while she is still away: a message in a group of hers, and a friend request
		GroupChatEntity group = new GroupChatEntity("karts@conference.chat.example");
		group.setGroup_chat_id("karts@conference.chat.example");
		group.setGroup_chat_name("Karts");
		GroupChatEntityManager.get(app).insertOrReplaceGroup(group);
		MultiUserChat karts = MultiUserChatManager.getInstanceFor(bob.conn).getMultiUserChat("karts@conference.chat.example");
		// The room is created and configured before the invite and the message; the local group
		// row inserted above gives the name that the notification title is checked against.
		karts.create("bob");
		Form form = karts.getConfigurationForm().createAnswerForm();
		form.setAnswer("muc#roomconfig_roomname", "Karts");
		karts.sendConfigurationForm(form);
		karts.invite("carol@xmpp.example", "");
		karts.sendMessage("Race at eight");
		Notification inGroup = awaitNotification(host, GCMIntentService.ID_GROUP_MESSAGES);
		assertEquals("Karts", inGroup.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		Presence ask = new Presence(Presence.Type.subscribe);
		ask.setTo("carol@xmpp.example");
		// A subscribe presence from another user is a friend request; the notification text is
		// checked for that user's display name.
		new Peer("dave", "secret4").conn.sendStanza(ask);
		Notification request = awaitNotification(host, GCMIntentService.ID_FRIEND);
		assertTrue(String.valueOf(request.extras.getCharSequence(Notification.EXTRA_TEXT)).contains("Dave D"));

		// The three saved notifications are tapped only after all of them have arrived; each
		// launch checks its section and the screen that MainActivity starts next.
		Intent next = tap(host, n, MainActivity.SECTION_CHATS);
		assertEquals(ChatActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("bob@xmpp.example", next.getStringExtra("jid"));
		next = tap(host, inGroup, MainActivity.SECTION_CHATS);
		assertEquals(MUCRoomActivity.class.getName(), next.getComponent().getClassName());
		tap(host, request, MainActivity.SECTION_FRIENDS);

		// From here on, pushes are sent straight over HTTP with the registration id read after
		// login, not through the chat server.
		push(regId, "type", "favorite", "sender", "Bob", "roomjid", "board.kart@xmpp.example", "message", "New lap record");
		next = tap(host, awaitNotification(host, GCMIntentService.ID_FAVORITE), MainActivity.SECTION_FAVOURITES);
		assertEquals(BoardActivity.class.getName(), next.getComponent().getClassName());
		BoardActivity board = host.launch(BoardActivity.class, next);
		assertEquals("Kart Racer", String.valueOf(board.getSupportActionBar().getTitle()));

		push(regId, "type", "news", "article_id", "1", "title", "Kart Racer season opens");
		next = tap(host, awaitNotification(host, GCMIntentService.ID_NEWS), MainActivity.SECTION_NEWS);
		assertEquals(NewsDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1", next.getStringExtra("article_id"));

		push(regId, "type", "qpon", "title", "Qash Bonus", "description", "500 Qash for your balance");
		tap(host, awaitNotification(host, GCMIntentService.ID_QPON), MainActivity.SECTION_QPON);
		// The qpon push shows its title and description in an alert dialog, read back from the
		// latest dialog shown.
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("Qash Bonus", String.valueOf(dialog.getTitle()));
		assertEquals("500 Qash for your balance", String.valueOf(dialog.getMessage()));
	}
}
