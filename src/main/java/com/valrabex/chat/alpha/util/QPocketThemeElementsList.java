/*
 * Holds one shared set of theme drawables and colors for the app's screens; get creates it lazily
 * and setup fills it. setup finds the theme applied for the logged-in user, falls back to a
 * built-in default, and returns early when that theme's name is already loaded. Local themes are
 * resolved by resource name inside the app package, with a name prefix for two theme names. Other
 * themes are read from a folder whose themes.json maps elements to image files and color strings.
 * Private helpers decode plain, nine-patch and density-scaled images from files, and getters and
 * setters expose each element.
 */
package com.valrabex.chat.alpha.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;

import com.valrabex.chat.alpha.app.QeonChatApplication;
import com.valrabex.chat.alpha.daogenerator.ThemeEntity;
import com.valrabex.chat.alpha.daomanager.ThemeEntityManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Mutable holder whose public fields can be read directly or through the getters. get keeps one
 * cached instance, and setup rewrites its fields in place, so a Drawable taken from it earlier
 * still points at the old theme's image after a reload.
 */
public class QPocketThemeElementsList {
    /**
     * Name of the theme currently loaded, or "default" for the built-in set. setup compares it
     * case-insensitively with the wanted theme and skips the whole reload on a match. It is null
     * after a themes.json parse failure, which makes the next setup load again.
     */
    public String theme_package;
    /**
     * True when elements come from the app's own resources, false when they come from files in a
     * theme folder. setup assigns it in both of its branches before it tests it, from the theme
     * record or as true for the default.
     */
    public Boolean is_resource;

    /**
     * Only the resource branch assigns background_actionbar, from the same id as
     * background_ab_solid. A file theme leaves its previous value in place.
     */
    public Drawable background_actionbar;
    public Drawable background_chat;
    public Drawable background_coverqash;
    public Drawable background_imageabout;
    public Drawable background_imagecover;
    public Drawable background_splashscreen;
    public Drawable icon_group_create;

    /**
     * In file themes only background_ab_solid is set, as a nine-patch from the themes.json key
     * background_actionbar. The bottom, texture and both cab fields keep what an earlier resource
     * load put there, or null if none has run.
     */
    public Drawable background_ab_solid;
    public Drawable background_ab_bottom_solid;
    public Drawable background_ab_texture_tile;
    public Drawable background_cab_top;
    public Drawable background_cab_bottom;

    /**
     * For file themes these three are built by getNinepatchDrawableFromPath, and they are null
     * when the image file lacks a nine-patch chunk or cannot be read.
     */
    public Drawable button_black_normal;
    public Drawable button_black_pressed;
    public Drawable button_black_disable;

    /**
     * Filled in both branches: from drawable resources, or as unscaled images by
     * Drawable.createFromPath, which gives null for a file it cannot decode.
     */
    public Drawable icon_friendrequest;
    public Drawable icon_list_offline;
    public Drawable icon_list_online;
    public Drawable icon_main_offline;
    public Drawable icon_main_online;
    public Drawable icon_lapak_edit;
    public Drawable icon_friendslapak_chat;

    /**
     * Red button trio, loaded as nine-patch in file themes like the black trio, with the same null
     * result for a chunkless file.
     */
    public Drawable button_red_normal;
    public Drawable button_red_pressed;
    public Drawable button_red_disable;

    /**
     * Normal and pressed pairs. In file themes each pair comes from a nested themes.json object
     * with the keys normal and press, loaded as plain images.
     */
    public Drawable button_friendrecommendation_normal;
    public Drawable button_friendrecommendation_pressed;
    public Drawable button_history_normal;
    public Drawable button_history_pressed;
    public Drawable button_pulsa_normal;
    public Drawable button_pulsa_pressed;
    public Drawable button_redeem_normal;
    public Drawable button_redeem_pressed;
    public Drawable button_voucher_normal;
    public Drawable button_voucher_pressed;
    /**
     * Action bar icons. In file themes each icon_ab_ field is resized to a 32 by 32 base size
     * scaled for screen density by getDrawableWithSizeFromPath, so image files of any size end up
     * the same size on screen. icon_offline, icon_online, the fast-scroll images and the tab image
     * are loaded unscaled.
     */
    public Drawable icon_ab_addnewchat;
    public Drawable icon_ab_addnewfriend;
    public Drawable icon_ab_info;
    public Drawable icon_ab_more;
    public Drawable icon_ab_offline;
    public Drawable icon_ab_online;
    public Drawable icon_ab_save;
    public Drawable icon_ab_filter;
    public Drawable icon_ab_news_share;
    public Drawable icon_ab_search;
    public Drawable icon_ab_sort;
    public Drawable icon_ab_add_lapak;
    public Drawable icon_offline;
    public Drawable icon_online;
    public Drawable image_scroll_indicatornormal;
    public Drawable image_scroll_indicatorpressed;
    public Drawable image_tab_active;


    /**
     * Sidebar icons, read in file themes from the nested icon_sidebar object and loaded unscaled.
     */
    public Drawable icon_side_chats;
    public Drawable icon_side_favorites;
    public Drawable icon_side_friends;
    public Drawable icon_side_qacha;
    public Drawable icon_side_qash;
    public Drawable icon_side_qpon;
    public Drawable icon_side_lapak;
    public Drawable icon_side_news;
    public Drawable icon_side_setting;

    /**
     * Packed ARGB color ints, taken from color resources or from themes.json strings through
     * Color.parseColor; for example "#FF0000" gives 0xFFFF0000.
     */
    public int color_background_sidebar;
    public int color_text_sidebar;
    public int color_section_sidebar;
    public int color_text_list_sidebar;

    /**
     * Only the resource branch sets these three. A file theme leaves them at the earlier resource
     * values, or 0 if no resource load has run.
     */
    public int color_second_button_text_normal;
    public int color_second_button_text_press;
    public int color_second_button_text_disable;


    /**
     * Single cached instance returned by get. Nothing here clears it, so theme changes reach it
     * only through further setup calls.
     */
    private static QPocketThemeElementsList elementList;

    /**
     * Creates the instance on the first call, which runs setup with that activity. Later calls
     * return the same object without calling setup, whatever activity they pass, so a caller that
     * wants the newly applied theme has to call setup on the result.
     */
    public static QPocketThemeElementsList get(Activity act){
        // This check is the only place the cached instance is created, so the first caller's
        // activity decides the initial theme load.
        if (elementList==null){
            elementList = new QPocketThemeElementsList(act);
        }

        return elementList;
    }

    /**
     * Public, so extra instances can be made outside get. Each one runs a full setup at once and
     * shares no fields with the cached instance.
     */
    public QPocketThemeElementsList(Activity act) {
        setup(act);
    }

