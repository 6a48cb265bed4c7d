package com.valrabex.chat.alpha.daogenerator;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.Property;

/**
 * DAO for table "tbl_city", keyed by the String city_id.
 */
public class CityEntityDao extends AbstractDao<CityEntity, String> {

	public static final String TABLENAME = "tbl_city";

	/**
	 * Properties of entity CityEntity.<br/>
	 * Ordinal N is the cursor column offset + N and the bind index N + 1; keep in step with
	 * createTable and the full CityEntity constructor.
	 */
	public static class Properties {
		public final static Property City_id = new Property(0, String.class, "city_id", true, "CITY_ID");
		public final static Property City_name = new Property(1, String.class, "city_name", false, "CITY_NAME");
		public final static Property Province_id = new Property(2, String.class, "province_id", false, "PROVINCE_ID");
	};

	public CityEntityDao(DaoConfig config) {
		super(config);
	}

	public CityEntityDao(DaoConfig config, DaoSession daoSession) {
		super(config, daoSession);
	}

	/** Creates the underlying database table. */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		db.execSQL("CREATE TABLE " + constraint + "'tbl_city' (" + //
				"'CITY_ID' TEXT PRIMARY KEY NOT NULL ," + // 0: city_id
				"'CITY_NAME' TEXT," + // 1: city_name
				"'PROVINCE_ID' TEXT);"); // 2: province_id
	}

	/** Drops the underlying database table. */
	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'tbl_city'";
		db.execSQL(sql);
	}

	/** @inheritdoc */
	@Override
	protected void bindValues(SQLiteStatement stmt, CityEntity entity) {
		// Cleared because the statement is reused; a null field then binds NULL, not the previous
		// entity's value.
		stmt.clearBindings();
		entity.onBeforeSave();

		// The key column is NOT NULL, so city_id must be set before saving.
		stmt.bindString(1, entity.getCity_id());

		String city_name = entity.getCity_name();
		if (city_name != null) {
			stmt.bindString(2, city_name);
		}

		String province_id = entity.getProvince_id();
		if (province_id != null) {
			stmt.bindString(3, province_id);
		}
	}

	/** @inheritdoc */
	@Override
	public String readKey(Cursor cursor, int offset) {
		return cursor.getString(offset + 0);
	}

	/** @inheritdoc */
	@Override
	public CityEntity readEntity(Cursor cursor, int offset) {
		CityEntity entity = new CityEntity( //
				cursor.getString(offset + 0), // city_id
				cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // city_name
				cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // province_id
		);
		return entity;
	}

	/** @inheritdoc */
	@Override
	public void readEntity(Cursor cursor, CityEntity entity, int offset) {
		entity.setCity_id(cursor.getString(offset + 0));
		entity.setCity_name(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
		entity.setProvince_id(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
	}

	/** @inheritdoc */
	@Override
	protected String updateKeyAfterInsert(CityEntity entity, long rowId) {
		// The key is the city_id the entity already holds, so the SQLite rowId is not used.
		return entity.getCity_id();
	}

	/** @inheritdoc */
	@Override
	public String getKey(CityEntity entity) {
		return entity != null ? entity.getCity_id() : null;
	}

	/** @inheritdoc */
	@Override
	protected boolean isEntityUpdateable() {
		return true;
	}

}
