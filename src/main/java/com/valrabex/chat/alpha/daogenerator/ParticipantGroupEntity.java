package com.valrabex.chat.alpha.daogenerator;

import java.util.Date;

public class ParticipantGroupEntity extends ParticipantGroupEntityBase {

	public ParticipantGroupEntity() {
	}

	/**
	 * Sets only id; every other field stays null until it is set or read from a cursor.
	 */
	public ParticipantGroupEntity(Long id) {
		super(id);
	}

	public ParticipantGroupEntity(Long id, String qeon_id, String group_id,
			String jid, Boolean is_admin, Date join_date, String image) {
		super(id, qeon_id, group_id, jid, is_admin, join_date, image);
	}

	// KEEP METHODS - put your custom methods here

	// KEEP METHODS END

}
