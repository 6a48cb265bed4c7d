/*
 * Reads and writes stamp category rows through a greenDAO DAO and the raw SQLite database from
 * DaoSessionManager. get caches one instance per database object, and close drops it. The full
 * list is read on an AsyncTask that the caller blocks on, and is sorted by the numeric value of
 * the category id. A single category lookup runs on the calling thread and returns null when
 * nothing is found. Inserts and entity deletes post on the default EventBus; deleting by id and
 * clearing post nothing.
 */
package com.valrabex.chat.alpha.daomanager;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.valrabex.chat.alpha.daogenerator.DaoMaster;
import com.valrabex.chat.alpha.daogenerator.DaoSession;
import com.valrabex.chat.alpha.daogenerator.QeonDaoUtil;
import com.valrabex.chat.alpha.daogenerator.StampCategoryEntity;
import com.valrabex.chat.alpha.daogenerator.StampCategoryEntityDao;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class StampCategoryEntityManager extends QeonDaoUtil {
    private DaoMaster daoMaster;
    private DaoSession daoSession;
    private StampCategoryEntityDao stampcategorydao;
    private DaoMaster.DevOpenHelper helper;
    private SQLiteDatabase db;

    private static StampCategoryEntityManager manager = null;
    public static StampCategoryEntityManager get(Context act) {
        // A reference comparison with the session's current database decides whether to reuse the
        // cached manager or build a new one.
        if (manager == null || manager.db != DaoSessionManager.get(act).getDb())
            manager = new StampCategoryEntityManager(act);
        return manager;
    }

    public StampCategoryEntityManager(Context activity) {
        stampcategorydao = DaoSessionManager.get(activity).getDaoSession().getStampCategoryEntityDao();
        db = DaoSessionManager.get(activity).getDb();
    }



    /**
     * Blocks the calling thread for up to 3 minutes on GetStampCategoryTask. On interrupt, failure
     * or timeout, the empty list created first is returned.
     */
    public ArrayList<StampCategoryEntity> getAllStampCategory() {
        ArrayList<StampCategoryEntity> arrEntity = new ArrayList<StampCategoryEntity>();
        GetStampCategoryTask task = new GetStampCategoryTask();
        try {
            arrEntity = task.execute().get(3, TimeUnit.MINUTES);
        } catch (InterruptedException e) {
        } catch (ExecutionException e) {
        } catch (TimeoutException e) {
        }
        return arrEntity;
    }

    public void insertOrReplaceMultiple(StampCategoryEntity[] stampcategories){
        // All rows are written in one transaction, and only the first element is posted for the
        // batch. An empty array throws when the first element is indexed.
        stampcategorydao.insertOrReplaceInTx(stampcategories);
        EventBus.getDefault().post(stampcategories[0]);
    }

    public void insertOrReplaceStampCategory(StampCategoryEntity stampcategory) {
        stampcategorydao.insertOrReplace(stampcategory);
        EventBus.getDefault().post(stampcategory);
    }

    public void deleteById(String id) {
        // Deletes by primary key and posts no event, so subscribers are not told about deletions
        // made this way.
        stampcategorydao.deleteByKey(id);
    }

    public void deleteStampCategory(StampCategoryEntity stampcategory) {
        stampcategorydao.delete(stampcategory);
        // The removed entity is posted, so subscribers see a delete as the same event type as an
        // insert.
        EventBus.getDefault().post(stampcategory);
    }

    public void  clear(){
        stampcategorydao.deleteAll();
    }

    public StampCategoryEntity getStampCategoryByCategoryid(String categoryid){
        StampCategoryEntity room = null;
        Cursor cursor = null;
        try{
            cursor = db.query(stampcategorydao.getTablename(),
                    stampcategorydao.getAllColumns(), "id_category=?",
                    new String[]{String.valueOf(categoryid)}, null, null, null);
            // With no matching id_category, readEntity throws on the empty cursor and the catch
            // returns null.
            cursor.moveToFirst();
            room = stampcategorydao.readEntity(cursor, 0);
        }catch(Exception e){}
        finally{
            if(cursor != null)
                cursor.close();
        }
        return room;
    }

    public void close() {
        // Only forgets the cached instance; the next get builds a new one.
        manager = null;
    }

    private class GetStampCategoryTask extends AsyncTask<Void, Void, ArrayList<StampCategoryEntity>> {

        @Override
        protected ArrayList<StampCategoryEntity> doInBackground(Void... params) {
            return getAllStampsCategory();
        }

        private ArrayList<StampCategoryEntity> getAllStampsCategory() {
            ArrayList<StampCategoryEntity> stampscategory = new ArrayList<StampCategoryEntity>();
            Cursor cursor = null;
            // For ids "2" and "10", plain text order would give "10" then "2", while the
            // multiplied value gives 2 then 10.
            try{
                // "* 1" makes the category id sort numerically
                cursor = db.query(stampcategorydao.getTablename(),
                        stampcategorydao.getAllColumns(), null, null, null, null, "id_category * 1");
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        StampCategoryEntity game = new StampCategoryEntity();
                        // readEntity reads from offset 0, matching the getAllColumns projection in
                        // the query.
                        game = stampcategorydao.readEntity(cursor, 0);
                        stampscategory.add(game);
                    }
                }
            }catch(Exception e){}
            finally{
                if(cursor != null)
                    cursor.close();
            }
            return stampscategory;
        }
    }
}
