/*
 * Shows up to three lapak entries of one user as a three-row list, lets the owner edit each row in
 * place, and sends the saved set back as a profile update. getView fills each row from the
 * supplied LapakEntity list and caches that row's entry in item1, item2 or item3 the first time
 * the row is bound. onClick switches a row between display and edit mode, picks a game through a
 * dialog, or opens a chat about another user's entry. On save it rebuilds the row's slot and
 * serialises every filled slot. Rows are identified by the position tag on their save button, and
 * gameIds carries each row's game pick from the dialog to the save.
 */
package com.valrabex.chat.alpha.adapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valrabex.chat.alpha.R;
import com.valrabex.chat.alpha.activity.QeonChatActivity;
import com.valrabex.chat.alpha.daogenerator.LapakEntity;
import com.valrabex.chat.alpha.daogenerator.UserEntity;
import com.valrabex.chat.alpha.daogenerator.UserGameEntity;
import com.valrabex.chat.alpha.daomanager.GameEntityManager;
import com.valrabex.chat.alpha.daomanager.LapakEntityManager;
import com.valrabex.chat.alpha.daomanager.UserEntityManager;
import com.valrabex.chat.alpha.helper.ContactHelper;
import com.valrabex.chat.alpha.util.QPocketThemeElementsList;
import com.valrabex.chat.alpha.view.QPocketThemeBlackButton;
import com.valrabex.chat.alpha.view.QPocketThemeRedButton;
import com.valrabex.chat.alpha.view.RobotoEditText;
import com.valrabex.chat.alpha.view.RobotoTextView;
import com.calmevio.qeon.packet.QeonProfileStanza;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * One instance also acts as the click listener for every clickable view in every row.
 */
public class ListAddLapakAdapter extends BaseAdapter implements View.OnClickListener{

	/**
	 * Host activity, used for inflating, dialogs and the entity managers, for opening a chat, and
	 * for being finished by gameNotFoundPopUp.
	 */
	QeonChatActivity context;
	/**
	 * Only its length matters: three null entries fix the row count at three, and getItem returns
	 * null for each position.
	 */
	String[] layoutCount = new String[3];
	LayoutInflater inflater;
	/**
	 * Holder of whichever row was bound last; onClick builds its own holder instead of reading
	 * this one.
	 */
	ViewHolder viewHolder;
	Calendar cal;
	/**
	 * Pattern of day, full month name and year; recreated on each bind and reused by save for the
	 * shown date.
	 */
	SimpleDateFormat df;
	/**
	 * Entries from the caller; null with the two-argument constructor, which leaves every row at
	 * its inflated defaults.
	 */
	ArrayList<LapakEntity> lapak;
	String gameId;
	/**
	 * Game id picked in the dialog for each row, null until a pick is made; read by savedGameId.
	 */
	String[] gameIds = new String[3];
	/**
	 * Jid of the profile being shown; when it equals the owner's jid the rows can be edited,
	 * otherwise each row offers a chat.
	 */
	String sJid, formattedDate;
	
	/**
	 * Each row has one slot holding at most one entry. The slot is filled from lapak the first
	 * time the row is bound and replaced on save, so later binds show the slot and not lapak.
	 */
	ArrayList<LapakEntity> item1 = new ArrayList<LapakEntity>();
	ArrayList<LapakEntity> item2 = new ArrayList<LapakEntity>();
	ArrayList<LapakEntity> item3 = new ArrayList<LapakEntity>();
	/**
	 * JSON text of each filled slot, rebuilt from scratch on every save.
	 */
	ArrayList<String> lapakItem = new ArrayList<String>();
	
	/**
	 * Owner profile, reloaded on each bind; save writes the new lapak list into it.
	 */
	UserEntity ownUser;

	public ListAddLapakAdapter(QeonChatActivity context, String jid) {
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		this.sJid = jid;
	}
	
