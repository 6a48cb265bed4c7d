/*
 * Plain mutable holder for a province's id and name, with constructors that set no fields, the id
 * alone, or both.
 */
package com.valrabex.chat.alpha.daogenerator;

/**
 * Holds the fields of tbl_province for ProvinceEntity.
 */
public abstract class ProvinceEntityBase {

	protected String province_id;
	protected String province_name;

	public ProvinceEntityBase() {
	}

	/**
	 * Leaves province_name null, for an object built from its key alone.
	 */
	public ProvinceEntityBase(String province_id) {
		this.province_id = province_id;
	}

	public ProvinceEntityBase(String province_id, String province_name) {
		this.province_id = province_id;
		this.province_name = province_name;
	}

	public String getProvince_id() {
		return province_id;
	}

	public void setProvince_id(String province_id) {
		this.province_id = province_id;
	}

	public String getProvince_name() {
		return province_name;
	}

	public void setProvince_name(String province_name) {
		this.province_name = province_name;
	}

	/**
	 * Empty by default; a subclass can override it to adjust fields before they are saved.
	 */
	public void onBeforeSave() {
	}

}
