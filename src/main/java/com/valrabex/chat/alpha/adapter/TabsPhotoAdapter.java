/*
 * Pages one card per contact, built from three parallel arrays of names, photo URIs and jids. Each
 * page shows the contact's "Heva Online" lapak content and its timestamp as a formatted date, plus
 * a chat icon that opens a chat with that jid. Titles and photo URIs feed PagerSlidingTabStrip
 * through the provider methods.
 */
package com.valrabex.chat.alpha.adapter;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valrabex.chat.alpha.R;
import com.valrabex.chat.alpha.activity.QeonChatActivity;
import com.valrabex.chat.alpha.daogenerator.LapakEntity;
import com.valrabex.chat.alpha.daogenerator.UserEntity;
import com.valrabex.chat.alpha.daomanager.LapakEntityManager;
import com.valrabex.chat.alpha.daomanager.UserEntityManager;
import com.valrabex.chat.alpha.view.PagerSlidingTabStrip;
import com.valrabex.chat.alpha.view.RobotoTextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TabsPhotoAdapter extends PagerAdapter implements PagerSlidingTabStrip.DynamicTitleIconTabProvider  {
    Context mContext;
    String jid;
    /**
     * These fields are overwritten by each instantiateItem call, so they always point at the views
     * of the most recently built page.
     */
    RobotoTextView itemName, gameName, date;
    LapakEntity lapak;
    UserEntity ownUser;
    SimpleDateFormat format;
    ImageView chat;
    boolean isSelf;
    
    /**
     * The arrays are read by the same index: NAME sets the page count, so PHOTO and JID must be at
     * least as long.
     */
    private String[] NAME;
    private String[] PHOTO;
    private String[] JID;
    
    /**
     * This constructor leaves the arrays and the date format unset, so paging needs the
     * four-argument constructor.
     */
    public TabsPhotoAdapter(Context context) {
        mContext = context;
    }
    
    public TabsPhotoAdapter(FragmentActivity activity, String[] name, String[] photo, String[] jid) {
    	mContext = activity;
    	NAME = name;
    	PHOTO = photo;
		JID = jid;
		format = new SimpleDateFormat("dd MMMM yyyy", Locale.getDefault());
	}

    
	@Override
    public int getCount() {
        return NAME.length;
    }
	
    @Override
    public Object instantiateItem(View container, final int position) {
    	final Context context = container.getContext();
    	final Context mContext = this.mContext;
    	final View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.lapaklist_item_friend, null);
    	String sGameName = "Heva Online";
    	// The owner profile is fetched on every page build to decide whether to hide the chat
    	// icon.
    	ownUser = UserEntityManager.get(mContext).getOwnerProfile();
    	jid = JID[position];
		lapak = LapakEntityManager.get(mContext).getLapakByJidAndGameId(jid, sGameName);
    	// The stored lapak timestamp string is parsed as milliseconds since the epoch and
    	// formatted as "dd MMMM yyyy" in the default locale.
    	long timestamp_dv = Long.valueOf(lapak.getLapak_timestamp());//its need to be in milisecond
    	Date timestamp_df = new Date(timestamp_dv);
    	String timestamp_date = format.format(timestamp_df);
    	
    	itemName = (RobotoTextView) view.findViewById(R.id.itemName);
    	gameName = (RobotoTextView) view.findViewById(R.id.gameName);
    	date = (RobotoTextView) view.findViewById(R.id.date);
    	chat = (ImageView) view.findViewById(R.id.iconChat);
    	
    	gameName.setText(sGameName);
    	itemName.setText(lapak.getLapak_content());
    	date.setText(timestamp_date);
    	chat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The jid is read by position at click time, not from the shared jid field,
				// because that field already holds whichever page was built last.
				String sJid = JID[position];
				((QeonChatActivity) mContext).toChat(sJid);
			}
		});
    	
    	// The owner's own card hides the chat icon, since it would open a chat with themselves.
    	if(jid.equals(ownUser.getJid())){
    		chat.setVisibility(View.GONE);
    	}
    	
		((ViewPager)container).addView(view,0);
        // The inflated view is both added to the pager and returned as the page key that
        // isViewFromObject compares by identity.
        return view;
    }
    
    
    @Override
    public void destroyItem(ViewGroup container, int position, Object view) {
        ((ViewPager) container).removeView((View) view);
    }
    
    @Override
    public boolean isViewFromObject(View v, Object o) { return v == ((View) o); }
    
    /**
     * No pager state is saved across restores.
     */
    @Override
    public Parcelable saveState() { return null; }

	@Override
	public CharSequence getPageTitle(int position) {
		return NAME[position];
	}

	/**
	 * Returns the photo URI at the same index as the page's title and jid.
	 */
	@Override
	public String getPageUri(int position) {
		return PHOTO[position];
	}

}
