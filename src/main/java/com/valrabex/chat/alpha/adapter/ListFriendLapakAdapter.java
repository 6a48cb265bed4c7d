/*
 * Shows a fixed three-row list of one user's lapak entries, one entry per row, for the user whose
 * jid is passed in. Each row shows the game name looked up from the entry's game id, the entry's
 * content, a date, and an icon chosen from the game name. Rows are inflated once and reused
 * through a ViewHolder kept in the view's tag. Once a position has been shown, item1, item2 and
 * item3 keep the entry taken for rows 0, 1 and 2, so later binds of that position show the same
 * entry. Tapping the chat icon opens a chat with the jid and passes the item text read from the
 * tapped row.
 */
package com.valrabex.chat.alpha.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valrabex.chat.alpha.R;
import com.valrabex.chat.alpha.activity.QeonChatActivity;
import com.valrabex.chat.alpha.app.QeonChatApplication;
import com.valrabex.chat.alpha.daogenerator.LapakEntity;
import com.valrabex.chat.alpha.daogenerator.UserEntity;
import com.valrabex.chat.alpha.daogenerator.UserGameEntity;
import com.valrabex.chat.alpha.daomanager.GameEntityManager;
import com.valrabex.chat.alpha.daomanager.UserEntityManager;
import com.valrabex.chat.alpha.util.QPocketThemeElementsList;
import com.valrabex.chat.alpha.view.RobotoEditText;
import com.valrabex.chat.alpha.view.RobotoTextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class ListFriendLapakAdapter extends BaseAdapter implements View.OnClickListener{

	QeonChatActivity context;
	UserEntity ownUser;
	ArrayList<LapakEntity> lapak;
	LayoutInflater	inflater;
	Calendar cal;
	SimpleDateFormat df;
	/**
	 * Shared by every getView call and overwritten on each one, so it only refers to the row being
	 * bound at that moment.
	 */
	ViewHolder viewHolder ;
	String formattedDate;
	String gameId;
	/**
	 * Sets the row count to 3 whatever the size of lapak; its entries are never assigned, so
	 * getItem returns null for 0, 1 and 2.
	 */
	String[] layoutCount = new String[3];
	/**
	 * Hold at most one entry each, filled on the first bind of rows 0, 1 and 2.
	 */
	ArrayList<LapakEntity> item1 = new ArrayList<LapakEntity>();
	ArrayList<LapakEntity> item2 = new ArrayList<LapakEntity>();
	ArrayList<LapakEntity> item3 = new ArrayList<LapakEntity>();
	ArrayList<String> lapakItem = new ArrayList<String>();
	/**
	 * Jid of the user whose entries are listed; the chat icon and toChat both use it.
	 */
	String sJid;

	public ListFriendLapakAdapter(QeonChatActivity context,ArrayList<LapakEntity> item, String jid){
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.lapak = item; 
		sJid = jid;
	}

	@Override
	public int getCount() {
		return layoutCount.length;
	}

	@Override
	public Object getItem(int position) {
		return layoutCount[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final View rowView = convertView;

		cal = Calendar.getInstance();
		df = new SimpleDateFormat("dd MMMM yyyy");

		// Read on every bind because the chat icon's visibility below compares against the owner's
		// jid.
		ownUser = UserEntityManager.get(context).getOwnerProfile();

		if (rowView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.lapaklist_item, null);
			viewHolder.layoutLapak = (RelativeLayout)convertView.findViewById(R.id.layout_lapak);
			viewHolder.imageGame = (ImageView) convertView.findViewById(R.id.imageGame);
			viewHolder.txtItemName = (RobotoTextView) convertView.findViewById(R.id.txtItemName);
			viewHolder.gameName = (RobotoTextView) convertView.findViewById(R.id.gameName);
			viewHolder.itemName = (RobotoEditText) convertView.findViewById(R.id.itemName);
			viewHolder.date = (RobotoTextView) convertView.findViewById(R.id.date);
			viewHolder.iconChat = (ImageView) convertView.findViewById(R.id.iconChat);
			
			viewHolder.gameName.setBackground(null);
			viewHolder.gameName.setEnabled(false);
			viewHolder.itemName.setVisibility(View.GONE);
			viewHolder.imageGame.setVisibility(View.VISIBLE);
			viewHolder.date.setVisibility(View.VISIBLE);
			
			// Runs only when a row is inflated, so a recycled row keeps the icon visibility it got
			// then; sJid never changes for this adapter, so the result is the same for every row.
			if(sJid.equals(ownUser.getJid())){
				viewHolder.iconChat.setVisibility(View.GONE);
			}else{
				viewHolder.iconChat.setVisibility(View.VISIBLE);
			}
	
			convertView.setTag(viewHolder);
		} else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// Set on every bind, not just at inflation, so recycled rows also get the themed icon.
		viewHolder.iconChat.setImageDrawable(QPocketThemeElementsList.get(context).getIcon_friendslapak_chat());
		
		if(!lapak.isEmpty() && lapak.size() > 0){
			// A position at or past the end of lapak goes to the else branch; with two entries,
			// row 2 goes there.
			if(lapak.size() > position){
				if(position == 0){
					// Only the first bind copies lapak.get(0); after that, row 0 keeps showing the
					// stored entry even if lapak changes.
					if(item1.isEmpty()){
						item1.add(lapak.get(0));
					}
					LapakEntity itemLapak1 = item1.get(0);
					// With no game id the row's fields are left untouched, so a recycled row keeps
					// whatever it showed before.
					if(itemLapak1.getGame_id() != null){
						UserGameEntity game = GameEntityManager.get(context).getGameByGameId(itemLapak1.getGame_id());
						String gameName ;
						if(game != null){
							gameName = game.getGame_name();
						}else{
							// An unknown game id falls back to "Other", which matches none of the
							// names below and gets ic_lapak_other.
							gameName = "Other";
						}
						// The stored timestamp is in seconds and Date takes milliseconds; 60
						// becomes 60000, one minute after the epoch.
						long timestamp_dv = Long.valueOf(itemLapak1.getLapak_timestamp())*1000;//its need to be in milisecond
						Date timestamp_df = new java.util.Date(timestamp_dv);
						String timestamp_date = df.format(timestamp_df);
						viewHolder.gameName.setText(gameName);
						viewHolder.txtItemName.setText(itemLapak1.getLapak_content());
						viewHolder.date.setText(timestamp_date);
						
						// Names are compared ignoring case; six known names each map to their own
						// drawable and any other name gets ic_lapak_other.
						if(gameName.equalsIgnoreCase("Clash Of Gods")){
							viewHolder.imageGame.setImageResource(R.drawable.ic_lapak_cog);
						}else if(gameName.equalsIgnoreCase("Weapons of Mythology")){
							viewHolder.imageGame.setImageResource(R.drawable.ic_lapak_wom);
						}else if(gameName.equalsIgnoreCase("Heva Online")){
							viewHolder.imageGame.setImageResource(R.drawable.ic_lapak_hev);
						}else if(gameName.equalsIgnoreCase("Klondike")){
							viewHolder.imageGame.setImageResource(R.drawable.ic_lapak_klon);
						}else if(gameName.equalsIgnoreCase("Dreamfields")){
							viewHolder.imageGame.setImageResource(R.drawable.ic_lapak_df);
						}else if(gameName.equalsIgnoreCase("Moonstars")){
							viewHolder.imageGame.setImageResource(R.drawable.ic_lapak_ms);
						}else{
							viewHolder.imageGame.setImageResource(R.drawable.ic_lapak_other);
						}
					}	
				}
				// Same steps as row 0, using lapak.get(1) and item2.
				if(position == 1){
					if(item2.isEmpty()){
						item2.add(lapak.get(1));
					}
					LapakEntity itemLapak2 = item2.get(0);
					if(itemLapak2.getGame_id() != null){
						UserGameEntity game = GameEntityManager.get(context).getGameByGameId(itemLapak2.getGame_id());
						String gameName ;
						if(game != null){
							gameName = game.getGame_name();
						}else{
							gameName = "Other";
						}
						long timestamp_dv = Long.valueOf(itemLapak2.getLapak_timestamp())*1000;//its need to be in milisecond
						Date timestamp_df = new java.util.Date(timestamp_dv);
						String timestamp_date = df.format(timestamp_df);
						viewHolder.gameName.setText(gameName);
						viewHolder.txtItemName.setText(itemLapak2.getLapak_content());
						viewHolder.date.setText(timestamp_date);
						if(gameName.equalsIgnoreCase("Clash Of Gods")){
							viewHolder.imageGame.setImageResource(R.drawable.ic_lapak_cog);
						}else if(gameName.equalsIgnoreCase("Weapons of Mythology")){
							viewHolder.imageGame.setImageResource(R.drawable.ic_lapak_wom);
						}else if(gameName.equalsIgnoreCase("Heva Online")){
							viewHolder.imageGame.setImageResource(R.drawable.ic_lapak_hev);
						}else if(gameName.equalsIgnoreCase("Klondike")){
							viewHolder.imageGame.setImageResource(R.drawable.ic_lapak_klon);
						}else if(gameName.equalsIgnoreCase("Dreamfields")){
							viewHolder.imageGame.setImageResource(R.drawable.ic_lapak_df);
						}else if(gameName.equalsIgnoreCase("Moonstars")){
							viewHolder.imageGame.setImageResource(R.drawable.ic_lapak_ms);
						}else{
							viewHolder.imageGame.setImageResource(R.drawable.ic_lapak_other);
						}
					}	
				}
				// Same steps as row 0, using lapak.get(2) and item3.
				if(position == 2){
					if(item3.isEmpty()){
						item3.add(lapak.get(2));
					}
					LapakEntity itemLapak3 = item3.get(0);
					if(itemLapak3.getGame_id() != null){
						UserGameEntity game = GameEntityManager.get(context).getGameByGameId(itemLapak3.getGame_id());
						String gameName ;
						if(game != null){
							gameName = game.getGame_name();
						}else{
							gameName = "Other";
						}
						long timestamp_dv = Long.valueOf(itemLapak3.getLapak_timestamp())*1000;//its need to be in milisecond
						Date timestamp_df = new java.util.Date(timestamp_dv);
						String timestamp_date = df.format(timestamp_df);
						viewHolder.gameName.setText(gameName);
						viewHolder.txtItemName.setText(itemLapak3.getLapak_content());
						viewHolder.date.setText(timestamp_date);
						if(gameName.equalsIgnoreCase("Clash Of Gods")){
							viewHolder.imageGame.setImageResource(R.drawable.ic_lapak_cog);
						}else if(gameName.equalsIgnoreCase("Weapons of Mythology")){
							viewHolder.imageGame.setImageResource(R.drawable.ic_lapak_wom);
						}else if(gameName.equalsIgnoreCase("Heva Online")){
							viewHolder.imageGame.setImageResource(R.drawable.ic_lapak_hev);
						}else if(gameName.equalsIgnoreCase("Klondike")){
							viewHolder.imageGame.setImageResource(R.drawable.ic_lapak_klon);
						}else if(gameName.equalsIgnoreCase("Dreamfields")){
							viewHolder.imageGame.setImageResource(R.drawable.ic_lapak_df);
						}else if(gameName.equalsIgnoreCase("Moonstars")){
							viewHolder.imageGame.setImageResource(R.drawable.ic_lapak_ms);
						}else{
							viewHolder.imageGame.setImageResource(R.drawable.ic_lapak_other);
						}
					}	
				}

			}else{
				// Hides the lapak layout only when the row's game name text is empty; a recycled
				// row that still shows an earlier game name stays visible with that content.
				String gameName = viewHolder.gameName.getText().toString();
				if(gameName.equals("") || gameName == null){
					viewHolder.layoutLapak.setVisibility(View.GONE);
				}
			}
		}
		// Set on every bind; both clicks go to onClick below, which tells them apart by view id.
		viewHolder.gameName.setOnClickListener(this);
		viewHolder.iconChat.setOnClickListener(this);

		return convertView;
	}

	/**
	 * Holds the row's views, found once at inflation, so later binds don't repeat the findViewById
	 * lookups.
	 */
	static class ViewHolder {			
		RobotoTextView gameName;
		RobotoTextView date;
		RobotoTextView txtItemName;
		ImageView imageGame;
		ImageView iconChat;
		RobotoEditText itemName;
		RelativeLayout layoutLapak;
	}

	@Override
	public void onClick(View v) {
		// The clicked view must sit directly inside a RelativeLayout that holds the row's views,
		// or the cast fails. A local holder is then filled from this row so the chat uses this
		// row's item text.
		RelativeLayout rl = (RelativeLayout) v.getParent();
		// A new local holder is used instead of the shared viewHolder field, because that field
		// points at whichever row was bound last.
		ViewHolder clickedHolder = new ViewHolder();
		
		clickedHolder.gameName = (RobotoTextView)rl.findViewById(R.id.gameName);
		clickedHolder.date = (RobotoTextView)rl.findViewById(R.id.date);
		clickedHolder.imageGame = (ImageView) rl.findViewById(R.id.imageGame);
		clickedHolder.iconChat = (ImageView) rl.findViewById(R.id.iconChat);
		clickedHolder.itemName = (RobotoEditText) rl.findViewById(R.id.itemName);
		clickedHolder.txtItemName = (RobotoTextView) rl.findViewById(R.id.txtItemName);

		// Clicks on the game name only fill the local holder and do nothing else.
		switch(v.getId()){
		case R.id.iconChat : 
			String sItemName = clickedHolder.txtItemName.getText().toString();
			// Passes the listed user's jid and this row's item text to the activity, then records
			// an analytics event.
			context.toChat(sJid, sItemName);
			QeonChatApplication.getInstance().trackEvent("FriendsLapak", "Chat", "toChat");
			break;
		}
	}


}
