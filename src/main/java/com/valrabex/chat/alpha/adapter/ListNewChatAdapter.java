/*
 * Lists users by qeonid, with a photo or gender default image, an online presence icon and a
 * now-playing line, and lets them be searched by name through a Filter. Two lists are kept: items
 * is the full source the filter searches, and filtered is what getCount, getItem and getView read.
 * publishResults replaces filtered, sets isNotFound and refreshes the list. setItem resets
 * filtered to a copy of the new source, which drops any active filter result.
 */
package com.valrabex.chat.alpha.adapter;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valrabex.chat.alpha.R;
import com.valrabex.chat.alpha.activity.QeonChatActivity;
import com.valrabex.chat.alpha.daogenerator.QeonDaoUtil;
import com.valrabex.chat.alpha.daogenerator.UserEntity;
import com.valrabex.chat.alpha.daogenerator.UserGameEntity;
import com.valrabex.chat.alpha.daomanager.GameEntityManager;
import com.valrabex.chat.alpha.util.QeonUtils;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class ListNewChatAdapter extends BaseAdapter{

	LayoutInflater inflater;
	ArrayList<UserEntity> items;
	/**
	 * Starts as a shallow clone of items, so adding or removing entries in one list does not
	 * affect the other, but both hold the same UserEntity objects.
	 */
	ArrayList<UserEntity> filtered;
	QeonChatActivity context;
	private int[] mSectionIndices;
	private Character[] mSectionLetters;
	Filter mFilter;
	/**
	 * Stays null until the first filter result is published; it is true only when a non-empty
	 * query matched no user.
	 */
	Boolean isNotFound;
	
	public Boolean getIsNotFound() {
		return isNotFound;
	}


	public void setIsNotFound(Boolean isNotFound) {
		this.isNotFound = isNotFound;
	}


	public ListNewChatAdapter(ArrayList<UserEntity> items,QeonChatActivity context){
		inflater = LayoutInflater.from(context);
		this.items = items;
		this.filtered = (ArrayList<UserEntity>) this.items.clone();
		this.context = context;
		
	}
	/**
	 * Does not call notifyDataSetChanged, so the caller must refresh the list after swapping the
	 * source.
	 */
	public void setItem(ArrayList<UserEntity> items){
		this.items = items;
		filtered = (ArrayList<UserEntity>) items.clone();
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
		// A new row is inflated on every call and convertView is not reused, so no state carries
		// over from one row to another.
		View rowView = inflater.inflate(R.layout.userlist_item, null);
		TextView name  = (TextView) rowView.findViewById(R.id.txtName);
		ImageView image = (ImageView) rowView.findViewById(R.id.image);
		ImageView imagePresence = (ImageView) rowView.findViewById(R.id.imgPresence);
		TextView status = (TextView) rowView.findViewById(R.id.txtStatus);
		ImageLoader imageLoader = ImageLoader.getInstance();
		
		
		final UserEntity user = filtered.get(position);
		name.setText( user.getQeonid());
		// A non-empty photo URL is loaded with the shared QeonUtils.opt options.
		if(user.getUrl_photo()!=null && !user.getUrl_photo().equals("")){
			DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.build();
			imageLoader.displayImage(user.getUrl_photo(), image, QeonUtils.opt);
		}else{
        	// A null gender, or the MALE ordinal, gets the male default image; any other gender
        	// value gets the female one.
        	if(user.getGender()!=null && user.getGender()!= QeonDaoUtil.Gender.MALE.ordinal())
        	//female
        	image.setImageResource(R.drawable.default_list_female);
        	else
        	//male
        	image.setImageResource(R.drawable.default_list_male);
        }
		
		// A user counts as online only when getPresence() is non-null and the raw __presence value
		// equals the available mode's ordinal.
		if(user.getPresence()!=null && user.get__presence()==UserEntity.Mode.available.ordinal())
		{
			imagePresence.setImageResource(R.drawable.ic_list_online);
			imagePresence.setVisibility(View.VISIBLE);
			
			// The status holds a game id, which is looked up in the game store; its name fills the
			// GlossFriendListNowPlaying format, rendered through Html.fromHtml. An unknown id
			// falls back to the word "Game".
			if(user.getStatus()!=null && !user.getStatus().equals("")){
				UserGameEntity game = GameEntityManager.get(context).getGameByGameId(user.getStatus());
				if(game!=null )
				{
					status.setVisibility(View.VISIBLE);
					status.setText(
							Html.fromHtml( String.format(context.getResources().getString(R.string.GlossFriendListNowPlaying),game.getGame_name())));
				}
				else
				{
					status.setVisibility(View.VISIBLE);
					status.setText(
							Html.fromHtml( String.format(context.getResources().getString(R.string.GlossFriendListNowPlaying),"Game")));
				}
				
			
			}else{
				// The online text is set but the view is hidden, so only users with a game status
				// show a status line.
				status.setText(context.getResources().getString(R.string.GlossPresenceOnline));
				status.setVisibility(View.GONE);
			}
		}else{
			// Offline users get no visible presence icon, but a game status is still shown exactly
			// as for online users.
			imagePresence.setImageResource(R.drawable.ic_list_offline);
			imagePresence.setVisibility(View.GONE);
			
			if(user.getStatus()!=null && !user.getStatus().equals("")){
				UserGameEntity game = GameEntityManager.get(context).getGameByGameId(user.getStatus());
				if(game!=null )
				{
					status.setVisibility(View.VISIBLE);
					status.setText(
							Html.fromHtml( String.format(context.getResources().getString(R.string.GlossFriendListNowPlaying),game.getGame_name())));
				}
				else
				{
					status.setVisibility(View.VISIBLE);
					status.setText(
							Html.fromHtml( String.format(context.getResources().getString(R.string.GlossFriendListNowPlaying),"Game")));
				}
			}
			else{
				status.setText(context.getResources().getString(R.string.GlossPresenceOffline));
			status.setVisibility(View.GONE);
			}
		}
		
		return rowView;
	}

    /**
     * Created on first use and reused afterwards, so every query goes through the same
     * CustomFilter instance.
     */
    public Filter getFilter() {
        if ( mFilter == null ) {
            mFilter = new CustomFilter();
        }
        return mFilter;
    }
	
	private class CustomFilter extends Filter {
		
		
		
		@Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // A non-empty query keeps users whose lower-cased qeonid has the quoted query at its
            // start or right after a space. Searching "an" keeps "anna" and "big ant" but not
            // "dan".
            if (constraint != null && constraint.length() != 0) {
                ArrayList<UserEntity> newValues = new ArrayList<UserEntity>();
               
                for ( int i = 0; i <items.size(); i++ ) {
                 // Note: add the word boundaries so that only words starting with the given constraint are shown
                    String item = items.get(i).getQeonid().toString().toLowerCase();
                
                    if( item.matches("(.* )*" +Pattern.quote(constraint.toString().toLowerCase())+".*"))
                    {
                    	newValues.add( items.get(i) );
                    	
                    }
                    
                }
                results.values = newValues;
                results.count = newValues.size();
            } else {
            	ArrayList<UserEntity> newValues = new ArrayList<UserEntity>();
            
                // An empty or null query returns the items list object itself rather than a copy,
                // so filtered ends up as the same object as items.
                results.values = items;
                results.count = items.size();
            }
            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Now we have to inform the adapter about the new list filtered
        	
        	filtered = (ArrayList<UserEntity>) results.values;
            // Marks not-found only when the query is non-empty and nothing matched; a cleared
            // query always resets it to false.
            if (constraint.length() > 0 && filtered.size() == 0) {
                isNotFound = true;
            } else {
                isNotFound = false;
            }
            notifyDataSetChanged();
        }
    }
	
	class HeaderViewHolder {
		TextView text;
	}
}
