package com.facebook.appevents;

import android.content.Context;

/** Stand-in for the Facebook SDK's app-event logger: does nothing, nothing leaves the device. */
public class AppEventsLogger {
	public static void activateApp(Context context, String applicationId) {
	}

	public static void deactivateApp(Context context, String applicationId) {
	}
}
