/*
 * Rebuilds the network status notification after a locale change, using the status last stored
 * under "pref_notif_title" in the "com.chat.hive.pref" preferences. Each of the five known status
 * words maps to one string resource, which is read again through the context so it comes out in
 * the new language.
 */
package com.valrabex.chat.alpha.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.valrabex.chat.alpha.R;
import com.valrabex.chat.alpha.activity.QeonChatActivity;

/**
 * @brief :  broadcast receiver to know the locale is changed so restart notification with new language 
 */

public class LocaleChangeReceiver extends BroadcastReceiver {

	@Override
    public void onReceive(Context context, Intent intent) {
		// This is the same preferences file that NetworkChangeReceiver writes pref_last_request
		// into.
		SharedPreferences sharedPrefs = context.getSharedPreferences(
	    		"com.chat.hive.pref", Context.MODE_PRIVATE);
		// A missing key reads as "" here, and "" or any unknown value matches no branch, so no
		// notification is posted.
		if (sharedPrefs.getString("pref_notif_title", "").equals("connecting")) {
			// The same text is passed as both arguments. For example, a stored "connected"
			// re-posts GlossNotificationConnected in the current locale.
			new QeonChatActivity().generateNetworkStatusNotification(context,
					context.getResources().getString(
							R.string.GlossNotificationConnecting), 
							context.getResources().getString(
									R.string.GlossNotificationConnecting));
		} else if (sharedPrefs.getString("pref_notif_title", "").equals("connected")) {

			new QeonChatActivity().generateNetworkStatusNotification(context,
					context.getResources().getString(
							R.string.GlossNotificationConnected),context.getResources().getString(
									R.string.GlossNotificationConnected));
			

		} else if (sharedPrefs.getString("pref_notif_title", "").equals(
				"connection_failed")) {

			new QeonChatActivity().generateNetworkStatusNotification(context,
					context.getResources().getString(
							R.string.GlossNotificationConnectionFailed),context.getResources().getString(
									R.string.GlossNotificationConnectionFailed));
			
		} else if (sharedPrefs.getString("pref_notif_title", "").equals(
				"loginotherdevice")) {

			new QeonChatActivity().generateNetworkStatusNotification(context,
					context.getResources().getString(
							R.string.GlossNotificationLoginInOtherDevice),context.getResources().getString(
									R.string.GlossNotificationLoginInOtherDevice));
			
		}else if (sharedPrefs.getString("pref_notif_title", "").equals("not_connected")) {

			new QeonChatActivity().generateNetworkStatusNotification(context,
					context.getResources().getString(
							R.string.GlossNotificationNotConnected), context.getResources().getString(
									R.string.GlossNotificationNotConnected));
						
		} 
	}

}
