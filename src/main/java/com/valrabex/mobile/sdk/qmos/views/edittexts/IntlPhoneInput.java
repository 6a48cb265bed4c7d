/*
 * An Android EditText subclass with no behaviour of its own. Each constructor passes its arguments
 * to the matching EditText constructor, so it can be built from code or inflated from XML layouts.
 */
package com.valrabex.mobile.sdk.qmos.views.edittexts;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class IntlPhoneInput extends EditText {
    public IntlPhoneInput(Context context) {
        super(context);
    }

    public IntlPhoneInput(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IntlPhoneInput(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
