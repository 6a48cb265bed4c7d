/*
 * Holds the twelve fields of a tbl_theme row with plain getters and setters, which ThemeEntityDao
 * reads when binding a save and writes when loading a cursor row. Dates and Booleans are object
 * types, so null can stand for a NULL column. updateNotNull merges another ThemeEntity into this
 * one field by field. The empty onBeforeSave hook is what the DAO calls just before it reads the
 * getters for a save.
 */
package com.valrabex.chat.alpha.daogenerator;

import java.util.Date;

public abstract class ThemeEntityBase {

    /**
     * theme_date and theme_expired are stored by ThemeEntityDao as milliseconds since the epoch in
     * INTEGER columns.
     */
    protected java.util.Date theme_date;
    protected String theme_description;
    protected java.util.Date theme_expired;
    protected String theme_folder_directory;
    /**
     * Primary key of tbl_theme; ThemeEntityDao binds it without a null check, so it must be set
     * before saving.
     */
    protected String theme_id;
    protected String theme_image_thumb;
    /**
     * The three Boolean flags are tri-state: null maps to a NULL column, true to 1 and false to 0.
     */
    protected Boolean is_applied;
    protected Boolean is_downloaded;
    protected Boolean theme_is_local;
    protected String theme_name;
    protected String theme_package;
    protected String theme_version;

    public ThemeEntityBase() {
    }

    /**
     * Sets only the key and leaves every other field null, which the DAO saves as NULL columns.
     */
    public ThemeEntityBase(String theme_id) {
        this.theme_id = theme_id;
    }

    /**
     * Argument order follows the table's column order (theme_date first, theme_id fifth), the
     * order in which ThemeEntityDao.readEntity passes cursor values.
     */
    public ThemeEntityBase(Date theme_date, String theme_description, Date theme_expired, String theme_folder_directory, String theme_id, String theme_image_thumb, Boolean is_applied, Boolean is_downloaded, Boolean theme_is_local, String theme_name, String theme_package, String theme_version) {
        this.theme_date = theme_date;
        this.theme_description = theme_description;
        this.theme_expired = theme_expired;
        this.theme_folder_directory = theme_folder_directory;
        this.theme_id = theme_id;
        this.theme_image_thumb = theme_image_thumb;
        this.is_applied = is_applied;
        this.is_downloaded = is_downloaded;
        this.theme_is_local = theme_is_local;
        this.theme_name = theme_name;
        this.theme_package = theme_package;
        this.theme_version = theme_version;
    }

    public java.util.Date getTheme_date() {
        return theme_date;
    }

    public void setTheme_date(java.util.Date theme_date) {
        this.theme_date = theme_date;
    }

    public String getTheme_description() {
        return theme_description;
    }

    public void setTheme_description(String theme_description) {
        this.theme_description = theme_description;
    }

    public java.util.Date getTheme_expired() {
        return theme_expired;
    }

    public void setTheme_expired(java.util.Date theme_expired) {
        this.theme_expired = theme_expired;
    }

    public String getTheme_folder_directory() {
        return theme_folder_directory;
    }

    public void setTheme_folder_directory(String theme_folder_directory) {
        this.theme_folder_directory = theme_folder_directory;
    }

    public String getTheme_id() {
        return theme_id;
    }

    public void setTheme_id(String theme_id) {
        this.theme_id = theme_id;
    }

    public String getTheme_image_thumb() {
        return theme_image_thumb;
    }

    public void setTheme_image_thumb(String theme_image_thumb) {
        this.theme_image_thumb = theme_image_thumb;
    }

    public Boolean getIs_applied() {
        return is_applied;
    }

    public void setIs_applied(Boolean is_applied) {
        this.is_applied = is_applied;
    }

    public Boolean getIs_downloaded() {
        return is_downloaded;
    }

    public void setIs_downloaded(Boolean is_downloaded) {
        this.is_downloaded = is_downloaded;
    }

    public Boolean getTheme_is_local() {
        return theme_is_local;
    }

    public void setTheme_is_local(Boolean theme_is_local) {
        this.theme_is_local = theme_is_local;
    }

    public String getTheme_name() {
        return theme_name;
    }

    public void setTheme_name(String theme_name) {
        this.theme_name = theme_name;
    }

    public String getTheme_package() {
        return theme_package;
    }

    public void setTheme_package(String theme_package) {
        this.theme_package = theme_package;
    }

    public String getTheme_version() {
        return theme_version;
    }

    public void setTheme_version(String theme_version) {
        this.theme_version = theme_version;
    }
/**
 * COPIES THE NON-NULL VALUES OF THE GIVEN ENTITY INTO THIS ONE
 * */

public void updateNotNull(ThemeEntity destinationEntity) {

    // Merging an entity into itself would change nothing, so it returns early; a null argument
    // instead fails with NullPointerException at the first field access.
    if (this == destinationEntity)
        return;

    // Each field is copied only when the argument's value is non-null, so nulls never erase
    // existing data; an argument with only theme_name set changes just theme_name.
    if (destinationEntity.theme_date != null) {
        this.theme_date = destinationEntity.theme_date;
    }
    if (destinationEntity.theme_description != null) {
        this.theme_description = destinationEntity.theme_description;
    }
    if (destinationEntity.theme_expired != null) {
        this.theme_expired = destinationEntity.theme_expired;
    }
    if (destinationEntity.theme_folder_directory != null) {
        this.theme_folder_directory = destinationEntity.theme_folder_directory;
    }
    // theme_id is merged like the rest, so a non-null id in the argument replaces this entity's
    // primary key.
    if (destinationEntity.theme_id != null) {
        this.theme_id = destinationEntity.theme_id;
    }
    if (destinationEntity.theme_image_thumb != null) {
        this.theme_image_thumb = destinationEntity.theme_image_thumb;
    }
    // For the Boolean flags an explicit false is non-null, so it does overwrite a stored true.
    if (destinationEntity.is_applied != null) {
        this.is_applied = destinationEntity.is_applied;
    }
    if (destinationEntity.is_downloaded != null) {
        this.is_downloaded = destinationEntity.is_downloaded;
    }
    if (destinationEntity.theme_is_local != null) {
        this.theme_is_local = destinationEntity.theme_is_local;
    }
    if (destinationEntity.theme_name != null) {
        this.theme_name = destinationEntity.theme_name;
    }
    if (destinationEntity.theme_package != null) {
        this.theme_package = destinationEntity.theme_package;
    }
    if (destinationEntity.theme_version != null) {
        this.theme_version = destinationEntity.theme_version;
    }
}
// Hook called by the DAO before the entity's values are bound for saving
public void onBeforeSave() {}

}
