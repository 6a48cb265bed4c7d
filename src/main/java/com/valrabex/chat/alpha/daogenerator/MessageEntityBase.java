/*
 * Holds one chat message's column values as plain fields with getters and setters, and puts typed
 * enum views over the two integer columns for status and content type. Each integer column has a
 * lazily filled enum cache. The enum getter decodes the integer on first use, the enum setter
 * writes both the enum and the integer, and the integer setter clears the cache so the next enum
 * read decodes again. updateNotNull merges a source entity into this one, copying only the fields
 * the source has set.
 */
package com.valrabex.chat.alpha.daogenerator;

import java.util.Date;

public abstract class MessageEntityBase {
	protected String message_id;
	protected String message_content;
	/**
	 * Raw stored ordinal of QeonDaoUtil.MessageState; the private status field below caches its
	 * decoded enum.
	 */
	protected Integer __status;
	protected Date message_date;
	protected Integer __message_type;
	protected String url_media;
	protected String localpath_media;
	protected String article_id;
	protected String stamp_id;
	protected String from_user;
	protected String to_user;
	protected String thumbnail;
	protected Boolean buzz;
	protected Date local_time;
	protected String room_id;
	protected String board_id;

	/**
	 * Decoded cache of __status; null means not yet decoded or no valid value, so it must be
	 * cleared whenever __status is changed directly.
	 */
	private QeonDaoUtil.MessageState status;

	public MessageEntityBase() {
	}

	public MessageEntityBase(String message_id) {
		this.message_id = message_id;
	}

	public MessageEntityBase(String message_id, String message_content,
			Integer status, Date message_date, Integer message_type,
			String url_media, String localpath_media, String article_id,
			String stamp_id, String from_user, String to_user,
			String thumbnail, Boolean buzz, Date local_time, String room_id,
			String board_id) {
		this.message_id = message_id;
		this.message_content = message_content;
		this.__status = status;
		this.message_date = message_date;
		this.__message_type = message_type;
		this.url_media = url_media;
		this.localpath_media = localpath_media;
		this.article_id = article_id;
		this.stamp_id = stamp_id;
		this.from_user = from_user;
		this.to_user = to_user;
		this.thumbnail = thumbnail;
		this.buzz = buzz;
		this.local_time = local_time;
		this.room_id = room_id;
		this.board_id = board_id;
	}

	public String getMessage_id() {
		return message_id;
	}

	public void setMessage_id(String message_id) {
		this.message_id = message_id;
	}

	public String getMessage_content() {
		return message_content;
	}

	public void setMessage_content(String message_content) {
		this.message_content = message_content;
	}

	public Integer get__status() {
		return __status;
	}

	public void set__status(Integer status) {
		this.__status = status;
		// Dropping the cache forces getStatus to decode the new number; keeping it would return
		// the enum for the old value.
		this.status = null;
	}

	
	public Date getMessage_date() {
		return message_date;
	}

	public void setMessage_date(Date message_date) {
		this.message_date = message_date;
	}

	public Integer get__message_type() {
		return __message_type;
	}

	public void set__message_type(Integer message_type) {
		this.__message_type = message_type;
		// Same reset for the content type cache declared at the end of the class.
		this.message_type = null;
	}

	public String getUrl_media() {
		return url_media;
	}

	public void setUrl_media(String url_media) {
		this.url_media = url_media;
	}

	public String getLocalpath_media() {
		return localpath_media;
	}

	public void setLocalpath_media(String localpath_media) {
		this.localpath_media = localpath_media;
	}

	public String getArticle_id() {
		return article_id;
	}

	public void setArticle_id(String article_id) {
		this.article_id = article_id;
	}

	public String getStamp_id() {
		return stamp_id;
	}

	public void setStamp_id(String stamp_id) {
		this.stamp_id = stamp_id;
	}

	public String getFrom_user() {
		return from_user;
	}

	public void setFrom_user(String from_user) {
		this.from_user = from_user;
	}

	public String getTo_user() {
		return to_user;
	}

