/*
 * Plain mutable holder for a game record's id, name, link and image URL, with constructors that
 * set no fields, the id alone, or all four; its getters and setters only read and write those four
 * fields.
 */
package com.valrabex.chat.alpha.daogenerator;

/**
 * Holds the fields of tbl_user_game for UserGameEntity.
 */
public abstract class UserGameEntityBase {

	protected String game_id;
	protected String game_name;
	protected String link;
	protected String url_image;

	public UserGameEntityBase() {
	}

	/**
	 * Only game_id is set; game_name, link and url_image stay null until their setters are called.
	 */
	public UserGameEntityBase(String game_id) {
		this.game_id = game_id;
	}

	public UserGameEntityBase(String game_id, String game_name, String link,
			String url_image) {
		this.game_id = game_id;
		this.game_name = game_name;
		this.link = link;
		this.url_image = url_image;
	}

	public String getGame_id() {
		return game_id;
	}

	public void setGame_id(String game_id) {
		this.game_id = game_id;
	}

	public String getGame_name() {
		return game_name;
	}

	public void setGame_name(String game_name) {
		this.game_name = game_name;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getUrl_image() {
		return url_image;
	}

	public void setUrl_image(String url_image) {
		this.url_image = url_image;
	}

	/**
	 * Empty by default; a subclass can override it to change fields just before they are saved.
	 */
	public void onBeforeSave() {
	}

}
