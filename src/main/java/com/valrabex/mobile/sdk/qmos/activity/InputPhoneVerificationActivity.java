/*
 * A screen where the user confirms a phone number by typing a four-character code, one character
 * in each of four fields. onCreate sets up the views and picks the toolbar title from the stored
 * phone state. It fills the fields from intent extras when a code is passed in, and starts two
 * Handler timers: a 30-second cooldown on the resend button and a delayed popup shown when the
 * code expires. Text watchers move focus from field to field and call menuVisible, which shows the
 * next action only when all four fields are filled. That action cancels the expiry timer and calls
 * doVerifyCode. Resend calls doResendCode and restarts the cooldown. Both requests send the game
 * key, timestamp, phone number, an action type and a checksum.
 */
package com.valrabex.mobile.sdk.qmos.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.valrabex.mobile.sdk.qmos.R;
import com.valrabex.mobile.sdk.qmos.constans.QeonConstans;
import com.valrabex.mobile.sdk.qmos.helper.APIHelper;
import com.valrabex.mobile.sdk.qmos.models.UserData;
import com.valrabex.mobile.sdk.qmos.preferences.PrefUtils;
import com.valrabex.mobile.sdk.qmos.utils.QeonUtils;

import java.util.HashMap;

public class InputPhoneVerificationActivity extends AppCompatActivity {

