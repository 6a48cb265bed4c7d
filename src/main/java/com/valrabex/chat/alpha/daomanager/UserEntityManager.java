/*
 * Manages user rows for the chat: friends, incoming friend requests, the owner's own row and flags
 * such as is_look, presence and status. It works through a greenDAO DAO plus raw SQL on the
 * SQLiteDatabase from DaoSessionManager. get caches one instance and rebuilds it when
 * DaoSessionManager hands out a different database object. Each list query and the owner lookup
 * runs in its own AsyncTask while the caller blocks for up to three minutes; single-row lookups,
 * updates and the two raw cursor queries run on the calling thread. The insert methods, the single
 * deletes and updateSetLooked post what changed on the default EventBus.
 */
package com.valrabex.chat.alpha.daomanager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.valrabex.chat.alpha.daogenerator.DaoMaster;
import com.valrabex.chat.alpha.daogenerator.QeonDaoUtil;
import com.valrabex.chat.alpha.daogenerator.UserEntity;
import com.valrabex.chat.alpha.daogenerator.UserEntityDao;
import com.valrabex.chat.alpha.util.Logr;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.jivesoftware.smack.packet.Presence;

public class UserEntityManager extends QeonDaoUtil {
    private UserEntityDao userdao;

    /**
     * Shared instance returned by get. It is replaced when its db differs by reference from
     * DaoSessionManager's current one, and cleared by close.
     */
    private static UserEntityManager manager;

    private SQLiteDatabase db;
    private DaoMaster.DevOpenHelper helper;

    public static UserEntityManager get(Context act) {
        if (manager == null || manager.db != DaoSessionManager.get(act).getDb()) {
            manager = new UserEntityManager(act);
        }
        return manager;
    }

    public UserEntityManager(Context activity) {
        userdao = DaoSessionManager.get(activity).getDaoSession().getUserEntityDao();
        db = DaoSessionManager.get(activity).getDb();
    }

    private class GetOwnerUser extends AsyncTask<Void, Void, UserEntity> {
        @Override
        protected UserEntity doInBackground(Void... params) {
            return getOwnerUser();
        }

        private UserEntity getOwnerUser() {
            UserEntity data;
            UserEntity user = null;
            Cursor cursor = null;
            try {
                // Selects rows flagged isself='1'. The loop keeps overwriting user, so with
                // several such rows the last one returned wins; with none the result stays null.
                cursor = db.query(userdao.getTablename(), userdao.getAllColumns(), "isself='1'", null, null, null, null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        data = new UserEntity();
                        data = userdao.readEntity(cursor, 0);
                        user = data;
                    }
                }
            } catch (Exception e) {
                Logr.v("NF", e.getMessage());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return user;
        }
    }

