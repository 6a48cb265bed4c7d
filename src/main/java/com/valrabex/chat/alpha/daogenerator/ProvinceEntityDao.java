/*
 * Maps ProvinceEntity objects to the tbl_province SQLite table through greenDAO's AbstractDao,
 * keyed by the text province_id. Static helpers create and drop the table. The overrides bind an
 * entity's fields into a statement and read rows back from a cursor, either into a new entity or
 * into an existing one. Index 0 is the key and index 1 the name in Properties, the table
 * definition and the cursor offsets alike.
 */
package com.valrabex.chat.alpha.daogenerator;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.Property;

/** 
 * DAO for table "tbl_province".
*/
public class ProvinceEntityDao extends AbstractDao<ProvinceEntity, String> {

    public static final String TABLENAME = "tbl_province";

    /**
     * Properties of entity ProvinceEntity.<br/>
     * 
     */
    public static class Properties {
        /**
         * The first argument is the column position the cursor readers use, and true marks this
         * property as the primary key.
         */
        public final static Property Province_id = new Property(0, String.class, "province_id", true, "PROVINCE_ID");
        public final static Property Province_name = new Property(1, String.class, "province_name", false, "PROVINCE_NAME");
    };


    public ProvinceEntityDao(DaoConfig config) {
        super(config);
    }
    
    public ProvinceEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'tbl_province' (" + //
                "'PROVINCE_ID' TEXT PRIMARY KEY NOT NULL ," + // 0: province_id
                "'PROVINCE_NAME' TEXT);"); // 1: province_name
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'tbl_province'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, ProvinceEntity entity) {
        // The statement is reused across entities, so clearing it first makes a null field go in
        // as SQL NULL instead of the previous entity's value; bind positions start at 1, one above
        // the column index.
        stmt.clearBindings();
        entity.onBeforeSave();
        
        String province_id = entity.getProvince_id();
        if (province_id != null) {
            stmt.bindString(1, province_id);
        }
 
        String province_name = entity.getProvince_name();
        if (province_name != null) {
            stmt.bindString(2, province_name);
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // offset lets this table's columns start anywhere in the cursor row; the key sits at
        // offset + 0.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public ProvinceEntity readEntity(Cursor cursor, int offset) {
        ProvinceEntity entity = new ProvinceEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // province_id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1) // province_name
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ProvinceEntity entity, int offset) {
        // Overwrites both fields of an existing entity in place, using the same offsets as the
        // constructor form above.
        entity.setProvince_id(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setProvince_name(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(ProvinceEntity entity, long rowId) {
        // The key is the text province_id supplied by the entity, so the SQLite rowId is ignored.
        return entity.getProvince_id();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(ProvinceEntity entity) {
        if(entity != null) {
            return entity.getProvince_id();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
    
    // KEEP METHODS - put your custom methods here
    // KEEP METHODS END
}
