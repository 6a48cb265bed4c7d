package com.facebook;

import android.content.Intent;

/**
 * Stand-in for the Facebook SDK's CallbackManager (see FacebookSdk). The stand-in login opens no
 * screen, so no activity result belongs to it; it only carries the registered callback.
 */
public class CallbackManager {
	public FacebookCallback<?> callback;

	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public static class Factory {
		public static CallbackManager create() {
			return new CallbackManager();
		}
	}
}