    public UserEntity getOwnerProfile() {
        GetOwnerUser task = new GetOwnerUser();
        UserEntity entity = null;
        try {
            // Unlike the list getters, this restores the thread's interrupt flag on interruption,
            // logs execution failures and cancels the task on timeout. Each of those paths returns
            // null.
            entity = task.execute().get(3, TimeUnit.MINUTES);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (ExecutionException e) {
            Logr.v("NF", e.getMessage());
        } catch (TimeoutException e) {
            task.cancel(true);
        }
        return entity;
    }

    private class GetUsersExceptFriendTask extends AsyncTask<Void, Void, ArrayList<UserEntity>> {
        @Override
        protected ArrayList<UserEntity> doInBackground(Void... params) {
            return getAllUsersExceptFriend();
        }

        private ArrayList<UserEntity> getAllUsersExceptFriend() {
            UserEntity data;
            ArrayList<UserEntity> users = new ArrayList<UserEntity>();
            Cursor cursor = null;
            try {
                // Keeps rows whose __request_type differs from FRIEND's ordinal, compared as text.
                // A NULL __request_type makes the != test unknown in SQL, so those rows are left
                // out too.
                cursor = db.query(userdao.getTablename(), userdao.getAllColumns(), "__request_type!='" + RequestType.FRIEND.ordinal() + "'", null, null, null, null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        data = new UserEntity();
                        data = userdao.readEntity(cursor, 0);
                        users.add(data);
                    }
                }
            } catch (Exception e) {
                Logr.v("NF", e.getMessage());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return users;
        }
    }

    public ArrayList<UserEntity> getAllUserExceptFriend() {
        GetUsersExceptFriendTask task = new GetUsersExceptFriendTask();
        ArrayList<UserEntity> arrEntity = new ArrayList<UserEntity>();
        try {
            // Blocks up to three minutes. Any of the three exceptions leaves the empty list from
            // above as the result.
            arrEntity = task.execute().get(3, TimeUnit.MINUTES);
        } catch (InterruptedException e) {
        } catch (ExecutionException e) {
        } catch (TimeoutException e) {
        }

        return arrEntity;
    }

    private class GetFriendsTask extends AsyncTask<Void, Void, ArrayList<UserEntity>> {
        @Override
        protected ArrayList<UserEntity> doInBackground(Void... params) {
            return getAllFriends();
        }

        private ArrayList<UserEntity> getAllFriends() {
            UserEntity data;
            ArrayList<UserEntity> users = new ArrayList<UserEntity>();
            Cursor cursor = null;
            try {
                // Only rows with the FRIEND request type are returned.
                cursor = db.query(userdao.getTablename(), userdao.getAllColumns(), "__request_type='" + RequestType.FRIEND.ordinal() + "'", null, null, null, null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        data = new UserEntity();
                        data = userdao.readEntity(cursor, 0);
                        users.add(data);
                    }
                }
            } catch (Exception e) {
                Logr.v("NF", e.getMessage());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return users;
        }
    }

    public ArrayList<UserEntity> getAllFriends() {
        GetFriendsTask task = new GetFriendsTask();
        ArrayList<UserEntity> arrEntity = new ArrayList<UserEntity>();
        try {
            // Same three-minute wait and empty-list fallback as getAllUserExceptFriend.
            arrEntity = task.execute().get(3, TimeUnit.MINUTES);
        } catch (InterruptedException e) {
        } catch (ExecutionException e) {
        } catch (TimeoutException e) {
        }
        return arrEntity;
    }

    private class GetUsersAlphabetTask extends AsyncTask<Void, Void, ArrayList<UserEntity>> {
        @Override
        protected ArrayList<UserEntity> doInBackground(Void... params) {
            return getAllAlphabetUsers();
        }

        private ArrayList<UserEntity> getAllAlphabetUsers() {
            UserEntity data;
            ArrayList<UserEntity> users = new ArrayList<UserEntity>();
            ArrayList<UserEntity> usersplaying = new ArrayList<UserEntity>();
            Cursor cursor = null;
            try {
                // Only friends are read, and qeonid<>'' drops rows with an empty or NULL qeonid.
                // COLLATE NOCASE orders 'ann' before 'Bob', where a plain sort would put 'Bob'
                // first.
                cursor = db.query(userdao.getTablename(), userdao.getAllColumns(), "qeonid<>'' AND __request_type='" + RequestType.FRIEND.ordinal() + "'", null, null, null, "qeonid COLLATE NOCASE");
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        data = new UserEntity();
                        data = userdao.readEntity(cursor, 0);
                        // A non-null, non-empty status sends the row to usersplaying. Both lists
                        // keep the qeonid order, so rows a (status 'x'), B (no status) and c
                        // (status 'y') end up as a, c, B.
                        if(data.getStatus() != null && !data.getStatus().equals("")){
                            usersplaying.add(data);
                            continue;
                        }
                        users.add(data);
                    }
                }
            } catch (Exception e) {
                Logr.v("NF", e.getMessage());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            // friends with a status come first, the rest follow in alphabetical order
            if(usersplaying.size()>0) {
                for (int i = 0; i < users.size(); i++) {
                    usersplaying.add(users.get(i));
                }
            }else{
                // With no status rows, the unsplit list itself is returned.
                usersplaying = users;
            }
            return usersplaying;
        }
    }

