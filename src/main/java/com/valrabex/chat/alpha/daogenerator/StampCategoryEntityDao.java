/*
 * greenDAO mapping between StampCategoryEntity and the SQLite table tbl_stamp_category, keyed by
 * the id_category string. createTable and dropTable manage the schema. bindValues writes an entity
 * into the insert or update statement, and both readEntity overloads and readKey read a cursor row
 * back. One column order ties the Properties ordinals, the CREATE TABLE columns, the bind indices
 * (ordinal + 1) and the cursor offsets (offset + ordinal) together, so a column added or moved
 * must change all four the same way. Dates pass through as epoch milliseconds and Booleans as 0 or
 * 1.
 */
package com.valrabex.chat.alpha.daogenerator;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.Property;

import java.util.Date;

/** DAO for table "tbl_stamp_category". */
public class StampCategoryEntityDao extends AbstractDao<StampCategoryEntity, String> {

	/**
	 * Table name used by the library; createTable and dropTable repeat the same literal rather
	 * than using this constant.
	 */
	public static final String TABLENAME = "tbl_stamp_category";

	/** Properties of entity StampCategoryEntity.<br/>
	 * Can be used for QueryBuilder and for referencing column names.
	 */
	public static class Properties {
		/**
		 * Each Property carries its ordinal, Java type, field name, primary-key flag and column
		 * name. The ordinal must equal the column's position in CREATE TABLE and its cursor
		 * offset.
		 */
		public final static Property Id_category = new Property(0, String.class, "id_category", true, "ID_CATEGORY");
		public final static Property By = new Property(1, String.class, "by", false, "BY");
		public final static Property Createddate = new Property(2, Date.class, "createddate", false, "CREATEDDATE");
		public final static Property Index_position = new Property(3, Integer.class, "index_position", false, "INDEX_POSITION");
		public final static Property Is_downloaded = new Property(4, Boolean.class, "is_downloaded", false, "IS_DOWNLOADED");
		public final static Property Lastupdate = new Property(5, Date.class, "lastupdate", false, "LASTUPDATE");
		public final static Property Localstamp = new Property(6, String.class, "localstamp", false, "LOCALSTAMP");
		public final static Property Localstampthumb = new Property(7, String.class, "localstampthumb", false, "LOCALSTAMPTHUMB");
		public final static Property Localtabicon = new Property(8, String.class, "localtabicon", false, "LOCALTABICON");
		public final static Property Name = new Property(9, String.class, "name", false, "NAME");
		public final static Property Url_stamp = new Property(10, String.class, "url_stamp", false, "URL_STAMP");
		public final static Property Url_stamp_thumb = new Property(11, String.class, "url_stamp_thumb", false, "URL_STAMP_THUMB");
		public final static Property Url_tabicon = new Property(12, String.class, "url_tabicon", false, "URL_TABICON");
		public final static Property Stamp_count = new Property(13, Integer.class, "stamp_count", false, "STAMP_COUNT");
	};

	/**
	 * Creates the DAO without a session.
	 */
	public StampCategoryEntityDao(DaoConfig config) {
		super(config);
	}

	/**
	 * Same as above, but also attached to the given DaoSession.
	 */
	public StampCategoryEntityDao(DaoConfig config, DaoSession daoSession) {
		super(config, daoSession);
	}

