package com.valrabex.chat.alpha.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valrabex.chat.alpha.service.RelogService;

/*  Receiver to receive request to relog the user by starting the relog service  */

public class RelogReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {  
		Intent service = new Intent(context,RelogService.class);
		context.startService(service);
	}
}
