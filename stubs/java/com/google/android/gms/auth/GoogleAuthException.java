package com.google.android.gms.auth;

/** Stand-in for Play services' auth error (see GoogleAuthUtil). */
public class GoogleAuthException extends Exception {
	public GoogleAuthException(String message) {
		super(message);
	}
}
