/*
 * Concrete tbl_article entity that ArticleEntityDao builds; all fields live in ArticleEntityBase.
 */
package com.valrabex.chat.alpha.daogenerator;

import java.util.Date;

/**
 * Entity mapped to table "tbl_article".
 */
public class ArticleEntity extends ArticleEntityBase {

	/**
	 * Empty entity, filled through the setters.
	 */
	public ArticleEntity() {
	}

	public ArticleEntity(String id_article, Date article_date, String link,
			String title, String summary, String url_image, String room_id) {
		super(id_article, article_date, link, title, summary, url_image, room_id);
	}

}
