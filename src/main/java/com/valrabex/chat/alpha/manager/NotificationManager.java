/*
 * Obtains a GCM registration ID once per process and hands it to ContactHelper as the device ID.
 * The constructor is private and reached through get. It checks the device and manifest, then
 * reuses a stored ID if one exists; otherwise it calls register and reads the ID back. If the ID
 * is still empty, a background thread retries. regId is volatile because that retry thread writes
 * it while other threads may read it through getRegId.
 */
package com.valrabex.chat.alpha.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.android.gcm.GCMRegistrar;
import com.valrabex.chat.alpha.helper.ContactHelper;
import com.valrabex.chat.alpha.util.Logr;

public class NotificationManager {
	private static NotificationManager theManager;
	Context context;
	volatile String regId;
	private final String TAG = "NotificationManager";

	private NotificationManager(Context context) {
		this.context = context;

		GCMRegistrar.checkDevice(context);
		GCMRegistrar.checkManifest(context);

		regId = GCMRegistrar.getRegistrationId(context);

		Logr.v(TAG, "Register ID : " + regId);

		// getRegistrationId signals "no ID" with an empty string, so both null and empty take the
		// register path.
		if (regId != null && !regId.equals("")) {
			ContactHelper.setDeviceId(regId);
			Logr.v(TAG, "Already registered");
		} else {
			GCMRegistrar.register(context, "YOUR_GCM_SENDER_ID");

			// The ID is read straight after register; if it is still empty, the delayed retry
			// takes over.
			regId = GCMRegistrar.getRegistrationId(context);

			if (!regId.equals("")) {
				ContactHelper.setDeviceId(regId);
				GCMRegistrar.setRegisteredOnServer(context, true);
			} else {
				requestPushNotifLater();
			}
		}
	}

	public String getRegId() {
		return regId;
	}

	// Retries GCM registration after two minutes until an ID is obtained
	private void requestPushNotifLater() {
		Thread th = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// An interrupt only prints the trace, and registration is still attempted.
					Thread.sleep(2 * 60 * 1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				GCMRegistrar.register(context, "YOUR_GCM_SENDER_ID");

				regId = GCMRegistrar.getRegistrationId(context);

				if (!regId.equals("")) {
					ContactHelper.setDeviceId(regId);
					GCMRegistrar.setRegisteredOnServer(context, true);
				} else {
					// Each failed attempt starts a fresh thread, and the current one then ends.
					requestPushNotifLater();
				}
			}
		});

		th.start();
	}

	/**
	 * Builds the instance on the first call; later calls ignore their context argument and return
	 * the stored instance.
	 */
	public static NotificationManager get(Context context) {
		if (theManager == null) {
			theManager = new NotificationManager(context);
		}

		return theManager;
	}

	private SharedPreferences getGCMPreferences(Context context) {
		return context.getSharedPreferences("com.valrabex.chat.pref",
				Context.MODE_PRIVATE);
	}

	/**
	 * Returns the installed versionCode and turns a missing package into an unchecked
	 * RuntimeException.
	 */
	private static int getAppVersion(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			throw new RuntimeException("Could not get package name: " + e);
		}
	}
}
