/*
 * Builds and tears down the SQLite schema for all eighteen entity DAOs and hands out DaoSessions
 * over one database. createAllTables and dropAllTables call each DAO's static createTable or
 * dropTable in turn. OpenHelper creates every table when Android first creates the database file,
 * and DevOpenHelper answers any version change by dropping every table and recreating it, losing
 * all stored rows. The constructor registers each DAO class with the base master, whose database
 * and config map every newSession call passes to a new DaoSession.
 */
package com.valrabex.chat.alpha.daogenerator;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 1): knows all DAOs.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing databases; with DevOpenHelper
     * that wipes every table.
     */
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        // ifNotExists is passed to every DAO unchanged; true lets this run on a database where
        // some tables already exist without failing on them.
        UserEntityDao.createTable(db, ifNotExists);
        ProvinceEntityDao.createTable(db, ifNotExists);
        CityEntityDao.createTable(db, ifNotExists);
        LapakEntityDao.createTable(db, ifNotExists);
        ArticleEntityDao.createTable(db, ifNotExists);
        StampCategoryEntityDao.createTable(db, ifNotExists);
        StampEntityDao.createTable(db, ifNotExists);
        UserGameEntityDao.createTable(db, ifNotExists);
        UserRecentPlayedEntityDao.createTable(db, ifNotExists);
        FavouriteEntityDao.createTable(db, ifNotExists);
        UserFavedEntityDao.createTable(db, ifNotExists);
        BoardEntityDao.createTable(db, ifNotExists);
        RoomEntityDao.createTable(db, ifNotExists);
        RoomMappingEntityDao.createTable(db, ifNotExists);
        MessageEntityDao.createTable(db, ifNotExists);
        GroupChatEntityDao.createTable(db, ifNotExists);
        ParticipantGroupEntityDao.createTable(db, ifNotExists);
        ThemeEntityDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, the first missing table makes execSQL throw and stops the remaining
        // drops.
        UserEntityDao.dropTable(db, ifExists);
        ProvinceEntityDao.dropTable(db, ifExists);
        CityEntityDao.dropTable(db, ifExists);
        LapakEntityDao.dropTable(db, ifExists);
        ArticleEntityDao.dropTable(db, ifExists);
        StampCategoryEntityDao.dropTable(db, ifExists);
        StampEntityDao.dropTable(db, ifExists);
        UserGameEntityDao.dropTable(db, ifExists);
        UserRecentPlayedEntityDao.dropTable(db, ifExists);
        FavouriteEntityDao.dropTable(db, ifExists);
        UserFavedEntityDao.dropTable(db, ifExists);
        BoardEntityDao.dropTable(db, ifExists);
        RoomEntityDao.dropTable(db, ifExists);
        RoomMappingEntityDao.dropTable(db, ifExists);
        MessageEntityDao.dropTable(db, ifExists);
        GroupChatEntityDao.dropTable(db, ifExists);
        ParticipantGroupEntityDao.dropTable(db, ifExists);
        ThemeEntityDao.dropTable(db, ifExists);
    }

    /**
     * Abstract because it supplies only onCreate and leaves SQLiteOpenHelper's onUpgrade to
     * subclasses.
     */
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, CursorFactory factory) {
            // SQLiteOpenHelper compares this version with the one stored in the file, calling
            // onCreate for a new database and onUpgrade when the stored version is lower.
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // false because a freshly created database has no tables yet, so any name clash would
            // throw rather than be skipped silently.
            createAllTables(db, false);
        }
    }

    /** WARNING: Drops all table on Upgrade! Use only during development. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Existing data is not migrated: every table is removed and rebuilt empty.
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // true so a table absent from the older schema does not make the drop throw before
            // onCreate rebuilds the full set.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    /**
     * Registers every DAO that DaoSession configures; DaoSession clones each registered config,
     * so leaving one out makes building a session fail.
     */
    public DaoMaster(SQLiteDatabase db) {
        // The base master keeps db and the schema version; newSession uses that db for every
        // session.
        super(db, SCHEMA_VERSION);
        registerDaoClass(UserEntityDao.class);
        registerDaoClass(ProvinceEntityDao.class);
        registerDaoClass(CityEntityDao.class);
        registerDaoClass(LapakEntityDao.class);
        registerDaoClass(ArticleEntityDao.class);
        registerDaoClass(StampCategoryEntityDao.class);
        registerDaoClass(StampEntityDao.class);
        registerDaoClass(UserGameEntityDao.class);
        registerDaoClass(UserRecentPlayedEntityDao.class);
        registerDaoClass(FavouriteEntityDao.class);
        registerDaoClass(UserFavedEntityDao.class);
        registerDaoClass(BoardEntityDao.class);
        registerDaoClass(RoomEntityDao.class);
        registerDaoClass(RoomMappingEntityDao.class);
        registerDaoClass(MessageEntityDao.class);
        registerDaoClass(GroupChatEntityDao.class);
        registerDaoClass(ParticipantGroupEntityDao.class);
        registerDaoClass(ThemeEntityDao.class);
    }

    /** The session caches entities by key (IdentityScopeType.Session), which DaoSession.clear needs. */
    public DaoSession newSession() {
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    /**
     * The type chooses how the new session caches entities by key; each call creates a separate
     * session over the same database and registered configs.
     */
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

}
