package com.valrabex.chat.alpha.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Chat background: keeps the tallest height it has been given, so the picture neither shrinks
 * nor moves when the soft keyboard narrows the window; the parent clips the rest.
 */
public class BackgroundView extends ImageView {

	private int maxHeight;
	private int lastWidth;

	public BackgroundView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.CENTER_CROP);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int w = getMeasuredWidth();
		int h = getMeasuredHeight();
		// a new width means a rotation: start over
		if (w != lastWidth) {
			lastWidth = w;
			maxHeight = 0;
		}
		maxHeight = Math.max(maxHeight, h);
		setMeasuredDimension(w, maxHeight);
	}
}
