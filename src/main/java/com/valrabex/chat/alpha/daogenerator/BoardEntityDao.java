package com.valrabex.chat.alpha.daogenerator;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.Property;

/**
 * DAO for table "tbl_board", keyed by the String board_id.
 */
public class BoardEntityDao extends AbstractDao<BoardEntity, String> {

	public static final String TABLENAME = "tbl_board";

	/**
	 * Properties of entity BoardEntity.<br/>
	 * Ordinal N is the cursor column offset + N and the bind index N + 1; keep in step with
	 * createTable and the full BoardEntity constructor.
	 */
	public static class Properties {
		public final static Property Board_id = new Property(0, String.class, "board_id", true, "BOARD_ID");
		public final static Property Createdate = new Property(1, java.util.Date.class, "createdate", false, "CREATEDATE");
		public final static Property Board_name = new Property(2, String.class, "board_name", false, "BOARD_NAME");
		public final static Property Favourite_id = new Property(3, String.class, "favourite_id", false, "FAVOURITE_ID");
	};

	public BoardEntityDao(DaoConfig config) {
		super(config);
	}

	public BoardEntityDao(DaoConfig config, DaoSession daoSession) {
		super(config, daoSession);
	}

	/** Creates the underlying database table. */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		db.execSQL("CREATE TABLE " + constraint + "'tbl_board' (" + //
				"'BOARD_ID' TEXT PRIMARY KEY NOT NULL ," + // 0: board_id
				"'CREATEDATE' INTEGER," + // 1: createdate
				"'BOARD_NAME' TEXT," + // 2: board_name
				"'FAVOURITE_ID' TEXT);"); // 3: favourite_id
	}

	/** Drops the underlying database table. */
	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'tbl_board'";
		db.execSQL(sql);
	}

	/** @inheritdoc */
	@Override
	protected void bindValues(SQLiteStatement stmt, BoardEntity entity) {
		// Cleared because the statement is reused; a null field then binds NULL, not the previous
		// entity's value.
		stmt.clearBindings();
		entity.onBeforeSave();

		// The key column is NOT NULL, so board_id must be set before saving.
		stmt.bindString(1, entity.getBoard_id());

		java.util.Date createdate = entity.getCreatedate();
		if (createdate != null) {
			stmt.bindLong(2, createdate.getTime());
		}

		String board_name = entity.getBoard_name();
		if (board_name != null) {
			stmt.bindString(3, board_name);
		}

		String favourite_id = entity.getFavourite_id();
		if (favourite_id != null) {
			stmt.bindString(4, favourite_id);
		}
	}

	/** @inheritdoc */
	@Override
	public String readKey(Cursor cursor, int offset) {
		return cursor.getString(offset + 0);
	}

	/** @inheritdoc */
	@Override
	public BoardEntity readEntity(Cursor cursor, int offset) {
		BoardEntity entity = new BoardEntity( //
				cursor.getString(offset + 0), // board_id
				cursor.isNull(offset + 1) ? null : new java.util.Date(cursor.getLong(offset + 1)), // createdate
				cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // board_name
				cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // favourite_id
		);
		return entity;
	}

	/** @inheritdoc */
	@Override
	public void readEntity(Cursor cursor, BoardEntity entity, int offset) {
		entity.setBoard_id(cursor.getString(offset + 0));
		entity.setCreatedate(cursor.isNull(offset + 1) ? null : new java.util.Date(cursor.getLong(offset + 1)));
		entity.setBoard_name(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
		entity.setFavourite_id(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
	}

	/** @inheritdoc */
	@Override
	protected String updateKeyAfterInsert(BoardEntity entity, long rowId) {
		// The key is the board_id the entity already holds, so the SQLite rowId is not used.
		return entity.getBoard_id();
	}

	/** @inheritdoc */
	@Override
	public String getKey(BoardEntity entity) {
		return entity != null ? entity.getBoard_id() : null;
	}

	/** @inheritdoc */
	@Override
	protected boolean isEntityUpdateable() {
		return true;
	}

}
