/*
 * Concrete message entity that inherits every column field and accessor from MessageEntityBase and
 * adds identity based on message_id alone, so separately loaded copies of one message count as
 * equal in sets and maps.
 */
package com.valrabex.chat.alpha.daogenerator;

import java.util.Date;

public class MessageEntity extends MessageEntityBase {

	public MessageEntity() {
	}

	public MessageEntity(String message_id) {
		super(message_id);
	}

	public MessageEntity(String message_id, String message_content,
			Integer status, Date message_date, Integer message_type,
			String url_media, String localpath_media, String article_id,
			String stamp_id, String from_user, String to_user,
			String thumbnail, Boolean buzz, Date local_time, String room_id,
			String board_id) {
		super(message_id, message_content, status, message_date, message_type,
				url_media, localpath_media, article_id, stamp_id, from_user,
				to_user, thumbnail, buzz, local_time, room_id, board_id);
	}

	@Override
	public boolean equals(Object o) {
		if (o == this) return true;
		if (!(o instanceof MessageEntity)) return false;
		MessageEntity msg = (MessageEntity) o;
		// A null id matches nothing, so two messages without an id are equal only when they are
		// the same object; hashCode gives 0 for them, which stays consistent.
		return message_id != null && message_id.equals(msg.getMessage_id());
	}

	@Override
	public int hashCode() {
		return message_id == null ? 0 : message_id.hashCode();
	}
}