    /**
     * Loads every drawable and color for the applied theme into the fields, or for the built-in
     * default when no theme is found. Returns true when the fields hold the requested theme or
     * already did. Returns false when that theme's themes.json could not be read and a retry was
     * made, or when its contents could not be parsed.
     */
    public Boolean setup(Activity act){

        // Stays null when no user is logged in, the user has no jid, or the lookup throws. Null
        // selects the built-in default below.
        ThemeEntity theme = null;
        // Empty unless the theme is one of the two prefixed resource themes, so the default looks
        // up the bare resource names.
        String prefix="";
        try{
            // Any exception in this call chain, for example from a null user or null contact info,
            // is caught below and treated as having no theme.
            String jid = QeonChatApplication.getLoggedInUser().getContactInfo().getJid();
            if (jid!=null){
                theme = ThemeEntityManager.get(act.getApplicationContext()).getAppliedTheme();
            }

        }catch (Exception e){
            // Swallowing the error here makes a missing login fall back to the default theme
            // instead of failing setup.
            theme = null;
        }

        if(theme!=null){
            String themename = theme.getTheme_name();

            // The match ignores case, so "Gege" and "gege" count as the same loaded theme and no
            // field is reloaded.
            if(this.getTheme_package()!=null && this.getTheme_package().equalsIgnoreCase(themename)){
                return true;
            }

            // The name is recorded before loading begins. Only the parse-failure path below clears
            // it again.
            this.setTheme_package(themename);
            // Local themes take the resource branch. Any other theme is loaded from its folder on
            // disk.
            this.setIs_resource(theme.getTheme_is_local());


            // Only these two names get a prefix: a theme named gege looks up
            // gege_ab_solid_qeonactionbar instead of ab_solid_qeonactionbar. Any other local theme
            // reads the unprefixed names, which are the same ones the default uses.
            if(theme_package.equalsIgnoreCase("gege")||theme_package.equalsIgnoreCase("paijo")){
                prefix = theme_package+"_";
            }

        }else{
            // The built-in default is always a resource theme with no prefix.
            String themename = "default";
            if(this.getTheme_package()!=null && this.getTheme_package().equalsIgnoreCase(themename)){
                return true;
            }

            // As with a named theme, the name is stored first, and is_resource is forced to true
            // so the resource branch runs.
            this.setTheme_package(themename);
            this.setIs_resource(true);
        }

        // Resource ids below are resolved by name in the app's own package, so every name must
        // exist there as a drawable or color resource.
        String packagename = act.getPackageName();
        Resources res = act.getResources();

        //if theme is resource
        if(is_resource){
            // getIdentifier returns 0 when no resource has that name, and getDrawable(0) then
            // throws Resources.NotFoundException. setup does not catch it, so a local theme has to
            // provide each name used in this branch.
            int id_background_ab_bottom_solid = res.getIdentifier(prefix+"ab_bottom_solid_qeonactionbar", "drawable", packagename);
            this.setBackground_ab_bottom_solid(res.getDrawable(id_background_ab_bottom_solid));

            int id_background_ab_solid = res.getIdentifier(prefix+"ab_solid_qeonactionbar", "drawable", packagename);
            this.setBackground_ab_solid(res.getDrawable(id_background_ab_solid));

            int id_background_ab_texture_tile = res.getIdentifier(prefix+"ab_texture_tile_qeonactionbar", "drawable", packagename);
            this.setBackground_ab_texture_tile(res.getDrawable(id_background_ab_texture_tile));

            // The action bar background reuses the ab_solid id instead of looking up a name of its
            // own.
            this.setBackground_actionbar(res.getDrawable(id_background_ab_solid));

            int id_background_cab_bottom = res.getIdentifier(prefix+"cab_background_bottom_qeonactionbar", "drawable", packagename);
            this.setBackground_cab_bottom(res.getDrawable(id_background_cab_bottom));

            int id_background_cab_top = res.getIdentifier(prefix+"cab_background_top_qeonactionbar", "drawable", packagename);
            this.setBackground_cab_top(res.getDrawable(id_background_cab_top));

            int id_background_chat = res.getIdentifier(prefix+"bg_chatroom", "drawable", packagename);
            this.setBackground_chat(res.getDrawable(id_background_chat));

            int id_background_coverqash = res.getIdentifier(prefix+"cover_qash", "drawable", packagename);
            this.setBackground_coverqash(res.getDrawable(id_background_coverqash));

            int id_background_imageabout = res.getIdentifier(prefix+"img_cover_about", "drawable", packagename);
            this.setBackground_imageabout(res.getDrawable(id_background_imageabout));

            int id_background_imagecover = res.getIdentifier(prefix+"img_cover", "drawable", packagename);
            this.setBackground_imagecover(res.getDrawable(id_background_imagecover));

            int id_background_splashscreen = res.getIdentifier(prefix+"img_splash", "drawable", packagename);
            this.setBackground_splashscreen(res.getDrawable(id_background_splashscreen));

            // Resource names use the suffix press for the pressed fields and disable for the
            // disabled ones.
            int id_button_black_disable = res.getIdentifier(prefix+"btn_black_disable", "drawable", packagename);
            this.setButton_black_disable(res.getDrawable(id_button_black_disable));

            int id_button_black_normal = res.getIdentifier(prefix+"btn_black_normal", "drawable", packagename);
            this.setButton_black_normal(res.getDrawable(id_button_black_normal));

            int id_button_black_pressed = res.getIdentifier(prefix+"btn_black_press", "drawable", packagename);
            this.setButton_black_pressed(res.getDrawable(id_button_black_pressed));

            int id_button_friendrecommendation_normal = res.getIdentifier(prefix+"btn_friend_recommendation_normal", "drawable", packagename);
            this.setButton_friendrecommendation_normal(res.getDrawable(id_button_friendrecommendation_normal));

            int id_button_friendrecommendation_press = res.getIdentifier(prefix+"btn_friend_recommendation_press", "drawable", packagename);
            this.setButton_friendrecommendation_pressed(res.getDrawable(id_button_friendrecommendation_press));

            int id_button_history_normal = res.getIdentifier(prefix+"btn_history_normal", "drawable", packagename);
            this.setButton_history_normal(res.getDrawable(id_button_history_normal));

            int id_button_history_pressed = res.getIdentifier(prefix+"btn_history_press", "drawable", packagename);
            this.setButton_history_pressed(res.getDrawable(id_button_history_pressed));

            int id_button_pulsa_normal = res.getIdentifier(prefix+"btn_pulsa_normal", "drawable", packagename);
            this.setButton_pulsa_normal(res.getDrawable(id_button_pulsa_normal));

            int id_button_pulsa_pressed = res.getIdentifier(prefix+"btn_pulsa_press", "drawable", packagename);
            this.setButton_pulsa_pressed(res.getDrawable(id_button_pulsa_pressed));

            int id_button_red_disable = res.getIdentifier(prefix+"btn_red_disable", "drawable", packagename);
            this.setButton_red_disable(res.getDrawable(id_button_red_disable));


            int id_button_red_normal = res.getIdentifier(prefix+"btn_red_normal", "drawable", packagename);
            this.setButton_red_normal(res.getDrawable(id_button_red_normal));

            int id_button_red_pressed = res.getIdentifier(prefix+"btn_red_press", "drawable", packagename);
            this.setButton_red_pressed(res.getDrawable(id_button_red_pressed));

            int id_button_redeem_normal = res.getIdentifier(prefix+"btn_redeem_normal", "drawable", packagename);
            this.setButton_redeem_normal(res.getDrawable(id_button_redeem_normal));

            int id_button_redeem_pressed = res.getIdentifier(prefix+"btn_redeem_press", "drawable", packagename);
            this.setButton_redeem_pressed(res.getDrawable(id_button_redeem_pressed));

            int id_button_voucher_normal = res.getIdentifier(prefix+"btn_voucher_normal", "drawable", packagename);
            this.setButton_voucher_normal(res.getDrawable(id_button_voucher_normal));

            int id_button_voucher_pressed = res.getIdentifier(prefix+"btn_voucher_press", "drawable", packagename);
            this.setButton_voucher_pressed(res.getDrawable(id_button_voucher_pressed));

            // Action bar icons in this branch keep their resource size. Only the file branch
            // resizes them.
            int id_icon_ab_addnewchat = res.getIdentifier(prefix+"ic_action_add_chat", "drawable", packagename);
            this.setIcon_ab_addnewchat(res.getDrawable(id_icon_ab_addnewchat));

            int id_icon_ab_addnewfriend = res.getIdentifier(prefix+"ic_action_add_friend", "drawable", packagename);
            this.setIcon_ab_addnewfriend(res.getDrawable(id_icon_ab_addnewfriend));

            int id_icon_ab_info = res.getIdentifier(prefix+"ic_action_info", "drawable", packagename);
            this.setIcon_ab_info(res.getDrawable(id_icon_ab_info));

            int id_icon_ab_more = res.getIdentifier(prefix+"ic_action_more", "drawable", packagename);
            this.setIcon_ab_more(res.getDrawable(id_icon_ab_more));

            int id_icon_ab_offline = res.getIdentifier(prefix+"ic_action_status_offline", "drawable", packagename);
            this.setIcon_ab_offline(res.getDrawable(id_icon_ab_offline));

            int id_icon_ab_online = res.getIdentifier(prefix+"ic_action_status_online", "drawable", packagename);
            this.setIcon_ab_online(res.getDrawable(id_icon_ab_online));

            int id_icon_ab_save = res.getIdentifier(prefix+"ic_action_save", "drawable", packagename);
            this.setIcon_ab_save(res.getDrawable(id_icon_ab_save));

            int id_icon_ab_filter = res.getIdentifier(prefix+"ic_news_filter", "drawable", packagename);
            this.setIcon_ab_filter(res.getDrawable(id_icon_ab_filter));

            int id_icon_ab_search = res.getIdentifier(prefix+"ic_action_search", "drawable", packagename);
            this.setIcon_ab_search(res.getDrawable(id_icon_ab_search));

            int id_icon_ab_sort = res.getIdentifier(prefix+"ic_action_sort", "drawable", packagename);
            this.setIcon_ab_sort(res.getDrawable(id_icon_ab_sort));

            int id_icon_ab_news_share = res.getIdentifier(prefix+"ic_news_share", "drawable", packagename);
            this.setIcon_ab_news_share(res.getDrawable(id_icon_ab_news_share));

            int id_icon_ab_add_lapak = res.getIdentifier(prefix+"ic_action_add_lapak", "drawable", packagename);
            this.setIcon_ab_add_lapak(res.getDrawable(id_icon_ab_add_lapak));



            int id_icon_friendrequest = res.getIdentifier(prefix+"ic_friend_request", "drawable", packagename);
            this.setIcon_friendrequest(res.getDrawable(id_icon_friendrequest));

            int id_icon_list_offline = res.getIdentifier(prefix+"ic_list_offline", "drawable", packagename);
            this.setIcon_list_offline(res.getDrawable(id_icon_list_offline));

            int id_icon_list_online = res.getIdentifier(prefix+"ic_list_online", "drawable", packagename);
            this.setIcon_list_online(res.getDrawable(id_icon_list_online));

            int id_icon_main_offline = res.getIdentifier(prefix+"ic_main_offline", "drawable", packagename);
            this.setIcon_main_offline(res.getDrawable(id_icon_main_offline));

            int id_icon_main_online = res.getIdentifier(prefix+"ic_main_online", "drawable", packagename);
            this.setIcon_main_online(res.getDrawable(id_icon_main_online));

            int id_icon_lapak_edit = res.getIdentifier(prefix+"ic_lapak_edit", "drawable", packagename);
            this.setIcon_lapak_edit(res.getDrawable(id_icon_lapak_edit));

            int id_icon_friendslapak_chat = res.getIdentifier(prefix+"ic_friendslapak_chat", "drawable", packagename);
            this.setIcon_friendslapak_chat(res.getDrawable(id_icon_friendslapak_chat));

            int id_icon_group_create = res.getIdentifier(prefix+"ic_group_create", "drawable", packagename);
            this.setIcon_group_create(res.getDrawable(id_icon_group_create));

            // ic_action_offline and ic_action_online are separate from the ic_action_status names
            // used for icon_ab_offline and icon_ab_online.
            int id_icon_offline = res.getIdentifier(prefix+"ic_action_offline", "drawable", packagename);

            this.setIcon_offline(res.getDrawable(id_icon_offline));


            int id_icon_online = res.getIdentifier(prefix+"ic_action_online", "drawable", packagename);
            this.setIcon_online(res.getDrawable(id_icon_online));


            int id_icon_side_chats = res.getIdentifier(prefix+"ic_side_chats", "drawable", packagename);
            this.setIcon_side_chats(res.getDrawable(id_icon_side_chats));

            int id_icon_side_favorites = res.getIdentifier(prefix+"ic_side_favorites", "drawable", packagename);
            this.setIcon_side_favorites(res.getDrawable(id_icon_side_favorites));

            int id_icon_side_friends = res.getIdentifier(prefix+"ic_side_friends", "drawable", packagename);
            this.setIcon_side_friends(res.getDrawable(id_icon_side_friends));

            int id_icon_side_qacha = res.getIdentifier(prefix+"ic_side_qacha", "drawable", packagename);
            this.setIcon_side_qacha(res.getDrawable(id_icon_side_qacha));

            int id_icon_side_qash = res.getIdentifier(prefix+"ic_side_qash", "drawable", packagename);
            this.setIcon_side_qash(res.getDrawable(id_icon_side_qash));

            int id_icon_side_qpon = res.getIdentifier(prefix+"ic_side_qpon", "drawable", packagename);
            this.setIcon_side_qpon(res.getDrawable(id_icon_side_qpon));

            int id_icon_side_lapak = res.getIdentifier(prefix+"ic_side_lapak", "drawable", packagename);
            this.setIcon_side_lapak(res.getDrawable(id_icon_side_lapak));

            int id_icon_side_news = res.getIdentifier(prefix+"ic_side_news", "drawable", packagename);
            this.setIcon_side_news(res.getDrawable(id_icon_side_news));

            int id_icon_side_setting = res.getIdentifier(prefix+"ic_side_setting", "drawable", packagename);
            this.setIcon_side_setting(res.getDrawable(id_icon_side_setting));

            int id_image_scroll_indicatornormal = res.getIdentifier(prefix+"fastscroll_thumb_default_holo", "drawable", packagename);
            this.setImage_scroll_indicatornormal(res.getDrawable(id_image_scroll_indicatornormal));

            int id_image_scroll_indicatorpressed = res.getIdentifier(prefix+"fastscroll_thumb_pressed_holo", "drawable", packagename);
            this.setImage_scroll_indicatorpressed(res.getDrawable(id_image_scroll_indicatorpressed));

            // tab_active is the last drawable in this branch; the colors follow.
            int id_image_tab_active= res.getIdentifier(prefix+"tab_active", "drawable", packagename);
            this.setImage_tab_active(res.getDrawable(id_image_tab_active));


            // Colors use the same prefix rule, and getColor returns the packed ARGB int.
            int id_color_background_sidebar= res.getIdentifier(prefix+"background_sidebar", "color", packagename);
            this.setColor_background_sidebar(res.getColor(id_color_background_sidebar));


            int id_color_text_sidebar= res.getIdentifier(prefix+"text_sidebar", "color", packagename);
            this.setColor_text_sidebar(res.getColor(id_color_text_sidebar));

            int id_color_section_sidebar= res.getIdentifier(prefix+"sectioncolor_sidebar", "color", packagename);
            this.setColor_section_sidebar(res.getColor(id_color_section_sidebar));

            int id_color_text_list_sidebar= res.getIdentifier(prefix+"text_list_sidebar", "color", packagename);
            this.setColor_text_list_sidebar(res.getColor(id_color_text_list_sidebar));


            // These resource names carry a color_ prefix of their own, unlike the sidebar color
            // names above.
            int id_second_button_text_normal= res.getIdentifier(prefix+"color_second_button_text_normal", "color", packagename);
            this.setColor_second_button_text_normal(res.getColor(id_second_button_text_normal));

            int id_second_button_text_press= res.getIdentifier(prefix+"color_second_button_text_press", "color", packagename);
            this.setColor_second_button_text_press(res.getColor(id_second_button_text_press));

            int id_second_button_text_disable= res.getIdentifier(prefix+"color_second_button_text_disable", "color", packagename);
            this.setColor_second_button_text_disable(res.getColor(id_second_button_text_disable));








        }else{
            //if theme is not local
            String directory_name = theme.getTheme_folder_directory();
            // theme is non-null here, because the default sets is_resource to true. The folder
            // path is joined without a separator, so it must end with one: a folder of /sdcard/t/
            // gives /sdcard/t/themes.json, and each file name in the JSON is joined to it the same
            // way.
            String json_filename = "themes.json";
            // Only JSONException is caught here. Color.parseColor reports a bad string with
            // IllegalArgumentException, which passes on to the caller.
            try {

                // null means the file could not be opened or read. An empty but readable file
                // gives an empty string, which then fails in the JSONObject constructor.
                String json_theme = loadJSONFromAsset(directory_name + json_filename);
                if (json_theme == null) {
                    //make this theme not appliable
                    theme.setIs_applied(false);
                    // The record is marked neither applied nor downloaded and its folder is
                    // cleared, so the stored record no longer reports this theme as applied.
                    theme.setIs_downloaded(false);
                    theme.setTheme_folder_directory(null);

                    // The changed record is written back before the retry, because the retry reads
                    // the applied theme through the same manager.
                    ThemeEntityManager.get(act).insertOrReplaceTheme(theme);

                    // The recursive call loads whatever theme the manager then reports as applied,
                    // or the default when none is found. Its own result is dropped, so this call
                    // still returns false while the fields hold that other theme.
                    this.setup(act);
                    // false here reports that the requested theme was dropped, even though the
                    // retry has loaded another set.
                    return false;
                }
                // Throws JSONException for text that is not a JSON object, and the catch below
                // turns that into a false result.
                JSONObject obj = new JSONObject(json_theme);

                // Keys are required: getString and getJSONObject throw JSONException when a key is
                // missing. One absent entry stops the load at that point, and fields set before it
                // keep their new values.
                String sbackground_actionbar = obj.getString("background_actionbar");
                // The background_actionbar key fills background_ab_solid as a nine-patch; it does
                // not fill the background_actionbar field.
                this.setBackground_ab_solid(getNinepatchDrawableFromPath(res, directory_name + sbackground_actionbar));

                String sbackground_chat = obj.getString("background_chat");
                // createFromPath returns null instead of throwing when the file is missing or is
                // not an image, so such an entry leaves the field null.
                this.setBackground_chat(Drawable.createFromPath(directory_name + sbackground_chat));

                String sbackground_coverqash = obj.getString("background_coverqash");
                this.setBackground_coverqash(Drawable.createFromPath(directory_name + sbackground_coverqash));

                String sbackground_imageabout = obj.getString("background_imageabout");
                this.setBackground_imageabout(Drawable.createFromPath(directory_name + sbackground_imageabout));

                String sbackground_imagecover = obj.getString("background_imagecover");
                this.setBackground_imagecover(Drawable.createFromPath(directory_name + sbackground_imagecover));

                String sbackground_splashscreen = obj.getString("background_splashscreen");
                this.setBackground_splashscreen(Drawable.createFromPath(directory_name + sbackground_splashscreen));

                // Nested object holding the disable, normal and press file names. All three names
                // are read before any drawable is built.
                JSONObject obj_buttonblack = obj.getJSONObject("button_black");

                String sbutton_black_disable = obj_buttonblack.getString("disable");
                // The JSON key is press while the field is named pressed, and the same holds for
                // each normal and press pair below.
                String sbutton_black_normal = obj_buttonblack.getString("normal");
                String sbutton_black_press = obj_buttonblack.getString("press");
                // Built as NinePatchDrawable. A file whose decoded bitmap has no nine-patch chunk
                // gives null here.
                this.setButton_black_disable(getNinepatchDrawableFromPath(res, directory_name + sbutton_black_disable));
                this.setButton_black_normal(getNinepatchDrawableFromPath(res, directory_name + sbutton_black_normal));
                this.setButton_black_pressed(getNinepatchDrawableFromPath(res, directory_name + sbutton_black_press));


                // Unlike the black and red buttons, these pairs are plain images with no disable
                // state.
                JSONObject obj_buttonfriendrec = obj.getJSONObject("button_friend_recommendation");
                String sbutton_buttonfriendrec_normal = obj_buttonfriendrec.getString("normal");
                String sbutton_buttonfriendrec_press = obj_buttonfriendrec.getString("press");
                this.setButton_friendrecommendation_normal(Drawable.createFromPath(directory_name + sbutton_buttonfriendrec_normal));
                this.setButton_friendrecommendation_pressed(Drawable.createFromPath(directory_name + sbutton_buttonfriendrec_press));

                JSONObject obj_buttonhistory = obj.getJSONObject("button_history");
                String sbutton_buttonhistory_normal = obj_buttonhistory.getString("normal");
                String sbutton_buttonhistory_press = obj_buttonhistory.getString("press");
                this.setButton_history_normal(Drawable.createFromPath(directory_name + sbutton_buttonhistory_normal));
                this.setButton_history_pressed(Drawable.createFromPath(directory_name + sbutton_buttonhistory_press));

                JSONObject obj_buttonpulsa = obj.getJSONObject("button_pulsa");
                String sbutton_pulsa_normal = obj_buttonpulsa.getString("normal");
                String sbutton_pulsa_press = obj_buttonpulsa.getString("press");
                this.setButton_pulsa_normal(Drawable.createFromPath(directory_name + sbutton_pulsa_normal));
                this.setButton_pulsa_pressed(Drawable.createFromPath(directory_name + sbutton_pulsa_press));

                JSONObject obj_buttonred = obj.getJSONObject("button_red");
                String sbutton_red_disable = obj_buttonred.getString("disable");
                String sbutton_red_normal = obj_buttonred.getString("normal");
                String sbutton_red_press = obj_buttonred.getString("press");
                this.setButton_red_disable(getNinepatchDrawableFromPath(res, directory_name + sbutton_red_disable));
                this.setButton_red_normal(getNinepatchDrawableFromPath(res, directory_name + sbutton_red_normal));
                this.setButton_red_pressed(getNinepatchDrawableFromPath(res, directory_name + sbutton_red_press));

                JSONObject obj_buttonredeem = obj.getJSONObject("button_redeem");
                String sbutton_redeem_normal = obj_buttonredeem.getString("normal");
                String sbutton_redeem_press = obj_buttonredeem.getString("press");
                this.setButton_redeem_normal(Drawable.createFromPath(directory_name + sbutton_redeem_normal));
                this.setButton_redeem_pressed(Drawable.createFromPath(directory_name + sbutton_redeem_press));

                JSONObject obj_buttonvoucher = obj.getJSONObject("button_voucher");
                String sbutton_voucher_normal = obj_buttonvoucher.getString("normal");
                String sbutton_voucher_press = obj_buttonvoucher.getString("press");
                this.setButton_voucher_normal(Drawable.createFromPath(directory_name + sbutton_voucher_normal));
                this.setButton_voucher_pressed(Drawable.createFromPath(directory_name + sbutton_voucher_press));

                // The color object holds only the four sidebar colors; the second-button text
                // colors are not read here.
                JSONObject obj_color = obj.getJSONObject("color");
                String scolor_background_sidebar = obj_color.getString("background_sidebar");
                String scolor_text_sidebar = obj_color.getString("text_sidebar");
                String scolor_section_sidebar = obj_color.getString("section_sidebar");
                String scolor_text_list_sidebar = obj_color.getString("text_list_sidebar");

                // parseColor accepts #RRGGBB, #AARRGGBB and some color names; for example
                // "#80000000" gives half-transparent black, 0x80000000.
                this.setColor_background_sidebar(Color.parseColor(scolor_background_sidebar));
                this.setColor_section_sidebar(Color.parseColor(scolor_section_sidebar));
                this.setColor_text_list_sidebar(Color.parseColor(scolor_text_list_sidebar));
                this.setColor_text_sidebar(Color.parseColor(scolor_text_sidebar));

                // Each action bar icon is requested at a base of 32 by 32, which
                // getDrawableWithSizeFromPath converts to pixels for the screen density.
                JSONObject obj_actionbar_icon = obj.getJSONObject("icon_actionbar");

                String sicon_addchat = obj_actionbar_icon.getString("add_chat");
                // act supplies the display density, and res is only used to wrap the resized
                // bitmap.
                this.setIcon_ab_addnewchat(getDrawableWithSizeFromPath(act, res, directory_name + sicon_addchat, 32, 32));

                String sicon_addfriend = obj_actionbar_icon.getString("add_friend");
                this.setIcon_ab_addnewfriend(getDrawableWithSizeFromPath(act, res, directory_name + sicon_addfriend, 32, 32));

                String sicon_info = obj_actionbar_icon.getString("info");
                this.setIcon_ab_info(getDrawableWithSizeFromPath(act, res, directory_name + sicon_info, 32, 32));

                String sicon_more = obj_actionbar_icon.getString("more");
                this.setIcon_ab_more(getDrawableWithSizeFromPath(act, res, directory_name + sicon_more, 32, 32));

                String sicon_save = obj_actionbar_icon.getString("save");
                this.setIcon_ab_save(getDrawableWithSizeFromPath(act, res, directory_name + sicon_save, 32, 32));

                String sicon_filter = obj_actionbar_icon.getString("filter");
                this.setIcon_ab_filter(getDrawableWithSizeFromPath(act, res, directory_name + sicon_filter, 32, 32));

                String sicon_news_share = obj_actionbar_icon.getString("news_share");
                this.setIcon_ab_news_share(getDrawableWithSizeFromPath(act, res, directory_name + sicon_news_share, 32, 32));

                String sicon_add_lapak= obj_actionbar_icon.getString("add_lapak");
                this.setIcon_ab_add_lapak(getDrawableWithSizeFromPath(act, res, directory_name + sicon_add_lapak, 32, 32));

                String sicon_search = obj_actionbar_icon.getString("search");
                this.setIcon_ab_search(getDrawableWithSizeFromPath(act, res, directory_name + sicon_search, 32, 32));

                String sicon_sort = obj_actionbar_icon.getString("sort");
                this.setIcon_ab_sort(getDrawableWithSizeFromPath(act, res, directory_name + sicon_sort, 32, 32));

                String sicon_statusoffline = obj_actionbar_icon.getString("status_offline");
                this.setIcon_ab_offline(getDrawableWithSizeFromPath(act, res, directory_name + sicon_statusoffline, 32, 32));

                String sicon_statusonline = obj_actionbar_icon.getString("status_online");
                this.setIcon_ab_online(getDrawableWithSizeFromPath(act, res, directory_name + sicon_statusonline, 32, 32));


                // Sidebar icons come from the nested icon_sidebar object and are not resized.
                JSONObject obj_sidebar_icon = obj.getJSONObject("icon_sidebar");
                String sicon_chats = obj_sidebar_icon.getString("chats");
                this.setIcon_side_chats(Drawable.createFromPath(directory_name + sicon_chats));

                String sicon_favorites = obj_sidebar_icon.getString("favorites");
                this.setIcon_side_favorites(Drawable.createFromPath(directory_name + sicon_favorites));

                String sicon_friends = obj_sidebar_icon.getString("friends");
                this.setIcon_side_friends(Drawable.createFromPath(directory_name + sicon_friends));

                String sicon_qacha = obj_sidebar_icon.getString("qacha");
                this.setIcon_side_qacha(Drawable.createFromPath(directory_name + sicon_qacha));

                String sicon_qash = obj_sidebar_icon.getString("qash");
                this.setIcon_side_qash(Drawable.createFromPath(directory_name + sicon_qash));

                String sicon_qpon = obj_sidebar_icon.getString("qpon");
                this.setIcon_side_qpon(Drawable.createFromPath(directory_name + sicon_qpon));

                String sicon_news = obj_sidebar_icon.getString("news");
                this.setIcon_side_news(Drawable.createFromPath(directory_name + sicon_news));

                String sicon_lapak = obj_sidebar_icon.getString("lapak");
                this.setIcon_side_lapak(Drawable.createFromPath(directory_name + sicon_lapak));

                String sicon_setting = obj_sidebar_icon.getString("setting");
                this.setIcon_side_setting(Drawable.createFromPath(directory_name + sicon_setting));

                // The remaining entries are top-level keys, each holding one file name.
                String sicon_friendrequests = obj.getString("icon_friendrequest");
                this.setIcon_friendrequest(Drawable.createFromPath(directory_name + sicon_friendrequests));

                // The icon_list and icon_main pairs are separate top-level keys, not a nested
                // object.
                String sicon_list_offline = obj.getString("icon_list_offline");
                this.setIcon_list_offline(Drawable.createFromPath(directory_name + sicon_list_offline));

                String sicon_list_online = obj.getString("icon_list_online");
                this.setIcon_list_online(Drawable.createFromPath(directory_name + sicon_list_online));

                String sicon_main_offline = obj.getString("icon_main_offline");
                this.setIcon_main_offline(Drawable.createFromPath(directory_name + sicon_main_offline));

                String sicon_main_online = obj.getString("icon_main_online");
                this.setIcon_main_online(Drawable.createFromPath(directory_name + sicon_main_online));


                String sicon_lapak_edit = obj.getString("icon_lapak_edit");
                this.setIcon_lapak_edit(Drawable.createFromPath(directory_name + sicon_lapak_edit));

                String sicon_friendslapak_chat = obj.getString("icon_friendslapak_chat");
                this.setIcon_friendslapak_chat(Drawable.createFromPath(directory_name + sicon_friendslapak_chat));


                String sicon_group_create = obj.getString("icon_group_create");
                this.setIcon_group_create(Drawable.createFromPath(directory_name + sicon_group_create));

                String sicon_offline = obj.getString("icon_offline");
                this.setIcon_offline(Drawable.createFromPath(directory_name + sicon_offline));


                String sicon_online = obj.getString("icon_online");
                this.setIcon_online(Drawable.createFromPath(directory_name + sicon_online));

                // Fast-scroll images come from the image_fastscroll object, with the keys normal
                // and press.
                JSONObject obj_fastscroll_image = obj.getJSONObject("image_fastscroll");
                String simage_fastscroll_normal = obj_fastscroll_image.getString("normal");
                this.setImage_scroll_indicatornormal(Drawable.createFromPath(directory_name + simage_fastscroll_normal));
                String simage_fastscroll_press = obj_fastscroll_image.getString("press");
                this.setImage_scroll_indicatorpressed(Drawable.createFromPath(directory_name + simage_fastscroll_press));


                // This is the last element read; finishing this block falls through to the true
                // result below.
                String simage_tab_active = obj.getString("image_tab_active");
                this.setImage_tab_active(Drawable.createFromPath(directory_name + simage_tab_active));


            } catch (JSONException e) {
                // The stack trace is only printed. The caller sees the failure through the false
                // result.
                e.printStackTrace();
                // Clearing the name lets a later setup load this theme again.
                this.setTheme_package(null);
                return false;
            }

        }


        // Reached after a full load.
        return true;
    }


