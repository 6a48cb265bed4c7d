/*
 * Converts MessageEntity objects to and from rows of tbl_message. Properties, createTable,
 * bindValues and both readEntity methods share one column order: the column with ordinal N is
 * bound at statement index N + 1 and read at cursor offset + N. Dates are stored as epoch
 * milliseconds and buzz as 0 or 1, and any nullable field left null is written as SQL NULL and
 * read back as null. The key is the message_id the entity already holds, so inserting never
 * assigns one.
 */
package com.valrabex.chat.alpha.daogenerator;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.Property;

/**
 * Maps MessageEntity to tbl_message, keyed by the String message_id. Status and content type are
 * stored as enum ordinals in __STATUS and __MESSAGE_TYPE. New columns go at the end: the
 * message manager reads "SELECT *" rows by position.
 */
public class MessageEntityDao extends AbstractDao<MessageEntity, String> {

	/**
	 * The same name is also written literally into the createTable and dropTable SQL, so renaming
	 * the table means changing all three.
	 */
	public static final String TABLENAME = "tbl_message";

	/**
	 * Properties of entity MessageEntity.<br/>
	 * Ordinal N is the cursor column offset + N and the bind index N + 1; keep in step with
	 * createTable and the full MessageEntity constructor.
	 */
	public static class Properties {
		/**
		 * The fourth argument true marks this as the primary key, matching the NOT NULL MESSAGE_ID
		 * column.
		 */
		public final static Property Message_id = new Property(0, String.class, "message_id", true, "MESSAGE_ID");
		public final static Property Message_content = new Property(1, String.class, "message_content", false, "MESSAGE_CONTENT");
		/**
		 * Integer properties map to INTEGER columns and come back through getInt.
		 */
		public final static Property __status = new Property(2, Integer.class, "__status", false, "__STATUS");
		/**
		 * Date properties map to INTEGER columns holding getTime() milliseconds, not text.
		 */
		public final static Property Message_date = new Property(3, java.util.Date.class, "message_date", false, "MESSAGE_DATE");
		public final static Property __message_type = new Property(4, Integer.class, "__message_type", false, "__MESSAGE_TYPE");
		public final static Property Url_media = new Property(5, String.class, "url_media", false, "URL_MEDIA");
		public final static Property Localpath_media = new Property(6, String.class, "localpath_media", false, "LOCALPATH_MEDIA");
		public final static Property Article_id = new Property(7, String.class, "article_id", false, "ARTICLE_ID");
		public final static Property Stamp_id = new Property(8, String.class, "stamp_id", false, "STAMP_ID");
		public final static Property From_user = new Property(9, String.class, "from_user", false, "FROM_USER");
		public final static Property To_user = new Property(10, String.class, "to_user", false, "TO_USER");
		public final static Property Thumbnail = new Property(11, String.class, "thumbnail", false, "THUMBNAIL");
		/**
		 * Boolean property stored as INTEGER 0 or 1, since SQLite has no boolean type.
		 */
		public final static Property Buzz = new Property(12, Boolean.class, "buzz", false, "BUZZ");
		public final static Property Local_time = new Property(13, java.util.Date.class, "local_time", false, "LOCAL_TIME");
		public final static Property Room_id = new Property(14, String.class, "room_id", false, "ROOM_ID");
		public final static Property Board_id = new Property(15, String.class, "board_id", false, "BOARD_ID");
	};

	public MessageEntityDao(DaoConfig config) {
		super(config);
	}

	public MessageEntityDao(DaoConfig config, DaoSession daoSession) {
		super(config, daoSession);
	}

