/*
 * Binds news stanza items to list rows, each showing title, short description, a formatted date, a
 * thumbnail and an icon for the article type. The backing list can be swapped by reference through
 * setItems or refilled in place through updateData, and only updateData tells the list view to
 * redraw. getView inflates a row once, keeps its child views in a holder stored as the row's tag,
 * and re-binds that holder for every position the row is reused for.
 */
package com.valrabex.chat.alpha.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.valrabex.chat.alpha.R;
import com.valrabex.chat.alpha.activity.QeonChatActivity;
import com.valrabex.chat.alpha.util.QeonUtils;
import com.calmevio.qeon.packet.QeonNewsStanza.Item;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ListNewsAdapter extends BaseAdapter {
	/**
	 * Article type ids, compared as strings against each item's type id in getView; an id matching
	 * none of them gets the update icon.
	 */
	private static final String TECHNICAL = "23";
	private static final String NEWS = "1";
	private static final String EVENTS = "3";
	private static final String UPDATE = "2";
	ArrayList<Item> newsListItem;
	QeonChatActivity context;
	LayoutInflater inflater;

	public ListNewsAdapter(QeonChatActivity context, ArrayList<Item> newsList) {
		this.context = context;
		this.newsListItem = newsList;
	}

	/**
	 * Replaces the backing list without calling notifyDataSetChanged, so the caller must trigger
	 * the redraw.
	 */
	public void setItems(ArrayList<Item> news) {
		this.newsListItem = news;
	}

	@Override
	public int getCount() {
		return newsListItem.size();
	}

	@Override
	public Object getItem(int position) {
		return newsListItem.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Refills the list the adapter already holds instead of replacing it, so other holders of that
	 * list see the new contents; clearing first keeps old items from staying ahead of the new
	 * ones.
	 */
	public void updateData(ArrayList<Item> dataList) {
		newsListItem.clear();
		newsListItem.addAll(dataList);
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		View rowView = convertView;
		// A null convertView means no recycled row: inflate one and look up its children once, so
		// reused rows skip findViewById.
		if (rowView == null) {
			LayoutInflater inflater = context.getLayoutInflater();
			rowView = inflater.inflate(R.layout.newlist_item, null);
			viewHolder = new ViewHolder();
			viewHolder.txtTitle = (TextView) rowView.findViewById(R.id.txtTitle);
			viewHolder.txtDesc = (TextView) rowView.findViewById(R.id.txtDesc);
			viewHolder.txtTime = (TextView) rowView.findViewById(R.id.txtTime);
			viewHolder.imgTipe = (ImageView) rowView.findViewById(R.id.imageTipe);
			viewHolder.imgThumb = (ImageView) rowView.findViewById(R.id.image);
			rowView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) rowView.getTag();
		}
		Item temp = newsListItem.get(position);
		// The date arrives as a string of seconds; multiplying by 1000 gives the milliseconds Date
		// expects, e.g. "1500" becomes 1500000. A non-numeric string makes Long.valueOf throw
		// NumberFormatException.
		long timestamp = Long.valueOf(temp.getDate());
		timestamp *= 1000;
		Date date = new Date(timestamp);
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
		String sFormatedDate = sdf.format(date);
		viewHolder.txtTime.setText(sFormatedDate);
		viewHolder.txtTitle.setText(temp.getTitle());
		viewHolder.txtDesc.setText(temp.getShort_desc());

		// A non-empty thumbnail URL is loaded through ImageLoader; otherwise a bundled picture is
		// picked by case-insensitive match on the category name, with the generic one as fallback.
		// The category name must be non-null on this path.
		if (temp.getImage_thumb() != null && !temp.getImage_thumb().equalsIgnoreCase("")) {
			ImageLoader.getInstance().displayImage(temp.getImage_thumb(), viewHolder.imgThumb, QeonUtils.optNews);
		} else {
			String category_name = temp.getCategory_name();
			if(category_name.equalsIgnoreCase("Clash Of Gods")){
				viewHolder.imgThumb.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_news_defaultimages_cog));
			}
			else if(category_name.equalsIgnoreCase("Weapons of Mythology")){
				viewHolder.imgThumb.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_news_defaultimages_wom));
			}
			else if(category_name.equalsIgnoreCase("Heva Online")){
				viewHolder.imgThumb.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_news_defaultimages_heva));
			}else if(category_name.equalsIgnoreCase("Final Bullet")){
				viewHolder.imgThumb.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_news_defaultimages_fb));
			}else if(category_name.equalsIgnoreCase("Asta")){
				viewHolder.imgThumb.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_news_defaultimages_asta));
			}
			else{
				viewHolder.imgThumb.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_news_defaultimages_qeon));
			}
		}
		// Every branch sets an icon, so a recycled row never keeps the previous item's type icon.
		// The type id must be non-null.
		String article_type_id = temp.getArticle_type_id();
		if (article_type_id.equals(EVENTS)) {
			viewHolder.imgTipe.setImageResource(R.drawable.ic_news_events);
		} else if (article_type_id.equals(NEWS)) {
			viewHolder.imgTipe.setImageResource(R.drawable.ic_news_news);
		} else if (article_type_id.equals(TECHNICAL)) {
			viewHolder.imgTipe.setImageResource(R.drawable.ic_news_technical);
		} else {
			viewHolder.imgTipe.setImageResource(R.drawable.ic_news_update);
		}

		return rowView;
	}

	static class ViewHolder {
		public TextView txtTitle;
		public TextView txtTime;
		public TextView txtDesc;
		public ImageView imgTipe;
		public ImageView imgThumb;
	}
}
