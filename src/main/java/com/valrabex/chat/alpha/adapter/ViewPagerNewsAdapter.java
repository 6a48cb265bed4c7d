/*
 * Builds one page per news item when the pager asks, adds it to the container and returns the page
 * itself as its key. Because of that, isViewFromObject compares by identity and destroyItem
 * removes that same view.
 */
package com.valrabex.chat.alpha.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.valrabex.chat.alpha.R;
import com.valrabex.chat.alpha.activity.QeonChatActivity;
import com.valrabex.chat.alpha.util.QeonUtils;
import com.calmevio.qeon.packet.QeonNewsStanza.Item;

import java.util.ArrayList;

/**
 * Pages of the featured news: picture and title; a tap opens the article. The list is the
 * caller's own and changes under it, so every page is rebuilt on notifyDataSetChanged.
 */
public class ViewPagerNewsAdapter extends PagerAdapter {

	QeonChatActivity context;
	ArrayList<Item> items;

	public ViewPagerNewsAdapter(QeonChatActivity context, ArrayList<Item> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Inflated with attachToRoot false so the page is added once only, by the addView below.
		View page = LayoutInflater.from(context).inflate(R.layout.app_news_page, container, false);
		ImageView image = (ImageView) page.findViewById(R.id.image);
		TextView title = (TextView) page.findViewById(R.id.txtTitle);

		final Item item = items.get(position);
		title.setText(item.getTitle());
		// A null or empty featured image falls back to the thumbnail; if that is null or empty
		// too, the bundled default is shown.
		String picture = item.getImage_featured() != null && item.getImage_featured().length() > 0
				? item.getImage_featured() : item.getImage_thumb();
		if (picture != null && picture.length() > 0)
			ImageLoader.getInstance().displayImage(picture, image, QeonUtils.optNews);
		else
			image.setImageResource(R.drawable.ic_news_defaultimages_qeon);

		page.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the article by the id of the item captured when this page was built.
				context.toNews(item.getArticle_id());
			}
		});
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
