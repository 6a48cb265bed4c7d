/*
 * Concrete room-mapping row type; it only forwards its constructors to RoomMappingEntityBase and
 * defines no equality rules of its own.
 */
package com.valrabex.chat.alpha.daogenerator;

import java.util.Date;

/**
 * Entity mapped to table "tbl_room_mapping".
 */
public class RoomMappingEntity extends RoomMappingEntityBase {

	public RoomMappingEntity() {
	}

	public RoomMappingEntity(Long id) {
		super(id);
	}

	public RoomMappingEntity(Long id, Date last_date_message, String qeon_id, String room_jid) {
		super(id, last_date_message, qeon_id, room_jid);
	}

}
