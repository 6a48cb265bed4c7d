/*
 * PrefUtils keeps SDK session values in the ComplexPreferences store "user_prefs", opened in
 * MODE_PRIVATE. These include the access token, server and local timestamps, game key, app id,
 * phone data, a waiting flag, environment, last activity and three button states. Each setter
 * opens the store, puts one value under a fixed key and commits; each getter opens the store again
 * and reads that key without committing. The key literals are repeated inline in every method, so
 * a setter and its getter see the same entry only while their strings match exactly.
 */
package com.valrabex.mobile.sdk.qmos.preferences;

import android.content.Context;

public class PrefUtils {
    /**
     * This opens the same "user_prefs" store that every other method here uses, so whatever
     * clearObject removes is taken from the store holding all the values below.
     */
    public static void clearCurrentUser(Context ctx) {
        ComplexPreferences complexPreferences = ComplexPreferences.getComplexPreferences(ctx,
                "user_prefs", Context.MODE_PRIVATE);
        complexPreferences.clearObject();
        // The commit follows the change, the same put-then-commit order every setter in this class
        // uses.
        complexPreferences.commit();
    }

    /**
     * The token is stored under "token_access" and read back by getTokenAcess, which must keep the
     * same key.
     */
    public static void setTokenAccess(String tokenAccess, Context ctx) {
        ComplexPreferences complexPreferences = ComplexPreferences.getComplexPreferences(ctx,
                "user_prefs", Context.MODE_PRIVATE);
        complexPreferences.putString("token_access", tokenAccess);
        complexPreferences.commit();
    }

    /**
     * What this returns for a key that was never written depends on ComplexPreferences.getString;
     * it is not handled here.
     */
    public static String getTokenAcess(Context _ctx) {
        return ComplexPreferences.getComplexPreferences(_ctx,
                "user_prefs", Context.MODE_PRIVATE).getString("token_access");
    }

    /**
     * Server and local timestamps use separate keys, "server_timestamp" and "local_timestamp", so
     * setting one never overwrites the other.
     */
    public static void setServerTimestamp(String serverTimestamp, Context ctx) {
        ComplexPreferences complexPreferences = ComplexPreferences.getComplexPreferences(ctx,
                "user_prefs", Context.MODE_PRIVATE);
        complexPreferences.putString("server_timestamp", serverTimestamp);
        complexPreferences.commit();
    }

    public static String getServerTimestamp(Context _ctx) {
        return ComplexPreferences.getComplexPreferences(_ctx,
                "user_prefs", Context.MODE_PRIVATE).getString("server_timestamp");
    }

    /**
     * The value is stored as the caller's string; no format or ordering against the server
     * timestamp is checked.
     */
    public static void setLocalTimestamp(String localTimestamp, Context ctx) {
        ComplexPreferences complexPreferences = ComplexPreferences.getComplexPreferences(ctx,
                "user_prefs", Context.MODE_PRIVATE);
        complexPreferences.putString("local_timestamp", localTimestamp);
        complexPreferences.commit();
    }

    public static String getLocalTimestamp(Context _ctx) {
        return ComplexPreferences.getComplexPreferences(_ctx,
                "user_prefs", Context.MODE_PRIVATE).getString("local_timestamp");
    }

    /**
     * The game key is stored under "game_key" and read back through getGameKey.
     */
    public static void setGameKey(String gameKey, Context ctx) {
        ComplexPreferences complexPreferences = ComplexPreferences.getComplexPreferences(ctx,
                "user_prefs", Context.MODE_PRIVATE);
        complexPreferences.putString("game_key", gameKey);
        complexPreferences.commit();
    }

    public static String getGameKey(Context _ctx) {
        return ComplexPreferences.getComplexPreferences(_ctx,
                "user_prefs", Context.MODE_PRIVATE).getString("game_key");
    }

    /**
     * setAppId and getAppId are the only methods in this class that use the "app_id" key.
     */
    public static void setAppId(String appId, Context ctx) {
        ComplexPreferences complexPreferences = ComplexPreferences.getComplexPreferences(ctx,
                "user_prefs", Context.MODE_PRIVATE);
        complexPreferences.putString("app_id", appId);
        complexPreferences.commit();
    }

    public static String getAppId(Context _ctx) {
        return ComplexPreferences.getComplexPreferences(_ctx,
                "user_prefs", Context.MODE_PRIVATE).getString("app_id");
    }

    /**
     * The phone number and the phone state are separate entries: "phone" here and "state" in
     * setPhoneState.
     */
    public static void setPhone(String phone, Context ctx) {
        ComplexPreferences complexPreferences = ComplexPreferences.getComplexPreferences(ctx,
                "user_prefs", Context.MODE_PRIVATE);
        complexPreferences.putString("phone", phone);
        complexPreferences.commit();
    }

    public static String getPhone(Context _ctx) {
        return ComplexPreferences.getComplexPreferences(_ctx,
                "user_prefs", Context.MODE_PRIVATE).getString("phone");
    }

    public static void setPhoneState(String state, Context ctx) {
        ComplexPreferences complexPreferences = ComplexPreferences.getComplexPreferences(ctx,
                "user_prefs", Context.MODE_PRIVATE);
        // The key is just "state"; getPhoneState reads the same literal.
        complexPreferences.putString("state", state);
        complexPreferences.commit();
    }

