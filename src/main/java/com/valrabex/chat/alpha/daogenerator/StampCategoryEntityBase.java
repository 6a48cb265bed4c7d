/*
 * Plain data holder for one stamp category, with a nullable field for each of the fourteen columns
 * that StampCategoryEntityDao reads and writes. Apart from the constructors and accessors,
 * updateNotNull merges another entity into this one field by field. onBeforeSave is an empty hook
 * that the DAO calls just before binding values. The fields are protected, so
 * StampCategoryEntity's toItem reads them directly.
 */
package com.valrabex.chat.alpha.daogenerator;

import java.util.Date;

/**
 * Abstract, so instances are always created as StampCategoryEntity, which is also the type that
 * updateNotNull accepts.
 */
public abstract class StampCategoryEntityBase {

	/**
	 * Primary key of the table; the DAO binds it and reads it back without any null check, so it
	 * must be set before a save.
	 */
	protected String id_category;
	protected String by;
	/**
	 * Kept as a Date here but stored by the DAO as epoch milliseconds in an INTEGER column;
	 * lastupdate is handled the same way.
	 */
	protected Date createddate;
	protected Integer index_position;
	/**
	 * A boxed Boolean with three states: null leaves the column NULL, and true or false are stored
	 * as 1 or 0.
	 */
	protected Boolean is_downloaded;
	protected Date lastupdate;
	protected String localstamp;
	protected String localstampthumb;
	protected String localtabicon;
	protected String name;
	protected String url_stamp;
	protected String url_stamp_thumb;
	protected String url_tabicon;
	/**
	 * Nullable like every other field here; a null count is written as SQL NULL, not as zero.
	 */
	protected Integer stamp_count;

	public StampCategoryEntityBase() {
	}

	public StampCategoryEntityBase(String id_category) {
		this.id_category = id_category;
	}

	/**
	 * Parameter order matches the column order, because StampCategoryEntityDao.readEntity passes
	 * cursor columns offset+0 to offset+13 in exactly this sequence.
	 */
	public StampCategoryEntityBase(String id_category, String by, Date createddate, Integer index_position, Boolean is_downloaded, Date lastupdate, String localstamp,
			String localstampthumb, String localtabicon, String name, String url_stamp, String url_stamp_thumb, String url_tabicon, Integer stamp_count) {
		this.id_category = id_category;
		this.by = by;
		this.createddate = createddate;
		this.index_position = index_position;
		this.is_downloaded = is_downloaded;
		this.lastupdate = lastupdate;
		this.localstamp = localstamp;
		this.localstampthumb = localstampthumb;
		this.localtabicon = localtabicon;
		this.name = name;
		this.url_stamp = url_stamp;
		this.url_stamp_thumb = url_stamp_thumb;
		this.url_tabicon = url_tabicon;
		this.stamp_count = stamp_count;
	}

	public String getId_category() {
		return id_category;
	}

	public void setId_category(String id_category) {
		this.id_category = id_category;
	}

	public String getBy() {
		return by;
	}

	public void setBy(String by) {
		this.by = by;
	}

	public Date getCreateddate() {
		return createddate;
	}

	public void setCreateddate(Date createddate) {
		this.createddate = createddate;
	}

	public Integer getIndex_position() {
		return index_position;
	}

	public void setIndex_position(Integer index_position) {
		this.index_position = index_position;
	}

	public Boolean getIs_downloaded() {
		return is_downloaded;
	}

	public void setIs_downloaded(Boolean is_downloaded) {
		this.is_downloaded = is_downloaded;
	}

	public Date getLastupdate() {
		return lastupdate;
	}

	public void setLastupdate(Date lastupdate) {
		this.lastupdate = lastupdate;
	}

	public String getLocalstamp() {
		return localstamp;
	}

	public void setLocalstamp(String localstamp) {
		this.localstamp = localstamp;
	}

	public String getLocalstampthumb() {
		return localstampthumb;
	}

	public void setLocalstampthumb(String localstampthumb) {
		this.localstampthumb = localstampthumb;
	}

	public String getLocaltabicon() {
		return localtabicon;
	}

	public void setLocaltabicon(String localtabicon) {
		this.localtabicon = localtabicon;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl_stamp() {
		return url_stamp;
	}

	public void setUrl_stamp(String url_stamp) {
		this.url_stamp = url_stamp;
	}

	public String getUrl_stamp_thumb() {
		return url_stamp_thumb;
	}

	public void setUrl_stamp_thumb(String url_stamp_thumb) {
		this.url_stamp_thumb = url_stamp_thumb;
	}

	public String getUrl_tabicon() {
		return url_tabicon;
	}

	public void setUrl_tabicon(String url_tabicon) {
		this.url_tabicon = url_tabicon;
	}

	public Integer getStamp_count() {
		return stamp_count;
	}

	public void setStamp_count(Integer stamp_count) {
		this.stamp_count = stamp_count;
	}

	/** Copies every non-null field of the given entity into this one. */
	public void updateNotNull(StampCategoryEntity entitySource) {
		// Merging an entity into itself would change nothing, so this check skips that case.
		if (this != entitySource) {

			// Each field is copied only when the source value is non-null, so null can never clear
			// a field here. For example, a source with name "A" and by null sets this name to "A"
			// and keeps the current by. A non-null id_category also replaces this entity's key.
			if (entitySource.id_category != null) {
				this.id_category = entitySource.id_category;
			}
			if (entitySource.by != null) {
				this.by = entitySource.by;
			}
			if (entitySource.createddate != null) {
				this.createddate = entitySource.createddate;
			}
			if (entitySource.index_position != null) {
				this.index_position = entitySource.index_position;
			}
			if (entitySource.is_downloaded != null) {
				this.is_downloaded = entitySource.is_downloaded;
			}
			if (entitySource.lastupdate != null) {
				this.lastupdate = entitySource.lastupdate;
			}
			if (entitySource.localstamp != null) {
				this.localstamp = entitySource.localstamp;
			}
			if (entitySource.localstampthumb != null) {
				this.localstampthumb = entitySource.localstampthumb;
			}
			if (entitySource.localtabicon != null) {
				this.localtabicon = entitySource.localtabicon;
			}
			if (entitySource.name != null) {
				this.name = entitySource.name;
			}
			if (entitySource.url_stamp != null) {
				this.url_stamp = entitySource.url_stamp;
			}
			if (entitySource.url_stamp_thumb != null) {
				this.url_stamp_thumb = entitySource.url_stamp_thumb;
			}
			if (entitySource.url_tabicon != null) {
				this.url_tabicon = entitySource.url_tabicon;
			}
			if (entitySource.stamp_count != null) {
				this.stamp_count = entitySource.stamp_count;
			}
		}
	}

	/** Called by the DAO before the entity's values are bound. */
	public void onBeforeSave() {
	}
}
