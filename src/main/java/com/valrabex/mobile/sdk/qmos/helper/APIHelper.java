/*
 * Sends the SDK's account HTTP POST calls for one Activity (login, relogin, logout, connect, phone
 * and code verification, code resend, registration and password recovery) and turns each reply
 * into preference updates, popups, screen changes or QeonSDKManager callbacks. Each request method
 * fetches the Volley queue. On a new thread, it builds the URL from the environment host,
 * API_VERSION and an endpoint segment, then enqueues a GsonRequest with its listeners. Listeners
 * share one progress dialog field and send status codes they do not handle to setException. Button
 * connection states kept in PrefUtils decide where a finished login leads.
 */
package com.valrabex.mobile.sdk.qmos.helper;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.valrabex.mobile.sdk.qmos.R;
import com.valrabex.mobile.sdk.qmos.activity.InputPasswordActivity;
import com.valrabex.mobile.sdk.qmos.activity.InputPhoneVerificationActivity;
import com.valrabex.mobile.sdk.qmos.activity.QeonActivity;
import com.valrabex.mobile.sdk.qmos.constans.QeonConstans;
import com.valrabex.mobile.sdk.qmos.exception.QeonException;
import com.valrabex.mobile.sdk.qmos.managers.QeonSDKManager;
import com.valrabex.mobile.sdk.qmos.models.ResponseLogout;
import com.valrabex.mobile.sdk.qmos.models.ResponseUserData;
import com.valrabex.mobile.sdk.qmos.models.ResponseVerifyPhone;
import com.valrabex.mobile.sdk.qmos.preferences.PrefUtils;
import com.valrabex.mobile.sdk.qmos.services.InvalidCodeService;
import com.valrabex.mobile.sdk.qmos.utils.GsonRequest;
import com.valrabex.mobile.sdk.qmos.utils.Logr;
import com.valrabex.mobile.sdk.qmos.utils.QeonUtils;
import com.valrabex.mobile.sdk.qmos.utils.VolleySingleton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends QeonConstans so the status constants, API_VERSION and the host and endpoint helpers that
 * take an Activity can be used unqualified. One instance stays bound to the Activity passed to its
 * constructor.
 */
public class APIHelper extends QeonConstans {

    /**
     * Volley queue from VolleySingleton. Each request method reassigns it before starting its
     * worker thread, so it is set before that thread calls add.
     */
    RequestQueue mRequestQueue;

    /**
     * Progress dialog shared by all calls. Each request method that shows a dialog replaces this
     * reference, and every listener dismisses whatever it points to when its reply arrives.
     * relogin and logout create none, so their replies dismiss the dialog left by an earlier call,
     * if the field is still set.
     */
    ProgressDialog progressDialog;

    /**
     * Context for preferences, dialogs, intents and resources. Some paths also finish it or cast
     * it to QeonActivity.
     */
    Activity activity;

    /**
     * Stores the Activity only. No request is sent here, and the queue is fetched by each request
     * method when it runs.
     */
    public APIHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * ******************************************************************************
     * ************************* REQUEST API *********************************************
     * ******************************************************************************
     */


    public void login(final HashMap<String, String> params) {
        // The dialog is created and shown on the calling thread, so this must be called from a
        // thread with a Looper, normally the UI thread. The response listener dismisses it later.
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage("Loading...");
        progressDialog.show();

        Logr.i("PARAMS LOGIN", params.toString());

        mRequestQueue = VolleySingleton.getInstance(activity).getRequestQueue();

        // URL building and enqueueing run on a fresh thread. The Runnable captures params and the
        // listeners, which is why params is final.
        new Thread(new Runnable() {
            public void run() {
                String urlParams = "";


                // The environment selects the host: QA uses qahost, DEV uses devhost, and any
                // other value, including a null environment, falls back to host. For example, with
                // QA the URL is qahost(activity) + API_VERSION + login(activity), where
                // login(activity) is the inherited Activity overload, not this method.
                if (QeonSDKManager.getEnv() != null && QeonSDKManager.getEnv().equals(QeonSDKManager.Environment.QA)) {
                    urlParams = qahost(activity) + API_VERSION + login(activity);
                } else if (QeonSDKManager.getEnv() != null && QeonSDKManager.getEnv().equals(QeonSDKManager.Environment.DEV)) {
                    urlParams = devhost(activity) + API_VERSION + login(activity);
                } else {
                    urlParams = host(activity) + API_VERSION + login(activity);
                }

                // params go to GsonRequest as the POST fields. The reply is handled by the shared
                // login listener, which relogin, connect, register and recoverPassword also use.
                GsonRequest<ResponseUserData> reqLogin = new GsonRequest<ResponseUserData>(Request.Method.POST, urlParams, ResponseUserData.class, params, createLoginSuccessListener(), createErrorListener());

                // Add a request to request queue
                mRequestQueue.add(reqLogin);

            }
        }).start();


    }

