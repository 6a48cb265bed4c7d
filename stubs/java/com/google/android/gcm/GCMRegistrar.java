package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;

/**
 * Stand-in for the GCM client library (gcm.jar, not served by a package registry). The push
 * service is the project's HTTP stand-in server (stubs/server), reached at the system property
 * stubs.gcm.host (default http://127.0.0.1:8088): register() asks it for a registration id and
 * hands it to the app's GCMBaseIntentService (onRegistered); while a registration id is known a
 * background thread long-polls it for pushes and hands each one to onMessage. Pushes are queued on
 * the server by POST /gcm/send (registration_id plus the data fields).
 */
public final class GCMRegistrar {
	static final String TAG = "GCMRegistrar";
	static final String PREFERENCES = "com.google.android.gcm";
	static final String PROPERTY_REG_ID = "regId";
	static final String PROPERTY_ON_SERVER = "onServer";
	private static Thread poller;

	private GCMRegistrar() {
	}

	static String host() {
		return System.getProperty("stubs.gcm.host", "http://127.0.0.1:8088");
	}

	/** Any device can use the stand-in push service. */
	public static void checkDevice(Context context) {
	}

	/** Throws when the app declares no receiver for pushes. */
	public static void checkManifest(Context context) {
		Intent intent = new Intent(GCMConstants.INTENT_FROM_GCM_MESSAGE).setPackage(context.getPackageName());
		if (context.getPackageManager().queryBroadcastReceivers(intent, 0).isEmpty())
			throw new IllegalStateException("No receiver allowed to receive " + GCMConstants.INTENT_FROM_GCM_MESSAGE);
	}

	public static void register(final Context context, final String... senderIds) {
		final Context app = context.getApplicationContext();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Intent result = new Intent(GCMConstants.INTENT_FROM_GCM_REGISTRATION_CALLBACK);
				try {
					String body = "sender=" + URLEncoder.encode(senderIds.length > 0 ? senderIds[0] : "", "UTF-8")
							+ "&app=" + URLEncoder.encode(app.getPackageName(), "UTF-8");
					JSONObject reply = new JSONObject(http("POST", "/gcm/register", body));
					result.putExtra(GCMConstants.EXTRA_REGISTRATION_ID, reply.getString("registration_id"));
				} catch (Exception e) {
					Log.w(TAG, "registration failed: " + e);
					result.putExtra(GCMConstants.EXTRA_ERROR, GCMConstants.ERROR_SERVICE_NOT_AVAILABLE);
				}
				deliver(app, result);
			}
		}, "GCM register").start();
	}

	public static String getRegistrationId(Context context) {
		String regId = prefs(context).getString(PROPERTY_REG_ID, "");
		if (regId.length() > 0)
			startPolling(context.getApplicationContext());
		return regId;
	}

	public static void setRegisteredOnServer(Context context, boolean flag) {
		prefs(context).edit().putBoolean(PROPERTY_ON_SERVER, flag).commit();
	}

	public static boolean isRegisteredOnServer(Context context) {
		return prefs(context).getBoolean(PROPERTY_ON_SERVER, false);
	}

	static void setRegistrationId(Context context, String regId) {
		prefs(context).edit().putString(PROPERTY_REG_ID, regId).commit();
		if (regId.length() > 0)
			startPolling(context.getApplicationContext());
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	/** Sends a GCM intent to the app's own receivers, as the push service does. */
	private static void deliver(Context app, Intent intent) {
		intent.setPackage(app.getPackageName());
		app.sendBroadcast(intent);
	}

	/** One thread per process fetches the pushes queued for the stored registration id. */
	private static synchronized void startPolling(final Context app) {
		if (poller != null)
			return;
		poller = new Thread(new Runnable() {
			@Override
			public void run() {
				while (true) {
					String regId = prefs(app).getString(PROPERTY_REG_ID, "");
					try {
						if (regId.length() == 0)
							break;
						JSONArray pushes = new JSONArray(http("GET", "/gcm/poll?registration_id="
								+ URLEncoder.encode(regId, "UTF-8"), null));
						for (int i = 0; i < pushes.length(); i++) {
							JSONObject data = pushes.getJSONObject(i);
							Intent push = new Intent(GCMConstants.INTENT_FROM_GCM_MESSAGE);
							for (Iterator<String> keys = data.keys(); keys.hasNext();) {
								String key = keys.next();
								push.putExtra(key, data.getString(key));
							}
							deliver(app, push);
						}
					} catch (Exception e) {
						Log.w(TAG, "push poll failed: " + e);
						try {
							Thread.sleep(5000);
						} catch (InterruptedException ie) {
							break;
						}
					}
				}
				synchronized (GCMRegistrar.class) {
					poller = null;
				}
			}
		}, "GCM poll");
		poller.setDaemon(true);
		poller.start();
	}

	private static String http(String method, String path, String form) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(host() + path).openConnection();
		c.setRequestMethod(method);
		c.setConnectTimeout(10000);
		c.setReadTimeout(60000);
		if (form != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = c.getOutputStream();
			out.write(form.getBytes("UTF-8"));
			out.close();
		}
		if (c.getResponseCode() != 200)
			throw new IOException("HTTP " + c.getResponseCode() + " for " + path);
		InputStream in = c.getInputStream();
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		for (int n; (n = in.read(b)) != -1;)
			buf.write(b, 0, n);
		in.close();
		return buf.toString("UTF-8");
	}
}
