/*
 * Pairs a MessageEntity with a Boolean isHistory flag. It is a plain mutable holder, and toString
 * prints both values.
 */
package com.valrabex.chat.alpha.model;

import com.valrabex.chat.alpha.daogenerator.MessageEntity;

public class MessageHistory {
	
	MessageEntity message;
	/**
	 * The flag is a boxed Boolean, so the getter returns null, not false, when the flag was never
	 * set.
	 */
	Boolean isHistory;
	

	@Override
	public String toString() {
		return "MessageHistory [message=" + message + ", isHistory=" + isHistory + "]";
	}

	public MessageHistory(MessageEntity message, Boolean isHistory) {
		super();
		this.message = message;
		this.isHistory = isHistory;
	}

	public MessageEntity getMessage() {
		return message;
	}

	public void setMessage(MessageEntity message) {
		this.message = message;
	}

	public Boolean getIsHistory() {
		return isHistory;
	}

	public void setIsHistory(Boolean isHistory) {
		this.isHistory = isHistory;
	}

}