    /**
     * Builds the listener for every call that expects a ResponseUserData. On DATA_SUCCESS it
     * stores the token access, copies uid, email and the profile fields into a Bundle, updates the
     * button state through setSuccessConnecting, and then hands the Bundle to QeonSDKManager.
     * CODE_IS_NOT_VALID and BANNED_ACCOUNT get dedicated popups, and any other code goes to
     * setException.
     */
    private Response.Listener<ResponseUserData> createLoginSuccessListener() {
        return new Response.Listener<ResponseUserData>() {
            @Override
            public void onResponse(ResponseUserData response) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                Logr.i("RESPONSE", response.toString());
                String statusCode = response.getStatusCode();
                String message = response.getMessage();
                // The comparison ignores case, so a server status matches the constant whatever
                // its letter case.
                if (statusCode.equalsIgnoreCase(DATA_SUCCESS)) {
                    Bundle qeonBundle = new Bundle();
                    // The token is saved before setSuccessConnecting, which may finish this
                    // Activity or start another. This way the tokenAccess header of later relogin,
                    // logout and connect calls can read it.
                    PrefUtils.setTokenAccess(response.getUser().getTokenAccess(), activity);
                    qeonBundle.putString("uid", response.getUser().uid);
                    qeonBundle.putString("email", response.getUser().email);
                    qeonBundle.putString("firstName", response.getUser().getUserData().firstName);
                    qeonBundle.putString("lastName", response.getUser().getUserData().lastName);
                    qeonBundle.putString("avatar", response.getUser().getUserData().avatar);
                    qeonBundle.putString("birthday", response.getUser().getUserData().birthday);
                    qeonBundle.putString("gender", response.getUser().getUserData().gender);

                    // Runs before the success callback, so the button state is already CONNECTED
                    // when QeonSDKManager is notified.
                    setSuccessConnecting();

                    QeonSDKManager.setOnSuccessLogin(qeonBundle);

                } else {
                    if (statusCode.equalsIgnoreCase(CODE_IS_NOT_VALID)) {
                        QeonUtils.showPopupInvalidPassword(activity);
                    } else if (statusCode.equalsIgnoreCase(QeonConstans.BANNED_ACCOUNT)) {
                        QeonUtils.showPopupLoginLimit(activity);
                        Logr.e("ERROR", statusCode + " : " + message);
                    } else {
                        // setException throws only for UNAUTHORIZE_GAMEKEY. The button reset and
                        // error callback in the catch block therefore run for that code alone;
                        // other codes are handled inside setException.
                        try {
                            setException(statusCode, message);
                        } catch (QeonException error) {
                            setFailedConnecting();
                            QeonSDKManager.setOnErrorLogin(error);
                        }
                    }

                }
            }
        };
    }

    /**
     * Parses the text as a JSON object and returns the string under key. It returns null when the
     * text is not a JSON object or lacks the key, because getString throws JSONException for a
     * missing key. For example, {"message":"bad"} with key message yields bad, while an HTML error
     * page yields null.
     */
    public String trimMessage(String json, String key) {
        String trimmedString = null;

        try {
            JSONObject obj = new JSONObject(json);
            trimmedString = obj.getString(key);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        return trimmedString;
    }

    /**
     * Sends the stored token to the relogin endpoint without a progress dialog; setException calls
     * this on TOKEN_EXPIRED. The reply goes through the login listener, so a success stores the
     * new token and fires the login callback again.
     */
    public void relogin() {

        Logr.i("PARAMS RELOGIN", "relogin");

        mRequestQueue = VolleySingleton.getInstance(activity).getRequestQueue();

        new Thread(new Runnable() {
            public void run() {
                String urlParams = "";

                if (QeonSDKManager.getEnv() != null && QeonSDKManager.getEnv().equals(QeonSDKManager.Environment.QA)) {
                    urlParams = qahost(activity) + API_VERSION + relogin(activity);
                } else if (QeonSDKManager.getEnv() != null && QeonSDKManager.getEnv().equals(QeonSDKManager.Environment.DEV)) {
                    urlParams = devhost(activity) + API_VERSION + relogin(activity);
                } else {
                    urlParams = host(activity) + API_VERSION + relogin(activity);
                }

                // The anonymous subclass overrides getHeaders to send the stored token in a
                // tokenAccess header, and this constructor takes no params map. The token is read
                // from preferences when Volley asks for the headers, not when this thread runs.
                GsonRequest<ResponseUserData> reqRelogin = new GsonRequest<ResponseUserData>(Request.Method.POST, urlParams, ResponseUserData.class, createLoginSuccessListener(), createErrorListener()) {
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        HashMap<String, String> headers = new HashMap<>();
                        headers.put("tokenAccess", PrefUtils.getTokenAcess(activity));
                        return headers;
                    }
                };

                // Add a request to request queue
                mRequestQueue.add(reqRelogin);

            }
        }).start();


    }

    /**
     * Posts the stored token to the logout endpoint, again without a dialog. Success is handled by
     * the logout listener. Errors use createErrorListener, which reports a thrown exception
     * through setOnErrorLogin.
     */
    public void logout() {

        Logr.i("PARAMS LOGOUT", "logout");

        mRequestQueue = VolleySingleton.getInstance(activity).getRequestQueue();

        new Thread(new Runnable() {
            public void run() {
                String urlParams = "";

                if (QeonSDKManager.getEnv() != null && QeonSDKManager.getEnv().equals(QeonSDKManager.Environment.QA)) {
                    urlParams = qahost(activity) + API_VERSION + logout(activity);
                } else if (QeonSDKManager.getEnv() != null && QeonSDKManager.getEnv().equals(QeonSDKManager.Environment.DEV)) {
                    urlParams = devhost(activity) + API_VERSION + logout(activity);
                } else {
                    urlParams = host(activity) + API_VERSION + logout(activity);
                }

                GsonRequest<ResponseLogout> reqLogout = new GsonRequest<ResponseLogout>(Request.Method.POST, urlParams, ResponseLogout.class, createLogoutSuccessListener(), createErrorListener()) {
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        HashMap<String, String> headers = new HashMap<>();
                        headers.put("tokenAccess", PrefUtils.getTokenAcess(activity));
                        return headers;
                    }
                };

                // Add a request to request queue
                mRequestQueue.add(reqLogout);

            }
        }).start();


    }

    /**
     * On DATA_SUCCESS it clears the stored user and reports a Bundle with result set to success.
     * Otherwise it appends " in Logout" to the message before calling setException, and only the
     * UNAUTHORIZE_GAMEKEY throw reaches setOnErrorLogout.
     */
    private Response.Listener<ResponseLogout> createLogoutSuccessListener() {
        return new Response.Listener<ResponseLogout>() {
            @Override
            public void onResponse(ResponseLogout response) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                String statusCode = response.getStatusCode();
                String message = response.getMessage();
                if (statusCode.equalsIgnoreCase(DATA_SUCCESS)) {
                    Bundle qeonBundle = new Bundle();
                    // The user is cleared before the callback fires, so listeners already see the
                    // logged-out state.
                    PrefUtils.clearCurrentUser(activity);
                    qeonBundle.putString("result", "success");
                    QeonSDKManager.setOnSuccessLogout(qeonBundle);
                } else {
                    try {
                        setException(statusCode, message + " in Logout");
                    } catch (QeonException error) {
                        QeonSDKManager.setOnErrorLogout(error);
                    }
                }
            }
        };
    }

    /**
     * Logout variant of the error listener. Unlike createErrorListener it has no NoConnectionError
     * branch, and it reports a thrown exception through setOnErrorLogout. When the error carries
     * no network response, the error is only logged.
     */
    private Response.ErrorListener createLogoutErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                if (error != null) {
                    NetworkResponse response = error.networkResponse;
                    if (response != null) {
                        // The status here is the HTTP code as text, for example a 401 reply
                        // becomes "401". It is checked against the same constants as the status
                        // field of a parsed body.
                        String statusCode = String.valueOf(response.statusCode);
                        String message = trimMessage(new String(response.data), "message");

                        try {
                            setException(statusCode, message);
                        } catch (QeonException error1) {
                            QeonSDKManager.setOnErrorLogout(error1);
                        }
                    }


                    Logr.e("VOLLEY ERROR", error.toString());
                }
            }
        };
    }

    /**
     * Posts params together with the stored token header. The login listener handles the reply,
     * and its setSuccessConnecting moves whichever button is connecting to CONNECTED.
     */
    public void connect(final HashMap<String, String> params) {
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage("Loading...");
        progressDialog.show();

        Logr.i("PARAMS CONNECT", params.toString());

        mRequestQueue = VolleySingleton.getInstance(activity).getRequestQueue();

        new Thread(new Runnable() {
            public void run() {
                String urlParams = "";

                if (QeonSDKManager.getEnv() != null && QeonSDKManager.getEnv().equals(QeonSDKManager.Environment.QA)) {
                    urlParams = qahost(activity) + API_VERSION + connect(activity);
                } else if (QeonSDKManager.getEnv() != null && QeonSDKManager.getEnv().equals(QeonSDKManager.Environment.DEV)) {
                    urlParams = devhost(activity) + API_VERSION + connect(activity);
                } else {
                    urlParams = host(activity) + API_VERSION + connect(activity);
                }

                // Sends both the params body and the tokenAccess header, whereas login sends no
                // header.
                GsonRequest<ResponseUserData> reqConnect = new GsonRequest<ResponseUserData>(Request.Method.POST, urlParams, ResponseUserData.class, params, createLoginSuccessListener(), createErrorListener()) {
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        HashMap<String, String> headers = new HashMap<>();
                        headers.put("tokenAccess", PrefUtils.getTokenAcess(activity));
                        return headers;
                    }
                };

                // Add a request to request queue
                mRequestQueue.add(reqConnect);

            }
        }).start();


    }

    /**
     * Asks the server about a phone number. phoneNumber is not read from params; it is handed to
     * the listener, which stores it and picks the next screen.
     */
    public void verifyPhone(final HashMap<String, String> params, final String phoneNumber) {
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage("Loading...");
        progressDialog.show();

        Logr.i("PARAMS VERIFY PHONE", params.toString());

        mRequestQueue = VolleySingleton.getInstance(activity).getRequestQueue();

        new Thread(new Runnable() {
            public void run() {
                String urlParams = "";

                if (QeonSDKManager.getEnv() != null && QeonSDKManager.getEnv().equals(QeonSDKManager.Environment.QA)) {
                    urlParams = qahost(activity) + API_VERSION + verifyPhone(activity);
                } else if (QeonSDKManager.getEnv() != null && QeonSDKManager.getEnv().equals(QeonSDKManager.Environment.DEV)) {
                    urlParams = devhost(activity) + API_VERSION + verifyPhone(activity);
                } else {
                    urlParams = host(activity) + API_VERSION + verifyPhone(activity);
                }

                GsonRequest<ResponseVerifyPhone> reqConnect = new GsonRequest<ResponseVerifyPhone>(Request.Method.POST, urlParams, ResponseVerifyPhone.class, params, createVerifyPhoneSuccessListener(phoneNumber), createErrorListener());

                // Add a request to request queue
                mRequestQueue.add(reqConnect);

            }
        }).start();


    }

    /**
     * Posts registration params. The reply is a ResponseUserData handled exactly like a login,
     * including storing the returned token.
     */
    public void register(final HashMap<String, String> params) {
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage("Loading...");
        progressDialog.show();

        Logr.i("PARAMS REGISTER", params.toString());

        mRequestQueue = VolleySingleton.getInstance(activity).getRequestQueue();

        new Thread(new Runnable() {
            public void run() {
                String urlParams = "";

                if (QeonSDKManager.getEnv() != null && QeonSDKManager.getEnv().equals(QeonSDKManager.Environment.QA)) {
                    urlParams = qahost(activity) + API_VERSION + register(activity);
                } else if (QeonSDKManager.getEnv() != null && QeonSDKManager.getEnv().equals(QeonSDKManager.Environment.DEV)) {
                    urlParams = devhost(activity) + API_VERSION + register(activity);
                } else {
                    urlParams = host(activity) + API_VERSION + register(activity);
                }

                GsonRequest<ResponseUserData> reqConnect = new GsonRequest<ResponseUserData>(Request.Method.POST, urlParams, ResponseUserData.class, params, createLoginSuccessListener(), createErrorListener());

                // Add a request to request queue
                mRequestQueue.add(reqConnect);

            }
        }).start();


    }

    /**
     * Posts the code check. verCode is captured for the listener, which forwards it to the
     * password screen on success.
     */
    public void verifyCode(final HashMap<String, String> params, final String verCode) {
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage("Loading...");
        progressDialog.show();

        Logr.i("PARAMS VERIFY CODE", params.toString());

        mRequestQueue = VolleySingleton.getInstance(activity).getRequestQueue();

        new Thread(new Runnable() {
            public void run() {
                String urlParams = "";

                if (QeonSDKManager.getEnv() != null && QeonSDKManager.getEnv().equals(QeonSDKManager.Environment.QA)) {
                    urlParams = qahost(activity) + API_VERSION + verifyCode(activity);
                } else if (QeonSDKManager.getEnv() != null && QeonSDKManager.getEnv().equals(QeonSDKManager.Environment.DEV)) {
                    urlParams = devhost(activity) + API_VERSION + verifyCode(activity);
                } else {
                    urlParams = host(activity) + API_VERSION + verifyCode(activity);
                }

                GsonRequest<ResponseVerifyPhone> reqConnect = new GsonRequest<ResponseVerifyPhone>(Request.Method.POST, urlParams, ResponseVerifyPhone.class, params, createVerifyCodeSuccessListener(verCode), createErrorListener());

                // Add a request to request queue
                mRequestQueue.add(reqConnect);

            }
        }).start();


    }

    /**
     * Requests a new verification code. On success the listener restarts the timer service with
     * the new expiry time.
     */
    public void resendCode(final HashMap<String, String> params) {
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage("Loading...");
        progressDialog.show();

        Logr.i("PARAMS RESEND CODE", params.toString());

        mRequestQueue = VolleySingleton.getInstance(activity).getRequestQueue();

        new Thread(new Runnable() {
            public void run() {
                String urlParams = "";

                if (QeonSDKManager.getEnv() != null && QeonSDKManager.getEnv().equals(QeonSDKManager.Environment.QA)) {
                    urlParams = qahost(activity) + API_VERSION + resendCode(activity);
                } else if (QeonSDKManager.getEnv() != null && QeonSDKManager.getEnv().equals(QeonSDKManager.Environment.DEV)) {
                    urlParams = devhost(activity) + API_VERSION + resendCode(activity);
                } else {
                    urlParams = host(activity) + API_VERSION + resendCode(activity);
                }

                GsonRequest<ResponseVerifyPhone> reqConnect = new GsonRequest<ResponseVerifyPhone>(Request.Method.POST, urlParams, ResponseVerifyPhone.class, params, createResendCodeSuccessListener(), createErrorListener());

                // Add a request to request queue
                mRequestQueue.add(reqConnect);

            }
        }).start();


    }

    /**
     * Starts password recovery. On success the listener returns to the code input screen in the
     * forgot-password phone state.
     */
    public void requestRecoverPassword(final HashMap<String, String> params) {
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage("Loading...");
        progressDialog.show();

        Logr.i("PARAMS REQUEST RECOVER PASSWORD", params.toString());

        mRequestQueue = VolleySingleton.getInstance(activity).getRequestQueue();

        new Thread(new Runnable() {
            public void run() {
                String urlParams = "";

                if (QeonSDKManager.getEnv() != null && QeonSDKManager.getEnv().equals(QeonSDKManager.Environment.QA)) {
                    urlParams = qahost(activity) + API_VERSION + requestRecoverPassword(activity);
                } else if (QeonSDKManager.getEnv() != null && QeonSDKManager.getEnv().equals(QeonSDKManager.Environment.DEV)) {
                    urlParams = devhost(activity) + API_VERSION + requestRecoverPassword(activity);
                } else {
                    urlParams = host(activity) + API_VERSION + requestRecoverPassword(activity);
                }

                GsonRequest<ResponseVerifyPhone> reqConnect = new GsonRequest<ResponseVerifyPhone>(Request.Method.POST, urlParams, ResponseVerifyPhone.class, params, createRequestRecoverPasswordSuccessListener(), createErrorListener());

                // Add a request to request queue
                mRequestQueue.add(reqConnect);

            }
        }).start();


    }

    /**
     * Completes recovery with the listener shared by login, so a successful reply signs the user
     * in and stores the returned token.
     */
    public void recoverPassword(final HashMap<String, String> params) {
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage("Loading...");
        progressDialog.show();

        Logr.i("PARAMS RECOVER PASSWORD", params.toString());

        mRequestQueue = VolleySingleton.getInstance(activity).getRequestQueue();

        new Thread(new Runnable() {
            public void run() {
                String urlParams = "";

                if (QeonSDKManager.getEnv() != null && QeonSDKManager.getEnv().equals(QeonSDKManager.Environment.QA)) {
                    urlParams = qahost(activity) + API_VERSION + recoverPassword(activity);
                } else if (QeonSDKManager.getEnv() != null && QeonSDKManager.getEnv().equals(QeonSDKManager.Environment.DEV)) {
                    urlParams = devhost(activity) + API_VERSION + recoverPassword(activity);
                } else {
                    urlParams = host(activity) + API_VERSION + recoverPassword(activity);
                }

                GsonRequest<ResponseUserData> reqConnect = new GsonRequest<ResponseUserData>(Request.Method.POST, urlParams, ResponseUserData.class, params, createLoginSuccessListener(), createErrorListener());

                // Add a request to request queue
                mRequestQueue.add(reqConnect);

            }
        }).start();


    }

    /**
     * ******************************************************************************
     * ************************* RESPONSE LISTENER **********************************
     * ******************************************************************************
     */

    private Response.Listener<ResponseVerifyPhone> createVerifyPhoneSuccessListener(final String phoneNumber) {
        // Maps the isRegisteredPhone flag to one of two flows. "false" or "0" stores
        // STATE_PHONE_REGISTER and opens code entry with the expiry time; "true" or "1" stores
        // STATE_PHONE_LOGIN and opens password entry. Any other flag value leaves the screen as it
        // is once the dialog is dismissed.
        return new Response.Listener<ResponseVerifyPhone>() {
            @Override
            public void onResponse(ResponseVerifyPhone response) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                Logr.i("RESPONSE", response.toString());
                String statusCode = response.getStatusCode();
                String message = response.getMessage();
                if (statusCode.equalsIgnoreCase(DATA_SUCCESS)) {
                    String isRegisteredPhone = response.getData().getIsRegisteredPhone();
                    String expiredTime = response.getData().getVerificationCodeExpireTime();

                    // Example: a flag of "0" takes this branch and passes expiredTime on, while
                    // "TRUE" takes the second branch because the comparison ignores case.
                    if (isRegisteredPhone.equalsIgnoreCase("false") || isRegisteredPhone.equalsIgnoreCase("0")) {
                        PrefUtils.setPhoneState(QeonConstans.STATE_PHONE_REGISTER, activity);
                        phoneIsNotRegistered(phoneNumber, expiredTime);
                    } else if (isRegisteredPhone.equalsIgnoreCase("true") || isRegisteredPhone.equalsIgnoreCase("1")) {
                        PrefUtils.setPhoneState(QeonConstans.STATE_PHONE_LOGIN, activity);
                        phoneIsRegistered(phoneNumber);
                    }

                } else {
                    // INCORRECT_DATA_FORMAT is shown as an invalid number popup, and other codes
                    // go through setException.
                    if (statusCode.equalsIgnoreCase(INCORRECT_DATA_FORMAT)) {
                        QeonUtils.showPopupInvalidNumber(activity);
                    } else {
                        try {
                            setException(statusCode, message);
                        } catch (QeonException error) {
                            QeonSDKManager.setOnErrorLogin(error);
                        }
                    }
                }
            }
        };
    }

    /**
     * Success opens InputPasswordActivity with the verified code as the ver_code extra.
     * CODE_IS_NOT_VALID and BANNED_ACCOUNT, the same two codes the login listener singles out,
     * show code-specific popups here.
     */
    private Response.Listener<ResponseVerifyPhone> createVerifyCodeSuccessListener(final String verCode) {
        return new Response.Listener<ResponseVerifyPhone>() {
            @Override
            public void onResponse(ResponseVerifyPhone response) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                Logr.i("RESPONSE", response.toString());
                String statusCode = response.getStatusCode();
                String message = response.getMessage();
                if (statusCode.equalsIgnoreCase(DATA_SUCCESS)) {

                    Intent intent = new Intent(activity, InputPasswordActivity.class);
                    intent.putExtra("ver_code", verCode);
                    activity.startActivity(intent);

                } else {
                    if (statusCode.equalsIgnoreCase(CODE_IS_NOT_VALID)) {
                        QeonUtils.showPopupInvalidCode(activity);
                    } else if (statusCode.equalsIgnoreCase(QeonConstans.BANNED_ACCOUNT)) {
                        QeonUtils.showPopupVerCodeLimit(activity);
                    } else {
                        try {
                            setException(statusCode, message);
                        } catch (QeonException error) {
                            QeonSDKManager.setOnErrorLogin(error);
                        }
                    }
                }
            }
        };
    }

    /**
     * Success restarts the timer service with the new expiry time; other codes go to setException.
     */
    private Response.Listener<ResponseVerifyPhone> createResendCodeSuccessListener() {
        return new Response.Listener<ResponseVerifyPhone>() {
            @Override
            public void onResponse(ResponseVerifyPhone response) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                Logr.i("RESPONSE", response.toString());
                String statusCode = response.getStatusCode();
                String message = response.getMessage();
                if (statusCode.equalsIgnoreCase(DATA_SUCCESS)) {

                    String verificationCodeExpireTime = response.getData().getVerificationCodeExpireTime();

                    Logr.i("RESEND CODE", " CALL SERVICES INVALID CODE");
                    Intent serviceIntent = new Intent(activity, InvalidCodeService.class);
                    serviceIntent.putExtra("expired_time", verificationCodeExpireTime);
                    // Stopping before starting makes the service begin a fresh run with the new
                    // expired_time. Calling startService alone on a running service would only
                    // deliver the new intent to the existing instance.
                    activity.stopService(serviceIntent);
                    activity.startService(serviceIntent);

                } else {
                    try {
                        setException(statusCode, message);
                    } catch (QeonException error) {
                        QeonSDKManager.setOnErrorLogin(error);
                    }
                }
            }
        };
    }

    /**
     * Success turns on the waiting flag, stores STATE_PHONE_FORGOT_PASSWORD and opens code input
     * with the expiry time.
     */
    private Response.Listener<ResponseVerifyPhone> createRequestRecoverPasswordSuccessListener() {
        return new Response.Listener<ResponseVerifyPhone>() {
            @Override
            public void onResponse(ResponseVerifyPhone response) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                Logr.i("RESPONSE", response.toString());
                String statusCode = response.getStatusCode();
                String message = response.getMessage();
                if (statusCode.equalsIgnoreCase(DATA_SUCCESS)) {
                    String expiredTime = response.getData().getVerificationCodeExpireTime();
                    PrefUtils.setIsWaiting(true, activity);
                    // Writes the already stored phone back unchanged, so recovery continues with
                    // the number saved earlier.
                    PrefUtils.setPhone(PrefUtils.getPhone(activity), activity);
                    PrefUtils.setPhoneState(QeonConstans.STATE_PHONE_FORGOT_PASSWORD, activity);
                    Intent intent = new Intent(activity, InputPhoneVerificationActivity.class);
                    intent.putExtra("expired_time", expiredTime);
                    activity.startActivity(intent);

                } else {
                    try {
                        setException(statusCode, message);
                    } catch (QeonException error) {
                        QeonSDKManager.setOnErrorLogin(error);
                    }
                }
            }
        };
    }

    /**
     * Common Volley error handler for the request methods. A NoConnectionError shows a snackbar.
     * Any other error that carries an HTTP response has its status code and JSON message passed to
     * setException, and only a thrown UNAUTHORIZE_GAMEKEY reaches setOnErrorLogin. Errors without
     * a response are only logged.
     */
    private Response.ErrorListener createErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                if (error != null && error instanceof NoConnectionError) {
                    showConnectionError();
                } else {
                    if (error != null) {
                        NetworkResponse response = error.networkResponse;
                        if (response != null) {
                            String statusCode = String.valueOf(response.statusCode);
                            // The body bytes are decoded with the platform default charset. A
                            // non-JSON body leaves message null, and that null is passed on to
                            // setException and the log.
                            String message = trimMessage(new String(response.data), "message");

                            try {
                                setException(statusCode, message);
                            } catch (QeonException error1) {
                                QeonSDKManager.setOnErrorLogin(error1);
                            }
                        }


                        Logr.e("VOLLEY ERROR", error.toString());
                    }
                }
            }
        };
    }

    /**
     * Turns a status code, taken from a reply body or an HTTP reply, into its side effect.
     * UNAUTHORIZE_TOKEN_ACCESS clears the stored user, TOKEN_EXPIRED triggers relogin,
     * ACCOUNT_ALREADY_EXIST shows the account-in-use dialog, and SMS_MAX_QUOTA and CODE_EXPIRED
     * show popups. The remaining codes are only logged. statusCode must be non-null, and
     * UNAUTHORIZE_GAMEKEY is the only case that throws.
     */
    public void setException(String statusCode, String message) throws QeonException {
        if (statusCode.equalsIgnoreCase(QeonConstans.UNAUTHORIZE_TOKEN_ACCESS)) {
            Logr.e("ERROR", statusCode + " : " + message);
            PrefUtils.clearCurrentUser(activity);
        } else if (statusCode.equalsIgnoreCase(QeonConstans.TOKEN_EXPIRED)) {
            Logr.e("ERROR", statusCode + " : " + message);
            // The relogin reply returns through the login listener, so it reaches this branch
            // again if the server repeats TOKEN_EXPIRED.
            relogin();
        } else if (statusCode.equalsIgnoreCase(QeonConstans.UNAUTHORIZE_GAMEKEY)) {
            Logr.e("ERROR", statusCode + " : " + message);
            throw new QeonException(message);
        } else if (statusCode.equalsIgnoreCase(QeonConstans.ACCOUNT_ALREADY_EXIST)) {
            Logr.e("ERROR", statusCode + " : " + message);
            // What the dialog says depends on which social button is in the connecting state; see
            // showAlertDialog.
            showAlertDialog();
        } else if (statusCode.equalsIgnoreCase(QeonConstans.CHECKSUM_IS_MISSING_VALUE)) {
            Logr.e("ERROR", statusCode + " : " + message);
        } else if (statusCode.equalsIgnoreCase(QeonConstans.TIMESTAMP_IS_MISSING_VALUE)) {
            Logr.e("ERROR", statusCode + " : " + message);
        } else if (statusCode.equalsIgnoreCase(QeonConstans.GAMEKEY_IS_MISSING_VALUE)) {
            Logr.e("ERROR", statusCode + " : " + message);
        } else if (statusCode.equalsIgnoreCase(QeonConstans.CHECKSUM_IS_MISSMATCH)) {
            Logr.e("ERROR", statusCode + " : " + message);
        } else if (statusCode.equalsIgnoreCase(QeonConstans.TOKENACCESS_IS_MISSING_VALUE)) {
            Logr.e("ERROR", statusCode + " : " + message);
        } else if (statusCode.equalsIgnoreCase(QeonConstans.API_NOT_FOUND)) {
            Logr.e("ERROR", statusCode + " : " + message);
        } else if (statusCode.equalsIgnoreCase(QeonConstans.API_HAS_BEEN_REMOVED)) {
            Logr.e("ERROR", statusCode + " : " + message);
        } else if (statusCode.equalsIgnoreCase(QeonConstans.API_VERSION_IS_REQUIRED)) {
            Logr.e("ERROR", statusCode + " : " + message);
        } else if (statusCode.equalsIgnoreCase(QeonConstans.SMS_MAX_QUOTA)) {
            QeonUtils.showPopupRequestVerCode(activity);
            Logr.e("ERROR", statusCode + " : " + message);
        } else if (statusCode.equalsIgnoreCase(QeonConstans.CODE_EXPIRED)) {
            QeonUtils.showPopupCodeExpired(activity);
            Logr.e("ERROR", statusCode + " : " + message);
        } else {
            Logr.e("ERROR", statusCode + " : " + message);
        }
    }

    /**
     * ******************************************************************************
     * ************************* SHOW POPUP *****************************************
     * ******************************************************************************
     */
    public void showConnectionError() {
        // Anchors the snackbar to the window's content view. The action button only dismisses it
        // and does not resend anything.
        final Snackbar snackBar = Snackbar.make(activity.getWindow().getDecorView().findViewById(android.R.id.content), activity.getString(R.string.text_connection_error), Snackbar.LENGTH_LONG);
        snackBar.setAction(activity.getString(R.string.button_connection_error), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                snackBar.dismiss();
            }
        });

        snackBar.show();
    }

    /**
     * If the Facebook button is connecting, logs out of Facebook and marks that button
     * DISCONNECTED; otherwise does the same for Google. The casts need activity to be a
     * QeonActivity. When neither button is connecting, the dialog shows only its title and an Ok
     * button.
     */
    public void showAlertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle);
        String stateFacebook = PrefUtils.getButtonFacebook(activity);
        String stateGoogle = PrefUtils.getButtonGoogle(activity);
        builder.setTitle(activity.getString(R.string.text_connection_failed));
        if (stateFacebook != null && stateFacebook.equalsIgnoreCase(QeonConstans.STATE_CONNECTING)) {
            builder.setMessage(activity.getString(R.string.text_account_facebook_has_been_used));
            ((QeonActivity) activity).logoutFacebook();
            PrefUtils.setButtonFacebookState(QeonConstans.STATE_DISCONNECTED, activity);
        } else if (stateGoogle != null && stateGoogle.equalsIgnoreCase(QeonConstans.STATE_CONNECTING)) {
            ((QeonActivity) activity).logoutGoogle();
            builder.setMessage(activity.getString(R.string.text_account_google_has_been_used));
            PrefUtils.setButtonGoogleState(QeonConstans.STATE_DISCONNECTED, activity);
        }

        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Checks Facebook, then Google, then the other button, and changes only the first one found
     * connecting to CONNECTED. For Facebook or Google it just finishes this Activity. For the
     * other button it opens the Activity class stored as the last act, or QeonActivity with
     * login_using set to popup. If no button is connecting, nothing happens.
     */
    public void setSuccessConnecting() {
        String stateFacebook = PrefUtils.getButtonFacebook(activity);
        String stateGoogle = PrefUtils.getButtonGoogle(activity);
        String stateOther = PrefUtils.getButtonOther(activity);
        if (stateFacebook != null && stateFacebook.equalsIgnoreCase(QeonConstans.STATE_CONNECTING)) {
            PrefUtils.setButtonFacebookState(QeonConstans.STATE_CONNECTED, activity);
            activity.finish();
        } else if (stateGoogle != null && stateGoogle.equalsIgnoreCase(QeonConstans.STATE_CONNECTING)) {
            PrefUtils.setButtonGoogleState(QeonConstans.STATE_CONNECTED, activity);
            activity.finish();
        } else if (stateOther != null && stateOther.equalsIgnoreCase(QeonConstans.STATE_CONNECTING)) {
            PrefUtils.setButtonOtherState(QeonConstans.STATE_CONNECTED, activity);
            if (PrefUtils.getLastAct(activity) != null) {
                Class<?> activityClass = null;
                try {
                    // The stored last act is a fully qualified class name loaded by reflection.
                    activityClass = Class.forName(PrefUtils.getLastAct(activity));
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
                Intent myIntent = new Intent(activity, activityClass);
                // CLEAR_TOP closes the Activities above the target if it is already in the task
                // and brings the target to the front.
                myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(myIntent);
            } else {
                Intent myIntent = new Intent(activity, QeonActivity.class);
                myIntent.putExtra("login_using", "popup");
                myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(myIntent);
            }

        }
    }

    /**
     * Failure counterpart of setSuccessConnecting. The first button found connecting, in Facebook,
     * Google, other order, is set back to DISCONNECTED, and no screen change follows.
     */
    public void setFailedConnecting() {
        String stateFacebook = PrefUtils.getButtonFacebook(activity);
        String stateGoogle = PrefUtils.getButtonGoogle(activity);
        String stateOther = PrefUtils.getButtonOther(activity);
        if (stateFacebook != null && stateFacebook.equalsIgnoreCase(QeonConstans.STATE_CONNECTING)) {
            PrefUtils.setButtonFacebookState(QeonConstans.STATE_DISCONNECTED, activity);
        } else if (stateGoogle != null && stateGoogle.equalsIgnoreCase(QeonConstans.STATE_CONNECTING)) {
            PrefUtils.setButtonGoogleState(QeonConstans.STATE_DISCONNECTED, activity);
        } else if (stateOther != null && stateOther.equalsIgnoreCase(QeonConstans.STATE_CONNECTING)) {
            PrefUtils.setButtonOtherState(QeonConstans.STATE_DISCONNECTED, activity);
        }
    }


    /**
     * Used when verifyPhone reports an unregistered number. It turns on the waiting flag, saves
     * the number and opens code entry, passing the expiry time as expired_time.
     */
    public void phoneIsNotRegistered(String phoneNumber, String verificationCodeExpireTime) {
        PrefUtils.setIsWaiting(true, activity);
        PrefUtils.setPhone(phoneNumber, activity);
        Intent intent = new Intent(activity, InputPhoneVerificationActivity.class);
        intent.putExtra("expired_time", verificationCodeExpireTime);
        activity.startActivity(intent);
    }

    /**
     * Used for a registered number: saves it and opens password entry with no extras, whereas the
     * verify-code path passes ver_code.
     */
    public void phoneIsRegistered(String phoneNumber) {
        PrefUtils.setPhone(phoneNumber, activity);
        Intent intent = new Intent(activity, InputPasswordActivity.class);
        activity.startActivity(intent);
    }

}
