/*
 * A dialog fragment that shows three sign-in buttons and a close control, and draws each button
 * from a saved per-button state read through PrefUtils. When the view is built, it clears
 * preferences, looks up the views, applies the saved states, and attaches click handlers that
 * start a sign-in through the host QeonActivity or open InputPhoneNumberActivity. Back press,
 * close and dismissal each finish the host activity, mark the login as cancelled in QeonSDKManager
 * and clear the preferences. A connected Facebook or Google state can hide the third row.
 */
package com.valrabex.mobile.sdk.qmos.views.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrabex.mobile.sdk.qmos.R;
import com.valrabex.mobile.sdk.qmos.activity.InputPhoneNumberActivity;
import com.valrabex.mobile.sdk.qmos.activity.QeonActivity;
import com.valrabex.mobile.sdk.qmos.constans.QeonConstans;
import com.valrabex.mobile.sdk.qmos.managers.QeonSDKManager;
import com.valrabex.mobile.sdk.qmos.preferences.PrefUtils;
import com.valrabex.mobile.sdk.qmos.utils.QeonUtils;
import com.valrabex.mobile.sdk.qmos.views.buttons.ButtonFacebook;
import com.valrabex.mobile.sdk.qmos.views.buttons.ButtonGoogle;
import com.valrabex.mobile.sdk.qmos.views.buttons.ButtonOther;

public class LoginDialog extends DialogFragment {
    TextView txtCopyright;

    ButtonFacebook btnLoginFacebook;
    TextView txtLoginFacebook;

    ButtonGoogle btnLoginGoogle;
    TextView txtLoginGoogle;

    ButtonOther btnOthers;
    TextView txtLoginOther;

