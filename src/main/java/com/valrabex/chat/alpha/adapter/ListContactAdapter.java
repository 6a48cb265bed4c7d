/*
 * Binds UserEntity rows and their letter headers for a sticky-header list that also serves
 * fast-scroll sections. letterOf gives each user's section letter. updateSections scans filtered
 * once to record where each run of equal letters starts, and getHeaderId, getSections and the two
 * position lookups all work from that letter or those arrays. Each place that replaces filtered
 * (the constructor, setItem, publishResults) calls updateSections right after, so the section
 * arrays describe the rows on screen.
 */
package com.valrabex.chat.alpha.adapter;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.valrabex.chat.alpha.R;
import com.valrabex.chat.alpha.activity.QeonChatActivity;
import com.valrabex.chat.alpha.daogenerator.QeonDaoUtil;
import com.valrabex.chat.alpha.daogenerator.UserEntity;
import com.valrabex.chat.alpha.daogenerator.UserGameEntity;
import com.valrabex.chat.alpha.daomanager.GameEntityManager;
import com.valrabex.chat.alpha.util.QPocketThemeElementsList;
import com.valrabex.chat.alpha.util.QeonUtils;

import java.util.ArrayList;
import java.util.regex.Pattern;

import org.jivesoftware.smack.packet.Presence;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * Friend list under sticky alphabet headers, with name search. Users come sorted by qeonid; the
 * header is its first letter in upper case, "#" for ids starting with anything else. items is the
 * full list and filtered is what the list shows; sections follow filtered.
 */
public class ListContactAdapter extends BaseAdapter implements StickyListHeadersAdapter, SectionIndexer {

	LayoutInflater inflater;
	ArrayList<UserEntity> items;
	ArrayList<UserEntity> filtered;
	QeonChatActivity context;
	/**
	 * Position in filtered where each section starts, in order; parallel to mSectionLetters.
	 */
	private int[] mSectionIndices;
	/**
	 * Letter of each section, one per run of equal letters, as handed to the fast scroller.
	 */
	private Character[] mSectionLetters;
	Filter mFilter;

	public ListContactAdapter(ArrayList<UserEntity> items, QeonChatActivity context) {
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.items = items;
		filtered = (ArrayList<UserEntity>) items.clone();
		// Built here so getSections and the lookups have arrays before the first filter or
		// setItem.
		updateSections();
	}

