/*
 * Unlike the library's indicator, this one adds setImageLoader and icons loaded by URI, and takes
 * no style from the theme.
 */
package com.viewpagerindicator;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Stand-in for ViewPagerIndicator 2.4.1's IconPageIndicator (the apklib's own file is left out of
 * the build), written from its callers: a scrolling row with one icon per page of an
 * IconPagerAdapter, the current page's icon selected; a tap on an icon opens its page. Icons come
 * from getIconResId, or are loaded from getIconUri through the Universal Image Loader given by
 * setImageLoader.
 */
public class IconPageIndicator extends HorizontalScrollView implements PageIndicator {
	private final LinearLayout mIconsLayout;
	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
	private ImageLoader mImageLoader;
	private int mSelectedIndex;

	public IconPageIndicator(Context context) {
		this(context, null);
	}

	public IconPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		mIconsLayout = new LinearLayout(context);
		addView(mIconsLayout, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setImageLoader(ImageLoader imageLoader) {
		mImageLoader = imageLoader;
	}

	@Override
	public void setViewPager(ViewPager view) {
		if (mViewPager == view)
			return;
		if (mViewPager != null)
			mViewPager.setOnPageChangeListener(null);
		PagerAdapter adapter = view.getAdapter();
		if (adapter == null)
			throw new IllegalStateException("ViewPager does not have adapter instance.");
		mViewPager = view;
		view.setOnPageChangeListener(this);
		notifyDataSetChanged();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	@Override
	public void notifyDataSetChanged() {
		mIconsLayout.removeAllViews();
		IconPagerAdapter adapter = (IconPagerAdapter) mViewPager.getAdapter();
		int count = adapter.getCount();
		for (int i = 0; i < count; i++) {
			ImageView icon = new ImageView(getContext());
			// icons take the row's height, their width following their shape
			icon.setAdjustViewBounds(true);
			final int page = i;
			icon.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setCurrentItem(page);
				}
			});
			int resId = adapter.getIconResId(i);
			if (resId != 0)
				icon.setImageResource(resId);
			else if (mImageLoader != null && adapter.getIconUri(i) != null)
				mImageLoader.displayImage(adapter.getIconUri(i), icon);
			mIconsLayout.addView(icon, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		if (mSelectedIndex >= count)
			mSelectedIndex = count - 1;
		setCurrentItem(mSelectedIndex);
		requestLayout();
	}

	@Override
	public void setCurrentItem(int item) {
		if (mViewPager == null)
			throw new IllegalStateException("ViewPager has not been bound.");
		mSelectedIndex = item;
		mViewPager.setCurrentItem(item);
		for (int i = 0; i < mIconsLayout.getChildCount(); i++) {
			View child = mIconsLayout.getChildAt(i);
			boolean selected = i == item;
			child.setSelected(selected);
			// Scrolls at once, unlike the library, which posts the scroll so it runs after layout;
			// before layout the icon's offsets are still 0.
			if (selected)
				smoothScrollTo(child.getLeft() - (getWidth() - child.getWidth()) / 2, 0);
		}
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mListener != null)
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
	}

	@Override
	public void onPageSelected(int position) {
		setCurrentItem(position);
		if (mListener != null)
			mListener.onPageSelected(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null)
			mListener.onPageScrollStateChanged(state);
	}
}
