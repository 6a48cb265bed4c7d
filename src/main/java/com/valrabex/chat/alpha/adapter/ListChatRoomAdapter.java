/*
 * Binds each RoomEntity of filtered into a chat row. The avatar source, last message and unread
 * count are read from the DAO managers on every bind, not from the room itself. The constructor
 * and setItem make filtered a clone of items, and CustomFilter builds a new filtered from items on
 * each query; those are the only places filtered is replaced. getCount and getItem follow
 * filtered, so the positions the list hands back match the rows it shows.
 */
package com.valrabex.chat.alpha.adapter;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.valrabex.chat.alpha.R;
import com.valrabex.chat.alpha.activity.QeonChatActivity;
import com.valrabex.chat.alpha.daogenerator.GroupChatEntity;
import com.valrabex.chat.alpha.daogenerator.MessageEntity;
import com.valrabex.chat.alpha.daogenerator.QeonDaoUtil;
import com.valrabex.chat.alpha.daogenerator.RoomEntity;
import com.valrabex.chat.alpha.daogenerator.UserEntity;
import com.valrabex.chat.alpha.daomanager.GroupChatEntityManager;
import com.valrabex.chat.alpha.daomanager.MessageEntityManager;
import com.valrabex.chat.alpha.daomanager.UserEntityManager;
import com.valrabex.chat.alpha.util.QPocketThemeElementsList;
import com.valrabex.chat.alpha.util.QeonUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.regex.Pattern;

/**
 * Chat list rows: room title, avatar of the user or group, last message with its time and the
 * count of new messages. A room not yet looked at shows its title in bold. items is the full
 * list and filtered is what the list shows.
 */
public class ListChatRoomAdapter extends BaseAdapter {

	LayoutInflater inflater;
	ArrayList<RoomEntity> items;
	ArrayList<RoomEntity> filtered;
	QeonChatActivity context;
	Filter mFilter;

	public ListChatRoomAdapter(ArrayList<RoomEntity> items, QeonChatActivity context) {
		inflater = LayoutInflater.from(context);
		this.items = items;
		// A separate copy, so the shown list and the source list are different objects from the
		// start.
		this.filtered = (ArrayList<RoomEntity>) items.clone();
		this.context = context;
	}

	/**
	 * Resets the shown list to the new one, clearing any filter; the caller notifies.
	 */
	public void setItem(ArrayList<RoomEntity> items) {
		this.items = items;
		filtered = (ArrayList<RoomEntity>) items.clone();
	}

	@Override
	public int getCount() {
		return filtered.size();
	}

