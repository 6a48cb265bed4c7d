/*
 * Reads and writes user game rows through a greenDAO UserGameEntityDao and the raw SQLiteDatabase
 * behind it, both taken from DaoSessionManager. Callers get one shared instance from get, which is
 * rebuilt whenever the session's database object changes. The three list reads each run a
 * full-table query inside a one-shot AsyncTask and block the caller on its result for up to three
 * minutes, returning an empty list on failure. Writes and the single-row lookup run directly on
 * the calling thread. close drops the shared instance so the next get builds a new one.
 */
package com.valrabex.chat.alpha.daomanager;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.valrabex.chat.alpha.daogenerator.DaoMaster;
import com.valrabex.chat.alpha.daogenerator.DaoSession;
import com.valrabex.chat.alpha.daogenerator.QeonDaoUtil;
import com.valrabex.chat.alpha.daogenerator.UserGameEntity;
import com.valrabex.chat.alpha.daogenerator.UserGameEntityDao;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class GameEntityManager extends QeonDaoUtil {
    /**
     * Shared instance handed out by get; it is replaced when the database it captured no longer
     * matches the session's, and cleared by close.
     */
    private static GameEntityManager manager = null;

    private DaoMaster daoMaster;
    private DaoMaster.DevOpenHelper helper;
    private DaoSession daoSession;
    private UserGameEntityDao gamedao;
    private SQLiteDatabase db;

    public static GameEntityManager get(Context act) {
        // This is a reference comparison. If DaoSessionManager now holds a different
        // SQLiteDatabase object, the cached dao and db would still refer to the old one, so a new
        // manager is built.
        if (manager == null || manager.db != DaoSessionManager.get(act).getDb()) {
            manager = new GameEntityManager(act);
        }
        return manager;
    }

    /**
     * Takes the dao and the database from the same DaoSessionManager; get relies on db to detect
     * when the session has moved on.
     */
    public GameEntityManager(Context activity) {
        gamedao = DaoSessionManager.get(activity).getDaoSession().getUserGameEntityDao();
        db = DaoSessionManager.get(activity).getDb();
    }

    public ArrayList<UserGameEntity> getAllGames() {
        ArrayList<UserGameEntity> arrEntity = new ArrayList<>();
        // A new task is made on each call because an AsyncTask instance can be executed only once.
        GetGameTask task = new GetGameTask();
        try {
            // get blocks the calling thread until the background query finishes or three minutes
            // pass. On timeout, interruption or an exception in the task, the list created above
            // is kept, so callers receive an empty list rather than null.
            arrEntity = task.execute().get(3, TimeUnit.MINUTES);
        } catch (InterruptedException | ExecutionException | TimeoutException e) {
            // on failure the empty list is returned
        }
        return arrEntity;
    }

    /**
     * Returns the game_name of every row in table order, using the same blocking pattern and
     * empty-list fallback as getAllGames.
     */
    public ArrayList<String> getAllStringGames() {
        ArrayList<String> arrEntity = new ArrayList<>();
        GetStringAllGames task = new GetStringAllGames();
        try {
            arrEntity = task.execute().get(3, TimeUnit.MINUTES);
        } catch (InterruptedException | ExecutionException | TimeoutException e) {
            // on failure the empty list is returned
        }
        return arrEntity;
    }

    /**
     * Returns the game_id of every row in table order, with the same blocking pattern and
     * empty-list fallback.
     */
    public ArrayList<String> getIdStringGames() {
        ArrayList<String> arrEntity = new ArrayList<>();
        GetIdAllGames task = new GetIdAllGames();
        try {
            arrEntity = task.execute().get(3, TimeUnit.MINUTES);
        } catch (InterruptedException | ExecutionException | TimeoutException e) {
            // on failure the empty list is returned
        }
        return arrEntity;
    }


    /**
     * Writes all entities in one transaction; a row whose primary key already exists is replaced.
     */
    public void insertOrReplaceMultiple(final UserGameEntity[] rooms) {
        gamedao.insertOrReplaceInTx(rooms);
    }

    public void insertOrReplaceGame(UserGameEntity room) {
        gamedao.insertOrReplace(room);
    }

    /**
     * Deletes by the String primary key; an id with no row deletes nothing.
     */
    public void deleteById(String id) {
        gamedao.deleteByKey(id);
    }

    public void deleteGame(UserGameEntity game) {
        gamedao.delete(game);
    }

    public void clear() {
        gamedao.deleteAll();
    }

    /**
     * Returns the first row whose game_id column equals gameid, or null when nothing matches or
     * the query fails.
     */
    public UserGameEntity getGameByGameId(String gameid) {
        UserGameEntity game = null;
        Cursor cursor = null;

        try {
            cursor = db.query(gamedao.getTablename(),    // The table to query
                    gamedao.getAllColumns(),             // The columns to return
                    "game_id=?",                  // The columns for the WHERE clause
                    new String[]{gameid},                       // The values for the WHERE clause
                    null,                       // don't group the rows
                    null,                       // don't filter by row groups
                    null                        // The sort order
            );
            // When no row matches, moveToFirst returns false and readEntity then throws; the catch
            // turns that into a null result. With several matches only the first is read.
            cursor.moveToFirst();

            game = gamedao.readEntity(cursor, 0);
        } catch (Exception e) {
            return game;
        } finally {
            // Closes the cursor on both the normal path and the early-return path.
            if (cursor != null)
                cursor.close();
        }

        return game;

    }

    /**
     * Background task behind getIdStringGames.
     */
    private class GetIdAllGames extends AsyncTask<Void, Void, ArrayList<String>> {
        @Override
        protected ArrayList<String> doInBackground(Void... params) {
            return getAllGames();
        }
        private ArrayList<String> getAllGames() {
            ArrayList<String> games = new ArrayList<String>();
            UserGameEntity data = null;
            Cursor cursor = null;
            try {
                cursor = db.query(gamedao.getTablename(),    // The table to query
                        gamedao.getAllColumns(),              // The columns to return
                        null,                                // The columns for the WHERE clause
                        null,                                // The values for the WHERE clause
                        null,                                // don't group the rows
                        null,                                // don't filter by row groups
                        null                                 // The sort order
                );
                if (cursor != null) {
                    // A fresh cursor sits before the first row, so moveToNext visits every row
                    // once; offset 0 makes readEntity map the row starting at column 0.
                    while (cursor.moveToNext()) {
                        data = new UserGameEntity();
                        data = gamedao.readEntity(cursor, 0);
                        games.add(data.getGame_id());
                    }
                }
            } catch (Exception e) {
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            // Any exception during the query or the read is swallowed, so the ids gathered so far,
            // possibly none, are returned.
            return games;
        }
    }

    /**
     * Background task behind getAllStringGames; it matches GetIdAllGames except that it collects
     * game_name.
     */
    private class GetStringAllGames extends AsyncTask<Void, Void, ArrayList<String>> {
        @Override
        protected ArrayList<String> doInBackground(Void... params) {
            return getAllGames();
        }

        private ArrayList<String> getAllGames() {
            ArrayList<String> games = new ArrayList<String>();
            UserGameEntity data = null;
            Cursor cursor = null;
            try {
                cursor = db.query(gamedao.getTablename(),    // The table to query
                        gamedao.getAllColumns(),              // The columns to return
                        null,                                // The columns for the WHERE clause
                        null,                                // The values for the WHERE clause
                        null,                                // don't group the rows
                        null,                                // don't filter by row groups
                        null                                 // The sort order
                );
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        data = new UserGameEntity();
                        data = gamedao.readEntity(cursor, 0);
                        games.add(data.getGame_name());
                    }
                }
            } catch (Exception e) {
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return games;
        }
    }

    /**
     * Background task behind getAllGames; it collects whole entities rather than one column.
     */
    private class GetGameTask extends AsyncTask<Void, Void, ArrayList<UserGameEntity>> {
        @Override
        protected ArrayList<UserGameEntity> doInBackground(Void... params) {
            return getAllGames();
        }
        private ArrayList<UserGameEntity> getAllGames() {
            ArrayList<UserGameEntity> rooms = new ArrayList<>();
            UserGameEntity data = null;

            Cursor cursor = null;
            try {
                cursor = db.query(gamedao.getTablename(),    // The table to query
                        gamedao.getAllColumns(),              // The columns to return
                        null,                                // The columns for the WHERE clause
                        null,                                // The values for the WHERE clause
                        null,                                // don't group the rows
                        null,                                // don't filter by row groups
                        null                                 // The sort order
                );
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        data = new UserGameEntity();
                        data = gamedao.readEntity(cursor, 0);
                        rooms.add(data);
                    }
                }
            } catch (Exception e) {
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            // Like the other tasks, it returns the rows read before any exception.
            return rooms;
        }
    }

    /**
     * Closes helper only if one was set, then clears the shared instance so the next get
     * constructs a fresh manager.
     */
    public void close() {
        if (helper != null) {
            helper.close();
        }
        manager = null;
    }
}
