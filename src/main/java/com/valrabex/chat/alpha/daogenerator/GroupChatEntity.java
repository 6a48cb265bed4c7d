/*
 * Concrete entity used by GroupChatEntityDao; its fields, accessors and merge logic live in
 * GroupChatEntityBase, and each constructor passes its arguments straight through.
 */
package com.valrabex.chat.alpha.daogenerator;

import java.util.Date;

public class GroupChatEntity extends GroupChatEntityBase {

	public GroupChatEntity() {
		super();
	}
	
	

	public GroupChatEntity(String group_chat_jid, String group_chat_id,
			String group_chat_image, String group_chat_name, Date createddate_groupchat,
			Boolean is_mute) {
		super(group_chat_jid, group_chat_id, group_chat_image, group_chat_name, createddate_groupchat, is_mute);
	}



	public GroupChatEntity(String group_chat_jid) {
		super(group_chat_jid);
	}
    
}