    /**
     * Decodes an image file and resizes it to nwidth by nheight base units converted to pixels for
     * the screen density; returns null when the file cannot be decoded. Width and height are
     * scaled separately, so an image with a different aspect ratio is stretched to fill the target
     * box.
     */
    private Drawable getDrawableWithSizeFromPath(Context context,Resources res,String path, int nwidth,int nheight){
        // Density is read from context, not from res. setup passes the activity and that
        // activity's resources, so both describe the same display.
        int densityDpi = context.getResources().getDisplayMetrics().densityDpi;

        // Scales the base size to pixels, with 160 dpi counted as the base. Example: 32 x 32 at
        // 480 dpi becomes 96 x 96, and at 320 dpi it becomes 64 x
        // 64.
        switch (densityDpi) {
            case 240: //HDPI
                // Multiplying before dividing keeps integer precision: 32 becomes 96 / 2 = 48, and
                // an odd base of 33 becomes 99 / 2 = 49.
                nwidth = nwidth * 3 / 2;
                nheight = nheight * 3 / 2;
                break;
            case 320: //XHDPI
                nwidth*=2;
                nheight*=2;
                break;
            case 480: //XXHDPI
                nwidth*=3;
                nheight*=3;
                break;
            case 640: //XXXHDPI
                nwidth*=4;
                nheight*=4;
                break;
            // Any other density, including 160, 213 or 400, scales the base size by its ratio to
            // 160 dpi.
            default:
                // The int product is divided as a float and then rounded: at 213 dpi, 32 * 213 /
                // 160 = 42.6 rounds to 43, and at 160 dpi the size stays 32.
                nwidth = Math.round(nwidth * densityDpi / 160f);
                nheight = Math.round(nheight * densityDpi / 160f);

        }

        // Gives null for a missing or undecodable file, and that null is returned unchanged at the
        // end.
        Drawable d = Drawable.createFromPath(path);
        if(d!=null){
            // The cast expects createFromPath to have produced a BitmapDrawable, which it does for
            // an ordinary image file.
            Bitmap bitmapOrg = ((BitmapDrawable)d).getBitmap();

            int width = bitmapOrg.getWidth();
            int height = bitmapOrg.getHeight();
            // Each scale factor is target over source for its own axis: a 64 by 48 image with a 96
            // by 96 target scales by 1.5 horizontally and 2.0 vertically.
            int newWidth = nwidth;
            int newHeight = nheight;

            // calculate the scale
            float scaleWidth = ((float) newWidth) / width;
            float scaleHeight = ((float) newHeight) / height;

            // createa matrix for the manipulation
            Matrix matrix = new Matrix();
            // resize the bit map
            matrix.postScale(scaleWidth, scaleHeight);

            // recreate the new Bitmap
            Bitmap resizedBitmap = Bitmap.createBitmap(bitmapOrg, 0, 0, width, height,
                    matrix, true);

            // make a Drawable from Bitmap
            Drawable bmd = new BitmapDrawable(res, resizedBitmap);
            // The result is a new BitmapDrawable over the resized bitmap, with res setting its
            // density.
            d = bmd;
        }


        // Returns either the resized drawable or null. A successfully decoded image always passes
        // through the resize, so the unresized image is never returned.
        return d;
    }