	public ListAddLapakAdapter(QeonChatActivity context, ArrayList<LapakEntity> item, String jid){
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		lapak = item;
		this.sJid = jid;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		View rowView = convertView;

		cal = Calendar.getInstance();
		df = new SimpleDateFormat("dd MMMM yyyy");
		
		// Reloaded here so the owner check below and the save in onClick use the current profile.
		ownUser = UserEntityManager.get(context).getOwnerProfile();
		
		if (rowView == null) {
			viewHolder = new ViewHolder();
			rowView = inflater.inflate(R.layout.lapaklist_item, null);

			viewHolder.layoutLapak = (RelativeLayout) rowView.findViewById(R.id.layout_lapak);
			viewHolder.imageGame = (ImageView) rowView.findViewById(R.id.imageGame);
			viewHolder.txtItemName = (RobotoTextView) rowView.findViewById(R.id.txtItemName);
			viewHolder.gameName = (RobotoTextView) rowView.findViewById(R.id.gameName);
			viewHolder.itemName = (RobotoEditText) rowView.findViewById(R.id.itemName);
			viewHolder.date = (RobotoTextView) rowView.findViewById(R.id.date);
			viewHolder.btnSave = (QPocketThemeRedButton) rowView.findViewById(R.id.buttonSave);
			viewHolder.btnReset = (QPocketThemeBlackButton) rowView.findViewById(R.id.buttonReset);
			viewHolder.iconEdit = (ImageView) rowView.findViewById(R.id.iconEdit);
			viewHolder.iconChat = (ImageView) rowView.findViewById(R.id.iconChat);
			
			// The tag is set again on every bind below, so a recycled row carries its current
			// position.
			viewHolder.btnSave.setTag(new Integer(position));
			viewHolder.iconEdit.setImageDrawable(QPocketThemeElementsList.get(context).getIcon_lapak_edit());
			viewHolder.iconChat.setImageDrawable(QPocketThemeElementsList.get(context).getIcon_friendslapak_chat());
			// Display mode: the game name looks like plain text and can't be clicked until the
			// edit icon enables it.
			viewHolder.gameName.setBackground(null);
			viewHolder.gameName.setEnabled(false);
			viewHolder.itemName.setVisibility(View.GONE);
			viewHolder.imageGame.setVisibility(View.VISIBLE);
			viewHolder.date.setVisibility(View.VISIBLE);
			
			/*==================Show Hide Edit icon && chat icon=============== */
			if (sJid.equals(ownUser.getJid())) {
				viewHolder.iconEdit.setVisibility(View.VISIBLE);
				viewHolder.iconChat.setVisibility(View.GONE);
			} else {
				viewHolder.iconEdit.setVisibility(View.GONE);
				viewHolder.iconChat.setVisibility(View.VISIBLE);
			}
			

			rowView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) rowView.getTag();
		}
		
