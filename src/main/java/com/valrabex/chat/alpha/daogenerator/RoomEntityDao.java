/*
 * Maps RoomEntity to the tbl_room table through greenDAO's AbstractDao, keyed by the room_id
 * string. createTable and dropTable issue the DDL. bindValues writes an entity's fields into a
 * prepared statement for insert or update, and both readEntity variants turn a cursor row back
 * into fields, all in the column order listed in Properties. Dates travel as epoch milliseconds,
 * booleans as 1 or 0, and the room type as its enum ordinal.
 */
package com.valrabex.chat.alpha.daogenerator;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.Property;

public class RoomEntityDao extends AbstractDao<RoomEntity, String> {

	public static final String TABLENAME = "tbl_room";

	/**
	 * Properties of entity RoomEntity.<br/>
	 * Can be used for QueryBuilder and for referencing column names.
	 */
	public static class Properties {
		/**
		 * Ordinals 0 to 4 are the column positions in CREATE TABLE and the cursor offsets in
		 * readEntity; plus one, they are the bind indices in bindValues. Changing one without the
		 * others misaligns every column.
		 */
		public final static Property Room_id = new Property(0, String.class, "room_id", true, "ROOM_ID");
		public final static Property Room_title = new Property(1, String.class, "room_title", false, "ROOM_TITLE");
		public final static Property Createddate_room = new Property(2, java.util.Date.class, "createddate_room",
				false, "CREATEDDATE_ROOM");
		public final static Property __room_type = new Property(3, Integer.class, "__room_type", false, "__ROOM_TYPE");
		public final static Property Is_look = new Property(4, Boolean.class, "is_look", false, "IS_LOOK");
	};

	public RoomEntityDao(DaoConfig config) {
		super(config);
	}

	public RoomEntityDao(DaoConfig config, DaoSession daoSession) {
		super(config, daoSession);
	}

	/** Creates the underlying database table. */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		// With ifNotExists true, the statement becomes CREATE TABLE IF NOT EXISTS 'tbl_room' and
		// does nothing when the table already exists.
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		db.execSQL("CREATE TABLE " + constraint + "'tbl_room' (" +
				"'ROOM_ID' TEXT PRIMARY KEY NOT NULL ," + // 0: room_id
				"'ROOM_TITLE' TEXT," + // 1: room_title
				"'CREATEDDATE_ROOM' INTEGER," + // 2: createddate_room
				"'__ROOM_TYPE' INTEGER," + // 3: __room_type
				"'IS_LOOK' INTEGER);"); // 4: is_look
	}

	/** Drops the underlying database table. */
	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'tbl_room'";
		db.execSQL(sql);
	}

	/** @inheritdoc */
	@Override
	protected void bindValues(SQLiteStatement stmt, RoomEntity entity) {
		// Clearing first matters because nullable fields are bound only when present, and an
		// unbound parameter is NULL. A value from a previously bound row cannot carry over into
		// this one.
		stmt.clearBindings();
		entity.onBeforeSave();
 
		// room_id must be non-null here: it is the NOT NULL primary key and is bound without a
		// check.
		stmt.bindString(1, entity.getRoom_id());
 
		String room_title = entity.getRoom_title();
		if (room_title != null) {
			stmt.bindString(2, room_title);
		}
 
		java.util.Date createddate_room = entity.getCreateddate_room();
		if (createddate_room != null) {
			stmt.bindLong(3, createddate_room.getTime());
		}
 
		Integer __room_type = entity.get__room_type();
		if (__room_type != null) {
			stmt.bindLong(4, __room_type.intValue());
		}
 
		Boolean is_look = entity.getIs_look();
		if (is_look != null) {
			stmt.bindLong(5, is_look ? 1L : 0L);
		}
	}

	/** @inheritdoc */
	@Override
	public String readKey(Cursor cursor, int offset) {
		return cursor.getString(offset + 0);
	}

	/** @inheritdoc */
	@Override
	public RoomEntity readEntity(Cursor cursor, int offset) {
		RoomEntity entity = new RoomEntity( //
				cursor.getString(offset + 0), // room_id
				cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // room_title
				cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)), // createddate_room
				cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // __room_type
				cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0 // is_look
		);
		return entity;
	}

	/** @inheritdoc */
	@Override
	public void readEntity(Cursor cursor, RoomEntity entity, int offset) {
		entity.setRoom_id(cursor.getString(offset + 0));
		entity.setRoom_title(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
		entity.setCreateddate_room(cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)));
		// Goes through the setter so the cached enum in RoomEntityBase is reset to match the new
		// integer.
		entity.set__room_type(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
		entity.setIs_look(cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0);
	}

	/** @inheritdoc */
	@Override
	protected String updateKeyAfterInsert(RoomEntity entity, long rowId) {
		// The key is the text room_id the caller set, so the SQLite rowId plays no part.
		return entity.getRoom_id();
	}

	/** @inheritdoc */
	@Override
	public String getKey(RoomEntity entity) {
		return entity != null ? entity.getRoom_id() : null;
	}

	/** @inheritdoc */
	@Override
	protected boolean isEntityUpdateable() {
		return true;
	}
}
