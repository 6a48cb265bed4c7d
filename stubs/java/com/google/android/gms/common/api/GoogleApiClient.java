package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Play services' client (not served by a package registry). The signed-in
 * Google user is set by the run through system properties stubs.google.email (the account),
 * stubs.google.id, stubs.google.given_name, stubs.google.family_name, stubs.google.image,
 * stubs.google.birthday (yyyy-MM-dd) and stubs.google.gender ("female" or "male"). connect()
 * succeeds when stubs.google.email is set, else fails with SIGN_IN_REQUIRED and no resolution;
 * either outcome reaches the listeners on the main thread.
 */
public class GoogleApiClient {
	private final List<ConnectionCallbacks> connectionCallbacks;
	private final List<OnConnectionFailedListener> failedListeners;
	private boolean connected;
	private boolean defaultAccountCleared;

	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	GoogleApiClient(Builder builder) {
		connectionCallbacks = builder.connectionCallbacks;
		failedListeners = builder.failedListeners;
	}

	/** The run's setting stubs.google.NAME, or null. */
	public static String profile(String name) {
		return System.getProperty("stubs.google." + name);
	}

	public void connect() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (connected)
					return;
				if (profile("email") == null) {
					for (OnConnectionFailedListener l : failedListeners)
						l.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED));
					return;
				}
				connected = true;
				defaultAccountCleared = false;
				for (ConnectionCallbacks c : connectionCallbacks)
					c.onConnected(null);
			}
		});
	}

	public void disconnect() {
		connected = false;
	}

	public boolean isConnected() {
		return connected;
	}

	/** The signed-in account, or null when not connected or the default account was cleared. */
	public String getAccountName() {
		return connected && !defaultAccountCleared ? profile("email") : null;
	}

	public void clearDefaultAccount() {
		defaultAccountCleared = true;
	}

	public static class Builder {
		final List<ConnectionCallbacks> connectionCallbacks = new ArrayList<ConnectionCallbacks>();
		final List<OnConnectionFailedListener> failedListeners = new ArrayList<OnConnectionFailedListener>();

		public Builder(Context context) {
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
			connectionCallbacks.add(callbacks);
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			failedListeners.add(listener);
			return this;
		}

		public <O> Builder addApi(Api<O> api, O options) {
			return this;
		}

		public Builder addScope(Scope scope) {
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(this);
		}
	}
}
