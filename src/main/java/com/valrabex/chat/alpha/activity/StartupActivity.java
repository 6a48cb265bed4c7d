/*
 * Signs the user in with Facebook or Google through QeonSDKManager, then logs into the XMPP server
 * with the uid returned. The login callback shows a progress dialog and runs taskLogin. On a
 * worker thread, taskLogin sets the application's user and static connection, then connects and
 * authenticates; on any exception it shows an alert and logs out of the SDK. Later steps arrive
 * through EventBus. A key-type Presence stores the relog key and sends profile and list requests.
 * A non-empty my_profile QeonProfileStanza then opens the main screen and finishes this activity.
 */
package com.valrabex.chat.alpha.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.valrabex.chat.alpha.R;
import com.valrabex.chat.alpha.app.QeonChatApplication;
import com.valrabex.chat.alpha.daomanager.DaoSessionManager;
import com.valrabex.chat.alpha.daomanager.UserEntityManager;
import com.valrabex.chat.alpha.helper.ContactHelper;
import com.valrabex.chat.alpha.helper.MultichatHelper;
import com.valrabex.chat.alpha.helper.SettingsHelper;
import com.valrabex.chat.alpha.helper.StampHelper;
import com.valrabex.chat.alpha.model.QXMPPClient;
import com.valrabex.chat.alpha.util.Logr;
import com.valrabex.chat.alpha.util.QeonUtils;
import com.valrabex.mobile.sdk.qmos.exception.QeonException;
import com.valrabex.mobile.sdk.qmos.managers.QeonSDKManager;
import com.calmevio.qeon.QeonXMPPConnection;
import com.calmevio.qeon.packet.QeonProfileStanza;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Presence;

/**
 * Registered with EventBus in onCreate and unregistered in onDestroy, so onEvent receives posts
 * only between those calls.
 */
public class StartupActivity extends QeonChatActivity implements View.OnClickListener {

