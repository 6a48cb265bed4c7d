/*
 * Feeds a sticky-header list of users grouped by the first character of each user's status, with
 * buttons that send, accept or reject link requests. The constructor and setItem derive parallel
 * arrays of section start positions and section letters for the SectionIndexer calls, while header
 * ids and header views are derived from each item directly. Grouping assumes equal first
 * characters are adjacent in the list. Button clicks change the entity's request type and redraw,
 * which switches the row's visible controls.
 */
package com.valrabex.chat.alpha.adapter;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valrabex.chat.alpha.R;
import com.valrabex.chat.alpha.activity.QeonChatActivity;
import com.valrabex.chat.alpha.daogenerator.QeonDaoUtil;
import com.valrabex.chat.alpha.daogenerator.UserEntity;
import com.valrabex.chat.alpha.helper.ContactHelper;
import com.valrabex.chat.alpha.util.QeonUtils;

import java.util.ArrayList;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class ListRecommendationUserAdapter extends BaseAdapter implements StickyListHeadersAdapter, SectionIndexer {
	ArrayList<UserEntity> items;
	QeonChatActivity context;
	Typeface light;
	LayoutInflater inflater;
	/**
	 * Parallel arrays: mSectionLetters[i] is the upper-cased first status character of the section
	 * starting at position mSectionIndices[i]. Both stay null for an empty list.
	 */
	private Character[] mSectionLetters;
	private int[] mSectionIndices;

	public ListRecommendationUserAdapter(ArrayList<UserEntity> users, QeonChatActivity context) {
		this.inflater = LayoutInflater.from(context);
		this.items = users;
		this.context = context;
		light = Typeface.createFromAsset(context.getAssets(), "Roboto-Light.ttf");
		// Sections are computed only for a non-empty list, since getSectionIndices reads the first
		// item unconditionally.
		if (items.size() > 0) {
			mSectionIndices = getSectionIndices();
			mSectionLetters = getSectionLetters();
		}
	}

	/**
	 * Records each index whose status's first character differs from the previous item's; statuses
	 * "away", "away", "busy", "online" give [0, 2, 3]. The comparison is case-sensitive, though
	 * letters and header ids are upper-cased. Every status must be non-null and non-empty.
	 */
	private int[] getSectionIndices() {
		ArrayList<Integer> sectionIndices = new ArrayList<Integer>();
		UserEntity user = items.get(0);
		char lastFirstChar = user.getStatus().charAt(0);
		sectionIndices.add(0);
		for (int i = 1; i < items.size(); i++) {
			UserEntity nextUser = items.get(i);
			if (nextUser.getStatus().charAt(0) != lastFirstChar) {
				lastFirstChar = nextUser.getStatus().charAt(0);
				sectionIndices.add(i);
			}
		}
		int[] sections = new int[sectionIndices.size()];
		for (int i = 0; i < sectionIndices.size(); i++) {
			sections[i] = sectionIndices.get(i);
		}
		return sections;
	}

	/**
	 * With the example above this gives A, B, O.
	 */
	private Character[] getSectionLetters() {
		Character[] letters = new Character[mSectionIndices.length];
		for (int i = 0; i < mSectionIndices.length; i++) {
			UserEntity user = items.get(mSectionIndices[i]);
			letters[i] = user.getStatus().toUpperCase().charAt(0);
		}
		return letters;
	}

	/**
	 * Recomputes the sections but does not call notifyDataSetChanged, so the caller must.
	 */
	public void setItem(ArrayList<UserEntity> items) {
		this.items = items;
		if (this.items.size() > 0) {
			mSectionIndices = getSectionIndices();
			mSectionLetters = getSectionLetters();
		} else {
			mSectionIndices = null;
			mSectionLetters = null;
		}

	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return position < items.size() ? items.get(position) : null;
	}

	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		if (rowView == null) {
			rowView = inflater.inflate(R.layout.searchqeon_item, null);
			final ViewHolder holder = new ViewHolder();
			holder.image = (ImageView) rowView.findViewById(R.id.image);
			holder.txtQeonid = (TextView) rowView.findViewById(R.id.txtQeonid);
			holder.txtFullname = (TextView) rowView.findViewById(R.id.txtFullname);
			holder.buttonAccept = (Button) rowView.findViewById(R.id.buttonAccept);
			holder.buttonAdd = (Button) rowView.findViewById(R.id.buttonAdd);
			holder.buttonReject = (Button) rowView.findViewById(R.id.buttonReject);
			holder.imageTick = (RelativeLayout) rowView.findViewById(R.id.imageTick);
			rowView.setTag(holder);
		}
		final UserEntity user = items.get(position);
		final ViewHolder holder = (ViewHolder) rowView.getTag();
		ImageLoader imageLoader = ImageLoader.getInstance();
		// Stops any pending load on this recycled ImageView so a late image of the row's previous
		// user cannot land on it.
		imageLoader.cancelDisplayTask(holder.image);
		if (user.getUrl_photo() != null && !user.getUrl_photo().equals("")) {
			DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).build();
			imageLoader.displayImage(user.getUrl_photo(), holder.image, QeonUtils.opt);
		} else {
			// A non-null gender other than MALE's ordinal gets the female placeholder; null and
			// male get the male one.
			if (user.getGender() != null && user.getGender() != QeonDaoUtil.Gender.MALE.ordinal()) {
				holder.image.setImageResource(R.drawable.default_list_female);
			} else {
				holder.image.setImageResource(R.drawable.default_list_male);
			}
		}
		holder.txtQeonid.setText(user.getQeonid());
		// A pending request replaces the full name with the request-sent text in italic; both
		// branches set the typeface so recycled rows are reset.
		if (user.getRequest_type() == QeonDaoUtil.RequestType.PENDING_LINK) {
			holder.txtFullname.setText(context.getResources().getString(R.string.GlossSearchQeonRequestSent));
			holder.txtFullname.setTypeface(light, Typeface.ITALIC);
		} else {
			String fullname = user.getFullname();
			holder.txtFullname.setText(fullname);
			holder.txtFullname.setTypeface(light, Typeface.NORMAL);
		}

		// Each branch sets all four controls: NONE shows only Add, PENDING_LINK only the tick,
		// REQUEST_LINK Accept and Reject, any other type none.
		if (user.getRequest_type() == QeonDaoUtil.RequestType.NONE) {
			holder.buttonAccept.setVisibility(View.INVISIBLE);
			holder.buttonAdd.setVisibility(View.VISIBLE);
			holder.buttonReject.setVisibility(View.INVISIBLE);
			holder.imageTick.setVisibility(View.INVISIBLE);
		} else if (user.getRequest_type() == QeonDaoUtil.RequestType.PENDING_LINK) {
			holder.buttonAccept.setVisibility(View.INVISIBLE);
			holder.buttonAdd.setVisibility(View.INVISIBLE);
			holder.buttonReject.setVisibility(View.INVISIBLE);
			holder.imageTick.setVisibility(View.VISIBLE);
		} else if (user.getRequest_type() == QeonDaoUtil.RequestType.REQUEST_LINK) {
			holder.buttonAccept.setVisibility(View.VISIBLE);
			holder.buttonAdd.setVisibility(View.INVISIBLE);
			holder.buttonReject.setVisibility(View.VISIBLE);
			holder.imageTick.setVisibility(View.INVISIBLE);
		} else {
			holder.buttonAccept.setVisibility(View.INVISIBLE);
			holder.buttonAdd.setVisibility(View.INVISIBLE);
			holder.buttonReject.setVisibility(View.INVISIBLE);
			holder.imageTick.setVisibility(View.INVISIBLE);
		}
		// Listeners are set per bind to capture this row's user. Each click sends through
		// ContactHelper, sets the new type on the list's entity and redraws: Add gives
		// PENDING_LINK, Accept FRIEND, Reject REQUEST_UNLINK.
		holder.buttonAccept.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Toast.makeText(context, context.getResources().getString(R.string.GlossToastApproveRequest), Toast.LENGTH_LONG).show();
				ContactHelper.acceptRequestLinkContact(user.getJid());
				user.setRequest_type(QeonDaoUtil.RequestType.FRIEND);
				notifyDataSetChanged();
			}
		});
		holder.buttonAdd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Toast.makeText(context, context.getResources().getString(R.string.GlossToastFriendRequest), Toast.LENGTH_LONG).show();
				ContactHelper.requestLinkContact(user.getJid());
				user.setRequest_type(QeonDaoUtil.RequestType.PENDING_LINK);
				notifyDataSetChanged();
			}
		});
		holder.buttonReject.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Toast.makeText(context, context.getResources().getString(R.string.GlossToastRejectRequest), Toast.LENGTH_LONG).show();
				ContactHelper.rejectRequestLinkContact(user.getJid());
				user.setRequest_type(QeonDaoUtil.RequestType.REQUEST_UNLINK);
				notifyDataSetChanged();
			}
		});
		return rowView;
	}

	@Override
	public int getPositionForSection(int section) {
		int res = 0;
		if (mSectionIndices == null) {
			res = 0;
		} else {
			int mSection = section;
			if (mSection >= mSectionIndices.length) {
				mSection = mSectionIndices.length - 1;
			} else if (mSection < 0) {
				mSection = 0;
			}
			res = mSectionIndices[mSection];
		}
		return res;
	}

	@Override
	public int getSectionForPosition(int position) {
		if (mSectionIndices != null) {
			for (int i = 0; i < mSectionIndices.length; i++) {
				if (position < mSectionIndices[i]) {
					return i - 1;
				}
			}
			return mSectionIndices.length - 1;
		} else
			return 0;
	}

	@Override
	public Object[] getSections() {
		return mSectionLetters;
	}

	class ViewHolder {
		ImageView image;
		TextView txtQeonid;
		TextView txtFullname;
		Button buttonAccept;
		Button buttonAdd;
		Button buttonReject;
		RelativeLayout imageTick;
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
		UserEntity user = items.get(position);
		String headerText = user.getStatus();
		headerText = headerText.toUpperCase();
		holder.text.setText(headerText);
		return convertView;
	}

	class HeaderViewHolder {
		TextView text;
	}

	@Override
	public long getHeaderId(int position) {
		UserEntity user = items.get(position);
		return user.getStatus().toUpperCase().charAt(0);
	}
}
