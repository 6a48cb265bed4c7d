/*
 * Holds the six fields of a group chat row and their getters and setters. group_chat_jid is the
 * key that GroupChatEntityDao binds first and reads at offset 0. updateNotNull merges another
 * entity into this one, and onBeforeSave is the hook the DAO calls before binding values.
 */
package com.valrabex.chat.alpha.daogenerator;

import java.util.Date;

public abstract class GroupChatEntityBase {

	protected String group_chat_jid;
	protected String group_chat_id;
	protected String group_chat_image;
	protected String group_chat_name;
	protected Date createddate_groupchat;
	protected Boolean is_mute;
	
	public GroupChatEntityBase() {
		super();
		
	}
	
	/**
	 * Sets only the key; every other field stays null, which the DAO writes as NULL columns.
	 */
	public GroupChatEntityBase(String group_chat_jid) {
		super();
		
		this.group_chat_jid = group_chat_jid;
	}
	
	public GroupChatEntityBase(String group_chat_jid, String group_chat_id,
			String group_chat_image, String group_chat_name,
			Date createddate_groupchat, Boolean is_mute) {
		super();
		this.group_chat_jid = group_chat_jid;
		this.group_chat_id = group_chat_id;
		this.group_chat_image = group_chat_image;
		this.group_chat_name = group_chat_name;
		this.createddate_groupchat = createddate_groupchat;
		this.is_mute = is_mute;
	}

	
	
	public String getGroup_chat_jid() {
		return group_chat_jid;
	}
	public void setGroup_chat_jid(String group_chat_jid) {
		this.group_chat_jid = group_chat_jid;
	}
	public String getGroup_chat_id() {
		return group_chat_id;
	}
	public void setGroup_chat_id(String group_chat_id) {
		this.group_chat_id = group_chat_id;
	}
	public String getGroup_chat_image() {
		return group_chat_image;
	}
	public void setGroup_chat_image(String group_chat_image) {
		this.group_chat_image = group_chat_image;
	}
	public String getGroup_chat_name() {
		return group_chat_name;
	}
	public void setGroup_chat_name(String group_chat_name) {
		this.group_chat_name = group_chat_name;
	}
	public Date getCreateddate_groupchat() {
		return createddate_groupchat;
	}
	public void setCreateddate_groupchat(Date createddate_groupchat) {
		this.createddate_groupchat = createddate_groupchat;
	}
	public Boolean getIs_mute() {
		return is_mute;
	}
	public void setIs_mute(Boolean is_mute) {
		this.is_mute = is_mute;
	}
	
	/**
	 * Copies each field of other that is non-null and keeps the current value otherwise: with this
	 * name "Team", other name null and other is_mute true, the name stays "Team" and is_mute
	 * becomes true. Passing this returns at once, and a null other throws NullPointerException at
	 * the first field access.
	 */
	public void updateNotNull(GroupChatEntity other) {
        if(this == other){
            return;
        }

        if(other.group_chat_jid != null) {
        	this.group_chat_jid = other.group_chat_jid;
        }

        if(other.group_chat_id != null) {
        	this.group_chat_id = other.group_chat_id;
        }

        if(other.group_chat_image != null) {
        	this.group_chat_image = other.group_chat_image;
        }

        if(other.group_chat_name != null) {
        	this.group_chat_name = other.group_chat_name;
        }
        
        if(other.createddate_groupchat != null) {
        	this.createddate_groupchat = other.createddate_groupchat;
        }
        
        if(other.is_mute != null) {
        	this.is_mute = other.is_mute;
        }
		
	}
	
	
	/** Hook called by the DAO before the entity's values are bound for saving. */
    public void onBeforeSave() {}
    
}
