/*
 * Reports each app install, with the referrer string it came with, as an analytics event.
 */
package com.valrabex.chat.alpha.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.valrabex.chat.alpha.app.QeonChatApplication;

public class InstallReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		Bundle extras = intent.getExtras();
		// Bundle.getString gives null for a missing key, so the event is then named "Install -
		// null".
		String reffererString = extras.getString("referrer");
		
		QeonChatApplication application = QeonChatApplication.getInstance();
		application.trackEvent("Install - " + reffererString, "Install", "Install");
	}
}
