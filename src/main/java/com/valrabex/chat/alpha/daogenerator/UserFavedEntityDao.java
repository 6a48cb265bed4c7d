/*
 * Maps UserFavedEntity objects to rows of the SQLite table tbl_user_faved for the greenDAO
 * framework. createTable and dropTable manage the table, bindValues writes an entity's four string
 * fields into a statement, and the readEntity methods rebuild an entity from a cursor row. The
 * column order in the CREATE statement, the Property ordinals, the cursor offsets and the 1-based
 * bind indices must all agree, so a change to one needs the same change to the others. The text
 * key USER_FAVED_ID is supplied by the caller, not generated by SQLite.
 */
package com.valrabex.chat.alpha.daogenerator;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.Property;

/**
 * DAO for table tbl_user_faved.
 */
public class UserFavedEntityDao extends AbstractDao<UserFavedEntity, String> {

	public static final String TABLENAME = "tbl_user_faved";

	/**
	 * Properties of entity UserFavedEntity.<br/>
	 * All class properties are accessible here to use them with queries.
	 */
	public static class Properties {
		/**
		 * Ordinal is the column's position in the table, the true flag marks User_faved_id as the
		 * primary key, and the last argument is the column name used in queries.
		 */
		public final static Property User_faved_id = new Property(0,
				String.class, "user_faved_id", true, "USER_FAVED_ID");
		public final static Property User_id = new Property(1, String.class,
				"user_id", false, "USER_ID");
		public final static Property Favorite_id = new Property(2, String.class,
				"favorite_id", false, "FAVORITE_ID");
		public final static Property Photo_favorite = new Property(3,
				String.class, "photo_favorite", false, "PHOTO_FAVORITE");
	};

	public UserFavedEntityDao(DaoConfig config) {
		super(config);
	}

	public UserFavedEntityDao(DaoConfig config, DaoSession daoSession) {
		super(config, daoSession);
	}

	/** Creates the underlying database table. */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		// With ifNotExists true the SQL becomes CREATE TABLE IF NOT EXISTS 'tbl_user_faved' (...),
		// so calling it against an existing table does nothing instead of failing.
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		db.execSQL("CREATE TABLE " + constraint + "'tbl_user_faved' (" + //
				"'USER_FAVED_ID' TEXT PRIMARY KEY NOT NULL ," + // 0:
																// user_faved_id
				"'USER_ID' TEXT," + // 1: user_id
				"'FAVORITE_ID' TEXT," + // 2: favorite_id
				"'PHOTO_FAVORITE' TEXT);"); // 3: photo_favorite
	}

	/** Drops the underlying database table. */
	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "")
				+ "'tbl_user_faved'";
		db.execSQL(sql);
	}

	/** @inheritdoc */
	@Override
	protected void bindValues(SQLiteStatement stmt, UserFavedEntity entity) {
		// Clearing first matters because the statement is reused: a null field is skipped below,
		// so without this it would keep the previous entity's value instead of becoming NULL.
		stmt.clearBindings();
		entity.onBeforeSave();

		String user_faved_id = entity.getUser_faved_id();
		if (user_faved_id != null) {
			// Bind indices are 1-based, one above the cursor column, so property 0 goes to index
			// 1.
			stmt.bindString(1, user_faved_id);
		}

		String user_id = entity.getUser_id();
		if (user_id != null) {
			stmt.bindString(2, user_id);
		}

		String favorite_id = entity.getFavorite_id();
		if (favorite_id != null) {
			stmt.bindString(3, favorite_id);
		}

		String photo_favorite = entity.getPhoto_favorite();
		if (photo_favorite != null) {
			stmt.bindString(4, photo_favorite);
		}
	}

	@Override
	public String readKey(Cursor cursor, int offset) {
		return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
	}

	/** @inheritdoc */
	@Override
	public UserFavedEntity readEntity(Cursor cursor, int offset) {
		UserFavedEntity entity = new UserFavedEntity( //
				cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // user_faved_id
				cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // user_id
				cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // favorite_id
				cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // photo_favorite
		);
		return entity;
	}

	/** @inheritdoc */
	@Override
	public void readEntity(Cursor cursor, UserFavedEntity entity, int offset) {
		entity.setUser_faved_id(cursor.isNull(offset + 0) ? null : cursor
				.getString(offset + 0));
		entity.setUser_id(cursor.isNull(offset + 1) ? null : cursor
				.getString(offset + 1));
		entity.setFavorite_id(cursor.isNull(offset + 2) ? null : cursor
				.getString(offset + 2));
		entity.setPhoto_favorite(cursor.isNull(offset + 3) ? null : cursor
				.getString(offset + 3));
	}

	/** @inheritdoc */
	@Override
	protected String updateKeyAfterInsert(UserFavedEntity entity,
			long rowId) {
		// The SQLite rowId is ignored because the key is the caller's own text id.
		return entity.getUser_faved_id();
	}

	/** @inheritdoc */
	@Override
	public String getKey(UserFavedEntity entity) {
		return entity != null ? entity.getUser_faved_id() : null;
	}

	/** @inheritdoc */
	@Override
	protected boolean isEntityUpdateable() {
		return true;
	}

}
