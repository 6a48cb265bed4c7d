package com.valrabex.chat.alpha.daomanager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.valrabex.chat.alpha.app.QeonChatApplication;
import com.valrabex.chat.alpha.daogenerator.DaoMaster;
import com.valrabex.chat.alpha.daogenerator.DaoSession;
import com.valrabex.chat.alpha.daogenerator.QeonDaoUtil;

import java.util.LinkedList;

/**
 * Holds the open database and DAO session of the logged-in user. Each user has a database of his
 * own, named QeonDaoUtil.DBNAME followed by the user's jid (login name), e.g. "qeonalice".
 */
public class DaoSessionManager {
    private static DaoSessionManager manager = null;
    private static String jid = null;

    /**
     * The last step of each migration chain. None yet, since DaoMaster.SCHEMA_VERSION is still 1:
     * an upgrade without a matching chain drops and recreates all tables.
     */
    private static final Migration[] MIGRATIONS = {};

    private SQLiteDatabase db;
    private DaoSession daoSession;

    /**
     * One shared instance, opened on the first call for the current user and dropped by
     * setManager(null); the chat service's threads may ask at once, so one opens it.
     */
    public static synchronized DaoSessionManager get(Context context) {
        if (manager == null) {
            manager = new DaoSessionManager(context.getApplicationContext());
        }
        return manager;
    }

    public static DaoSessionManager getManager() {
        return manager;
    }

    /**
     * Puts the given instance in place of the current one; a null lets the next get() open the
     * database of the jid set then. The old database is not closed: replies still running may be
     * inside a transaction on it, and closing it under them would keep its file locked. The
     * entity managers' get() builds them anew on the database that get() opens.
     */
    public static synchronized void setManager(DaoSessionManager sessionManager) {
        manager = sessionManager;
    }

    /**
     * Names the user whose database the next get() opens; while it is null, the user of the
     * current login (QeonChatApplication.getLoggedInUser()) is taken, and without one the plain DBNAME.
     */
    public static void setJid(String userJid) {
        jid = userJid;
    }

    private DaoSessionManager(Context context) {
        String user = jid;
        if (user == null && QeonChatApplication.getLoggedInUser() != null) {
            user = QeonChatApplication.getLoggedInUser().getUsername();
        }
        DaoMaster.OpenHelper helper = new UpgradeHelper(context, user != null ? QeonDaoUtil.DBNAME + user : QeonDaoUtil.DBNAME);
        db = helper.getWritableDatabase();
        daoSession = new DaoMaster(db).newSession();
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }

    public SQLiteDatabase getDb() {
        return db;
    }

    /**
     * Upgrades through the Migration chain that leads from the old to the new schema version,
     * applied oldest step first; without such a chain all tables are dropped and created anew.
     */
    private static class UpgradeHelper extends DaoMaster.OpenHelper {

        UpgradeHelper(Context context, String name) {
            super(context, name, null);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            for (Migration last : MIGRATIONS) {
                if (last.getMigratedVersion() != newVersion) {
                    continue;
                }
                LinkedList<Migration> chain = new LinkedList<Migration>();
                for (Migration step = last; step != null; step = step.getPreviousMigration()) {
                    chain.addFirst(step);
                    if (step.getTargetVersion() == oldVersion) {
                        int version = oldVersion;
                        for (Migration m : chain) {
                            version = m.applyMigration(db, version);
                        }
                        return;
                    }
                }
            }
            DaoMaster.dropAllTables(db, true);
            onCreate(db);
        }
    }
}
