/*
 * Maps UserRecentPlayedEntity objects to rows of tbl_user_recent_played for greenDAO. Besides the
 * text columns it converts two types: the last-played Date is stored as an INTEGER of epoch
 * milliseconds, and the Boolean now-playing flag as an INTEGER 1 or 0, with a null in either field
 * kept as NULL. bindValues and both readEntity methods must apply the same conversions at the same
 * positions as the Property list and createTable, or stored values will be read back wrong.
 */
package com.valrabex.chat.alpha.daogenerator;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.Property;

import java.util.Date;

/**
 * DAO for table tbl_user_recent_played.
 */
public class UserRecentPlayedEntityDao extends
		AbstractDao<UserRecentPlayedEntity, String> {

	public static final String TABLENAME = "tbl_user_recent_played";

	/**
	 * Properties of entity UserRecentPlayedEntity.<br/>
	 * All class properties are accessible here to use them with queries.
	 */
	public static class Properties {
		public final static Property Recent_played_id = new Property(0,
				String.class, "recent_played_id", true, "RECENT_PLAYED_ID");
		/**
		 * Date.class here goes with the INTEGER LASTPLAYED column, which holds milliseconds rather
		 * than text.
		 */
		public final static Property Lastplayed = new Property(1, Date.class,
				"lastplayed", false, "LASTPLAYED");
		public final static Property Jid = new Property(2, String.class, "jid",
				false, "JID");
		public final static Property Recent_game_id = new Property(3,
				String.class, "recent_game_id", false, "RECENT_GAME_ID");
		public final static Property Is_nowplaying = new Property(4,
				Boolean.class, "is_nowplaying", false, "IS_NOWPLAYING");
	};

	public UserRecentPlayedEntityDao(DaoConfig config) {
		super(config);
	}

	public UserRecentPlayedEntityDao(DaoConfig config, DaoSession daoSession) {
		super(config, daoSession);
	}

	/** Creates the underlying database table. */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		db.execSQL("CREATE TABLE "
				+ constraint
				+ "'tbl_user_recent_played' (" + //
				"'RECENT_PLAYED_ID' TEXT PRIMARY KEY NOT NULL ," + // 0:
																	// recent_played_id
				"'LASTPLAYED' INTEGER," + // 1: lastplayed
				"'JID' TEXT," + // 2: jid
				"'RECENT_GAME_ID' TEXT," + // 3: recent_game_id
				"'IS_NOWPLAYING' INTEGER);"); // 4: is_nowplaying
	}

	/** Drops the underlying database table. */
	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "")
				+ "'tbl_user_recent_played'";
		db.execSQL(sql);
	}

	/** @inheritdoc */
	@Override
	protected void bindValues(SQLiteStatement stmt,
			UserRecentPlayedEntity entity) {
		stmt.clearBindings();
		entity.onBeforeSave();
		// recent_played_id is bound without a null check, so it must be set first, because
		// Android's bindString rejects null and the column is NOT NULL.
		stmt.bindString(1, entity.getRecent_played_id());

		java.util.Date lastplayed = entity.getLastplayed();
		if (lastplayed != null) {
			// getTime gives milliseconds since the epoch, so new Date(1000) is stored as 1000;
			// readEntity reverses this with new Date(getLong).
			stmt.bindLong(2, lastplayed.getTime());
		}

		String jid = entity.getJid();
		if (jid != null) {
			stmt.bindString(3, jid);
		}

		String recent_game_id = entity.getRecent_game_id();
		if (recent_game_id != null) {
			stmt.bindString(4, recent_game_id);
		}

		Boolean is_nowplaying = entity.getIs_nowplaying();
		if (is_nowplaying != null) {
			// true is stored as 1 and false as 0; a null flag is left unbound and so becomes NULL
			// after clearBindings.
			stmt.bindLong(5, is_nowplaying ? 1L : 0L);
		}
	}

	@Override
	public String readKey(Cursor cursor, int offset) {
		return cursor.getString(offset + 0);
	}

	/** @inheritdoc */
	@Override
	public UserRecentPlayedEntity readEntity(Cursor cursor, int offset) {
		UserRecentPlayedEntity entity = new UserRecentPlayedEntity( //
				cursor.getString(offset + 0), // recent_played_id
				cursor.isNull(offset + 1) ? null : new java.util.Date(
						cursor.getLong(offset + 1)), // lastplayed
				cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // jid
				cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // recent_game_id
				cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0 // is_nowPlaying
		);
		return entity;
	}

	/** @inheritdoc */
	@Override
	public void readEntity(Cursor cursor, UserRecentPlayedEntity entity,
			int offset) {
		// Unlike updateNotNull in the entity base, this overwrites every field, so a NULL column
		// sets the field to null.
		entity.setRecent_played_id(cursor.getString(offset + 0));
		entity.setLastplayed(cursor.isNull(offset + 1) ? null
				: new java.util.Date(cursor.getLong(offset + 1)));
		entity.setJid(cursor.isNull(offset + 2) ? null : cursor
				.getString(offset + 2));
		entity.setRecent_game_id(cursor.isNull(offset + 3) ? null : cursor
				.getString(offset + 3));
		// Any nonzero value reads as true, so a stored 2 gives true; only NULL gives null.
		entity.setIs_nowplaying(cursor.isNull(offset + 4) ? null : cursor
				.getShort(offset + 4) != 0);
	}

	/** @inheritdoc */
	@Override
	protected String updateKeyAfterInsert(UserRecentPlayedEntity entity,
			long rowId) {
		return entity.getRecent_played_id();
	}

	/** @inheritdoc */
	@Override
	public String getKey(UserRecentPlayedEntity entity) {
		// A null entity yields a null key instead of throwing.
		return entity != null ? entity.getRecent_played_id() : null;
	}

	/** @inheritdoc */
	@Override
	protected boolean isEntityUpdateable() {
		return true;
	}

}
