/*
 * Maps FavouriteEntity objects to rows of the SQLite table tbl_favourite through greenDAO's
 * AbstractDao, keyed by the text column FAVOURITE_ID. The static createTable and dropTable build
 * and remove the schema. On writes the base class calls bindValues to fill a prepared statement,
 * and on reads it calls readKey and readEntity with a column offset into the cursor. Four places
 * share one column order: the Properties ordinals, the CREATE TABLE list, the bind indices
 * (ordinal plus one) and the cursor offsets. An added or reordered column must change all four
 * together.
 */
package com.valrabex.chat.alpha.daogenerator;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.Property;

/**
 * The second type argument makes the primary key a String, so keys come from the entity's
 * favourite_id field rather than from SQLite's row id.
 */
public class FavouriteEntityDao extends AbstractDao<FavouriteEntity, String> {

    public static final String TABLENAME = "tbl_favourite";

    /**
     * Properties of entity FavouriteEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property holds an ordinal, Java type, field name, primary-key flag and column name;
         * the ordinal equals the cursor offset used in readEntity, and only Favourite_id has the
         * key flag set.
         */
        public final static Property Favourite_id = new Property(0, String.class, "favourite_id", true, "FAVOURITE_ID");
        public final static Property Favourite_jid = new Property(1, String.class, "favourite_jid", false, "FAVOURITE_JID");
        public final static Property Favourite_name = new Property(2, String.class, "favourite_name", false, "FAVOURITE_NAME");
        public final static Property Localpath_image = new Property(3, String.class, "localpath_image", false, "LOCALPATH_IMAGE");
        public final static Property Url_image = new Property(4, String.class, "url_image", false, "URL_IMAGE");
        /**
         * __type and Idx_position are Integer fields stored as INTEGER; Isfave and Is_look are
         * Boolean fields but are also stored as INTEGER, as 1 or 0.
         */
        public final static Property __type = new Property(5, Integer.class, "__type", false, "__TYPE");
        public final static Property Isfave = new Property(6, Boolean.class, "isfave", false, "ISFAVE");
        public final static Property Description_fave = new Property(7, String.class, "description_fave", false, "DESCRIPTION_FAVE");
        public final static Property Genre = new Property(8, String.class, "genre", false, "GENRE");
        public final static Property Idx_position = new Property(9, Integer.class, "idx_position", false, "IDX_POSITION");
        public final static Property Is_look = new Property(10, Boolean.class, "is_look", false, "IS_LOOK");
        public final static Property Username = new Property(11, String.class, "username", false, "USERNAME");
        public final static Property Board_id = new Property(12, String.class, "board_id", false, "BOARD_ID");
    };


    public FavouriteEntityDao(DaoConfig config) {
        super(config);
    }
    public FavouriteEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS 'tbl_favourite'
        // (...), so running it against an existing schema does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'tbl_favourite' (" + //
                "'FAVOURITE_ID' TEXT PRIMARY KEY NOT NULL ," + // 0: favourite_id
                "'FAVOURITE_JID' TEXT," + // 1: favourite_jid
                "'FAVOURITE_NAME' TEXT," + // 2: favourite_name
                "'LOCALPATH_IMAGE' TEXT," + // 3: localpath_image
                "'URL_IMAGE' TEXT," + // 4: url_image
                "'__TYPE' INTEGER," + // 5: __type
                "'ISFAVE' INTEGER," + // 6: isfave
                "'DESCRIPTION_FAVE' TEXT," + // 7: description_fave
                "'GENRE' TEXT," + // 8: genre
                "'IDX_POSITION' INTEGER," + // 9: idx_position
                "'IS_LOOK' INTEGER," + // 10: is_look
                "'USERNAME' TEXT," + // 11: username
                "'BOARD_ID' TEXT);"); // 12: board_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there makes execSQL throw an
        // SQLException.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'tbl_favourite'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, FavouriteEntity entity) {
        // Clearing first resets every parameter to NULL, so any nullable field skipped below is
        // written as NULL rather than keeping a value bound earlier on the same statement.
        stmt.clearBindings();
        // The save hook runs before any getter is read, so the values it sets are the ones that
        // get written.
        entity.onBeforeSave();
 
        // The key is bound without a null check; SQLiteStatement.bindString throws
        // IllegalArgumentException on null, so favourite_id must be set before saving.
        stmt.bindString(1, entity.getFavourite_id());
 
        String favourite_jid = entity.getFavourite_jid();
        if (favourite_jid != null) {
            stmt.bindString(2, favourite_jid);
        }
 
        String favourite_name = entity.getFavourite_name();
        if (favourite_name != null) {
            stmt.bindString(3, favourite_name);
        }
 
        String localpath_image = entity.getLocalpath_image();
        if (localpath_image != null) {
            stmt.bindString(4, localpath_image);
        }
 
        String url_image = entity.getUrl_image();
        if (url_image != null) {
            stmt.bindString(5, url_image);
        }
 
        Integer __type = entity.get__type();
        if (__type != null) {
            // The Integer is unboxed and widened to long, so a __type of 3 is stored as 3.
            stmt.bindLong(6, __type);
        }
 
        Boolean isfave = entity.getIsfave();
        if (isfave != null) {
            // True is stored as 1 and false as 0, while a null Boolean leaves the column NULL, so
            // all three states survive a round trip.
            stmt.bindLong(7, isfave ? 1l: 0l);
        }
 
        String description_fave = entity.getDescription_fave();
        if (description_fave != null) {
            stmt.bindString(8, description_fave);
        }
 
        String genre = entity.getGenre();
        if (genre != null) {
            stmt.bindString(9, genre);
        }
 
        Integer idx_position = entity.getIdx_position();
        if (idx_position != null) {
            stmt.bindLong(10, idx_position);
        }
 
        Boolean is_look = entity.getIs_look();
        if (is_look != null) {
            stmt.bindLong(11, is_look ? 1l: 0l);
        }
 
        String username = entity.getUsername();
        if (username != null) {
            stmt.bindString(12, username);
        }
 
        String board_id = entity.getBoard_id();
        if (board_id != null) {
            stmt.bindString(13, board_id);
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key column is read without an isNull check, relying on the NOT NULL constraint on
        // FAVOURITE_ID; offset is the index of this table's first column in the cursor.
        return cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public FavouriteEntity readEntity(Cursor cursor, int offset) {
        // Each nullable column is tested with isNull first so that a NULL column becomes a null
        // field rather than a default value; the arguments must follow the entity constructor's
        // parameter order, which is the column order.
        FavouriteEntity entity = new FavouriteEntity( //
            cursor.getString(offset + 0), // favourite_id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // favourite_jid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // favourite_name
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // localpath_image
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // url_image
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // __type
            cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0, // isfave
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // description_fave
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // genre
            cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9), // idx_position
            cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0, // is_look
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // username
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12) // board_id
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, FavouriteEntity entity, int offset) {
        // This overload refills an existing instance instead of constructing one, setting all
        // thirteen fields from the same offsets, nulls included, so no stale value is left behind.
        entity.setFavourite_id(cursor.getString(offset + 0));
        entity.setFavourite_jid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setFavourite_name(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setLocalpath_image(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setUrl_image(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.set__type(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        // Any non-zero stored value reads as true, so both 1 and 2 give true and only 0 gives
        // false.
        entity.setIsfave(cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0);
        entity.setDescription_fave(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setGenre(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setIdx_position(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
        entity.setIs_look(cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0);
        entity.setUsername(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setBoard_id(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(FavouriteEntity entity, long rowId) {
        // The key is the entity's own string, so the SQLite row id passed in is not used.
        return entity.getFavourite_id();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(FavouriteEntity entity) {
        // A null entity yields a null key rather than an exception.
        if(entity != null) {
            return entity.getFavourite_id();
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
