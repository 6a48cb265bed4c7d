package com.valrabex.chat.alpha.daogenerator;

import java.util.Date;

/**
 * Field holder for one tbl_user_recent_played row; only recent_played_id is required.
 */
public abstract class UserRecentPlayedEntityBase {

	/** Not-null value. */
	protected String recent_played_id;

	/**
	 * Date/time when the user last played
	 */
	protected Date lastplayed;

	/**
	 * User's JID
	 */
	protected String jid;

	/**
	 * ID of the recently played game
	 */
	protected String recent_game_id;

	/** true if now playing */
	protected Boolean is_nowplaying;

	public UserRecentPlayedEntityBase() {
	}

	public UserRecentPlayedEntityBase(String recent_played_id) {
		this.recent_played_id = recent_played_id;
	}

	/**
	 * Values are stored as given, including nulls; a null is_nowplaying stays null rather than
	 * becoming false.
	 */
	public UserRecentPlayedEntityBase(String recent_played_id, Date lastplayed,
			String jid, String recent_game_id, Boolean is_nowplaying) {
		this.recent_played_id = recent_played_id;
		this.lastplayed = lastplayed;
		this.jid = jid;
		this.recent_game_id = recent_game_id;
		this.is_nowplaying = is_nowplaying;
	}

	/** Not-null value. */
	public String getRecent_played_id() {
		return recent_played_id;
	}

	/**
	 * Not-null value; ensure this value is available before it is saved to the
	 * database.
	 */
	public void setRecent_played_id(String recent_played_id) {
		// Must be non-null before saving, because the DAO binds it without a null check.
		this.recent_played_id = recent_played_id;
	}

	/**
	 * Date/time when the user last played
	 */
	public Date getLastplayed() {
		return lastplayed;
	}

	/**
	 * Date/time when the user last played
	 */
	public void setLastplayed(Date lastplayed) {
		// The Date reference is kept, not copied; the DAO stores its getTime() milliseconds.
		this.lastplayed = lastplayed;
	}

	/**
	 * User's JID
	 */
	public String getJid() {
		return jid;
	}

	/**
	 * User's JID
	 */
	public void setJid(String jid) {
		this.jid = jid;
	}

	/**
	 * ID of the recently played game
	 */
	public String getRecent_game_id() {
		return recent_game_id;
	}

	/**
	 * ID of the recently played game
	 */
	public void setRecent_game_id(String recent_game_id) {
		this.recent_game_id = recent_game_id;
	}

	/** true if now playing */
	public Boolean getIs_nowplaying() {
		return is_nowplaying;
	}

	/** true if now playing */
	public void setIs_nowplaying(Boolean is_nowplaying) {
		this.is_nowplaying = is_nowplaying;
	}

	/**
	 * Update properties if the new value is not null
	 * 
	 * @param entity
	 *            The new values will be set to this entity
	 */
	public void updateNotNull(final UserRecentPlayedEntity entity) {
		// Skipped when merging into itself; a null argument throws NullPointerException.
		if (this != entity) {
			if (entity.recent_played_id != null) {
				this.recent_played_id = entity.recent_played_id;
			}
			if (entity.lastplayed != null) {
				this.lastplayed = entity.lastplayed;
			}
			if (entity.jid != null) {
				this.jid = entity.jid;
			}
			if (entity.recent_game_id != null) {
				this.recent_game_id = entity.recent_game_id;
			}
			// Only a non-null source overwrites, so this can set false but never clear the flag
			// back to null.
			if (entity.is_nowplaying != null) {
				this.is_nowplaying = entity.is_nowplaying;
			}
		}
	}

	/** called by internal mechanisms, do not call yourself. */
	public void onBeforeSave() {
	}

}
