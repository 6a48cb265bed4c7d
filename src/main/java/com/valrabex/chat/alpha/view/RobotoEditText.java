/*
 * Text field that sets the shared Roboto typeface from each of its constructors, reusing the
 * instance cached by RobotoTextView.
 */
package com.valrabex.chat.alpha.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * EditText in Roboto Regular, the same typeface as RobotoTextView.
 */
public class RobotoEditText extends EditText {

	public RobotoEditText(Context context) {
		super(context);
		init(context);
	}

	public RobotoEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public RobotoEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * The layout preview skips the asset load and keeps the default typeface.
	 */
	private void init(Context context) {
		if (!isInEditMode())
			setTypeface(RobotoTextView.getRoboto(context));
	}
}
