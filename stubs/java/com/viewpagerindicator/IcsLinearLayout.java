package com.viewpagerindicator;

import android.content.Context;
import android.content.res.TypedArray;
import android.widget.LinearLayout;

/**
 * Stand-in for ViewPagerIndicator 2.4.1's IcsLinearLayout (the apklib's own file is left out of
 * the build: its private hasDividerBeforeChildAt clashes with LinearLayout's on current Android).
 * Platform LinearLayout draws dividers since Android 3.0, so this one only takes the divider,
 * showDividers and dividerPadding from the style that the theme attribute names.
 */
class IcsLinearLayout extends LinearLayout {
	private static final int[] LL = new int[] { android.R.attr.divider, android.R.attr.showDividers,
			android.R.attr.dividerPadding };

	public IcsLinearLayout(Context context, int themeAttr) {
		super(context);
		TypedArray a = context.obtainStyledAttributes(null, LL, themeAttr, 0);
		setDividerDrawable(a.getDrawable(0));
		setShowDividers(a.getInteger(1, SHOW_DIVIDER_NONE));
		setDividerPadding(a.getDimensionPixelSize(2, 0));
		a.recycle();
	}
}
