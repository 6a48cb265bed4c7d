package com.valrabex.chat.alpha.daogenerator;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.Property;

/**
 * DAO for table "tbl_article", keyed by the String id_article.
 */
public class ArticleEntityDao extends AbstractDao<ArticleEntity, String> {

	public static final String TABLENAME = "tbl_article";

	/**
	 * Properties of entity ArticleEntity.<br/>
	 * Ordinal N is the cursor column offset + N and the bind index N + 1; keep in step with
	 * createTable and the full ArticleEntity constructor.
	 */
	public static class Properties {
		public final static Property Id_article = new Property(0, String.class, "id_article", true, "ID_ARTICLE");
		public final static Property Article_date = new Property(1, java.util.Date.class, "article_date", false, "ARTICLE_DATE");
		public final static Property Link = new Property(2, String.class, "link", false, "LINK");
		public final static Property Title = new Property(3, String.class, "title", false, "TITLE");
		public final static Property Summary = new Property(4, String.class, "summary", false, "SUMMARY");
		public final static Property Url_image = new Property(5, String.class, "url_image", false, "URL_IMAGE");
		public final static Property Room_id = new Property(6, String.class, "room_id", false, "ROOM_ID");
	};

	public ArticleEntityDao(DaoConfig config) {
		super(config);
	}

	public ArticleEntityDao(DaoConfig config, DaoSession daoSession) {
		super(config, daoSession);
	}

	/** Creates the underlying database table. */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		db.execSQL("CREATE TABLE " + constraint + "'tbl_article' (" + //
				"'ID_ARTICLE' TEXT PRIMARY KEY NOT NULL ," + // 0: id_article
				"'ARTICLE_DATE' INTEGER," + // 1: article_date
				"'LINK' TEXT," + // 2: link
				"'TITLE' TEXT," + // 3: title
				"'SUMMARY' TEXT," + // 4: summary
				"'URL_IMAGE' TEXT," + // 5: url_image
				"'ROOM_ID' TEXT);"); // 6: room_id
	}

	/** Drops the underlying database table. */
	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'tbl_article'";
		db.execSQL(sql);
	}

	/** @inheritdoc */
	@Override
	protected void bindValues(SQLiteStatement stmt, ArticleEntity entity) {
		// Cleared because the statement is reused; a null field then binds NULL, not the previous
		// entity's value.
		stmt.clearBindings();
		entity.onBeforeSave();

		// The key column is NOT NULL, so id_article must be set before saving.
		stmt.bindString(1, entity.getId_article());

		java.util.Date article_date = entity.getArticle_date();
		if (article_date != null) {
			stmt.bindLong(2, article_date.getTime());
		}

		String link = entity.getLink();
		if (link != null) {
			stmt.bindString(3, link);
		}

		String title = entity.getTitle();
		if (title != null) {
			stmt.bindString(4, title);
		}

		String summary = entity.getSummary();
		if (summary != null) {
			stmt.bindString(5, summary);
		}

		String url_image = entity.getUrl_image();
		if (url_image != null) {
			stmt.bindString(6, url_image);
		}

		String room_id = entity.getRoom_id();
		if (room_id != null) {
			stmt.bindString(7, room_id);
		}
	}

	/** @inheritdoc */
	@Override
	public String readKey(Cursor cursor, int offset) {
		return cursor.getString(offset + 0);
	}

	/** @inheritdoc */
	@Override
	public ArticleEntity readEntity(Cursor cursor, int offset) {
		ArticleEntity entity = new ArticleEntity( //
				cursor.getString(offset + 0), // id_article
				cursor.isNull(offset + 1) ? null : new java.util.Date(cursor.getLong(offset + 1)), // article_date
				cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // link
				cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // title
				cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // summary
				cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // url_image
				cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6) // room_id
		);
		return entity;
	}

	/** @inheritdoc */
	@Override
	public void readEntity(Cursor cursor, ArticleEntity entity, int offset) {
		entity.setId_article(cursor.getString(offset + 0));
		entity.setArticle_date(cursor.isNull(offset + 1) ? null : new java.util.Date(cursor.getLong(offset + 1)));
		entity.setLink(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
		entity.setTitle(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
		entity.setSummary(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
		entity.setUrl_image(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
		entity.setRoom_id(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
	}

	/** @inheritdoc */
	@Override
	protected String updateKeyAfterInsert(ArticleEntity entity, long rowId) {
		// The key is the id_article the entity already holds, so the SQLite rowId is not used.
		return entity.getId_article();
	}

	/** @inheritdoc */
	@Override
	public String getKey(ArticleEntity entity) {
		return entity != null ? entity.getId_article() : null;
	}

	/** @inheritdoc */
	@Override
	protected boolean isEntityUpdateable() {
		return true;
	}

}
