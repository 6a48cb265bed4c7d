package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

/** Stand-in for Play services' utility (see GoogleApiClient): the error dialog names the code. */
public class GooglePlayServicesUtil {
	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
		String message = errorCode == ConnectionResult.SIGN_IN_REQUIRED
				? "No Google account is signed in." : "Google Play services error " + errorCode + ".";
		return new AlertDialog.Builder(activity).setMessage(message)
				.setPositiveButton(android.R.string.ok, null).create();
	}
}
