/*
 * Reads and writes the favourite rows of the current user's database. getAllFavourites waits for a
 * background AsyncTask, while single lookups and the bulk looked-update run directly on the
 * calling thread. All of them use the db reference taken at construction. get() keeps one shared
 * instance and replaces it when DaoSessionManager's database has changed. Inserts, replacements
 * and the looked-update post events on the default EventBus; clear does not.
 */
package com.valrabex.chat.alpha.daomanager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.valrabex.chat.alpha.daogenerator.FavouriteEntity;
import com.valrabex.chat.alpha.daogenerator.FavouriteEntityDao;
import com.valrabex.chat.alpha.daogenerator.QeonDaoUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Access to favourite rows (games, officials, entertainment); each favourite may own a board.
 * Writes post a FavouriteEntity, which is what the favourite screens refresh on.
 */
public class FavouriteEntityManager extends QeonDaoUtil {
    private FavouriteEntityDao favouritedao;
    private SQLiteDatabase db;

    private static FavouriteEntityManager manager = null;

    public static FavouriteEntityManager get(Context act) {
        // Reference check against the database DaoSessionManager holds now, so a user switch
        // yields a manager on the new database.
        if (manager == null || manager.db != DaoSessionManager.get(act).getDb())
            manager = new FavouriteEntityManager(act);
        return manager;
    }

    public FavouriteEntityManager(Context activity) {
        favouritedao = DaoSessionManager.get(activity).getDaoSession().getFavouriteEntityDao();
        db = DaoSessionManager.get(activity).getDb();
    }

    /**
     * All favourites in idx_position order. Blocks the calling thread for at most three minutes;
     * interruption, failure or timeout returns an empty list.
     */
    public ArrayList<FavouriteEntity> getAllFavourites() {
        ArrayList<FavouriteEntity> arrEntity = new ArrayList<FavouriteEntity>();
        GetFavouritesTask task = new GetFavouritesTask();
        try {
            arrEntity = task.execute().get(3, TimeUnit.MINUTES);
        } catch (InterruptedException e) {
        } catch (ExecutionException e) {
        } catch (TimeoutException e) {
        }
        return arrEntity;
    }

    /**
     * Needs at least one element: with an empty array favourites[0] throws
     * ArrayIndexOutOfBoundsException.
     */
    public void insertOrReplaceMultiple(FavouriteEntity[] favourites) {
        favouritedao.insertOrReplaceInTx(favourites);
        // Only the first element is posted, as a single signal for the whole batch.
        EventBus.getDefault().post(favourites[0]);
    }

    public void insertOrReplaceFavourite(FavouriteEntity favourite) {
        favouritedao.insertOrReplace(favourite);
        EventBus.getDefault().post(favourite);
    }

    /**
     * Deletes every favourite row and posts nothing, so screens listening for FavouriteEntity are
     * not told.
     */
    public void clear() {
        favouritedao.deleteAll();
    }

    public FavouriteEntity getFavouriteByFavouriteId(String favouriteid) {
        return getFavourite("favourite_id=?", favouriteid);
    }

    /**
     * Same lookup by board_id. When several favourites share one board, only the first row found
     * is returned.
     */
    public FavouriteEntity getFavoriteByBoardId(String boardid) {
        return getFavourite("board_id=?", boardid);
    }

    /**
     * A null value becomes the text "null" through String.valueOf, so it is matched as that
     * string, not as SQL NULL.
     */
    private FavouriteEntity getFavourite(String selection, String value) {
        FavouriteEntity favourite = null;
        Cursor cursor = null;
        try {
            cursor = db.query(favouritedao.getTablename(),
                    favouritedao.getAllColumns(), selection,
                    new String[]{String.valueOf(value)}, null, null, null);
            // With no match the read below fails and the catch keeps the initial null.
            cursor.moveToFirst();
            favourite = favouritedao.readEntity(cursor, 0);
        } catch (Exception e) {
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return favourite;
    }

    public void updateSetLooked() {
        ContentValues values = new ContentValues();
        // The value is put as the string "1"; the column's affinity decides how SQLite stores it.
        values.put("is_look", "1");
        // No where clause, so every favourite is marked looked.
        db.update(favouritedao.getTablename(), values, null, null);
        // The event is the ContentValues object itself, so only subscribers to that type receive
        // it, not those taking a FavouriteEntity.
        EventBus.getDefault().post(values);
    }

    public void close() {
        manager = null;
    }

    /**
     * Reads all favourite rows off the calling thread for getAllFavourites.
     */
    private class GetFavouritesTask extends AsyncTask<Void, Void, ArrayList<FavouriteEntity>> {

        @Override
        protected ArrayList<FavouriteEntity> doInBackground(Void... params) {
            ArrayList<FavouriteEntity> arrEntity = new ArrayList<FavouriteEntity>();
            Cursor cursor = null;
            try {
                // Sorted by idx_position, ascending by SQLite's default; ties come back in no
                // defined order.
                cursor = db.query(favouritedao.getTablename(),
                        favouritedao.getAllColumns(), null,
                        null, null, null, "idx_position");
                while (cursor.moveToNext()) {
                    arrEntity.add(favouritedao.readEntity(cursor, 0));
                }
            } catch (Exception e) {
            } finally {
                // The cursor is null here when the query threw. An exception during the loop
                // instead returns the rows read so far.
                if (cursor != null)
                    cursor.close();
            }
            return arrEntity;
        }
    }
}
