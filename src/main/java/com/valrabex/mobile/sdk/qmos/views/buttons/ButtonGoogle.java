/*
 * A Button that switches itself and a separate label TextView between a connected look and a
 * not-connected look. Each state method sets the label's text and color and the button's left icon
 * and background, then sets the two flags so that exactly one is true. The Context supplies the
 * theme for resource lookups on API 23 and up.
 */
package com.valrabex.mobile.sdk.qmos.views.buttons;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.TextView;

import com.valrabex.mobile.sdk.qmos.R;

public class ButtonGoogle extends Button {
    /**
     * Both flags are false until a state method runs; the setters below are the only code that
     * writes them.
     */
    private boolean mIsConnected = false;
    private boolean mIsNotConnected = false;

    public ButtonGoogle(Context context) {
        super(context);
    }

    public ButtonGoogle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ButtonGoogle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setConnected(boolean isConnected) {
        mIsConnected = isConnected;
    }

    public void setNotConnected(boolean isNotConnected) {
        mIsNotConnected = isNotConnected;
    }

    /**
     * txtView must be non-null; it gets the connected text in the bg_google color. Repeated calls
     * give the same result, because every value is overwritten.
     */
    public void setConnectedState(Context context, TextView txtView) {
        txtView.setText(R.string.text_connected);
        this.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_connect_google_connected,
                0, 0, 0);
        // From API 16 on, setBackground is the last call, so its drawable is the one that stays.
        // For example, on API 23 the themed drawable set first is replaced straight away.
        if (Build.VERSION.SDK_INT < 16) {
            if (Build.VERSION.SDK_INT >= 23) {
                this.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.button_google_state_connected, context.getTheme()));
            } else {
                this.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.button_google_state_connected));
            }
        } else {
            if (Build.VERSION.SDK_INT >= 23) {
                this.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.button_google_state_connected, context.getTheme()));
            }
            this.setBackground(getResources().getDrawable(R.drawable.button_google_state_connected));
        }
        // Colors are read with the Theme overload from API 23 and with the one-argument getColor
        // below that.
        if (Build.VERSION.SDK_INT >= 23) {
            txtView.setTextColor(getResources().getColor(R.color.bg_google, context.getTheme()));
        } else {
            txtView.setTextColor(getResources().getColor(R.color.bg_google));
        }
        // Zero elevation from API 21 removes the button's shadow while it is connected.
        if (Build.VERSION.SDK_INT >= 21) {
            this.setElevation(0);
        }
        setConnected(true);
        setNotConnected(false);
    }

    /**
     * Puts back the connect-with text and the plain icon and background. The label color comes
     * from bg_connected. Elevation is not restored, so a button flattened by setConnectedState
     * stays flat.
     */
    public void setNotConnectedState(Context context, TextView txtView) {
        txtView.setText(R.string.text_connect_with_google);
        this.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_connect_google, 0, 0, 0);
        if (Build.VERSION.SDK_INT < 16) {
            if (Build.VERSION.SDK_INT >= 23) {
                this.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.button_google_state_normal, context.getTheme()));
            } else {
                this.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.button_google_state_normal));
            }
        } else {
            if (Build.VERSION.SDK_INT >= 23) {
                this.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.button_google_state_normal, context.getTheme()));
            }
            this.setBackground(getResources().getDrawable(R.drawable.button_google_state_normal));
        }
        // The label color here is bg_connected, a different resource from the bg_google used in
        // the connected state.
        if (Build.VERSION.SDK_INT >= 23) {
            txtView.setTextColor(getResources().getColor(R.color.bg_connected, context.getTheme()));
        } else {
            txtView.setTextColor(getResources().getColor(R.color.bg_connected));
        }
        setNotConnected(true);
        setConnected(false);
    }
}
