package com.facebook;

import android.content.Context;

/**
 * Stand-in for the Facebook SDK (not served by a package registry). The signed-in Facebook user
 * is set by the run through system properties stubs.fb.id, stubs.fb.email, stubs.fb.first_name,
 * stubs.fb.last_name, stubs.fb.gender, stubs.fb.birthday (MM/dd/yyyy), stubs.fb.token_for_business;
 * without stubs.fb.id there is no user and a login is cancelled.
 */
public final class FacebookSdk {
	private static String applicationId;

	public static void setApplicationId(String id) {
		applicationId = id;
	}

	public static String getApplicationId() {
		return applicationId;
	}

	public static void sdkInitialize(Context context) {
	}

	/** The value of stubs.fb.NAME, or null. */
	static String profile(String name) {
		return System.getProperty("stubs.fb." + name);
	}
}
