/*
 * A Button that switches itself and a separate label TextView between a connected look and a
 * not-connected look. Each state method sets the label's text and color, sets the button's left
 * icon and background, and then sets the two flags so that exactly one of them is true. The caller
 * passes a Context, used for theme-aware resource lookups on API 23 and up, and the label
 * TextView, which is not part of the button.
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
public class ButtonFacebook extends Button {
    /**
     * Both flags start false, so the button is in neither state until a state method runs; only
     * the two setters below write them.
     */
    private boolean mIsConnected = false;
    private boolean mIsNotConnected = false;

    public ButtonFacebook(Context context) {
        super(context);
    }

    public ButtonFacebook(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ButtonFacebook(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * This sets only the flag and changes nothing on screen; call setConnectedState to change the
     * look as well.
     */
    public void setConnected(boolean isConnected) {
        mIsConnected = isConnected;
    }

    public void setNotConnected(boolean isNotConnected) {
        mIsNotConnected = isNotConnected;
    }

    /**
     * txtView must be non-null; it gets the connected text and the bg_facebook color. Calling this
     * again changes nothing, because each call overwrites the text, drawables and flags.
     */
    public void setConnectedState(Context context, TextView txtView) {
        txtView.setText(R.string.text_connected);
        // The icon goes in the left slot only. The three zeros clear the top, right and bottom
        // drawables, and intrinsic bounds keeps the icon at its own size.
        this.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_connect_fb_connected,
                0, 0, 0);
        // Which call sets the background depends on the API level. From API 16 on, setBackground
        // runs last, so its drawable is the one that stays. On API 23, for example, setBackground
        // replaces the themed drawable set just before it.
        if (Build.VERSION.SDK_INT < 16) {
            if (Build.VERSION.SDK_INT >= 23) {
                this.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.button_facebook_state_connected, context.getTheme()));
            } else {
                this.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.button_facebook_state_connected));
            }
        } else {
            if (Build.VERSION.SDK_INT >= 23) {
                this.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.button_facebook_state_connected, context.getTheme()));
            }
            this.setBackground(getResources().getDrawable(R.drawable.button_facebook_state_connected));
        }

        // The getColor overload that takes a Theme exists from API 23; older levels use the
        // one-argument form.
        if (Build.VERSION.SDK_INT >= 23) {
            txtView.setTextColor(getResources().getColor(R.color.bg_facebook, context.getTheme()));
        } else {
            txtView.setTextColor(getResources().getColor(R.color.bg_facebook));
        }
        // setElevation exists from API 21. Zero elevation removes the raised shadow in the
        // connected look, and older levels keep their default.
        if (Build.VERSION.SDK_INT >= 21) {
            this.setElevation(0);
        }
        setConnected(true);
        setNotConnected(false);
    }

    /**
     * Restores the connect text, the plain icon, the normal background and white text. Elevation
     * is not reset, so after a switch back from setConnectedState the button stays at zero
     * elevation.
     */
    public void setNotConnectedState(Context context, TextView txtView) {
        txtView.setText(R.string.text_connect_with_facebook);
        this.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_connect_fb, 0, 0, 0);
        if (Build.VERSION.SDK_INT < 16) {
            if (Build.VERSION.SDK_INT >= 23) {
                this.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.button_facebook_state_normal, context.getTheme()));
            } else {
                this.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.button_facebook_state_normal));
            }
        } else {
            if (Build.VERSION.SDK_INT >= 23) {
                this.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.button_facebook_state_normal, context.getTheme()));
            }
            this.setBackground(getResources().getDrawable(R.drawable.button_facebook_state_normal));
        }

        if (Build.VERSION.SDK_INT >= 23) {
            txtView.setTextColor(getResources().getColor(R.color.white, context.getTheme()));
        } else {
            txtView.setTextColor(getResources().getColor(R.color.white));
        }
        setNotConnected(true);
        setConnected(false);
    }
}
