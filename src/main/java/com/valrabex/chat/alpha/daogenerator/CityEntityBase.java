/*
 * Mutable holder for a city's id, name and province id, which CityEntityDao binds to and reads
 * from the tbl_city columns in that same order.
 */
package com.valrabex.chat.alpha.daogenerator;

/**
 * Holds the fields of tbl_city for CityEntity; province_id names the province the city lies in.
 */
public abstract class CityEntityBase {

	protected String city_id;
	protected String city_name;
	protected String province_id;

	public CityEntityBase() {
	}

	public CityEntityBase(String city_id, String city_name, String province_id) {
		this.city_id = city_id;
		this.city_name = city_name;
		this.province_id = province_id;
	}

	public String getCity_id() {
		return city_id;
	}

	public void setCity_id(String city_id) {
		this.city_id = city_id;
	}

	public String getCity_name() {
		return city_name;
	}

	public void setCity_name(String city_name) {
		this.city_name = city_name;
	}

	public String getProvince_id() {
		return province_id;
	}

	public void setProvince_id(String province_id) {
		this.province_id = province_id;
	}

	/**
	 * Empty hook that CityEntityDao.bindValues calls before reading any field, so a subclass
	 * override can change values just before they are bound.
	 */
	public void onBeforeSave() {
	}

}
