/*
 * Draws favourites from items, which setItems can replace, into recycled rows. For each row,
 * getIsfave decides both what the unread badge shows and where a tap leads. The unread count is
 * read from MessageEntityManager for the favourite's board on every bind, and nothing here caches
 * it.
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
import com.valrabex.chat.alpha.daogenerator.FavouriteEntity;
import com.valrabex.chat.alpha.daomanager.MessageEntityManager;
import com.valrabex.chat.alpha.util.QeonUtils;

import java.util.ArrayList;

/**
 * Favourite rows: picture, name, description and, for faved ones, the count of new board
 * messages. A faved favourite opens its board, any other its info page.
 */
public class ListFavouriteAdapter extends BaseAdapter {

	LayoutInflater inflater;
	ArrayList<FavouriteEntity> items;
	QeonChatActivity context;

	public ListFavouriteAdapter(ArrayList<FavouriteEntity> items, QeonChatActivity context) {
		inflater = LayoutInflater.from(context);
		this.items = items;
		this.context = context;
	}

	/**
	 * Swaps the list; the caller redraws.
	 */
	public void setItems(ArrayList<FavouriteEntity> items) {
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		if (rowView == null) {
			rowView = inflater.inflate(R.layout.app_row_favourite, null);
			ViewHolder holder = new ViewHolder();
			holder.image = (ImageView) rowView.findViewById(R.id.image);
			holder.name = (TextView) rowView.findViewById(R.id.txtName);
			holder.desc = (TextView) rowView.findViewById(R.id.txtStatus);
			holder.unread = (TextView) rowView.findViewById(R.id.txtUnread);
			rowView.setTag(holder);
		}
		ViewHolder holder = (ViewHolder) rowView.getTag();
		final FavouriteEntity fave = items.get(position);
		// A null isfave counts as not faved.
		final boolean isFave = fave.getIsfave() != null && fave.getIsfave();

		holder.name.setText(fave.getFavourite_name());
		holder.desc.setText(fave.getDescription_fave());
		// Set first so a row with no image URL does not keep the picture of the favourite it
		// showed before being recycled.
		holder.image.setImageResource(R.drawable.default_list_male);
		if (fave.getUrl_image() != null && !fave.getUrl_image().equals(""))
			ImageLoader.getInstance().displayImage(fave.getUrl_image(), holder.image, QeonUtils.opt);

		// Zero when the row is not faved or has no board id, so the badge hides; example: a faved
		// row whose board has 3 new messages shows "3", one with 0 hides the badge.
		int unread = isFave && fave.getBoard_id() != null
				? MessageEntityManager.get(context).getCountNewMessageinBoardId(fave.getBoard_id()) : 0;
		holder.unread.setText(String.valueOf(unread));
		holder.unread.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);

		// Rebound on each bind so the captured fave and isFave belong to this position, not to the
		// one the row was recycled from.
		rowView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isFave)
					context.toFavouriteBoard(fave.getBoard_id());
				else
					context.toFavouriteInfo(fave.getFavourite_id());
			}
		});
		return rowView;
	}

	static class ViewHolder {
		ImageView image;
		TextView name, desc, unread;
	}
}
