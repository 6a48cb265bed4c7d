/*
 * Maps UserEntity to the SQLite table tbl_user through greenDAO's AbstractDao, with the jid string
 * as primary key. The Properties ordinals, the CREATE TABLE column order, the bind indices and the
 * cursor offsets all follow the same 0 to 18 sequence. Inserting or reordering a column means
 * changing every one of these in step, along with the UserEntityBase constructor. Dates are stored
 * as epoch milliseconds, Booleans as 0 or 1, and the request type and presence as their integer
 * ordinals.
 */
package com.valrabex.chat.alpha.daogenerator;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.Property;

import java.util.Date;

public class UserEntityDao extends AbstractDao<UserEntity, String> {

    public static final String TABLENAME = "tbl_user";

    /**
     * Each property's ordinal equals its column position in the table and its cursor offset from
     * the row start. Only Jid is flagged as the primary key.
     */
    public static class Properties {
        public final static Property Fullname = new Property(0, String.class, "fullname", false, "FULLNAME");
        public final static Property Qeonid = new Property(1, String.class, "qeonid", false, "QEONID");
        public final static Property Birthdate = new Property(2, java.util.Date.class, "birthdate", false, "BIRTHDATE");
        public final static Property Gender = new Property(3, Integer.class, "gender", false, "GENDER");
        public final static Property Url_photo = new Property(4, String.class, "url_photo", false, "URL_PHOTO");
        public final static Property Localpath_photo = new Property(5, String.class, "localpath_photo", false, "LOCALPATH_PHOTO");
        public final static Property Jid = new Property(6, String.class, "jid", true, "JID");
        public final static Property Isself = new Property(7, Boolean.class, "isself", false, "ISSELF");
        public final static Property User_id = new Property(8, String.class, "user_id", false, "USER_ID");
        public final static Property Status = new Property(9, String.class, "status", false, "STATUS");
        public final static Property __request_type = new Property(10, Integer.class, "__request_type", false, "__REQUEST_TYPE");
        public final static Property __presence = new Property(11, Integer.class, "__presence", false, "__PRESENCE");
        public final static Property Bio = new Property(12, String.class, "bio", false, "BIO");
        public final static Property Is_look = new Property(13, Boolean.class, "is_look", false, "IS_LOOK");
        public final static Property City_id = new Property(14, String.class, "city_id", false, "CITY_ID");
        public final static Property User_qash = new Property(15, String.class, "user_qash", false, "USER_QASH");
        public final static Property Last_seen = new Property(16, String.class, "last_seen", false, "LAST_SEEN");
        public final static Property Public_status = new Property(17, String.class, "public_status", false, "PUBLIC_STATUS");
        public final static Property Lapak_user = new Property(18, String.class, "lapak_user", false, "LAPAK_USER");
    }


    public UserEntityDao(DaoConfig config) {
        super(config);
    }

