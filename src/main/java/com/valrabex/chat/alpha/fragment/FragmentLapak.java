/*
 * Shows one tab for each user matched by a game id and the own user's jid, and each tab's page
 * lists that user's lapak entries for the game. newInstance stores the position, game id and name
 * in the arguments, and onCreate copies them into fields. onCreateView then reads the matching
 * users from a cursor into parallel name, photo and jid arrays, closes the cursor and hands the
 * arrays to TabsAdapter. Each page queries its lapak list only when the pager instantiates it.
 * onDetach clears the support Fragment's child manager field by reflection.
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

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class FragmentLapak extends Fragment {
    private static final String ARG_POSITION = "position";
    private static final String ARG_ID = "id";
    private static final String ARG_NAME = "name";

    /**
     * These are static, so every FragmentLapak shares the id and name from the latest onCreate.
     * Each instance also keeps its own id, which its pages use to query lapak.
     */
    static String sGameId, sGameName;
    private String gameId;
    private TabsAdapter adapter;
    private PagerSlidingTabStrip tabs;

    Cursor c;
    int position;
    UserEntity ownUser;
    private ViewPager pager;
    private String[] NAME, PHOTO, JID;

    /**
     * The values go into the arguments bundle so they survive when the system recreates the
     * fragment; onCreate reads them back with the same keys.
     */
    public static FragmentLapak newInstance(int position, String gameId, String gameName) {
        FragmentLapak f = new FragmentLapak();
        Bundle b = new Bundle();
        b.putInt(ARG_POSITION, position);
        b.putString(ARG_ID, gameId);
        b.putString(ARG_NAME, gameName);

        f.setArguments(b);

        return f;
    }

    public void onDetach() {
        super.onDetach();

        try {
            // Setting the support library's private field to null means a later attach starts
            // without the child manager left over from the earlier one. If the field is missing or
            // not accessible, the exception is rethrown unchecked, so detach crashes.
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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is null for an instance not built by newInstance, and then this line
        // throws.
        position = getArguments().getInt(ARG_POSITION);
        sGameId = getArguments().getString(ARG_ID);
        gameId = sGameId;
        sGameName = getArguments().getString(ARG_NAME);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_lapak, container, false);

        ownUser = UserEntityManager.get(getActivity()).getOwnerProfile();
        // All three helpers must read the cursor before the close below. The arrays are indexed
        // together: getCount uses the length of the name array, and each page reads the photo and
        // jid at the same index, so those two arrays must be at least as long.
        c = UserEntityManager.get(getActivity()).GetUserByGameId(gameId, ownUser.getJid());

        NAME = FriendsLapakFragment.getName(c);
        PHOTO = FriendsLapakFragment.getPhoto(c);
        JID = FriendsLapakFragment.getJid(c);
        c.close();

        tabs = (PagerSlidingTabStrip) v.findViewById(R.id.tabs);
        tabs.setScrollingEnabled(true);

        pager = (ViewPager) v.findViewById(R.id.pager);
        adapter = new TabsAdapter(NAME, PHOTO, JID);
        pager.setAdapter(adapter);

        // The strip is bound after the adapter is set, so it can take tab titles and photo uris
        // from the adapter.
        tabs.setViewPager(pager);

        return v;
    }

    /**
     * Each page is keyed by its own view. Titles come from the names and tab icons come from the
     * photo uris.
     */
    public class TabsAdapter extends PagerAdapter implements PagerSlidingTabStrip.DynamicTitleIconTabProvider {
        private String[] NAME, PHOTO, JID;

        /**
         * These fields are overwritten on each instantiateItem, so they hold only the values of
         * the page made most recently.
         */
        String jid;
        UserEntity ownUser;
        ImageView chat;
        ArrayList<LapakEntity> lapak;
        ListFriendLapakAdapter lapakAdapter;
        ListView listView;
        SimpleDateFormat format;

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
        public Object instantiateItem(ViewGroup container, int position) {
            LayoutInflater inflater = (LayoutInflater) container.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // The page is inflated without a parent and added to the container below. The same
            // view is returned, matched by identity in isViewFromObject and removed in
            // destroyItem.
            View pagerItem = inflater.inflate(R.layout.lapaklist_item_friends, null);
            ownUser = UserEntityManager.get(getActivity()).getOwnerProfile();
            jid = JID[position];
            // This reads the game id of the owning fragment instance.
            lapak = LapakEntityManager.get(getActivity()).getArrLapakByJidAndGameId(jid, gameId);

            listView = (ListView) pagerItem.findViewById(R.id.lapak_list);
            lapakAdapter = new ListFriendLapakAdapter((QeonChatActivity) getActivity(), lapak, jid);
            listView.setAdapter(lapakAdapter);

            container.addView(pagerItem, 0);

            return pagerItem;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object view) {
            container.removeView((View) view);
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
