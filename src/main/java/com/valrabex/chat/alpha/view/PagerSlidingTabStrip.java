/*
 * Horizontal tab row kept in step with a ViewPager. setViewPager moves the single page listener
 * onto the new pager and calls notifyDataSetChanged, which builds one tab per adapter page and
 * marks the current tab as selected. While the pager scrolls, the listener records the page and
 * offset, centres the tab and redraws. onDraw then paints a bottom divider and an underline
 * blended between the current tab and the next one. notifyDataSetChanged needs a pager to be set.
 */
package com.valrabex.chat.alpha.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.valrabex.chat.alpha.util.QeonUtils;

/**
 * Tab row for a ViewPager: one tab per page (title, icon, or avatar and title), an underline
 * that follows the pager as it scrolls, and a tap on a tab selects its page. With scrolling
 * disabled the tabs share the width equally.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

	public interface IconTabProvider {
		int getPageIconResId(int position);
	}

	public interface DynamicTitleIconTabProvider {
		String getPageUri(int position);
	}

	private final LinearLayout tabsContainer;
	private final Paint indicatorPaint = new Paint();
	private final Paint dividerPaint = new Paint();
	private ViewPager pager;
	/**
	 * Index of the page the pager is scrolling from; onDraw puts the underline under this tab.
	 */
	private int currentPosition;
	/**
	 * Fraction from 0 to 1 of the way toward the next page; 0 when the pager is at rest.
	 */
	private float currentOffset;
	private boolean scrollingEnabled = true;
	private final int indicatorHeight;
	private final int tabPadding;
	private final int avatarSize;

	/**
	 * A single listener instance, so that setViewPager can detach it from the pager it replaces.
	 */
	private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			currentPosition = position;
			currentOffset = positionOffset;
			scrollToChild(position, positionOffset);
			invalidate();
		}

		@Override
		public void onPageSelected(int position) {
			updateSelection(position);
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				// At rest the strip snaps to the pager's current item and clears any leftover
				// offset, so the underline sits exactly under one tab.
				currentPosition = pager.getCurrentItem();
				currentOffset = 0;
				scrollToChild(currentPosition, 0);
				invalidate();
			}
		}
	};

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Stretching the container to the viewport width lets the weighted tabs share the full
		// width when scrolling is off.
		setFillViewport(true);
		// A ViewGroup skips onDraw unless this flag is cleared, and onDraw paints the underline.
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);
		tabsContainer = new LinearLayout(context);
		tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		tabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(tabsContainer);
		indicatorHeight = dp(3);
		tabPadding = dp(16);
		avatarSize = dp(32);
		indicatorPaint.setColor(Color.rgb(0xcc, 0x1f, 0x1f));
		dividerPaint.setColor(Color.argb(0x1a, 0, 0, 0));
	}

	private int dp(int v) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
	}

	public void setViewPager(ViewPager pager) {
		// The adapter is required because notifyDataSetChanged reads its page count and titles.
		if (pager.getAdapter() == null)
			throw new IllegalStateException("ViewPager does not have adapter instance.");
		// Detaching from the previous pager stops two pagers from driving the same strip.
		if (this.pager != null)
			this.pager.removeOnPageChangeListener(pageListener);
		this.pager = pager;
		pager.addOnPageChangeListener(pageListener);
		notifyDataSetChanged();
	}

	public void setScrollingEnabled(boolean enabled) {
		scrollingEnabled = enabled;
		if (pager != null)
			notifyDataSetChanged();
	}

	/**
	 * Rebuilds the tabs from the pager's adapter.
	 */
	public void notifyDataSetChanged() {
		tabsContainer.removeAllViews();
		int count = pager.getAdapter().getCount();
		for (int i = 0; i < count; i++) {
			View tab;
			// The checks run in this order, so an adapter that implements both providers gets icon
			// tabs.
			if (pager.getAdapter() instanceof IconTabProvider) {
				ImageView icon = new ImageView(getContext());
				icon.setImageResource(((IconTabProvider) pager.getAdapter()).getPageIconResId(i));
				tab = icon;
			} else if (pager.getAdapter() instanceof DynamicTitleIconTabProvider) {
				LinearLayout box = new LinearLayout(getContext());
				box.setOrientation(LinearLayout.HORIZONTAL);
				box.setGravity(Gravity.CENTER_VERTICAL);
				ImageView avatar = new ImageView(getContext());
				avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
				String uri = ((DynamicTitleIconTabProvider) pager.getAdapter()).getPageUri(i);
				// The avatar loads asynchronously and only for a non-empty uri; otherwise it stays
				// blank next to the title.
				if (uri != null && uri.length() > 0)
					ImageLoader.getInstance().displayImage(uri, avatar, QeonUtils.opt);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(avatarSize, avatarSize);
				lp.rightMargin = dp(6);
				box.addView(avatar, lp);
				box.addView(titleView(i));
				tab = box;
			} else {
				tab = titleView(i);
			}
			final int position = i;
			tab.setFocusable(true);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					pager.setCurrentItem(position);
				}
			});
			tab.setPadding(tabPadding, 0, tabPadding, 0);
			// With scrolling, tabs take their own width and may overflow the strip. Without
			// scrolling, each tab gets zero width and weight 1, so three tabs in 360 px get 120 px
			// each.
			LinearLayout.LayoutParams params = scrollingEnabled
					? new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT)
					: new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f);
			tabsContainer.addView(tab, params);
		}
		currentPosition = pager.getCurrentItem();
		currentOffset = 0;
		updateSelection(currentPosition);
		// Tab positions are known only after layout, so the first scroll to the current tab is
		// posted to run afterwards.
		post(new Runnable() {
			@Override
			public void run() {
				scrollToChild(currentPosition, 0);
			}
		});
	}

	private TextView titleView(int position) {
		TextView title = new TextView(getContext());
		CharSequence text = pager.getAdapter().getPageTitle(position);
		title.setText(text == null ? "" : text);
		title.setGravity(Gravity.CENTER);
		title.setSingleLine();
		return title;
	}

	private void updateSelection(int position) {
		for (int i = 0; i < tabsContainer.getChildCount(); i++)
			tabsContainer.getChildAt(i).setSelected(i == position);
	}

	private void scrollToChild(int position, float offset) {
		View tab = tabsContainer.getChildAt(position);
		if (tab == null)
			return;
		// The target point moves from this tab toward the next one. For a tab at left 200 and
		// width 100 with offset 0.5, x is 250; in a 400 px strip it scrolls to 250 - 150 = 100.
		int x = tab.getLeft() + (int) (offset * tab.getWidth());
		// keep the selected tab in the middle
		smoothScrollTo(x - (getWidth() - tab.getWidth()) / 2, 0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// With scrolling disabled the strip neither intercepts nor handles drags, but taps still
		// reach the tab views.
		return scrollingEnabled && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return scrollingEnabled && super.onTouchEvent(ev);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		View tab = tabsContainer.getChildAt(currentPosition);
		if (isInEditMode() || tab == null)
			return;
		int height = getHeight();
		float left = tab.getLeft();
		float right = tab.getRight();
		View next = tabsContainer.getChildAt(currentPosition + 1);
		if (currentOffset > 0f && next != null) {
			// Linear blend between the two tabs: with offset 0.25, a left edge of 0 and a next
			// left edge of 120, the underline starts at 30.
			left = currentOffset * next.getLeft() + (1f - currentOffset) * left;
			right = currentOffset * next.getRight() + (1f - currentOffset) * right;
		}
		// The divider spans the whole tab row, including the part scrolled out of view.
		canvas.drawRect(0, height - dp(1), tabsContainer.getWidth(), height, dividerPaint);
		canvas.drawRect(left, height - indicatorHeight, right, height, indicatorPaint);
	}
}