    /**
     * Reads a file as a nine-patch. It returns a NinePatchDrawable only when the decoded bitmap
     * carries a nine-patch chunk; a missing file, an undecodable file or a plain image gives null.
     */
    private NinePatchDrawable getNinepatchDrawableFromPath(Resources res, String path) {
        NinePatchDrawable drawable  = null;
        FileInputStream is = null;
        try {
            is = new FileInputStream(path);
            // decodeStream returns null when the data is not an image.
            Bitmap myBitmap = BitmapFactory.decodeStream(is);
            if (myBitmap == null) {
                return null;
            }
            // getNinePatchChunk gives null for an image without nine-patch data, and
            // isNinePatchChunk treats null as not a chunk, so plain images fall through with
            // drawable still null.
            byte[] ninePatchChunk = myBitmap.getNinePatchChunk();
            boolean isninepatch = NinePatch.isNinePatchChunk(ninePatchChunk);

            if (isninepatch){
                // The empty Rect is passed as padding and the name is null; the chunk itself
                // supplies the stretch areas.
                drawable = new NinePatchDrawable(res, myBitmap,ninePatchChunk,new Rect(),null);
            }

        } catch (FileNotFoundException e) {
            // A missing file is logged and yields null, which the caller stores in that field.
            e.printStackTrace();
        } finally {
            // The finally block also runs on the early null return above, so the stream is closed
            // on each path that opened it.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Null unless the chunk check above succeeded.
        return drawable;
    }



    /**
     * Reads the whole file at an absolute path, not from app assets, and decodes it as UTF-8.
     * Returns null on any IOException, including a missing file, and setup treats that as an
     * unusable theme.
     */
    public String loadJSONFromAsset(String filepathjson) {
        String json = null;
        try {
            File file = new File(filepathjson);
            FileInputStream is = new FileInputStream(file);
            // The buffer size comes from available(), and a single read call fills it.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            // The raw bytes are decoded as UTF-8, and setup passes the text straight to
            // JSONObject.
            json = new String(buffer, "UTF-8");


        } catch (IOException ex) {
            // Any read failure, not only a missing file, ends here with null.
            ex.printStackTrace();
            return null;
        }
        return json;

    }

    /**
     * Read after setup to tell whether the elements came from resources (true) or from theme files
     * (false).
     */
    public Boolean getIs_resource() {
        return is_resource;
    }

    public void setIs_resource(Boolean is_resource) {
        this.is_resource = is_resource;
    }

    /**
     * setup returns early when this matches the applied theme's name, so assigning null through
     * the setter is enough to force the next setup to reload.
     */
    public String getTheme_package() {
        return theme_package;
    }

    public void setTheme_package(String theme_package) {
        this.theme_package = theme_package;
    }

    /**
     * Set only by the resource branch of setup.
     */
    public Drawable getBackground_ab_bottom_solid() {
        return background_ab_bottom_solid;
    }

    public void setBackground_ab_bottom_solid(Drawable background_ab_bottom_solid) {
        this.background_ab_bottom_solid = background_ab_bottom_solid;
    }

    public Drawable getBackground_ab_solid() {
        return background_ab_solid;
    }

    public void setBackground_ab_solid(Drawable background_ab_solid) {
        this.background_ab_solid = background_ab_solid;
    }

    public Drawable getBackground_ab_texture_tile() {
        return background_ab_texture_tile;
    }

    public void setBackground_ab_texture_tile(Drawable background_ab_texture_tile) {
        this.background_ab_texture_tile = background_ab_texture_tile;
    }

    public Drawable getBackground_cab_bottom() {
        return background_cab_bottom;
    }

    public void setBackground_cab_bottom(Drawable background_cab_bottom) {
        this.background_cab_bottom = background_cab_bottom;
    }

    public Drawable getBackground_cab_top() {
        return background_cab_top;
    }

    public void setBackground_cab_top(Drawable background_cab_top) {
        this.background_cab_top = background_cab_top;
    }

    /**
     * Nine-patch in file themes, and null there when the file has no chunk.
     */
    public Drawable getButton_black_disable() {
        return button_black_disable;
    }

    public void setButton_black_disable(Drawable button_black_disable) {
        this.button_black_disable = button_black_disable;
    }

    public Drawable getButton_black_normal() {
        return button_black_normal;
    }

    public void setButton_black_normal(Drawable button_black_normal) {
        this.button_black_normal = button_black_normal;
    }

    public Drawable getButton_black_pressed() {
        return button_black_pressed;
    }

    public void setButton_black_pressed(Drawable button_black_pressed) {
        this.button_black_pressed = button_black_pressed;
    }

    public Drawable getButton_red_disable() {
        return button_red_disable;
    }

    public void setButton_red_disable(Drawable button_red_disable) {
        this.button_red_disable = button_red_disable;
    }

    public Drawable getButton_red_normal() {
        return button_red_normal;
    }

    public void setButton_red_normal(Drawable button_red_normal) {
        this.button_red_normal = button_red_normal;
    }

    public Drawable getButton_red_pressed() {
        return button_red_pressed;
    }

    public void setButton_red_pressed(Drawable button_red_pressed) {
        this.button_red_pressed = button_red_pressed;
    }

    public Drawable getButton_friendrecommendation_normal() {
        return button_friendrecommendation_normal;
    }

    public void setButton_friendrecommendation_normal(Drawable button_friendrecommendation_normal) {
        this.button_friendrecommendation_normal = button_friendrecommendation_normal;
    }

    public Drawable getButton_friendrecommendation_pressed() {
        return button_friendrecommendation_pressed;
    }

    public void setButton_friendrecommendation_pressed(Drawable button_friendrecommendation_pressed) {
        this.button_friendrecommendation_pressed = button_friendrecommendation_pressed;
    }

    public Drawable getButton_history_normal() {
        return button_history_normal;
    }

    public void setButton_history_normal(Drawable button_history_normal) {
        this.button_history_normal = button_history_normal;
    }

    public Drawable getButton_history_pressed() {
        return button_history_pressed;
    }

    public void setButton_history_pressed(Drawable button_history_pressed) {
        this.button_history_pressed = button_history_pressed;
    }

    public Drawable getButton_pulsa_normal() {
        return button_pulsa_normal;
    }

    public void setButton_pulsa_normal(Drawable button_pulsa_normal) {
        this.button_pulsa_normal = button_pulsa_normal;
    }

    public Drawable getButton_pulsa_pressed() {
        return button_pulsa_pressed;
    }

    public void setButton_pulsa_pressed(Drawable button_pulsa_pressed) {
        this.button_pulsa_pressed = button_pulsa_pressed;
    }

    public Drawable getButton_redeem_normal() {
        return button_redeem_normal;
    }

    public void setButton_redeem_normal(Drawable button_redeem_normal) {
        this.button_redeem_normal = button_redeem_normal;
    }

    public Drawable getButton_redeem_pressed() {
        return button_redeem_pressed;
    }

    public void setButton_redeem_pressed(Drawable button_redeem_pressed) {
        this.button_redeem_pressed = button_redeem_pressed;
    }

    public Drawable getButton_voucher_normal() {
        return button_voucher_normal;
    }

    public void setButton_voucher_normal(Drawable button_voucher_normal) {
        this.button_voucher_normal = button_voucher_normal;
    }

    public Drawable getButton_voucher_pressed() {
        return button_voucher_pressed;
    }

    public void setButton_voucher_pressed(Drawable button_voucher_pressed) {
        this.button_voucher_pressed = button_voucher_pressed;
    }

    /**
     * In file themes this holds a density-scaled copy at a base of 32 by 32 units.
     */
    public Drawable getIcon_ab_addnewchat() {
        return icon_ab_addnewchat;
    }

    public void setIcon_ab_addnewchat(Drawable icon_ab_addnewchat) {
        this.icon_ab_addnewchat = icon_ab_addnewchat;
    }

    public Drawable getIcon_ab_addnewfriend() {
        return icon_ab_addnewfriend;
    }

    public void setIcon_ab_addnewfriend(Drawable icon_ab_addnewfriend) {
        this.icon_ab_addnewfriend = icon_ab_addnewfriend;
    }

    public Drawable getIcon_ab_info() {
        return icon_ab_info;
    }

    public void setIcon_ab_info(Drawable icon_ab_info) {
        this.icon_ab_info = icon_ab_info;
    }

    public Drawable getIcon_ab_more() {
        return icon_ab_more;
    }

    public void setIcon_ab_more(Drawable icon_ab_more) {
        this.icon_ab_more = icon_ab_more;
    }

    public Drawable getIcon_ab_offline() {
        return icon_ab_offline;
    }

    public void setIcon_ab_offline(Drawable icon_ab_offline) {
        this.icon_ab_offline = icon_ab_offline;
    }

    public Drawable getIcon_ab_online() {
        return icon_ab_online;
    }

    public void setIcon_ab_online(Drawable icon_ab_online) {
        this.icon_ab_online = icon_ab_online;
    }

    public Drawable getIcon_ab_save() {
        return icon_ab_save;
    }

    public void setIcon_ab_save(Drawable icon_ab_save) {
        this.icon_ab_save = icon_ab_save;
    }

    public Drawable getIcon_ab_search() {
        return icon_ab_search;
    }

    public void setIcon_ab_search(Drawable icon_ab_search) {
        this.icon_ab_search = icon_ab_search;
    }

    public Drawable getIcon_ab_sort() {
        return icon_ab_sort;
    }

    public void setIcon_ab_sort(Drawable icon_ab_sort) {
        this.icon_ab_sort = icon_ab_sort;
    }

    /**
     * Unscaled in file themes, read from the top-level icon_offline key.
     */
    public Drawable getIcon_offline() {
        return icon_offline;
    }

    public void setIcon_offline(Drawable icon_offline) {
        this.icon_offline = icon_offline;
    }

    public Drawable getIcon_online() {
        return icon_online;
    }

    public void setIcon_online(Drawable icon_online) {
        this.icon_online = icon_online;
    }

    public Drawable getIcon_friendrequest() {
        return icon_friendrequest;
    }

    public void setIcon_friendrequest(Drawable icon_friendrequest) {
        this.icon_friendrequest = icon_friendrequest;
    }

    public Drawable getIcon_list_offline() {
        return icon_list_offline;
    }

    public void setIcon_list_offline(Drawable icon_list_offline) {
        this.icon_list_offline = icon_list_offline;
    }

    public Drawable getIcon_list_online() {
        return icon_list_online;
    }

    public void setIcon_list_online(Drawable icon_list_online) {
        this.icon_list_online = icon_list_online;
    }

    public Drawable getIcon_main_offline() {
        return icon_main_offline;
    }

    public void setIcon_main_offline(Drawable icon_main_offline) {
        this.icon_main_offline = icon_main_offline;
    }

    public Drawable getIcon_main_online() {
        return icon_main_online;
    }

    public void setIcon_main_online(Drawable icon_main_online) {
        this.icon_main_online = icon_main_online;
    }

    /**
     * Not assigned by the file branch, which puts its action bar image in background_ab_solid.
     */
    public Drawable getBackground_actionbar() {
        return background_actionbar;
    }

    public void setBackground_actionbar(Drawable background_actionbar) {
        this.background_actionbar = background_actionbar;
    }

    /**
     * Comes from the bg_chatroom resource or the background_chat file, and is null for a file
     * theme whose image does not decode.
     */
    public Drawable getBackground_chat() {
        return background_chat;
    }

    public void setBackground_chat(Drawable background_chat) {
        this.background_chat = background_chat;
    }

    public Drawable getBackground_coverqash() {
        return background_coverqash;
    }

    public void setBackground_coverqash(Drawable background_coverqash) {
        this.background_coverqash = background_coverqash;
    }

    public Drawable getBackground_imagecover() {
        return background_imagecover;
    }

    public void setBackground_imagecover(Drawable background_imagecover) {
        this.background_imagecover = background_imagecover;
    }

    public Drawable getBackground_imageabout() {
        return background_imageabout;
    }

    public void setBackground_imageabout(Drawable background_imageabout) {
        this.background_imageabout = background_imageabout;
    }

    public Drawable getBackground_splashscreen() {
        return background_splashscreen;
    }

    public void setBackground_splashscreen(Drawable background_splashscreen) {
        this.background_splashscreen = background_splashscreen;
    }

    /**
     * Comes from the fastscroll_thumb resources or from the image_fastscroll object.
     */
    public Drawable getImage_scroll_indicatornormal() {
        return image_scroll_indicatornormal;
    }

    public void setImage_scroll_indicatornormal(Drawable image_scroll_indicatornormal) {
        this.image_scroll_indicatornormal = image_scroll_indicatornormal;
    }

    public Drawable getImage_scroll_indicatorpressed() {
        return image_scroll_indicatorpressed;
    }

    public void setImage_scroll_indicatorpressed(Drawable image_scroll_indicatorpressed) {
        this.image_scroll_indicatorpressed = image_scroll_indicatorpressed;
    }

    public Drawable getImage_tab_active() {
        return image_tab_active;
    }

    public void setImage_tab_active(Drawable image_tab_active) {
        this.image_tab_active = image_tab_active;
    }

    /**
     * Loaded unscaled in both branches.
     */
    public Drawable getIcon_side_chats() {
        return icon_side_chats;
    }

    public void setIcon_side_chats(Drawable icon_side_chats) {
        this.icon_side_chats = icon_side_chats;
    }

    public Drawable getIcon_side_favorites() {
        return icon_side_favorites;
    }

    public void setIcon_side_favorites(Drawable icon_side_favorites) {
        this.icon_side_favorites = icon_side_favorites;
    }

    public Drawable getIcon_side_friends() {
        return icon_side_friends;
    }

    public void setIcon_side_friends(Drawable icon_side_friends) {
        this.icon_side_friends = icon_side_friends;
    }

    public Drawable getIcon_side_qacha() {
        return icon_side_qacha;
    }

    public void setIcon_side_qacha(Drawable icon_side_qacha) {
        this.icon_side_qacha = icon_side_qacha;
    }

    public Drawable getIcon_side_qash() {
        return icon_side_qash;
    }

    public void setIcon_side_qash(Drawable icon_side_qash) {
        this.icon_side_qash = icon_side_qash;
    }

    public Drawable getIcon_side_qpon() {
        return icon_side_qpon;
    }

    public void setIcon_side_qpon(Drawable icon_side_qpon) {
        this.icon_side_qpon = icon_side_qpon;
    }

    public Drawable getIcon_side_setting() {
        return icon_side_setting;
    }

    public void setIcon_side_setting(Drawable icon_side_setting) {
        this.icon_side_setting = icon_side_setting;
    }

    /**
     * A packed ARGB int, not a resource id, so it can be passed straight to calls such as
     * View.setBackgroundColor.
     */
    public int getColor_background_sidebar() {
        return color_background_sidebar;
    }

    public void setColor_background_sidebar(int color_background_sidebar) {
        this.color_background_sidebar = color_background_sidebar;
    }

    public int getColor_text_sidebar() {
        return color_text_sidebar;
    }

    public void setColor_text_sidebar(int color_text_sidebar) {
        this.color_text_sidebar = color_text_sidebar;
    }

    public int getColor_section_sidebar() {
        return color_section_sidebar;
    }

    public void setColor_section_sidebar(int color_section_sidebar) {
        this.color_section_sidebar = color_section_sidebar;
    }

    public int getColor_text_list_sidebar() {
        return color_text_list_sidebar;
    }

    public void setColor_text_list_sidebar(int color_text_list_sidebar) {
        this.color_text_list_sidebar = color_text_list_sidebar;
    }

    /**
     * Keeps its earlier value after a file theme load, since only the resource branch sets it.
     */
    public int getColor_second_button_text_normal() {
        return color_second_button_text_normal;
    }

    public void setColor_second_button_text_normal(int color_second_button_text_normal) {
        this.color_second_button_text_normal = color_second_button_text_normal;
    }

    public int getColor_second_button_text_press() {
        return color_second_button_text_press;
    }

    public void setColor_second_button_text_press(int color_second_button_text_press) {
        this.color_second_button_text_press = color_second_button_text_press;
    }

    public int getColor_second_button_text_disable() {
        return color_second_button_text_disable;
    }

    public void setColor_second_button_text_disable(int color_second_button_text_disable) {
        this.color_second_button_text_disable = color_second_button_text_disable;
    }

    /**
     * Filter icon from ic_news_filter or the filter key, resized like the other action bar icons
     * in file themes.
     */
    public Drawable getIcon_ab_filter() {
        return icon_ab_filter;
    }

    public void setIcon_ab_filter(Drawable icon_ab_filter) {
        this.icon_ab_filter = icon_ab_filter;
    }

    public Drawable getIcon_lapak_edit() {
        return icon_lapak_edit;
    }

    public void setIcon_lapak_edit(Drawable icon_lapak_edit) {
        this.icon_lapak_edit = icon_lapak_edit;
    }

    public Drawable getIcon_friendslapak_chat() {
        return icon_friendslapak_chat;
    }

    public void setIcon_friendslapak_chat(Drawable icon_friendslapak_chat) {
        this.icon_friendslapak_chat = icon_friendslapak_chat;
    }

    /**
     * Comes from ic_news_share or the news_share key of icon_actionbar.
     */
    public Drawable getIcon_ab_news_share() {
        return icon_ab_news_share;
    }

    public void setIcon_ab_news_share(Drawable icon_ab_news_share) {
        this.icon_ab_news_share = icon_ab_news_share;
    }

    public Drawable getIcon_ab_add_lapak() {
        return icon_ab_add_lapak;
    }

    public void setIcon_ab_add_lapak(Drawable icon_ab_add_lapak) {
        this.icon_ab_add_lapak = icon_ab_add_lapak;
    }

    /**
     * Group-create icon from ic_group_create or the top-level icon_group_create key, unscaled.
     */
    public Drawable getIcon_group_create() {
        return icon_group_create;
    }

    public void setIcon_group_create(Drawable icon_group_create) {
        this.icon_group_create = icon_group_create;
    }

    public Drawable getIcon_side_lapak() {
        return icon_side_lapak;
    }

    public void setIcon_side_lapak(Drawable icon_side_lapak) {
        this.icon_side_lapak = icon_side_lapak;
    }

    /**
     * Sidebar news icon from ic_side_news or the news key of icon_sidebar.
     */
    public Drawable getIcon_side_news() {
        return icon_side_news;
    }

    public void setIcon_side_news(Drawable icon_side_news) {
        this.icon_side_news = icon_side_news;
    }
}