    TextView txt_activity_startup_realm, txt_activity_startup_already, txt_activity_startup_login;
    Button button_facebook, button_google;
    /**
     * Replaced by a new instance on each provider click, and again on the failure path for logout.
     */
    QeonSDKManager qeonSDKManager;
    /**
     * Shared between taskLogin and the activity. onPreExecute clears it, any caught exception sets
     * it, and onPostExecute reads it to hide the dialog.
     */
    boolean isFailed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_startup);

        getSupportActionBar().hide();
        EventBus.getDefault().register(this);

        txt_activity_startup_realm = (TextView) findViewById(R.id.txt_activity_startup_realm);
        txt_activity_startup_already = (TextView) findViewById(R.id.txt_activity_startup_already);
        txt_activity_startup_login = (TextView) findViewById(R.id.txt_activity_startup_login);
        button_facebook = (Button) findViewById(R.id.button_facebook);
        button_google = (Button) findViewById(R.id.button_google);

        txt_activity_startup_realm.setTypeface(tfBariolRegular);
        txt_activity_startup_already.setTypeface(tfBariolRegular);
        txt_activity_startup_login.setTypeface(tfBariolBold);
        button_facebook.setTypeface(tfBariolBold);
        button_google.setTypeface(tfBariolBold);

        txt_activity_startup_login.setOnClickListener(this);
        button_facebook.setOnClickListener(this);
        button_google.setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
    @Override
    protected void onPause()
    {
        super.onPause();
        hideProgressDialog();
    }

    @Override
    public void onClick(View view) {
        // Dispatch compares view identity with the three fields bound in onCreate.
        if(view == txt_activity_startup_login)
        {
            Intent i = new Intent(this,StartAppActivity.class);
            startActivity(i);
        }
        else if(view == button_facebook)
        {
            // Both providers initialise the SDK the same way: the app_id string resource, the LIVE
            // environment, and the package name as the game key.
            String gameKey = this.getPackageName();
            final String appId = this.getResources().getString(R.string.app_id);
            qeonSDKManager = new QeonSDKManager();
            qeonSDKManager.init(appId, QeonSDKManager.Environment.LIVE, gameKey);

            qeonSDKManager.loginWithFacebook(this, new QeonSDKManager.LoginCallback() {
                @Override
                public void onSuccess(Bundle userData) {

                    Log.v("onsuccess Login", userData.toString());
                    String sUID = userData.getString("uid");
                    String sEmail = userData.getString("email");
                    String sFirstName = userData.getString("firstName");
                    String sLastName = userData.getString("lastName");
                    String sAvatar = userData.getString("avatar");
                    String sBirthday = userData.getString("birthday");
                    String sGender = userData.getString("gender");

                    // On success the dialog stays up until onEvent handles the profile reply.
                    // onPause or the failure path can also hide it.
                    showProgressDialog(StartupActivity.this, getResources().getString(R.string.GlossLoginProcessing), false, 30000, null);

                    // The uid goes in as both username and password. The credentials actually sent
                    // are built later by createLoginSDKUsername and createLoginSDKPassword.
                    new taskLogin(sUID, sUID, StartupActivity.this).execute();

                    Log.e("Facebook Login", "what you got :\nuid : " + sUID + "\nemail : " + sEmail + "\nfirstname : " + sFirstName + "\nlastname : " + sLastName + "\navatar : " + sAvatar + "\nbirthday : " + sBirthday + "\ngender : " + sGender);
                }

                @Override
                public void onCancel(Boolean aBoolean) {
                    Log.e("oncancel Login", "" + aBoolean);
                }

                // SDK errors and cancels are only logged; no dialog is shown and no task runs.
                @Override
                public void onError(QeonException e) {
                    Log.e("onerror Login", e.getMessage());
                }
            });
        }
        else if(view == button_google)
        {
            String gameKey = this.getPackageName();
            final String appId = this.getResources().getString(R.string.app_id);
            qeonSDKManager = new QeonSDKManager();
            qeonSDKManager.init(appId, QeonSDKManager.Environment.LIVE, gameKey);

            // Same flow as the Facebook branch, with the Google provider.
            qeonSDKManager.loginWithGoogle(this, new QeonSDKManager.LoginCallback() {
                @Override
                public void onSuccess(Bundle userData) {

                    Log.v("onsuccess Login", userData.toString());
                    String sUID = userData.getString("uid");
                    String sEmail = userData.getString("email");
                    String sFirstName = userData.getString("firstName");
                    String sLastName = userData.getString("lastName");
                    String sAvatar = userData.getString("avatar");
                    String sBirthday = userData.getString("birthday");
                    String sGender = userData.getString("gender");

                    showProgressDialog(StartupActivity.this, getResources().getString(R.string.GlossLoginProcessing), false, 30000, null);

                    new taskLogin(sUID,sUID,StartupActivity.this).execute();

                    Log.e("Google Login", "what you got :\nuid : " + sUID + "\nemail : " + sEmail + "\nfirstname : " + sFirstName + "\nlastname : " + sLastName + "\navatar : " + sAvatar + "\nbirthday : " + sBirthday + "\ngender : " + sGender);
                }

                @Override
                public void onCancel(Boolean aBoolean) {
                    Log.e("oncancel Login", "" + aBoolean);
                }

                @Override
                public void onError(QeonException e) {
                    Log.e("onerror Login", e.getMessage());
                }
            });
        }
    }

    /**
     * Connects and authenticates off the main thread. Returns true on success and false after any
     * XMPPException, SmackException or IOException.
     */
    class taskLogin extends AsyncTask<Void,Void,Boolean>
    {
        String username_login,password_login;
        StartupActivity ctx;

        taskLogin(String username_login,String password_login,StartupActivity ctx)
        {
            this.username_login = username_login;
            this.password_login = password_login;
            this.ctx = ctx;
        }
        @Override
        protected void onPreExecute(){
            super.onPreExecute();
            isFailed = false;
        }
        @Override
        protected Boolean doInBackground(Void... params) {

            String errMessage = "";
            // Clearing the static connection first makes the null check below fetch
            // QeonXMPPConnection.getInstance() on every attempt.
            QeonChatApplication.setStaticConnection(null);
            // The user is registered before login because the login call reads getLoggedInUser to
            // build its credentials.
            QXMPPClient user = new QXMPPClient(username_login,password_login);
            user.setTimeLogin(System.currentTimeMillis());
            QeonChatApplication.setUser(user);
            boolean fail = false;

            if(QeonChatApplication.getStaticConnection()==null)
            {
                QeonChatApplication.setStaticConnection(QeonXMPPConnection.getInstance());
            }

            try
            {
                // Connect is skipped if the connection is already connected, and login is skipped
                // if it is already authenticated.
                if(!QeonChatApplication.getStaticConnection().isConnected()){
                    QeonChatApplication.getStaticConnection().connect();
                }
                Logr.d("StartupActivity.onClick","Connect to xmpp.example successful");

                // When a DAO manager exists, it is dropped and the jid is set to this username
                // before authentication.
                if(DaoSessionManager.getManager()!=null){
                    DaoSessionManager.get(ctx).setManager(null);
                    DaoSessionManager.setJid(username_login);
                }
                if(!QeonChatApplication.getStaticConnection().isAuthenticated())
                {
                    QeonChatApplication.getStaticConnection()
                            .login(QeonChatApplication.getLoggedInUser().createLoginSDKUsername(ctx,username_login),
                                    QeonChatApplication.getLoggedInUser().createLoginSDKPassword(ctx),
                                    QeonUtils.getResources()
                            );
                    Logr.d("StartupActivity.onClick","Logging as "+username_login+" successful");
                }

                // doInBackground runs on a worker thread, so the connected notification is posted
                // to the main looper.
                Handler myHandler = new Handler(Looper.getMainLooper());
                myHandler.post(new Runnable(){
                                   public void run(){
                                       generateNetworkStatusNotification
                                               (
                                                       getApplicationContext(),
                                                       getResources().getString(R.string.GlossNotificationConnected),
                                                       getResources().getString(R.string.GlossNotificationConnected)
                                               );
                                   }
                               }
                );

                // Analytics events are sent only after both the connect and login steps complete
                // without an exception.
                QeonChatApplication.getInstance().trackEvent("Login", "Login QPocket", "Login Activity");
                Map<String, Object> eventValue = new HashMap<String, Object>();
                eventValue.put("af_param_1", "Login");
                AppsFlyerLib.getInstance().trackEvent(
                        getApplicationContext(),
                        "Login",
                        eventValue);

            }
            catch (XMPPException e) {
                isFailed = true;
                fail = true;
                errMessage = e.getMessage();
                Logr.e("StartupActivity.onClick XMPPException",errMessage);
            }
            catch (SmackException e) {
                isFailed = true;
                fail = true;
                errMessage = e.getMessage();
                Logr.e("StartupActivity.onClick SmackException",errMessage);
            }
            catch (IOException e)
            {
                isFailed = true;
                fail = true;
                errMessage = e.getMessage();
                Logr.e("StartupActivity.onClick IOException",errMessage);
            }

            // Failure path: hides the dialog, shows the error unless the activity is finishing,
            // logs out of the SDK and returns false.
            if(fail)
            {
                hideProgressDialog();
                if(!StartupActivity.this.isFinishing())
                {
                    showAlerDialog(errMessage);
                }

                String gameKey = StartupActivity.this.getPackageName();
                qeonSDKManager = new QeonSDKManager();
                // This instance is initialised with a null app id and is used only for the logout
                // call.
                qeonSDKManager.init(null, QeonSDKManager.Environment.LIVE, gameKey);

                qeonSDKManager.logout(StartupActivity.this, new QeonSDKManager.LogoutCallback() {
                    @Override
                    public void onSuccess(Bundle bundle) {
                        Logr.v("onsuccess Logout", bundle.toString());
                    }

                    @Override
                    public void onCancel(Boolean aBoolean) {
                        Logr.v("oncancel Logout ", "" + aBoolean);

                    }

                    @Override
                    public void onError(QeonException e) {
                        Logr.v("onerror Logout ", e.getMessage());
                    }
                });
                Logr.e("StartupActivity.onClick",errMessage);
                return false;
            }

            return true;
        }
        @Override
        protected void onPostExecute(final Boolean result) {
            super.onPostExecute(result);
            // A false result shows the connection-failed toast. isFailed also hides the dialog,
            // which stays up after a success.
            if(!result){
                Toast.makeText(
                        getApplicationContext(),
                        getResources().getString(R.string.GlossNotificationConnectionFailed), Toast.LENGTH_LONG
                ).show();
            }
            if(isFailed==true){
                hideProgressDialog();
            }
        }
    }

    /**
     * EventBus hands every posted object to this method. Only QeonProfileStanza and Presence are
     * handled, and other types are ignored.
     */
    public void onEvent(Object obj)
    {
        if(obj instanceof QeonProfileStanza)
        {
            QeonProfileStanza qp = (QeonProfileStanza)obj;
            // Only a reply with at least one item and the my_profile request status ends the
            // startup flow.
            if(qp.getCountItem()>0)
            {
                if(qp.getRequestStatus()!=null && qp.getRequestStatus().equals("my_profile"))
                {
                    MultichatHelper.getGroupList(UserEntityManager.get(getApplicationContext()).getOwnerProfile().getJid());
                    toMain(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    hideProgressDialog();
                    finish();

                }
            }
        }
        else if(obj instanceof Presence)
        {
            Presence presence = (Presence)obj;
            // A key-type presence supplies the relog key. After it is saved, the profile,
            // province, city, stamp and game requests are sent.
            if(presence.getType()==Presence.Type.key)
            {
                Logr.d("stanza","Login Presence : "+presence.toXML());
                QeonChatApplication.getLoggedInUser().setRelogKey(presence.getRelogKey());
                // The relog key is persisted in a private shared-preferences file along with the
                // rest of the user state.
                QeonChatApplication.getLoggedInUser().saveToPreference(getSharedPreferences("com.chat.hive.pref", Context.MODE_PRIVATE));

                QeonChatApplication.getLoggedInUser().getContactInfo().setPresence(Presence.Mode.available);

                //Get profile
                ContactHelper.getSelfProfile();
                ContactHelper.getProvince();
                ContactHelper.getCity();
                StampHelper.getStampCategory();
                ContactHelper.getAllGame();
                ContactHelper.getMyGame();

                ContactHelper.setPresence(Presence.Mode.available, "");
                //set Setting
                SettingsHelper.setSettingSingleUpdate("1");
            }
        }
    }

    /**
     * Posts to the main looper, so doInBackground can call it from a worker thread. The dialog is
     * non-cancelable and Ok only dismisses it.
     */
    public void showAlerDialog(final String errMessage)
    {
        Handler h = new Handler(Looper.getMainLooper());
        h.post(new Runnable(){
                   public void run(){
                       AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(StartupActivity.this);

                       // set title
                       alertDialogBuilder.setTitle(getResources().getString(R.string.GlossLoginFailed));

                       // set dialog message
                       alertDialogBuilder
                               .setMessage(errMessage)
                               .setCancelable(false)
                               .setPositiveButton("Ok",new DialogInterface.OnClickListener()
                               {
                                   public void onClick(DialogInterface dialog,int id)
                                   {
                                       dialog.dismiss();
                                   }
                               });

                       // create alert dialog
                       AlertDialog alertDialog = alertDialogBuilder.create();

                       // show it
                       alertDialog.show();
                   }
               }
        );
    }
}
