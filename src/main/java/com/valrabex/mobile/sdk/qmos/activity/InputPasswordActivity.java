/*
 * A password screen whose mode (register, login or forgot password) comes from the phone state
 * stored in PrefUtils. onCreate reads that state to set the title and which views show, and
 * onOptionsItemSelected reads it again on Next to choose which request to send. Each request
 * builds a UserData with game key, timestamp and phone number, and Base64-encodes the typed
 * password where one is needed. It then adds a checksum over the delimited fields, stores the
 * connecting button state and hands the parameters to APIHelper. The Next action sits in a toolbar
 * ActionMenuView shown only while the password field has text.
 */
package com.valrabex.mobile.sdk.qmos.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.valrabex.mobile.sdk.qmos.R;
import com.valrabex.mobile.sdk.qmos.constans.QeonConstans;
import com.valrabex.mobile.sdk.qmos.helper.APIHelper;
import com.valrabex.mobile.sdk.qmos.models.UserData;
import com.valrabex.mobile.sdk.qmos.preferences.PrefUtils;
import com.valrabex.mobile.sdk.qmos.utils.QeonUtils;
import com.valrabex.mobile.sdk.qmos.views.edittexts.ShowHidePasswordEditText;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

public class InputPasswordActivity extends AppCompatActivity {

