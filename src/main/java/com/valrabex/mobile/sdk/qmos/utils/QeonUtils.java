/*
 * Shared helpers for the SDK's screens: SHA-512 request checksums, birth-date conversion to UTC
 * ISO-8601, a server-adjusted timestamp, private SharedPreferences access, encrypted string
 * storage, fixed alert dialogs and two API requests. doResendCode and doRequestRecoverPassword
 * fill a UserData from PrefUtils, stamp it with countTimestamp, sign its delimited form with
 * generateChecksum and hand the parameter map to APIHelper. Three dialogs start these requests
 * from their buttons. getOrStoreStringInPreference builds on the string and boolean preference
 * helpers and the encrypt/decrypt pair. It keeps a generated salt and a per-key flag in the same
 * preference file that clearPref empties.
 */
package com.valrabex.mobile.sdk.qmos.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;
import android.util.Base64;

import com.valrabex.mobile.sdk.qmos.R;
import com.valrabex.mobile.sdk.qmos.constans.QeonConstans;
import com.valrabex.mobile.sdk.qmos.helper.APIHelper;
import com.valrabex.mobile.sdk.qmos.models.UserData;
import com.valrabex.mobile.sdk.qmos.preferences.PrefUtils;
import com.tozny.crypto.android.AesCbcWithIntegrity;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

/**
 * Common utils class used in Qeon activity
 */
public class QeonUtils {

    /**
     * Name of the one SharedPreferences file that every helper below reads and writes; clearPref
     * wipes all of it.
     */
    private static final String PREF = "com.valrabex.mobile.sdk.qmos";
    private static final String TAG = "QeonUtils";

    /**
     * Static copy of the salt last generated by getOrStoreStringInPreference; this class always
     * reads the salt back from preferences instead.
     */
    static String newGaram;

    /**
     * Method used to generate checksum value
     */
    public String generateChecksum (String saltedToken) {
        StringBuffer sb = null;
        try {
            // SHA-512 yields 64 bytes, so the hex result is 128 lowercase characters.
            MessageDigest md = MessageDigest.getInstance("SHA-512");
            // getBytes() with no argument uses the platform default charset, which decides how
            // non-ASCII characters in the token are hashed. A null token throws here.
            md.update(saltedToken.getBytes());
            byte byteData[] = md.digest();
            sb = new StringBuffer();
            for(int i = 0; i < byteData.length; i++) {
                // Adding 0x100 forces three hex digits and substring(1) drops the leading 1, which
                // keeps zero padding. Byte 0x0a gives 266, then "10a", then "0a". Byte -1 masks to
                // 255, giving "1ff", then "ff".
                sb.append(Integer.toString((byteData[i] & 0xff) + 0x100, 16).substring(1));
            }
        } catch(NoSuchAlgorithmException e) {
            Logr.w(TAG, "Could not load MessageDigest: SHA-512");
            // Callers get the literal string "false" instead of a hash, and both request builders
            // below put it into the parameters unchanged.
            return "false";
        }
        return sb.toString();
    }

