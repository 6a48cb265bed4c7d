/*
 * Maps GroupChatEntity objects to tbl_group_chat through greenDAO's AbstractDao, keyed by the text
 * column GROUP_CHAT_JID. createTable and dropTable manage the schema. bindValues fills write
 * statements with parameter indices one above each Property ordinal, and readKey and the two
 * readEntity methods read the same columns back from a cursor offset. The Date and Boolean fields
 * are both stored as INTEGER and converted on the way in and out.
 */
package com.valrabex.chat.alpha.daogenerator;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.Property;

import java.util.Date;

public class GroupChatEntityDao extends AbstractDao<GroupChatEntity, String> {

    public static final String TABLENAME = "tbl_group_chat";

    /**
     * Properties of entity GroupChatEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Group_chat_jid = new Property(0, String.class, "group_chat_jid", true, "GROUP_CHAT_JID");
        public final static Property Group_chat_id = new Property(1, String.class, "group_chat_id", false, "GROUP_CHAT_ID");
        public final static Property Group_chat_image = new Property(2, String.class, "group_chat_image", false, "GROUP_CHAT_IMAGE");
        public final static Property Group_chat_name = new Property(3, String.class, "group_chat_name", false, "GROUP_CHAT_NAME");
        /**
         * A Date at the entity level, but an INTEGER column holding milliseconds since the epoch.
         */
        public final static Property Createddate_groupchat = new Property(4, Date.class, "createddate_groupchat", false, "CREATEDDATE_GROUPCHAT");
        public final static Property Is_mute = new Property(5, Boolean.class, "is_mute", false, "IS_MUTE");
    };


    public GroupChatEntityDao(DaoConfig config) {
        super(config);
    }
    
    public GroupChatEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The column list order must match the Property ordinals, since reads use fixed offsets.
        db.execSQL("CREATE TABLE " + constraint + "'tbl_group_chat' (" + //
                "'GROUP_CHAT_JID' TEXT PRIMARY KEY NOT NULL ," + // 0: group_chat_jid
                "'GROUP_CHAT_ID' TEXT," + // 1: group_chat_id
                "'GROUP_CHAT_IMAGE' TEXT," + // 2: group_chat_image
                "'GROUP_CHAT_NAME' TEXT," + // 3: group_chat_name
                "'CREATEDDATE_GROUPCHAT' INTEGER," + // 4: createddate_groupchat
                "'IS_MUTE' INTEGER);"); // 5: is_mute
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'tbl_group_chat'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, GroupChatEntity entity) {
        // Clearing first leaves every skipped nullable field as NULL rather than a value from an
        // earlier bind.
        stmt.clearBindings();
        entity.onBeforeSave();
 
        // The jid key has no null check, so it must be set before saving; bindString rejects null
        // with IllegalArgumentException.
        stmt.bindString(1, entity.getGroup_chat_jid());
 
        String group_chat_id = entity.getGroup_chat_id();
        if (group_chat_id != null) {
            stmt.bindString(2, group_chat_id);
        }
 
        String group_chat_image = entity.getGroup_chat_image();
        if (group_chat_image != null) {
            stmt.bindString(3, group_chat_image);
        }
 
        String group_chat_name = entity.getGroup_chat_name();
        if (group_chat_name != null) {
            stmt.bindString(4, group_chat_name);
        }
 
        Date createddate_groupchat = entity.getCreateddate_groupchat();
        if (createddate_groupchat != null) {
            // Dates are written as milliseconds from getTime(), so a date 1500 ms after the epoch
            // is stored as 1500.
            stmt.bindLong(5, createddate_groupchat.getTime());
        }
 
        Boolean is_mute = entity.getIs_mute();
        if (is_mute != null) {
            // True is stored as 1 and false as 0; null leaves the column NULL.
            stmt.bindLong(6, is_mute ? 1l: 0l);
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // Reads the key without an isNull check, relying on the NOT NULL key column.
        return cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public GroupChatEntity readEntity(Cursor cursor, int offset) {
        // Rebuilds the Date from the stored long, so 1500 becomes new Date(1500), and reads
        // is_mute as true for any non-zero value; nullable columns are checked with isNull so that
        // NULL stays null.
        GroupChatEntity entity = new GroupChatEntity( //
            cursor.getString(offset + 0), // group_chat_jid
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // group_chat_id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // group_chat_image
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // group_chat_name
            cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)), // createddate_groupchat
            cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0 // is_mute
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, GroupChatEntity entity, int offset) {
        // Refills an existing instance in place, overwriting all six fields, nulls included.
        entity.setGroup_chat_jid(cursor.getString(offset + 0));
        entity.setGroup_chat_id(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setGroup_chat_image(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setGroup_chat_name(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCreateddate_groupchat(cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)));
        entity.setIs_mute(cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(GroupChatEntity entity, long rowId) {
        // The string key already lives on the entity, so the SQLite row id is ignored.
        return entity.getGroup_chat_jid();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(GroupChatEntity entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getGroup_chat_jid();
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
