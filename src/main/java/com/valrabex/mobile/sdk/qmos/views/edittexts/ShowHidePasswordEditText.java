/*
 * Keeps isShowingPassword, the input type and the icon's alpha in step. The constructor hides the
 * text, and a touch released over the right drawable calls showPassword with the opposite state.
 */
package com.valrabex.mobile.sdk.qmos.views.edittexts;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * Password field with an eye icon at its right end: touching the icon shows or hides the text.
 * The icon is dimmed while the password is hidden.
 */
public class ShowHidePasswordEditText extends EditText {

    private boolean isShowingPassword;

    public ShowHidePasswordEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        showPassword(false);
    }

    private void showPassword(boolean show) {
        isShowingPassword = show;
        // Changing the input type resets the cursor, so the selection is saved here and restored
        // afterwards; a field without a selection reports -1 and is left as it is.
        int start = getSelectionStart();
        int end = getSelectionEnd();
        setInputType(InputType.TYPE_CLASS_TEXT | (show ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                : InputType.TYPE_TEXT_VARIATION_PASSWORD));
        if (start >= 0) {
            setSelection(start, end);
        }
        // mutate gives this field its own copy of the drawable, so setting alpha leaves the shared
        // resource unchanged for other views.
        Drawable toggle = getResources().getDrawable(android.R.drawable.ic_menu_view).mutate();
        toggle.setAlpha(show ? 255 : 90);
        setCompoundDrawablesWithIntrinsicBounds(null, null, toggle, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Drawable toggle = getCompoundDrawables()[2];
        if (toggle != null && event.getAction() == MotionEvent.ACTION_UP
                && event.getX() >= getWidth() - getPaddingRight() - toggle.getBounds().width()) {
            showPassword(!isShowingPassword);
            // The release is consumed here, so EditText does not handle this tap.
            return true;
        }
        return super.onTouchEvent(event);
    }
}
