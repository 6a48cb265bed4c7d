/*
 * Holds one room-mapping row: a Long id, the date of the last message, and two strings, qeon_id
 * and room_jid, each with a plain getter and setter. onBeforeSave is an empty hook. updateNotNull
 * overwrites fields from another mapping only where that mapping's value is non-null.
 */
package com.valrabex.chat.alpha.daogenerator;

public abstract class RoomMappingEntityBase {

	protected Long id;
	protected java.util.Date last_date_message;
	protected String qeon_id;
	protected String room_jid;

	public RoomMappingEntityBase() {
	}

	public RoomMappingEntityBase(Long id) {
		this.id = id;
	}

	public RoomMappingEntityBase(Long id, java.util.Date last_date_message, String qeon_id, String room_jid) {
		this.id = id;
		this.last_date_message = last_date_message;
		this.qeon_id = qeon_id;
		this.room_jid = room_jid;
	}
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public java.util.Date getLast_date_message() {
		return last_date_message;
	}

	public void setLast_date_message(java.util.Date last_date_message) {
		this.last_date_message = last_date_message;
	}

	public String getQeon_id() {
		return qeon_id;
	}

	public void setQeon_id(String qeon_id) {
		this.qeon_id = qeon_id;
	}

	public String getRoom_jid() {
		return room_jid;
	}

	public void setRoom_jid(String room_jid) {
		this.room_jid = room_jid;
	}

	public void onBeforeSave(){
	}
	
	/** Copies the non-null values of the other entity into this one. */
	public void updateNotNull(RoomMappingEntity second) {
		// Merging an object into itself is skipped. A null in second never clears a value here, so
		// this method cannot blank a field.
		if (this != second) {
			if (second.id != null) {
				this.id = second.id;
			}
			if (second.last_date_message != null) {
				this.last_date_message = second.last_date_message;
			}
			if (second.qeon_id != null) {
				this.qeon_id = second.qeon_id;
			}
			if (second.room_jid != null) {
				this.room_jid = second.room_jid;
			}
		}
	}
}
