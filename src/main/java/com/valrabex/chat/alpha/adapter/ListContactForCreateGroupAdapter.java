/*
 * Backs a checkable contact list in which getView draws rows from filtered, a copy of items that
 * CustomFilter rebuilds from the full items list. choosed keeps the picked users themselves rather
 * than positions, so the ticks hold across filtering. Each recycled row is bound to a user and
 * gets a click listener that toggles that user in choosed and updates the box. getFilter creates
 * its one filter lazily; the filter's results replace filtered and trigger a redraw.
 */
package com.valrabex.chat.alpha.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.valrabex.chat.alpha.R;
import com.valrabex.chat.alpha.activity.QeonChatActivity;
import com.valrabex.chat.alpha.daogenerator.QeonDaoUtil;
import com.valrabex.chat.alpha.daogenerator.UserEntity;
import com.valrabex.chat.alpha.util.QeonUtils;

import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * Contacts to pick for a new group (CreateGroupActivity) or for an existing one
 * (GroupDetailActivity, addToGroup true). A tap on a row ticks or unticks it; the ticks survive
 * filtering and getChoosedUser returns the ticked users in the order they were ticked.
 */
public class ListContactForCreateGroupAdapter extends BaseAdapter {

	LayoutInflater inflater;
	ArrayList<UserEntity> items;
	ArrayList<UserEntity> filtered;
	ArrayList<UserEntity> choosed = new ArrayList<UserEntity>();
	QeonChatActivity context;
	boolean addToGroup;
	Filter mFilter;

	public ListContactForCreateGroupAdapter(ArrayList<UserEntity> items, QeonChatActivity context, boolean addToGroup) {
		inflater = LayoutInflater.from(context);
		this.items = items;
		// A separate copy, so replacing filtered later never touches items, which every filter
		// pass starts from.
		this.filtered = (ArrayList<UserEntity>) items.clone();
		this.context = context;
		this.addToGroup = addToGroup;
	}

	public ArrayList<UserEntity> getChoosedUser() {
		return choosed;
	}

	@Override
	public int getCount() {
		return filtered.size();
	}

	@Override
	public Object getItem(int position) {
		return filtered.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		if (rowView == null) {
			rowView = inflater.inflate(R.layout.app_row_contact_check, null);
			ViewHolder holder = new ViewHolder();
			holder.image = (ImageView) rowView.findViewById(R.id.image);
			holder.name = (TextView) rowView.findViewById(R.id.txtName);
			holder.check = (CheckBox) rowView.findViewById(R.id.app_check);
			rowView.setTag(holder);
		}
		final ViewHolder holder = (ViewHolder) rowView.getTag();
		final UserEntity user = filtered.get(position);

		holder.name.setText(user.getQeonid());
		// Rows are recycled, so a load still pending from this ImageView's previous user is
		// cancelled before the new picture or default is set.
		ImageLoader.getInstance().cancelDisplayTask(holder.image);
		if (user.getUrl_photo() != null && !user.getUrl_photo().equals("")) {
			ImageLoader.getInstance().displayImage(user.getUrl_photo(), holder.image, QeonUtils.opt);
		} else if (user.getGender() != null && user.getGender() != QeonDaoUtil.Gender.MALE.ordinal()) {
			holder.image.setImageResource(R.drawable.default_list_female);
		} else {
			holder.image.setImageResource(R.drawable.default_list_male);
		}
		// Set from choosed on every bind, since a recycled row still carries the tick of the user
		// it showed before.
		holder.check.setChecked(choosed.contains(user));
		// Replaced on each bind so the listener captures the user and holder of this position, not
		// the recycled one's.
		rowView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (choosed.contains(user))
					choosed.remove(user);
				else
					choosed.add(user);
				holder.check.setChecked(choosed.contains(user));
			}
		});
		return rowView;
	}

	public Filter getFilter() {
		if (mFilter == null)
			mFilter = new CustomFilter();
		return mFilter;
	}

	/**
	 * Matches the query at the start of the qeonid or of a word in it, ignoring case.
	 */
	private class CustomFilter extends Filter {
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();
			ArrayList<UserEntity> newValues = new ArrayList<UserEntity>();
			// Example: the query "An" becomes (.* )* then the quoted "an" then .*, which matches
			// "john anders" (the group takes "john ") but not "jan"; quoting keeps regex
			// characters in the query literal.
			String pattern = constraint == null ? null : "(.* )*" + Pattern.quote(constraint.toString().toLowerCase()) + ".*";
			for (UserEntity user : items) {
				// A null or empty query keeps every user, even those with a null qeonid; otherwise
				// a null qeonid never matches.
				if (pattern == null || constraint.length() == 0
						|| (user.getQeonid() != null && user.getQeonid().toLowerCase().matches(pattern)))
					newValues.add(user);
			}
			results.values = newValues;
			results.count = newValues.size();
			return results;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// Filter delivers this on the UI thread with the list built in performFiltering, so
			// getCount and getView switch to the new list together before the redraw.
			filtered = (ArrayList<UserEntity>) results.values;
			notifyDataSetChanged();
		}
	}

	static class ViewHolder {
		ImageView image;
		TextView name;
		CheckBox check;
	}
}