		// When lapak is null or empty nothing is bound here, and rows keep the defaults set at
		// inflation.
		if(lapak != null){
			if (lapak.size() > 0){
				// Positions past the end of lapak go to the else branch at the bottom.
				if (lapak.size() > position){
					/*=================Lapak ke -1===========================================*/
					if (position == 0){
						// Only the first bind copies from lapak. After a save has replaced item1,
						// this row shows the saved entry.
						if (item1.isEmpty()){
							item1.add(lapak.get(0));
						}
						
						LapakEntity itemLapak1 = item1.get(0);
						
						// An entry without a game id opens the blocking popup, which closes the
						// activity when OK is pressed.
						if (itemLapak1.getGame_id() == null || itemLapak1.getGame_id().isEmpty()){
							gameNotFoundPopUp();
						}else{
							// A game id that the manager does not know is shown as Other.
							UserGameEntity game = GameEntityManager.get(context).getGameByGameId(itemLapak1.getGame_id());
							String gameName;
							if (game != null){
								gameName = game.getGame_name(); 
							}else{
								gameName = "Other";
							}
							
							// The timestamp is stored as seconds in text form; Long.valueOf throws
							// NumberFormatException on non-numeric text. For example, 120 becomes
							// 120000 milliseconds.
							long timestamp_dv = Long.valueOf(itemLapak1.getLapak_timestamp())*1000;//its need to be in milisecond
							Date timestamp_df = new Date(timestamp_dv);
							String timestamp_date = df.format(timestamp_df);
							
							viewHolder.gameName.setText(gameName);
							viewHolder.txtItemName.setText(itemLapak1.getLapak_content());
							viewHolder.date.setText(timestamp_date);
							
							// The icon is picked by an exact, case-sensitive name match; any other
							// name, Other included, gets the generic icon.
							if(gameName.equals("Clash Of Gods")){
								 viewHolder.imageGame.setImageResource(R.drawable.ic_lapak_cog);
							}
							else if(gameName.equals("Weapons of Mythology")){
								 viewHolder.imageGame.setImageResource(R.drawable.ic_lapak_wom);
							}
							else if(gameName.equals("Heva Online")){
								 viewHolder.imageGame.setImageResource(R.drawable.ic_lapak_hev);
							}
							else{
								 viewHolder.imageGame.setImageResource(R.drawable.ic_lapak_other);
							}
						}
						
					}
					
					/*=================Lapak ke -2===========================================*/
					if (position == 1){
						// Same steps as row 0, using slot item2 and the second entry of lapak.
						if (item2.isEmpty()){
							item2.add(lapak.get(1));
						}
						
						LapakEntity itemLapak2 = item2.get(0);
						
						if (itemLapak2.getGame_id() == null || itemLapak2.getGame_id().isEmpty()){
							gameNotFoundPopUp();
						}else{
							UserGameEntity game = GameEntityManager.get(context).getGameByGameId(itemLapak2.getGame_id());
							String gameName;
							if (game != null){
								gameName = game.getGame_name(); 
							}else{
								gameName = "Other";
							}
							
							long timestamp_dv = Long.valueOf(itemLapak2.getLapak_timestamp())*1000;//its need to be in milisecond
							Date timestamp_df = new Date(timestamp_dv);
							String timestamp_date = df.format(timestamp_df);
							
							viewHolder.gameName.setText(gameName);
							viewHolder.txtItemName.setText(itemLapak2.getLapak_content());
							viewHolder.date.setText(timestamp_date);
							
							if(gameName.equals("Clash Of Gods")){
								 viewHolder.imageGame.setImageResource(R.drawable.ic_lapak_cog);
							}
							else if(gameName.equals("Weapons of Mythology")){
								 viewHolder.imageGame.setImageResource(R.drawable.ic_lapak_wom);
							}
							else if(gameName.equals("Heva Online")){
								 viewHolder.imageGame.setImageResource(R.drawable.ic_lapak_hev);
							}
							else{
								 viewHolder.imageGame.setImageResource(R.drawable.ic_lapak_other);
							}
						}
					}
					
					/*=================Lapak ke -3===========================================*/
					if (position == 2){
						// Same steps as row 0, using slot item3 and the third entry of lapak.
						if (item3.isEmpty()){
							item3.add(lapak.get(2));
						}
						
						LapakEntity itemLapak3 = item3.get(0);
						
						if (itemLapak3.getGame_id() == null || itemLapak3.getGame_id().isEmpty()){
							gameNotFoundPopUp();
						}else{
							UserGameEntity game = GameEntityManager.get(context).getGameByGameId(itemLapak3.getGame_id());
							String gameName;
							if (game != null){
								gameName = game.getGame_name(); 
							}else{
								gameName = "Other";
							}
							
							long timestamp_dv = Long.valueOf(itemLapak3.getLapak_timestamp())*1000;//its need to be in milisecond
							Date timestamp_df = new Date(timestamp_dv);
							String timestamp_date = df.format(timestamp_df);
							
							viewHolder.gameName.setText(gameName);
							viewHolder.txtItemName.setText(itemLapak3.getLapak_content());
							viewHolder.date.setText(timestamp_date);
							
							if(gameName.equals("Clash Of Gods")){
								 viewHolder.imageGame.setImageResource(R.drawable.ic_lapak_cog);
							}
							else if(gameName.equals("Weapons of Mythology")){
								 viewHolder.imageGame.setImageResource(R.drawable.ic_lapak_wom);
							}
							else if(gameName.equals("Heva Online")){
								 viewHolder.imageGame.setImageResource(R.drawable.ic_lapak_hev);
							}
							else{
								 viewHolder.imageGame.setImageResource(R.drawable.ic_lapak_other);
							}
						}
					}
				}else{
					//check if there is textgame
					String gameName = viewHolder.gameName.getText().toString();
					// Runs for a row with no entry, and only while its game text is still empty.
					// For the owner, the blank row opens with editable fields and the game name
					// pinned to the top; for anyone else the whole row is hidden.
					if (gameName.equals("") || gameName == null){
						if (sJid.equals(ownUser.getJid())) {
							viewHolder.layoutLapak.setVisibility(View.VISIBLE);
							viewHolder.itemName.setVisibility(View.VISIBLE);
							viewHolder.gameName.setVisibility(View.VISIBLE);
							viewHolder.gameName.setBackgroundResource(R.drawable.apptheme_edit_text_holo_light);
							viewHolder.itemName.setBackgroundResource(R.drawable.apptheme_edit_text_holo_light);
							RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
									RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
							params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
							viewHolder.gameName.setLayoutParams(params);
						} else {
							viewHolder.layoutLapak.setVisibility(View.GONE);
						}
						
					}
				}
			}
		}
		
		
		
