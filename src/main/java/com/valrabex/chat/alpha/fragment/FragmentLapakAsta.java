/*
 * Shows one tab for each user matched by a fixed game id and the own user's jid, and each tab's
 * page lists that user's lapak entries for the game. Unlike FragmentLapak, it takes only a
 * position as argument; the game id and name are instance fields set when the object is built.
 * onCreateView reads the matching users from a cursor into parallel name, photo and jid arrays,
 * closes the cursor and builds a pager with a very large offscreen limit. onDetach clears the
 * support Fragment's child manager field by reflection.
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

public class FragmentLapakAsta extends Fragment {
    private static final String ARG_POSITION = "position";

    /**
     * The user query in onCreateView and every page's lapak query use this id.
     */
    String sGameId = "20";
    String sGameName = "ASTA";
    private TabsAdapter adapter;
    private PagerSlidingTabStrip tabs;
    Cursor c;
    int position;
    UserEntity ownUser;
    private ViewPager pager;
    private String[] NAME, PHOTO, JID;

    public static FragmentLapakAsta newInstance(int position) {
        FragmentLapakAsta f = new FragmentLapakAsta();
        Bundle b = new Bundle();
        b.putInt(ARG_POSITION, position);

        f.setArguments(b);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is null for an instance not built by newInstance, and then this line
        // throws.
        position = getArguments().getInt(ARG_POSITION);
    }

    public void onDetach() {
        super.onDetach();

        try {
            // Setting this private field to null means a later attach does not reuse the earlier
            // child manager. A missing or inaccessible field is rethrown as a RuntimeException.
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_lapak, container, false);

        ownUser = UserEntityManager.get(getActivity()).getOwnerProfile();
        // All three helpers read the cursor before it is closed. Index i in each array describes
        // the same tab, and the length of the name array sets the tab count.
        c = UserEntityManager.get(getActivity()).GetUserByGameId(sGameId, ownUser.getJid());

        NAME = FriendsLapakFragment.getName(c);
        PHOTO = FriendsLapakFragment.getPhoto(c);
        JID = FriendsLapakFragment.getJid(c);
        c.close();

        tabs = (PagerSlidingTabStrip) v.findViewById(R.id.tabs);
        tabs.setScrollingEnabled(true);

        pager = (ViewPager) v.findViewById(R.id.pager);
        adapter = new TabsAdapter(NAME, PHOTO, JID);
        // With up to 1000 pages kept on each side of the current one, every page in that reach is
        // built and kept. Each tab's lapak query therefore runs when the pager first lays out, not
        // when the user swipes: with 12 tabs, 12 queries run at once.
        pager.setOffscreenPageLimit(1000);
        pager.setAdapter(adapter);

        tabs.setViewPager(pager);

        return v;
    }

    public class TabsAdapter extends PagerAdapter implements PagerSlidingTabStrip.DynamicTitleIconTabProvider {
        private String[] NAME, PHOTO, JID;

        String jid;
        UserEntity ownUser;
        ArrayList<LapakEntity> lapak;
        ListFriendLapakAdapter lapakAdapter;
        ListView listView;
        SimpleDateFormat format;

        RobotoTextView itemName, date, gameName;
        ImageView chat;
        boolean isSelf;

        public TabsAdapter(String[] name, String[] photo, String[] jid) {
            this.NAME = name;
            this.PHOTO = photo;
            this.JID = jid;
            format = new SimpleDateFormat("dd MMMM yyyy", Locale.getDefault());
        }

        @Override
        public int getCount() {
            return NAME.length;
        }

        @Override
        public Object instantiateItem(View collection, int position) {
            LayoutInflater inflater = (LayoutInflater) collection.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // The page is inflated without a parent, then added to the pager and returned as its
            // key, which isViewFromObject matches by identity.
            View pagerItem = inflater.inflate(R.layout.lapaklist_item_friends, null);
            ownUser = UserEntityManager.get(getActivity()).getOwnerProfile();
            jid = JID[position];
            lapak = LapakEntityManager.get(getActivity()).getArrLapakByJidAndGameId(jid, sGameId);

            listView = (ListView) pagerItem.findViewById(R.id.lapak_list);
            lapakAdapter = new ListFriendLapakAdapter((QeonChatActivity) getActivity(), lapak, jid);
            listView.setAdapter(lapakAdapter);

            ((ViewPager) collection).addView(pagerItem, 0);

            return pagerItem;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object view) {
            ((ViewPager) container).removeView((View) view);
        }

        @Override
        public boolean isViewFromObject(View pagerItem, Object view) {
            return pagerItem == ((View) view);
        }

        @Override
        public Parcelable saveState() {
            // No adapter state is saved; when pages are recreated they are rebuilt from the
            // database.
            return null;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return NAME[position];
        }

        @Override
        public String getPageUri(int position) {
            return PHOTO[position];
        }
    }
}
