/*
 * Stores and looks up theme rows through a greenDAO DAO and the SQLiteDatabase from
 * DaoSessionManager, announcing inserts on the default EventBus. get keeps one cached instance and
 * rebuilds it when DaoSessionManager hands out a different database object. Listing all themes
 * runs in an AsyncTask that the caller waits on for up to three minutes; the single-row lookups
 * and the writes run on the calling thread. Each single-row lookup takes the first matching row
 * and returns null when nothing matches or the query throws.
 */
package com.valrabex.chat.alpha.daomanager;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.valrabex.chat.alpha.daogenerator.DaoMaster;
import com.valrabex.chat.alpha.daogenerator.DaoSession;
import com.valrabex.chat.alpha.daogenerator.QeonDaoUtil;
import com.valrabex.chat.alpha.daogenerator.ThemeEntity;
import com.valrabex.chat.alpha.daogenerator.ThemeEntityDao;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class ThemeEntityManager extends QeonDaoUtil {
    private ThemeEntityDao themedao;

    private static ThemeEntityManager manager;

    private DaoMaster daoMaster;
    private DaoSession daoSession;
    private SQLiteDatabase db;
    private DaoMaster.DevOpenHelper helper;

    public static ThemeEntityManager get(Context act) {
        // The db check compares references: after the shared database is replaced, the next call
        // builds a manager on the new DAO and db.
        if (manager == null || manager.db != DaoSessionManager.get(act).getDb()) {
            manager = new ThemeEntityManager(act);
        }
        return manager;
    }

    public ThemeEntityManager(Context activity) {
        themedao = DaoSessionManager.get(activity).getDaoSession().getThemeEntityDao();
        db = DaoSessionManager.get(activity).getDb();
    }

    private class GetThemeTask extends AsyncTask<Void, Void, ArrayList<ThemeEntity>> {
        @Override
        protected ArrayList<ThemeEntity> doInBackground(Void... params) {
            return getAllThemes();
        }

        private ArrayList<ThemeEntity> getAllThemes() {
            ThemeEntity data;
            ArrayList<ThemeEntity> themes = new ArrayList<ThemeEntity>();
            Cursor cursor = null;
            try {
                // No filter, sorted by theme_package. An exception stops the loop, and the rows
                // read so far are returned.
                cursor = db.query(themedao.getTablename(), themedao.getAllColumns(), null, null, null, null, "theme_package");
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        data = new ThemeEntity();
                        data = themedao.readEntity(cursor, 0);
                        themes.add(data);
                    }
                }
            } catch (Exception e) {
            }  finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return themes;
        }
    }

    public ArrayList<ThemeEntity> getAllTheme() {
        GetThemeTask task = new GetThemeTask();
        ArrayList<ThemeEntity> arrEntity = new ArrayList<ThemeEntity>();
        try {
            // Waits up to three minutes. On interruption, failure or timeout the empty list from
            // above is returned.
            arrEntity = task.execute().get(3, TimeUnit.MINUTES);
        } catch (InterruptedException e) {
        } catch (ExecutionException e) {
        } catch (TimeoutException e) {
        }
        return arrEntity;
    }

    public void insertOrReplaceMultiple(ThemeEntity[] themes) {
        themedao.insertOrReplaceInTx(themes);

        // Subscribers receive the whole array as one event, not one event per theme.
        EventBus.getDefault().post(themes);
    }

    public void insertOrReplaceTheme(ThemeEntity theme) {
        themedao.insertOrReplace(theme);

        EventBus.getDefault().post(theme);
    }

    public void deleteById(String id) {
        // Neither this, deleteTheme nor clear posts an event, so only inserts reach subscribers.
        themedao.deleteByKey(id);
    }

    public void deleteTheme(ThemeEntity theme) {
        themedao.delete(theme);
    }

    public void clear() {
        themedao.deleteAll();
    }

    public ThemeEntity getThemeByThemeId(String themeid) {
        ThemeEntity theme = null;
        Cursor cursor = null;
        try {
            cursor = db.query(themedao.getTablename(), themedao.getAllColumns(), "theme_id=?", new String[]{themeid}, null, null, null);
            // The result of moveToFirst is ignored. On an empty cursor readEntity throws, the
            // catch absorbs it and null is returned.
            cursor.moveToFirst();
            theme = themedao.readEntity(cursor, 0);
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return theme;
    }

    public ThemeEntity getThemeByPosition(String position) {
        ThemeEntity theme = null;
        Cursor cursor = null;
        try {
            // Matches the argument against theme_package, the same column getAllThemes sorts by.
            cursor = db.query(themedao.getTablename(), themedao.getAllColumns(), "theme_package=?", new String[]{position}, null, null, null);
            cursor.moveToFirst();
            theme = themedao.readEntity(cursor, 0);
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return theme;
    }

    public ThemeEntity getAppliedTheme() {

        ThemeEntity theme = null;
        Cursor cursor = null;
        try {
            // is_applied is compared with the literal '1'. If several rows match, the first one
            // SQLite returns is used.
            cursor = db.query(themedao.getTablename(), themedao.getAllColumns(), "is_applied='1'", null, null, null, null);
            cursor.moveToFirst();
            theme = themedao.readEntity(cursor, 0);
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return theme;
    }

    public void close() {
        // helper is closed only when one is set. The cached instance is dropped afterwards, so the
        // next get creates a new one.
        if (helper != null) {
            helper.close();
        }
        manager = null;
    }
}
