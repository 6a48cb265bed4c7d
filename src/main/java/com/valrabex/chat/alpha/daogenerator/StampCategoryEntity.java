/*
 * Stamp-category entity: it keeps every stored field of StampCategoryEntityBase and adds toItem,
 * which builds a new QeonStampStanza.Item. Only the id, name, by value and the three remote URLs
 * are copied; local paths, dates, position, download flag and count stay behind.
 */
package com.valrabex.chat.alpha.daogenerator;

import com.calmevio.qeon.packet.QeonStampStanza;

import java.util.Date;

public class StampCategoryEntity extends StampCategoryEntityBase {

	public StampCategoryEntity() {
	}

	public StampCategoryEntity(String id_category) {
		super(id_category);
	}

	public StampCategoryEntity(String id_category, String by, Date createddate, Integer index_position, Boolean is_downloaded, Date lastupdate, String localstamp,
			String localstampthumb, String localtabicon, String name, String url_stamp, String url_stamp_thumb, String url_tabicon, Integer stamp_count) {
		super(id_category, by, createddate, index_position, is_downloaded, lastupdate, localstamp, localstampthumb, localtabicon, name, url_stamp, url_stamp_thumb, url_tabicon,
				stamp_count);
	}

	public QeonStampStanza.Item toItem() {
		QeonStampStanza.Item item = new QeonStampStanza.Item();
		item.setId(id_category);
		item.setName(name);
		item.setBy(by);
		item.setUrl(url_stamp);
		item.setUrlThumb(url_stamp_thumb);
		item.setUrlTabIcon(url_tabicon);
		// The device value is this fixed literal for every item, whatever the entity holds.
		item.setDevice("Iphone");

		return item;
	}

}
