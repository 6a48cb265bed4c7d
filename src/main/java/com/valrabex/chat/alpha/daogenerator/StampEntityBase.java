/*
 * Plain data holder for one stamp: seven nullable String fields with accessors. updateNotNull
 * merges another StampEntity into this one, and onBeforeSave is an empty hook. The fields are
 * protected, so StampEntity's equals and hashCode read stamp_id directly.
 */
package com.valrabex.chat.alpha.daogenerator;

/**
 * Abstract, so instances are always StampEntity, the type that updateNotNull takes.
 */
public abstract class StampEntityBase {

	/**
	 * StampEntity's equality and hash come only from this field. Changing it while the entity sits
	 * in a hash-based collection means later lookups will not find it.
	 */
	protected String stamp_id;
	protected String stamp_name;
	protected String localpath_image_stamp;
	protected String localpath_image_thumb;
	protected String url_image_stamp;
	protected String url_image_thumb;
	/**
	 * Stored as a plain String; nothing here checks that it matches any category.
	 */
	protected String stamp_category_id;

	public StampEntityBase() {
	}

	public StampEntityBase(String stamp_id) {
		this.stamp_id = stamp_id;
	}

	/**
	 * Parameter order follows the field declaration order.
	 */
	public StampEntityBase(String stamp_id, String stamp_name, String localpath_image_stamp, String localpath_image_thumb, String url_image_stamp, String url_image_thumb,
			String stamp_category_id) {
		this.stamp_id = stamp_id;
		this.stamp_name = stamp_name;
		this.localpath_image_stamp = localpath_image_stamp;
		this.localpath_image_thumb = localpath_image_thumb;
		this.url_image_stamp = url_image_stamp;
		this.url_image_thumb = url_image_thumb;
		this.stamp_category_id = stamp_category_id;
	}

	public String getStamp_id() {
		return stamp_id;
	}

	public void setStamp_id(String stamp_id) {
		this.stamp_id = stamp_id;
	}

	public String getStamp_name() {
		return stamp_name;
	}

	public void setStamp_name(String stamp_name) {
		this.stamp_name = stamp_name;
	}

	public String getLocalpath_image_stamp() {
		return localpath_image_stamp;
	}

	public void setLocalpath_image_stamp(String localpath_image_stamp) {
		this.localpath_image_stamp = localpath_image_stamp;
	}

	public String getLocalpath_image_thumb() {
		return localpath_image_thumb;
	}

	public void setLocalpath_image_thumb(String localpath_image_thumb) {
		this.localpath_image_thumb = localpath_image_thumb;
	}

	public String getUrl_image_stamp() {
		return url_image_stamp;
	}

	public void setUrl_image_stamp(String url_image_stamp) {
		this.url_image_stamp = url_image_stamp;
	}

	public String getUrl_image_thumb() {
		return url_image_thumb;
	}

	public void setUrl_image_thumb(String url_image_thumb) {
		this.url_image_thumb = url_image_thumb;
	}

	public String getStamp_category_id() {
		return stamp_category_id;
	}

	public void setStamp_category_id(String stamp_category_id) {
		this.stamp_category_id = stamp_category_id;
	}

	/** Copies every non-null field of the given entity into this one. */
	public void updateNotNull(StampEntity entitySource) {
		// Merging an entity into itself is skipped, since it would change nothing.
		if (this != entitySource) {

			// Only non-null source values are copied, so null never clears a field. For example, a
			// source with stamp_name "B" and everything else null changes only stamp_name. A
			// non-null stamp_id changes this entity's equality and hash.
			if (entitySource.stamp_id != null) {
				this.stamp_id = entitySource.stamp_id;
			}
			if (entitySource.stamp_name != null) {
				this.stamp_name = entitySource.stamp_name;
			}
			if (entitySource.localpath_image_stamp != null) {
				this.localpath_image_stamp = entitySource.localpath_image_stamp;
			}
			if (entitySource.localpath_image_thumb != null) {
				this.localpath_image_thumb = entitySource.localpath_image_thumb;
			}
			if (entitySource.url_image_stamp != null) {
				this.url_image_stamp = entitySource.url_image_stamp;
			}
			if (entitySource.url_image_thumb != null) {
				this.url_image_thumb = entitySource.url_image_thumb;
			}
			if (entitySource.stamp_category_id != null) {
				this.stamp_category_id = entitySource.stamp_category_id;
			}
		}
	}

	/**
	 * Empty hook, and StampEntity does not override it.
	 */
	public void onBeforeSave() {
	}
}
