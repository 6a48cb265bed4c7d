/*
 * Maps LapakEntity objects to tbl_lapak through greenDAO's AbstractDao, keyed by the text column
 * LAPAK_ID, with all five columns stored as TEXT. createTable and dropTable manage the schema.
 * bindValues writes each field to the parameter one above its Property ordinal, and readKey and
 * the readEntity methods read the fields back from a cursor offset. Every field, the key included,
 * passes through a null check on both write and read.
 */
package com.valrabex.chat.alpha.daogenerator;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.Property;

public class LapakEntityDao extends AbstractDao<LapakEntity, String> {

    public static final String TABLENAME = "tbl_lapak";

    /**
     * Properties of entity LapakEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Only Lapak_id has the primary-key flag, and Lapak_timestamp is a String stored as TEXT,
         * not a numeric date.
         */
        public final static Property Lapak_id = new Property(0, String.class, "lapak_id", true, "LAPAK_ID");
        public final static Property Jid = new Property(1, String.class, "jid", false, "JID");
        public final static Property Game_id = new Property(2, String.class, "game_id", false, "GAME_ID");
        public final static Property Lapak_content = new Property(3, String.class, "lapak_content", false, "LAPAK_CONTENT");
        public final static Property Lapak_timestamp = new Property(4, String.class, "lapak_timestamp", false, "LAPAK_TIMESTAMP");
    };


    public LapakEntityDao(DaoConfig config) {
        super(config);
    }
    
    public LapakEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'tbl_lapak' (" + //
                "'LAPAK_ID' TEXT PRIMARY KEY NOT NULL ," + // 0: lapak_id
                "'JID' TEXT," + // 1: jid
                "'GAME_ID' TEXT," + // 2: game_id
                "'LAPAK_CONTENT' TEXT," + // 3: lapak_content
                "'LAPAK_TIMESTAMP' TEXT);"); // 4: lapak_timestamp
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'tbl_lapak'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, LapakEntity entity) {
        // Clearing first means every null field, the key included, is written as NULL instead of
        // an earlier entity's value.
        stmt.clearBindings();
        entity.onBeforeSave();
 
        String lapak_id = entity.getLapak_id();
        // The key is bound only when non-null; if it is null the parameter stays NULL, and the NOT
        // NULL constraint on LAPAK_ID makes SQLite reject the row.
        if (lapak_id != null) {
            stmt.bindString(1, lapak_id);
        }
 
        String jid = entity.getJid();
        if (jid != null) {
            stmt.bindString(2, jid);
        }
 
        String game_id = entity.getGame_id();
        if (game_id != null) {
            stmt.bindString(3, game_id);
        }
 
        String lapak_content = entity.getLapak_content();
        if (lapak_content != null) {
            stmt.bindString(4, lapak_content);
        }
 
        String lapak_timestamp = entity.getLapak_timestamp();
        if (lapak_timestamp != null) {
            stmt.bindString(5, lapak_timestamp);
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // Checks isNull before reading, so a NULL key column yields a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public LapakEntity readEntity(Cursor cursor, int offset) {
        // Every column, the key included, is checked with isNull so that NULL becomes a null
        // field; the argument order must match the LapakEntity constructor, which is the column
        // order.
        LapakEntity entity = new LapakEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // lapak_id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // jid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // game_id
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // lapak_content
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // lapak_timestamp
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, LapakEntity entity, int offset) {
        // Refills an existing instance in place, overwriting all five fields, nulls included.
        entity.setLapak_id(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setJid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setGame_id(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setLapak_content(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setLapak_timestamp(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(LapakEntity entity, long rowId) {
        // The row id is ignored because the key is the entity's own lapak_id string, which is null
        // if it was never set.
        return entity.getLapak_id();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(LapakEntity entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getLapak_id();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
