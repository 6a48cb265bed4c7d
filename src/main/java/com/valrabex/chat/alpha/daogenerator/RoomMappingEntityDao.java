package com.valrabex.chat.alpha.daogenerator;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.Property;

/**
 * DAO for table "tbl_room_mapping", keyed by the Long rowid id.
 */
public class RoomMappingEntityDao extends AbstractDao<RoomMappingEntity, Long> {

	public static final String TABLENAME = "tbl_room_mapping";

	/**
	 * Properties of entity RoomMappingEntity.<br/>
	 * Ordinal N is the cursor column offset + N and the bind index N + 1; keep in step with
	 * createTable and the full RoomMappingEntity constructor.
	 */
	public static class Properties {
		public final static Property Id = new Property(0, Long.class, "id", true, "_id");
		public final static Property Last_date_message = new Property(1, java.util.Date.class, "last_date_message", false, "LAST_DATE_MESSAGE");
		public final static Property Qeon_id = new Property(2, String.class, "qeon_id", false, "QEON_ID");
		public final static Property Room_jid = new Property(3, String.class, "room_jid", false, "ROOM_JID");
	};

	public RoomMappingEntityDao(DaoConfig config) {
		super(config);
	}

	public RoomMappingEntityDao(DaoConfig config, DaoSession daoSession) {
		super(config, daoSession);
	}

	/** Creates the underlying database table. */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		db.execSQL("CREATE TABLE " + constraint + "'tbl_room_mapping' (" + //
				"'_id' INTEGER PRIMARY KEY ," + // 0: id
				"'LAST_DATE_MESSAGE' INTEGER," + // 1: last_date_message
				"'QEON_ID' TEXT," + // 2: qeon_id
				"'ROOM_JID' TEXT);"); // 3: room_jid
	}

	/** Drops the underlying database table. */
	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'tbl_room_mapping'";
		db.execSQL(sql);
	}

	/** @inheritdoc */
	@Override
	protected void bindValues(SQLiteStatement stmt, RoomMappingEntity entity) {
		// Cleared because the statement is reused; a null field then binds NULL, not the previous
		// entity's value.
		stmt.clearBindings();
		entity.onBeforeSave();

		Long id = entity.getId();
		if (id != null) {
			stmt.bindLong(1, id);
		}

		java.util.Date last_date_message = entity.getLast_date_message();
		if (last_date_message != null) {
			stmt.bindLong(2, last_date_message.getTime());
		}

		String qeon_id = entity.getQeon_id();
		if (qeon_id != null) {
			stmt.bindString(3, qeon_id);
		}

		String room_jid = entity.getRoom_jid();
		if (room_jid != null) {
			stmt.bindString(4, room_jid);
		}
	}

	/** @inheritdoc */
	@Override
	public Long readKey(Cursor cursor, int offset) {
		return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
	}

	/** @inheritdoc */
	@Override
	public RoomMappingEntity readEntity(Cursor cursor, int offset) {
		RoomMappingEntity entity = new RoomMappingEntity( //
				cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
				cursor.isNull(offset + 1) ? null : new java.util.Date(cursor.getLong(offset + 1)), // last_date_message
				cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // qeon_id
				cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // room_jid
		);
		return entity;
	}

	/** @inheritdoc */
	@Override
	public void readEntity(Cursor cursor, RoomMappingEntity entity, int offset) {
		entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
		entity.setLast_date_message(cursor.isNull(offset + 1) ? null : new java.util.Date(cursor.getLong(offset + 1)));
		entity.setQeon_id(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
		entity.setRoom_jid(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
	}

	/** @inheritdoc */
	@Override
	protected Long updateKeyAfterInsert(RoomMappingEntity entity, long rowId) {
		// The key is the SQLite rowid, so a new row's id is handed back to the entity.
		entity.setId(rowId);
		return rowId;
	}

	/** @inheritdoc */
	@Override
	public Long getKey(RoomMappingEntity entity) {
		return entity != null ? entity.getId() : null;
	}

	/** @inheritdoc */
	@Override
	protected boolean isEntityUpdateable() {
		return true;
	}

}
