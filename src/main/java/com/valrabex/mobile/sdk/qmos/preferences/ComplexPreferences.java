package com.valrabex.mobile.sdk.qmos.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.valrabex.mobile.sdk.qmos.constans.QeonConstans;

/**
 * Named SharedPreferences store behind PrefUtils. Writes are collected in one editor and saved by
 * commit().
 */
public class ComplexPreferences {

    /**
     * The keys that make up the signed-in user: its token and the state of each linked account.
     */
    private static final String[] USER_KEYS = {"token_access", "button_state_facebook",
            "button_state_google", "button_state_other"};

    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    private ComplexPreferences(Context context, String namePreferences, int mode) {
        preferences = context.getSharedPreferences(namePreferences, mode);
        editor = preferences.edit();
    }

    public static ComplexPreferences getComplexPreferences(Context context, String namePreferences, int mode) {
        return new ComplexPreferences(context, namePreferences, mode);
    }

    public void putString(String key, String value) {
        editor.putString(key, value);
    }

    /**
     * Returns null when the key is absent.
     */
    public String getString(String key) {
        return preferences.getString(key, null);
    }

    public void putBoolean(String key, boolean value) {
        editor.putBoolean(key, value);
    }

    public boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    /**
     * Reads a login state; a state never stored reads as disconnected.
     */
    public String getStringState(String key) {
        return preferences.getString(key, QeonConstans.STATE_DISCONNECTED);
    }

    /**
     * Removes the stored user; the game key, app id and other settings stay.
     */
    public void clearObject() {
        for (String key : USER_KEYS) {
            editor.remove(key);
        }
    }

    public void commit() {
        editor.commit();
    }
}
