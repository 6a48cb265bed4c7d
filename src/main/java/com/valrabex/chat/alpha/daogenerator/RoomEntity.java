/*
 * Room row type that gives RoomEntityBase value semantics: two rooms are equal when their room_id
 * strings match, and hashCode uses the same id, or 0 when it is null.
 */
package com.valrabex.chat.alpha.daogenerator;

import java.util.Date;

/**
 * Entity mapped to table "tbl_room".
 */
public class RoomEntity extends RoomEntityBase {

	public RoomEntity() {
	}

	public RoomEntity(String room_id) {
		super(room_id);
	}

	public RoomEntity(String room_id, String room_title, Date createddate_room, Integer __room_type, Boolean is_look) {
		super(room_id, room_title, createddate_room, __room_type, is_look);
	}

	@Override
	public boolean equals(Object roomEntity) {
		if (!(roomEntity instanceof RoomEntity)) {
			return false;
		}
		// Only the key is compared; title, date, type and is_look are ignored.
		return ((RoomEntity) roomEntity).getRoom_id().equals(room_id);
	}

	@Override
	public int hashCode() {
		return room_id == null ? 0 : room_id.hashCode();
	}

}
