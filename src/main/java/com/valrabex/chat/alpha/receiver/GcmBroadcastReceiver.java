/*
 * Plugs the GCM library's broadcast receiver into this app by naming GCMIntentService as the
 * service that handles incoming GCM messages.
 */
package com.valrabex.chat.alpha.receiver;

import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

import com.google.android.gcm.GCMBroadcastReceiver;
import com.valrabex.chat.alpha.service.GCMIntentService;

public class GcmBroadcastReceiver extends GCMBroadcastReceiver {
	static final String TAG = "GCMDemo";
	public static int NOTIFICATION_ID = 1;
	NotificationCompat.Builder builder;
	Context ctx;
	private NotificationManager mNotificationManager;
	
	@Override
	protected String getGCMIntentServiceClassName(Context context) {
		// The library starts the service by this class name, so a renamed or moved service must
		// stay in step with it.
		return GCMIntentService.class.getName();
	}

	
}