    public ArrayList<UserEntity> getAllAlphabetUsers() {
        GetUsersAlphabetTask task = new GetUsersAlphabetTask();
        ArrayList<UserEntity> arrEntity = new ArrayList<UserEntity>();
        try {
            // Same three-minute wait and empty-list fallback as the other list getters.
            arrEntity = task.execute().get(3, TimeUnit.MINUTES);
        } catch (InterruptedException e) {
        } catch (ExecutionException e) {
        } catch (TimeoutException e) {
        }
        return arrEntity;
    }

    private class GetFriendRequestsTask extends AsyncTask<Void, Void, ArrayList<UserEntity>> {
        @Override
        protected ArrayList<UserEntity> doInBackground(Void... params) {
            return getAllFriendRequests();
        }

        private ArrayList<UserEntity> getAllFriendRequests() {
            UserEntity data;
            ArrayList<UserEntity> users = new ArrayList<UserEntity>();
            Cursor cursor = null;
            try {
                // Friend requests are rows holding REQUEST_LINK's ordinal, ordered by fullname.
                cursor = db.query(userdao.getTablename(), userdao.getAllColumns(), "__request_type='" + RequestType.REQUEST_LINK.ordinal() + "'", null, null, null, "fullname");
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        data = new UserEntity();
                        data = userdao.readEntity(cursor, 0);
                        users.add(data);
                    }
                }
            } catch (Exception e) {
                Logr.v("NF", e.getMessage());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return users;
        }
    }

    public ArrayList<UserEntity> getAllFriendRequests() {
        GetFriendRequestsTask task = new GetFriendRequestsTask();
        ArrayList<UserEntity> arrEntity = new ArrayList<UserEntity>();
        try {
            arrEntity = task.execute().get(3, TimeUnit.MINUTES);
        } catch (InterruptedException e) {
        } catch (ExecutionException e) {
        } catch (TimeoutException e) {
        }
        return arrEntity;
    }

    private class GetNotLookedFriendRequestsTask extends AsyncTask<Void, Void, ArrayList<UserEntity>> {
        @Override
        protected ArrayList<UserEntity> doInBackground(Void... params) {
            return GetNotLookedFriendRequestsTask();
        }

        private ArrayList<UserEntity> GetNotLookedFriendRequestsTask() {
            UserEntity data;
            ArrayList<UserEntity> users = new ArrayList<UserEntity>();
            Cursor cursor = null;
            try {
                // Same filter as getAllFriendRequests plus is_look='0'; updateSetLooked sets that
                // flag to '1', which removes rows from this list.
                cursor = db.query(userdao.getTablename(), userdao.getAllColumns(), "__request_type='" + RequestType.REQUEST_LINK.ordinal() + "' AND is_look='0'", null, null, null, "fullname");
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        data = new UserEntity();
                        data = userdao.readEntity(cursor, 0);
                        users.add(data);
                    }
                }
            } catch (Exception e) {
                Logr.v("NF", e.getMessage());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return users;
        }
    }

    public ArrayList<UserEntity> getNotLookedFriendRequests() {
        GetNotLookedFriendRequestsTask task = new GetNotLookedFriendRequestsTask();
        ArrayList<UserEntity> arrEntity = new ArrayList<UserEntity>();
        try {
            // Same three-minute wait and empty-list fallback as the other list getters.
            arrEntity = task.execute().get(3, TimeUnit.MINUTES);
        } catch (InterruptedException e) {
        } catch (ExecutionException e) {
        } catch (TimeoutException e) {
        }
        return arrEntity;
    }

    public void insertOrReplaceMultiple(UserEntity[] user) {
        userdao.insertOrReplaceInTx(user);

        // Subscribers get the whole array as a single event.
        EventBus.getDefault().post(user);
    }

    public void insertOrReplaceUser(UserEntity user) {

        // A null user is ignored: nothing is written and no event is posted.
        if (user != null) {

            userdao.insertOrReplace(user);

            EventBus.getDefault().post(user);

        }
    }

    public void deleteById(String id) {
        userdao.deleteByKey(id);

        // The deleted row is announced with a UserEntity built from the id alone, because the full
        // entity is never loaded here.
        UserEntity user = new UserEntity(id);
        EventBus.getDefault().post(user);
    }

    public void deleteUser(UserEntity user) {
        userdao.delete(user);
        EventBus.getDefault().post(user);
    }

    public void clear() {
        // Removes every user row, the owner's included, and posts no event.
        userdao.deleteAll();
    }

    public UserEntity getUserByQeonId(String qeonid) {
        UserEntity user = null;
        Cursor cursor = null;
        try {
            // The first match wins. With no match, null is returned.
            cursor = db.query(userdao.getTablename(), userdao.getAllColumns(), "qeonid=?", new String[]{qeonid}, null, null, null);
            if (cursor.moveToFirst()) {
                user = userdao.readEntity(cursor, 0);
            }
        } catch (Exception e) {
            Logr.v("NF", e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return user;
    }

    public UserEntity getUserById(String jid) {
        UserEntity user = null;
        Cursor cursor = null;
        try {
            cursor = db.query(userdao.getTablename(), userdao.getAllColumns(), "jid=?", new String[]{jid}, null, null, null);
            // The result of moveToFirst is not checked. With no matching jid, readEntity throws,
            // the message is logged and null is returned; getUserByQeonId checks moveToFirst
            // instead.
            cursor.moveToFirst();
            user = userdao.readEntity(cursor, 0);
        } catch (Exception ex) {
            Logr.d(ex.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return user;
    }

    public Cursor GetUserByGameId(String gameId, String jid) {

        // Selects users listed in tbl_lapak for the given game, excluding jid, whose
        // __request_type is the literal '4'. The cursor is returned open, and the caller must
        // close it.
        String selectQuery = "SELECT jid, qeonid, url_photo FROM tbl_user WHERE jid IN (SELECT jid from tbl_lapak where game_id = ?) and jid <> ? and __request_type = '4'";

        // String.valueOf on a null String gives the text "null", so a null argument is bound as
        // that string rather than as SQL NULL.
        Cursor c = db.rawQuery(selectQuery, new String[]{String.valueOf(gameId), String.valueOf(jid)});
        return c;

    }

    public Cursor GetUserByOtherGame(String jid) {

        // Joins tbl_user and tbl_lapak on jid and keeps games outside a fixed id list read from
        // tbl_user_game. It also skips the given jid and users whose lapak_user is NULL; GROUP BY
        // qeonid collapses each qeonid to one row. The cursor is returned open for the caller to
        // close.
        String selectQuery = "SELECT u.jid, u.qeonid, u.url_photo, l.game_id FROM tbl_user u, tbl_lapak l WHERE l.game_id NOT IN (select game_id from tbl_user_game where game_id = '5' or game_id = '2' or game_id = '9' or game_id = '14' or game_id = '15' or game_id = '16') AND u.jid <> ? AND u.__request_type = '4' AND u.jid = l.jid AND u.lapak_user IS NOT NULL GROUP BY qeonid";

        Cursor c = db.rawQuery(selectQuery, new String[]{String.valueOf(jid)});
        return c;

    }


    public void updateSetLooked() {
        ContentValues values = new ContentValues();
        values.put("is_look", "1");

        // A null where clause sets is_look to '1' on every row in the table, not only on friend
        // requests. The ContentValues object itself is posted as the event.
        db.update(userdao.getTablename(), values, null, null);
        EventBus.getDefault().post(values);
    }

    public void updatePresence() {
        ContentValues values = new ContentValues();
        values.put("__presence", Presence.Mode.invisible.ordinal());

        // Sets __presence to the ordinal of Smack's Presence.Mode.invisible on all rows except the
        // owner's. Rows whose isself is NULL also fail the != test and keep their presence. No
        // event is posted.
        db.update(userdao.getTablename(), values, "isself!='1'", null);
    }

    public void updateStatus(String userId, String status) {
        ContentValues values = new ContentValues();
        values.put("status", status);

        // Only rows whose jid equals userId get the new status; no event is posted.
        db.update(userdao.getTablename(), values, "jid=?", new String[]{String.valueOf(userId)});
    }

    public void close() {

        // helper is closed only when set, and manager is cleared either way, so the next get
        // constructs a fresh instance.
        if (helper != null) {
            helper.close();
            manager = null;
        }
        manager = null;
    }
}
