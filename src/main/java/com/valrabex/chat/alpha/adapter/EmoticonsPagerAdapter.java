/*
 * Builds the pages of the emoticon picker from a list whose entries are either an Emoji, which
 * yields a page of every non-blank built-in emoji, or a StampCategoryEntity, which yields a page
 * of that category's stamps read through StampEntityManager. instantiateItem creates a GridView
 * with its own EmoticonsGridAdapter for each page, all sharing one KeyClickListener, adds it to
 * the ViewPager and uses the page view as its key. The icon methods give the tab icons: a drawable
 * for the first tab and a remote icon URL for the others.
 */
package com.valrabex.chat.alpha.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;

import com.valrabex.chat.alpha.R;
import com.valrabex.chat.alpha.activity.QeonChatActivity;
import com.valrabex.chat.alpha.daogenerator.StampCategoryEntity;
import com.valrabex.chat.alpha.daogenerator.StampEntity;
import com.valrabex.chat.alpha.daomanager.StampEntityManager;
import com.valrabex.chat.alpha.model.Emoji;
import com.valrabex.chat.alpha.util.Utils;
import com.viewpagerindicator.IconPagerAdapter;

import java.util.ArrayList;

public class EmoticonsPagerAdapter extends PagerAdapter implements
		IconPagerAdapter {

	/**
	 * One entry per page; only its type and, for stamps, its category id are read.
	 */
	ArrayList<Object> emoji;

	QeonChatActivity mActivity;
	Context context;

	EmoticonsGridAdapter.KeyClickListener mListener;
	public EmoticonsPagerAdapter(QeonChatActivity activity,
			ArrayList<Object> Emoji, EmoticonsGridAdapter.KeyClickListener listener, Context context) {
		this.emoji = Emoji;
		mActivity = activity;
		mListener = listener;
		this.context = context;

	}

	@Override
	public int getCount() {
		return emoji.size();
	}

	@Override
	public Object instantiateItem(View container, int position) {
		View layout = mActivity.getLayoutInflater().inflate(
				R.layout.emoticons_grid, null);
		GridView grid = (GridView) layout.findViewById(R.id.emoticons_grid);

		// The adapter holds this same list, so filling it and calling notifyDataSetChanged is
		// enough to show the items.
		ArrayList<Object> emojies = new ArrayList<Object>();

		EmoticonsGridAdapter adapter = new EmoticonsGridAdapter(
				mActivity.getApplicationContext(), emojies, mListener);

		grid.setAdapter(adapter);

		Object obj = emoji.get(position);

		if (obj instanceof Emoji) {
			grid.setHorizontalSpacing((int) Utils.convertDpToPixels(2, context));
			grid.setVerticalSpacing((int) Utils.convertDpToPixels(2, context));

			grid.setColumnWidth((int) Utils.convertDpToPixels(42, context));
			grid.setPadding(
					(int) Utils.convertDpToPixels(5, context),
					(int) Utils.convertDpToPixels(5, context),
					(int) Utils.convertDpToPixels(5, context),
					(int) Utils.convertDpToPixels(5, context));

			emojies.clear();

			// The Emoji entry is only a marker: the page is rebuilt from index 0 up to the emoji
			// count, skipping blank ones.
			int count = Emoji.getEmojiListCount(context);
			for (int i = 0; i < count; i++) {
				Emoji emoji = new Emoji(context, i);
				if (!emoji.isBlank())
					emojies.add(emoji);
			}

			adapter.setItems(emojies);
			adapter.notifyDataSetChanged();
		} else if (obj instanceof StampCategoryEntity) {
			// Stamp cells are wider, 80dp against 42dp for emoji, with 8dp padding and spacing
			// instead of 5dp and 2dp.
			grid.setColumnWidth((int) Utils.convertDpToPixels(80, context));
			grid.setPadding((int) Utils.convertDpToPixels(8, context),
					(int) Utils.convertDpToPixels(8, context),
					(int) Utils.convertDpToPixels(8, context),
					(int) Utils.convertDpToPixels(8, context));
			grid.setHorizontalSpacing((int) Utils.convertDpToPixels(8, context));
			grid.setVerticalSpacing((int) Utils.convertDpToPixels(8, context));

			StampCategoryEntity sc = ((StampCategoryEntity) obj);
			emojies.clear();
			ArrayList<StampEntity> items = StampEntityManager.get(context)
					.getAllStampInStampCategoryId(sc.getId_category());
			emojies.addAll(items);
			adapter.setItems(emojies);
			adapter.notifyDataSetChanged();
		}

		
		ViewPager pager = ((ViewPager) container);
		pager.addView(layout);
		

		// Returned as the page key; isViewFromObject matches it by identity and destroyItem
		// removes it.
		return layout;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);

	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public int getIconResId(int index) {

		switch (index) {
		case 0:
			return R.drawable.ic_tab_emoji;
		default:
			break;
		}
		// Tabs after the first have no icon resource and rely on getIconUri.
		return 0;
	}

	@Override
	public String getIconUri(int index) {
		// Every page after the first must hold a StampCategoryEntity for this cast to succeed; the
		// first tab gets no URL.
		if (index > 0)
			return ((StampCategoryEntity) emoji.get(index)).getUrl_tabicon();
		else
			return null;
	}
}