    public static String getPhoneState(Context _ctx) {
        return ComplexPreferences.getComplexPreferences(_ctx,
                "user_prefs", Context.MODE_PRIVATE).getString("state");
    }

    /**
     * This is the only boolean entry in the class. It is written with putBoolean and read with
     * getBoolean under "is_waiting", so the two must stay paired.
     */
    public static void setIsWaiting(boolean isWaiting, Context ctx) {
        ComplexPreferences complexPreferences = ComplexPreferences.getComplexPreferences(ctx,
                "user_prefs", Context.MODE_PRIVATE);
        complexPreferences.putBoolean("is_waiting", isWaiting);
        complexPreferences.commit();
    }

    public static boolean getIsWaiting(Context _ctx) {
        return ComplexPreferences.getComplexPreferences(_ctx,
                "user_prefs", Context.MODE_PRIVATE).getBoolean("is_waiting");
    }

    /**
     * The environment string is kept under "env" exactly as passed in; no allowed values are
     * checked here.
     */
    public static void setEnv(String env, Context ctx) {
        ComplexPreferences complexPreferences = ComplexPreferences.getComplexPreferences(ctx,
                "user_prefs", Context.MODE_PRIVATE);
        complexPreferences.putString("env", env);
        complexPreferences.commit();
    }

    public static String getEnv(Context _ctx) {
        return ComplexPreferences.getComplexPreferences(_ctx,
                "user_prefs", Context.MODE_PRIVATE).getString("env");
    }

    /**
     * "last_act" holds whatever string the caller passes.
     */
    public static void setLastAct(String lastAct, Context ctx) {
        ComplexPreferences complexPreferences = ComplexPreferences.getComplexPreferences(ctx,
                "user_prefs", Context.MODE_PRIVATE);
        complexPreferences.putString("last_act", lastAct);
        complexPreferences.commit();
    }

    public static String getLastAct(Context _ctx) {
        return ComplexPreferences.getComplexPreferences(_ctx,
                "user_prefs", Context.MODE_PRIVATE).getString("last_act");
    }

    /**
     * Each login button's state has its own key: "button_state_facebook", "button_state_google" or
     * "button_state_other".
     */
    public static void setButtonFacebookState(String buttonFacebook, Context ctx) {
        ComplexPreferences complexPreferences = ComplexPreferences.getComplexPreferences(ctx,
                "user_prefs", Context.MODE_PRIVATE);
        complexPreferences.putString("button_state_facebook", buttonFacebook);
        complexPreferences.commit();
    }

    /**
     * getButtonFacebook and getButtonFacebookState read the same key, through getString and
     * getStringState respectively, so any difference in their results comes from
     * ComplexPreferences.
     */
    public static String getButtonFacebook(Context _ctx) {
        return ComplexPreferences.getComplexPreferences(_ctx,
                "user_prefs", Context.MODE_PRIVATE).getString("button_state_facebook");
    }

    public static String getButtonFacebookState(Context _ctx) {
        return ComplexPreferences.getComplexPreferences(_ctx,
                "user_prefs", Context.MODE_PRIVATE).getStringState("button_state_facebook");
    }

    public static void setButtonGoogleState(String buttonGoogle, Context ctx) {
        ComplexPreferences complexPreferences = ComplexPreferences.getComplexPreferences(ctx,
                "user_prefs", Context.MODE_PRIVATE);
        complexPreferences.putString("button_state_google", buttonGoogle);
        complexPreferences.commit();
    }

    /**
     * This reads "button_state_google" through getString.
     */
    public static String getButtonGoogle(Context _ctx) {
        return ComplexPreferences.getComplexPreferences(_ctx,
                "user_prefs", Context.MODE_PRIVATE).getString("button_state_google");
    }

    /**
     * This uses the same key as getButtonGoogle but reads it through getStringState instead of
     * getString.
     */
    public static String getButtonGoogleState(Context _ctx) {
        return ComplexPreferences.getComplexPreferences(_ctx,
                "user_prefs", Context.MODE_PRIVATE).getStringState("button_state_google");
    }

    public static void setButtonOtherState(String buttonOther, Context ctx) {
        ComplexPreferences complexPreferences = ComplexPreferences.getComplexPreferences(ctx,
                "user_prefs", Context.MODE_PRIVATE);
        complexPreferences.putString("button_state_other", buttonOther);
        complexPreferences.commit();
    }

    /**
     * This reads "button_state_other" through getString.
     */
    public static String getButtonOther(Context _ctx) {
        return ComplexPreferences.getComplexPreferences(_ctx,
                "user_prefs", Context.MODE_PRIVATE).getString("button_state_other");
    }

    /**
     * This pairs with getButtonOther on "button_state_other" and differs only in which
     * ComplexPreferences read method it calls.
     */
    public static String getButtonOtherState(Context _ctx) {
        return ComplexPreferences.getComplexPreferences(_ctx,
                "user_prefs", Context.MODE_PRIVATE).getStringState("button_state_other");
    }
}
