/*
 * Keeps a user's recently played entries in a greenDAO table taken from the shared
 * DaoSessionManager session. get() returns one static instance and rebuilds it when the session
 * supplies a different SQLiteDatabase. Reads by jid run a raw query inside an AsyncTask, while the
 * caller waits up to three minutes for the list. Single or batch insert-or-replace calls write
 * through the DAO and then announce the written object on the default EventBus, while deletes only
 * touch the table.
 */
package com.valrabex.chat.alpha.daomanager;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.valrabex.chat.alpha.daogenerator.DaoMaster;
import com.valrabex.chat.alpha.daogenerator.DaoSession;
import com.valrabex.chat.alpha.daogenerator.QeonDaoUtil;
import com.valrabex.chat.alpha.daogenerator.UserRecentPlayedEntity;
import com.valrabex.chat.alpha.daogenerator.UserRecentPlayedEntityDao;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class UserRecentPlayedManager extends QeonDaoUtil {

    private UserRecentPlayedEntityDao recentplayeddao;
    private DaoMaster daoMaster;
    private DaoSession daoSession;
    private DaoMaster.DevOpenHelper helper;
    private SQLiteDatabase db;

    /**
     * Shared instance handed out by get(). It is cleared by close().
     */
    private static UserRecentPlayedManager manager;

    public static UserRecentPlayedManager get(Context act) {
        // This is a reference check against the database DaoSessionManager returns now. A mismatch
        // means the cached DAO and db belong to an earlier session, so a new manager replaces
        // them.
        if (manager == null || manager.db != DaoSessionManager.get(act).getDb()) {
            manager = new UserRecentPlayedManager(act);
        }
        return manager;
    }

    /**
     * Both fields are read from DaoSessionManager at construction time and are not refreshed
     * afterwards. Only get() swaps in a newer instance.
     */
    public UserRecentPlayedManager(Context activity) {
        recentplayeddao = DaoSessionManager.get(activity).getDaoSession().getUserRecentPlayedEntityDao();
        db = DaoSessionManager.get(activity).getDb();
    }

    public ArrayList<UserRecentPlayedEntity> getAllUserRecentPlayedWithUserJid(String userjid) {

        ArrayList<UserRecentPlayedEntity> arrEntity = new ArrayList<>();
        GetRecentPlayedTask task = new GetRecentPlayedTask();
        try {
            // The caller is blocked until the background query returns or three minutes pass. If
            // it is interrupted, fails or times out, the catch ignores the exception and the empty
            // list is returned.
            arrEntity = task.execute(userjid).get(3, TimeUnit.MINUTES);
        } catch (InterruptedException | ExecutionException | TimeoutException e) {
        }

        return arrEntity;
    }

    /**
     * Performs the jid lookup off the calling thread. Only params[0] is read, and an empty params
     * array gives null.
     */
    private class GetRecentPlayedTask extends AsyncTask<String, Void, ArrayList<UserRecentPlayedEntity>> {

        @Override
        protected ArrayList<UserRecentPlayedEntity> doInBackground(String... params) {
            ArrayList<UserRecentPlayedEntity> msgArray = null;
            if (params.length > 0) {
                String param = params[0];
                msgArray = getAllUserRecentPlayedWithjid(param);
            }
            return msgArray;
        }

        private ArrayList<UserRecentPlayedEntity> getAllUserRecentPlayedWithjid(String userjid) {

            ArrayList<UserRecentPlayedEntity> recentplays = new ArrayList<>();
            UserRecentPlayedEntity data;
            Cursor cursor = null;
            try {
                // Fetches every DAO column for rows whose jid column matches userjid. The value is
                // passed as a bound selection argument.
                cursor = db.query(
                        recentplayeddao.getTablename()                   /*  table    */
                        , recentplayeddao.getAllColumns()         /*  columns  */
                        , "jid = ?"    //selection
                        , new String[]{userjid}    /* selection args */
                        , null    /* group by       */
                        , null    /* having         */
                        , null     /* order          */
                );

                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        data = new UserRecentPlayedEntity();
                        // readEntity starts at column 0, which matches because the query projected
                        // getAllColumns() in the DAO's own order.
                        data = recentplayeddao.readEntity(
                                cursor
                                ,   /*  cursor     */
                                0  /* offset set	*/
                        ); //Reads a row from the cursor and creates a new object for it.
                        recentplays.add(data);
                    }
                }
            } catch (Exception e) {
                // On any exception the partly filled list is returned. The finally block still
                // closes the cursor before control leaves.
                return recentplays;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return recentplays;
        }
    }

    /**
     * The whole array is written inside one transaction. The array itself is then posted as a
     * single EventBus event.
     */
    public void insertOrReplaceMultiple(UserRecentPlayedEntity[] recentplayeds) {
        recentplayeddao.insertOrReplaceInTx(recentplayeds);
        EventBus.getDefault().post(recentplayeds);
    }

    /**
     * Replaces an existing row with the same key or inserts a new one, then posts this entity to
     * subscribers.
     */
    public void insertOrReplaceRecentPlayed(UserRecentPlayedEntity recentplayed) {
        recentplayeddao.insertOrReplace(recentplayed);
        EventBus.getDefault().post(recentplayed);

    }

    public void deleteMessage(UserRecentPlayedEntity recentplayed) {
        recentplayeddao.delete(recentplayed);
    }

    public void clear() {
        recentplayeddao.deleteAll();
    }

    public void close() {

        if (helper != null) {
            helper.close();
        }
        // After this, get() sees null and creates a fresh manager.
        manager = null;
    }
}
