package com.google.android.gms.common.api;

/** Stand-in for Play services' OAuth scope (see GoogleApiClient). */
public class Scope {
	private final String uri;

	public Scope(String uri) {
		this.uri = uri;
	}

	public String getScopeUri() {
		return uri;
	}
}
