/*
 * Reads and writes a user's favourites table through a greenDAO DAO obtained from the shared
 * DaoSessionManager session. get() hands out one cached instance and rebuilds it whenever the
 * session's database object changes. A lookup by user runs a raw SQLiteDatabase query on an
 * AsyncTask, and the calling thread blocks until the result arrives. Inserts go through the DAO
 * and then post the written entity or array on the default EventBus for subscribers.
 */
package com.valrabex.chat.alpha.daomanager;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.valrabex.chat.alpha.daogenerator.DaoMaster;
import com.valrabex.chat.alpha.daogenerator.DaoSession;
import com.valrabex.chat.alpha.daogenerator.QeonDaoUtil;
import com.valrabex.chat.alpha.daogenerator.UserFavedEntity;
import com.valrabex.chat.alpha.daogenerator.UserFavedEntityDao;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class UserFavedEntityManager extends QeonDaoUtil {

    private UserFavedEntityDao userfaveddao;
    private DaoMaster daoMaster;
    private DaoSession daoSession;
    private DaoMaster.DevOpenHelper helper;
    private SQLiteDatabase db;

    /**
     * Process-wide cached instance. close() resets it to null, and get() replaces it when it is
     * stale.
     */
    private static UserFavedEntityManager manager;

    public static UserFavedEntityManager get(Context act) {
        // The database handles are compared by reference. If DaoSessionManager now returns a
        // different SQLiteDatabase from the one this instance captured, a new manager is built, so
        // the DAO and db field come from the current session.
        if (manager == null || manager.db != DaoSessionManager.get(act).getDb()) {
            manager = new UserFavedEntityManager(act);
        }
        return manager;
    }

    /**
     * The DAO and the db field must describe the same database, because the query in
     * GetUserFavedTask reads the DAO's table through db.
     */
    public UserFavedEntityManager(Context activity) {
        userfaveddao = DaoSessionManager.get(activity).getDaoSession().getUserFavedEntityDao();
        db = DaoSessionManager.get(activity).getDb();
    }

    public ArrayList<UserFavedEntity> getAllUserFavedWithUserJid(String userjid) {

        ArrayList<UserFavedEntity> arrEntity = new ArrayList<>();
        GetUserFavedTask task = new GetUserFavedTask();
        try {
            // execute starts the task, and get blocks this thread until it finishes, for at most
            // three minutes. On interruption, a failure inside the task or a timeout, the
            // exception is dropped and the empty list created above is returned.
            arrEntity = task.execute(userjid).get(3, TimeUnit.MINUTES);
        } catch (InterruptedException | ExecutionException | TimeoutException e) {
        }

        return arrEntity;
    }

    /**
     * Only the first parameter is used. With no parameters the task yields null.
     */
    private class GetUserFavedTask extends AsyncTask<String, Void, ArrayList<UserFavedEntity>> {

        @Override
        protected ArrayList<UserFavedEntity> doInBackground(String... params) {
            ArrayList<UserFavedEntity> msgArray = null;
            if (params.length > 0) {
                String param = params[0];
                msgArray = getAllUserFavedWithjid(param);
            }
            return msgArray;
        }

        private ArrayList<UserFavedEntity> getAllUserFavedWithjid(String userjid) {

            ArrayList<UserFavedEntity> userfaved = new ArrayList<>();
            UserFavedEntity data;
            Cursor cursor = null;
            try {
                // Selects every DAO column of the rows whose user_id equals userjid. The value is
                // bound as an argument instead of being spliced into the SQL text.
                cursor = db.query(
                        userfaveddao.getTablename()                   /*  table    */
                        , userfaveddao.getAllColumns()         /*  columns  */
                        , "user_id = ?"    //selection
                        , new String[]{userjid}    /* selection args */
                        , null    /* group by       */
                        , null    /* having         */
                        , null     /* order          */
                );

                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        data = new UserFavedEntity();
                        // Offset 0 fits because the projection is exactly getAllColumns(), so the
                        // cursor's columns start at index 0 in the order readEntity expects.
                        data = userfaveddao.readEntity(
                                cursor
                                ,   /*  cursor     */
                                0  /* offset set	*/
                        ); //Reads a row from the cursor and creates a new object for it.
                        userfaved.add(data);
                    }
                    cursor.close();
                }
            } catch (Exception e) {
                // Any exception while querying or reading returns the rows gathered so far. For
                // example, if the third row fails, the list holds two entities.
                return userfaved;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return userfaved;
        }
    }

    /**
     * Writes all the entities in one transaction, then posts the same array object, so subscribers
     * get one event for the whole batch.
     */
    public void insertOrReplaceMultiple(UserFavedEntity[] recentplayeds) {
        userfaveddao.insertOrReplaceInTx(recentplayeds);
        EventBus.getDefault().post(recentplayeds);
    }

    public void insertOrReplaceUserFaved(UserFavedEntity recentplayed) {
        userfaveddao.insertOrReplace(recentplayed);
        EventBus.getDefault().post(recentplayed);

    }

    public void deleteUserFaved(UserFavedEntity recentplayed) {
        userfaveddao.delete(recentplayed);
    }

    public void clear() {
        userfaveddao.deleteAll();
    }

    public void close() {

        if (helper != null) {
            helper.close();
        }
        // Dropping the static reference makes the next get() build a new instance.
        manager = null;
    }
}