    /**
     * textOther and txtLoginOther are both found by R.id.txt_other, so both fields refer to the
     * same view.
     */
    TextView textOther;
    View separator;
    ImageView btnClose;
    QeonUtils qeonUtils;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The back handler does not call super, so Back does not simply close the dialog: it
        // finishes the host activity and cancels the login.
        return new Dialog(getActivity(), getTheme()) {

            @Override
            public void onBackPressed() {
                getActivity().finish();
                QeonSDKManager.setOnCancelLogin(true);
                QeonUtils.clearPref(getActivity());
            }
        };
    }

    /**
     * On a configuration change such as rotation, isChangingConfigurations is true, so a recreated
     * dialog does not cancel the login. The null check covers a dismiss that happens after the
     * fragment has left its activity.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (getActivity() != null && !getActivity().isChangingConfigurations()) {
            getActivity().finish();
            QeonSDKManager.setOnCancelLogin(true);
            QeonUtils.clearPref(getActivity());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.login_dialog_fragment, container, false);

        // requestFeature only works before the dialog gets its content, and it gets its content
        // only after onCreateView returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        qeonUtils = new QeonUtils();

        // This runs before the state checks below, so those checks read the preferences after they
        // have been cleared.
        QeonUtils.clearPref(getActivity());

        txtCopyright = (TextView) rootView.findViewById(R.id.txt_copyright);

        txtLoginFacebook = (TextView) rootView.findViewById(R.id.txt_login_facebook);
        txtLoginGoogle = (TextView) rootView.findViewById(R.id.txt_login_google);
        txtLoginOther = (TextView) rootView.findViewById(R.id.txt_other);
        btnLoginFacebook = (ButtonFacebook) rootView.findViewById(R.id.btn_login_facebook);
        btnLoginGoogle = (ButtonGoogle) rootView.findViewById(R.id.btn_login_google);
        btnOthers = (ButtonOther) rootView.findViewById(R.id.btn_others);

        separator = rootView.findViewById(R.id.separator);
        textOther = (TextView) rootView.findViewById(R.id.txt_other);
        btnClose = (ImageView) rootView.findViewById(R.id.btn_close);

        // All views are looked up first, so hideBtnOther can reach separator and textOther when
        // the Facebook or Google check calls it.
        checkStateBtnFacebook();
        checkStateBtnGoogle();
        checkStateBtnOther();

        btnLoginFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String state = PrefUtils.getButtonFacebook(getActivity());
                // A null state counts as disconnected. Any other value, including connected, makes
                // the click do nothing. The cast requires the host to be a QeonActivity.
                if (state == null || state.equalsIgnoreCase(QeonConstans.STATE_DISCONNECTED)) {
                    ((QeonActivity)getActivity()).loginFacebook();
                }
            }
        });

        btnLoginGoogle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String state = PrefUtils.getButtonGoogle(getActivity());
                if (state == null || state.equalsIgnoreCase(QeonConstans.STATE_DISCONNECTED)) {
                    ((QeonActivity)getActivity()).loginGoogle();
                }
            }
        });

        btnOthers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String state = PrefUtils.getButtonOther(getActivity());
                // Unlike the other two handlers, this one accepts every state except connected, so
                // null or any unrecognized value opens phone-number input.
                if (state == null || !state.equalsIgnoreCase(QeonConstans.STATE_CONNECTED)) {
                    Intent intent = new Intent(getActivity(), InputPhoneNumberActivity.class);
                    startActivity(intent);
                }
            }
        });

        // Does the same as Back: finishes the host, sets the cancel flag and clears the
        // preferences.
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
                QeonSDKManager.setOnCancelLogin(true);
                QeonUtils.clearPref(getActivity());
            }
        });

        txtCopyright.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(QeonConstans.url_copyright));
                startActivity(browserIntent);
            }
        });
        return rootView;
    }

    /**
     * The method does nothing until btnLoginFacebook is set. Example: Facebook is connected and
     * getButtonOtherState returns a non-null value other than connected, so the third row is
     * hidden. If that value is null, the row stays visible.
     */
    public void checkStateBtnFacebook() {
        if (btnLoginFacebook != null) {
            String state = PrefUtils.getButtonFacebook(getActivity());
            if (state != null && state.equalsIgnoreCase(QeonConstans.STATE_CONNECTED)) {
                btnLoginFacebook.setConnectedState(getActivity(), txtLoginFacebook);
                String stateOther = PrefUtils.getButtonOtherState(getActivity());
                if (stateOther != null && !stateOther.equalsIgnoreCase(QeonConstans.STATE_CONNECTED)) {
                    hideBtnOther();
                }
            } else {
                btnLoginFacebook.setNotConnectedState(getActivity(), txtLoginFacebook);
            }
        }
    }

    /**
     * This uses the same rule as the Facebook check: Google connected plus a non-null,
     * non-connected other-state hides the third row.
     */
    public void checkStateBtnGoogle() {
        if (btnLoginGoogle != null) {
            String state = PrefUtils.getButtonGoogle(getActivity());
            if (state != null && state.equalsIgnoreCase(QeonConstans.STATE_CONNECTED)) {
                btnLoginGoogle.setConnectedState(getActivity(), txtLoginGoogle);
                String stateOther = PrefUtils.getButtonOtherState(getActivity());
                if (stateOther != null && !stateOther.equalsIgnoreCase(QeonConstans.STATE_CONNECTED)) {
                    hideBtnOther();
                }
            } else {
                btnLoginGoogle.setNotConnectedState(getActivity(), txtLoginGoogle);
            }
        }
    }

    /**
     * Only a case-insensitive match with STATE_CONNECTED gives the connected look; null and every
     * other value give the normal look.
     */
    public void checkStateBtnOther() {
        if (btnOthers != null) {
            String state = PrefUtils.getButtonOther(getActivity());
            if (state != null && state.equalsIgnoreCase(QeonConstans.STATE_CONNECTED)) {
                btnOthers.setConnectedState(getActivity(), txtLoginOther);
            } else {
                btnOthers.setNotConnectedState(getActivity(), txtLoginOther);
            }
        }
    }

    /**
     * INVISIBLE keeps the space in the layout. Since textOther is the txt_other label, the
     * button's label is hidden too. Call this only after the views have been looked up.
     */
    public void hideBtnOther() {
        btnOthers.setVisibility(View.INVISIBLE);
        separator.setVisibility(View.INVISIBLE);
        textOther.setVisibility(View.INVISIBLE);
    }
}
