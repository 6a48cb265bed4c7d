/*
 * Feeds push intents straight into the push service's private onMessage by reflection, with no
 * server involved, and checks which pushes leave a notification under a fixed id. Each test starts
 * from an empty database that holds only the owner user, and a client is set on the application.
 * Group pushes are checked against the group's mute flag and the stored active room. News pushes
 * are checked against the per-user notification setting, and pushes to several rooms against the
 * text of one summary.
 */
package com.valrabex.chat.alpha.jobs;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.valrabex.chat.alpha.R;
import com.valrabex.chat.alpha.app.QeonChatApplication;
import com.valrabex.chat.alpha.daogenerator.GroupChatEntity;
import com.valrabex.chat.alpha.daogenerator.UserEntity;
import com.valrabex.chat.alpha.daomanager.DaoSessionManager;
import com.valrabex.chat.alpha.daomanager.GroupChatEntityManager;
import com.valrabex.chat.alpha.daomanager.UserEntityManager;
import com.valrabex.chat.alpha.model.QXMPPClient;
import com.valrabex.chat.alpha.service.GCMIntentService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;

/** When a push shows no notification: a muted group, the room that is open, notifications off. */
@RunWith(RobolectricTestRunner.class)
public class PushRulesTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	private GCMIntentService service;

	@Before
	public void owner() {
		DaoSessionManager.setManager(null); // a database of its own for each test
		UserEntity me = new UserEntity("carol@xmpp.example");
		me.setIsself(true);
		UserEntityManager.get(app).insertOrReplaceUser(me);
		// Sets the application's current client for the owner account before the service is built,
		// so it is in place when pushes arrive.
		QeonChatApplication.setUser(new QXMPPClient("carol", null));
		service = Robolectric.buildService(GCMIntentService.class).create().get();
	}

	void push(String... fields) throws Exception {
		Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
		// Fields come as key, value pairs; an odd count would throw ArrayIndexOutOfBoundsException
		// when the last key has no value.
		for (int i = 0; i < fields.length; i += 2) intent.putExtra(fields[i], fields[i + 1]);
		// onMessage is not public, so it is looked up by its exact parameter types and opened with
		// setAccessible; invoke then runs it on the test thread before returning.
		Method onMessage = GCMIntentService.class.getDeclaredMethod("onMessage", Context.class, Intent.class);
		onMessage.setAccessible(true);
		onMessage.invoke(service, app, intent);
	}

	void groupPush(String id) throws Exception {
		push("type", "group_messages", "sender", "Bob", "roomjid", "karts@conference.chat.example", "room_name", "Karts",
				"message", "Race", "message_id", id, "message_time", "1765000000000", "content_type", "text");
	}

	@Test
	public void mutedGroupAndOpenRoomStayQuiet() throws Exception {
		GroupChatEntity group = new GroupChatEntity("karts@conference.chat.example");
		group.setGroup_chat_id("karts@conference.chat.example");
		group.setIs_mute(true);
		GroupChatEntityManager.get(app).insertOrReplaceGroup(group);
		groupPush("g1");
		assertNull(shadowOf(nm).getNotification(GCMIntentService.ID_GROUP_MESSAGES));

		group.setIs_mute(false);
		GroupChatEntityManager.get(app).insertOrReplaceGroup(group);
		// The mute flag is already cleared, so only the stored active room can keep this second
		// push silent.
		app.getSharedPreferences("com.chat.hive.pref", Context.MODE_PRIVATE).edit()
				.putString("sf_active_room", "karts@conference.chat.example").commit();
		groupPush("g2");
		assertNull(shadowOf(nm).getNotification(GCMIntentService.ID_GROUP_MESSAGES));

		// With the active room removed and the group unmuted, the third push is the control case
		// that must notify.
		app.getSharedPreferences("com.chat.hive.pref", Context.MODE_PRIVATE).edit().remove("sf_active_room").commit();
		groupPush("g3");
		assertNotNull(shadowOf(nm).getNotification(GCMIntentService.ID_GROUP_MESSAGES));
	}

	@Test
	public void unreadMessagesInSeveralGroupsShowOneSummary() throws Exception {
		for (String room : new String[] {"karts@conference.chat.example", "quiz@conference.chat.example"}) {
			GroupChatEntity group = new GroupChatEntity(room);
			group.setGroup_chat_id(room);
			GroupChatEntityManager.get(app).insertOrReplaceGroup(group);
		}
		groupPush("g1");
		push("type", "group_messages", "sender", "Alice", "roomjid", "quiz@conference.chat.example", "room_name", "Quiz",
				"message", "Ready?", "message_id", "q1", "message_time", "1765000000000", "content_type", "text");
		groupPush("g2");
		// All three pushes share one notification id, so only the last one posted is read here.
		Notification summary = shadowOf(nm).getNotification(GCMIntentService.ID_GROUP_MESSAGES);
		String shown = String.valueOf(summary.extras.getCharSequence(Notification.EXTRA_TEXT));
		// The multi-room format string becomes a pattern by filling both placeholders with \d+, so
		// any counts match.
		assertTrue(shown, shown.matches(String.format(app.getString(R.string.GlossNotificationMessageMultiRoom), "\\d+", "\\d+")));
	}

	@Test
	public void newsWaitsForNotificationsOn() throws Exception {
		// The setting is kept in a preferences file named per user, so the name must match the
		// owner set in owner().
		app.getSharedPreferences("com.chat.qpocket.settingpref_carol", Context.MODE_PRIVATE).edit()
				.putBoolean("pref_notification_mode", false).commit();
		push("type", "news", "article_id", "1", "title", "Kart Racer season opens");
		assertNull(shadowOf(nm).getNotification(GCMIntentService.ID_NEWS));

		app.getSharedPreferences("com.chat.qpocket.settingpref_carol", Context.MODE_PRIVATE).edit()
				.putBoolean("pref_notification_mode", true).commit();
		push("type", "news", "article_id", "1", "title", "Kart Racer season opens");
		assertNotNull(shadowOf(nm).getNotification(GCMIntentService.ID_NEWS));
	}
}
