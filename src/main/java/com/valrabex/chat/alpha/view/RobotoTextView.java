/*
 * Every constructor applies one Roboto typeface. It is read from assets on first use and kept in a
 * static field that RobotoEditText also uses.
 */
package com.valrabex.chat.alpha.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView in Roboto Regular, read once from assets/fonts/Roboto-Regular.ttf.
 */
public class RobotoTextView extends TextView {

	/**
	 * Static, so the font file is read once per process rather than once per view.
	 */
	private static Typeface roboto;

	public RobotoTextView(Context context) {
		super(context);
		init(context);
	}

	public RobotoTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public RobotoTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		if (!isInEditMode())
			setTypeface(getRoboto(context));
	}

	/**
	 * Package-private so that RobotoEditText can share the same cached typeface.
	 */
	static Typeface getRoboto(Context context) {
		if (roboto == null)
			roboto = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
		return roboto;
	}
}
