/*
 * Concrete tbl_theme entity that adds nothing to ThemeEntityBase: each constructor forwards to the
 * matching base constructor, and ThemeEntityDao.readEntity calls the twelve-argument one with
 * cursor values in table column order.
 */
package com.valrabex.chat.alpha.daogenerator;

import java.util.Date;
 
/**
 * Entity mapped to table "tbl_theme".
 */
public class ThemeEntity extends ThemeEntityBase {

    public ThemeEntity() {
    }

    public ThemeEntity(String theme_id) {
        super(theme_id);
    }

    public ThemeEntity(Date theme_date, String theme_description, Date theme_expired, String theme_folder_directory, String theme_id, String theme_image_thumb, Boolean is_applied, Boolean is_downloaded, Boolean theme_is_local, String theme_name, String theme_package, String theme_version) {
        super(theme_date, theme_description, theme_expired, theme_folder_directory, theme_id, theme_image_thumb, is_applied, is_downloaded, theme_is_local, theme_name, theme_package, theme_version);
    }

}