    /**
     * Method used to convert a birth date into UTC ISO-8601 format
     */
    public String generateBirthday(String birth, String type) {
        String dob = "";
        TimeZone tz = TimeZone.getTimeZone("UTC");
        SimpleDateFormat sdf;

        // A type of "fb" in any letter case selects month-first slash dates; every other value,
        // including empty, selects ISO dashes. A null type throws.
        if (type.equalsIgnoreCase("fb"))
            sdf = new SimpleDateFormat("MM/dd/yyyy");
        else
            sdf = new SimpleDateFormat("yyyy-MM-dd");

        // Parsing and formatting both in UTC keep the day from shifting: "03/15/1990" with "fb"
        // becomes "1990-03-15T00:00:00Z".
        sdf.setTimeZone(tz);
        try {
            // SimpleDateFormat is lenient by default, so out-of-range fields roll over instead of
            // failing; text that does not match the pattern throws ParseException.
            Date mDate = sdf.parse(birth);
            SimpleDateFormat output = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            output.setTimeZone(tz);
            dob = output.format(mDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Still the empty string when parsing failed.
        return dob;
    }

    /**
     * Method to count timestamp received from the server API
     */
    public String countTimestamp(Context ctx) {
        long serverTimestamp = Long.valueOf(PrefUtils.getServerTimestamp(ctx));
        long localTimestamp = Long.valueOf(PrefUtils.getLocalTimestamp(ctx));
        long time = System.currentTimeMillis();

        long timeDiff = serverTimestamp-localTimestamp;
        // The signed offset is added, so the result follows the server clock in either
        // direction. Server 1000, local 400, now 5000 gives (600+5000)/1000 = "5" seconds.
        return String.valueOf(Math.abs(timeDiff+time)/1000);
    }

    //region HELPER PREFERENCE
    /**
     Lowest level of preference method
     */
    public static String getStringPref(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
        // Null when the key was never stored.
        return sp.getString(key, null);
    }

    /**
     Lowest level of preference method
     */
    public static boolean getBooleanPref(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
        // Absent keys read as false, which getOrStoreStringInPreference treats as first use of
        // that key.
        return sp.getBoolean(key, false);
    }

    /**
     Lowest level of preference method
     */
    public static void setBooleanPref(Context context, String key, boolean value) {
        SharedPreferences.Editor edit = context.getSharedPreferences(PREF, Context.MODE_PRIVATE).edit();
        edit.putBoolean(key,value);
        // apply() updates the in-memory map at once and writes to disk in the background, so a
        // later get in the same process already sees the value.
        edit.apply();
    }

    /**
     Lowest level of preference method
     */
    public static void setStringPref(Context context, String key, String value) {
        SharedPreferences.Editor edit = context.getSharedPreferences(PREF, Context.MODE_PRIVATE).edit();
        edit.putString(key,value);
        edit.apply();
    }

    /**
     Lowest level of preference method
     */
    public static void clearPref(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
        // commit() writes synchronously, so the file is empty before getOrStoreStringInPreference
        // retries. It removes every entry in the file, including the stored salt and all per-key
        // flags.
        sp.edit().clear().commit();
    }

    //region Encryption method
    /**
     Method used to get or store preferences.
     When get preferences keyPref will decrypted
     When store preferences keyPref will encrypted and stored in SharedPreferences
     */
    public static String getOrStoreStringInPreference(Context context, String keyPref) {
        String result = null;
        // Two string resources behind a fixed prefix; the Base64 form of this value is the
        // preference key under which the generated salt is kept.
        String sValue = "garam"+context.getString(R.string.kunci)+ context.getString(R.string.garam);
        try {
            // The salt must exist before either branch below, since both read it back through the
            // same key.
            if (getStringPref(context, Base64.encodeToString(sValue.getBytes(), Base64.DEFAULT)) == null) {
                // A random salt is created only when none is stored, so later calls reuse it until
                // clearPref removes it.
                newGaram = AesCbcWithIntegrity.saltString(AesCbcWithIntegrity.generateSalt());
                setStringPref(context, Base64.encodeToString(sValue.getBytes(), Base64.DEFAULT), newGaram);
            }
            // The "pref"+keyPref flag separates first use from later use; on first use keyPref
            // itself is the ciphertext.
            if (!getBooleanPref(context, "pref"+keyPref)) {
                // keyPref is decrypted with the two string resources as password and salt, giving
                // the plain value returned to the caller.
                result = decrypt(keyPref, context.getString(R.string.kunci), context.getString(R.string.garam));
                // The plain value is re-encrypted with keyPref as password and the stored salt, so
                // the stored copy can be read only with that same salt.
                String hasil = encrypt(result,keyPref, getStringPref(context, Base64.encodeToString(sValue.getBytes(), Base64.DEFAULT)));
                setStringPref(context, keyPref, hasil);
                // Set only after the ciphertext is stored; if anything above throws, the flag
                // stays false and the next attempt repeats first use.
                setBooleanPref(context, "pref"+keyPref, true);
            }
            else {
                // Later calls read the ciphertext stored under keyPref and reverse the
                // re-encryption with the same password and salt.
                result = decrypt(getStringPref(context, keyPref), keyPref, getStringPref(context, Base64.encodeToString(sValue.getBytes(), Base64.DEFAULT)));
            }
        } catch (UnsupportedEncodingException e) {
            Logr.w(TAG, "Could not load decryptString " + keyPref);
            // A failed decryption or integrity check empties the whole file and starts over. With
            // the flag gone, the retry takes the first-use path and generates a new salt.
            clearPref(context);
            result = getOrStoreStringInPreference(context, keyPref);
        } catch (GeneralSecurityException e) {
            Logr.w(TAG, "Could not load decryptString " + keyPref);
            clearPref(context);
            result = getOrStoreStringInPreference(context, keyPref);
        }
        return result;
    }

    /**
     Method to decrypt data
     */
    public static String decrypt(String crypt, String kunci, String garam) throws UnsupportedEncodingException, GeneralSecurityException {
        // CipherTextIvMac parses the string form that encrypt returns. The key is derived from
        // password and salt with 100 iterations, so encrypt and decrypt must get identical
        // password and salt. A wrong key fails the integrity check with a
        // GeneralSecurityException.
        return AesCbcWithIntegrity.decryptString(new AesCbcWithIntegrity.CipherTextIvMac(crypt), AesCbcWithIntegrity.generateKeyFromPassword(kunci, garam, 100));
    }

    /**
     Method to encrypt data
     */
    public static String encrypt(String crypt, String kunci, String garam) throws UnsupportedEncodingException, GeneralSecurityException {
        // toString() gives the serialized IV, MAC and ciphertext string that decrypt accepts back.
        return AesCbcWithIntegrity.encrypt(crypt, AesCbcWithIntegrity.generateKeyFromPassword(kunci, garam, 100)).toString();
    }
    //endregion
    //endregion

    //region INSTANT DIALOG
    /**
     This method used to show popup window when phone number is invalid
     */
    public static void showPopupInvalidNumber(final Activity act) {
        // Each dialog is built on act and shown at once, so act must be a running Activity.
        AlertDialog.Builder builder = new AlertDialog.Builder(act, R.style.AppCompatAlertDialogStyle);
        builder.setTitle(act.getString(R.string.title_invalid_phone_number));
        builder.setMessage(act.getString(R.string.text_invalid_phone_number));
        // The single button only dismisses; closing triggers no other action.
        builder.setPositiveButton(act.getString(R.string.text_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // User clicked OK button
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     This method used to show popup window when phone code invalid
     */
    public static void showPopupInvalidCode(final Activity act) {
        AlertDialog.Builder builder = new AlertDialog.Builder(act, R.style.AppCompatAlertDialogStyle);
        builder.setTitle(act.getString(R.string.title_invalid_code));
        builder.setMessage(act.getString(R.string.text_invalid_code));
        builder.setPositiveButton(act.getString(R.string.text_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // User clicked OK button
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     This method used to show popup window when password invalid
     */
    public static void showPopupInvalidPassword(final Activity act) {
        AlertDialog.Builder builder = new AlertDialog.Builder(act, R.style.AppCompatAlertDialogStyle);
        builder.setTitle(act.getString(R.string.title_incorrect_password));
        builder.setMessage(act.getString(R.string.text_incorrect_password));
        builder.setPositiveButton(act.getString(R.string.text_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // User clicked OK button
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Generic form of the fixed dialogs: the caller supplies title and text, and the only button
     * dismisses.
     */
    public static void showPopupDialog(final Activity act, String title , String text) {
        AlertDialog.Builder builder = new AlertDialog.Builder(act, R.style.AppCompatAlertDialogStyle);
        builder.setTitle(title);
        builder.setMessage(text);
        builder.setPositiveButton(act.getString(R.string.text_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // User clicked OK button
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     This method used to show popup window when Code has an expired date
     */
    public static void showPopupCodeExpired(final Activity act) {
        AlertDialog.Builder builder = new AlertDialog.Builder(act, R.style.AppCompatAlertDialogStyle);
        builder.setTitle(act.getString(R.string.title_code_expired));
        builder.setMessage(act.getString(R.string.text_code_expired));
        // The positive button calls doResendCode, which sends a new request through APIHelper; the
        // negative button only closes.
        builder.setPositiveButton(act.getString(R.string.positive_button_code_expired), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // User clicked Send button
                QeonUtils.doResendCode(act);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(act.getString(R.string.negative_button_code_expired), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // User cancelled Cancel button
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     This method used to show popup window verification limit has expired
     */
    public static void showPopupVerCodeLimit(final Activity act) {
        AlertDialog.Builder builder = new AlertDialog.Builder(act, R.style.AppCompatAlertDialogStyle);
        String phoneNumber = PrefUtils.getPhone(act);
        // The stored phone number becomes the title when one is saved; otherwise the fixed title
        // is used.
        if (phoneNumber != null )
            builder.setTitle(phoneNumber);
        else
            builder.setTitle(act.getString(R.string.title_ver_code_limit));
        builder.setMessage(act.getString(R.string.text_ver_code_limit));
        // With no negative button, the only button starts a resend.
        builder.setPositiveButton(act.getString(R.string.positive_button_ver_code_limit), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // User clicked Resend button
                QeonUtils.doResendCode(act);
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     This method used to show popup window of login limits
     */
    public static void showPopupLoginLimit(final Activity act) {
        AlertDialog.Builder builder = new AlertDialog.Builder(act, R.style.AppCompatAlertDialogStyle);
        builder.setTitle(act.getString(R.string.title_login_limit));
        builder.setMessage(act.getString(R.string.text_login_limit));
        // The positive button starts doRequestRecoverPassword before closing; the negative button
        // only closes.
        builder.setPositiveButton(act.getString(R.string.positive_button_login_limit), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // User clicked Reset Password button
                QeonUtils.doRequestRecoverPassword(act);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(act.getString(R.string.negative_button_login_limit), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // User cancelled Cancel button
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     This method used to show popup window on request of verification code
     */
    public static void showPopupRequestVerCode(final Activity act) {
        AlertDialog.Builder builder = new AlertDialog.Builder(act, R.style.AppCompatAlertDialogStyle);
        builder.setTitle(act.getString(R.string.title_request_ver_code));
        builder.setMessage(act.getString(R.string.text_request_ver_code));
        builder.setPositiveButton(act.getString(R.string.text_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.show();
    }
    //endregion

    /**
     Method to resend verification code
     */
    public static void doResendCode(Activity act) {

        UserData userData = new UserData();
        userData.gameKey = PrefUtils.getGameKey(act);
        // The timestamp is server-adjusted seconds from countTimestamp, not the raw device clock.
        userData.timestamp = new QeonUtils().countTimestamp(act);
        userData.phoneNumber = PrefUtils.getPhone(act);
        // The register state sends action type "33" and the forgot-password state sends "42". Any
        // other state leaves actionType unset. The state is read twice, and a null state throws.
        if (PrefUtils.getPhoneState(act).equalsIgnoreCase(QeonConstans.STATE_PHONE_REGISTER)) {
            userData.actionType = "33";
        }
        else if (PrefUtils.getPhoneState(act).equalsIgnoreCase(QeonConstans.STATE_PHONE_FORGOT_PASSWORD)) {
            userData.actionType = "42";
        }

        // The checksum covers the delimited form of the fields set above. It is added to the map
        // afterwards, so it is never part of its own input.
        String checkSum = new QeonUtils().generateChecksum(userData.addDelimiter());
        HashMap<String,String> params = userData.generateHashMap();
        params.put("checksum",checkSum);

        // A new APIHelper is created on each call and given the signed parameters.
        APIHelper apiHelper = new APIHelper(act);
        apiHelper.resendCode(params);
    }
    
    /**
     Method to recovery password
     */
    public static void doRequestRecoverPassword(Activity act) {

        UserData userData = new UserData();
        userData.gameKey = PrefUtils.getGameKey(act);
        userData.timestamp = new QeonUtils().countTimestamp(act);
        userData.phoneNumber = PrefUtils.getPhone(act);

        // Same signing scheme as doResendCode, without an action type.
        String checkSum = new QeonUtils().generateChecksum(userData.addDelimiter());
        HashMap<String,String> params = userData.generateHashMap();
        params.put("checksum", checkSum);

        // Unlike doResendCode, this stores the connecting button state before the request is sent.
        PrefUtils.setButtonOtherState(QeonConstans.STATE_CONNECTING, act);
        APIHelper apiHelper = new APIHelper(act);
        apiHelper.requestRecoverPassword(params);
    }
}
