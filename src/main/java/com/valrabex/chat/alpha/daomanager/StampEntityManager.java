/*
 * Reads and writes stamp rows through a greenDAO DAO and the SQLiteDatabase handed out by
 * DaoSessionManager, and posts changed entities on the default EventBus. One cached instance is
 * returned by get and replaced whenever DaoSessionManager reports a different database object. The
 * category lookup runs its query in an AsyncTask while the caller blocks on the result for up to
 * three minutes; the other reads and writes run on the calling thread.
 */
package com.valrabex.chat.alpha.daomanager;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.valrabex.chat.alpha.daogenerator.DaoMaster;
import com.valrabex.chat.alpha.daogenerator.DaoSession;
import com.valrabex.chat.alpha.daogenerator.QeonDaoUtil;
import com.valrabex.chat.alpha.daogenerator.StampEntity;
import com.valrabex.chat.alpha.daogenerator.StampEntityDao;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class StampEntityManager extends QeonDaoUtil {
    private StampEntityDao stampdao;

    /**
     * Shared instance returned by get. It is rebuilt when its db no longer matches
     * DaoSessionManager's current one, and close clears it.
     */
    private static StampEntityManager manager;

    private DaoMaster daoMaster;
    private DaoSession daoSession;
    private SQLiteDatabase db;
    private DaoMaster.DevOpenHelper helper;

    public static StampEntityManager get(Context act) {
        // The db check compares references, so a reopened database handle yields a new manager
        // bound to the new DAO and db.
        if (manager == null || manager.db != DaoSessionManager.get(act).getDb()) {
            manager = new StampEntityManager(act);
        }
        return manager;
    }

    public StampEntityManager(Context activity) {
        stampdao = DaoSessionManager.get(activity).getDaoSession().getStampEntityDao();
        db = DaoSessionManager.get(activity).getDb();
    }

    private class GetStampTask extends AsyncTask<String, Void, ArrayList<StampEntity>> {
        /**
         * The outer method always passes exactly one element, so params[0] is set there; a call
         * with no arguments yields null.
         */
        @Override
        protected ArrayList<StampEntity> doInBackground(String... params) {
            String categoryid = null;
            if(params.length>0){
                categoryid = params[0];
                return getAllStampInStampCategoryId(categoryid);
            }else{
                return null;
            }
        }

        private ArrayList<StampEntity> getAllStampInStampCategoryId(String categoryid) {
            StampEntity data;
            ArrayList<StampEntity> stamps = new ArrayList<StampEntity>();
            Cursor cursor = null;
            try {
                // Reads every row whose stamp_category_id equals the argument. readEntity with
                // offset 0 maps columns in getAllColumns order. Any exception ends the loop, and
                // the rows read so far are returned, possibly none.
                cursor = db.query(stampdao.getTablename(), stampdao.getAllColumns(), "stamp_category_id=?", new String[]{categoryid}, null, null, null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        data = new StampEntity();
                        data = stampdao.readEntity(cursor, 0);
                        stamps.add(data);
                    }
                }
            } catch (Exception e) {
            }  finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return stamps;
        }
    }

    public ArrayList<StampEntity> getAllStampInStampCategoryId(String categoryid) {
        GetStampTask task = new GetStampTask();
        ArrayList<StampEntity> arrEntity = new ArrayList<StampEntity>();
        try {
            // Blocks the caller for up to three minutes. On interruption, failure or timeout the
            // empty list created above is returned instead.
            arrEntity = task.execute(categoryid).get(3, TimeUnit.MINUTES);
        } catch (InterruptedException e) {
        } catch (ExecutionException e) {
        } catch (TimeoutException e) {
        }
        return arrEntity;
    }

    public void insertOrReplaceMultiple(StampEntity[] stamps) {


        stampdao.insertOrReplaceInTx(stamps);

        // The array must hold at least one element, because stamps[0] is read here after the
        // transaction has run. Subscribers receive only that first stamp as the event.
        EventBus.getDefault().post(stamps[0]);
    }

    public void insertOrReplaceStamp(StampEntity stamp) {

        stampdao.insertOrReplace(stamp);
        EventBus.getDefault().post(stamp);
    }

    public void deleteById(String id) {
        // Posts no event, unlike insertOrReplaceStamp and deleteStamp.
        stampdao.deleteByKey(id);
    }

    public void deleteStamp(StampEntity stamp) {
        stampdao.delete(stamp);
        EventBus.getDefault().post(stamp);
    }

    public void clear() {
        // Removes every stamp row without posting an event.
        stampdao.deleteAll();
    }

    public StampEntity getStampByStampId(String stampid) {
        StampEntity stamp = null;
        Cursor cursor = null;
        try {
            // With no match, reading from the cursor throws; the exception is caught and null is
            // returned. With several matches the first row wins.
            cursor = db.query(stampdao.getTablename(), stampdao.getAllColumns(), "stamp_id=?", new String[]{stampid}, null, null, null);
            cursor.moveToFirst();
            stamp = stampdao.readEntity(cursor, 0);
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return stamp;
    }

    public void close() {
        // Only drops the cached instance, so the next get builds a new one; the database itself is
        // left open.
        manager = null;
    }
}
