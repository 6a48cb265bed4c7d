/*
 * Gathers the SDK's shared settings: endpoint paths, server response codes and login and
 * phone-flow state labels as static strings, plus per-instance accessors that resolve endpoint
 * values at run time. Each accessor reads a string resource through the given Context and hands it
 * to QeonUtils.getOrStoreStringInPreference, returning whatever that call yields.
 */
package com.valrabex.mobile.sdk.qmos.constans;

import android.content.Context;

import com.valrabex.mobile.sdk.qmos.R;
import com.valrabex.mobile.sdk.qmos.utils.QeonUtils;

public class QeonConstans
{
    /**
     * Static but not final, so any code can reassign it, and every caller in the process then sees
     * the new value.
     */
    protected static String HOST = "http://192.168.0.104/";
    /**
     * A single process-wide flag shared by all instances, starting as true.
     */
    public static boolean logged = true;

    protected static String LOGIN = "/login";
    protected static String RELOGIN = "/relogin";
    protected static String GET_USER_INFO = "/users/info";
    protected static String LOGOUT = "/logout";
    protected static String TIMESTAMP = "/timestamp";
    protected static String CONNECT = "/connect";

    public static String url_copyright = "http://sdkvendor.example/?_s=sdkmobile";
    public static String url_qeon_eula = "http://sdkvendor.example/eula";

    /**
     * response code
     */
    protected static String TOKEN_EXPIRED = "210";
    protected static String CHECKSUM_IS_MISSING_VALUE = "80";
    protected static String TIMESTAMP_IS_MISSING_VALUE = "50";
    protected static String GAMEKEY_IS_MISSING_VALUE = "60";
    protected static String CHECKSUM_IS_MISSMATCH = "218";
    protected static String UNAUTHORIZE_TOKEN_ACCESS = "215";
    protected static String TOKENACCESS_IS_MISSING_VALUE = "70";
    protected static String UNAUTHORIZE_GAMEKEY = "216";
    protected static String ACCOUNT_ALREADY_EXIST = "409";
    protected static String API_NOT_FOUND = "503";
    protected static String API_HAS_BEEN_REMOVED = "33";
    protected static String API_VERSION_IS_REQUIRED = "31";
    /**
     * Codes are strings, so a numeric status must become text first (200 becomes "200") and be
     * matched with equals, not ==.
     */
    protected static String DATA_SUCCESS = "200";
    protected static String CODE_IS_NOT_VALID = "410";
    protected static String INCORRECT_DATA_FORMAT = "420";
    protected static String SMS_MAX_QUOTA = "421";
    protected static String BANNED_ACCOUNT = "43";
    protected static String CODE_EXPIRED = "211" /* Code Expired */;

    /**
       * State login
       * */
      public static String STATE_CONNECTING = "connecting";
      public static String STATE_CONNECTED = "connected";
      public static String STATE_DISCONNECTED = "disconnected";

      /**
       * state phone login
       * */
      public static String STATE_PHONE_REGISTER = "register";
      /**
       * Phone-flow labels differ from the connection-state labels, so one value cannot match both
       * groups.
       */
      public static String STATE_PHONE_LOGIN = "login";
      public static String STATE_PHONE_FORGOT_PASSWORD = "forgot_password";

    /**
     * An instance field, unlike the statics above, so it can only be read through a QeonConstans
     * object.
     */
    public String API_VERSION = "1.2";


    String urlTimestamp;

    /**
     * Throws on a null context; a missing resource makes getString throw
     * Resources.NotFoundException before QeonUtils is reached.
     */
    public String host(Context context)
    {
        return QeonUtils.getOrStoreStringInPreference(context, context.getString(R.string.live_host));
    }

    public String qahost(Context context)
    {
        return QeonUtils.getOrStoreStringInPreference(context, context.getString(R.string.qa_host));
    }

    public String devhost(Context context)
    {
        return QeonUtils.getOrStoreStringInPreference(context, context.getString(R.string.dev_host));
    }

    /**
     * Every accessor from here on follows the host pattern with its own resource key and reads no
     * instance state.
     */
    public String login(Context context)
    {
        return QeonUtils.getOrStoreStringInPreference(context, context.getString(R.string.login));
    }

    public String relogin(Context context)
    {
        return QeonUtils.getOrStoreStringInPreference(context, context.getString(R.string.relogin));
    }

    public String getUser(Context context)
    {
        return QeonUtils.getOrStoreStringInPreference(context, context.getString(R.string.getuser));
    }

    public String logout(Context context)
    {
        return QeonUtils.getOrStoreStringInPreference(context, context.getString(R.string.logout));
    }
    public String timestamp(Context context)
    {
        return QeonUtils.getOrStoreStringInPreference(context, context.getString(R.string.timestamp));
    }

    public String connect(Context context)
    {
        return QeonUtils.getOrStoreStringInPreference(context, context.getString(R.string.connect));
    }

    public String register(Context context)
    {
        return QeonUtils.getOrStoreStringInPreference(context, context.getString(R.string.register));
    }
    public String verifyPhone(Context context)
    {
        return QeonUtils.getOrStoreStringInPreference(context, context.getString(R.string.verify_phone));
    }

    public String verifyCode(Context context)
    {
        return QeonUtils.getOrStoreStringInPreference(context, context.getString(R.string.verify_code));
    }

    public String resendCode(Context context)
    {
        return QeonUtils.getOrStoreStringInPreference(context, context.getString(R.string.resend_code));
    }

    /**
     * The request step and the final recovery step use separate resource keys, so each can resolve
     * to a different value.
     */
    public String requestRecoverPassword(Context context)
    {
        return QeonUtils.getOrStoreStringInPreference(context, context.getString(R.string.request_recover_password));
    }

    public String recoverPassword(Context context)
    {
        return QeonUtils.getOrStoreStringInPreference(context, context.getString(R.string.recover_password));
    }

}
