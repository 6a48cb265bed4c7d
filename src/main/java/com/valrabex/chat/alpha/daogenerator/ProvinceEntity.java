package com.valrabex.chat.alpha.daogenerator;

public class ProvinceEntity extends ProvinceEntityBase {

	public ProvinceEntity() {
	}

	/**
	 * Key-only instance; province_name stays null until set.
	 */
	public ProvinceEntity(String province_id) {
		super(province_id);
	}

	public ProvinceEntity(String province_id, String province_name) {
		super(province_id, province_name);
	}

	// KEEP METHODS - put your custom methods here

	// KEEP METHODS END

}
