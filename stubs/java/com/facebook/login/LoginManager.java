package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the Facebook SDK's LoginManager (see com.facebook.FacebookSdk). A login shows no
 * screen: the user named by stubs.fb.id grants the requested permissions ("email" only when
 * stubs.fb.email is set) and gets a fresh access token; without stubs.fb.id the login is
 * cancelled. The outcome reaches the registered callback on the main thread.
 */
public class LoginManager {
	private static final LoginManager INSTANCE = new LoginManager();
	private CallbackManager callbackManager;

	public static LoginManager getInstance() {
		return INSTANCE;
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
		callbackManager.callback = callback;
		this.callbackManager = callbackManager;
	}

	public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
		@SuppressWarnings("unchecked")
		final FacebookCallback<LoginResult> callback = (FacebookCallback<LoginResult>) callbackManager.callback;
		final String userId = System.getProperty("stubs.fb.id");
		final Set<String> granted = new HashSet<String>(permissions);
		AccessToken previous = AccessToken.getCurrentAccessToken();
		if (previous != null && previous.getUserId().equals(userId))
			granted.addAll(previous.getPermissions());
		if (System.getProperty("stubs.fb.email") == null)
			granted.remove("email");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (userId == null) {
					callback.onCancel();
					return;
				}
				AccessToken token = new AccessToken(UUID.randomUUID().toString().replace("-", ""), userId, granted);
				AccessToken.setCurrentAccessToken(token);
				callback.onSuccess(new LoginResult(token));
			}
		});
	}

	public void logOut() {
		AccessToken.setCurrentAccessToken(null);
	}
}
