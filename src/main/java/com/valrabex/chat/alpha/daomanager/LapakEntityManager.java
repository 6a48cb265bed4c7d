/*
 * Manages lapak rows keyed by a jid and a game_id through a greenDAO LapakEntityDao and the raw
 * SQLiteDatabase from DaoSessionManager. Lookups by jid and game_id run directly on the calling
 * thread. The two per-jid list reads run in one-shot AsyncTasks, and the caller waits up to three
 * minutes for their results. Both list reads return entries sorted newest first by lapak
 * timestamp. Inserts post the written entities on the default EventBus, while deletes and clear
 * post nothing, and get hands out one shared instance that is rebuilt when the session's database
 * object changes.
 */
package com.valrabex.chat.alpha.daomanager;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.valrabex.chat.alpha.daogenerator.DaoMaster;
import com.valrabex.chat.alpha.daogenerator.DaoSession;
import com.valrabex.chat.alpha.daogenerator.LapakEntity;
import com.valrabex.chat.alpha.daogenerator.LapakEntityDao;
import com.valrabex.chat.alpha.daogenerator.QeonDaoUtil;
import com.valrabex.chat.alpha.util.Logr;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class LapakEntityManager extends QeonDaoUtil {
    private static LapakEntityManager manager = null;

    private DaoMaster daoMaster;
    private DaoMaster.DevOpenHelper helper;
    private DaoSession daoSession;
    private LapakEntityDao lapakdao;
    private SQLiteDatabase db;

    public static LapakEntityManager get(Context act) {
        // Rebuilds when DaoSessionManager holds a different database object, so lapakdao and db
        // are not left pointing at a replaced connection.
        if (manager == null || manager.db != DaoSessionManager.get(act).getDb()) {
            manager = new LapakEntityManager(act);
        }
        return manager;
    }

    public LapakEntityManager(Context activity) {
        lapakdao = DaoSessionManager.get(activity).getDaoSession().getLapakEntityDao();
        db = DaoSessionManager.get(activity).getDb();
    }

    /**
     * Returns the first row matching both jid and game_id, or null. An empty result makes
     * readEntity throw, and the exception's message is logged instead of propagating.
     */
    public LapakEntity getLapakByJidAndGameId(String jid, String gameId) {
        LapakEntity lapak = null;
        Cursor cursor = null;

        try {
            cursor = db.query(lapakdao.getTablename(),    // The table to query
                    lapakdao.getAllColumns(),             // The columns to return
                    "jid=? AND game_id=?",                  // The columns for the WHERE clause
                    new String[]{jid, gameId},                       // The values for the WHERE clause
                    null,                       // don't group the rows
                    null,                       // don't filter by row groups
                    null                        // The sort order
            );
            cursor.moveToFirst();

            lapak = lapakdao.readEntity(cursor, 0);
        } catch (Exception e) {
            Logr.d(e.getMessage());
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return lapak;

    }

    /**
     * Uses the same filter as getLapakByJidAndGameId but returns every match in table order. It
     * returns an empty list when nothing matches or the query fails.
     */
    public ArrayList<LapakEntity> getArrLapakByJidAndGameId(String jid, String gameId) {
        ArrayList<LapakEntity> lapak = new ArrayList<>();
        LapakEntity data = null;
        Cursor cursor = null;

        try {
            cursor = db.query(lapakdao.getTablename(),    // The table to query
                    lapakdao.getAllColumns(),             // The columns to return
                    "jid=? AND game_id=?",                  // The columns for the WHERE clause
                    new String[]{jid, gameId},                       // The values for the WHERE clause
                    null,                       // don't group the rows
                    null,                       // don't filter by row groups
                    null                        // The sort order
            );
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    data = new LapakEntity();
                    data = lapakdao.readEntity(cursor, 0);
                    lapak.add(data);
                }
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null)
                cursor.close();
        }

        return lapak;

    }

    /**
     * Passes the jid to the task as its single parameter. The caller blocks up to three minutes
     * and gets the empty list on timeout, interruption or failure.
     */
    public ArrayList<LapakEntity> getAllLapakWithLapakJid(String lapakjid) {

        ArrayList<LapakEntity> arrEntity = new ArrayList<>();
        GetLapakTask task = new GetLapakTask();
        try {
            arrEntity = task.execute(lapakjid).get(3, TimeUnit.MINUTES);
        } catch (InterruptedException | ExecutionException | TimeoutException e) {
            // on failure the empty list is returned
        }
        return arrEntity;
    }

    /**
     * Works like getAllLapakWithLapakJid, except the task also drops rows for the game ids
     * excluded in GetLapakForOther.
     */
    public ArrayList<LapakEntity> getAllLapakForOther(String lapakjid) {

        ArrayList<LapakEntity> arrEntity = new ArrayList<>();
        GetLapakForOther task = new GetLapakForOther();
        try {
            arrEntity = task.execute(lapakjid).get(3, TimeUnit.MINUTES);
        } catch (InterruptedException | ExecutionException | TimeoutException e) {
            // on failure the empty list is returned
        }
        return arrEntity;
    }

    public void insertOrReplaceMultiple(final LapakEntity[] lapak) {
        lapakdao.insertOrReplaceInTx(lapak);
        // Posts the array as one event, so it reaches subscribers for LapakEntity[] and is
        // separate from the single-entity posts of insertOrReplaceLapak.
        EventBus.getDefault().post(lapak);
    }

    public void insertOrReplaceLapak(LapakEntity lapak) {
        lapakdao.insertOrReplace(lapak);
        // The post comes after the write, so a subscriber querying the table finds the new or
        // replaced row.
        EventBus.getDefault().post(lapak);
    }

    /**
     * Deletes by the entity's key and posts no event.
     */
    public void deleteMessage(LapakEntity lapak) {
        lapakdao.delete(lapak);
    }

    public void clear() {
        lapakdao.deleteAll();
    }

    /** Deletes the rows of one user's lapak; the other users' rows stay. */
    public void deleteByJid(String jid) {
        db.delete(lapakdao.getTablename(), LapakEntityDao.Properties.Jid.columnName + "=?", new String[]{jid});
    }

    /**
     * Deletes by primary key, so unlike deleteByJid it removes at most one row.
     */
    public void deleteById(String id) {
        lapakdao.deleteByKey(id);
    }

    /**
     * Background task for getAllLapakWithLapakJid; params[0] is the jid.
     */
    private class GetLapakTask extends AsyncTask<String, Void, ArrayList<LapakEntity>> {
        @Override
        protected ArrayList<LapakEntity> doInBackground(String... params) {
            ArrayList<LapakEntity> arrlapak = null;

            // With no parameter the task yields null. getAllLapakWithLapakJid always passes
            // exactly one, so that branch does not arise from it.
            if (params.length > 0) {
                String lapak_jid = params[0];
                arrlapak = getAllLapakWithjid(lapak_jid);
            }

            return arrlapak;
        }

        private ArrayList<LapakEntity> getAllLapakWithjid(String lapakjid) {
            ArrayList<LapakEntity> lapak = new ArrayList<>();
            LapakEntity data = null;
            Cursor cursor = null;
            try {
                cursor = db.query(lapakdao.getTablename(),    // The table to query
                        lapakdao.getAllColumns(),             // The columns to return
                        "jid =?",                                // The columns for the WHERE clause
                        new String[]{lapakjid},                                // The values for the WHERE clause
                        null,                                // don't group the rows
                        null,                                // don't filter by row groups
                        null                                 // The sort order
                );
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        data = new LapakEntity();
                        data = lapakdao.readEntity(cursor, 0);
                        // The list is re-sorted after every added row, so it stays in descending
                        // timestamp order at each step. For timestamps t1 < t2 < t3 read in the
                        // order t1, t3, t2, the list goes [t1], then [t3, t1], then [t3, t2, t1].
                        lapak.add(data);
                        // newest first
                        Collections.sort(lapak, Collections.reverseOrder(new Comparator<LapakEntity>() {
                            @Override
                            public int compare(LapakEntity date1, LapakEntity date2) {
                                // A null timestamp makes this comparison throw; the catch logs it
                                // and the rows collected so far are returned.
                                return date1.getLapak_timestamp().compareTo(date2.getLapak_timestamp());
                            }
                        }));
                    }
                }
            } catch (Exception e) {
                Logr.d(e.toString());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return lapak;
        }
    }

    /**
     * Background task for getAllLapakForOther; it follows the same flow as GetLapakTask with a
     * narrower query.
     */
    private class GetLapakForOther extends AsyncTask<String, Void, ArrayList<LapakEntity>> {
        @Override
        protected ArrayList<LapakEntity> doInBackground(String... params) {
            ArrayList<LapakEntity> arrlapak = null;

            if (params.length > 0) {
                String lapak_jid = params[0];
                arrlapak = getAllLapakWithjid(lapak_jid);
            }

            return arrlapak;
        }

        private ArrayList<LapakEntity> getAllLapakWithjid(String lapakjid) {
            ArrayList<LapakEntity> lapak = new ArrayList<>();
            LapakEntity data = null;
            Cursor cursor = null;
            try {
                // Besides matching jid, this excludes rows whose game_id is one of the seven
                // literal ids and also present in tbl_user_game; a listed id missing from that
                // table is not excluded. When the subquery finds nothing, NOT IN over an empty set
                // keeps every row of the jid.
                cursor = db.query(lapakdao.getTablename(),    // The table to query
                        lapakdao.getAllColumns(),             // The columns to return
                        "jid =? AND game_id NOT IN (select game_id from tbl_user_game where game_id = '5' or game_id = '2' or game_id = '9' or game_id = '20' or game_id = '14' or game_id = '15' or game_id = '16')",                                // The columns for the WHERE clause
                        new String[]{lapakjid},                                // The values for the WHERE clause
                        null,                                // don't group the rows
                        null,                                // don't filter by row groups
                        null                                 // The sort order
                );
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        data = new LapakEntity();
                        data = lapakdao.readEntity(cursor, 0);
                        // The list is sorted newest first after each row, as in GetLapakTask, but
                        // here an exception is swallowed without logging.
                        lapak.add(data);
                        // newest first
                        Collections.sort(lapak, Collections.reverseOrder(new Comparator<LapakEntity>() {
                            @Override
                            public int compare(LapakEntity date1, LapakEntity date2) {
                                return date1.getLapak_timestamp().compareTo(date2.getLapak_timestamp());
                            }
                        }));
                    }
                }
            } catch (Exception e) {
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            // Returns whatever was collected before any exception, possibly an empty list.
            return lapak;
        }
    }

    /**
     * Closes helper only when it is set, then drops the shared instance so get builds a new one.
     */
    public void close() {
        if (helper != null) {
            helper.close();
        }
        manager = null;
    }
}
