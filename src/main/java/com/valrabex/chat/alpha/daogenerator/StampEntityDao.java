/*
 * Maps StampEntity objects to rows of the tbl_stamp SQLite table through greenDAO's AbstractDao,
 * keyed by the string stamp_id. createTable and dropTable manage the table, and bindValues writes
 * an entity into a statement. readKey and the two readEntity overloads turn a cursor row back into
 * an entity. All of them share one column order, fixed by the Properties ordinals: the column with
 * ordinal i is bound at statement index i + 1 and read from cursor column offset + i, so changing
 * a column means changing each of these methods together.
 */
package com.valrabex.chat.alpha.daogenerator;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.Property;

/** 
 * DAO for table "tbl_stamp".
*/
public class StampEntityDao extends AbstractDao<StampEntity, String> {

    public static final String TABLENAME = "tbl_stamp";

    /**
     * Properties of entity StampEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 and the true flag mark stamp_id as the primary key; as the first column it is
         * bound at index 1 and read by readKey from offset + 0.
         */
        public final static Property Stamp_id = new Property(0, String.class, "stamp_id", true, "STAMP_ID");
        public final static Property Stamp_name = new Property(1, String.class, "stamp_name", false, "STAMP_NAME");
        public final static Property Localpath_image_stamp = new Property(2, String.class, "localpath_image_stamp", false, "LOCALPATH_IMAGE_STAMP");
        public final static Property Localpath_image_thumb = new Property(3, String.class, "localpath_image_thumb", false, "LOCALPATH_IMAGE_THUMB");
        public final static Property Url_image_stamp = new Property(4, String.class, "url_image_stamp", false, "URL_IMAGE_STAMP");
        public final static Property Url_image_thumb = new Property(5, String.class, "url_image_thumb", false, "URL_IMAGE_THUMB");
        public final static Property Stamp_category_id = new Property(6, String.class, "stamp_category_id", false, "STAMP_CATEGORY_ID");
    }


    public StampEntityDao(DaoConfig config) {
        super(config);
    }
    
    public StampEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it
        // against an existing table does not raise an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // STAMP_ID is TEXT PRIMARY KEY NOT NULL while every other column is nullable TEXT, which
        // is why only the key is bound and read without a null check below.
        db.execSQL("CREATE TABLE " + constraint + "'tbl_stamp' (" + //
                "'STAMP_ID' TEXT PRIMARY KEY NOT NULL ," + // 0: stamp_id
                "'STAMP_NAME' TEXT," + // 1: stamp_name
                "'LOCALPATH_IMAGE_STAMP' TEXT," + // 2: localpath_image_stamp
                "'LOCALPATH_IMAGE_THUMB' TEXT," + // 3: localpath_image_thumb
                "'URL_IMAGE_STAMP' TEXT," + // 4: url_image_stamp
                "'URL_IMAGE_THUMB' TEXT," + // 5: url_image_thumb
                "'STAMP_CATEGORY_ID' TEXT);"); // 6: stamp_category_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'tbl_stamp'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, StampEntity entity) {
        // Nullable fields below are skipped when null, so clearing first makes each skipped index
        // bind as NULL instead of keeping a value left from an earlier use of the statement.
        stmt.clearBindings();
        // The save hook runs before any getter is read, so values it sets are the ones written.
        entity.onBeforeSave();
 
        // The key is bound unconditionally, and Android's bindString rejects null, so stamp_id
        // must be set before the entity is saved.
        stmt.bindString(1, entity.getStamp_id());
 
        String stamp_name = entity.getStamp_name();
        if (stamp_name != null) {
            stmt.bindString(2, stamp_name);
        }
 
        String localpath_image_stamp = entity.getLocalpath_image_stamp();
        if (localpath_image_stamp != null) {
            stmt.bindString(3, localpath_image_stamp);
        }
 
        String localpath_image_thumb = entity.getLocalpath_image_thumb();
        if (localpath_image_thumb != null) {
            stmt.bindString(4, localpath_image_thumb);
        }
 
        String url_image_stamp = entity.getUrl_image_stamp();
        if (url_image_stamp != null) {
            stmt.bindString(5, url_image_stamp);
        }
 
        String url_image_thumb = entity.getUrl_image_thumb();
        if (url_image_thumb != null) {
            stmt.bindString(6, url_image_thumb);
        }
 
        String stamp_category_id = entity.getStamp_category_id();
        if (stamp_category_id != null) {
            stmt.bindString(7, stamp_category_id);
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public StampEntity readEntity(Cursor cursor, int offset) {
        // Reads the seven columns starting at offset in ordinal order; with offset 2, stamp_name
        // comes from cursor column 3 and stamp_category_id from column 8, and a NULL cell yields a
        // null field.
        StampEntity entity = new StampEntity( //
            cursor.getString(offset + 0), // stamp_id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // stamp_name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // localpath_image_stamp
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // localpath_image_thumb
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // url_image_stamp
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // url_image_thumb
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6) // stamp_category_id
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, StampEntity entity, int offset) {
        // Same mapping as the constructor-based overload, applied through setters to refill an
        // existing instance; every field, the key included, is overwritten.
        entity.setStamp_id(cursor.getString(offset + 0));
        entity.setStamp_name(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setLocalpath_image_stamp(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setLocalpath_image_thumb(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setUrl_image_stamp(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setUrl_image_thumb(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setStamp_category_id(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(StampEntity entity, long rowId) {
        // The key is the TEXT stamp_id rather than the SQLite rowid, so the rowId from the insert
        // is ignored and the entity keeps its own id.
        return entity.getStamp_id();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(StampEntity entity) {
        if(entity != null) {
            return entity.getStamp_id();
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
