/*
 * Reads and writes the city rows of the current user's database. Lists are read on an AsyncTask
 * whose result the caller waits for, while single lookups query the database directly on the
 * calling thread. Both paths share the db reference captured at construction. get() keeps one
 * instance and replaces it when DaoSessionManager's database has changed. Batch writes post one
 * event on the default EventBus.
 */
package com.valrabex.chat.alpha.daomanager;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.valrabex.chat.alpha.daogenerator.CityEntity;
import com.valrabex.chat.alpha.daogenerator.CityEntityDao;
import com.valrabex.chat.alpha.daogenerator.QeonDaoUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Access to city rows; lookups by id or by name, the full list, and the names of the cities of
 * one province.
 */
public class CityEntityManager extends QeonDaoUtil {
    private CityEntityDao citydao;
    private SQLiteDatabase db;

    private static CityEntityManager manager = null;

    public static CityEntityManager get(Context act) {
        // Compared by reference: once DaoSessionManager opens another database, for example for a
        // new user after setManager(null), a manager bound to the old one is replaced.
        if (manager == null || manager.db != DaoSessionManager.get(act).getDb())
            manager = new CityEntityManager(act);
        return manager;
    }

    public CityEntityManager(Context activity) {
        citydao = DaoSessionManager.get(activity).getDaoSession().getCityEntityDao();
        db = DaoSessionManager.get(activity).getDb();
    }

    /**
     * Blocks the caller for at most three minutes while GetCityTask reads every row. Interruption,
     * failure or timeout returns the empty list made first, so the result is never null.
     */
    public ArrayList<CityEntity> getAllCity() {
        ArrayList<CityEntity> arrEntity = new ArrayList<CityEntity>();
        GetCityTask task = new GetCityTask();
        try {
            arrEntity = task.execute().get(3, TimeUnit.MINUTES);
        } catch (InterruptedException e) {
        } catch (ExecutionException e) {
        } catch (TimeoutException e) {
        }
        return arrEntity;
    }

    /**
     * The names of the cities whose province_id is provinceId, with the same wait and fallback as
     * getAllCity.
     */
    public ArrayList<String> getAllStringCityInProvinceId(String provinceId) {
        ArrayList<String> arrEntity = new ArrayList<String>();
        ArrayList<CityEntity> cities = new ArrayList<CityEntity>();
        GetCityTask task = new GetCityTask();
        try {
            // A null provinceId still arrives as one element, so the filter branch runs and
            // String.valueOf turns it into the text "null" instead of listing all cities.
            cities = task.execute(provinceId).get(3, TimeUnit.MINUTES);
        } catch (InterruptedException e) {
        } catch (ExecutionException e) {
        } catch (TimeoutException e) {
        }
        for (CityEntity city : cities) {
            arrEntity.add(city.getCity_name());
        }
        return arrEntity;
    }

    /**
     * Needs at least one element: with an empty array cities[0] throws
     * ArrayIndexOutOfBoundsException.
     */
    public void insertOrReplaceMultiple(CityEntity[] cities) {
        citydao.insertOrReplaceInTx(cities);
        // Only the first element is posted, as a single signal for the whole batch.
        EventBus.getDefault().post(cities[0]);
    }

    public CityEntity getCityByCityId(String cityid) {
        return getCity("city_id=?", cityid);
    }

    public CityEntity getCityByCityName(String cityname) {
        return getCity("city_name=?", cityname);
    }

    /**
     * Shared by both lookups. The selection names one column with a single placeholder, and only
     * the first matching row is read, so any duplicates after it are ignored.
     */
    private CityEntity getCity(String selection, String value) {
        CityEntity city = null;
        Cursor cursor = null;
        try {
            cursor = db.query(citydao.getTablename(),
                    citydao.getAllColumns(), selection,
                    new String[]{String.valueOf(value)}, null, null, null);
            // With no match the read below fails and the catch keeps the initial null.
            cursor.moveToFirst();
            city = citydao.readEntity(cursor, 0);
        } catch (Exception e) {
        } finally {
            // The cursor is still null when the query itself threw.
            if (cursor != null)
                cursor.close();
        }
        return city;
    }

    public void close() {
        manager = null;
    }

    /**
     * Reads all cities, or with a province id as parameter only the cities of that province.
     */
    private class GetCityTask extends AsyncTask<String, Void, ArrayList<CityEntity>> {

        @Override
        protected ArrayList<CityEntity> doInBackground(String... params) {
            ArrayList<CityEntity> arrEntity = new ArrayList<CityEntity>();
            Cursor cursor = null;
            try {
                // Any parameter selects the province filter; only params[0] is used.
                if (params.length > 0) {
                    cursor = db.query(citydao.getTablename(),
                            citydao.getAllColumns(), "province_id=?",
                            new String[]{String.valueOf(params[0])}, null, null, null);
                } else {
                    cursor = db.query(citydao.getTablename(),
                            citydao.getAllColumns(), null,
                            null, null, null, null);
                }
                // An exception midway leaves the rows read so far, so a partial list can be
                // returned.
                while (cursor.moveToNext()) {
                    arrEntity.add(citydao.readEntity(cursor, 0));
                }
            } catch (Exception e) {
            } finally {
                if (cursor != null)
                    cursor.close();
            }
            return arrEntity;
        }
    }
}
