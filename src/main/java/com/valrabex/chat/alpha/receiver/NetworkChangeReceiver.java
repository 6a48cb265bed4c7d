package com.valrabex.chat.alpha.receiver;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.util.Log;

import com.valrabex.chat.alpha.R;
import com.valrabex.chat.alpha.activity.QeonChatActivity;
import com.valrabex.chat.alpha.app.QeonChatApplication;
import com.valrabex.chat.alpha.binder.QeonBinder;
import com.valrabex.chat.alpha.helper.ContactHelper;
import com.valrabex.chat.alpha.service.QeonChatService;
import com.valrabex.chat.alpha.util.Logr;

import java.util.Date;

/**
 * Broadcast receiver for checking network change/data received and react
 * accordingly.
 * 
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

	static final String TAG							= "NetworkChangeReceiver";

	/**
	 * -1 means not connected. Otherwise it holds the ConnectivityManager type of the last
	 * connected network. It is static so it outlives a single receiver instance.
	 */
	private static int	networkType = -1;

	/**
	 * True once the chat service has been bound through the application context. The binding
	 * lasts for the life of the process, so it is made only once.
	 */
	private static boolean	serviceBound = false;

	/**
	 * Method to init connection status.
	 * 
	 * @param context
	 *            context to use connectivity manager
	 */
	public static void initNetworkStatus(Context context) {
		final ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    final NetworkInfo activeInfo = connMgr.getActiveNetworkInfo();
	    networkType = -1;
	    if (activeInfo != null) {
	        Logr.d(TAG, "Init: ACTIVE NetworkInfo: " + activeInfo.toString());
	        if (activeInfo.isConnected()) {
	                networkType = activeInfo.getType();
	            }
	        }
        Logr.d(TAG, "initNetworkStatus -> " + networkType);
	}

	// This method is called when the BroadcastReceiver is receiving an Intent
	// broadcast.
	@Override
	public void onReceive(Context context, Intent intent) {
		final ConnectivityManager connMgr = (ConnectivityManager) context
    			.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo activeInfo = connMgr.getActiveNetworkInfo();
        final boolean hasConnection = activeInfo != null && activeInfo.isConnected();
        // Taken from the stored type, not the system, so it reflects the state seen at the
        // previous broadcast.
        final boolean wasConnected = networkType != -1;

		/* Storing last network related activity in time in pref_last_request */
		SharedPreferences sharedPrefs = context.getApplicationContext()
				.getSharedPreferences("com.chat.hive.pref", Context.MODE_PRIVATE);
		// Written on every broadcast, whichever branch follows. commit() writes synchronously.
		sharedPrefs.edit()
				.putLong("pref_last_request", new Date().getTime()).commit();

		// Not connected before and not connected now matches no branch, and nothing is done.
		if (wasConnected && !hasConnection) {
		    // we were connected, but aren't now
		    Log.d(TAG, "we got disconnected");
		    networkType = -1;
		    new QeonChatActivity().generateNetworkStatusNotification(context,
		    						context.getResources().getString(R.string.GlossNotificationNotConnected),
		    						context.getResources().getString(R.string.GlossNotificationNotConnected));
		} else if (hasConnection && (activeInfo.getType() != networkType)) {
		    // we just entered a new connection, or were not
		    // connected and now are
			Log.d(TAG, "we got (re)connected: " + activeInfo.toString());
			// A change of type, such as Wi-Fi to mobile, counts as a new connection even when the
			// old one never dropped.
			networkType = activeInfo.getType();

            // Bound through the application context so the binding is not tied to the short-lived
            // receiver context.
            if (!serviceBound) {
                serviceBound = context.getApplicationContext().bindService(
                    new Intent(context, QeonChatService.class), serviceConnection,
                    Context.BIND_AUTO_CREATE);
            }
            QeonChatApplication.getConnection();
            // the chat connection did not survive the change: RelogService logs in again
            context.sendBroadcast(new Intent(context, RelogReceiver.class));
		} else if (hasConnection && (activeInfo.getType() == networkType)) {
		    // we were/are already connected
		    Log.d(TAG, "we stay connected, sending a ping");
		    // Same network type as before, so only a ping is sent.
		    ContactHelper.ping();
		}
	}

	protected ServiceConnection serviceConnection = new ServiceConnection() {
        
        @SuppressWarnings("unchecked")
		@Override
        public void onServiceConnected(final ComponentName className, final IBinder service) {
			// Assumes QeonChatService returns a QeonBinder from onBind.
			final QeonBinder<QeonChatService> binder = ((QeonBinder<QeonChatService>) service);
			if (binder != null) {
				QeonChatApplication.setService(binder.getService());
			}
        }
        
        @Override
        public void onServiceDisconnected(final ComponentName className) {}
	};

}
