/*
 * Concrete entity for tbl_lapak rows that only forwards its constructors to LapakEntityBase, which
 * holds the fields and accessors.
 */
package com.valrabex.chat.alpha.daogenerator;

public class LapakEntity extends LapakEntityBase {

	public LapakEntity() {
		super();
	}
	
	public LapakEntity(String lapak_id) {
		super(lapak_id);
	}

	public LapakEntity(String lapak_id, String jid, String game_id,
			String lapak_content, String lapak_timestamp) {
		super(lapak_id, jid, game_id, lapak_content, lapak_timestamp);

	}
}
