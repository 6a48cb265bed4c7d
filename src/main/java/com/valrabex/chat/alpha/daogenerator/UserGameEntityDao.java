/*
 * Maps UserGameEntity objects to rows of tbl_user_game for greenDAO, with the same create, drop,
 * bind and read steps as the favorites DAO. Unlike that DAO, it treats GAME_ID as always present:
 * bindValues binds it without a null check, and readKey and readEntity read it without isNull.
 * Column order, Property ordinals, cursor offsets and bind indices (ordinal plus one) must stay
 * aligned.
 */
package com.valrabex.chat.alpha.daogenerator;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.Property;

/**
 * DAO for table tbl_user_game.
 */
public class UserGameEntityDao extends AbstractDao<UserGameEntity, String> {

	public static final String TABLENAME = "tbl_user_game";

	/**
	 * Properties of entity UserGameEntity.<br/>
	 * All class properties are accessible here to use them with queries.
	 */
	public static class Properties {
		/**
		 * Ordinal 0 with the true flag marks Game_id as the primary key; the ordinals follow the
		 * column order in createTable.
		 */
		public final static Property Game_id = new Property(0, String.class,
				"game_id", true, "GAME_ID");
		public final static Property Game_name = new Property(1, String.class,
				"game_name", false, "GAME_NAME");
		public final static Property Link = new Property(2, String.class,
				"link", false, "LINK");
		public final static Property Url_image = new Property(3, String.class,
				"url_image", false, "URL_IMAGE");
	};

	public UserGameEntityDao(DaoConfig config) {
		super(config);
	}

	public UserGameEntityDao(DaoConfig config, DaoSession daoSession) {
		super(config, daoSession);
	}

	/** Creates the underlying database table. */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		db.execSQL("CREATE TABLE " + constraint + "'tbl_user_game' (" + //
				"'GAME_ID' TEXT PRIMARY KEY NOT NULL ," + // 0: game_id
				"'GAME_NAME' TEXT," + // 1: game_name
				"'LINK' TEXT," + // 2: link
				"'URL_IMAGE' TEXT);"); // 3: url_image
	}

	/** Drops the underlying database table. */
	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		// With ifExists false, dropping a missing table makes SQLite raise an error.
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "")
				+ "'tbl_user_game'";
		db.execSQL(sql);
	}

	/** @inheritdoc */
	@Override
	protected void bindValues(SQLiteStatement stmt, UserGameEntity entity) {
		// Clearing is needed because optional fields that are null are left unbound and must end
		// up NULL rather than keeping values from the previous bind.
		stmt.clearBindings();
		entity.onBeforeSave();
		// game_id must be non-null here, because Android's bindString rejects null and the column
		// is NOT NULL.
		stmt.bindString(1, entity.getGame_id());

		String game_name = entity.getGame_name();
		if (game_name != null) {
			stmt.bindString(2, game_name);
		}

		String link = entity.getLink();
		if (link != null) {
			stmt.bindString(3, link);
		}

		String url_image = entity.getUrl_image();
		if (url_image != null) {
			stmt.bindString(4, url_image);
		}
	}

	@Override
	public String readKey(Cursor cursor, int offset) {
		return cursor.getString(offset + 0);
	}

	/** @inheritdoc */
	@Override
	public UserGameEntity readEntity(Cursor cursor, int offset) {
		// With offset 0, cursor columns 0 to 3 map to game_id, game_name, link and url_image; a
		// nonzero offset is used when these columns sit after others in the row.
		UserGameEntity entity = new UserGameEntity( //
				cursor.getString(offset + 0), // game_id
				cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // game_name
				cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // link
				cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // url_image
		);
		return entity;
	}

	/** @inheritdoc */
	@Override
	public void readEntity(Cursor cursor, UserGameEntity entity, int offset) {
		entity.setGame_id(cursor.getString(offset + 0));
		entity.setGame_name(cursor.isNull(offset + 1) ? null : cursor
				.getString(offset + 1));
		entity.setLink(cursor.isNull(offset + 2) ? null : cursor
				.getString(offset + 2));
		entity.setUrl_image(cursor.isNull(offset + 3) ? null : cursor
				.getString(offset + 3));
	}

	/** @inheritdoc */
	@Override
	protected String updateKeyAfterInsert(UserGameEntity entity,
			long rowId) {
		// Returns the caller-set text key; the SQLite rowId is not used.
		return entity.getGame_id();
	}

	/** @inheritdoc */
	@Override
	public String getKey(UserGameEntity entity) {
		return entity != null ? entity.getGame_id() : null;
	}

	/** @inheritdoc */
	@Override
	protected boolean isEntityUpdateable() {
		return true;
	}

}
