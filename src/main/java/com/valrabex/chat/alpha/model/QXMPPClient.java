/*
 * Holds one account's login identity and builds the Base64 credential strings for a first login, a
 * relogin with a stored key, or an SDK login. Two constructors cover the two paths: username and
 * password, or username with a relog key and a login time. Only the relog-key session is persisted
 * to SharedPreferences, never the password. loadFromPreference rebuilds a client only when a key
 * was saved. Several builders read the telephony device ID and pass it, together with this client,
 * to QeonUtils.getKeygen.
 */
package com.valrabex.chat.alpha.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import com.valrabex.chat.alpha.daogenerator.UserEntity;
import com.valrabex.chat.alpha.util.Base64;
import com.valrabex.chat.alpha.util.Logr;
import com.valrabex.chat.alpha.util.QeonUtils;

public class QXMPPClient {

    private String jid;
    private String username;
    private String password;

    private String relogkey;
    private long timeLogin;
    private UserEntity userInfo;

    private boolean isLoginProcess;

    public QXMPPClient(String username, String password) {
        this.username = username;
        this.password = password;
        // The JID domain comes from the qeon.xmpp.service system property and falls back to
        // xmpp.example. The other constructor repeats the same expression.
        this.jid = username + "@" + System.getProperty("qeon.xmpp.service", "xmpp.example");
        this.userInfo = new UserEntity(jid);
        this.userInfo.setFullname(username);
    }

    public QXMPPClient(String username, String relogkey, long timeLogin) {
        this.username = username;
        this.relogkey = relogkey;
        this.timeLogin = timeLogin;
        this.jid = username + "@" + System.getProperty("qeon.xmpp.service", "xmpp.example");
        this.userInfo = new UserEntity(jid);
        this.userInfo.setFullname(username);
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public UserEntity getContactInfo() {
        return userInfo;
    }

    public void setContactInfo(UserEntity userInfo) {
        this.userInfo = userInfo;
    }

    public long getTimeLogin() {
        return this.timeLogin;
    }

    public void setTimeLogin(long timeLogin) {
        this.timeLogin = timeLogin;
    }

    public String getRelogKey() {
        return relogkey;
    }

    public void setRelogKey(String relogkey) {
        this.relogkey = relogkey;
    }

    public void saveToPreference(SharedPreferences setting) {
        SharedPreferences.Editor editor = setting.edit();
        editor.putString("username", this.username);
        editor.putString("relogkey", this.relogkey);
        editor.putLong("timelogin", this.timeLogin);
        editor.putBoolean("isloginprocess", this.isLoginProcess);
        // commit blocks until the values are written, so a load straight afterwards sees them.
        editor.commit();
    }

    public static QXMPPClient loadFromPreference(SharedPreferences setting) {
        String username = setting.getString("username", null);
        String relogkey = setting.getString("relogkey", null);
        long timelogin = setting.getLong("timelogin", 0);
        QXMPPClient client = null;
        // A stored username without a relog key yields null, so callers must handle a missing
        // session.
        if (relogkey != null) {
            client = new QXMPPClient(username, relogkey, timelogin);
            client.setLoginProcess(setting.getBoolean("isloginprocess", false));
        }
        return client;
    }

    public static void deletePreference(SharedPreferences setting) {
        SharedPreferences.Editor editor = setting.edit();
        // clear removes every key in this preferences file, not only the four that
        // saveToPreference writes.
        editor.clear();
        editor.commit();
    }

    public boolean isLoginProcess() {
        return isLoginProcess;
    }

    public void setLoginProcess(boolean isLoginProcess) {
        this.isLoginProcess = isLoginProcess;
    }

    public String createRelogUsername(Context context) {
        final String userAgent = QeonUtils.getUserAgent(context, false);
        Logr.d("zxc", "user  : " + username + "\b" + userAgent);
        // Fields are joined with the backspace character, with "true" in third place, and the
        // whole string is Base64-encoded once. getUserAgent is called with false here, but with
        // true for a first login.
        return Base64.encodeBytes((username + "\b" + userAgent + "\b" + "true" + "\b" + relogkey).getBytes());
    }

    public String createRelogPassword(Context context) {
        final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        final String tmDevice;
        // getDeviceId requires the phone-state permission. Its result goes straight into getKeygen
        // together with this client.
        tmDevice = tm.getDeviceId();

        final String hash = QeonUtils.getKeygen(tmDevice, this);
        String re = Base64.encodeBytes(hash.getBytes());
        // The key hash is Base64-encoded three times in a row.
        return Base64.encodeBytes(Base64.encodeBytes(re.getBytes()).getBytes());
    }

    public String createLoginUsername(Context context) {
        final String userAgent = QeonUtils.getUserAgent(context, true);
        final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        final String tmDevice;
        tmDevice = tm.getDeviceId();

        final String hash = QeonUtils.getKeygen(tmDevice, this);
        Logr.d("zxc", "user  : " + username + "\b" + userAgent);
        return Base64.encodeBytes((username + "\b" + userAgent + "\b" + hash).getBytes());
    }

    public String createLoginPassword(Context context) {
        // Needs the password from the first constructor. A client built from a relog key has none,
        // and getBytes on null throws.
        String encoded = Base64.encodeBytes(password.getBytes());
        encoded = Base64.encodeBytes(encoded.getBytes());
        encoded = Base64.encodeBytes(encoded.getBytes());
        return encoded;
    }


    /**
     * Same layout as createLoginUsername, but with the given uid in place of username and with the
     * SDK user agent. The keygen still uses this client.
     */
    public String createLoginSDKUsername(Context context, String uid) {
        final String userAgent = QeonUtils.getUserAgentSDK(context, true);
        final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        final String tmDevice;
        tmDevice = tm.getDeviceId();

        final String hash = QeonUtils.getKeygen(tmDevice, this);
        Logr.d("zxc", "user  : " + uid + "\b" + userAgent);
        return Base64.encodeBytes((uid + "\b" + userAgent + "\b" + hash).getBytes());
    }

    /**
     * Produces the same output as createRelogPassword: the device-ID keygen, Base64-encoded three
     * times.
     */
    public String createLoginSDKPassword(Context context) {
        final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        final String tmDevice;
        tmDevice = tm.getDeviceId();

        final String hash = QeonUtils.getKeygen(tmDevice, this);
        String re = Base64.encodeBytes(hash.getBytes());
        return Base64.encodeBytes(Base64.encodeBytes(re.getBytes()).getBytes());
    }

}