	/**
	 * Null outside the list, e.g. for the footer's position.
	 */
	@Override
	public RoomEntity getItem(int position) {
		return position >= 0 && position < filtered.size() ? filtered.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Binds into convertView when given, so the chat list can rebind one visible row in place.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		// A recycled view with no holder tag is inflated afresh, since the binding below reads
		// everything through the holder.
		if (rowView == null || rowView.getTag() == null) {
			rowView = inflater.inflate(R.layout.app_row_chat_room, null);
			ViewHolder holder = new ViewHolder();
			holder.image = (ImageView) rowView.findViewById(R.id.image);
			holder.txtName = (TextView) rowView.findViewById(R.id.txtName);
			holder.txtStatus = (TextView) rowView.findViewById(R.id.txtStatus);
			holder.txtTime = (TextView) rowView.findViewById(R.id.txtTime);
			holder.txtUnread = (TextView) rowView.findViewById(R.id.txtUnread);
			rowView.setTag(holder);
		}
		ViewHolder holder = (ViewHolder) rowView.getTag();
		RoomEntity room = filtered.get(position);

		holder.txtName.setText(room.getRoom_title());
		// Bold marks a room not yet looked at, including one whose flag is still null.
		holder.txtName.setTypeface(null, room.getIs_look() != null && room.getIs_look() ? Typeface.NORMAL : Typeface.BOLD);

		// Stops any load still pending for this recycled ImageView, so an earlier room's picture
		// can't arrive over this row.
		ImageLoader.getInstance().cancelDisplayTask(holder.image);
		String photo = null;
		// Groups take their picture from the group record and users from the user record; either
		// way a default is set first, and it stays when there is no photo or until the loader
		// replaces it.
		if (room.getRoom_type() == QeonDaoUtil.RoomType.GROUP) {
			GroupChatEntity group = GroupChatEntityManager.get(context).getGroupByRoomId(room.getRoom_id());
			if (group != null)
				photo = group.getGroup_chat_image();
			holder.image.setImageDrawable(QPocketThemeElementsList.get(context).getIcon_group_create());
		} else {
			UserEntity user = UserEntityManager.get(context).getUserById(room.getRoom_id());
			if (user != null)
				photo = user.getUrl_photo();
			// A null gender gets the male default, as MALE itself does; any other value gets the
			// female one.
			if (user != null && user.getGender() != null && user.getGender() != QeonDaoUtil.Gender.MALE.ordinal())
				holder.image.setImageResource(R.drawable.default_list_female);
			else
				holder.image.setImageResource(R.drawable.default_list_male);
		}
		if (photo != null && !photo.equals(""))
			ImageLoader.getInstance().displayImage(photo, holder.image, QeonUtils.opt);

		MessageEntity last = MessageEntityManager.get(context).getLastMessageByRoomId(room.getRoom_id());
		if (last != null) {
			// Picture and stamp messages show a fixed label instead of their content.
			if (last.getMessage_type() == QeonDaoUtil.ContentType.picture)
				holder.txtStatus.setText(context.getResources().getString(R.string.GlossChatListSentImage));
			else if (last.getMessage_type() == QeonDaoUtil.ContentType.stamp)
				holder.txtStatus.setText(context.getResources().getString(R.string.GlossChatListSentStamp));
			else
				holder.txtStatus.setText(last.getMessage_content());
			holder.txtTime.setText(last.getMessage_date() == null ? "" : formatTime(last.getMessage_date()));
		} else {
			holder.txtStatus.setText("");
			holder.txtTime.setText("");
		}

		// Zero new messages hides the badge instead of showing 0.
		int unread = MessageEntityManager.get(context).getCountNewMessage(room.getRoom_id());
		holder.txtUnread.setText(String.valueOf(unread));
		holder.txtUnread.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
		return rowView;
	}

	/**
	 * Today's messages show the time, older ones the date.
	 */
	String formatTime(java.util.Date date) {
		Calendar then = Calendar.getInstance();
		then.setTime(date);
		Calendar now = Calendar.getInstance();
		// Both fields must match, since the day of the year alone repeats every year.
		boolean today = then.get(Calendar.YEAR) == now.get(Calendar.YEAR)
				&& then.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR);
		return new SimpleDateFormat(today ? "HH:mm" : "dd/MM/yy").format(date);
	}

	public Filter getFilter() {
		if (mFilter == null)
			mFilter = new CustomFilter();
		return mFilter;
	}

	/**
	 * Matches the query at the start of the room title or of a word in it, ignoring case.
	 */
	private class CustomFilter extends Filter {
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();
			ArrayList<RoomEntity> source = items;
			if (constraint != null && constraint.length() != 0) {
				ArrayList<RoomEntity> newValues = new ArrayList<RoomEntity>();
				// The query is quoted so its characters match literally, and "(.* )*" lets it
				// start after any space. E.g. "an" matches "bob anna" and "anna" but not "dan".
				String pattern = "(.* )*" + Pattern.quote(constraint.toString().toLowerCase()) + ".*";
				for (RoomEntity room : source) {
					// Rooms with no title are left out of any non-empty search.
					if (room.getRoom_title() != null && room.getRoom_title().toLowerCase().matches(pattern))
						newValues.add(room);
				}
				results.values = newValues;
				results.count = newValues.size();
			} else {
				// An empty query shows every room, as a copy of items.
				results.values = source.clone();
				results.count = source.size();
			}
			return results;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// Runs on the UI thread after performFiltering, which the Filter runs on its own
			// worker thread.
			filtered = (ArrayList<RoomEntity>) results.values;
			notifyDataSetChanged();
		}
	}

	static class ViewHolder {
		ImageView image;
		TextView txtName, txtStatus, txtTime, txtUnread;
	}
}
