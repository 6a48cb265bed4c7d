package com.google.android.gms.auth;

import android.content.Context;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.UUID;

/**
 * Stand-in for Play services' token source (see GoogleApiClient). It hands out a fresh OAuth token
 * for the run's Google account (stubs.google.email) and refuses any other account name.
 */
public class GoogleAuthUtil {
	public static String getToken(Context context, String accountName, String scope)
			throws java.io.IOException, UserRecoverableAuthException, GoogleAuthException {
		String account = GoogleApiClient.profile("email");
		if (account == null || !account.equalsIgnoreCase(accountName))
			throw new GoogleAuthException("Unknown account " + accountName);
		return "ya29." + UUID.randomUUID().toString().replace("-", "");
	}
}
