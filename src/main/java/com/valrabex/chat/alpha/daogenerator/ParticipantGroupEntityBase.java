/*
 * Stores one group-membership row's columns as nullable fields with plain getters and setters, and
 * offers updateNotNull to merge another entity's set values into this one. The fields hold no
 * derived state, so the setters can be called in any order.
 */
package com.valrabex.chat.alpha.daogenerator;

import java.util.Date;

public abstract class ParticipantGroupEntityBase {

	protected Long id;
	protected String qeon_id;
	protected String group_id;
	protected String jid;
	protected Boolean is_admin;
	protected Date join_date;
	protected String image;

	public ParticipantGroupEntityBase() {
	}

	public ParticipantGroupEntityBase(Long id) {
		this.id = id;
	}

	public ParticipantGroupEntityBase(Long id, String qeon_id,
			String group_id, String jid, Boolean is_admin, Date join_date,
			String image) {
		this.id = id;
		this.qeon_id = qeon_id;
		this.group_id = group_id;
		this.jid = jid;
		this.is_admin = is_admin;
		this.join_date = join_date;
		this.image = image;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getQeon_id() {
		return qeon_id;
	}

	public void setQeon_id(String qeon_id) {
		this.qeon_id = qeon_id;
	}

	public String getGroup_id() {
		return group_id;
	}

	public void setGroup_id(String group_id) {
		this.group_id = group_id;
	}

	public String getJid() {
		return jid;
	}

	public void setJid(String jid) {
		this.jid = jid;
	}

	public Boolean getIs_admin() {
		return is_admin;
	}

	public void setIs_admin(Boolean is_admin) {
		this.is_admin = is_admin;
	}

	public Date getJoin_date() {
		return join_date;
	}

	public void setJoin_date(Date join_date) {
		this.join_date = join_date;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public void onBeforeSave() {

	}

	/**
	 * Copies each non-null field of srcObj over the matching field here and leaves the rest
	 * unchanged; passing this same object does nothing. srcObj must not be null, because its
	 * fields are read directly.
	 */
	public void updateNotNull(ParticipantGroupEntity srcObj) {

		// update all field is not null to dest
		if (this != srcObj) {
			// The id is merged too, so a source with a different non-null id changes which row
			// this entity refers to.
			if (srcObj.id != null) {
				this.id = srcObj.id;
			}
			if (srcObj.qeon_id != null) {
				this.qeon_id = srcObj.qeon_id;
			}
			if (srcObj.group_id != null) {
				this.group_id = srcObj.group_id;
			}
			if (srcObj.jid != null) {
				this.jid = srcObj.jid;
			}
			if (srcObj.is_admin != null) {
				this.is_admin = srcObj.is_admin;
			}
			if (srcObj.join_date != null) {
				this.join_date = srcObj.join_date;
			}
			if (srcObj.image != null) {
				this.image = srcObj.image;
			}
		}
	}

	// KEEP METHODS - put your custom methods here

	// KEEP METHODS END

}