    /**
     * The menu is inflated into this view, not into the action bar's menu, so its visibility is
     * what shows or hides the next action.
     */
    private android.support.v7.widget.ActionMenuView amvMenu;
    TextView textNumber, btnResend;
    EditText textVerFirst, textVerSecond, textVerThird, textVerForth;
    WebView textTermVerCode;
    String phoneNumber;
    String verCode;
    /**
     * The expiry delay in seconds, as text from the extras. handleExpiredCode parses it with
     * Integer.valueOf, so a non-numeric value throws NumberFormatException.
     */
    String expiredCode;
    Handler mHandler;
    Handler mHandlerExpiredCode;
    /**
     * Blocks the resend button until the cooldown runnable from disableResend sets it to true.
     */
    Boolean isTermClickable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_phone_verification);
        Bundle extras = getIntent().getExtras();

        textNumber = (TextView) findViewById(R.id.text_number);
        btnResend = (TextView) findViewById(R.id.btn_resend);
        textVerFirst = (EditText) findViewById(R.id.text_ver_first);
        textVerSecond = (EditText) findViewById(R.id.text_ver_second);
        textVerThird = (EditText) findViewById(R.id.text_ver_third);
        textVerForth = (EditText) findViewById(R.id.text_ver_forth);
        textTermVerCode = (WebView) findViewById(R.id.text_term_vercode);
        Toolbar toolbar = (Toolbar) findViewById(R.id.tToolbar);
        amvMenu = (ActionMenuView) toolbar.findViewById(R.id.amvMenu);

        textVerFirst.clearFocus();

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Any phone state other than register or forgot password gets the same title as register.
        if(PrefUtils.getPhoneState(InputPhoneVerificationActivity.this).equalsIgnoreCase(QeonConstans.STATE_PHONE_REGISTER))
            getSupportActionBar().setTitle(getString(R.string.text_phone_verification));
        else if(PrefUtils.getPhoneState(InputPhoneVerificationActivity.this).equalsIgnoreCase(QeonConstans.STATE_PHONE_FORGOT_PASSWORD))
            getSupportActionBar().setTitle(getString(R.string.title_forgot_password));
        else
            getSupportActionBar().setTitle(getString(R.string.text_phone_verification));

        // Loads the terms string as HTML. The transparent background lets the layout behind the
        // WebView show through.
        textTermVerCode.loadData(getString(R.string.text_term_vercode), "text/html", "utf-8");
        textTermVerCode.setBackgroundColor(Color.TRANSPARENT);

        // The flag and both handlers must be set before disableResend, because it posts to
        // mHandler right away.
        isTermClickable = false;
        mHandler = new Handler();
        mHandlerExpiredCode = new Handler();
        disableResend();

        phoneNumber = PrefUtils.getPhone(this);
        if (phoneNumber != null)
            textNumber.setText(phoneNumber);

        if (extras != null) {
            verCode = extras.getString("ver_code");
            expiredCode = extras.getString("expired_time");
            // The code must have at least four characters or arrCode indexing throws
            // ArrayIndexOutOfBoundsException; extra characters are ignored. For example, "4821"
            // fills the fields with 4, 8, 2 and 1. The watchers are added later, so this setText
            // does not move focus or call menuVisible, which is why the menu is made visible by
            // hand.
            if (verCode != null) {
                char[] arrCode = verCode.toCharArray();
                textVerFirst.setText(String.valueOf(arrCode[0]));
                textVerSecond.setText(String.valueOf(arrCode[1]));
                textVerThird.setText(String.valueOf(arrCode[2]));
                textVerForth.setText(String.valueOf(arrCode[3]));
                amvMenu.setVisibility(View.VISIBLE);
                PrefUtils.setIsWaiting(false, this);
            }
            // Schedules the expiry popup only when the extras carry an expiry time.
            if (expiredCode != null) {
                handleExpiredCode(expiredCode);
            }
        }

        // Sends clicks on the custom menu view through onOptionsItemSelected, so the next action
        // is handled in one place.
        amvMenu.setOnMenuItemClickListener(new ActionMenuView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                return onOptionsItemSelected(menuItem);
            }
        });

        btnResend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks do nothing during the cooldown. Clearing mHandler stops an old cooldown
                // runnable from unlocking the button early. The expiry timer is cancelled here but
                // is not restarted.
                if (isTermClickable) {
                    if (mHandler != null)
                        mHandler.removeCallbacksAndMessages(null);
                    if (mHandlerExpiredCode != null)
                        mHandlerExpiredCode.removeCallbacksAndMessages(null);

                    doResendCode();

                    disableResend();
                    btnResend.setTextColor(getResources().getColor(R.color.manatee));
                    isTermClickable = false;
                }
            }
        });

        // Each watcher moves focus forward only when its field has a character, so deleting down
        // to empty leaves focus where it is. menuVisible runs on every change, so the next action
        // hides again as soon as any field is emptied.
        textVerFirst.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() >= 1) {
                    textVerSecond.setFocusable(true);
                    textVerSecond.requestFocus();
                }
                menuVisible();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        textVerSecond.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() >= 1) {
                    textVerThird.setFocusable(true);
                    textVerThird.requestFocus();
                }
                menuVisible();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        textVerThird.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() >= 1) {
                    textVerForth.setFocusable(true);
                    textVerForth.requestFocus();
                }
                menuVisible();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        textVerForth.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The last field has no field after it, so once filled it hides the soft keyboard.
                if (s.length() >= 1) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(textVerForth.getWindowToken(), 0);
                }
                menuVisible();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    /**
     * Posts a runnable that unlocks resend after 30000 ms. Each call adds another pending
     * runnable, so callers must clear mHandler first, as the resend click does.
     */
    public void disableResend() {
        Runnable runobj = new Runnable() {
            @Override
            public void run() {
                isTermClickable = true;
                btnResend.setTextColor(getResources().getColor(R.color.bg_qeon));
            }
        };
        mHandler.postDelayed(runobj, 30000);
    }

    /**
     * Converts seconds to milliseconds: "120" gives a delay of 120000 ms before the popup is
     * shown.
     */
    public void handleExpiredCode(String expiredTime) {
        Runnable runobj = new Runnable() {
            @Override
            public void run() {
                QeonUtils.showPopupCodeExpired(InputPhoneVerificationActivity.this);
            }
        };
        mHandlerExpiredCode.postDelayed(runobj, Integer.valueOf(expiredTime) * 1000);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // Inflates into amvMenu's menu instead of the menu parameter. menuVisible then keeps the
        // action hidden until all four fields are filled.
        inflater.inflate(R.menu.input_phone_menu, amvMenu.getMenu());
        menuVisible();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retValue = true;
        int i = item.getItemId();
        // Cancels the pending expiry popup before sending the verification request.
        if(i == R.id.action_next){
            if (mHandlerExpiredCode != null)
                mHandlerExpiredCode.removeCallbacksAndMessages(null);

            doVerifyCode();

        }else{
            // Home closes the screen, and super still supplies the return value.
            if(i == android.R.id.home){
                finish();
            }
            retValue = super.onOptionsItemSelected(item);
        }
        return retValue;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes a pending expiry popup and resend cooldown so neither runs for a destroyed
        // activity.
        if (mHandlerExpiredCode != null)
            mHandlerExpiredCode.removeCallbacksAndMessages(null);
        if (mHandler != null)
            mHandler.removeCallbacksAndMessages(null);
    }

    public void menuInvisible() {
        amvMenu.setVisibility(View.GONE);
    }

    public void menuVisible() {
        // The next action shows only when each of the four fields holds at least one character.
        if (textVerFirst.getText().length() > 0 && textVerSecond.getText().length() > 0 && textVerThird.getText().length() > 0 && textVerForth.getText().length() > 0) {
            amvMenu.setVisibility(View.VISIBLE);
        } else {
            amvMenu.setVisibility(View.GONE);
        }
    }

    public void doVerifyCode(){
        UserData userData = new UserData();
        userData.gameKey = PrefUtils.getGameKey(InputPhoneVerificationActivity.this);
        userData.timestamp = new QeonUtils().countTimestamp(InputPhoneVerificationActivity.this);
        userData.phoneNumber = PrefUtils.getPhone(InputPhoneVerificationActivity.this);
        // Joins the fields in order; fields holding 4, 8, 2 and 1 give "4821".
        userData.verificationCode = textVerFirst.getText().toString() + textVerSecond.getText().toString() + textVerThird.getText().toString() + textVerForth.getText().toString();
        // Register sends "33" and forgot password sends "42". Any other state leaves actionType as
        // UserData sets it.
        if(PrefUtils.getPhoneState(InputPhoneVerificationActivity.this).equalsIgnoreCase(QeonConstans.STATE_PHONE_REGISTER))
            userData.actionType = "33";
        else if(PrefUtils.getPhoneState(InputPhoneVerificationActivity.this).equalsIgnoreCase(QeonConstans.STATE_PHONE_FORGOT_PASSWORD))
            userData.actionType = "42";

        // The checksum is taken from the delimited string of the userData fields, so it has to be
        // computed after they are all set. It is then added to the parameter map under "checksum".
        String checkSum = new QeonUtils().generateChecksum(userData.addDelimiter());
        HashMap<String, String> params = userData.generateHashMap();
        params.put("checksum", checkSum);

        // The joined code goes both in params and as a separate argument to verifyCode.
        new APIHelper(InputPhoneVerificationActivity.this).verifyCode(params, userData.verificationCode);
    }

    /**
     * Builds the same request as doVerifyCode, minus the verification code, and sends it to
     * resendCode.
     */
    public void doResendCode(){
        UserData userData = new UserData();
        userData.gameKey = PrefUtils.getGameKey(InputPhoneVerificationActivity.this);
        userData.timestamp = new QeonUtils().countTimestamp(InputPhoneVerificationActivity.this);
        userData.phoneNumber = PrefUtils.getPhone(InputPhoneVerificationActivity.this);
        if(PrefUtils.getPhoneState(InputPhoneVerificationActivity.this).equalsIgnoreCase(QeonConstans.STATE_PHONE_REGISTER))
            userData.actionType = "33";
        else if(PrefUtils.getPhoneState(InputPhoneVerificationActivity.this).equalsIgnoreCase(QeonConstans.STATE_PHONE_FORGOT_PASSWORD))
            userData.actionType = "42";

        String checkSum = new QeonUtils().generateChecksum(userData.addDelimiter());
        HashMap<String, String> params = userData.generateHashMap();
        params.put("checksum", checkSum);

        new APIHelper(InputPhoneVerificationActivity.this).resendCode(params);
    }
}
