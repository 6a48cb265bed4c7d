/*
 * Concrete tbl_city entity; all fields and accessors come from CityEntityBase, which its
 * constructors call.
 */
package com.valrabex.chat.alpha.daogenerator;

/**
 * Entity mapped to table "tbl_city".
 */
public class CityEntity extends CityEntityBase {

	public CityEntity() {
	}

	public CityEntity(String city_id, String city_name, String province_id) {
		super(city_id, city_name, province_id);
	}

}
