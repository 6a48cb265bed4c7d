/*
 * Maps ThemeEntity objects to tbl_theme rows through greenDAO's AbstractDao, keyed by the string
 * theme_id. createTable and dropTable manage the table, bindValues turns an entity into statement
 * parameters, and readKey and the readEntity overloads turn a cursor row back into an entity. All
 * of them share the column order fixed by the Properties ordinals. In that order the key sits at
 * position 4 rather than first, so it is bound at index 5 and read from offset + 4. Dates travel
 * as epoch milliseconds and Booleans as 0 or 1 in INTEGER columns.
 */
package com.valrabex.chat.alpha.daogenerator;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.Property;

import java.util.Date;

/** 
 * DAO for table "tbl_theme".
*/
public class ThemeEntityDao extends AbstractDao<ThemeEntity, String> {

    public static final String TABLENAME = "tbl_theme";

    /**
     * Properties of entity ThemeEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals give each column's position: bindValues uses ordinal + 1 as the statement index
         * and the readers use offset + ordinal as the cursor index, so reordering these means
         * updating both.
         */
        public final static Property Theme_date = new Property(0, Date.class, "theme_date", false, "THEME_DATE");
        public final static Property Theme_description = new Property(1, String.class, "theme_description", false, "THEME_DESCRIPTION");
        public final static Property Theme_expired = new Property(2, Date.class, "theme_expired", false, "THEME_EXPIRED");
        public final static Property Theme_folder_directory = new Property(3, String.class, "theme_folder_directory", false, "THEME_FOLDER_DIRECTORY");
        /**
         * The only property flagged as primary key; at ordinal 4 it is the fifth column, not the
         * first.
         */
        public final static Property Theme_id = new Property(4, String.class, "theme_id", true, "THEME_ID");
        public final static Property Theme_image_thumb = new Property(5, String.class, "theme_image_thumb", false, "THEME_IMAGE_THUMB");
        public final static Property Is_applied = new Property(6, Boolean.class, "is_applied", false, "IS_APPLIED");
        public final static Property Is_downloaded = new Property(7, Boolean.class, "is_downloaded", false, "IS_DOWNLOADED");
        public final static Property Theme_is_local = new Property(8, Boolean.class, "theme_is_local", false, "THEME_IS_LOCAL");
        public final static Property Theme_name = new Property(9, String.class, "theme_name", false, "THEME_NAME");
        public final static Property Theme_package = new Property(10, String.class, "theme_package", false, "THEME_PACKAGE");
        public final static Property Theme_version = new Property(11, String.class, "theme_version", false, "THEME_VERSION");
    }


    public ThemeEntityDao(DaoConfig config) {
        super(config);
    }
    
    public ThemeEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // IF NOT EXISTS is added only when asked, letting a caller create the table without an
        // error if it is already there.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Date and Boolean properties are declared INTEGER because bindValues stores them as
        // longs; THEME_ID is the only NOT NULL column.
        db.execSQL("CREATE TABLE " + constraint + "'tbl_theme' (" + //
                "'THEME_DATE' INTEGER," + // 0: theme_date
                "'THEME_DESCRIPTION' TEXT," + // 1: theme_description
                "'THEME_EXPIRED' INTEGER," + // 2: theme_expired
                "'THEME_FOLDER_DIRECTORY' TEXT," + // 3: theme_folder_directory
                "'THEME_ID' TEXT PRIMARY KEY NOT NULL ," + // 4: theme_id
                "'THEME_IMAGE_THUMB' TEXT," + // 5: theme_image_thumb
                "'IS_APPLIED' INTEGER," + // 6: is_applied
                "'IS_DOWNLOADED' INTEGER," + // 7: is_downloaded
                "'THEME_IS_LOCAL' INTEGER," + // 8: theme_is_local
                "'THEME_NAME' TEXT," + // 9: theme_name
                "'THEME_PACKAGE' TEXT," + // 10: theme_package
                "'THEME_VERSION' TEXT);"); // 11: theme_version
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists true, dropping a missing table does not raise an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'tbl_theme'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, ThemeEntity entity) {
        // Clearing first resets every parameter to NULL, so a field skipped below for being null
        // does not keep a value bound for a previous entity if the statement is reused.
        stmt.clearBindings();
        // The hook runs before any getter is read, so values it sets are what get saved.
        entity.onBeforeSave();
 
        Date theme_date = entity.getTheme_date();
        if (theme_date != null) {
            // A Date is stored as getTime(), milliseconds since the epoch; a Date one second past
            // the epoch binds as 1000.
            stmt.bindLong(1, theme_date.getTime());
        }
 
        String theme_description = entity.getTheme_description();
        if (theme_description != null) {
            stmt.bindString(2, theme_description);
        }
 
        Date theme_expired = entity.getTheme_expired();
        if (theme_expired != null) {
            stmt.bindLong(3, theme_expired.getTime());
        }
 
        String theme_folder_directory = entity.getTheme_folder_directory();
        if (theme_folder_directory != null) {
            stmt.bindString(4, theme_folder_directory);
        }
 
        // The key is bound with no null check, and Android's bindString rejects null, so theme_id
        // must be set before saving.
        stmt.bindString(5, entity.getTheme_id());
 
        String theme_image_thumb = entity.getTheme_image_thumb();
        if (theme_image_thumb != null) {
            stmt.bindString(6, theme_image_thumb);
        }
 
        Boolean is_applied = entity.getIs_applied();
        if (is_applied != null) {
            // true binds as 1 and false as 0; a null flag is skipped and stays NULL.
            stmt.bindLong(7, is_applied ? 1L: 0L);
        }
 
        Boolean is_downloaded = entity.getIs_downloaded();
        if (is_downloaded != null) {
            stmt.bindLong(8, is_downloaded ? 1L: 0L);
        }
 
        Boolean theme_is_local = entity.getTheme_is_local();
        if (theme_is_local != null) {
            stmt.bindLong(9, theme_is_local ? 1L: 0L);
        }
 
        String theme_name = entity.getTheme_name();
        if (theme_name != null) {
            stmt.bindString(10, theme_name);
        }
 
        String theme_package = entity.getTheme_package();
        if (theme_package != null) {
            stmt.bindString(11, theme_package);
        }
 
        String theme_version = entity.getTheme_version();
        if (theme_version != null) {
            stmt.bindString(12, theme_version);
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is the fifth column, so with offset 0 it comes from cursor column 4, and with
        // offset 3 from column 7.
        return cursor.getString(offset + 4);
    }    

    /** @inheritdoc */
    @Override
    public ThemeEntity readEntity(Cursor cursor, int offset) {
        // Values are read in column order and passed to the twelve-argument constructor. NULL
        // cells become null, INTEGER dates become new Date(millis), and flags become getShort !=
        // 0, so a stored 2 also reads as true.
        ThemeEntity entity = new ThemeEntity( //
            cursor.isNull(offset + 0) ? null : new Date(cursor.getLong(offset + 0)), // theme_date
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // theme_description
            cursor.isNull(offset + 2) ? null : new Date(cursor.getLong(offset + 2)), // theme_expired
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // theme_folder_directory
            cursor.getString(offset + 4), // theme_id
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // theme_image_thumb
            cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0, // is_applied
            cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0, // is_downloaded
            cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0, // theme_is_local
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // theme_name
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // theme_package
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11) // theme_version
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ThemeEntity entity, int offset) {
        // Same mapping as the constructor-based overload, applied through setters to refill an
        // existing instance; every field, the key included, is overwritten.
        entity.setTheme_date(cursor.isNull(offset + 0) ? null : new Date(cursor.getLong(offset + 0)));
        entity.setTheme_description(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTheme_expired(cursor.isNull(offset + 2) ? null : new Date(cursor.getLong(offset + 2)));
        entity.setTheme_folder_directory(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setTheme_id(cursor.getString(offset + 4));
        entity.setTheme_image_thumb(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setIs_applied(cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0);
        entity.setIs_downloaded(cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0);
        entity.setTheme_is_local(cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0);
        entity.setTheme_name(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setTheme_package(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setTheme_version(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(ThemeEntity entity, long rowId) {
        // The key is the TEXT theme_id, not the SQLite rowid, so the insert's rowId is ignored and
        // the entity keeps its own id.
        return entity.getTheme_id();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(ThemeEntity entity) {
        // A null entity yields a null key rather than an exception.
        if(entity != null) {
            return entity.getTheme_id();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override 
    protected boolean isEntityUpdateable() {
        // Constant true for the base DAO's updatability check.
        return true;
    }

}