    public UserEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, running this against an existing table is a no-op instead of an
        // SQL error.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // The column order here defines the positions that bindValues (ordinal plus one) and
        // readEntity (offset plus ordinal) rely on.
        db.execSQL("CREATE TABLE " + constraint + "'tbl_user' (" + //
                "'FULLNAME' TEXT," + // 0: fullname
                "'QEONID' TEXT," + // 1: qeonid
                "'BIRTHDATE' INTEGER," + // 2: birthdate
                "'GENDER' INTEGER," + // 3: gender
                "'URL_PHOTO' TEXT," + // 4: url_photo
                "'LOCALPATH_PHOTO' TEXT," + // 5: localpath_photo
                "'JID' TEXT PRIMARY KEY NOT NULL ," + // 6: jid
                "'ISSELF' INTEGER," + // 7: isself
                "'USER_ID' TEXT," + // 8: user_id
                "'STATUS' TEXT," + // 9: status
                "'__REQUEST_TYPE' INTEGER," + // 10: __request_type
                "'__PRESENCE' INTEGER," + // 11: __presence
                "'BIO' TEXT," + // 12: bio
                "'IS_LOOK' INTEGER," + // 13: is_look
                "'CITY_ID' TEXT," + // 14: city_id
                "'USER_QASH' TEXT," + // 15: user_qash
                "'LAST_SEEN' TEXT," +
                "'PUBLIC_STATUS' TEXT," +
                "'LAPAK_USER' TEXT);"); // 18: lapak_user
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a missing table raises an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'tbl_user'";
        db.execSQL(sql);
    }

    /**
     * @inheritdoc
     */
    @Override
    protected void bindValues(SQLiteStatement stmt, UserEntity entity) {
        // A reused statement could still hold values from the previous entity. Clearing first
        // means every null field below, which is skipped, is written as SQL NULL.
        stmt.clearBindings();

        // Gives the entity its pre-save hook before any field is read.
        entity.onBeforeSave();

        String fullname = entity.getFullname();
        if (fullname != null) {
            // SQLite bind indices are 1-based, so each column's index is its property ordinal plus
            // one. For example, fullname with ordinal 0 binds at 1.
            stmt.bindString(1, fullname);
        }

        String qeonid = entity.getQeonid();
        if (qeonid != null) {
            stmt.bindString(2, qeonid);
        }

        java.util.Date birthdate = entity.getBirthdate();
        if (birthdate != null) {
            // A Date is stored as getTime() milliseconds, and readEntity rebuilds it with new
            // Date(long).
            stmt.bindLong(3, birthdate.getTime());
        }

        Integer gender = entity.getGender();
        if (gender != null) {
            stmt.bindLong(4, gender);
        }

        String url_photo = entity.getUrl_photo();
        if (url_photo != null) {
            stmt.bindString(5, url_photo);
        }

        String localpath_photo = entity.getLocalpath_photo();
        if (localpath_photo != null) {
            stmt.bindString(6, localpath_photo);
        }
        // Bound without a null check because JID is the NOT NULL primary key.
        stmt.bindString(7, entity.getJid());

        Boolean isself = entity.getIsself();
        if (isself != null) {
            // A Boolean becomes 1 or 0. readEntity treats any non-zero short as true and NULL as
            // null.
            stmt.bindLong(8, isself ? 1L : 0L);
        }

        String user_id = entity.getUser_id();
        if (user_id != null) {
            stmt.bindString(9, user_id);
        }

        String status = entity.getStatus();
        if (status != null) {
            stmt.bindString(10, status);
        }

        Integer __request_type = entity.get__request_type();
        if (__request_type != null) {
            // Stores the raw ordinal field, not the cached enum. An entity whose request type was
            // set through setRequest_type already has this integer updated.
            stmt.bindLong(11, __request_type);
        }

        Integer __presence = entity.get__presence();
        if (__presence != null) {
            stmt.bindLong(12, __presence);
        }

        String bio = entity.getBio();
        if (bio != null) {
            stmt.bindString(13, bio);
        }

        Boolean is_look = entity.getIs_look();
        if (is_look != null) {
            stmt.bindLong(14, is_look ? 1L : 0L);
        }

        String city_id = entity.getCity_id();
        if (city_id != null) {
            stmt.bindString(15, city_id);
        }

        String user_qash = entity.getUser_qash();
        if (user_qash != null) {
            stmt.bindString(16, user_qash);
        }
        String last_seen = entity.getLast_seen();
        if (last_seen != null) {
            stmt.bindString(17, last_seen);
        }
        String public_status = entity.getPublic_status();
        if (public_status != null) {
            stmt.bindString(18, public_status);
        }
        String lapak_user = entity.getLapak_user();
        if (lapak_user != null) {
            stmt.bindString(19, lapak_user);
        }
    }

    /**
     * @inheritdoc
     */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is the JID column at ordinal 6, relative to the offset where this entity's
        // columns start in the cursor.
        return cursor.getString(offset + 6);
    }

    /**
     * @inheritdoc
     */
    @Override
    public UserEntity readEntity(Cursor cursor, int offset) {
        // A NULL column gives a null field, except jid, which is read directly because the schema
        // forbids NULL there.
        UserEntity entity = new UserEntity( //
                cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // fullname
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // qeonid
                cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)), // birthdate
                cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // gender
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // url_photo
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // localpath_photo
                cursor.getString(offset + 6), // jid
                cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0, // isself
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // user_id
                cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // status
                cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10), // __request_type
                cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11), // __presence
                cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // bio
                cursor.isNull(offset + 13) ? null : cursor.getShort(offset + 13) != 0, // is_look
                cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // city_id
                cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // user_qash
                cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), //last_seen
                cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), //public_status
                cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18) //lapak_user
        );
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, UserEntity entity, int offset) {
        // Refreshes an existing instance in place with the same offsets as the constructor path.
        // Columns that are NULL overwrite the fields with null.
        entity.setFullname(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setQeonid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setBirthdate(cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)));
        entity.setGender(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setUrl_photo(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setLocalpath_photo(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setJid(cursor.getString(offset + 6));
        entity.setIsself(cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0);
        entity.setUser_id(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setStatus(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        // Uses the integer setters, which drop any cached enum so it is decoded again from the
        // refreshed value.
        entity.set__request_type(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
        entity.set__presence(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
        entity.setBio(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setIs_look(cursor.isNull(offset + 13) ? null : cursor.getShort(offset + 13) != 0);
        entity.setCity_id(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setUser_qash(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setLast_seen(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setPublic_status(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setLapak_user(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
    }

    /**
     * @inheritdoc
     */
    @Override
    protected String updateKeyAfterInsert(UserEntity entity, long rowId) {
        // The key is the jid string, so the SQLite rowId of the insert is ignored.
        return entity.getJid();
    }

    /**
     * @inheritdoc
     */
    @Override
    public String getKey(UserEntity entity) {
        // A null entity yields a null key instead of throwing.
        if (entity != null) {
            return entity.getJid();
        } else {
            return null;
        }
    }

    /**
     * @inheritdoc
     */
    @Override
    protected boolean isEntityUpdateable() {
        // Returning true tells AbstractDao that instances of this entity may be changed in place.
        return true;
    }

}
