/*
 * Shows one tab per friend returned for game id "13", and each tab lists that friend's entries for
 * the same game. onCreateView takes the owner's profile and queries the friends for the game. It
 * reads their names, photos and jids into three parallel arrays and closes the cursor before
 * TabsAdapter receives the arrays. The adapter uses a tab's position to index all three arrays,
 * and on each page request it loads that friend's entries from LapakEntityManager into a ListView.
 */
package com.valrabex.chat.alpha.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.valrabex.chat.alpha.R;
import com.valrabex.chat.alpha.activity.QeonChatActivity;
import com.valrabex.chat.alpha.adapter.ListFriendLapakAdapter;
import com.valrabex.chat.alpha.daogenerator.LapakEntity;
import com.valrabex.chat.alpha.daogenerator.UserEntity;
import com.valrabex.chat.alpha.daomanager.LapakEntityManager;
import com.valrabex.chat.alpha.daomanager.UserEntityManager;
import com.valrabex.chat.alpha.view.PagerSlidingTabStrip;
import com.valrabex.chat.alpha.view.RobotoTextView;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class FragmentLapakFb extends Fragment {	
	
	/**
	 * newInstance stores the position under this key, and onCreate reads it back.
	 */
	private static final String ARG_POSITION = "position";
	/**
	 * Game id used both for the friend query and for each friend's entry lookup.
	 */
	String sGameId = "13";
	String sGameName = "Final Bullet";
	
	UserEntity ownUser;
	Cursor c;
	/**
	 * Kept in parallel, so index i in every array refers to the same friend and tab.
	 */
	private String[] NAME;
	private String[] PHOTO;
	private String[] JID;

	int position;
	private PagerSlidingTabStrip tabs;
	private TabsAdapter adapter;
	private ViewPager pager;

	public static FragmentLapakFb newInstance(int position) {
		FragmentLapakFb f = new FragmentLapakFb();
		Bundle b = new Bundle();
		b.putInt(ARG_POSITION, position);
		f.setArguments(b);

		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// This throws NullPointerException if the fragment was created without newInstance,
		// because getArguments() is then null.
		position = getArguments().getInt(ARG_POSITION);

	}

	@Override
	public void onDetach() {
		super.onDetach();

		// Uses reflection to clear the support Fragment's private child fragment manager after
		// detach. A missing field or a denied access is rethrown as RuntimeException.
		try {
			Field childFragmentManager = Fragment.class
					.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);
		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_lapak, container, false);
		
		ownUser = UserEntityManager.get(getActivity()).getOwnerProfile();
		// The query needs the owner's jid, so getOwnerProfile must return a profile here.
		c = UserEntityManager.get(getActivity()).GetUserByGameId(sGameId, ownUser.getJid());
		
		NAME = FriendsLapakFragment.getName(c);
		PHOTO = FriendsLapakFragment.getPhoto(c);
		JID = FriendsLapakFragment.getJid(c);
		// The three reads must all come before the close, because a closed cursor cannot be read.
		c.close();

		tabs = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
		tabs.setScrollingEnabled(true);
		pager = (ViewPager) view.findViewById(R.id.pager);

		adapter = new TabsAdapter(NAME, PHOTO, JID);

		// With a limit of 1000, pages near the current one stay instantiated, so swiping does not
		// rebuild them or query again.
		pager.setOffscreenPageLimit(1000);
		pager.setAdapter(adapter);

		tabs.setViewPager(pager);
		return view;
	}

	public class TabsAdapter extends PagerAdapter implements
			PagerSlidingTabStrip.DynamicTitleIconTabProvider {

		private String[] NAME;
		private String[] PHOTO;
		private String[] JID;
		
		ImageView chat;
		RobotoTextView itemName, gameName, date;
		/**
		 * Each instantiateItem call reassigns these fields, so after several pages they refer only
		 * to the latest one.
		 */
		ArrayList<LapakEntity> lapak;
		ListView listView;
		ListFriendLapakAdapter lapakAdapter;
		UserEntity ownUser;
		String jid;
		boolean isSelf;
		SimpleDateFormat format;
		
		public TabsAdapter(String[] NAME, String[] PHOTO, String[] JID) {
			super();
			this.NAME = NAME;
			this.PHOTO = PHOTO;
			this.JID = JID;
			// The format gives day, full month name and four-digit year, using the default locale.
			this.format = new SimpleDateFormat("dd MMMM yyyy", Locale.getDefault());
		}

		@Override
		public int getCount() {
			// Only NAME sets the count, so JID and PHOTO need at least as many entries, or
			// indexing them throws ArrayIndexOutOfBoundsException.
			return NAME.length;
		}

		@Override
		public Object instantiateItem(View pager, int position) {
			
			LayoutInflater inflater = (LayoutInflater) pager.getContext()
					.getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.lapaklist_item_friends, null);
			
			ownUser = UserEntityManager.get(getActivity()).getOwnerProfile();
			jid = JID[position];
			
			// Looks up the entries for this position's friend, with the same game id that selected
			// the friends.
			lapak = LapakEntityManager.get(getActivity()).getArrLapakByJidAndGameId(jid, sGameId);
			
			listView = (ListView) view.findViewById(R.id.lapak_list);
			lapakAdapter = new ListFriendLapakAdapter((QeonChatActivity) getActivity(), lapak, jid);
			listView.setAdapter(lapakAdapter);

			((ViewPager) pager).addView(view, 0);
			// The view that was just added to the pager also serves as the page key, which
			// isViewFromObject matches by identity and destroyItem removes.
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object view) {
			((ViewPager) container).removeView((View) view);
		}
	
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == (View) object;
		}

		@Override
		public Parcelable saveState() {
			// Returning null saves no adapter state, so the database is read again when the view
			// is recreated.
			return null;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return NAME[position];
		}

		@Override
		public String getPageUri(int position) {
			// Gives the tab strip this tab's photo string, paired with the name from getPageTitle.
			return PHOTO[position];
		}
	}
	
}
