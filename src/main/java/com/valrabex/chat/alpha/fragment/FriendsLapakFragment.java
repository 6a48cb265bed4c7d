/*
 * Hosts a pager of seven icon tabs, whose child fragments are chosen by position in
 * TabsPagerAdapter, and provides static helpers that flatten a user cursor into string arrays by
 * column. Per-game fragments such as FragmentLapakWp call getJid, getName and getPhoto on one
 * cursor to build parallel arrays for their own tab strips. Pages live in getChildFragmentManager,
 * whose backing field onDetach clears by reflection. onStart and onStop bracket the visible period
 * with Google Analytics start and stop reports for the host activity.
 */
package com.valrabex.chat.alpha.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.valrabex.chat.alpha.R;
import com.valrabex.chat.alpha.view.PagerSlidingTabStrip;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class FriendsLapakFragment extends Fragment {
	PagerSlidingTabStrip tabs;
	ViewPager pager;
	TabsPagerAdapter adapter;
	
	@Override
	public void onDetach() {
	    super.onDetach();

	    try {
	        // Nulls the private child manager field on detach, so a reattached fragment receives a
	        // new child FragmentManager.
	        Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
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
		View view = inflater.inflate(R.layout.friends_lapak, container, false);

		// Initialize the ViewPager and set an adapter
		tabs = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);

		pager = (ViewPager) view.findViewById(R.id.pager);

		
		
		// The child manager makes the tab fragments nested in this fragment rather than in the
		// activity.
		adapter = new TabsPagerAdapter(
				getChildFragmentManager());
		
		// The tab strip is fixed in place instead of scrolling with the seven icons.
		tabs.setScrollingEnabled(false);
		// A limit of 10 is above the 7 pages, so every page stays alive once created.
		pager.setOffscreenPageLimit(10);
		pager.setAdapter(adapter);

		// Bind the tabs to the ViewPager
		tabs.setViewPager(pager);

		return view;
	}

	public class TabsPagerAdapter extends FragmentPagerAdapter implements
			PagerSlidingTabStrip.IconTabProvider {

		public TabsPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		
		@Override
		public int getItemPosition(Object object){
		// Reporting POSITION_NONE for every object makes notifyDataSetChanged treat all pages as
		// removed and re-request them.
		return POSITION_NONE;
		}

		/**
		 * The order must match the switch in getItem: index 0 is the icon for the case 0 fragment,
		 * and so on. The array length also sets the page count.
		 */
		private final int[] ICONS = { 
				R.drawable.ic_friendslapak_hev_big,
				R.drawable.ic_friendslapak_wom_big,
				R.drawable.ic_friendslapak_cog_big,
				R.drawable.ic_friendslapak_klon_big,
				R.drawable.ic_friendslapak_df_big,
				R.drawable.ic_friendslapak_ms_big,
				R.drawable.ic_friendslapak_other_big};

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			// Only positions 0 to 6 are handled; any other position returns null.
			switch (position) {
			case 0:
				fragment = FragmentLapakHev.newInstance(position);
				break;
			case 1:
				fragment = FragmentLapakWom.newInstance(position);
				break;
			case 2:
				fragment = FragmentLapakCog.newInstance(position);
				break;
			case 3:
				fragment = FragmentLapakKlondike.newInstance(position);
				break;
			case 4:
				fragment = FragmentLapakDreamfields.newInstance(position);
				break;
			case 5:
				fragment = FragmentLapakMoonstars.newInstance(position);
				break;
			case 6:
				fragment = FragmentLapakOther.newInstance(position);
				break;
			}
			return fragment;

		}

		@Override
		public int getPageIconResId(int position) {
			return ICONS[position];
		}

		@Override
		public int getCount() {
			return ICONS.length;
		}
	}
	
	public static String[] getName(Cursor c) {
		
		// Rewinds first so the cursor can be read again after another helper, and reads column 1
		// of each row; an empty cursor yields a zero-length array.
		c.moveToFirst();
		ArrayList<String> names = new ArrayList<String>();
		while (!c.isAfterLast()) {
			names.add(c.getString(1));
			c.moveToNext();
		}
		String[] mStringArrayNames = new String[names.size()];
		// toArray fills the presized array and returns it, giving the same row order as the
		// cursor.
		mStringArrayNames = names.toArray(mStringArrayNames);
		return mStringArrayNames;
	}
	
	public static String[] getPhoto(Cursor c) {
		
		// Rewinds and collects column 2 of every row, in cursor order.
		c.moveToFirst();
		ArrayList<String> photo = new ArrayList<String>();
		while (!c.isAfterLast()) {
			photo.add(c.getString(2));
			c.moveToNext();
		}
		String[] mStringArrayPhoto = new String[photo.size()];
		mStringArrayPhoto = photo.toArray(mStringArrayPhoto);
		return mStringArrayPhoto;
	}

	public static String[] getJid(Cursor c) {
		
		// Rewinds and collects column 0 of every row, so its indices line up with getName and
		// getPhoto on the same cursor.
		c.moveToFirst();
		ArrayList<String> jid = new ArrayList<String>();
		while (!c.isAfterLast()) {
			jid.add(c.getString(0));
			c.moveToNext();
		}
		String[] mStringArrayJid = new String[jid.size()];
		mStringArrayJid = jid.toArray(mStringArrayJid);
		return mStringArrayJid;
	}
	
	public static String[] getGameId(Cursor c) {
		
		// Rewinds and collects column 3 of every row, in cursor order.
		c.moveToFirst();
		ArrayList<String> jid = new ArrayList<String>();
		while (!c.isAfterLast()) {
			jid.add(c.getString(3));
			c.moveToNext();
		}
		String[] mStringArrayJid = new String[jid.size()];
		mStringArrayJid = jid.toArray(mStringArrayJid);
		return mStringArrayJid;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Reports the host activity as started to Google Analytics each time this fragment becomes
		// visible.
		GoogleAnalytics.getInstance(getActivity()).reportActivityStart(getActivity());
		
	}

	@Override
	public void onStop() {
		super.onStop();
		// Pairs with onStart, reporting the activity stop when this fragment is no longer visible.
		GoogleAnalytics.getInstance(getActivity()).reportActivityStop(getActivity());
	}
}