    ShowHidePasswordEditText inputPassword;
    WebView txtTermPassword;
    Button btnLogin;
    TextView txtForgotPassword;
    private ActionMenuView amvMenu;
    /**
     * Taken from the launching intent's "ver_code" extra; stays null when there are no extras, and
     * is sent with register and recover requests.
     */
    String verCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_password);

        inputPassword = (ShowHidePasswordEditText) findViewById(R.id.text_input_password);
        txtTermPassword = (WebView) findViewById(R.id.text_term_password);
        btnLogin = (Button) findViewById(R.id.btn_login);
        txtForgotPassword = (TextView) findViewById(R.id.text_forgot_password);
        amvMenu = (ActionMenuView) findViewById(R.id.amvMenu);

        Toolbar t = (Toolbar) findViewById(R.id.tToolbar);
        setSupportActionBar(t);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The state is read from preferences again for each comparison; any value other than the
        // three known states leaves an empty title and the layout's default visibility.
        if(PrefUtils.getPhoneState(this).equalsIgnoreCase(QeonConstans.STATE_PHONE_REGISTER)) {
            setStateRegister();
        }
        else if(PrefUtils.getPhoneState(this).equalsIgnoreCase(QeonConstans.STATE_PHONE_LOGIN)){
            setStateLogin();
        }
        else if(PrefUtils.getPhoneState(this).equalsIgnoreCase(QeonConstans.STATE_PHONE_FORGOT_PASSWORD)){
            setStateForgotPassword();
        }
        else{
            getSupportActionBar().setTitle("");
        }

        Bundle extras = getIntent().getExtras();
        if(extras !=null)
            verCode = extras.getString("ver_code");

        // Items in this standalone ActionMenuView do not reach the activity's menu callbacks, so
        // clicks are forwarded to onOptionsItemSelected here.
        amvMenu.setOnMenuItemClickListener(new ActionMenuView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                return onOptionsItemSelected(menuItem);
            }
        });
        // Every edit decides again whether the Next action should show.
        inputPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                menuVisible();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        txtForgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doRequestRecoverPassword();
            }
        });

        // The button sends a login request whatever the stored state is; in the register and
        // forgot-password states it is made invisible.
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doLoginWithPhone();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // The menu resource is inflated into the ActionMenuView rather than into the menu passed
        // in, and stays hidden until the password field gets text.
        inflater.inflate(R.menu.input_phone_menu, amvMenu.getMenu());
        menuInvisible();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retValue;
        int id = item.getItemId();

        if(id == R.id.action_next){
            if(PrefUtils.getPhoneState(this).equalsIgnoreCase(QeonConstans.STATE_PHONE_REGISTER)){
                // Register and recover need a password of 4 to 20 characters inclusive; outside
                // that range the terms text is reloaded in its highlighted version and nothing is
                // sent. Login sends with no length check.
                if(inputPassword.getText().length() >= 4 && inputPassword.getText().length() <= 20) {
                    doRegisterWithPhone();
                }
                else{
                    txtTermPassword.loadData(getString(R.string.text_term_password_red), "text/html", "utf-8");
                    txtTermPassword.setBackgroundColor(Color.TRANSPARENT);
                }
            }
            else if(PrefUtils.getPhoneState(this).equalsIgnoreCase(QeonConstans.STATE_PHONE_LOGIN)){
                doLoginWithPhone();
            }
            else if(PrefUtils.getPhoneState(this).equalsIgnoreCase(QeonConstans.STATE_PHONE_FORGOT_PASSWORD)){
                if(inputPassword.getText().length() >= 4 && inputPassword.getText().length() <= 20) {
                    doRecoverPassword();
                }
                else{
                    txtTermPassword.loadData(getString(R.string.text_term_password_red), "text/html", "utf-8");
                    txtTermPassword.setBackgroundColor(Color.TRANSPARENT);
                }
            }
            retValue = true;
        }
        else{
            // Home closes the screen and still passes the item on to the superclass.
            if(id == android.R.id.home){
                finish();
            }
            retValue = super.onOptionsItemSelected(item);
        }

        return retValue;
    }

    public void menuInvisible(){
        amvMenu.setVisibility(View.INVISIBLE);
    }

    public void menuVisible(){
        if(inputPassword.getText().length()>0){
            amvMenu.setVisibility(View.VISIBLE);
        }
        else amvMenu.setVisibility(View.INVISIBLE);
    }

    /**
     * The checksum is computed from addDelimiter() only after every field, password and
     * verification code included, is assigned, then added to the parameter map under "checksum".
     */
    public void doRegisterWithPhone() {
        UserData userData = new UserData();
        userData.registerType = "phone";
        userData.gameKey = PrefUtils.getGameKey(this);
        userData.timestamp = new QeonUtils().countTimestamp(this);
        userData.phoneNumber = PrefUtils.getPhone(this);
        userData.userAgent = userData.generateUserAgent();

        String textPassword = inputPassword.getText().toString();

        // Every Java platform must support UTF-8, so the catch is not expected to run; if it did,
        // an empty byte array would be encoded.
        byte[] data = new byte[0];
        try {
            data = textPassword.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Base64.DEFAULT adds line breaks to the output, a trailing newline included, and the
        // string is sent with them.
        String base64 = Base64.encodeToString(data, Base64.DEFAULT);
        userData.password = base64;
        userData.verificationCode = verCode;

        String checkSum = new QeonUtils().generateChecksum(userData.addDelimiter());
        HashMap<String, String> params = userData.generateHashMap();
        params.put("checksum", checkSum);

        // The connecting state is saved to preferences before the request goes to APIHelper.
        PrefUtils.setButtonOtherState(QeonConstans.STATE_CONNECTING, this);
        APIHelper helper = new APIHelper(this);
        helper.register(params);
    }

    /**
     * Same steps as registration, but it sets loginType instead of registerType and sends no
     * verification code.
     */
    public void doLoginWithPhone() {
        UserData userData = new UserData();
        userData.loginType = "phone";
        userData.gameKey = PrefUtils.getGameKey(this);
        userData.timestamp = new QeonUtils().countTimestamp(this);
        userData.phoneNumber = PrefUtils.getPhone(this);
        userData.userAgent = userData.generateUserAgent();

        String textPassword = inputPassword.getText().toString();

        byte[] data = new byte[0];
        try {
            data = textPassword.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String base64 = Base64.encodeToString(data, Base64.DEFAULT);
        userData.password = base64;

        String checkSum = new QeonUtils().generateChecksum(userData.addDelimiter());
        HashMap<String, String> params = userData.generateHashMap();
        params.put("checksum", checkSum);

        PrefUtils.setButtonOtherState(QeonConstans.STATE_CONNECTING, this);
        APIHelper helper = new APIHelper(this);
        helper.login(params);
    }

    /**
     * Sends the new password with the verification code; neither a login type nor a register type
     * is set.
     */
    public void doRecoverPassword() {
        UserData userData = new UserData();
        userData.gameKey = PrefUtils.getGameKey(this);
        userData.timestamp = new QeonUtils().countTimestamp(this);
        userData.phoneNumber = PrefUtils.getPhone(this);
        userData.userAgent = userData.generateUserAgent();

        String textPassword = inputPassword.getText().toString();

        byte[] data = new byte[0];
        try {
            data = textPassword.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String base64 = Base64.encodeToString(data, Base64.DEFAULT);
        userData.password = base64;
        userData.verificationCode = verCode;

        String checkSum = new QeonUtils().generateChecksum(userData.addDelimiter());
        HashMap<String, String> params = userData.generateHashMap();
        params.put("checksum", checkSum);

        PrefUtils.setButtonOtherState(QeonConstans.STATE_CONNECTING, this);
        APIHelper helper = new APIHelper(this);
        helper.recoverPassword(params);
    }

    /**
     * Only game key, timestamp and phone number are set: no password, user agent or verification
     * code. The checksum is added as in the other requests.
     */
    public void doRequestRecoverPassword() {
        UserData userData = new UserData();
        userData.gameKey = PrefUtils.getGameKey(this);
        userData.timestamp = new QeonUtils().countTimestamp(this);
        userData.phoneNumber = PrefUtils.getPhone(this);

        String checkSum = new QeonUtils().generateChecksum(userData.addDelimiter());
        HashMap<String, String> params = userData.generateHashMap();
        params.put("checksum", checkSum);

        PrefUtils.setButtonOtherState(QeonConstans.STATE_CONNECTING, this);
        APIHelper helper = new APIHelper(this);
        helper.requestRecoverPassword(params);
    }

    /**
     * Shows the password-setting title and the terms text in the WebView, and hides the login
     * button and the forgot-password link.
     */
    public void setStateRegister(){
        getSupportActionBar().setTitle(getString(R.string.text_set_password));
        txtTermPassword.setVisibility(View.VISIBLE);
        btnLogin.setVisibility(View.INVISIBLE);
        txtForgotPassword.setVisibility(View.INVISIBLE);

        txtTermPassword.loadData(getString(R.string.text_term_password), "text/html", "utf-8");
        txtTermPassword.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Shows the login button and the forgot-password link and hides the password terms.
     */
    public void setStateLogin(){
        getSupportActionBar().setTitle(getString(R.string.text_enter_password));
        txtTermPassword.setVisibility(View.INVISIBLE);
        btnLogin.setVisibility(View.VISIBLE);
        txtForgotPassword.setVisibility(View.VISIBLE);
    }

    /**
     * Same layout as setStateRegister; the two states differ only in which request Next sends.
     */
    public void setStateForgotPassword(){
        getSupportActionBar().setTitle(getString(R.string.text_set_password));
        txtTermPassword.setVisibility(View.VISIBLE);
        btnLogin.setVisibility(View.INVISIBLE);
        txtForgotPassword.setVisibility(View.INVISIBLE);

        txtTermPassword.loadData(getString(R.string.text_term_password), "text/html", "utf-8");
        txtTermPassword.setBackgroundColor(Color.TRANSPARENT);
    }
}
