package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Stand-in for the GCM client's service base (see GCMRegistrar): turns the GCM intents into the
 * app's callbacks, storing or clearing the registration id on the way.
 */
public abstract class GCMBaseIntentService extends IntentService {

	/**
	 * The sender ids are ignored here; the GCM library keeps them for registration retries.
	 */
	protected GCMBaseIntentService(String... senderIds) {
		super("GCMIntentService");
	}

	static void runIntentInService(Context context, Intent intent, String className) {
		context.startService(new Intent(intent).setClassName(context, className));
	}

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError(Context context, String errorId);

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	protected void onDeletedMessages(Context context, int total) {
	}

	/** Return true to have the registration retried (the stand-in leaves that to the app). */
	protected boolean onRecoverableError(Context context, String errorId) {
		return true;
	}

	@Override
	protected final void onHandleIntent(Intent intent) {
		Context context = getApplicationContext();
		String action = intent.getAction();
		if (GCMConstants.INTENT_FROM_GCM_REGISTRATION_CALLBACK.equals(action)) {
			String regId = intent.getStringExtra(GCMConstants.EXTRA_REGISTRATION_ID);
			String error = intent.getStringExtra(GCMConstants.EXTRA_ERROR);
			if (regId != null) {
				GCMRegistrar.setRegistrationId(context, regId);
				onRegistered(context, regId);
			} else if (GCMConstants.ERROR_SERVICE_NOT_AVAILABLE.equals(error)) {
				// The return value is ignored here; the GCM library retries with backoff when it
				// is true.
				onRecoverableError(context, error);
			} else {
				onError(context, error);
			}
		} else if (GCMConstants.INTENT_FROM_GCM_MESSAGE.equals(action)) {
			if (GCMConstants.VALUE_DELETED_MESSAGES.equals(intent.getStringExtra(GCMConstants.EXTRA_SPECIAL_MESSAGE))) {
				String total = intent.getStringExtra(GCMConstants.EXTRA_TOTAL_DELETED);
				onDeletedMessages(context, total == null ? 0 : Integer.parseInt(total));
			} else {
				onMessage(context, intent);
			}
		} else {
			Log.w(GCMRegistrar.TAG, "unknown GCM intent " + action);
		}
	}
}
