package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;

/** Stand-in for Play services' Google+ entry point (see GoogleApiClient for the run's settings). */
public final class Plus {
	public static final Api<PlusOptions> API = new Api<PlusOptions>("Plus.API");
	public static final Scope SCOPE_PLUS_LOGIN = new Scope("https://www.googleapis.com/auth/plus.login");
	public static final People PeopleApi = new People();
	public static final Account AccountApi = new Account();

	/**
	 * Carries no settings; the library's options builder also takes activity types.
	 */
	public static final class PlusOptions {
		public static Builder builder() {
			return new Builder();
		}

		public static final class Builder {
			public PlusOptions build() {
				return new PlusOptions();
			}
		}
	}

	/** The signed-in account of a client. */
	public static final class Account {
		public String getAccountName(GoogleApiClient client) {
			return client.getAccountName();
		}

		public void clearDefaultAccount(GoogleApiClient client) {
			client.clearDefaultAccount();
		}
	}
}
