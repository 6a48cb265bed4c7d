/*
 * Reads and writes province rows through a greenDAO DAO and the raw SQLite database from
 * DaoSessionManager. get caches one instance per database object, and close drops it. Lookups by
 * id or name run on the calling thread and return null when nothing is found. The full table is
 * read on AsyncTasks that the caller blocks on, either as entities or as names only. Single and
 * batch writes post on the default EventBus; deletes post nothing.
 */
package com.valrabex.chat.alpha.daomanager;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.valrabex.chat.alpha.daogenerator.DaoMaster;
import com.valrabex.chat.alpha.daogenerator.DaoSession;
import com.valrabex.chat.alpha.daogenerator.ProvinceEntity;
import com.valrabex.chat.alpha.daogenerator.ProvinceEntityDao;
import com.valrabex.chat.alpha.daogenerator.QeonDaoUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class ProvinceEntityManager extends QeonDaoUtil {
    private DaoMaster daoMaster;
    private DaoSession daoSession;
    private ProvinceEntityDao provincedao;
    private DaoMaster.DevOpenHelper helper;
    private SQLiteDatabase db;

    private static ProvinceEntityManager manager = null;
    /**
     * Rebuilds the cached manager whenever DaoSessionManager returns a different database object
     * than the one this instance holds.
     */
    public static ProvinceEntityManager get(Context act) {
        if (manager == null || manager.db != DaoSessionManager.get(act).getDb())
            manager = new ProvinceEntityManager(act);
        return manager;
    }

    public ProvinceEntityManager(Context activity) {
        provincedao = DaoSessionManager.get(activity).getDaoSession().getProvinceEntityDao();
        db = DaoSessionManager.get(activity).getDb();
    }
    
    /**
     * Blocks the calling thread for up to 3 minutes while GetProvince reads the table. On
     * interrupt, failure or timeout, the empty list created first is returned.
     */
    public ArrayList<ProvinceEntity> getAllProvinces() {
        ArrayList<ProvinceEntity> arrEntity = new ArrayList<ProvinceEntity>();
        GetProvince task = new GetProvince();
        try {
            arrEntity = task.execute().get(3, TimeUnit.MINUTES);
        } catch (InterruptedException e) {
        } catch (ExecutionException e) {
        } catch (TimeoutException e) {
        }
        return arrEntity;
    }

    /**
     * Same blocking pattern as getAllProvinces, but the result holds only each row's province
     * name, in row order.
     */
    public ArrayList<String> getAllStringProvinces() {
        ArrayList<String> arrEntity = new ArrayList<String>();
        GetStringProvince task = new GetStringProvince();
        try {
            arrEntity = task.execute().get(3, TimeUnit.MINUTES);
        } catch (InterruptedException e) {
        } catch (ExecutionException e) {
        } catch (TimeoutException e) {
        }
        return arrEntity;
    }

    /**
     * All rows are written in one transaction, but only the first element is posted as the notice
     * for the whole batch. An empty array throws ArrayIndexOutOfBoundsException when the first
     * element is indexed.
     */
    public void insertOrReplaceMultiple(ProvinceEntity[] provinces){
        provincedao.insertOrReplaceInTx(provinces);
        EventBus.getDefault().post(provinces[0]);
    }

    public void insertOrReplaceProvince(ProvinceEntity province) {
        provincedao.insertOrReplace(province);
        EventBus.getDefault().post(province);
    }

    public void deleteProvince(ProvinceEntity game) {
        // No event is posted after a delete, unlike the inserts above.
        provincedao.delete(game);
    }


    public void  clear(){
        // Empties the whole table without posting an event.
        provincedao.deleteAll();
    }

    public ProvinceEntity getProvinceByProvinceId(String provinceid){
        ProvinceEntity province = null;
        Cursor cursor = null;
        try{
            cursor = db.query(provincedao.getTablename(),
                    provincedao.getAllColumns(), "province_id=?",
                    new String[]{String.valueOf(provinceid)}, null, null, null);
            // With no match, readEntity throws on the empty cursor and the catch leaves province
            // null.
            cursor.moveToFirst();
            province = provincedao.readEntity(cursor, 0);
        }catch(Exception e){}
        finally{
            if(cursor != null)
                cursor.close();
        }
        return province;
    }

    /**
     * Names are matched exactly. If several rows share a name, the first row the cursor returns is
     * used.
     */
    public ProvinceEntity getProvinceByProvinceName(String provincename){
        ProvinceEntity province = null;
        Cursor cursor = null;
        try{
            cursor = db.query(provincedao.getTablename(),
                    provincedao.getAllColumns(), "province_name=?",
                    new String[]{String.valueOf(provincename)}, null, null, null);
            cursor.moveToFirst();
            province = provincedao.readEntity(cursor, 0);
        }catch(Exception e){}
        finally{
            if(cursor != null)
                cursor.close();
        }
        return province;
    }

    /**
     * Closes the helper only when one is set, then forgets the cached instance so the next get
     * builds a new one.
     */
    public void close() {
        if (helper != null) {
            helper.close();
        }
        manager = null;
    }

    private class GetProvince extends AsyncTask<Void, Void, ArrayList<ProvinceEntity>> {

        @Override
        protected ArrayList<ProvinceEntity> doInBackground(Void... params) {
            return getAllProvince();
        }

        private ArrayList<ProvinceEntity> getAllProvince() {
            ArrayList<ProvinceEntity> arrEntity = new ArrayList<ProvinceEntity>();
            Cursor cursor = null;
            try{
                // Null selection and null order mean every row comes back in whatever order SQLite
                // returns it.
                cursor = db.query(provincedao.getTablename(),
                        provincedao.getAllColumns(), null,
                        null, null, null, null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        ProvinceEntity game = new ProvinceEntity();
                        game = provincedao.readEntity(cursor, 0);
                        arrEntity.add(game);
                    }
                }
            }catch(Exception e){}
            finally{
                if(cursor != null)
                    cursor.close();
            }
            return arrEntity;
        }
    }


    /**
     * Reads full entities like GetProvince but keeps only their names.
     */
    private class GetStringProvince extends AsyncTask<Void, Void, ArrayList<String>> {

        @Override
        protected ArrayList<String> doInBackground(Void... params) {
            return getAllProvince();
        }

        private ArrayList<String> getAllProvince() {
            ArrayList<String> arrEntity = new ArrayList<String>();
            Cursor cursor = null;
            try{
                cursor = db.query(provincedao.getTablename(),
                        provincedao.getAllColumns(), null,
                        null, null, null, null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        ProvinceEntity game = new ProvinceEntity();
                        game = provincedao.readEntity(cursor, 0);
                        // Two provinces with the same name yield two equal strings; nothing is
                        // deduplicated.
                        arrEntity.add(game.getProvince_name());
                    }
                }
            }catch(Exception e){}
            finally{
                if(cursor != null)
                    cursor.close();
            }
            return arrEntity;
        }
    }
}