	/** Creates the underlying database table. */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		// With ifNotExists true an existing table is left as it is, so columns added to this
		// layout later would not appear in it.
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		// Only MESSAGE_ID is NOT NULL; every other column accepts NULL, which the null checks in
		// bindValues rely on.
		db.execSQL("CREATE TABLE " + constraint + "'tbl_message' (" + //
				"'MESSAGE_ID' TEXT PRIMARY KEY NOT NULL ," + // 0: message_id
				"'MESSAGE_CONTENT' TEXT," + // 1: message_content
				"'__STATUS' INTEGER," + // 2: __status
				"'MESSAGE_DATE' INTEGER," + // 3: message_date
				"'__MESSAGE_TYPE' INTEGER," + // 4: __message_type
				"'URL_MEDIA' TEXT," + // 5: url_media
				"'LOCALPATH_MEDIA' TEXT," + // 6: localpath_media
				"'ARTICLE_ID' TEXT," + // 7: article_id
				"'STAMP_ID' TEXT," + // 8: stamp_id
				"'FROM_USER' TEXT," + // 9: from_user
				"'TO_USER' TEXT," + // 10: to_user
				"'THUMBNAIL' TEXT," + // 11: thumbnail
				"'BUZZ' INTEGER," + // 12: buzz
				"'LOCAL_TIME' INTEGER," + // 13: local_time
				"'ROOM_ID' TEXT," + // 14: room_id
				"'BOARD_ID' TEXT);"); // 15: board_id
	}

	/** Drops the underlying database table. */
	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'tbl_message'";
		// With ifExists false, execSQL throws an SQLException when the table is absent.
		db.execSQL(sql);
	}

	/** @inheritdoc */
	@Override
	protected void bindValues(SQLiteStatement stmt, MessageEntity entity) {
		// Cleared because the statement is reused; a null field then binds NULL, not the previous
		// entity's value.
		stmt.clearBindings();
		// Runs before any getter, so whatever an override changes on the entity is what gets
		// bound.
		entity.onBeforeSave();

		// The key column is NOT NULL, so message_id must be set before saving.
		stmt.bindString(1, entity.getMessage_id());

		String message_content = entity.getMessage_content();
		if (message_content != null) {
			stmt.bindString(2, message_content);
		}

		Integer __status = entity.get__status();
		if (__status != null) {
			// The Integer is unboxed and widened to long for the INTEGER column.
			stmt.bindLong(3, __status);
		}

		java.util.Date message_date = entity.getMessage_date();
		if (message_date != null) {
			// Stored as milliseconds since the epoch; for example new Date(1500L) binds 1500.
			stmt.bindLong(4, message_date.getTime());
		}

		Integer __message_type = entity.get__message_type();
		if (__message_type != null) {
			// Bound exactly like __status; for example a value of 3 is stored as INTEGER 3.
			stmt.bindLong(5, __message_type);
		}

		String url_media = entity.getUrl_media();
		if (url_media != null) {
			stmt.bindString(6, url_media);
		}

		String localpath_media = entity.getLocalpath_media();
		if (localpath_media != null) {
			stmt.bindString(7, localpath_media);
		}

		String article_id = entity.getArticle_id();
		if (article_id != null) {
			stmt.bindString(8, article_id);
		}

		String stamp_id = entity.getStamp_id();
		if (stamp_id != null) {
			stmt.bindString(9, stamp_id);
		}

		String from_user = entity.getFrom_user();
		if (from_user != null) {
			stmt.bindString(10, from_user);
		}

		String to_user = entity.getTo_user();
		if (to_user != null) {
			stmt.bindString(11, to_user);
		}

		String thumbnail = entity.getThumbnail();
		if (thumbnail != null) {
			stmt.bindString(12, thumbnail);
		}

		Boolean buzz = entity.getBuzz();
		if (buzz != null) {
			// true binds 1 and false binds 0; the read side turns any nonzero value back into
			// true.
			stmt.bindLong(13, buzz ? 1L : 0L);
		}

		java.util.Date local_time = entity.getLocal_time();
		if (local_time != null) {
			// Milliseconds again, so readEntity rebuilds an equal Date from the stored long.
			stmt.bindLong(14, local_time.getTime());
		}

		String room_id = entity.getRoom_id();
		if (room_id != null) {
			stmt.bindString(15, room_id);
		}

		String board_id = entity.getBoard_id();
		if (board_id != null) {
			// Index 16 is the last parameter, one more than board_id's ordinal 15.
			stmt.bindString(16, board_id);
		}
	}

	/** @inheritdoc */
	@Override
	public String readKey(Cursor cursor, int offset) {
		// The key column is NOT NULL, so unlike the other columns no isNull check is made here.
		return cursor.getString(offset + 0);
	}

	/** @inheritdoc */
	@Override
	public MessageEntity readEntity(Cursor cursor, int offset) {
		// Arguments follow the constructor's parameter order, which must match the column
		// ordinals; swapping two String columns would still compile but load values into the wrong
		// fields.
		MessageEntity entity = new MessageEntity( //
				cursor.getString(offset + 0), // message_id
				cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // message_content
				cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // __status
				cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)), // message_date
				cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // __message_type
				cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // url_media
				cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // localpath_media
				cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // article_id
				cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // stamp_id
				cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // from_user
				cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // to_user
				cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // thumbnail
				cursor.isNull(offset + 12) ? null : cursor.getShort(offset + 12) != 0, // buzz
				cursor.isNull(offset + 13) ? null : new java.util.Date(cursor.getLong(offset + 13)), // local_time
				cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // room_id
				cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15) // board_id
		);
		return entity;
	}

	/** @inheritdoc */
	@Override
	public void readEntity(Cursor cursor, MessageEntity entity, int offset) {
		// Fills an entity the caller already holds instead of building one; each NULL column
		// overwrites its field with null.
		entity.setMessage_id(cursor.getString(offset + 0));
		entity.setMessage_content(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
		entity.set__status(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
		// getLong yields the stored milliseconds, wrapped in a new Date.
		entity.setMessage_date(cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)));
		entity.set__message_type(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
		entity.setUrl_media(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
		entity.setLocalpath_media(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
		entity.setArticle_id(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
		entity.setStamp_id(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
		entity.setFrom_user(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
		entity.setTo_user(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
		entity.setThumbnail(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
		// getShort(...) != 0 maps 1 to true and 0 to false, while a NULL column stays null rather
		// than becoming false.
		entity.setBuzz(cursor.isNull(offset + 12) ? null : cursor.getShort(offset + 12) != 0);
		entity.setLocal_time(cursor.isNull(offset + 13) ? null : new java.util.Date(cursor.getLong(offset + 13)));
		entity.setRoom_id(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
		entity.setBoard_id(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
	}

	/** @inheritdoc */
	@Override
	protected String updateKeyAfterInsert(MessageEntity entity, long rowId) {
		// The key is the message_id the entity already holds, so the SQLite rowId is not used.
		return entity.getMessage_id();
	}

	/** @inheritdoc */
	@Override
	public String getKey(MessageEntity entity) {
		// A null entity yields a null key instead of throwing.
		return entity != null ? entity.getMessage_id() : null;
	}

	/** @inheritdoc */
	@Override
	protected boolean isEntityUpdateable() {
		return true;
	}

}
