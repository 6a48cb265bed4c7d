package com.appsflyer;

import android.app.Activity;
import android.content.Context;

import java.util.Map;

/**
 * Stand-in for the AppsFlyer attribution SDK (not served by a package registry): every call does
 * nothing, no event leaves the device.
 */
public class AppsFlyerLib {
	private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

	public static AppsFlyerLib getInstance() {
		return INSTANCE;
	}

	public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
	}

	public void sendDeepLinkData(Activity activity) {
	}
}
