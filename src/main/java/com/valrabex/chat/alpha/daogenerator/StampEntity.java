/*
 * Stamp entity whose equals and hashCode depend only on stamp_id, so collections treat stamps with
 * the same id as duplicates.
 */
package com.valrabex.chat.alpha.daogenerator;

public class StampEntity extends StampEntityBase {

	public StampEntity() {
	}

	public StampEntity(String stamp_id) {
		super(stamp_id);
	}

	public StampEntity(String stamp_id, String stamp_name, String localpath_image_stamp, String localpath_image_thumb, String url_image_stamp,
			String url_image_thumb, String stamp_category_id) {
		super(stamp_id, stamp_name, localpath_image_stamp, localpath_image_thumb, url_image_stamp, url_image_thumb, stamp_category_id);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof StampEntity)) return false;
		StampEntity s=(StampEntity)o;
		// A null id never equals anything, so two distinct instances that both lack an id are
		// unequal.
		return s.getStamp_id() != null && s.getStamp_id().equals(this.stamp_id);
	}

	@Override
	public int hashCode() {
		// Consistent with equals: entities with the same id get the same hash, and a null id
		// hashes to 0.
		return stamp_id == null ? 0 : stamp_id.hashCode();
	}
	
}
