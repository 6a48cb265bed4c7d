/*
 * Plain field holder with getters and setters; ArticleEntityDao binds and reads its seven fields
 * in constructor order, with id_article first as the primary key.
 */
package com.valrabex.chat.alpha.daogenerator;

import java.util.Date;

/**
 * Holds the fields of tbl_article for ArticleEntity. room_id is the board room the article was
 * posted to.
 */
public abstract class ArticleEntityBase {

	/**
	 * Primary key of the table; ArticleEntityDao also returns it as the key after an insert.
	 */
	protected String id_article;
	/**
	 * ArticleEntityDao stores this as epoch milliseconds and rebuilds it as a new Date on read;
	 * null stays null.
	 */
	protected Date article_date;
	protected String link;
	protected String title;
	protected String summary;
	protected String url_image;
	protected String room_id;

	public ArticleEntityBase() {
	}

	/**
	 * Argument order matches the column order ArticleEntityDao.readEntity passes in, so a reorder
	 * here must be mirrored there.
	 */
	public ArticleEntityBase(String id_article, Date article_date, String link,
			String title, String summary, String url_image, String room_id) {
		this.id_article = id_article;
		this.article_date = article_date;
		this.link = link;
		this.title = title;
		this.summary = summary;
		this.url_image = url_image;
		this.room_id = room_id;
	}

	public String getId_article() {
		return id_article;
	}

	public void setId_article(String id_article) {
		this.id_article = id_article;
	}

	public Date getArticle_date() {
		return article_date;
	}

	public void setArticle_date(Date article_date) {
		this.article_date = article_date;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getUrl_image() {
		return url_image;
	}

	public void setUrl_image(String url_image) {
		this.url_image = url_image;
	}

	public String getRoom_id() {
		return room_id;
	}

	public void setRoom_id(String room_id) {
		this.room_id = room_id;
	}

	/**
	 * Empty hook that ArticleEntityDao.bindValues calls before binding the fields for each save.
	 */
	public void onBeforeSave() {
	}

}