		// Listeners are set again on every bind because the row view may be a recycled one.
		viewHolder.gameName.setOnClickListener(this);
		viewHolder.btnSave.setOnClickListener(this);
		viewHolder.btnReset.setOnClickListener(this);
		viewHolder.iconEdit.setOnClickListener(this);
		viewHolder.iconChat.setOnClickListener(this);
		viewHolder.btnSave.setTag(new Integer(position));

		return rowView;
	}
	
	@Override
	public void onClick(View v){
		// The listener is shared by every row and the viewHolder field points at whichever row was
		// bound last, so a holder of its own is filled with the views of the clicked row through its
		// parent. Every clickable view must sit directly in a RelativeLayout that holds all of
		// these ids. Only the save button carries a tag, so position is null for every other view.
		final Integer position = (Integer) v.getTag();
		RelativeLayout rl = (RelativeLayout) v.getParent();
		final ViewHolder viewHolder = new ViewHolder();
		viewHolder.gameName = (RobotoTextView) rl.findViewById(R.id.gameName);
		viewHolder.btnSave = (QPocketThemeRedButton) rl.findViewById(R.id.buttonSave);
		viewHolder.btnReset = (QPocketThemeBlackButton) rl.findViewById(R.id.buttonReset);
		viewHolder.date = (RobotoTextView) rl.findViewById(R.id.date);
		viewHolder.imageGame = (ImageView) rl.findViewById(R.id.imageGame);
		viewHolder.iconEdit = (ImageView) rl.findViewById(R.id.iconEdit);
		viewHolder.iconChat = (ImageView) rl.findViewById(R.id.iconChat);
		viewHolder.itemName = (RobotoEditText) rl.findViewById(R.id.itemName);
		viewHolder.txtItemName = (RobotoTextView) rl.findViewById(R.id.txtItemName);
		
		switch(v.getId()){
			case R.id.gameName:
				
				// Names and ids are matched by index, so both lists must come back in the same
				// order and length. Other is appended to both lists, with id 0.
				final ArrayList<String> data = GameEntityManager.get(context).getAllStringGames();
				data.add("Other");
				final ArrayList<String> dataId = GameEntityManager.get(context).getIdStringGames();
				dataId.add("0");
				final CharSequence[] items = data.toArray(new CharSequence[data.size()]);
				final CharSequence[] itemsId = dataId.toArray(new CharSequence[dataId.size()]);
				// The row is read from this row's save button tag, because the tag on v is null.
				final int row = (Integer) viewHolder.btnSave.getTag();
				
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle(context.getResources().getString(R.string.GlossHintGame));
				builder.setItems(items, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int item) {
						viewHolder.gameName.setText(items[item]);
						// The choice is kept per row and used by that row's save.
						gameIds[row] = itemsId[item].toString();
						
						// Save and reset appear only when the picked name is not empty.
						if (viewHolder.gameName.getText().length() != 0){
							viewHolder.btnSave.setVisibility(View.VISIBLE);
							viewHolder.btnReset.setVisibility(View.VISIBLE);
						}else{
							viewHolder.btnSave.setVisibility(View.GONE);
							viewHolder.btnReset.setVisibility(View.GONE);
						}
						
						
					}
				});
				AlertDialog alert = builder.create();
				alert.show();
				
				break;
				
			// Edit mode clears the game name, so a game has to be picked again. It hides the
			// display views and copies the shown text into the editable field.
			case R.id.iconEdit:
				viewHolder.gameName.setBackgroundResource(R.drawable.apptheme_edit_text_holo_light);
				viewHolder.gameName.setEnabled(true);
				viewHolder.gameName.setClickable(true);
				viewHolder.gameName.setText("");
				viewHolder.imageGame.setVisibility(View.GONE);
				viewHolder.date.setVisibility(View.GONE);
				viewHolder.iconEdit.setVisibility(View.GONE);
				viewHolder.itemName.setVisibility(View.VISIBLE);
				viewHolder.btnSave.setVisibility(View.VISIBLE);
				viewHolder.btnReset.setVisibility(View.VISIBLE);
				viewHolder.txtItemName.setVisibility(View.GONE);
				viewHolder.itemName.setVisibility(View.VISIBLE);
				viewHolder.itemName.setText(viewHolder.txtItemName.getText().toString());
				
				break;
			// For another user's entry, the profile jid and the shown item text are passed to the
			// activity's chat.
			case R.id.iconChat:
				String sItemName = viewHolder.txtItemName.getText().toString();
				context.toChat(sJid, sItemName);
				break;
			// Clears the fields only; the buttons stay, and gameIds keeps this row's earlier pick,
			// so a save after reset still uses it.
			case R.id.buttonReset:
				viewHolder.itemName.setText("");
				viewHolder.gameName.setText("");
				break;
			// Here position is the save button's own tag, so it is never null in this branch.
			case R.id.buttonSave:
				
				// The shown date is the moment of the click.
				formattedDate = df.format(new Date());
				
				viewHolder.date.setText(formattedDate);
				viewHolder.gameName.setBackground(null);
				viewHolder.gameName.setEnabled(false);
				viewHolder.imageGame.setVisibility(View.VISIBLE);
				viewHolder.date.setVisibility(View.VISIBLE);
				viewHolder.iconEdit.setVisibility(View.VISIBLE);
				viewHolder.btnSave.setVisibility(View.GONE);
				viewHolder.btnReset.setVisibility(View.GONE);
				viewHolder.itemName.setVisibility(View.GONE);
				viewHolder.txtItemName.setVisibility(View.VISIBLE);
				// The edited text becomes both the displayed text and the slot content.
				viewHolder.txtItemName.setText(viewHolder.itemName.getText().toString());
				
				String gameName = viewHolder.gameName.getText().toString();
				// Same name-to-icon rule as in getView, applied to the name now in the field.
				if(gameName.equals("Clash Of Gods")){
					viewHolder.imageGame.setImageResource(R.drawable.ic_lapak_cog);
				}
				else if(gameName.equals("Weapons of Mythology")){
					viewHolder.imageGame.setImageResource(R.drawable.ic_lapak_wom);
				}
				else if(gameName.equals("Heva Online")){
					viewHolder.imageGame.setImageResource(R.drawable.ic_lapak_hev);
				}
				else{
					viewHolder.imageGame.setImageResource(R.drawable.ic_lapak_other);
				}

				QeonProfileStanza packet = new QeonProfileStanza();
				
				
				String itemName = viewHolder.itemName.getText().toString();
				// Seconds since the epoch, the unit that getView multiplies by 1000.
				String timestamp = String.valueOf(System.currentTimeMillis()/1000);
				// Read before the slot below is cleared, so when no game was picked it falls back
				// to the game id of the entry being replaced.
				gameId = savedGameId(position);
				
				if (position == 0){
					item1.clear();
					// Ids have the form position, underscore, owner jid; the second row, for
					// example, gets 1_ followed by the jid.
					LapakEntity lapakEntity = new LapakEntity(position+"_"+ownUser.getJid(), ownUser.getJid(), gameId, itemName, timestamp);
					item1.add(lapakEntity);
				}
				
				if (position == 1){
					item2.clear();
					LapakEntity lapakEntity = new LapakEntity(position+"_"+ownUser.getJid(), ownUser.getJid(), gameId, itemName, timestamp);
					item2.add(lapakEntity);
				}
				
				if (position == 2){
					item3.clear();
					LapakEntity lapakEntity = new LapakEntity(position+"_"+ownUser.getJid(), ownUser.getJid(), gameId, itemName, timestamp);
					item3.add(lapakEntity);
				}
				// Slots are written in row order and empty ones are skipped, so with only rows 0
				// and 2 filled the list holds two objects, row 0 first.
				lapakItem.clear();
				if (!item1.isEmpty()){
					String lapak_id = item1.get(0).getLapak_id();
					String game_id = item1.get(0).getGame_id();
					String content = item1.get(0).getLapak_content();
					String created_date = item1.get(0).getLapak_timestamp();
					// Only content is escaped, by JSONObject.quote, which also adds its quotes.
					// The other three values are placed between literal quotes as they are.
					String lapak = "{\"lapak_id\": \""+lapak_id+"\",\"game_id\": \""+game_id+"\",\"content\": "+JSONObject.quote(content)+",\"created_date\": \""+created_date+"\"}";
					lapakItem.add(lapak);
				}
				
				if (!item2.isEmpty()){
					String lapak_id = item2.get(0).getLapak_id();
					String game_id = item2.get(0).getGame_id();
					String content = item2.get(0).getLapak_content();
					String created_date = item2.get(0).getLapak_timestamp();
					String lapak = "{\"lapak_id\": \""+lapak_id+"\",\"game_id\": \""+game_id+"\",\"content\": "+JSONObject.quote(content)+",\"created_date\": \""+created_date+"\"}";
					lapakItem.add(lapak);
				}
				
				if (!item3.isEmpty()){
					String lapak_id = item3.get(0).getLapak_id();
					String game_id = item3.get(0).getGame_id();
					String content = item3.get(0).getLapak_content();
					String created_date = item3.get(0).getLapak_timestamp();
					String lapak = "{\"lapak_id\": \""+lapak_id+"\",\"game_id\": \""+game_id+"\",\"content\": "+JSONObject.quote(content)+",\"created_date\": \""+created_date+"\"}";
					lapakItem.add(lapak);
				}
				
				// The user's stored lapak entries are cleared before the profile update is sent.
				LapakEntityManager.get(context).deleteByJid(ownUser.getJid());
				
				// ArrayList.toString joins the entries as [a, b], which with these objects reads
				// as a JSON array; two slots give [{...}, {...}].
				ownUser.setLapak_user(lapakItem.toString());
				// The owner profile, now carrying the new lapak list, is wrapped as a roster item
				// and passed to ContactHelper.updateProfile.
				packet.addItem(UserEntity.toRosterItem(ownUser));
				ContactHelper.updateProfile(packet);
				
				break;
			default:
					break;
		}
		
	}

	/**
	 * Chooses the game id for a save: the row's dialog pick if there is one, else the game id of
	 * the entry in the row's slot, else 0. Any position other than 0 or 1 reads item3.
	 */
	private String savedGameId(int position) {
		if (gameIds[position] != null) {
			return gameIds[position];
		}
		ArrayList<LapakEntity> slot = position == 0 ? item1 : (position == 1 ? item2 : item3);
		return slot.isEmpty() ? "0" : slot.get(0).getGame_id();
	}

	/**
	 * References to one row's views, stored as the row tag so that a recycled row needs no fresh
	 * lookups.
	 */
	static class ViewHolder {
		RelativeLayout layoutLapak;
		ImageView imageGame, iconEdit, iconChat;
		RobotoTextView gameName, date, txtItemName;
		RobotoEditText itemName;
		QPocketThemeRedButton btnSave;
		QPocketThemeBlackButton btnReset;

	}
	
	/**
	 * Cannot be cancelled, and pressing OK finishes the host activity. Each bind of a row whose
	 * entry has no game id shows a new popup.
	 */
	public void gameNotFoundPopUp(){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage("Game Not Found")
		.setCancelable(false).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				context.finish();
			}
		});
		
		AlertDialog alert = builder.create();
		alert.show();
	}
}
