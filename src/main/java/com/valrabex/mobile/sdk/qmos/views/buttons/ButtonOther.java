/*
 * A Button for a third sign-in choice that switches itself and a separate label TextView between a
 * connected look and a not-connected look. Unlike the other two button types, neither state sets a
 * compound icon, so any icon from the layout stays as it is. Each state method sets the label text
 * and color and the background, then sets the two flags so that exactly one is true.
 */
package com.valrabex.mobile.sdk.qmos.views.buttons;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.TextView;

import com.valrabex.mobile.sdk.qmos.R;

@SuppressLint("AppCompatCustomView")
public class ButtonOther extends Button {
    /**
     * Both flags stay false until setConnectedState or setNotConnectedState runs.
     */
    private boolean mIsConnected = false;
    private boolean mIsNotConnected = false;

    public ButtonOther(Context context) {
        super(context);
    }

    public ButtonOther(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ButtonOther(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setConnected(boolean isConnected) {
        mIsConnected = isConnected;
    }

    public void setNotConnected(boolean isNotConnected) {
        mIsNotConnected = isNotConnected;
    }

    /**
     * txtView must be non-null; it gets the connected text in the bg_qeon color. No compound
     * drawable is touched here.
     */
    public void setConnectedState(Context context, TextView txtView) {
        txtView.setText(R.string.text_connected);
        // From API 16 on, setBackground runs after any earlier call, so its drawable is the one
        // that stays.
        if (Build.VERSION.SDK_INT < 16) {
            if (Build.VERSION.SDK_INT >= 23) {
                this.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.button_other_state_connected, context.getTheme()));
            } else {
                this.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.button_other_state_connected));
            }
        } else {
            if (Build.VERSION.SDK_INT >= 23) {
                this.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.button_other_state_connected, context.getTheme()));
            }
            this.setBackground(getResources().getDrawable(R.drawable.button_other_state_connected));
        }
        // The themed getColor is used from API 23; older levels use the one-argument form.
        if (Build.VERSION.SDK_INT >= 23) {
            txtView.setTextColor(getResources().getColor(R.color.bg_qeon, context.getTheme()));
        } else {
            txtView.setTextColor(getResources().getColor(R.color.bg_qeon));
        }
        // Zero elevation from API 21 flattens the button while it is connected.
        if (Build.VERSION.SDK_INT >= 21) {
            this.setElevation(0);
        }
        setConnected(true);
        setNotConnected(false);
    }

    /**
     * Sets the text_other label, the normal background and white text. Elevation keeps whatever
     * value it had before.
     */
    public void setNotConnectedState(Context context, TextView txtView) {
        txtView.setText(R.string.text_other);
        if (Build.VERSION.SDK_INT < 16) {
            if (Build.VERSION.SDK_INT >= 23) {
                this.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.button_other_state_normal, context.getTheme()));
            } else {
                this.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.button_other_state_normal));
            }
        } else {
            if (Build.VERSION.SDK_INT >= 23) {
                this.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.button_other_state_normal, context.getTheme()));
            }
            this.setBackground(getResources().getDrawable(R.drawable.button_other_state_normal));
        }
        if (Build.VERSION.SDK_INT >= 23) {
            txtView.setTextColor(getResources().getColor(R.color.white, context.getTheme()));
        } else {
            txtView.setTextColor(getResources().getColor(R.color.white));
        }
        // The not-connected flag is set before the connected flag is cleared; at the end of the
        // call only mIsNotConnected is true.
        setNotConnected(true);
        setConnected(false);
    }
}