	/** Creates the underlying database table. */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		// With ifNotExists true, the statement becomes CREATE TABLE IF NOT EXISTS, so running it
		// on an existing schema does not fail.
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		// Dates, the Boolean and the integers all use INTEGER columns. Only ID_CATEGORY is
		// declared NOT NULL, so the table accepts a row whose other columns are all NULL.
		db.execSQL("CREATE TABLE " + constraint + "'tbl_stamp_category' (" + //
				"'ID_CATEGORY' TEXT PRIMARY KEY NOT NULL ," + // 0: id_category
				"'BY' TEXT," + // 1: by
				"'CREATEDDATE' INTEGER," + // 2: createddate
				"'INDEX_POSITION' INTEGER," + // 3: index_position
				"'IS_DOWNLOADED' INTEGER," + // 4: is_downloaded
				"'LASTUPDATE' INTEGER," + // 5: lastupdate
				"'LOCALSTAMP' TEXT," + // 6: localstamp
				"'LOCALSTAMPTHUMB' TEXT," + // 7: localstampthumb
				"'LOCALTABICON' TEXT," + // 8: localtabicon
				"'NAME' TEXT," + // 9: name
				"'URL_STAMP' TEXT," + // 10: url_stamp
				"'URL_STAMP_THUMB' TEXT," + // 11: url_stamp_thumb
				"'URL_TABICON' TEXT," + // 12: url_tabicon
				"'STAMP_COUNT' INTEGER);"); // 13: stamp_count
	}

	/** Drops the underlying database table. */
	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		// With ifExists false, dropping a missing table makes execSQL throw an SQLException.
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'tbl_stamp_category'";
		db.execSQL(sql);
	}

	/** @inheritdoc */
	@Override
	protected void bindValues(SQLiteStatement stmt, StampCategoryEntity entity) {
		// The statement may be reused across entities and null fields are skipped below. Without
		// clearing, a null field would keep the value bound for the previous entity instead of
		// becoming NULL.
		stmt.clearBindings();

		// Runs the entity hook first, so any field it sets is included in what gets bound.
		entity.onBeforeSave();
		// The key is bound without a null check, and Android's bindString throws
		// IllegalArgumentException on null. The id must therefore be set before an insert or
		// update.
		stmt.bindString(1, entity.getId_category());

		String by = entity.getBy();
		if (by != null) {
			stmt.bindString(2, by);
		}

		Date createddate = entity.getCreateddate();
		if (createddate != null) {
			// Stored as milliseconds since the epoch; for example, new Date(1000L) is written as
			// 1000 and read back as the same instant.
			stmt.bindLong(3, createddate.getTime());
		}

		Integer index_position = entity.getIndex_position();
		if (index_position != null) {
			stmt.bindLong(4, index_position);
		}

		Boolean is_downloaded = entity.getIs_downloaded();
		if (is_downloaded != null) {
			// true binds 1 and false binds 0; readEntity turns any non-zero value back into true.
			stmt.bindLong(5, is_downloaded ? 1L : 0L);
		}

		Date lastupdate = entity.getLastupdate();
		if (lastupdate != null) {
			stmt.bindLong(6, lastupdate.getTime());
		}

		String localstamp = entity.getLocalstamp();
		if (localstamp != null) {
			stmt.bindString(7, localstamp);
		}

		String localstampthumb = entity.getLocalstampthumb();
		if (localstampthumb != null) {
			stmt.bindString(8, localstampthumb);
		}

		String localtabicon = entity.getLocaltabicon();
		if (localtabicon != null) {
			stmt.bindString(9, localtabicon);
		}

		String name = entity.getName();
		if (name != null) {
			stmt.bindString(10, name);
		}

		String url_stamp = entity.getUrl_stamp();
		if (url_stamp != null) {
			stmt.bindString(11, url_stamp);
		}

		String url_stamp_thumb = entity.getUrl_stamp_thumb();
		if (url_stamp_thumb != null) {
			stmt.bindString(12, url_stamp_thumb);
		}

		String url_tabicon = entity.getUrl_tabicon();
		if (url_tabicon != null) {
			stmt.bindString(13, url_tabicon);
		}

		Integer stamp_count = entity.getStamp_count();
		if (stamp_count != null) {
			stmt.bindLong(14, stamp_count);
		}
	}

	/** @inheritdoc */
	@Override
	public String readKey(Cursor cursor, int offset) {
		// Column offset+0 holds ID_CATEGORY, which is the key.
		return cursor.getString(offset + 0);
	}

	/** @inheritdoc */
	@Override
	public StampCategoryEntity readEntity(Cursor cursor, int offset) {
		// offset is the cursor index of this entity's first column, so field n is read at offset +
		// n. The id is read without an isNull check; every other column maps NULL to a null field.
		StampCategoryEntity entity = new StampCategoryEntity( //
				cursor.getString(offset + 0), // id_category
				cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // by
				cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)), // createddate
				cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // index_position
				cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0, // is_downloaded
				cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)), // lastupdate
				cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // localstamp
				cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // localstampthumb
				cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // localtabicon
				cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // name
				cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // url_stamp
				cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // url_stamp_thumb
				cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // url_tabicon
				cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13) // stamp_count
		);
		return entity;
	}

	/** @inheritdoc */
	@Override
	public void readEntity(Cursor cursor, StampCategoryEntity entity, int offset) {
		// Unlike updateNotNull, this sets every field, including setting null where a column is
		// NULL, so earlier values in the entity are always replaced.
		entity.setId_category(cursor.getString(offset + 0));
		entity.setBy(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
		entity.setCreateddate(cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)));
		entity.setIndex_position(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
		entity.setIs_downloaded(cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0);
		entity.setLastupdate(cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)));
		entity.setLocalstamp(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
		entity.setLocalstampthumb(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
		entity.setLocaltabicon(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
		entity.setName(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
		entity.setUrl_stamp(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
		entity.setUrl_stamp_thumb(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
		entity.setUrl_tabicon(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
		entity.setStamp_count(cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13));
	}

	/** @inheritdoc */
	@Override
	protected String updateKeyAfterInsert(StampCategoryEntity entity, long rowId) {
		// The key is the entity's own string id, so the SQLite rowId from the insert is not used.
		return entity.getId_category();
	}

	/** @inheritdoc */
	@Override
	public String getKey(StampCategoryEntity entity) {
		// A null entity yields a null key instead of throwing.
		if (entity != null) {
			return entity.getId_category();
		} else {
			return null;
		}
	}

	/** @inheritdoc */
	@Override
	protected boolean isEntityUpdateable() {
		// Returning true lets the library treat entities of this type as updateable.
		return true;
	}

}