	public void setTo_user(String to_user) {
		this.to_user = to_user;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public Boolean getBuzz() {
		return buzz;
	}

	public void setBuzz(Boolean buzz) {
		this.buzz = buzz;
	}

	public Date getLocal_time() {
		return local_time;
	}

	public void setLocal_time(Date local_time) {
		this.local_time = local_time;
	}

	public String getRoom_id() {
		return room_id;
	}

	public void setRoom_id(String room_id) {
		this.room_id = room_id;
	}

	public String getBoard_id() {
		return board_id;
	}

	public void setBoard_id(String board_id) {
		this.board_id = board_id;
	}

	public void onBeforeSave() {

	}

	/**
	 * Merging an object into itself is skipped, and a null field in srcObj never overwrites a
	 * value here; srcObj must not be null, since its fields are read directly.
	 */
	public void updateNotNull(MessageEntity srcObj) {

		// update all field is not null to dest
		if (this != srcObj) {
			if (srcObj.message_id != null) {
				this.message_id = srcObj.message_id;
			}
			if (srcObj.message_content != null) {
				this.message_content = srcObj.message_content;
			}
			// Status and type go through the enum accessors so both the raw ordinal and its cache
			// are set; an ordinal that decodes to no constant reads as null and is not copied.
			if (srcObj.getStatus() != null) {
				this.setStatus(srcObj.getStatus());
			}
			if (srcObj.message_date != null) {
				this.message_date = srcObj.message_date;
			}
			if (srcObj.getMessage_type() != null) {
				this.setMessage_type(srcObj.getMessage_type());
			}
			if (srcObj.url_media != null) {
				this.url_media = srcObj.url_media;
			}
			if (srcObj.localpath_media != null) {
				this.localpath_media = srcObj.localpath_media;
			}
			if (srcObj.article_id != null) {
				this.article_id = srcObj.article_id;
			}
			if (srcObj.stamp_id != null) {
				this.stamp_id = srcObj.stamp_id;
			}
			if (srcObj.from_user != null) {
				this.from_user = srcObj.from_user;
			}
			if (srcObj.to_user != null) {
				this.to_user = srcObj.to_user;
			}
			if (srcObj.thumbnail != null) {
				this.thumbnail = srcObj.thumbnail;
			}
			if (srcObj.buzz != null) {
				this.buzz = srcObj.buzz;
			}
			if (srcObj.local_time != null) {
				this.local_time = srcObj.local_time;
			}
			if (srcObj.room_id != null) {
				this.room_id = srcObj.room_id;
			}
			if (srcObj.board_id != null) {
				this.board_id = srcObj.board_id;
			}
		}
	}

	public QeonDaoUtil.MessageState getStatus() {  
		if(status == null && __status != null){
			try{
				// The stored number is used as an index into the declared constants, e.g. __status
				// 2 gives the third constant; an index outside the array throws, the catch
				// swallows it, and the result stays null, so decoding is retried on the next call.
				status = QeonDaoUtil.MessageState.values()[__status];
			}catch (Throwable e) {
			}
		}
		return status;
	}

	public void setStatus(QeonDaoUtil.MessageState status) {
		this.status = status;
		if(this.status == null) {
			__status = null;
		} else {
			// The ordinal is what gets stored, so the integer column depends on the declaration
			// order of the MessageState constants.
			__status = this.status.ordinal();
		}
	}
	
	/**
	 * Decodes __message_type into QeonDaoUtil.ContentType the same way getStatus does, caching the
	 * result and returning null for a missing or out-of-range number.
	 */
	public QeonDaoUtil.ContentType getMessage_type() {
		if(message_type == null && __message_type != null){
			try{
				message_type = QeonDaoUtil.ContentType.values()[__message_type];
			}catch (Throwable e) {
			}
			
		}
		return message_type;
	}

	public void setMessage_type(QeonDaoUtil.ContentType message_type) {
		this.message_type = message_type;
		if(this.message_type == null) {
			__message_type = null;
		} else {
			__message_type = this.message_type.ordinal();
		}
	}

	// KEEP METHODS - put your custom methods here
	private QeonDaoUtil.ContentType message_type;

	// KEEP METHODS END

}
