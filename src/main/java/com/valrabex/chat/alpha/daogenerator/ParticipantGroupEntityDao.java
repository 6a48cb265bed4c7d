package com.valrabex.chat.alpha.daogenerator;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.Property;

/**
 * DAO for table "tbl_participant_group", keyed by the Long rowid id.
 */
public class ParticipantGroupEntityDao extends AbstractDao<ParticipantGroupEntity, Long> {

	public static final String TABLENAME = "tbl_participant_group";

	/**
	 * Properties of entity ParticipantGroupEntity.<br/>
	 * Ordinal N is the cursor column offset + N and the bind index N + 1; keep in step with
	 * createTable and the full ParticipantGroupEntity constructor.
	 */
	public static class Properties {
		public final static Property Id = new Property(0, Long.class, "id", true, "_id");
		public final static Property Qeon_id = new Property(1, String.class, "qeon_id", false, "QEON_ID");
		public final static Property Group_id = new Property(2, String.class, "group_id", false, "GROUP_ID");
		public final static Property Jid = new Property(3, String.class, "jid", false, "JID");
		public final static Property Is_admin = new Property(4, Boolean.class, "is_admin", false, "IS_ADMIN");
		public final static Property Join_date = new Property(5, java.util.Date.class, "join_date", false, "JOIN_DATE");
		public final static Property Image = new Property(6, String.class, "image", false, "IMAGE");
	};

	public ParticipantGroupEntityDao(DaoConfig config) {
		super(config);
	}

	public ParticipantGroupEntityDao(DaoConfig config, DaoSession daoSession) {
		super(config, daoSession);
	}

	/** Creates the underlying database table. */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		db.execSQL("CREATE TABLE " + constraint + "'tbl_participant_group' (" + //
				"'_id' INTEGER PRIMARY KEY ," + // 0: id
				"'QEON_ID' TEXT," + // 1: qeon_id
				"'GROUP_ID' TEXT," + // 2: group_id
				"'JID' TEXT," + // 3: jid
				"'IS_ADMIN' INTEGER," + // 4: is_admin
				"'JOIN_DATE' INTEGER," + // 5: join_date
				"'IMAGE' TEXT);"); // 6: image
	}

	/** Drops the underlying database table. */
	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'tbl_participant_group'";
		db.execSQL(sql);
	}

	/** @inheritdoc */
	@Override
	protected void bindValues(SQLiteStatement stmt, ParticipantGroupEntity entity) {
		// Cleared because the statement is reused; a null field then binds NULL, not the previous
		// entity's value.
		stmt.clearBindings();
		entity.onBeforeSave();

		Long id = entity.getId();
		if (id != null) {
			stmt.bindLong(1, id);
		}

		String qeon_id = entity.getQeon_id();
		if (qeon_id != null) {
			stmt.bindString(2, qeon_id);
		}

		String group_id = entity.getGroup_id();
		if (group_id != null) {
			stmt.bindString(3, group_id);
		}

		String jid = entity.getJid();
		if (jid != null) {
			stmt.bindString(4, jid);
		}

		Boolean is_admin = entity.getIs_admin();
		if (is_admin != null) {
			stmt.bindLong(5, is_admin ? 1L : 0L);
		}

		java.util.Date join_date = entity.getJoin_date();
		if (join_date != null) {
			stmt.bindLong(6, join_date.getTime());
		}

		String image = entity.getImage();
		if (image != null) {
			stmt.bindString(7, image);
		}
	}

	/** @inheritdoc */
	@Override
	public Long readKey(Cursor cursor, int offset) {
		return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
	}

	/** @inheritdoc */
	@Override
	public ParticipantGroupEntity readEntity(Cursor cursor, int offset) {
		ParticipantGroupEntity entity = new ParticipantGroupEntity( //
				cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
				cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // qeon_id
				cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // group_id
				cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // jid
				cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0, // is_admin
				cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)), // join_date
				cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6) // image
		);
		return entity;
	}

	/** @inheritdoc */
	@Override
	public void readEntity(Cursor cursor, ParticipantGroupEntity entity, int offset) {
		entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
		entity.setQeon_id(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
		entity.setGroup_id(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
		entity.setJid(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
		entity.setIs_admin(cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0);
		entity.setJoin_date(cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)));
		entity.setImage(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
	}

	/** @inheritdoc */
	@Override
	protected Long updateKeyAfterInsert(ParticipantGroupEntity entity, long rowId) {
		// The key is the SQLite rowid, so a new row's id is handed back to the entity.
		entity.setId(rowId);
		return rowId;
	}

	/** @inheritdoc */
	@Override
	public Long getKey(ParticipantGroupEntity entity) {
		return entity != null ? entity.getId() : null;
	}

	/** @inheritdoc */
	@Override
	protected boolean isEntityUpdateable() {
		return true;
	}

}
