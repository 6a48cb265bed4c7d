/*
 * Shows one page per user returned by GetUserByGameId for game id "22" and the owner's jid, with
 * each page listing that user's lapak entries for the same game. onCreateView reads the owner
 * profile and a user cursor. It turns cursor columns 0, 1 and 2 into the parallel JID, NAME and
 * PHOTO arrays through FriendsLapakFragment's static helpers, closes the cursor and hands the
 * arrays to the inner TabsAdapter. The adapter creates pages from their index as the pager needs
 * them, and the tab strip takes each title and photo URI from the same index.
 */
package com.valrabex.chat.alpha.fragment;

import android.content.Context;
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

public class FragmentLapakYhh extends Fragment {
	
	private static final String ARG_POSITION = "position";
	private String[] NAME;
	private String[] PHOTO;
	private String[] JID;
	int position;
    /**
     * Both the user query and the per-page lapak query use this id, so the tabs and their lists
     * stay on one game.
     */
    String sGameId = "22";
	String sGameName = "Yohoho";
	Cursor c;
	UserEntity ownUser;
	
	private PagerSlidingTabStrip tabs;
	private ViewPager pager;
	private TabsAdapter adapter;

	/**
	 * Position goes into the arguments bundle so it survives recreation; onCreate reads it back.
	 */
	public static FragmentLapakYhh newInstance(int position) {
		FragmentLapakYhh f = new FragmentLapakYhh();
		Bundle b = new Bundle();
		b.putInt(ARG_POSITION, position);
		f.setArguments(b);
		return f;
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() only holds a bundle when the fragment came from newInstance; a direct
        // constructor call would fail here.
        position = getArguments().getInt(ARG_POSITION);

    }
	
	
	@Override
	public void onDetach() {
	    super.onDetach();

	    try {
	        // Uses reflection to null the private child FragmentManager field on detach, so the
	        // next attach gets a new manager instead of one bound to the old host.
	        Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
	        childFragmentManager.setAccessible(true);
	        childFragmentManager.set(this, null);

	    } catch (NoSuchFieldException e) {
	        // A support library without this field makes detach throw rather than continue
	        // silently.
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
		// ownUser must be non-null, because its jid is passed into the query.
		c = UserEntityManager.get(getActivity()).GetUserByGameId(sGameId, ownUser.getJid()); 
	
		// Every helper calls moveToFirst itself, so their order does not matter, but all three
		// must run before close. Element i is the same row in each array; zero rows means zero
		// tabs.
		NAME = FriendsLapakFragment.getName(c);
		PHOTO = FriendsLapakFragment.getPhoto(c);
		JID = FriendsLapakFragment.getJid(c);
		c.close();

		tabs = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
		tabs.setScrollingEnabled(true);
		pager = (ViewPager) view.findViewById(R.id.pager);
		adapter = new TabsAdapter(NAME, PHOTO, JID);
		
		// With a limit this large, a page is built once and kept, so its lapak query does not
		// rerun when the user swipes back to it.
		pager.setOffscreenPageLimit(1000);
		pager.setAdapter(adapter);
		tabs.setViewPager(pager);
		
		return view;
	}
	
	/**
	 * Provides View pages rather than fragments, plus the title and photo URI that the tab strip
	 * shows for each page.
	 */
	public class TabsAdapter extends PagerAdapter implements PagerSlidingTabStrip.DynamicTitleIconTabProvider {

		ImageView chat;
		RobotoTextView gameName, itemName, date;
		private String[] NAME;
		private String[] PHOTO;
		private String[] JID;
		ArrayList<LapakEntity> lapak;
		ListView listView;
		ListFriendLapakAdapter lapakAdapter;
		SimpleDateFormat format;
		String jid;
		UserEntity ownUser;
		boolean isSelf;
	
		public TabsAdapter(String[] name, String[] photo, String[] jid) {
			this.NAME = name;
			this.PHOTO = photo;
			this.JID = jid;
			format = new SimpleDateFormat("dd MMMM yyyy", Locale.getDefault());
		}
		
		@Override
	    public int getCount() {
			// Only NAME is measured; the other arrays match it because all three come from the
			// same cursor rows.
			return NAME.length;
	    }

	    @Override
	    public Object instantiateItem(View container, int position) {
	    	// Inflated without a parent; the pager attaches it below at index 0.
	    	View view = ((LayoutInflater) container.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
	    	        .inflate(R.layout.lapaklist_item_friends, null);
	    	
	    	ownUser = UserEntityManager.get(getActivity()).getOwnerProfile();
	    	jid = JID[position];
			// Loads the lapak entries for this page's jid under the fragment's game id.
			lapak = LapakEntityManager.get(getActivity()).getArrLapakByJidAndGameId(jid, sGameId);
			listView = (ListView) view.findViewById(R.id.lapak_list);
			// The host activity must be a QeonChatActivity for this cast to succeed.
			lapakAdapter = new ListFriendLapakAdapter((QeonChatActivity) getActivity(),
					lapak, jid);
			listView.setAdapter(lapakAdapter);
	    	((ViewPager) container).addView(view, 0);
	    	return view;
	    }
	    
	    @Override
	    public void destroyItem(ViewGroup container, int position, Object view) {
	        ((ViewPager) container).removeView((View) view);
	    }

	    @Override
	    public boolean isViewFromObject(View v, Object o) {
	        // The View itself serves as the page key, so object identity decides the match.
	        return v == ((View)o);
	    }

	    @Override
	    public Parcelable saveState() {
	        // No adapter state is saved; pages are rebuilt from the database after recreation.
	        return null;
	    }
	    
		@Override
		public CharSequence getPageTitle(int position) {
			return NAME[position];
		}

		@Override
		public String getPageUri(int position) {
			// Gives the tab strip the value read from cursor column 2 for this page.
			return PHOTO[position];
		}

	}
}
