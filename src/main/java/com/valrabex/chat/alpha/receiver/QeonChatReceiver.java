/*
 * Starts QeonChatService, or restarts it, each time its broadcast arrives.
 */
package com.valrabex.chat.alpha.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valrabex.chat.alpha.service.QeonChatService;

/**
 * Receiver that (re)starts the chat service.
 * 
 */
public class QeonChatReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// If the service is already running, startService only delivers a new start command to it.
		context.startService(new Intent(context, QeonChatService.class));
	}
}
