/*
 * Starts PendingTaskService each time its broadcast arrives.
 */
package com.valrabex.chat.alpha.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valrabex.chat.alpha.service.PendingTaskService;

/**
 * Receiver that starts the pending task service.
 */
public class LoginReceiver extends BroadcastReceiver {

	public LoginReceiver() {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent intentPendingTask = new Intent(context, PendingTaskService.class);
		// The intent carries no extras, so the service gets no data from the broadcast.
		context.startService(intentPendingTask);
	}

}
