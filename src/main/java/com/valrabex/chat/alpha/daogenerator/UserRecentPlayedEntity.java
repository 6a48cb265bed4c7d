/*
 * Entity for one tbl_user_recent_played row; the constructors only forward to
 * UserRecentPlayedEntityBase, which holds the id, last-played Date, JID, game id and now-playing
 * flag.
 */
package com.valrabex.chat.alpha.daogenerator;

import java.util.Date;

/**
 * This user's entity
 */
public class UserRecentPlayedEntity extends UserRecentPlayedEntityBase {

	public UserRecentPlayedEntity() {
		super();
	}

	public UserRecentPlayedEntity(String recent_played_id) {
		super(recent_played_id);
	}

	public UserRecentPlayedEntity(String recent_played_id, Date lastplayed,
			String jid, String recent_game_id, Boolean is_nowplaying) {
		super(recent_played_id, lastplayed, jid, recent_game_id, is_nowplaying);
	}

}
