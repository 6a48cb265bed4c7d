/*
 * Holds the five string fields of a tbl_lapak row, keyed by lapak_id, with the getters and setters
 * LapakEntityDao uses when binding and reading rows. updateNotNull merges another entity's
 * non-null fields into this one.
 */
package com.valrabex.chat.alpha.daogenerator;

public abstract class LapakEntityBase {

	protected String lapak_id;
	protected String jid;
	protected String game_id;
	protected String lapak_content;
	protected String lapak_timestamp;
	
	public LapakEntityBase() {
		super();
		
	}
	
	public LapakEntityBase(String lapak_id) {
		super();
		
		this.lapak_id = lapak_id;
	}
	
	public LapakEntityBase(String lapak_id, String jid, String game_id,
			String lapak_content, String lapak_timestamp) {
		super();
		this.lapak_id = lapak_id;
		this.jid = jid;
		this.game_id = game_id;
		this.lapak_content = lapak_content;
		this.lapak_timestamp = lapak_timestamp;
	}

	
	
	public String getLapak_id() {
		return lapak_id;
	}
	public void setLapak_id(String lapak_id) {
		this.lapak_id = lapak_id;
	}
	public String getJid() {
		return jid;
	}
	public void setJid(String jid) {
		this.jid = jid;
	}
	public String getGame_id() {
		return game_id;
	}
	public void setGame_id(String game_id) {
		this.game_id = game_id;
	}
	public String getLapak_content() {
		return lapak_content;
	}
	public void setLapak_content(String lapak_content) {
		this.lapak_content = lapak_content;
	}
	public String getLapak_timestamp() {
		return lapak_timestamp;
	}
	public void setLapak_timestamp(String lapak_timestamp) {
		this.lapak_timestamp = lapak_timestamp;
	}



	/**
	 * Copies only the non-null fields of other: with this jid "a" and other jid null, jid stays
	 * "a". Passing this returns at once, and a null other throws NullPointerException.
	 */
	public void updateNotNull(LapakEntity other) {
        if(this == other){
            return;
        }
        
        if (other.lapak_id != null) {
			this.lapak_id = other.lapak_id;
		}

        if (other.jid != null) {
			this.jid = other.jid;
		}

        if (other.game_id != null) {
			this.game_id = other.game_id;
		}

        if (other.lapak_content != null) {
			this.lapak_content = other.lapak_content;
		}

        if (other.lapak_timestamp != null) {
			this.lapak_timestamp = other.lapak_timestamp;
		}
		
	}
	
	/**
	 * Empty hook that LapakEntityDao.bindValues calls before reading the getters; a subclass can
	 * override it to adjust fields before a save.
	 */
	public void onBeforeSave() {}
	
}
