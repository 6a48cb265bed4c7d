/*
 * Holds the five persisted columns of a room plus a cached RoomType decoded from the stored
 * integer __room_type. The integer is the source of truth: getRoom_type decodes it lazily,
 * setRoom_type writes both the enum and the integer, and set__room_type clears the cache so the
 * next read decodes again. updateNotNull merges another room's non-null fields into this one.
 */
package com.valrabex.chat.alpha.daogenerator;

public abstract class RoomEntityBase {

	protected String room_id;
	protected String room_title;
	protected java.util.Date createddate_room;
	protected Integer __room_type;
	protected Boolean is_look;
	/**
	 * Cache only: null means not yet decoded or not decodable. The DAO reads and writes
	 * __room_type, never this field.
	 */
	private QeonDaoUtil.RoomType room_type;

	public RoomEntityBase() {
	}

	public RoomEntityBase(String room_id) {
		this.room_id = room_id;
	}

	public RoomEntityBase(String room_id, String room_title, java.util.Date createddate_room, Integer __room_type, Boolean is_look) {
		this.room_id = room_id;
		this.room_title = room_title;
		this.createddate_room = createddate_room;
		this.__room_type = __room_type;
		this.is_look = is_look;
	}

	public String getRoom_id() {
		return room_id;
	}

	public void setRoom_id(String room_id) {
		this.room_id = room_id;
	}

	public String getRoom_title() {
		return room_title;
	}

	public void setRoom_title(String room_title) {
		this.room_title = room_title;
	}

	public java.util.Date getCreateddate_room() {
		return createddate_room;
	}

	public void setCreateddate_room(java.util.Date createddate_room) {
		this.createddate_room = createddate_room;
	}

	public Integer get__room_type() {
		return __room_type;
	}

	public void set__room_type(Integer __room_type) {
		this.__room_type = __room_type;
		// Without this reset, getRoom_type would keep returning the enum decoded from the old
		// integer.
		this.room_type = null;
	}

	public Boolean getIs_look() {
		return is_look;
	}

	public void setIs_look(Boolean is_look) {
		this.is_look = is_look;
	}

	public void onBeforeSave() {
	}

	/**
	 * Copies the non-null values of the other entity into this one.
	 */
	public void updateNotNull(RoomEntity second) {
		if (this != second) {
			if (second.room_id != null) {
				this.room_id = second.room_id;
			}
			if (second.room_title != null) {
				this.room_title = second.room_title;
			}
			if (second.createddate_room != null) {
				this.createddate_room = second.createddate_room;
			}
			// Copies the type through the enum so that both the cached enum and the integer are
			// set. A stored integer that does not decode yields null here and is therefore not
			// copied.
			if (second.getRoom_type() != null) {
				setRoom_type(second.getRoom_type());
			}
			if (second.is_look != null) {
				this.is_look = second.is_look;
			}
		}
	}

	/** Resolves the room type from its stored ordinal. */
	public QeonDaoUtil.RoomType getRoom_type() {
		if (room_type == null) {
			if (__room_type != null) {
				try {
					// Indexes by ordinal, so 2 gives GROUP. An out-of-range value such as 4 or -1
					// throws; the throw is swallowed and the cache stays null, so the method
					// returns null and tries again on each call.
					room_type = QeonDaoUtil.RoomType.values()[__room_type];
				} catch (Throwable t) {
					// lookup failed
				}
			}
		}
		return room_type;
	}

	/** Sets the room type and stores its ordinal. */
	public void setRoom_type(QeonDaoUtil.RoomType room_type) {
		this.room_type = room_type;
		if (room_type == null) {
			__room_type = null;
		} else {
			// For example, GROUP stores 2.
			__room_type = room_type.ordinal();
		}
	}

}
