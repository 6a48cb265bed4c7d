/*
 * Entity for one row of tbl_user_faved; each constructor only forwards its arguments to
 * UserFavedEntityBase, which holds the four string fields.
 */
package com.valrabex.chat.alpha.daogenerator;

/**
 * This user's entity
 */
public class UserFavedEntity extends UserFavedEntityBase {

	public UserFavedEntity() {
		super();
	}

	public UserFavedEntity(String user_faved_id) {
		super(user_faved_id);
	}

	public UserFavedEntity(String user_faved_id, String user_id,
			String favorite_id, String photo_favorite) {
		super(user_faved_id, user_id, favorite_id, photo_favorite);
	}

}
