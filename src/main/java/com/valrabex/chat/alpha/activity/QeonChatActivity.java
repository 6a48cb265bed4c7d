/*
 * Base activity that the app's screens extend. It applies the theme and action bar background,
 * registers with the XMPP error manager for the activity's lifetime, and binds to the chat service
 * on every resume and unbinds on every pause, publishing the bound service through
 * QeonChatApplication. Many small helpers start other screens with keyed extras, some with request
 * codes that the calling screen handles in onActivityResult. One progress dialog and one alert
 * dialog are held in fields that the show, hide, cancel and timeout methods and onPause all share.
 * logout ends the SDK session and the XMPP session, removes stored credentials, closes the entity
 * managers, resets the DAO session and clears notifications, then either shows a blocking dialog
 * or goes straight to the startup screen.
 */
package com.valrabex.chat.alpha.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.valrabex.chat.alpha.R;
import com.valrabex.chat.alpha.app.QeonChatApplication;
import com.valrabex.chat.alpha.binder.QeonBinder;
import com.valrabex.chat.alpha.daomanager.ArticleEntityManager;
import com.valrabex.chat.alpha.daomanager.BoardEntityManager;
import com.valrabex.chat.alpha.daomanager.CityEntityManager;
import com.valrabex.chat.alpha.daomanager.DaoSessionManager;
import com.valrabex.chat.alpha.daomanager.FavouriteEntityManager;
import com.valrabex.chat.alpha.daomanager.GameEntityManager;
import com.valrabex.chat.alpha.daomanager.GroupChatEntityManager;
import com.valrabex.chat.alpha.daomanager.LapakEntityManager;
import com.valrabex.chat.alpha.daomanager.MessageEntityManager;
import com.valrabex.chat.alpha.daomanager.ParticipantGroupEntityManager;
import com.valrabex.chat.alpha.daomanager.ProvinceEntityManager;
import com.valrabex.chat.alpha.daomanager.RoomEntityManager;
import com.valrabex.chat.alpha.daomanager.StampCategoryEntityManager;
import com.valrabex.chat.alpha.daomanager.StampEntityManager;
import com.valrabex.chat.alpha.daomanager.ThemeEntityManager;
import com.valrabex.chat.alpha.daomanager.UserEntityManager;
import com.valrabex.chat.alpha.daomanager.UserFavedEntityManager;
import com.valrabex.chat.alpha.daomanager.UserRecentPlayedManager;
import com.valrabex.chat.alpha.model.QXMPPClient;
import com.valrabex.chat.alpha.service.QeonChatService;
import com.valrabex.chat.alpha.util.CustomDialogFragment;
import com.valrabex.chat.alpha.util.Logr;
import com.valrabex.chat.alpha.util.QPocketThemeElementsList;
import com.valrabex.chat.alpha.util.ThemeUtils;
import com.valrabex.chat.alpha.util.Utils;
import com.valrabex.mobile.sdk.qmos.exception.QeonException;
import com.valrabex.mobile.sdk.qmos.managers.QeonSDKManager;
import com.calmevio.qeon.QeonXMPPConnection;
import com.calmevio.qeon.manager.XMPPErrorManager;
import com.calmevio.qeon.packetreceiver.OnHandleXMPPError;

import java.util.HashMap;
import java.util.Map;

import org.jivesoftware.smack.roster.Roster;

/**
 * Implements OnHandleXMPPError so that onCreate can register the activity with XMPPErrorManager
 * and onDestroy can remove it. Subclasses set TAG, which getTag returns and the dialog helpers
 * pass to Logr.e when showing a dialog throws.
 */
public class QeonChatActivity extends AppCompatActivity implements OnHandleXMPPError {

