package com.valrabex.chat.alpha.daogenerator;

/**
 * Field holder for one tbl_user_faved row; only user_faved_id is required by the table.
 */
public abstract class UserFavedEntityBase {

	/** Not-null value. */
	protected String user_faved_id;

	/**
	 * User's id
	 */
	protected String user_id;

	/**
	 * Favorite ID
	 */
	protected String favorite_id;

	/**
	 * Photo that's set as favorites
	 */
	protected String photo_favorite;

	public UserFavedEntityBase() {
	}

	public UserFavedEntityBase(String user_faved_id) {
		this.user_faved_id = user_faved_id;
	}

	public UserFavedEntityBase(String user_faved_id, String user_id,
			String favorite_id, String photo_favorite) {
		this.user_faved_id = user_faved_id;
		this.user_id = user_id;
		this.favorite_id = favorite_id;
		this.photo_favorite = photo_favorite;
	}

	/** Not-null value. */
	public String getUser_faved_id() {
		return user_faved_id;
	}

	/** Not-null value; ensure this value is available before it is saved to the database. */
	public void setUser_faved_id(String user_faved_id) {
		// Must be non-null before insert, since the column is PRIMARY KEY NOT NULL.
		this.user_faved_id = user_faved_id;
	}

	/**
	 * User's id
	 */
	public String getUser_id() {
		return user_id;
	}

	/**
	 * User's id
	 */
	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	/**
	 * Favorite ID
	 */
	public String getFavorite_id() {
		return favorite_id;
	}

	/**
	 * Favorite ID
	 */
	public void setFavorite_id(String favorite_id) {
		this.favorite_id = favorite_id;
	}

	/**
	 * Photo that's set as favorites
	 */
	public String getPhoto_favorite() {
		return photo_favorite;
	}

	/**
	 * Photo that's set as favorites
	 */
	public void setPhoto_favorite(String photo_favorite) {
		this.photo_favorite = photo_favorite;
	}

	/**
	 * Update properties if the new value is not null
	 * 
	 * @param entity
	 *            The new values will be set to this entity
	 */
	public void updateNotNull(final UserFavedEntity entity) {
		// Copying onto itself is skipped. A null argument throws NullPointerException on the first
		// field read.
		if (this != entity) {
			// Null source fields leave current values untouched, so this merge can never clear a
			// field.
			if (entity.user_faved_id != null) {
				this.user_faved_id = entity.user_faved_id;
			}
			if (entity.user_id != null) {
				this.user_id = entity.user_id;
			}
			if (entity.favorite_id != null) {
				this.favorite_id = entity.favorite_id;
			}
			if (entity.photo_favorite != null) {
				this.photo_favorite = entity.photo_favorite;
			}
		}
	}

	/** called by internal mechanisms, do not call yourself. */
	public void onBeforeSave() {
	}

}
