/*
 * A TextWatcher that passes every onTextChanged call on to a TextWatcherListener, together with
 * the watched EditText and the text as a String; the before-change and after-change callbacks do
 * nothing.
 */
package com.valrabex.chat.alpha.view;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class RedeemTextWatcher implements TextWatcher {
    private final EditText mEditText;
    private final TextWatcherListener mListener;

    /**
     * Receives the watched view, the text both as a String and as a CharSequence, and the start
     * and counts given to TextWatcher.onTextChanged.
     */
    public interface TextWatcherListener {
        void onTextChanged(EditText view, String sText, CharSequence text, int start, int lengthBefore, int lengthAfter);
    }

    public RedeemTextWatcher(EditText editText, TextWatcherListener listener) {
        mEditText = editText;
        mListener = listener;
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        mListener.onTextChanged(mEditText, text.toString(), text, start, lengthBefore, lengthAfter);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
