package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK's Graph API request (see FacebookSdk). Only the "me" request
 * exists: it answers, on the main thread, with the requested fields that the run's stubs.fb.*
 * properties set, and with only those the token was granted ("email" needs that permission).
 */
public class GraphRequest {
	private final AccessToken accessToken;
	private final GraphJSONObjectCallback callback;
	private Bundle parameters = new Bundle();

	public interface GraphJSONObjectCallback {
		void onCompleted(JSONObject object, GraphResponse response);
	}

	private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
		this.accessToken = accessToken;
		this.callback = callback;
	}

	public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
		return new GraphRequest(accessToken, callback);
	}

	public void setParameters(Bundle parameters) {
		this.parameters = parameters;
	}

	public void executeAsync() {
		final JSONObject me = new JSONObject();
		String fields = parameters.getString("fields", "id,name");
		try {
			for (String field : fields.split(",")) {
				// "picture.width(200)" names the field "picture"
				String name = field.trim().split("[.(]")[0];
				String value = FacebookSdk.profile(name);
				if (value == null && name.equals("name") && FacebookSdk.profile("first_name") != null)
					value = (FacebookSdk.profile("first_name") + " " + nonNull(FacebookSdk.profile("last_name"))).trim();
				if (name.equals("email") && !accessToken.getPermissions().contains("email"))
					value = null;
				if (value != null)
					me.put(name, value);
			}
		} catch (JSONException e) {
			throw new FacebookException(e.getMessage());
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onCompleted(me, new GraphResponse(me));
			}
		});
	}

	private static String nonNull(String s) {
		return s == null ? "" : s;
	}
}
