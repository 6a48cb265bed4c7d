/*
 * Logs a user in through Facebook or Google+ and sends the resulting profile to the backend
 * through APIHelper. The "login_using" extra picks the provider; any other value opens a
 * LoginDialog instead. On the Google path, loginGoogle connects the client, onConnected stores the
 * account name and calls getIdToken, and its background task fetches a token and then calls
 * getProfileInformation. On the Facebook path, loginFacebook registers mCallBack, whose success
 * handler runs a Graph "me" request and builds the same UserData. Both paths add a checksum, mark
 * their button state as connecting, and call connect when another button is already connected, or
 * login otherwise.
 */
package com.valrabex.mobile.sdk.qmos.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.plus.People;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.valrabex.mobile.sdk.qmos.R;
import com.valrabex.mobile.sdk.qmos.constans.QeonConstans;
import com.valrabex.mobile.sdk.qmos.helper.APIHelper;
import com.valrabex.mobile.sdk.qmos.models.UserData;
import com.valrabex.mobile.sdk.qmos.preferences.PrefUtils;
import com.valrabex.mobile.sdk.qmos.utils.Logr;
import com.valrabex.mobile.sdk.qmos.utils.QeonUtils;
import com.valrabex.mobile.sdk.qmos.views.dialogs.LoginDialog;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * The activity is its own Google client callback and the result callback for loadVisible, whose
 * onResult ignores the data.
 */
