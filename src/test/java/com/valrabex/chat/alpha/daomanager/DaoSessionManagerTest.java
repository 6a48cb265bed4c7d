package com.valrabex.chat.alpha.daomanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.valrabex.chat.alpha.app.QeonChatApplication;
import com.valrabex.chat.alpha.daogenerator.FavouriteEntity;
import com.valrabex.chat.alpha.daogenerator.MessageEntity;
import com.valrabex.chat.alpha.daogenerator.ParticipantGroupEntity;
import com.valrabex.chat.alpha.daogenerator.QeonDaoUtil;
import com.valrabex.chat.alpha.daogenerator.RoomEntity;
import com.valrabex.chat.alpha.daogenerator.UserEntity;
import com.valrabex.chat.alpha.model.QXMPPClient;
import com.valrabex.chat.alpha.service.QeonChatService;
import com.calmevio.qeon.packet.QeonGameStanza;

import de.greenrobot.event.EventBus;

import org.jivesoftware.smack.packet.Bind;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * The data layer as the app drives it: login opens the user's own database, the managers store
 * and read back through it, and logout plus another login opens a different one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = QeonChatApplication.class)
public class DaoSessionManagerTest {
    private static final String ROOM = "room1@conference.chat.example";

    private Context ctx;
    private final Events events = new Events();

    public static class Events {
        public final List<Object> got = new ArrayList<Object>();

        public void onEvent(Object event) {
            got.add(event);
        }
    }

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        EventBus.getDefault().register(events);
        logout(); // stores an earlier test of the JVM left open
        login("alice");
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(events);
        logout();
    }

    /** As StartupActivity does after the XMPP login. */
    private void login(String user) {
        QeonChatApplication.setUser(new QXMPPClient(user, "secret"));
        if (DaoSessionManager.getManager() != null) {
            DaoSessionManager.get(ctx).setManager(null);
            DaoSessionManager.setJid(user);
        }
    }

    /** As QeonChatActivity does on logout. */
    private void logout() {
        MessageEntityManager.get(ctx).close();
        RoomEntityManager.get(ctx).close();
        UserEntityManager.get(ctx).close();
        FavouriteEntityManager.get(ctx).close();
        ParticipantGroupEntityManager.get(ctx).close();
        DaoSessionManager.get(ctx).setManager(null);
        DaoSessionManager.setJid(null);
    }

    private MessageEntity message(String id, long time) {
        MessageEntity m = new MessageEntity(id);
        m.setMessage_content("text " + id);
        m.setStatus(QeonDaoUtil.MessageState.DELIVERED);
        m.setMessage_type(QeonDaoUtil.ContentType.text);
        m.setMessage_date(new Date(time));
        m.setLocal_time(new Date(time));
        m.setBuzz(true);
        m.setRoom_id(ROOM);
        return m;
    }

    @Test
    public void managersStoreAndReadBackInTheUsersDatabase() {
        RoomEntity room = new RoomEntity(ROOM);
        room.setRoom_title("Room one");
        RoomEntityManager.get(ctx).insertOrReplaceRoom(room);
        for (int i = 1; i <= 3; i++) {
            MessageEntityManager.get(ctx).insertOrReplaceMessage(message("m" + i, 1000L * i));
        }

        // the history page reads SELECT * by position, so this checks the column order too
        List<MessageEntity> page = MessageEntityManager.get(ctx).getAllMessagesInRoomIdHistory(ROOM, "2", "0");
        assertEquals(2, page.size());
        MessageEntity last = page.get(1);
        assertEquals("m3", last.getMessage_id());
        assertEquals("text m3", last.getMessage_content());
        assertEquals(QeonDaoUtil.MessageState.DELIVERED, last.getStatus());
        assertEquals(QeonDaoUtil.ContentType.text, last.getMessage_type());
        assertEquals(new Date(3000L), last.getMessage_date());
        assertTrue(last.getBuzz());
        assertEquals(ROOM, last.getRoom_id());
        // storing a message moves the room to the message's date
        assertEquals(new Date(3000L), RoomEntityManager.get(ctx).getRoomByRoomId(ROOM).getCreateddate_room());

        UserEntity bob = new UserEntity("bob@xmpp.example");
        bob.setFullname("Bob");
        UserEntityManager.get(ctx).insertOrReplaceUser(bob);
        assertEquals("Bob", UserEntityManager.get(ctx).getUserById("bob@xmpp.example").getFullname());

        // new participants get their row id as key
        ParticipantGroupEntity p1 = new ParticipantGroupEntity();
        p1.setGroup_id(ROOM);
        ParticipantGroupEntity p2 = new ParticipantGroupEntity();
        p2.setGroup_id(ROOM);
        ParticipantGroupEntityManager.get(ctx).insertOrReplaceParticipant(p1);
        ParticipantGroupEntityManager.get(ctx).insertOrReplaceParticipant(p2);
        assertNotNull(p1.getId());
        assertTrue(!p1.getId().equals(p2.getId()));
        assertEquals(2, ParticipantGroupEntityManager.get(ctx).getAllParticipants(ROOM).size());

        // the favourite list is in idx_position order and refreshes on a FavouriteEntity event
        FavouriteEntity game = new FavouriteEntity("f1");
        game.setIdx_position(2);
        game.setBoard_id("board1");
        FavouriteEntity official = new FavouriteEntity("f2");
        official.setIdx_position(1);
        events.got.clear();
        FavouriteEntityManager.get(ctx).insertOrReplaceMultiple(new FavouriteEntity[]{game, official});
        assertTrue(events.got.get(0) instanceof FavouriteEntity);
        List<FavouriteEntity> faves = FavouriteEntityManager.get(ctx).getAllFavourites();
        assertEquals(Arrays.asList("f2", "f1"),
                Arrays.asList(faves.get(0).getFavourite_id(), faves.get(1).getFavourite_id()));
        assertEquals("f1", FavouriteEntityManager.get(ctx).getFavoriteByBoardId("board1").getFavourite_id());
    }

    @Test
    public void anotherLoginOpensAnotherDatabase() {
        RoomEntityManager.get(ctx).insertOrReplaceRoom(new RoomEntity(ROOM));
        logout();

        // after a logout no DaoSessionManager exists, so the login sets no jid and the database is
        // named after the user of the login
        login("bob");
        assertNull(RoomEntityManager.get(ctx).getRoomByRoomId(ROOM));
        assertTrue(ctx.getDatabasePath(QeonDaoUtil.DBNAME + "bob").exists());

        logout();
        // a reply still running after the logout opens the old user's stores again; the next
        // login leaves them behind
        RoomEntityManager.get(ctx);
        login("alice");
        assertNotNull(RoomEntityManager.get(ctx).getRoomByRoomId(ROOM));
        assertTrue(ctx.getDatabasePath(QeonDaoUtil.DBNAME + "alice").exists());
    }

    @Test
    public void ownGamesBeforeTheProfileAreStoredUnderTheBareJid() {
        // the service's listener may hand the own-games reply over before the my_profile one
        QeonChatService service = Robolectric.buildService(QeonChatService.class).get();
        service.handleStanza(Bind.newResult("alice@xmpp.example/android"), ctx);
        QeonGameStanza games = new QeonGameStanza();
        QeonGameStanza.Item kart = new QeonGameStanza.Item();
        kart.setGame_id("kart");
        games.getListGames().add(kart);
        service.handleStanza(games, ctx);
        assertEquals(1, UserRecentPlayedManager.get(ctx).getAllUserRecentPlayedWithUserJid("alice@xmpp.example").size());
    }
}
