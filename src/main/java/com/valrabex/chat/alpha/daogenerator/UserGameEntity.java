/*
 * Entity for one tbl_user_game row; its constructors only pass their arguments on to
 * UserGameEntityBase.
 */
package com.valrabex.chat.alpha.daogenerator;

public class UserGameEntity extends UserGameEntityBase {

	public UserGameEntity() {
	}

	public UserGameEntity(String game_id) {
		super(game_id);
	}

	public UserGameEntity(String game_id, String game_name, String link,
			String url_image) {
		super(game_id, game_name, link, url_image);
	}

}
