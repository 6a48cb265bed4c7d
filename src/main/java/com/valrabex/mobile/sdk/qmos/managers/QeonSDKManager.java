/*
 * Starts and routes a user sign-in against a remote service, and fetches the signed-in user's
 * profile. Each login entry point saves the game key and app id to preferences, optionally fetches
 * the user profile when an access token is stored, then requests a server timestamp. When the
 * timestamp arrives, the flow either opens a sign-in screen or, for email, posts the credentials
 * directly. Activity, the three callbacks, environment and game key are static, so every instance
 * shares them and the latest call wins. init must run first, since each login reads the game key
 * and app id it stores.
 */
package com.valrabex.mobile.sdk.qmos.managers;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.valrabex.mobile.sdk.qmos.activity.InputPhoneNumberActivity;
import com.valrabex.mobile.sdk.qmos.activity.QeonActivity;
import com.valrabex.mobile.sdk.qmos.constans.QeonConstans;
import com.valrabex.mobile.sdk.qmos.exception.QeonException;
import com.valrabex.mobile.sdk.qmos.helper.APIHelper;
import com.valrabex.mobile.sdk.qmos.models.ResponseTimestamp;
import com.valrabex.mobile.sdk.qmos.models.ResponseUserData;
import com.valrabex.mobile.sdk.qmos.models.UserData;
import com.valrabex.mobile.sdk.qmos.preferences.PrefUtils;
import com.valrabex.mobile.sdk.qmos.utils.GsonRequest;
import com.valrabex.mobile.sdk.qmos.utils.Logr;
import com.valrabex.mobile.sdk.qmos.utils.QeonUtils;
import com.valrabex.mobile.sdk.qmos.utils.VolleySingleton;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class QeonSDKManager extends QeonConstans {
	/**
	 * Assigned through this.activity by every entry point but static, so one instance's call
	 * replaces the activity every other instance and every pending listener uses.
	 */
	public static Activity activity;
	/**
	 * Read by the static setOnXLogin dispatchers; stays null until a login method runs, and then
	 * those dispatchers do nothing.
	 */
	static LoginCallback loginCallback;
	static LogoutCallback logoutCallback;
	static GetUserDataCallback getUserDataCallback;

	private static Environment env;
	private static String packageName;
	/**
	 * Per instance, unlike packageName, so only the instance that ran init has it; a fresh
	 * instance writes null to preferences.
	 */
	private String appId;
    /**
     * Holds only the dialog from the most recent timestamp request; listeners dismiss whatever
     * this points to when their response arrives.
     */
    ProgressDialog progressDialog;
    private RequestQueue mRequestQueue;

    String username;
    String password;

	public static Environment getEnv() {
		return env;
	}

	public static void setEnv(Environment env) {
		QeonSDKManager.env = env;
	}

	/**
	 * A null appId is stored as an empty string, but a null gameKey is kept, so later URLs would
	 * carry "?gameKey=null". gameKey goes into the static packageName.
	 */
	public QeonSDKManager init(String appId, Environment env, String gameKey) {
		if (appId == null) this.appId = "";
		else this.appId = appId;

		packageName = gameKey;
		QeonSDKManager.setEnv(env);
		return this;
	}

	public enum Environment {
		QA,
		DEV,
		LIVE
	}

	public enum State {
		FACEBOOK,
		GOOGLE,
		OTHER,
		EMAIL
	}
    
    /**
     * Same steps as login, but returns this so calls can be chained after init.
     */
    public QeonSDKManager showPopupLogin(Activity activity, LoginCallback loginCallback) {
    	QeonUtils.clearPref(activity);
    	this.activity = activity;
    	this.loginCallback = loginCallback;
    	PrefUtils.setGameKey(this.packageName, this.activity);
    	PrefUtils.setAppId(this.appId, this.activity);
    	// The token check runs after clearPref, so it sees whatever preferences remain once
    	// clearing is done. When a token is present, the profile request and the timestamp request
    	// both go out and neither waits for the other.
    	if (PrefUtils.getTokenAcess(this.activity)!= null) {
    		getUserQeon();
    	}
    	
    	// A null state makes the timestamp listener open QeonActivity with login_using set to
    	// "popup".
    	getTimestamp(this.packageName, null);
    	return this;
    }

	public void login(Activity activity, LoginCallback loginCallback) {
		QeonUtils.clearPref(activity);
		this.activity = activity;
		this.loginCallback = loginCallback;
		PrefUtils.setGameKey(packageName, this.activity);
		PrefUtils.setAppId(appId, this.activity);

		if (PrefUtils.getTokenAcess(this.activity) != null) {
			getUserQeon();
		}

		getTimestamp(packageName, null);
	}

    public void loginWithGoogle(Activity activity, LoginCallback loginCallback) {
		QeonUtils.clearPref(activity);
		this.activity = activity;
		this.loginCallback = loginCallback;
		PrefUtils.setGameKey(this.packageName, this.activity);
		PrefUtils.setAppId(this.appId, this.activity);

		if (PrefUtils.getTokenAcess(this.activity)!= null) {
			getUserQeon();
		}

		// GOOGLE reaches the else branch of the timestamp listener and opens QeonActivity with
		// login_using "google".
		getTimestamp(this.packageName, State.GOOGLE);
    }

	public void loginWithFacebook(Activity activity, LoginCallback loginCallback) {
		QeonUtils.clearPref(activity);
		this.activity = activity;
		this.loginCallback = loginCallback;
		PrefUtils.setGameKey(this.packageName, this.activity);
		PrefUtils.setAppId(this.appId, this.activity);

		if (PrefUtils.getTokenAcess(this.activity)!= null) {
			getUserQeon();
		}

		getTimestamp(this.packageName, State.FACEBOOK);
	}

	public void loginWithEmailOrUsername(Activity activity, String account, String password, LoginCallback loginCallback) {
		QeonUtils.clearPref(activity);
		this.activity = activity;
		this.loginCallback = loginCallback;
		PrefUtils.setGameKey(this.packageName, this.activity);
		PrefUtils.setAppId(this.appId, this.activity);

		if (PrefUtils.getTokenAcess(this.activity)!= null) {
			getUserQeon();
		}

		// Only this entry point uses the email variant, which carries the credentials into its
		// success listener instead of opening a screen.
		getTimestampEmail(this.packageName, account, password, State.EMAIL);
	}

    public void loginWithPhoneNumber(Activity activity, LoginCallback loginCallback) {
    	QeonUtils.clearPref(activity);
        this.activity = activity;
        this.loginCallback = loginCallback;
		// Records this activity's class name before the phone-number screen is opened; the OTHER
		// state sends the flow to InputPhoneNumberActivity.
		PrefUtils.setLastAct(this.activity.getClass().getName(), this.activity);
        PrefUtils.setGameKey(this.packageName, this.activity);
        PrefUtils.setAppId(this.appId, this.activity);

		if (PrefUtils.getTokenAcess(this.activity)!= null) {
			getUserQeon();
		}

		getTimestamp(this.packageName, State.OTHER);
    }

    /**
     * The logout result is not delivered here. logoutCallback is stored statically, where the
     * static setOnXLogout dispatchers read it.
     */
    public void logout(Activity activity, LogoutCallback logoutCallback) {
    	QeonUtils.clearPref(activity);
    	this.activity = activity;
    	this.logoutCallback = logoutCallback;
    	APIHelper apiHelper = new APIHelper(this.activity);
    	apiHelper.logout();
    }

	/**
	 * If no access token remains, nothing is requested and no callback is invoked, so the caller
	 * gets no answer in that case.
	 */
	public void getUserQeon(Activity activity, GetUserDataCallback getUserDataCallback) {
		QeonUtils.clearPref(activity);
		this.getUserDataCallback = getUserDataCallback;
		this.activity = activity;

		if (PrefUtils.getTokenAcess(this.activity)!= null) {
			QeonUtils.clearPref(this.activity);
			getUserQeon();
		}
	}
	
	/**
	 * Must be called on the UI thread, because it creates and shows a ProgressDialog. Only URL
	 * building and queueing run on the new thread; Volley then delivers the response to the
	 * listeners.
	 */
	private void getTimestampEmail(final String gameKey, final String username, final String password, final State state) {
		final String params = "?gameKey="+gameKey;
		Logr.i("PARAMS TIMESTAMP EMAIL", params);

		progressDialog=new ProgressDialog(this.activity);
		progressDialog.setMessage("Loading...");
		progressDialog.show();

		mRequestQueue = VolleySingleton.getInstance(this.activity).getRequestQueue();
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				String urlParams;
				// QA and DEV pick their own hosts; LIVE and a null environment both fall to
				// host(). For example, if setEnv was never called, getEnv() is null and the else
				// branch runs.
				if (getEnv() != null && getEnv().equals(Environment.QA)) {
					urlParams = qahost(activity) + API_VERSION + timestamp(activity) + params;
				} else if (getEnv() != null && getEnv().equals(Environment.DEV)) {
					urlParams = devhost(activity)+API_VERSION+timestamp(activity)+params;
				}
				else {
					urlParams = host(activity)+API_VERSION+timestamp(activity)+params;
				}

				GsonRequest<ResponseTimestamp> reqGetTimestamp = new GsonRequest<ResponseTimestamp>(Request.Method.GET,
						urlParams, ResponseTimestamp.class, createGetTimestampEmailSuccessListener(
						username, password, state), createGetTimestampErrorListener());

				mRequestQueue.add(reqGetTimestamp);
			}
		});
		thread.start();
	}

	/**
	 * Credentials are captured by the listener and only used after a successful timestamp reply,
	 * so a failed timestamp request never sends them.
	 */
	private Response.Listener<ResponseTimestamp> createGetTimestampEmailSuccessListener(final String username, final String password, final State state) {
		return new Response.Listener<ResponseTimestamp>() {
			@Override
			public void onResponse(ResponseTimestamp response) {
				if(progressDialog!=null){
					progressDialog.dismiss();
				}
				String statusCode = response.getStatusCode();
				String message = response.getMessage();

				// Any status other than DATA_SUCCESS is logged and reported to the login
				// callback's onError. statusCode must not be null.
				if (statusCode.equalsIgnoreCase(DATA_SUCCESS)) {
					String serverTimestamp = response.getDataTimestamp().getTimestamp();
					PrefUtils.setServerTimestamp(serverTimestamp, activity);
					// Local time in whole seconds, e.g. 1234567890123 ms becomes "1234567890". It
					// is stored beside the server timestamp, presumably so countTimestamp can use
					// both values.
					Long tsLong = System.currentTimeMillis()/1000;
					String localTimestamp = tsLong.toString();
					PrefUtils.setLocalTimestamp(localTimestamp, activity);
					if(state!=null && state.equals(State.OTHER)){
						Intent intent = new Intent(activity, InputPhoneNumberActivity.class);
						activity.startActivity(intent);
					} else if (state != null && state.equals(State.EMAIL)) {
						UserData user = new UserData();
						user.loginType = "email";
						user.gameKey = PrefUtils.getGameKey(activity);
						user.timestamp = new QeonUtils().countTimestamp(activity);
						user.userAgent = user.generateUserAgent();
						user.account = username;
						// If the UTF-8 encoding were refused, data would stay empty and the
						// encoded password would be an empty string.
						byte[] data = new byte[0];
						try {
							data = password.getBytes("UTF-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						// Base64.DEFAULT wraps lines and appends a newline, so "abc" encodes as
						// "YWJj" followed by "\n". The checksum below is built from these exact
						// bytes.
						user.password = Base64.encodeToString(data, Base64.DEFAULT);
						// The checksum must be computed after every field is set, because
						// addDelimiter reads them. It is added to the map last so it is not part
						// of its own input.
						String checkSum = new QeonUtils().generateChecksum(user.addDelimiter());
						HashMap<String, String> params = user.generateHashMap();
						params.put("checksum", checkSum);

						APIHelper apiHelper = new APIHelper(activity);
						apiHelper.login(params);
					}
					else {
						Intent myIntent = new Intent(activity, QeonActivity.class);
						if(state!=null && state.equals(State.FACEBOOK)){
							myIntent.putExtra("login_using", "facebook");
						}else if(state!=null && state.equals(State.GOOGLE)){
							myIntent.putExtra("login_using", "google");
						}else{
							myIntent.putExtra("login_using", "popup");
						}
						activity.startActivity(myIntent);
					}
				}
				else {
					Logr.e("ERROR", statusCode+" : "+message);
					try {
						// setException turns the status and message into a QeonException. The
						// catch forwards it to the login callback rather than the get-user-data
						// one.
						new APIHelper(activity).setException(statusCode, message);
					} catch (QeonException qError) {
						setOnErrorLogin(qError);
					}
				}
			}
		};
	}
    
	/**
	 * Same threading rule as getTimestampEmail: it is called from the UI thread so the progress
	 * dialog can be shown, and the request is queued from a worker thread.
	 */
	private void getTimestamp(final String gameKey, final State state) {
		final String params = "?gameKey="+gameKey;
		Logr.i("PARAMS TIMESTAMP", params);

        progressDialog=new ProgressDialog(this.activity);
        progressDialog.setMessage("Loading...");
        progressDialog.show();
    	
        mRequestQueue = VolleySingleton.getInstance(this.activity).getRequestQueue();
        Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				String urlParams;
				if (getEnv() != null && getEnv().equals(Environment.QA)) {
					urlParams = qahost(activity)+API_VERSION+timestamp(activity)+params;
				} else if (getEnv() != null && getEnv().equals(Environment.DEV)) {
					urlParams = devhost(activity)+API_VERSION+timestamp(activity)+params;
				}
				else {
					urlParams = host(activity)+API_VERSION+timestamp(activity)+params;
				}
				
		        GsonRequest<ResponseTimestamp> reqGetTimestamp = new GsonRequest<ResponseTimestamp>(Request.Method.GET, 
		        		urlParams, ResponseTimestamp.class, createGetTimestampSuccessListener(state), createGetTimestampErrorListener());

		        mRequestQueue.add(reqGetTimestamp);				
			}
		});
        thread.start();
	}
    
    /**
     * Mirrors the email listener without the EMAIL branch. A null state therefore opens
     * QeonActivity with "popup".
     */
    private Response.Listener<ResponseTimestamp> createGetTimestampSuccessListener(final State state) {
        return new Response.Listener<ResponseTimestamp>() {
            @Override
            public void onResponse(ResponseTimestamp response) {
                if(progressDialog!=null){
                    progressDialog.dismiss();
                }
                String statusCode = response.getStatusCode();
                String message = response.getMessage();

                // A null statusCode in the response would throw here before the dialog state
                // matters, since the dismiss call has already run.
                if (statusCode.equalsIgnoreCase(DATA_SUCCESS)) {
                    String serverTimestamp = response.getDataTimestamp().getTimestamp();
                    PrefUtils.setServerTimestamp(serverTimestamp, activity);
                    Long tsLong = System.currentTimeMillis()/1000;
                    String localTimestamp = tsLong.toString();
                    PrefUtils.setLocalTimestamp(localTimestamp, activity);
                    if(state!=null && state.equals(State.OTHER)){
                    	Intent intent = new Intent(activity, InputPhoneNumberActivity.class);
						activity.startActivity(intent);
                    }else{
	                    Intent myIntent = new Intent(activity, QeonActivity.class);
	                    if(state!=null && state.equals(State.FACEBOOK)){
	                        myIntent.putExtra("login_using", "facebook");
	                    }else if(state!=null && state.equals(State.GOOGLE)){
	                        myIntent.putExtra("login_using", "google");
	                    }else{
	                    	myIntent.putExtra("login_using", "popup");
	                    }
	                    activity.startActivity(myIntent);
                    }
                }
                else {
                	Logr.e("ERROR", statusCode+" : "+message);
                	try {
                		new APIHelper(activity).setException(statusCode, message);
                	} catch (QeonException qError) {
                		setOnErrorLogin(qError);
                	}
                }
            }
        };
    }
	
    /**
     * Shared by both timestamp requests, so errors from either go to the login callback.
     */
    private Response.ErrorListener createGetTimestampErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(progressDialog!=null){
                    progressDialog.dismiss();
                }
                // The server's "message" field is logged only when a response body exists, while
                // the Volley message is logged in every case. With no response, as with no network,
                // the login callback's onError gets the Volley error.
                if (error != null && error.networkResponse != null) {
                    String statusCode = String.valueOf(error.networkResponse.statusCode);
                    // The body is decoded with the platform default charset. trimMessage gives
                    // null for a non-JSON body or one without "message", and the log then shows
                    // "null".
                    String message = trimMessage(new String(error.networkResponse.data), "message");
                    Logr.e("ERROR", statusCode+" : "+message);
                    try {
                        new APIHelper(activity).setException(statusCode, message);
                    } catch (QeonException qError) {
                        setOnErrorLogin(qError);
                    }
                } else if (error != null) {
                    setOnErrorLogin(new QeonException(error.toString(), error));
                }
                if (error != null) {
                	Logr.e("ERROR", error.getMessage());
                }
            }
        };
    }
	
    /**
     * Builds and queues the profile request on a worker thread. Its results go to the
     * get-user-data callback, not the login callback, so when it is reached from a login method
     * the outcome is seen only if that callback was set earlier.
     */
    public void getUserQeon(){
    	// the access token itself is not written to the log
    	Logr.i("PARAMS GET USER DATA", PrefUtils.getTokenAcess(this.activity) != null ? "tokenAccess set" : "tokenAccess missing");
    	
    	mRequestQueue = VolleySingleton.getInstance(this.activity).getRequestQueue();
    	Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				String urlParams;
				if (getEnv() != null && getEnv().equals(Environment.QA)) {
					// Environment selection matches the timestamp requests. The path comes from
					// getUser(activity) and has no query string, because the token travels in a
					// header.
					urlParams = qahost(activity) + API_VERSION + getUser(activity);
				} else if (getEnv() != null && getEnv().equals(Environment.DEV)) {
					urlParams = devhost(activity)+API_VERSION+getUser(activity);
				}
				else {
					urlParams = host(activity)+API_VERSION+getUser(activity);
				}
				
            	GsonRequest<ResponseUserData> reqGetUserData = new GsonRequest<ResponseUserData>(Request.Method.GET, 
            			urlParams, ResponseUserData.class, createLoginSuccessListener(), createLoginErrorListener())
	            {
	  		          @Override
	  		          public Map<String, String> getHeaders() throws AuthFailureError {
	  		              HashMap<String, String> headers = new HashMap<String, String>();
	  		              headers.put("tokenAccess", PrefUtils.getTokenAcess(activity));
	  		              return headers;
	  		          }
	            };
	
	            mRequestQueue.add(reqGetUserData);
			}
		});
    	thread.start();
    }
    
	private Response.Listener<ResponseUserData> createLoginSuccessListener() {
        return new Response.Listener<ResponseUserData>() {
            @Override
            public void onResponse(ResponseUserData response) {
                String statusCode = response.getStatusCode();
                String message = response.getMessage();

                if (statusCode.equalsIgnoreCase(DATA_SUCCESS)) { // success
                    //set bundle data
                	Bundle qeonBundle = new Bundle();
                	// The token from the response overwrites the stored one before the bundle is
                	// delivered, so the next request uses the refreshed value.
                	PrefUtils.setTokenAccess(response.getUser().getTokenAccess(), activity);
                	qeonBundle.putString("uid", response.getUser().uid);
                	qeonBundle.putString("email", response.getUser().email);
                	// getUserData() is dereferenced for each field, so a response with a user but
                	// no user data would throw here before any callback fires.
                	qeonBundle.putString("firstName", response.getUser().getUserData().firstName);
                	qeonBundle.putString("lastName", response.getUser().getUserData().lastName);
                	qeonBundle.putString("avatar", response.getUser().getUserData().avatar);
                	qeonBundle.putString("birthday", response.getUser().getUserData().birthday);
                	qeonBundle.putString("gender", response.getUser().getUserData().gender);

                	setOnSuccessGetUserData(qeonBundle);
                }
                else { // fail
                	try {
						// The suffix marks the failure's origin, e.g. message "Invalid token"
						// becomes "Invalid token in Get User Data".
						new APIHelper(activity).setException(statusCode, message + " " + "in Get User Data");
					} catch (QeonException error) {
						setOnErrorGetUserData(error);
					}
                }
            }
        };
    }

    /**
     * Unlike the timestamp error listener, this one shows no dialog to dismiss and logs only
     * error.toString().
     */
    private Response.ErrorListener createLoginErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error != null) {
                	// Without a network response, such as on a timeout or no connection, onError
                	// gets the Volley error.
                	if(error.networkResponse != null) {
						String statusCode = String.valueOf(error.networkResponse.statusCode);
						String message = trimMessage(new String(error.networkResponse.data), "message");
						try {
							new APIHelper(activity).setException(statusCode, message);
						} catch (QeonException qError) {
							setOnErrorGetUserData(qError);
						}
					} else {
						setOnErrorGetUserData(new QeonException(error.toString(), error));
					}
                	Logr.e("ERROR", error.toString());
                }
            }
        };
    }
    
    /**
     * Returns the string value of key from a JSON object text, or null when the text is not a JSON
     * object or the key is missing. For example, {"message":"Expired"} with key "message" gives
     * "Expired", while {"code":1} gives null.
     */
    public String trimMessage(String json, String key){
        String trimmedString = null;

        try{
            JSONObject obj = new JSONObject(json);
            trimmedString = obj.getString(key);
        } catch(JSONException e){
            e.printStackTrace();
            return null;
        }

        return trimmedString;
    }
    
    /**
     * All three callback interfaces share the same shape; which one fires depends on the static
     * dispatcher that is called.
     */
    public interface LoginCallback {
        void onSuccess(Bundle userData);
        void onCancel(Boolean cancelled);
        void onError(QeonException exception);
    }
    
    public interface LogoutCallback {
        void onSuccess(Bundle userData);
        void onCancel(Boolean cancelled);
        void onError(QeonException exception);
    }

	public interface GetUserDataCallback {
		void onSuccess(Bundle userData);
		void onCancel(Boolean cancelled);
		void onError(QeonException exception);
	}
    
    /**
     * The static dispatchers can be called without an instance. Each one silently does nothing
     * when its callback has not been set.
     */
    public static void setOnSuccessLogin(Bundle userdata) {
        if (loginCallback != null) {
        	loginCallback.onSuccess(userdata);
        }
    }
    
    public static void setOnCancelLogin(Boolean bool) {
        if (loginCallback != null) {
        	loginCallback.onCancel(bool);
        }
    }
    
    public static void setOnErrorLogin(QeonException qeonException) {
        if (loginCallback != null) {
        	loginCallback.onError(qeonException);
        }
    }

	/**
	 * Reached from the profile success listener with the uid, email, name, avatar, birthday and
	 * gender bundle.
	 */
	public static void setOnSuccessGetUserData(Bundle userdata) {
		if (getUserDataCallback != null) {
			getUserDataCallback.onSuccess(userdata);
		}
	}

	public static void setOnCancelGetUserData(Boolean bool) {
		if (getUserDataCallback != null) {
			getUserDataCallback.onCancel(bool);
		}
	}

	public static void setOnErrorGetUserData(QeonException qeonException) {
		if (getUserDataCallback != null) {
			getUserDataCallback.onError(qeonException);
		}
	}
    
    /**
     * Reads the logoutCallback stored by logout; until logout has run, this does nothing.
     */
    public static void setOnSuccessLogout(Bundle userdata) {
        if (logoutCallback != null) {
        	logoutCallback.onSuccess(userdata);
        }
    }
    
    public static void setOnCancelLogout(Boolean bool) {
        if (logoutCallback != null) {
        	logoutCallback.onCancel(bool);
        }
    }
    
    public static void setOnErrorLogout(QeonException qeonException) {
        if (logoutCallback != null) {
        	logoutCallback.onError(qeonException);
        }
    }
    
}