public class QeonActivity extends AppCompatActivity
        implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        ResultCallback<People.LoadPeopleResult>{

    /**
     * Stays null until initFacebook runs, so the null checks in onPause, onResume and
     * onActivityResult limit those calls to the Facebook path.
     */
    CallbackManager callbackManager;
    /**
     * Filled in the Graph callback from the current access token, not from the LoginResult.
     */
    AccessToken token;
    FragmentManager fm = getSupportFragmentManager();
    /**
     * Request codes that let onActivityResult tell the Play services error resolution apart from
     * the token consent screen.
     */
    private static final int RC_RESOLVE_ERR = 9000;
    private static final int RC_GET_TOKEN = 9002;
    /**
     * Space-separated scope list; getIdToken prefixes it with "oauth2:" to form the scope string
     * for GoogleAuthUtil.getToken.
     */
    public static final String SCOPES = "https://www.googleapis.com/auth/plus.login https://www.googleapis.com/auth/plus.profile.emails.read";
    /**
     * Stays null until initGoogle runs, so onStart and onStop touch it only on the Google path.
     */
    private GoogleApiClient mGoogleApiClient;
    private ConnectionResult mConnectionResult;
    /**
     * Set in onPostExecute just before getProfileInformation, which copies it into tokenSocial.
     */
    String idToken;
    /**
     * Stored in onConnected and passed to GoogleAuthUtil.getToken, so a token fetch has to come
     * after a connection.
     */
    private String mAccountName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        // With no extras at all, no login flow and no dialog starts, and the activity stays empty.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String loginUsing = extras.getString("login_using");
            // The match ignores case; a missing key or any other value falls to the LoginDialog
            // branch.
            if( (loginUsing != null) && (loginUsing.equalsIgnoreCase("facebook"))){
                loginFacebook();
            }else  if(((loginUsing != null) && (loginUsing.equalsIgnoreCase("google")))){
                loginGoogle();
            }else{
                LoginDialog loginDialog = new LoginDialog();
                loginDialog.show(fm,"Dialog Fragment");
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Only builds the client. The connection starts in loginGoogle or in onStart, and its outcome
     * arrives in onConnected or onConnectionFailed.
     */
    protected void initGoogle(){
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Plus.API, Plus.PlusOptions.builder().build())
                .addScope(Plus.SCOPE_PLUS_LOGIN).build();
    }

    protected void initFacebook(){
        // The app id from preferences is set before sdkInitialize so the SDK starts with it. The
        // CallbackManager created next also turns on event logging in onPause and onResume.
        FacebookSdk.setApplicationId(PrefUtils.getAppId(this));
        FacebookSdk.sdkInitialize(this);
        callbackManager = CallbackManager.Factory.create();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including a return from the resolution or consent screen, and
        // before the client reconnects.
        QeonUtils.clearPref(this);
        if (mGoogleApiClient != null)
            mGoogleApiClient.connect();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the foreground clears the default Google account through logoutGoogle, and
        // onStart reconnects the client when the activity returns.
        if ((mGoogleApiClient != null) && (mGoogleApiClient.isConnected())){
            logoutGoogle();
            mGoogleApiClient.disconnect();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (callbackManager != null)
            AppEventsLogger.deactivateApp(this,PrefUtils.getAppId(QeonActivity.this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (callbackManager != null)
            AppEventsLogger.activateApp(this, PrefUtils.getAppId(QeonActivity.this));
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // Without a resolution, only the Play services error dialog is shown. With one, the
        // resolution screen is started and its answer comes back under RC_RESOLVE_ERR.
        if (!result.hasResolution()) {
            GooglePlayServicesUtil.getErrorDialog(result.getErrorCode(), this,
                    0).show();
        } else if (result.hasResolution()) {
            try {
                result.startResolutionForResult(this, RC_RESOLVE_ERR);
            } catch (IntentSender.SendIntentException e) {
                // If the resolution intent can't be sent, the client is reconnected at once to try
                // again.
                mGoogleApiClient.disconnect();
                mGoogleApiClient.connect();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Facebook LoginManager results are forwarded first. The switch then handles only the two
        // Google request codes and ignores all others.
        if (callbackManager != null)
            callbackManager.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case RC_RESOLVE_ERR:
                // After a successful resolution, a reconnect retries the connection and, on
                // success, reaches onConnected. Cancelling closes the activity.
                if (resultCode == RESULT_OK) {
                    mGoogleApiClient.disconnect();
                    mGoogleApiClient.connect();
                } else {
                    finish();
                }
                break;
            case RC_GET_TOKEN:
                // Retries the token fetch after the consent screen only when it returned
                // RESULT_OK; any other result closes the activity.
                if (resultCode == RESULT_OK) {
                    getIdToken();
                } else {
                    finish();
                }
                break;
        }

    }

    @Override
    public void onConnected(Bundle bundle) {
        // The loaded people go to onResult, which does nothing with them, so this request has no
        // effect on the login.
        Plus.PeopleApi.loadVisible(mGoogleApiClient, null).setResultCallback(this);
        mAccountName = Plus.AccountApi.getAccountName(mGoogleApiClient);
        String state = PrefUtils.getButtonGoogleState(this);
        // A null Google button state counts as not connected, so a token is fetched unless the
        // state equals STATE_CONNECTED ignoring case.
        if ((state == null) || (!state.equalsIgnoreCase(QeonConstans.STATE_CONNECTED)))
            getIdToken();
    }

    /**
     * Needs a connected client and idToken already set. If getCurrentPerson returns null, nothing
     * is sent and the activity stays open.
     */
    private void getProfileInformation() {
        try {
            if (Plus.PeopleApi.getCurrentPerson(mGoogleApiClient) != null) {
                Person currentPerson = Plus.PeopleApi
                        .getCurrentPerson(mGoogleApiClient);
                UserData userData = new UserData();
                userData.gameKey = PrefUtils.getGameKey(this);
                userData.timestamp = new QeonUtils().countTimestamp(this);
                userData.loginType = "google";
                userData.userAgent =userData.generateUserAgent();
                Logr.i("USER AGENT",userData.userAgent);
                userData.email =Plus.AccountApi.getAccountName(mGoogleApiClient);
                userData.socialId = currentPerson.getId();
                userData.tokenSocial = idToken;
                // For Google, the business token field carries the account email, since no
                // separate value is requested.
                userData.tokenBusiness = userData.email;
                userData.firstName = currentPerson.getName().getGivenName();
                userData.lastName = currentPerson.getName().getFamilyName();
                userData.avatar =  currentPerson.getImage().getUrl();
                // The birthday is converted only when the profile has one; otherwise it stays
                // unset.
                String birth = currentPerson.getBirthday();
                if (birth != null)
                    userData.birthday = new QeonUtils().generateBirthday(birth,"google");
                // Only FEMALE maps to female; every other value, including unknown, maps to male.
                if(currentPerson.getGender()==Person.Gender.FEMALE)
                    userData.gender = "female";
                else
                    userData.gender = "male";

                // The equalsIgnoreCase calls below need both preference values to be non-null; a
                // null throws, and the catch turns that into finish.
                String buttonFacebookState = PrefUtils.getButtonFacebookState(this);
                String buttonOthersState = PrefUtils.getButtonOtherState(this);

                // Another account already connected: link this one instead of logging in
                if ((buttonFacebookState.equalsIgnoreCase(QeonConstans.STATE_CONNECTED))||(buttonOthersState.equalsIgnoreCase(QeonConstans.STATE_CONNECTED))){
                    // The checksum covers the delimited UserData and travels as an extra
                    // "checksum" entry. The Google state is set to connecting before the request
                    // is sent.
                    String checksum = new QeonUtils().generateChecksum(userData.addDelimiter());
                    HashMap<String, String> param = userData.generateHashMap();
                    param.put("checksum",checksum);
                    PrefUtils.setButtonGoogleState(QeonConstans.STATE_CONNECTING,this);
                    new APIHelper(this).connect(param);
                }else{
                    String checksum = new QeonUtils().generateChecksum(userData.addDelimiter());
                    HashMap<String, String> param = userData.generateHashMap();
                    param.put("checksum",checksum);
                    PrefUtils.setButtonGoogleState(QeonConstans.STATE_CONNECTING,this);
                    new APIHelper(this).login(param);
                }
            }
        } catch (Exception e) {
            // Any failure is printed; no request is sent and the activity closes.
            e.printStackTrace();
            finish();
        }
    }

    public void showPopupRequiredEmail(){
        // The positive button asks again for the "email" permission alone, through the same
        // mCallBack, so a success reruns the Graph request. The negative button only dismisses the
        // dialog and leaves the activity open.
        android.support.v7.app.AlertDialog.Builder alertDialogBuilder = new android.support.v7.app.AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
        alertDialogBuilder.setTitle(getString(R.string.text_email_required));
        alertDialogBuilder
                .setMessage(getString(R.string.text_allow_email))
                .setPositiveButton(getString(R.string.text_add_email),new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        LoginManager.getInstance().registerCallback(callbackManager, mCallBack);
                        LoginManager.getInstance().logInWithReadPermissions(QeonActivity.this, Arrays.asList("email"));
                    }
                })
                .setNegativeButton(getString(R.string.text_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        dialog.dismiss();
                    }
                });
        android.support.v7.app.AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * initFacebook must run first, because registerCallback needs the callbackManager it creates.
     */
    public void loginFacebook(){
        initFacebook();
        LoginManager.getInstance().registerCallback(callbackManager, mCallBack);
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile","email","user_birthday"));
    }

    public void logoutFacebook(){
        LoginManager.getInstance().logOut();
    }

    /**
     * Success starts the Graph profile request; cancel and error both close the activity.
     */
    private FacebookCallback<LoginResult> mCallBack = new FacebookCallback<LoginResult>() {

        @Override
        public void onSuccess(final LoginResult loginResult) {
            // The callback runs when the asynchronous request completes, so UserData is built only
            // after executeAsync below.
            GraphRequest request = GraphRequest.newMeRequest
                (
                    loginResult.getAccessToken(),
                    new GraphRequest.GraphJSONObjectCallback() {
                        @Override
                        public void onCompleted(JSONObject object, GraphResponse response) {
                            try {
                                UserData userData = new UserData();
                                userData.gameKey = PrefUtils.getGameKey(QeonActivity.this);
                                userData.timestamp = new QeonUtils().countTimestamp(QeonActivity.this);
                                userData.loginType = "fb";
                                userData.userAgent = userData.generateUserAgent();
                                Logr.i("USER AGENT", userData.userAgent);
                                Logr.e("FACEBOOK",object+"");
                                // Each field is copied only when its key is present; a missing key
                                // leaves that field null.
                                if (object.has("email"))
                                    userData.email  =  object.getString("email").toString();
                                if (object.has("id"))
                                userData.socialId  =  object.getString("id").toString();
                                if (object.has("token_for_business"))
                                    userData.tokenBusiness  =  object.getString("token_for_business").toString();
                                // The social token comes from the SDK's current access token. A
                                // null current token throws into the catch, which closes the
                                // activity.
                                token = AccessToken.getCurrentAccessToken();
                                userData.tokenSocial  =  token.getToken();
                                if (object.has("first_name"))
                                    userData.firstName  =  object.getString("first_name").toString();
                                if (object.has("last_name"))
                                    userData.lastName  =  object.getString("last_name").toString();
                                if  (userData.socialId != null)
                                    userData.avatar  = "http://graph.facebook.com/" + userData.socialId + "/picture";
                                if (object.has("birthday"))
                                    userData.birthday  =  new QeonUtils().generateBirthday(object.getString("birthday").toString(),"fb");
                                if (object.has("gender"))
                                    userData.gender  =   object.getString("gender").toString();
                                // Without an email, no request is sent and the user is asked to
                                // grant the email permission.
                                if (userData.email == null)
                                    showPopupRequiredEmail();
                                else{
                                    String buttonGoogleState = PrefUtils.getButtonGoogleState(QeonActivity.this);
                                    String buttonOthersState = PrefUtils.getButtonOtherState(QeonActivity.this);

                                    // Mirrors the Google branch: connect when the Google or other
                                    // button is already connected, otherwise login. Both
                                    // preference values must be non-null.
                                    if ((buttonGoogleState.equalsIgnoreCase(QeonConstans.STATE_CONNECTED))||(buttonOthersState.equalsIgnoreCase(QeonConstans.STATE_CONNECTED))){
                                        String checksum = new QeonUtils().generateChecksum(userData.addDelimiter());
                                        HashMap<String, String> param = userData.generateHashMap();
                                        param.put("checksum",checksum);
                                        PrefUtils.setButtonFacebookState(QeonConstans.STATE_CONNECTING,QeonActivity.this);
                                        new APIHelper(QeonActivity.this).connect(param);
                                    }else{
                                        String checksum = new QeonUtils().generateChecksum(userData.addDelimiter());
                                        HashMap<String, String> param = userData.generateHashMap();
                                        param.put("checksum",checksum);
                                        PrefUtils.setButtonFacebookState(QeonConstans.STATE_CONNECTING,QeonActivity.this);
                                        new APIHelper(QeonActivity.this).login(param);
                                    }
                                }

                            } catch (Exception e) {
                               e.printStackTrace();
                               finish();
                            }
                        }
                    });
            Bundle parameters = new Bundle();
            // Only these fields can appear in the callback's JSON. The requested picture is not
            // read, because the avatar is rebuilt from the id.
            parameters.putString("fields", "id,name,email,gender,birthday,first_name,last_name,picture.width(200),token_for_business");
            request.setParameters(parameters);
            request.executeAsync();
        }

        @Override
        public void onCancel() {
            finish();
        }

        @Override
        public void onError(FacebookException e) {
            finish();
        }
    };

    @Override
    public void onConnectionSuspended(int cause) {
        // A suspended connection is simply reconnected, which leads back to onConnected.
        mGoogleApiClient.connect();
    }

    @Override
    public void onResult(People.LoadPeopleResult peopleData) {

    }

    public void loginGoogle(){
        initGoogle();
        // connect is called only when the client is not already connected; the outcome arrives in
        // onConnected or onConnectionFailed.
        if (!mGoogleApiClient.isConnected()) {
            mGoogleApiClient.connect();
        }
    }

    public void logoutGoogle(){
        // Acts only on a connected client, so calling it twice is harmless.
        if (mGoogleApiClient.isConnected()){
            Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
            mGoogleApiClient.disconnect();
        }
    }

    private void getIdToken() {
        // A new task is built on each call, so recovering starts false every time, including the
        // retry after the consent screen.
        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
            // Set when the consent screen is launched. It tells onPostExecute to keep the activity
            // open and wait for the RC_GET_TOKEN result.
            private boolean recovering;

            @Override
            protected String doInBackground(Void... params) {
                // The token stays null after an IOException or GoogleAuthException. onPostExecute
                // then closes the activity without sending the profile.
                String token = null;

                try {
                    token = GoogleAuthUtil.getToken(
                            QeonActivity.this,
                            mAccountName,
                            "oauth2:" + SCOPES);
                } catch (IOException e) {

                } catch (UserRecoverableAuthException e) {
                    // The recovery intent opens the consent screen. onActivityResult calls
                    // getIdToken again on RESULT_OK and finishes otherwise.
                    Intent recover = e.getIntent();
                    recovering = true;
                    startActivityForResult(recover, RC_GET_TOKEN);
                }catch (GoogleAuthException authEx) {

                }
                return token;
            }

            @Override
            protected void onPostExecute(String token) {
                // A null token after a recoverable error keeps the activity open. A null token
                // after any other error closes it.
                if (token == null) {
                    if (!recovering)
                        finish();
                    return;
                }
                idToken = token;
                getProfileInformation();
            }
        };
        // doInBackground runs off the main thread, and onPostExecute returns to it, so
        // getProfileInformation and the API request start on the main thread.
        task.execute();
    }


    public void dorelogin(){
        new APIHelper(this).relogin();
    }
}
