package com.valrabex.chat.alpha.util;

import android.content.Context;
import android.content.Intent;

/**
 * Push notification constants and a helper to broadcast messages to the UI.
 */
public final class CommonUtilities {

	/**
	 * Google API project id registered to use GCM.
	 */
	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

	/**
	 * Tag used on log messages.
	 */	
	static final String TAG = "QPocket GCM";

	/**
	 * Receivers must register for this exact action to get displayMessage broadcasts. Changing it
	 * stops delivery without any error.
	 */
	public static final String DISPLAY_MESSAGE_ACTION = "com.androidhive.pushnotifications.DISPLAY_MESSAGE";

	/**
	 * Extra key that holds the text; receivers read the message under this name.
	 */
	public static final String EXTRA_MESSAGE = "message";

	public static final String SERVER_URL = "http://push.example/v1/notif/send";

	/**
	 * Notifies UI to display a message.
	 *
	 * @param context application's context.
	 * @param message message to be displayed.
	 */
	public static void displayMessage(Context context, String message) {
		// The broadcast is not restricted to this package.
		Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
		intent.putExtra(EXTRA_MESSAGE, message);
		context.sendBroadcast(intent);
	}
}