	/**
	 * Resets the shown list to the new one, clearing any filter. The contact list calls this also
	 * from event threads, so the swap and the redraw run together on the UI thread: the list
	 * never sees a count that changed without a notification.
	 */
	public void setItem(final ArrayList<UserEntity> items) {
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ListContactAdapter.this.items = items;
				filtered = (ArrayList<UserEntity>) items.clone();
				updateSections();
				notifyDataSetChanged();
			}
		});
	}

	static char letterOf(UserEntity user) {
		String id = user.getQeonid();
		// A null or empty id and any id whose first character is not a letter all share the "#"
		// section; e.g. "3x" and "_bob" give '#', "alex" gives 'A'.
		if (id == null || id.length() == 0 || !Character.isLetter(id.charAt(0)))
			return '#';
		return Character.toUpperCase(id.charAt(0));
	}

	private void updateSections() {
		ArrayList<Integer> indices = new ArrayList<Integer>();
		ArrayList<Character> letters = new ArrayList<Character>();
		for (int i = 0; i < filtered.size(); i++) {
			char letter = letterOf(filtered.get(i));
			// A new section starts only where the letter differs from the previous row's, so the
			// list must already be grouped by letter. E.g. "3x", "adam", "alex", "bob" give
			// indices [0, 1, 3] and letters [#, A, B].
			if (letters.isEmpty() || letters.get(letters.size() - 1) != letter) {
				indices.add(i);
				letters.add(letter);
			}
		}
		mSectionIndices = new int[indices.size()];
		for (int i = 0; i < indices.size(); i++)
			mSectionIndices[i] = indices.get(i);
		mSectionLetters = letters.toArray(new Character[letters.size()]);
	}

	@Override
	public int getCount() {
		return filtered.size();
	}

	/**
	 * Null outside the list, e.g. for the footer's position.
	 */
	@Override
	public UserEntity getItem(int position) {
		return position >= 0 && position < filtered.size() ? filtered.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		if (rowView == null) {
			rowView = inflater.inflate(R.layout.userlist_item, null);
			ViewHolder holder = new ViewHolder();
			holder.name = (TextView) rowView.findViewById(R.id.txtName);
			holder.image = (ImageView) rowView.findViewById(R.id.image);
			holder.imgPresence = (ImageView) rowView.findViewById(R.id.imgPresence);
			holder.status = (TextView) rowView.findViewById(R.id.txtStatus);
			rowView.setTag(holder);
		}
		ViewHolder holder = (ViewHolder) rowView.getTag();
		UserEntity user = filtered.get(position);

		holder.name.setText(user.getQeonid());
		// Stops any pending load for this recycled ImageView before the new user's picture or
		// default is set.
		ImageLoader.getInstance().cancelDisplayTask(holder.image);
		if (user.getUrl_photo() != null && !user.getUrl_photo().equals("")) {
			ImageLoader.getInstance().displayImage(user.getUrl_photo(), holder.image, QeonUtils.opt);
		} else if (user.getGender() != null && user.getGender() != QeonDaoUtil.Gender.MALE.ordinal()) {
			holder.image.setImageResource(R.drawable.default_list_female);
		} else {
			holder.image.setImageResource(R.drawable.default_list_male);
		}

		// Only "available" counts as online; every other mode and a null presence hide the icon.
		if (user.getPresence() == Presence.Mode.available) {
			holder.imgPresence.setVisibility(View.VISIBLE);
			holder.imgPresence.setImageDrawable(QPocketThemeElementsList.get(context).getIcon_list_online());
		} else {
			holder.imgPresence.setVisibility(View.GONE);
			holder.imgPresence.setImageDrawable(QPocketThemeElementsList.get(context).getIcon_list_offline());
		}

		// A status holds the id of the game being played; else the public status is shown.
		if (user.getStatus() != null && !user.getStatus().equals("")) {
			UserGameEntity game = GameEntityManager.get(context).getGameByGameId(user.getStatus());
			// An unknown game id still shows the line, with "Game" as the name; the string
			// resource is read as HTML.
			holder.status.setText(Html.fromHtml(String.format(context.getResources().getString(R.string.GlossFriendListNowPlaying),
					game != null ? game.getGame_name() : "Game")));
			holder.status.setVisibility(View.VISIBLE);
		} else if (user.getPublic_status() != null && !user.getPublic_status().equals("")) {
			holder.status.setText(user.getPublic_status());
			holder.status.setVisibility(View.VISIBLE);
		} else {
			holder.status.setVisibility(View.GONE);
		}
		return rowView;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		HeaderViewHolder holder;
		if (convertView == null) {
			holder = new HeaderViewHolder();
			convertView = inflater.inflate(R.layout.header_section, parent, false);
			holder.text = (TextView) convertView.findViewById(R.id.titleheader);
			convertView.setTag(holder);
		} else {
			holder = (HeaderViewHolder) convertView.getTag();
		}
		// The header shows the same letter that getHeaderId groups by.
		holder.text.setText(String.valueOf(letterOf(filtered.get(position))));
		return convertView;
	}

	@Override
	public long getHeaderId(int position) {
		// The char code serves as the header id, so adjacent rows with the same letter share one
		// header.
		return letterOf(filtered.get(position));
	}

	@Override
	public Object[] getSections() {
		return mSectionLetters;
	}

	@Override
	public int getPositionForSection(int section) {
		// An empty list has no sections, so every section maps to position 0.
		if (mSectionIndices.length == 0)
			return 0;
		// Out-of-range sections are clamped to the first or the last one.
		if (section >= mSectionIndices.length)
			section = mSectionIndices.length - 1;
		else if (section < 0)
			section = 0;
		return mSectionIndices[section];
	}

	@Override
	public int getSectionForPosition(int position) {
		// Returns the section before the first start that lies past position. E.g. with starts [0,
		// 1, 3], position 2 stops at 3 and gives section 1, while position 5 runs off the end and
		// gives the last, 2.
		for (int i = 0; i < mSectionIndices.length; i++) {
			if (position < mSectionIndices[i])
				return Math.max(i - 1, 0);
		}
		// Also 0 when there are no sections.
		return Math.max(mSectionIndices.length - 1, 0);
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
			ArrayList<UserEntity> source = items;
			if (constraint != null && constraint.length() != 0) {
				ArrayList<UserEntity> newValues = new ArrayList<UserEntity>();
				// Same word-start match as the chat list: the quoted query may begin the qeonid or
				// follow any space, e.g. "al" matches "alex" and "big al".
				String pattern = "(.* )*" + Pattern.quote(constraint.toString().toLowerCase()) + ".*";
				for (UserEntity user : source) {
					if (user.getQeonid() != null && user.getQeonid().toLowerCase().matches(pattern))
						newValues.add(user);
				}
				results.values = newValues;
				results.count = newValues.size();
			} else {
				// An empty query restores every user, as a copy of items.
				results.values = source.clone();
				results.count = source.size();
			}
			return results;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			filtered = (ArrayList<UserEntity>) results.values;
			// Sections are rebuilt for the new rows before the list redraws, so headers and fast
			// scroll match what is shown.
			updateSections();
			notifyDataSetChanged();
		}
	}

	static class ViewHolder {
		TextView name, status;
		ImageView image, imgPresence;
	}

	static class HeaderViewHolder {
		TextView text;
	}
}
