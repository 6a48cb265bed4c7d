package com.valrabex.chat.alpha.activity;

import android.os.Bundle;
import android.util.Log;

import com.valrabex.chat.alpha.R;
import com.valrabex.mobile.sdk.qmos.exception.QeonException;
import com.valrabex.mobile.sdk.qmos.managers.QeonSDKManager;

/**
 * Login screen behind StartupActivity's "login" link. It opens the login SDK's own chooser
 * (Facebook, Google or phone number) and, once the SDK has signed in, logs in to chat through
 * StartupActivity's taskLogin, so the rest (profile, main screen, logout on failure) runs as there.
 */
public class StartAppActivity extends StartupActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return;
        }
        qeonSDKManager = new QeonSDKManager();
        qeonSDKManager.init(getResources().getString(R.string.app_id), QeonSDKManager.Environment.LIVE, getPackageName());
        qeonSDKManager.showPopupLogin(this, new QeonSDKManager.LoginCallback() {
            @Override
            public void onSuccess(Bundle userData) {
                String sUID = userData.getString("uid");
                showProgressDialog(StartAppActivity.this, getResources().getString(R.string.GlossLoginProcessing), false, 30000, null);
                new taskLogin(sUID, sUID, StartAppActivity.this).execute();
            }

            @Override
            public void onCancel(Boolean aBoolean) {
                Log.e("oncancel Login", "" + aBoolean);
            }

            @Override
            public void onError(QeonException e) {
                Log.e("onerror Login", "" + e.getMessage());
            }
        });
    }
}
