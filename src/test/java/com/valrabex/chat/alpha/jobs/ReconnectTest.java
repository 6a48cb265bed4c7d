/*
 * Runs one offline-then-online cycle after logging in as carol. It switches the network off
 * through Robolectric's connectivity shadow and shuts down the XMPP connection, then makes a
 * friend request, a profile change and a group join while offline and runs one pending-task drain.
 * Turning the network back on must bring a new login, deliver each queued item, and replace the
 * stored relog key.
 */
package com.valrabex.chat.alpha.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.valrabex.chat.alpha.Host;
import com.valrabex.chat.alpha.R;
import com.valrabex.chat.alpha.Session;
import com.valrabex.chat.alpha.app.QeonChatApplication;
import com.valrabex.chat.alpha.activity.MUCRoomActivity;
import com.valrabex.chat.alpha.daogenerator.GroupChatEntity;
import com.valrabex.chat.alpha.daogenerator.UserEntity;
import com.valrabex.chat.alpha.daomanager.GroupChatEntityManager;
import com.valrabex.chat.alpha.daomanager.UserEntityManager;
import com.valrabex.chat.alpha.helper.ContactHelper;
import com.valrabex.chat.alpha.service.PendingTaskService;

import com.calmevio.qeon.packet.QeonProfileStanza;

import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Network change: the connection drops with the network, stanzas and group joins wait in the
 * pending queues, and when the network comes back the app logs in again and sends them.
 */
@RunWith(RobolectricTestRunner.class)
public class ReconnectTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Installs an active NetworkInfo of the given type, connected or disconnected as asked. It
	 * then broadcasts CONNECTIVITY_ACTION so the app's receivers see the change.
	 */
	void network(boolean up, int type) {
		NetworkInfo info = ShadowNetworkInfo.newInstance(up ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				type, 0, true, up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	static final String ROOM = "karts@conference.chat.example";

	/**
	 * Asks the application's current connection each time, so after the relog it reports rooms
	 * joined on the new connection.
	 */
	static java.util.Set<String> joined() {
		return MultiUserChatManager.getInstanceFor(QeonChatApplication.getConnection()).getJoinedRooms();
	}

	/**
	 * Read afresh on each call because the key changes during the test. It returns null when none
	 * is stored.
	 */
	String relogKey() {
		return app.getSharedPreferences("com.chat.hive.pref", Context.MODE_PRIVATE).getString("relogkey", null);
	}

	@Test
	public void dropAndReturnRelogsAndSendsWhatWaited() throws Exception {
		// Granted before Host.start so the app starts with the permission.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		Host host = Host.start();
		Session.loginCarol(host);
		String key = relogKey();
		Peer bob = new Peer("bob", "secret2");
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

		app.getSharedPreferences("com.chat.qpocket.settingpref_" + QeonChatApplication.getLoggedInUser().getUsername(), Context.MODE_PRIVATE)
				.edit().putBoolean("pref_stickynotif_mode", true).commit(); // the status notification is on

		network(false, ConnectivityManager.TYPE_WIFI);
		QeonChatApplication.getConnection().instantShutdown(); // the socket dies with the network
		host.turn();
		// With the sticky setting on, the drop must post notification 999 with the not-connected
		// text.
		Notification status = shadowOf(nm).getNotification(999);
		assertEquals(app.getString(R.string.GlossNotificationNotConnected), String.valueOf(status.extras.getCharSequence(Notification.EXTRA_TEXT)));
		assertFalse(Session.connected());

		ContactHelper.requestLinkContact("bob@xmpp.example"); // as the add-friend button does, offline
		UserEntity me = UserEntityManager.get(app).getOwnerProfile();
		me.setBio("Back soon");
		QeonProfileStanza profile = new QeonProfileStanza();
		profile.addItem(UserEntity.toRosterItem(me));
		ContactHelper.updateProfile(profile); // as the edit-profile screen saves, offline
		// The room is stored locally first, since MUCRoomActivity is launched with only its id and
		// name.
		GroupChatEntity group = new GroupChatEntity(ROOM);
		group.setGroup_chat_id(ROOM);
		group.setGroup_chat_name("Karts");
		GroupChatEntityManager.get(app).insertOrReplaceGroup(group);
		host.launch(MUCRoomActivity.class, new Intent(app, MUCRoomActivity.class).putExtra("group_id", ROOM).putExtra("group_name", "Karts"));
		host.turn();
		// Opening the room while offline must not join it.
		assertFalse(joined().contains(ROOM));
		// a drain that finds the connection gone keeps what it could not send
		Robolectric.buildIntentService(PendingTaskService.class, new Intent(app, PendingTaskService.class)).create().handleIntent();

		// Nothing has reached bob while offline, so the later wait proves the request was sent
		// only after the network returned.
		assertFalse(bob.got(Presence.Type.subscribe, "carol@xmpp.example"));

		network(true, ConnectivityManager.TYPE_WIFI);
		// Each step gets up to 20 s because the relog and the sends happen asynchronously after
		// the connectivity broadcast.
		host.waitFor("relog", 20000, Session::connected);
		host.waitFor("the queued friend request at bob", 20000, () -> bob.got(Presence.Type.subscribe, "carol@xmpp.example"));
		host.waitFor("the queued profile on the server", 20000, () -> "Back soon".equals(ContactsTest.profileOnServer(bob.conn, "carol@xmpp.example").getBio()));
		host.waitFor("the queued group join", 20000, () -> joined().contains(ROOM));
		// The new login must store a relog key that differs from the one captured right after the
		// first login.
		host.waitFor("a new relog key", 20000, () -> relogKey() != null && !relogKey().equals(key));
		assertNotEquals(key, relogKey());
	}
}