    /**
     * Read in onCreate after super.onCreate. It must be false for screens without a support action
     * bar, because while it is true onCreate calls setBackgroundDrawable on getSupportActionBar().
     */
    protected boolean is_actionbar_show = true;
    /**
     * The single progress dialog this activity tracks. The show helpers reuse or replace it, the
     * timer runnables compare against it, hide and cancel clear it, and onPause dismisses it.
     */
    private ProgressDialog lastDialog = null;
    /**
     * The most recent dialog built by showAlertDialog or showQponDialog. Each call overwrites it,
     * so onPause dismisses only the latest one.
     */
    private AlertDialog alertDialog = null;
    /**
     * Bound in onResume and unbound in onPause. On connect it hands the service instance to
     * QeonChatApplication.setService, and logout later reads that instance back through
     * getService.
     */
    protected ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The IBinder is cast to QeonBinder without a check, so the service must return that
            // binder type or this line throws ClassCastException.
            QeonBinder<QeonChatService> qeonBinder = (QeonBinder<QeonChatService>) service;
            if (qeonBinder != null) {
                QeonChatApplication.setService(qeonBinder.getService());
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    /**
     * Null unless a subclass assigns it. It is the tag used when a dialog helper logs an
     * exception.
     */
    protected String TAG;

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be applied before super.onCreate so that it is in effect when the window
        // and action bar are created.
        ThemeUtils.onActivityCreateSetTheme(this);
        super.onCreate(savedInstanceState);

        AppsFlyerLib.getInstance().sendDeepLinkData(this);

        if (is_actionbar_show)
            getSupportActionBar().setBackgroundDrawable(QPocketThemeElementsList.get(this).getBackground_ab_solid());

        // Registered here and removed in onDestroy, so the error manager refers to this activity
        // only while the activity is alive.
        XMPPErrorManager.get().addHandler(this);

        // Both typefaces are loaded from assets on each creation, with the asset file names taken
        // from string resources. They are public so that subclasses can apply them to their views.
        tfBariolBold = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.bariol_bold_webfont));
        tfBariolRegular = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.bariol_reguler));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        XMPPErrorManager.get().removeHandler(this);
    }

    /**
     * Keys for the group extras. toMUCRoomActivity writes EXTRA_GROUP_ID and EXTRA_GROUP_NAME, and
     * toGroupDetail writes the same literal "group_id", so receivers read one shared key.
     */
    public static final String EXTRA_GROUP_NAME = "group_name";
    public static final String EXTRA_GROUP_ID = "group_id";
    public static final String EXTRA_GROUP_PARTICIPANTS = "group_participants";

    /**
     * 1000 * 20 = 20 000 ms, which is 20 seconds. This is the auto-hide delay used by the
     * showProgressDialog overloads that take no explicit timeout.
     */
    private static int DIALOG_TIMEOUT = 1000 * 20;
    public Typeface tfBariolBold, tfBariolRegular;

    /**
     * Roster.getInstanceFor returns the connection's Smack roster and creates it if none exists.
     * The result is not stored, and the call is skipped when there is no connection.
     */
    public void toMain() {
        if (QeonChatApplication.getConnection() != null)
            Roster.getInstanceFor(QeonChatApplication.getConnection());

        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }

    /**
     * Same as toMain, but the connection comes from QeonXMPPConnection instead of
     * QeonChatApplication. setFlags replaces all intent flags with intentFlag rather than adding
     * to them.
     */
    public void toMain(int intentFlag) {
        if (QeonXMPPConnection.getConnection() != null)
            Roster.getInstanceFor(QeonXMPPConnection.getConnection());

        startActivity(new Intent(QeonChatActivity.this, MainActivity.class).setFlags(intentFlag));
    }

    /**
     * FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing ChatActivity to the top instead of
     * stacking a new one. When an existing instance is reused, the new "jid" extra arrives through
     * onNewIntent, not onCreate.
     */
    public void toChat(String jid) {
        Intent intent = new Intent(this, ChatActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("jid", jid);
        startActivity(intent);
    }

    /**
     * Identical to toChat(String) except for the additional "item_name" extra.
     */
    public void toChat(String jid, String item_name) {
        Intent intent = new Intent(this, ChatActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("jid", jid);
        intent.putExtra("item_name", item_name);
        startActivity(intent);
    }

    /**
     * Uses the same reorder-to-front rule as toChat, so an open ProfileActivity is reused and gets
     * the new jid through onNewIntent.
     */
    public void toProfile(String jid) {
        Intent intent = new Intent(this, ProfileActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("jid", jid);
        startActivity(intent);
    }

    public void toEditProfile() {
        Intent intent = new Intent(this, EditProfileActivity.class);
        startActivity(intent);
    }

    /**
     * The receiving screen reads the owner's jid from the "jid" extra. toCreateLapak uses the same
     * key.
     */
    public void toLihatLapak(String jid) {
        Intent intent = new Intent(this, LihatLapakActivity.class);
        intent.putExtra("jid", jid);
        startActivity(intent);
    }

    public void toCreateLapak(String jid) {
        Intent intent = new Intent(this, CreateLapakActivity.class);
        intent.putExtra("jid", jid);
        startActivity(intent);
    }

    /**
     * Opens MainActivity with the action "friendslapak". CLEAR_TOP together with SINGLE_TOP
     * finishes every activity above an existing MainActivity and delivers this intent to it
     * through onNewIntent, so MainActivity must check the action there as well as at creation.
     */
    public void toFriendsLapak() {
        Intent intent = new Intent(this, MainActivity.class).setAction("friendslapak");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    public void toFriendRequestList() {
        Intent intent = new Intent(this, FriendRequestUserActivity.class);
        startActivity(intent);
    }

    public void toFavouriteInfo(String faveid) {
        Intent intent = new Intent(this, FavouriteInfoActivity.class);
        intent.putExtra("faveid", faveid);
        startActivity(intent);
    }

    public void toFavouriteBoard(String boardid) {
        Intent intent = new Intent(this, BoardActivity.class);
        intent.putExtra("boardid", boardid);
        startActivity(intent);
    }

    public void toNews(String article_id) {
        Intent intent = new Intent(this, NewsDetailActivity.class);
        intent.putExtra("article_id", article_id);
        startActivity(intent);
    }

    public void toWebView(String url, String title) {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        startActivity(intent);
    }

    public void toHtmlView(String htmltext, String title) {
        Intent intent = new Intent(this, HtmlTextView.class);
        intent.putExtra("htmltext", htmltext);
        intent.putExtra("title", title);
        startActivity(intent);
    }

    /**
     * All three amounts travel as strings, so TopupSuccessActivity receives them exactly as
     * passed, unparsed.
     */
    public void toTopupSuccessView(String currentqash , String prevqash , String addedqash) {
        Intent intent = new Intent(this, TopupSuccessActivity.class);
        intent.putExtra("currentqash", currentqash);
        intent.putExtra("prevqash", prevqash);
        intent.putExtra("addedqash", addedqash);
        startActivity(intent);
    }

    public void toTopupViaPulsaSuccessView(String phonenumber , String carrier , String nominal , String instruction) {
        Intent intent = new Intent(this, TopupSuccessUsingCarrierActivity.class);
        intent.putExtra("phonenumber", phonenumber);
        intent.putExtra("carrier", carrier);
        intent.putExtra("nominal", nominal);
        intent.putExtra("instruction", instruction);
        startActivity(intent);
    }

    public void toAbout() {
        Intent intent = new Intent(this, AboutActivity.class);
        startActivity(intent);
    }

    public void toNewChat() {
        Intent intent = new Intent(this, NewChatActivity.class);
        startActivity(intent);
    }

    /**
     * Request codes used in this class: 101 gallery below API 19, 102 camera, 103 preview, 104
     * crop, 105 gallery from API 19, 106 settings, 107 coupon detail. A subclass's
     * onActivityResult must tell these apart.
     */
    public void toSetting() {
        Intent intent = new Intent(this, SettingActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivityForResult(intent, 106);
    }

    public void toTopup() {
        Intent intent = new Intent(this, TopupActivity.class);
        startActivity(intent);
    }

    public void toTopupViaPulsa() {
        Intent intent = new Intent(this, TopupUsingPulsaActivity.class);
        startActivity(intent);
    }

    public void toGetQPon(String shaked) {
        Intent intent = new Intent(this, GetQPonActivity.class);
        intent.putExtra("shaked", shaked);
        startActivity(intent);
    }

    public void toThemeList() {
        Intent intent = new Intent(this, ThemeListActivity.class);
        startActivity(intent);
    }

    public void toSearchQeonUser(String suggestedUser) {
        Intent intent = new Intent(this, SearchUserQeonActivity.class);
        intent.putExtra("suggest" , suggestedUser);
        startActivity(intent);
    }

    /**
     * The parameter order differs from the order the extras are written in. Only the keys matter
     * to the receiver: code, expired, description, image, name.
     */
    public void toQPonDetailPrice(String QPonCode, String QPonDescription, String QPonExpired, String QPonImage, String QPonName) {
        Intent intent = new Intent(this, QPonImageDetailActivity.class);
        intent.putExtra("code", QPonCode);
        intent.putExtra("expired", QPonExpired);
        intent.putExtra("description", QPonDescription);
        intent.putExtra("image", QPonImage);
        intent.putExtra("name", QPonName);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivityForResult(intent, 107);
    }

    @SuppressLint("InlinedApi")
    public void toImageGallery() {
        // Below API 19 the picker uses ACTION_GET_CONTENT and returns under 101. From API 19 it
        // uses ACTION_OPEN_DOCUMENT with CATEGORY_OPENABLE and returns under 105, so a picked
        // image can arrive under either code.
        if (Build.VERSION.SDK_INT < 19) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(intent, 101);
        } else {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
            startActivityForResult(intent, 105);
        }
    }

    public void toImageCamera(Uri uri) {
        // With EXTRA_OUTPUT set, the camera app writes the full image to uri, and the result
        // intent may carry no image data. The caller reads the picture from uri when request code
        // 102 returns.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intent, 102);
    }

    /**
     * Uri is Parcelable, so it goes into the intent directly. The result returns under 103, and
     * crop uses the same pattern under 104.
     */
    public void toPreview(Uri uri, String to) {
        Intent intent = new Intent(this, PreviewActivity.class);
        intent.putExtra("uri", uri);
        intent.putExtra("to", to);
        startActivityForResult(intent, 103);
    }

    public void toCrop(Uri uri) {
        Intent intent = new Intent(this, CropActivity.class);
        intent.putExtra("uri", uri);
        startActivityForResult(intent, 104);
    }

    public void toQPonHistory() {
        Intent intent = new Intent(this, HistoryQPon.class);
        startActivity(intent);
    }

    public void toQPonRedeem(String qpon_code) {
        Intent intent = new Intent(this, QPonRedeemActivity.class);
        intent.putExtra("qpon_code", qpon_code);
        startActivity(intent);
    }

    public void toQPonRedeemList(String qpon_code) {
        Intent intent = new Intent(this, QPonRedeemListActivity.class);
        intent.putExtra("qpon_code", qpon_code);
        startActivity(intent);
    }

    public void toCreateGroup() {
        Intent intent = new Intent(this, CreateGroupActivity.class);
        startActivity(intent);
    }

    public void toMUCRoomActivity(String group_id, String group_name) {
        Intent intent = new Intent(this, MUCRoomActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra(EXTRA_GROUP_ID, group_id);
        intent.putExtra(EXTRA_GROUP_NAME, group_name);
        startActivity(intent);
    }

    /**
     * The parameter is named group_jid but is stored under "group_id", the same key as
     * EXTRA_GROUP_ID.
     */
    public void toGroupDetail(String group_jid) {
        Intent intent = new Intent(this, GroupDetailActivity.class);
        intent.putExtra("group_id", group_jid);
        startActivity(intent);
    }

    @Override
    protected void onStart() {

        super.onStart();
    }

    @Override
    protected void onResume() {
        // A bind on each resume paired with the unbind in onPause keeps the calls balanced.
        // BIND_AUTO_CREATE starts the service if needed, and onServiceConnected fires later, not
        // during this call.
        bindService(new Intent(this, QeonChatService.class),
                this.serviceConnection, Context.BIND_AUTO_CREATE);

        // The soft keyboard is hidden only when some view currently holds focus.
        if (getCurrentFocus() != null) {
            Utils.hideSoftKeyboard(this);
        }

        super.onResume();
    }

    @Override
    protected void onPause() {
        // Dismissing here keeps the dialog windows from outliving the visible activity. The fields
        // are not cleared, so a later showProgressDialog call finds a non-showing lastDialog and
        // replaces it with a new one.
        if (lastDialog != null)
            lastDialog.dismiss();

        if (alertDialog != null)
            alertDialog.dismiss();

        // Matches the bindService call in onResume. Unbinding a connection that is not bound
        // throws IllegalArgumentException, so the two calls must stay paired.
        unbindService(serviceConnection);
        super.onPause();
    }

    QeonSDKManager qeonSDKManager;
    AsyncTask<Void, Void, Void> mRegisterTask;

    /**
     * With manual_logout true, the method goes straight to StartupActivity. With false, it shows a
     * non-cancelable dialog saying the account was used on another device, and StartupActivity
     * starts only after OK is pressed. Everything before that split runs in both cases.
     */
    public void logout(boolean manual_logout) {
        // The package name is the game key passed to SDK init, and init has to run on the newly
        // created manager before logout is called.
        final String gameKey = getPackageName();
        final String app_id = getResources().getString(R.string.app_id);
        qeonSDKManager = new QeonSDKManager();
        qeonSDKManager.init(app_id, QeonSDKManager.Environment.LIVE, gameKey);
        // The SDK logout reports back through callbacks that only log. The local teardown below
        // runs immediately, without waiting for any of them.
        qeonSDKManager.logout(QeonChatActivity.this, new QeonSDKManager.LogoutCallback() {

            @Override
            public void onSuccess(Bundle response) {
                Logr.v("onsuccess Logout", "" + response.toString());
            }

            @Override
            public void onCancel(Boolean iscancel) {
                Logr.v("oncancel Logout ", "" + iscancel);

            }

            @Override
            public void onError(QeonException ex) {
                Logr.v("onerror Logout ", ex.getMessage());
            }
        });

        // The XMPP session is closed only when a connection exists. Without one, this step is
        // skipped and the teardown continues.
        if (getConnection() != null) {
            getConnection().logout();
        }
        // This is the same preference file that isLoginCredentialExist and
        // generateNetworkStatusNotification load the stored user from.
        SharedPreferences pref = getSharedPreferences("com.chat.hive.pref",
                Context.MODE_PRIVATE);
        QXMPPClient.deletePreference(pref);
        Logr.v("NF" , "Masuk class logut");

        // Every entity manager is closed before DaoSessionManager's manager and jid are reset to
        // null below.
        ArticleEntityManager.get(this).close();
        BoardEntityManager.get(this).close();
        FavouriteEntityManager.get(this).close();
        GameEntityManager.get(this).close();
        MessageEntityManager.get(this).close();
        RoomEntityManager.get(this).close();
        StampEntityManager.get(this).close();
        StampCategoryEntityManager.get(this).close();
        UserEntityManager.get(this).close();
        UserRecentPlayedManager.get(this).close();
        ProvinceEntityManager.get(this).close();
        CityEntityManager.get(this).close();
        UserFavedEntityManager.get(this).close();
        ThemeEntityManager.get(this).close();
        LapakEntityManager.get(this).close();
        GroupChatEntityManager.get(this).close();
        ParticipantGroupEntityManager.get(this).close();

        DaoSessionManager.get(this).setManager(null);
        DaoSessionManager.setJid(null);

        // cancelAll removes every notification this app has posted, including the one with id 999
        // from generateNetworkStatusNotification.
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();

        // QeonChatApplication.getService() must be non-null here, which means the service
        // connection has already delivered the service.
        QeonChatApplication.getService().cleanExecutorService();

        SharedPreferences sp = getSharedPreferences("com.chat.hive.pref", Context.MODE_PRIVATE);

        if (!manual_logout) {
            // pref_notif_title records why the session ended: "loginotherdevice" in this branch
            // and "not_connected" in the manual branch. commit writes the value synchronously.
            sp.edit().putString("pref_notif_title", "loginotherdevice").commit();
            generateNetworkStatusNotification(getApplicationContext(), getResources().getString(R.string.GlossPopupLoginInOtherDevice), getResources().getString(R.string.GlossPopupLoginInOtherDevice));
            // runOnUiThread lets logout be called from a background thread. Because the dialog is
            // not cancelable, the user must press OK to continue.
            runOnUiThread(new Runnable() {
                public void run() {
                    showAlertDialog("Logout", getResources().getString(R.string.GlossPopupLoginInOtherDevice), "OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    // Logs an AppsFlyer "Logout" event with af_param_1 set to
                                    // "Logout", then finishes this screen and opens
                                    // StartupActivity.
                                    Map<String, Object> eventValue = new HashMap<String, Object>();
                                    eventValue.put("af_param_1", "Logout");
                                    AppsFlyerLib.getInstance().trackEvent(QeonChatActivity.this, "Logout", eventValue);

                                    QeonChatActivity.this.finish();
                                    Intent loginIntent = new Intent(getApplicationContext(), StartupActivity.class);
                                    startActivity(loginIntent);
                                }
                            }, null, null
                    );
                }
            });
        } else {
            sp.edit().putString("pref_notif_title", "not_connected").commit();
            generateNetworkStatusNotification(getApplicationContext(), getResources().getString(R.string.GlossNotificationNotConnected), getResources().getString(R.string.GlossNotificationNotConnected));
            NotificationManager notificationManagers = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManagers.cancelAll();

            // The manual path shows no dialog and does not finish this activity; it only starts
            // StartupActivity on top.
            Intent loginIntent = new Intent(this, StartupActivity.class);
            startActivity(loginIntent);
        }
    }

    public void Appsflyer(String actionName) {

    }


    /**
     * Static shortcuts to the connection and the logged-in user held by QeonChatApplication.
     */
    public static QeonXMPPConnection getConnection() {
        return QeonChatApplication.getConnection();
    }

    public static QXMPPClient getLoggedInUser() {
        return QeonChatApplication.getLoggedInUser();
    }

    /**
     * A timeout of 0 sets no auto-hide timer, so this dialog stays until it is hidden, cancelled,
     * dismissed in onPause or cancelled by the user.
     */
    public void showProgressDialog(Context ctx, String msg, boolean cancelable, final DialogInterface.OnCancelListener setCancelListener) {
        showProgressDialog(ctx, msg, cancelable, 0, setCancelListener);
    }

    /**
     * Passes DIALOG_TIMEOUT, so the dialog hides itself after 20 seconds if it is still the
     * tracked dialog at that point.
     */
    public void showProgressDialog(Context ctx, String msg, boolean cancelable) {
        showProgressDialog(ctx, msg, cancelable, DIALOG_TIMEOUT, null);
    }

    /**
     * If a dialog is showing, it is reused. For example, calling with "Saving" while "Loading" is
     * up only swaps the text, may add a listener and starts one more timer. Otherwise a stale
     * non-showing dialog is dismissed and a new one is built. Any exception is logged and clears
     * lastDialog.
     */
    public void showProgressDialog(Context ctx, String msg, boolean cancelable, int TimeOut,
                                   final DialogInterface.OnCancelListener setCancelListener) {
        try {
            if (lastDialog != null && lastDialog.isShowing()) {
                if (TimeOut > 0) {
                    // Timers from earlier calls keep running; whichever fires first hides the
                    // dialog if it is still the current one.
                    timerDelayRemoveDialog(TimeOut, lastDialog);
                }
                lastDialog.setMessage(msg);
                if (setCancelListener != null) lastDialog.setOnCancelListener(setCancelListener);
            } else {
                if (lastDialog != null) {
                    lastDialog.dismiss();
                    lastDialog = null;
                }

                lastDialog = new ProgressDialog(ctx);
                lastDialog.setTitle("");
                lastDialog.setMessage(msg);

                lastDialog.setIndeterminate(true);
                lastDialog.setIndeterminateDrawable(getResources().
                        getDrawable(R.drawable.loadingprogressdialogqeon));

                // This setCancelable(true) is overridden three lines below by
                // setCancelable(cancelable), so the final value is cancelable.
                lastDialog.setCancelable(true);

                if (setCancelListener != null) lastDialog.setOnCancelListener(setCancelListener);
                lastDialog.setCancelable(cancelable);

                // When cancelable is false, neither the back key nor a touch outside closes the
                // dialog.
                lastDialog.setCanceledOnTouchOutside(cancelable);

                lastDialog.show();

                // The timer receives this exact dialog instance. If a later call replaces
                // lastDialog before the timer fires, the timer leaves the newer dialog alone.
                if (TimeOut > 0) {
                    timerDelayRemoveDialog(TimeOut, lastDialog);
                }
            }
        } catch (Exception ex) {
            Logr.e(TAG, ex.getMessage());
            lastDialog = null;
        }
    }

    /**
     * Follows the same flow as showProgressDialog, but uses the coupon timer, which opens
     * GetQPonActivity with a "QponNoConnection" extra if the dialog is still showing at the
     * timeout.
     */
    public void showProgressDialogQpon(Context ctx, String msg, boolean cancelable, int TimeOut,
                                       final DialogInterface.OnCancelListener setCancelListener) {
        try {
            if (lastDialog != null && lastDialog.isShowing()) {
                if (TimeOut > 0) {
                    timerDelayRemoveDialogQpon(TimeOut, lastDialog);
                }
                lastDialog.setMessage(msg);
                if (setCancelListener != null) lastDialog.setOnCancelListener(setCancelListener);
            } else {
                if (lastDialog != null) {
                    lastDialog.dismiss();
                    lastDialog = null;
                }

                lastDialog = new ProgressDialog(ctx);
                lastDialog.setTitle("");
                lastDialog.setMessage(msg);

                lastDialog.setIndeterminate(true);
                lastDialog.setIndeterminateDrawable(getResources().
                        getDrawable(R.drawable.loadingprogressdialogqeon));

                lastDialog.setCancelable(true);

                if (setCancelListener != null) lastDialog.setOnCancelListener(setCancelListener);
                lastDialog.setCancelable(cancelable);

                lastDialog.setCanceledOnTouchOutside(cancelable);

                lastDialog.show();

                if (TimeOut > 0) {
                    timerDelayRemoveDialogQpon(TimeOut, lastDialog);
                }
            }
        } catch (Exception ex) {
            Logr.e(TAG, ex.getMessage());
            lastDialog = null;
        }
    }

    /**
     * Builds the dialog with this activity as context and the default 20-second timeout.
     */
    public void showProgressDialog(String msg, boolean cancelable) {
        showProgressDialog(this, msg, cancelable);
    }

    protected void showAlertDialog(String title, String message, String ok, DialogInterface.OnClickListener okClickListener,
                                   String cancel, DialogInterface.OnClickListener cancelClickListener) {

        try {
            // Each call overwrites alertDialog. setCancelable(false) stops back-key dismissal, and
            // a null cancel label leaves out the negative button entirely.
            alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setTitle(title);
            alertDialog.setMessage(message);
            alertDialog.setCancelable(false);
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, ok, okClickListener);

            if (cancel != null) {
                alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, cancel, cancelClickListener);
            }

            alertDialog.show();
        } catch (Exception ex) {
            Logr.e(TAG, ex.getMessage());
            alertDialog = null;
        }
    }

    protected void showQponDialog(String message, String ok, DialogInterface.OnClickListener okClickListener,
                                  String cancel, DialogInterface.OnClickListener cancelClickListener) {

        try {
            alertDialog = new AlertDialog.Builder(this).create();
            // requestWindowFeature must be called before show. Here it removes the title bar, so
            // this dialog shows only the message and its buttons.
            alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            alertDialog.setMessage(message);
            alertDialog.setCancelable(false);
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, ok, okClickListener);

            if (cancel != null) {
                alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, cancel, cancelClickListener);
            }

            alertDialog.show();
        } catch (Exception ex) {
            Logr.e(TAG, ex.getMessage());
            alertDialog = null;
        }
    }

    /**
     * This dialog lives in the support fragment manager under the tag "FragmentDialog". It is not
     * stored in alertDialog, so onPause does not dismiss it.
     */
    public void showFragmentAlertDialog(String title, String message, String ok, DialogInterface.OnClickListener okClickListener,
                                        String cancel, DialogInterface.OnClickListener cancelClickListener) {

        CustomDialogFragment fragment = CustomDialogFragment.newInstance();
        fragment.setData(title, message, ok,
                okClickListener, cancel, cancelClickListener);
        fragment.show(getSupportFragmentManager(), "FragmentDialog");
    }

    public void timerDelayRemoveDialogQpon(long time, final ProgressDialog d) {
        // new Handler() binds to the calling thread's Looper, so this method must run on a thread
        // that has one, normally the UI thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                // still showing after the timeout: treat it as no connection
                if (d != null && d.isShowing()) {
                    Intent intent = new Intent(QeonChatActivity.this, GetQPonActivity.class);
                    intent.putExtra("QponNoConnection", "QponNoConnection");
                    startActivity(intent);
                }
                // Hides the dialog only if d is still the tracked one. A dialog created after d is
                // left showing.
                if (d == lastDialog)
                    hideProgressDialog();
            }
        }, time);
    }

    /**
     * The timer hides the current dialog only if it is still d when it fires.
     */
    public void timerDelayRemoveDialog(long time, final ProgressDialog d) {
        // Example: a dialog shown with the default 20 000 ms is hidden after 20 s. If another call
        // has replaced lastDialog before then, this runnable does nothing. As with the coupon
        // timer, the Handler needs a Looper on the calling thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (d == lastDialog)
                    hideProgressDialog();
            }
        }, time);
    }

    /**
     * Runs on the UI thread so it can be called from background threads. lastDialog is cleared
     * even if the dialog was not showing, so the next show call builds a fresh one.
     */
    public void hideProgressDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (lastDialog != null && lastDialog.isShowing())
                    lastDialog.dismiss();

                lastDialog = null;
            }
        });
    }

    /**
     * Unlike hideProgressDialog, cancel calls the dialog's OnCancelListener, if one was set,
     * before the field is cleared.
     */
    public void cancelProgressDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (lastDialog != null) {
                    lastDialog.cancel();
                }
                lastDialog = null;
            }
        });
    }

    /**
     * Closes the wait dialog and tells the user that a picture upload failed; callable from any
     * thread.
     */
    protected void notifyUploadFailed() {
        // This runnable already runs on the UI thread, so the runOnUiThread inside
        // cancelProgressDialog runs its body at once, before the toast is shown.
        runOnUiThread(new Runnable() {
            public void run() {
                cancelProgressDialog();
                Toast.makeText(getApplicationContext(), "Failed to upload picture", Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void openSite(String url) {
        String urlString = "";
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            urlString = "http://" + url;
        } else {
            urlString = url;
        }

        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(urlString));
        startActivity(i);
    }

    /**
     * True when a user object can be loaded from the stored preference. Only its presence is
     * checked, not whether the credentials still work.
     */
    public boolean isLoginCredentialExist() {
        SharedPreferences pref = getSharedPreferences("com.chat.hive.pref",
                Context.MODE_PRIVATE);
        QXMPPClient user = QXMPPClient.loadFromPreference(pref);
        return user != null;
    }

    @SuppressLint("NewApi")
    public void generateNetworkStatusNotification(Context context, String message, String tickerMessage) {
        SharedPreferences pref = context.getSharedPreferences("com.chat.hive.pref", Context.MODE_PRIVATE);
        QXMPPClient user = QXMPPClient.loadFromPreference(pref);
        if (user != null) {
            int icon = R.drawable.ic_launcher;
            int small_icon = R.drawable.ic_notif;
            long when = System.currentTimeMillis();
            String title = "QPocket";

            Intent notificationIntent = new Intent(context, MainActivity.class);

            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // The request code is the current time cast to int, so calls made at different
            // milliseconds get different PendingIntents under FLAG_UPDATE_CURRENT.
            PendingIntent intent = PendingIntent.getActivity(context, (int) when, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            Notification notification = null;
            //android 4.1 or higher
            if (android.os.Build.VERSION.SDK_INT >= 16) {
                Notification.Builder notificationBuilder = new Notification.Builder(context);
                // The LED colour is rgb(162, 55, 40), blinking 1000 ms on and 1000 ms off. The
                // pre-16 path sets the same values through ledARGB, ledOnMS and ledOffMS.
                notificationBuilder.setLights(Color.rgb(162, 55, 40), 1000, 1000);
                notificationBuilder.setSmallIcon(small_icon);
                notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), icon));
                notificationBuilder.setContentTitle(title);
                notificationBuilder.setContentText(message);
                notificationBuilder.setTicker(tickerMessage);
                notificationBuilder.setContentIntent(intent);

                notification = notificationBuilder.build();
            }
            //android lower than 4.1
            else {
                notification = new Notification(icon, message, when);
                notification.tickerText = tickerMessage;
                notification.ledARGB = Color.rgb(162, 55, 40);
                notification.ledOnMS = 1000;
                notification.ledOffMS = 1000;
            }

            // Any exception while reading the username, including a missing logged-in user, leaves
            // user_jid as the empty default.
            String user_jid = "";
            try {
                user_jid = QeonChatApplication.getLoggedInUser().getUsername();
            } catch (Exception ex) {
            }

            // Settings are stored per user. For a user named "u1", the file read is
            // "com.chat.qpocket.settingpref_u1".
            SharedPreferences settingpref = context.getSharedPreferences("com.chat.qpocket.settingpref_" + user_jid, Context.MODE_PRIVATE);

            // pref_stickynotif_mode defaults to false, so unless the user has turned the setting
            // on, the notification is cancelled rather than shown.
            if (settingpref.getBoolean("pref_stickynotif_mode", false)) {
                // FLAG_NO_CLEAR is added to the flags already set, so the user cannot swipe the
                // notification away.
                notification.flags |= Notification.FLAG_NO_CLEAR;
                notificationManager.notify(999, notification);
            } else {
                notificationManager.cancel(999);
            }
        }
    }

    private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };

    @Override
    public void handleXmppError(Exception exception) {
    }
}
