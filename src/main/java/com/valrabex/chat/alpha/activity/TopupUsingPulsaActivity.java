/*
 * Lets the user buy phone credit for a number by choosing a carrier and a denomination from lists
 * the server sends back. onCreate registers with EventBus and requests the denomination catalogue.
 * onEvent stores the reply in packet and builds the carrier labels that the selection dialogs
 * read. topup() checks the three fields and maps the chosen labels back to carrier and
 * denomination items. It then sends the request and disables the button, and onEvent handles the
 * result by resetting the form or showing a warning.
 */
package com.valrabex.chat.alpha.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;
import com.valrabex.chat.alpha.R;
import com.valrabex.chat.alpha.daogenerator.UserEntity;
import com.valrabex.chat.alpha.daomanager.UserEntityManager;
import com.valrabex.chat.alpha.helper.TopupHelper;
import com.valrabex.chat.alpha.util.QPocketThemeElementsList;
import com.valrabex.chat.alpha.util.QeonUtils;
import com.calmevio.qeon.packet.QeonTopupStanza;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TopupUsingPulsaActivity extends QeonChatActivity implements View.OnClickListener {
    Context context;

    TextView txtQash;
    TextView txtWarning;
    EditText etPhoneNumber;
    EditText etDenom;
    EditText etCarrier;
    Button btnTopup;
    ProgressBar loadingTopup;

    /**
     * Red is the idle look of the top-up button and black the look while a request is pending;
     * onEvent switches back to red.
     */
    StateListDrawable statesRed;
    StateListDrawable statesBlack;

    /**
     * Latest denomination catalogue from the server, or null until the first reply arrives.
     * showDenom and topup() look up carriers and denominations in it.
     */
    QeonTopupStanza packet;

    /**
     * Carrier labels in the same order as packet's carrier list. The dialog listener indexes this
     * array with the tapped position.
     */
    CharSequence[] char_carriers;
    CharSequence[] char_denoms;

    @Override
    protected void onResume() {
        super.onResume();
        refreshScreen();
    }

    private void refreshScreen() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.topup_via_pulsa);
        AppsFlyerLib.getInstance().sendDeepLinkData(this);
        LinearLayout backgroundHeader = (LinearLayout) findViewById(R.id.header_layout);
        // View.setBackground only exists from API 16 (Jelly Bean), so older devices fall back to
        // the deprecated setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
            backgroundHeader.setBackgroundDrawable(QPocketThemeElementsList.get(this).getBackground_coverqash());
        else
            backgroundHeader.setBackground(QPocketThemeElementsList.get(this).getBackground_coverqash());
        // Registration comes before the catalogue request so its reply can reach onEvent;
        // onDestroy unregisters.
        EventBus.getDefault().register(this);
        getSupportActionBar().setTitle(getResources().getString(R.string.GlossGeneralTopUp));
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The catalogue comes back through onEvent with status REQUEST_STATUS_TOPUP_GET_DENOM,
        // which fills packet and char_carriers.
        TopupHelper.topupGetDenom();
        context = this;
        // StateListDrawable uses the first state set that matches, so pressed and focused come
        // first, then disabled, with the empty set last as the fallback.
        statesRed = new StateListDrawable();
        statesRed.addState(new int[]{android.R.attr.state_pressed},
                QPocketThemeElementsList.get((Activity) context).getButton_red_pressed());
        statesRed.addState(new int[]{android.R.attr.state_focused},
                QPocketThemeElementsList.get((Activity) context).getButton_red_pressed());
        // A negated attribute matches when the state is absent, so this drawable shows while the
        // button is disabled.
        statesRed.addState(new int[]{-android.R.attr.state_enabled},
                QPocketThemeElementsList.get((Activity) context).getButton_red_disable());
        statesRed.addState(new int[]{},
                QPocketThemeElementsList.get((Activity) context).getButton_red_normal());

        statesBlack = new StateListDrawable();
        statesBlack.addState(new int[]{android.R.attr.state_pressed},
                QPocketThemeElementsList.get((Activity) context).getButton_black_pressed());
        statesBlack.addState(new int[]{android.R.attr.state_focused},
                QPocketThemeElementsList.get((Activity) context).getButton_black_pressed());
        statesBlack.addState(new int[]{-android.R.attr.state_enabled},
                QPocketThemeElementsList.get((Activity) context).getButton_black_disable());
        statesBlack.addState(new int[]{},
                QPocketThemeElementsList.get((Activity) context).getButton_black_normal());

        txtQash = (TextView) findViewById(R.id.txtQash);
        txtWarning = (TextView) findViewById(R.id.txtWarning);
        etPhoneNumber = (EditText) findViewById(R.id.phoneNumber);
        etDenom = (EditText) findViewById(R.id.etnominal);
        etCarrier = (EditText) findViewById(R.id.etcarrier);
        loadingTopup = (ProgressBar) findViewById(R.id.loadingTopup);
        // Both fields are not focusable, so a tap reaches onClick and opens a selection dialog
        // instead of the keyboard.
        etDenom.setFocusable(false);
        etCarrier.setFocusable(false);

        UserEntity user = UserEntityManager.get(context).getOwnerProfile();
        // The balance is stored as a string. Null or empty shows "0"; otherwise it is parsed as a
        // long and formatted with stringPriceWithDot.
        if (user.getUser_qash() == null || user.getUser_qash().equals("")) {
            txtQash.setText("0");
        } else {
            txtQash.setText(QeonUtils.stringPriceWithDot(Long.parseLong(user.getUser_qash())));
        }

        etCarrier.setOnClickListener(this);
        etDenom.setOnClickListener(this);

        //setting button do topup
        btnTopup = (Button) findViewById(R.id.btnTopup);
        btnTopup.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                topup();
            }
        });
    }

    private void showCarrier() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Carrier");
        builder.setItems(char_carriers, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                etCarrier.setText(char_carriers[item]);
                // Denominations belong to a carrier, so a value picked for the previous carrier is
                // cleared.
                etDenom.setText("");
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Lists the denomination labels of every carrier whose label matches the carrier field,
     * ignoring case. Before the catalogue arrives it returns without showing anything.
     */
    private void showDenom() {
        if (packet == null) return;
        ArrayList<String> data = new ArrayList<String>();
        ArrayList<QeonTopupStanza.Item> arrC = packet.getListCarrier();
        for (int j = 0; j < arrC.size(); j++) {
            if (arrC.get(j).getLabel_carrier().equalsIgnoreCase(etCarrier.getText().toString())) {
                ArrayList<QeonTopupStanza.Item.Denom> arrD = arrC.get(j).getListDenom();
                for (int i = 0; i < arrD.size(); i++) {
                    data.add(arrD.get(i).getLabel_denom());
                }
            }
        }

        // Kept in a field so the click listener below indexes the same array the dialog displays.
        char_denoms = data.toArray(new CharSequence[data.size()]);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Denom");
        builder.setItems(char_denoms, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                etDenom.setText(char_denoms[item]);
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Checks the phone, carrier and denomination fields in that order. The first empty one gets
     * its own warning and nothing is sent.
     */
    private void topup() {
        if (etPhoneNumber.getText().toString().equals("")) {
            txtWarning.setText(getResources().getString(R.string.GlossTextErrorPulsaTopUpPhone));
            txtWarning.setVisibility(View.VISIBLE);
            etPhoneNumber.requestFocus();
        } else if (etCarrier.getText().toString().equals("")) {
            txtWarning.setText(getResources().getString(R.string.GlossTextErrorPulsaTopUpCarrier));
            txtWarning.setVisibility(View.VISIBLE);
        } else if (etDenom.getText().toString().equals("")) {
            txtWarning.setText(getResources().getString(R.string.GlossTextErrorPulsaTopUpNominal));
            txtWarning.setVisibility(View.VISIBLE);
        } else {
            txtWarning.setText("");
            loadingTopup.setVisibility(View.VISIBLE);
            btnTopup.setText(getResources().getString(R.string.GlossButtonProcessing));
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                btnTopup.setBackgroundDrawable(statesBlack);
            else
                btnTopup.setBackground(statesBlack);
            // The button stays disabled while a request is pending. Either reply in onEvent
            // re-enables it and restores the red style.
            btnTopup.setEnabled(false);
            txtWarning.setVisibility(View.GONE);
            QeonTopupStanza.Item carrier = null;
            QeonTopupStanza.Item.Denom denom = null;
            // The carrier matches by label, ignoring case. The denomination label matches after
            // spaces and hyphens are removed from both sides, also ignoring case. For example,
            // "Pulsa 10-K" and "pulsa10k" both reduce to the same letters and match. Because the
            // loops do not stop early, the last match wins.
            ArrayList<QeonTopupStanza.Item> arrC = packet.getListCarrier();
            for (int j = 0; j < arrC.size(); j++) {
                if (arrC.get(j).getLabel_carrier().equalsIgnoreCase(etCarrier.getText().toString())) {
                    carrier = arrC.get(j);
                    ArrayList<QeonTopupStanza.Item.Denom> arrD = arrC.get(j).getListDenom();
                    for (int i = 0; i < arrD.size(); i++) {
                        if (arrD.get(i).getLabel_denom().replace(" ", "").replace("-", "").equalsIgnoreCase(etDenom.getText().toString().replace(" ", "").replace("-", ""))) {
                            denom = arrD.get(i);
                        }
                    }
                }
            }

            // The request uses the carrier's name and the denomination's nominal value, not the
            // labels shown to the user.
            if (carrier != null && denom != null) {
                Map<String, Object> eventValue = new HashMap<String, Object>();
                eventValue.put("af_param_1", "topup_with_carrier");
                AppsFlyerLib.getInstance().trackEvent(getApplicationContext(), "topup_with_carrier", eventValue);
                TopupHelper.topupCarrier(carrier.getName_carrier(), denom.getNominal_denom(), etPhoneNumber.getText().toString());
            } else {
                txtWarning.setText("Something error, please try again later");
            }
        }
    }

    /**
     * EventBus calls this with any posted object, so it filters for QeonTopupStanza and then
     * branches on the request status string.
     */
    public void onEvent(Object obj) {
        if (obj instanceof QeonTopupStanza) {
            QeonTopupStanza packet = (QeonTopupStanza) obj;
            if (packet.getRequest_status().equalsIgnoreCase(QeonUtils.REQUEST_STATUS_TOPUP_GET_DENOM)) {
                // Replaces the catalogue each time a denomination reply arrives. Later dialogs and
                // top-up lookups use the newest list.
                this.packet = (QeonTopupStanza) obj;
                ArrayList<String> data = new ArrayList<String>();
                ArrayList<QeonTopupStanza.Item> arrC = this.packet.getListCarrier();
                for (int i = 0; i < arrC.size(); i++) {
                    data.add(arrC.get(i).getLabel_carrier());
                }
                char_carriers = data.toArray(new CharSequence[data.size()]);
            } else if (packet.getRequest_status().equalsIgnoreCase(QeonUtils.REQUEST_STATUS_TOPUP_CARRIER)) {
                if (packet.getError() == null) {
                    String instructions = "";
                    // Instructions arrive as one string separated by "#;" and become numbered HTML
                    // lines. For example, "Dial A#;Send B" becomes "<br>1. Dial
                    // A</br><br></br><br>2. Send B</br><br></br>".
                    String[] instructionslist = packet.getInstruction().split("#;");
                    for (int i = 0; i < instructionslist.length; i++) {
                        String number = String.valueOf(i + 1);
                        instructions += "<br>" + number + ". " + instructionslist[i] + "</br><br></br>";
                    }
                    toTopupViaPulsaSuccessView(etPhoneNumber.getText().toString(), etCarrier.getText().toString(), etDenom.getText().toString(), instructions);

                    // EventBus calls onEvent on the thread that posted the event, so view changes
                    // are moved onto the UI thread.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            // After a successful top-up the form is cleared and the button returns
                            // to its idle text, red style and enabled state for the next purchase.
                            etPhoneNumber.setText("");
                            etDenom.setText("");
                            etCarrier.setText("");
                            loadingTopup.setVisibility(View.GONE);
                            btnTopup.setText(getResources().getString(R.string.GlossButtonTopUp));
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                                btnTopup.setBackgroundDrawable(statesRed);
                            else
                                btnTopup.setBackground(statesRed);

                            btnTopup.setEnabled(true);
                            txtWarning.setVisibility(View.GONE);
                        }
                    });
                } else if (packet.getError() != null) {
                    // On failure the entered values are kept so the user can retry. Only the
                    // warning, spinner and button are reset.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            txtWarning.setText("Sorry, Something Error, Try Again Later");
                            txtWarning.setVisibility(View.VISIBLE);
                            loadingTopup.setVisibility(View.GONE);
                            btnTopup.setText(getResources().getString(R.string.GlossButtonTopUp));
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                                btnTopup.setBackgroundDrawable(statesRed);
                            else
                                btnTopup.setBackground(statesRed);
                            btnTopup.setEnabled(true);
                        }
                    });
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops events from reaching this activity once it is destroyed.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onBackPressed() {
        // Back acts like Up. If the parent belongs to another task, the back stack is rebuilt with
        // TaskStackBuilder; otherwise NavUtils returns to the existing parent.
        Intent upIntent = NavUtils.getParentActivityIntent(this);
        if (NavUtils.shouldUpRecreateTask(this, upIntent)) {
            TaskStackBuilder.create(this).addNextIntentWithParentStack(upIntent).startActivities();
        } else {
            NavUtils.navigateUpTo(this, upIntent);
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Matches the clicked view by identity. The top-up button has its own listener and never
        // reaches this method.
        if (v == etCarrier) showCarrier();
        else if (v == etDenom) showDenom();
    }
}
