/*
 * Shows up to three lapak entries for the user named by the intent's "jid" extra, with a title
 * that depends on whether that user is the device owner, and lets each slot be edited, reset and
 * saved. onCreate loads the stored entries, fills slots 1 to 3 in list order, then attaches
 * per-slot listeners: tapping the game label opens a picker, Reset clears the texts, Save turns
 * the slot into display mode and calls saveLapak, and the edit icon turns it back into edit mode.
 * Slot state lives in the views themselves (text and visibility) plus the gameIdN fields, and
 * saveLapak reads that state, so each Save handler must finish updating its views before calling
 * it. saveLapak rebuilds the owner's whole list from all three slots on every call, deletes the
 * owner's stored entries and puts the list into a profile stanza.
 */
package com.valrabex.chat.alpha.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.valrabex.chat.alpha.R;
import com.valrabex.chat.alpha.app.QeonChatApplication;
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
 * Each slot has its own numbered set of fields (suffix 1, 2 or 3), and the three sets are driven
 * by parallel blocks of code, so a behaviour change in one slot usually has to be repeated in the
 * other two.
 */
public class CreateLapakActivity extends QeonChatActivity {

	RelativeLayout layoutLapak1;
	RelativeLayout layoutLapak2;
	RelativeLayout layoutLapak3;
	RobotoTextView date1;
	RobotoTextView date2;
	RobotoTextView date3;
	/**
	 * Date text last written by a Save handler; each Save overwrites it, and it is only used to
	 * fill that slot's date view.
	 */
	String formattedDate;	
	/**
	 * Pattern gives day, full month name and four-digit year; onCreate uses it for stored
	 * timestamps and the Save handlers use it for the new date, so both show the same shape.
	 */
	SimpleDateFormat df;
	/**
	 * Created once in onCreate and never reset, so cal.getTime() in the Save handlers returns the
	 * moment the screen was opened, not the moment Save was clicked.
	 */
	Calendar cal;
	ImageView iconEdit1;
	ImageView iconEdit2;
	ImageView iconEdit3;
	ImageView iconChat1;
	ImageView iconChat2;
	ImageView iconChat3;
	ImageView imageGame1;
	ImageView imageGame2;
	ImageView imageGame3;
	RobotoTextView gameName1;
	RobotoTextView gameName2;
	RobotoTextView gameName3;
	RobotoEditText itemName1;
	RobotoEditText itemName2;
	RobotoEditText itemName3;
	RobotoTextView txtItemName1;
	RobotoTextView txtItemName2;
	RobotoTextView txtItemName3;
	QPocketThemeBlackButton Reset1;
	QPocketThemeBlackButton Reset2;
	QPocketThemeBlackButton Reset3;
	QPocketThemeRedButton Save1;
	QPocketThemeRedButton Save2;
	QPocketThemeRedButton Save3;
	/**
	 * JSON object text for each slot, built by saveLapak; null means the slot is left out of the
	 * saved list.
	 */
	String lapak1 = null;
	String lapak2 = null;
	String lapak3 = null;
	UserEntity ownUser;
	/**
	 * User whose entries are shown, taken from the intent; compared with the owner's jid to pick
	 * the title.
	 */
	String jid;
	MenuItem menuAdd;
	/**
	 * Reused across saves; saveLapak clears it first, then adds one JSON string per filled slot in
	 * slot order.
	 */
	ArrayList<String> lapakItem = new ArrayList<String>();
	/**
	 * Stored entries loaded once in onCreate; indexes 0, 1 and 2 line up with slots 1, 2 and 3,
	 * and onCreateOptionsMenu and saveLapak read this same list later without reloading it.
	 */
	ArrayList<LapakEntity> lapak;
	RobotoTextView emptyLapak;
	UserEntity user;
	/**
	 * Game id picked in the slot's dialog; stays null until the picker is used, in which case
	 * saveLapak falls back to the stored entry's game id at the same index.
	 */
	String gameId1;
	String gameId2;
	String gameId3;

	/**
	 * Work runs in a fixed order: look up the owner and the viewed user, set the title, bind every
	 * view, fill slots from stored entries, then attach listeners; the listeners read the bound
	 * fields, so binding must stay ahead of them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_lapak);
		Appsflyer("CreateLapakActivity");
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		// The extra is used without a null check by the equals call below and by getUserById, so
		// callers have to supply it.
		jid = getIntent().getStringExtra("jid");

		cal = Calendar.getInstance();
		df = new SimpleDateFormat("dd MMMM yyyy");
		// ownUser is the author of everything saveLapak writes, while user is only used to choose
		// which stored entries to display.
		ownUser = UserEntityManager.get(this).getOwnerProfile();
		user = UserEntityManager.get(this).getUserById(jid);
		
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// Owner's own jid gets the create title; any other jid gets the view title, but the same
		// edit listeners are attached in both cases.
		if (jid.equals(ownUser.getJid())){
			getSupportActionBar().setTitle(getResources().getString(R.string.GlossTitleCreateLapak));
		} else {
			getSupportActionBar().setTitle(getResources().getString(R.string.GlossTitleLihatLapak));
		}
		
		date1 = (RobotoTextView) findViewById(R.id.date1);
		date2 = (RobotoTextView) findViewById(R.id.date2);
		date3 = (RobotoTextView) findViewById(R.id.date3);
		imageGame1 = (ImageView) findViewById(R.id.imageGame1);
		imageGame2 = (ImageView) findViewById(R.id.imageGame2);
		imageGame3 = (ImageView) findViewById(R.id.imageGame3);
		gameName1 = (RobotoTextView) findViewById(R.id.gameName1);
		gameName2 = (RobotoTextView) findViewById(R.id.gameName2);
		gameName3 = (RobotoTextView) findViewById(R.id.gameName3);
		iconEdit1 = (ImageView) findViewById(R.id.iconEdit1);
		iconEdit2 = (ImageView) findViewById(R.id.iconEdit2);
		iconEdit3 = (ImageView) findViewById(R.id.iconEdit3);
		iconChat1 = (ImageView) findViewById(R.id.iconChat1);
		iconChat2 = (ImageView) findViewById(R.id.iconChat2);
		iconChat3 = (ImageView) findViewById(R.id.iconChat3);
		itemName1 = (RobotoEditText) findViewById(R.id.itemName1);
		itemName2 = (RobotoEditText) findViewById(R.id.itemName2);
		itemName3 = (RobotoEditText) findViewById(R.id.itemName3);
		txtItemName1 = (RobotoTextView) findViewById(R.id.txtItemName1);
		txtItemName2 = (RobotoTextView) findViewById(R.id.txtItemName2);
		txtItemName3 = (RobotoTextView) findViewById(R.id.txtItemName3);
		Reset1 = (QPocketThemeBlackButton) findViewById(R.id.buttonReset1);
		Reset2 = (QPocketThemeBlackButton) findViewById(R.id.buttonReset2);
		Reset3 = (QPocketThemeBlackButton) findViewById(R.id.buttonReset3);
		Save1 = (QPocketThemeRedButton) findViewById(R.id.buttonSave1);
		Save2 = (QPocketThemeRedButton) findViewById(R.id.buttonSave2);
		Save3 = (QPocketThemeRedButton) findViewById(R.id.buttonSave3);
		layoutLapak1 = (RelativeLayout) findViewById(R.id.layout_lapak1);
		layoutLapak2 = (RelativeLayout) findViewById(R.id.layout_lapak2);
		layoutLapak3 = (RelativeLayout) findViewById(R.id.layout_lapak3);
		emptyLapak = (RobotoTextView) findViewById(R.id.emptyLapak);
		
		iconEdit1.setImageDrawable(QPocketThemeElementsList.get(this).getIcon_lapak_edit());
		iconEdit2.setImageDrawable(QPocketThemeElementsList.get(this).getIcon_lapak_edit());
		iconEdit3.setImageDrawable(QPocketThemeElementsList.get(this).getIcon_lapak_edit());
		iconChat1.setImageDrawable(QPocketThemeElementsList.get(this).getIcon_friendslapak_chat());
		iconChat2.setImageDrawable(QPocketThemeElementsList.get(this).getIcon_friendslapak_chat());
		iconChat3.setImageDrawable(QPocketThemeElementsList.get(this).getIcon_friendslapak_chat());
	
		// Entries are looked up by user.getJid(), so the user must already exist in the local user
		// store for this call to run.
		lapak = LapakEntityManager.get(this).getAllLapakWithLapakJid(user.getJid());
		
		// Branches by entry count; only the first three entries are shown, and a list longer than
		// three fills the same way as exactly three.
		if (!lapak.isEmpty()) {			
			emptyLapak.setVisibility(View.GONE);
			if (lapak.size() == 1){
				// Game name comes from the local game table; an id with no match shows the label
				// "Other".
				UserGameEntity game1 = GameEntityManager.get(CreateLapakActivity.this).getGameByGameId(lapak.get(0).getGame_id());
				String sGameName1;
				if (game1 != null){ 
					sGameName1 = game1.getGame_name();
				} else {
					sGameName1 = "Other";
				}
				// Stored timestamps are seconds, and Date takes milliseconds, so a stored "1500"
				// becomes 1,500,000 ms; Long.valueOf throws NumberFormatException if the stored
				// text is not a number.
				long timestamp_dv1 = Long.valueOf(lapak.get(0).getLapak_timestamp()) * 1000;// its need to be in milisecond
				Date timestamp_df1 = new java.util.Date(timestamp_dv1);
				String timestamp_date1 = df.format(timestamp_df1);
				
				gameName1.setText(sGameName1);
				// Removing the background and disabling the label makes it read as plain text and
				// blocks its picker until the edit icon re-enables it.
				gameName1.setBackground(null);
				gameName1.setEnabled(false);
				txtItemName1.setText(lapak.get(0).getLapak_content().toString());
				// The edit field stays hidden and empty; the text is shown through txtItemName1,
				// and saveLapak still counts this slot because gameName1 now holds the game name.
				itemName1.setVisibility(View.GONE);
				date1.setVisibility(View.VISIBLE);
				date1.setText(timestamp_date1);
				iconEdit1.setVisibility(View.VISIBLE);
				imageGame1.setVisibility(View.VISIBLE);
				// Icon is chosen by matching the stored game id against six fixed id strings; any
				// other id, including "0" from the picker's Other choice, gets the generic icon.
				// The Save handlers choose the icon by game name instead.
				if ("5".equals(lapak.get(0).getGame_id())){
					imageGame1.setImageResource(R.drawable.ic_lapak_cog);
				} else if ("9".equals(lapak.get(0).getGame_id())){
					imageGame1.setImageResource(R.drawable.ic_lapak_wom);
				} else if ("2".equals(lapak.get(0).getGame_id())){
					imageGame1.setImageResource(R.drawable.ic_lapak_hev);
				} else if ("14".equals(lapak.get(0).getGame_id())){
					imageGame1.setImageResource(R.drawable.ic_lapak_klon);
				} else if ("15".equals(lapak.get(0).getGame_id())){
					imageGame1.setImageResource(R.drawable.ic_lapak_df);
				} else if ("16".equals(lapak.get(0).getGame_id())){
					imageGame1.setImageResource(R.drawable.ic_lapak_ms);
				} else {
					imageGame1.setImageResource(R.drawable.ic_lapak_other);
				}
				// With one entry only slot 1 is shown; slots 2 and 3 stay hidden until the add
				// menu reveals them.
				layoutLapak1.setVisibility(View.VISIBLE);
				layoutLapak2.setVisibility(View.GONE);
				layoutLapak3.setVisibility(View.GONE);
			} else if (lapak.size() == 2){
				UserGameEntity game1 = GameEntityManager.get(CreateLapakActivity.this).getGameByGameId(lapak.get(0).getGame_id());
				String sGameName1;
				if (game1 != null){ 
					sGameName1 = game1.getGame_name();
				} else {
					sGameName1 = "Other";
				}
				long timestamp_dv1 = Long.valueOf(lapak.get(0).getLapak_timestamp()) * 1000;// its need to be in milisecond
				Date timestamp_df1 = new java.util.Date(timestamp_dv1);
				String timestamp_date1 = df.format(timestamp_df1);
				
				gameName1.setText(sGameName1);
				gameName1.setBackground(null);
				gameName1.setEnabled(false);
				txtItemName1.setText(lapak.get(0).getLapak_content().toString());
				itemName1.setVisibility(View.GONE);
				date1.setVisibility(View.VISIBLE);
				date1.setText(timestamp_date1);
				iconEdit1.setVisibility(View.VISIBLE);
				imageGame1.setVisibility(View.VISIBLE);
				if ("5".equals(lapak.get(0).getGame_id())){
					imageGame1.setImageResource(R.drawable.ic_lapak_cog);
				} else if ("9".equals(lapak.get(0).getGame_id())){
					imageGame1.setImageResource(R.drawable.ic_lapak_wom);
				} else if ("2".equals(lapak.get(0).getGame_id())){
					imageGame1.setImageResource(R.drawable.ic_lapak_hev);
				} else if ("14".equals(lapak.get(0).getGame_id())){
					imageGame1.setImageResource(R.drawable.ic_lapak_klon);
				} else if ("15".equals(lapak.get(0).getGame_id())){
					imageGame1.setImageResource(R.drawable.ic_lapak_df);
				} else if ("16".equals(lapak.get(0).getGame_id())){
					imageGame1.setImageResource(R.drawable.ic_lapak_ms);
				} else {
					imageGame1.setImageResource(R.drawable.ic_lapak_other);
				}
				
				UserGameEntity game2 = GameEntityManager.get(CreateLapakActivity.this).getGameByGameId(lapak.get(1).getGame_id());
				String sGameName2;
				if (game2 != null){ 
					sGameName2 = game2.getGame_name();
				} else {
					sGameName2 = "Other";
				}
				long timestamp_dv2 = Long.valueOf(lapak.get(1).getLapak_timestamp()) * 1000;// its need to be in milisecond
				Date timestamp_df2 = new java.util.Date(timestamp_dv2);
				String timestamp_date2 = df.format(timestamp_df2);
				
				gameName2.setText(sGameName2);
				gameName2.setBackground(null);
				gameName2.setEnabled(false);
				txtItemName2.setText(lapak.get(1).getLapak_content().toString());
				itemName2.setVisibility(View.GONE);
				date2.setVisibility(View.VISIBLE);
				date2.setText(timestamp_date2);
				iconEdit2.setVisibility(View.VISIBLE);
				imageGame2.setVisibility(View.VISIBLE);
				if ("5".equals(lapak.get(1).getGame_id())){
					imageGame2.setImageResource(R.drawable.ic_lapak_cog);
				} else if ("9".equals(lapak.get(1).getGame_id())){
					imageGame2.setImageResource(R.drawable.ic_lapak_wom);
				} else if ("2".equals(lapak.get(1).getGame_id())){
					imageGame2.setImageResource(R.drawable.ic_lapak_hev);
				} else if ("14".equals(lapak.get(1).getGame_id())){
					imageGame2.setImageResource(R.drawable.ic_lapak_klon);
				} else if ("15".equals(lapak.get(1).getGame_id())){
					imageGame2.setImageResource(R.drawable.ic_lapak_df);
				} else if ("16".equals(lapak.get(1).getGame_id())){
					imageGame2.setImageResource(R.drawable.ic_lapak_ms);
				} else {
					imageGame2.setImageResource(R.drawable.ic_lapak_other);
				}
				layoutLapak1.setVisibility(View.VISIBLE);
				layoutLapak2.setVisibility(View.VISIBLE);
				layoutLapak3.setVisibility(View.GONE);
			} else if (lapak.size() >= 3){
				UserGameEntity game1 = GameEntityManager.get(CreateLapakActivity.this).getGameByGameId(lapak.get(0).getGame_id());
				String sGameName1;
				if (game1 != null){ 
					sGameName1 = game1.getGame_name();
				} else {
					sGameName1 = "Other";
				}
				long timestamp_dv1 = Long.valueOf(lapak.get(0).getLapak_timestamp()) * 1000;// its need to be in milisecond
				Date timestamp_df1 = new java.util.Date(timestamp_dv1);
				String timestamp_date1 = df.format(timestamp_df1);
				
				gameName1.setText(sGameName1);
				gameName1.setBackground(null);
				gameName1.setEnabled(false);
				txtItemName1.setText(lapak.get(0).getLapak_content().toString());
				itemName1.setVisibility(View.GONE);
				date1.setVisibility(View.VISIBLE);
				date1.setText(timestamp_date1);
				iconEdit1.setVisibility(View.VISIBLE);
				imageGame1.setVisibility(View.VISIBLE);
				if ("5".equals(lapak.get(0).getGame_id())){
					imageGame1.setImageResource(R.drawable.ic_lapak_cog);
				} else if ("9".equals(lapak.get(0).getGame_id())){
					imageGame1.setImageResource(R.drawable.ic_lapak_wom);
				} else if ("2".equals(lapak.get(0).getGame_id())){
					imageGame1.setImageResource(R.drawable.ic_lapak_hev);
				} else if ("14".equals(lapak.get(0).getGame_id())){
					imageGame1.setImageResource(R.drawable.ic_lapak_klon);
				} else if ("15".equals(lapak.get(0).getGame_id())){
					imageGame1.setImageResource(R.drawable.ic_lapak_df);
				} else if ("16".equals(lapak.get(0).getGame_id())){
					imageGame1.setImageResource(R.drawable.ic_lapak_ms);
				} else {
					imageGame1.setImageResource(R.drawable.ic_lapak_other);
				}
				
				UserGameEntity game2 = GameEntityManager.get(CreateLapakActivity.this).getGameByGameId(lapak.get(1).getGame_id());
				String sGameName2;
				if (game2 != null){ 
					sGameName2 = game2.getGame_name();
				} else {
					sGameName2 = "Other";
				}
				long timestamp_dv2 = Long.valueOf(lapak.get(1).getLapak_timestamp()) * 1000;// its need to be in milisecond
				Date timestamp_df2 = new java.util.Date(timestamp_dv2);
				String timestamp_date2 = df.format(timestamp_df2);
				
				gameName2.setText(sGameName2);
				gameName2.setBackground(null);
				gameName2.setEnabled(false);
				txtItemName2.setText(lapak.get(1).getLapak_content().toString());
			   	itemName2.setVisibility(View.GONE);
			   	date2.setVisibility(View.VISIBLE);
				date2.setText(timestamp_date2);
				iconEdit2.setVisibility(View.VISIBLE);
				imageGame2.setVisibility(View.VISIBLE);
				if ("5".equals(lapak.get(1).getGame_id())){
					imageGame2.setImageResource(R.drawable.ic_lapak_cog);
				} else if ("9".equals(lapak.get(1).getGame_id())){
					imageGame2.setImageResource(R.drawable.ic_lapak_wom);
				} else if ("2".equals(lapak.get(1).getGame_id())){
					imageGame2.setImageResource(R.drawable.ic_lapak_hev);
				} else if ("14".equals(lapak.get(1).getGame_id())){
					imageGame2.setImageResource(R.drawable.ic_lapak_klon);
				} else if ("15".equals(lapak.get(1).getGame_id())){
					imageGame2.setImageResource(R.drawable.ic_lapak_df);
				} else if ("16".equals(lapak.get(1).getGame_id())){
					imageGame2.setImageResource(R.drawable.ic_lapak_ms);
				} else {
					imageGame2.setImageResource(R.drawable.ic_lapak_other);
				}
				
				UserGameEntity game3 = GameEntityManager.get(CreateLapakActivity.this).getGameByGameId(lapak.get(2).getGame_id());
				String sGameName3;
				if (game3 != null){ 
					sGameName3 = game3.getGame_name();
				} else {
					sGameName3 = "Other";
				}
				long timestamp_dv3 = Long.valueOf(lapak.get(2).getLapak_timestamp()) * 1000;// its need to be in milisecond
				Date timestamp_df3 = new java.util.Date(timestamp_dv3);
				String timestamp_date3 = df.format(timestamp_df3);
				
				gameName3.setText(sGameName3);
				gameName3.setBackground(null);
				gameName3.setEnabled(false);
				txtItemName3.setText(lapak.get(2).getLapak_content().toString());
				itemName3.setVisibility(View.GONE);
				date3.setVisibility(View.VISIBLE);
				date3.setText(timestamp_date3);
				iconEdit3.setVisibility(View.VISIBLE);
				imageGame3.setVisibility(View.VISIBLE);
				if ("5".equals(lapak.get(2).getGame_id())){
					imageGame3.setImageResource(R.drawable.ic_lapak_cog);
				} else if ("9".equals(lapak.get(2).getGame_id())){
					imageGame3.setImageResource(R.drawable.ic_lapak_wom);
				} else if ("2".equals(lapak.get(2).getGame_id())){
					imageGame3.setImageResource(R.drawable.ic_lapak_hev);
				} else if ("14".equals(lapak.get(2).getGame_id())){
					imageGame3.setImageResource(R.drawable.ic_lapak_klon);
				} else if ("15".equals(lapak.get(2).getGame_id())){
					imageGame3.setImageResource(R.drawable.ic_lapak_df);
				} else if ("16".equals(lapak.get(2).getGame_id())){
					imageGame3.setImageResource(R.drawable.ic_lapak_ms);
				} else {
					imageGame3.setImageResource(R.drawable.ic_lapak_other);
				}
				layoutLapak1.setVisibility(View.VISIBLE);
				layoutLapak2.setVisibility(View.VISIBLE);
				layoutLapak3.setVisibility(View.VISIBLE);
			}	    
		}else{
			// No stored entries: the empty message shows and every slot stays hidden until the add
			// menu reveals one.
			emptyLapak.setVisibility(View.VISIBLE);
			layoutLapak1.setVisibility(View.GONE);
			layoutLapak2.setVisibility(View.GONE);
			layoutLapak3.setVisibility(View.GONE);
		}
		
		// Opens a list of game names; the chosen name goes into the label and the matching id into
		// gameId1.
		gameName1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// Names and ids come from two separate calls, each with its fallback appended last
				// ("Other" and "0"), and the picked index is used in both arrays, so the two lists
				// must share order and length. Example: games A and B give names [A, B, Other] and
				// ids [idA, idB, 0]; picking index 2 sets the label to Other and gameId1 to "0".
				ArrayList<String> data = GameEntityManager.get(CreateLapakActivity.this).getAllStringGames();
				data.add("Other");						
										
				ArrayList<String> dataId = GameEntityManager.get(CreateLapakActivity.this).getIdStringGames();
				dataId.add("0");
				
				final CharSequence[] items = data.toArray(new CharSequence[data.size()]);
				final CharSequence[] itemsId = dataId.toArray(new CharSequence[dataId.size()]);
								
				AlertDialog.Builder builder = new AlertDialog.Builder(CreateLapakActivity.this);
				builder.setTitle(getResources().getString(R.string.GlossHintGame));
				builder.setItems(items, new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int item) {
						gameName1.setText(items[item]);
						gameId1 = itemsId[item].toString();
						
						// A non-empty picked name puts the slot into edit state by showing Save
						// and Reset and hiding the display text; the else branch only runs if the
						// picked name is itself empty.
						if(gameName1.getText().length() != 0) {
				            Save1.setVisibility(View.VISIBLE);
				            Reset1.setVisibility(View.VISIBLE);
				            txtItemName1.setVisibility(View.GONE);
				        } else {
				            Save1.setVisibility(View.GONE);
				            Reset1.setVisibility(View.GONE);
				            txtItemName1.setVisibility(View.VISIBLE);
				        }
				    }
				});
				AlertDialog alert = builder.create();
				alert.show();
			}
		});
		
		// Same picker as slot 1, writing into gameName2 and gameId2.
		gameName2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				ArrayList<String> data = GameEntityManager.get(CreateLapakActivity.this).getAllStringGames();
				data.add("Other");						
										
				ArrayList<String> dataId = GameEntityManager.get(CreateLapakActivity.this).getIdStringGames();
				dataId.add("0");
				
				final CharSequence[] items = data.toArray(new CharSequence[data.size()]);
				final CharSequence[] itemsId = dataId.toArray(new CharSequence[dataId.size()]);
				
				AlertDialog.Builder builder = new AlertDialog.Builder(CreateLapakActivity.this);
				builder.setTitle(getResources().getString(R.string.GlossHintGame));
				builder.setItems(items, new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int item) {
						gameName2.setText(items[item]);
						gameId2 = itemsId[item].toString();
						
						if(gameName2.getText().length() != 0) {
				            Save2.setVisibility(View.VISIBLE);
				            Reset2.setVisibility(View.VISIBLE);
				            txtItemName2.setVisibility(View.GONE);
				        } else {
				            Save2.setVisibility(View.GONE);
				            Reset2.setVisibility(View.GONE);
				            txtItemName2.setVisibility(View.VISIBLE);
				        }
				    }
				});
				AlertDialog alert = builder.create();
				alert.show();
			}
		});
		
		// Same picker as slot 1, writing into gameName3 and gameId3.
		gameName3.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				ArrayList<String> data = GameEntityManager.get(CreateLapakActivity.this).getAllStringGames();
				data.add("Other");						
										
				ArrayList<String> dataId = GameEntityManager.get(CreateLapakActivity.this).getIdStringGames();
				dataId.add("0");
				
				final CharSequence[] items = data.toArray(new CharSequence[data.size()]);
				final CharSequence[] itemsId = dataId.toArray(new CharSequence[dataId.size()]);
				
				AlertDialog.Builder builder = new AlertDialog.Builder(CreateLapakActivity.this);
				builder.setTitle(getResources().getString(R.string.GlossHintGame));
				builder.setItems(items, new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int item) {
						gameName3.setText(items[item]);
						gameId3 = itemsId[item].toString();
						
						if(gameName3.getText().length() != 0) {
				            Save3.setVisibility(View.VISIBLE);
				            Reset3.setVisibility(View.VISIBLE);
				            txtItemName3.setVisibility(View.GONE);
				        } else {
				            Save3.setVisibility(View.GONE);
				            Reset3.setVisibility(View.GONE);
				            txtItemName3.setVisibility(View.VISIBLE);
				        }
				    }
				});
				AlertDialog alert = builder.create();
				alert.show();				
			}
		});
		
		// Clears both texts and changes nothing else, so the slot stays in edit mode and a
		// following Save finds it empty and clears the slot.
		Reset1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				itemName1.setText("");
				gameName1.setText("");
				QeonChatApplication.getInstance().trackEvent("Lapak", "Reset", "ResetLapak");
			}		
		});
		
		Reset2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				itemName2.setText("");
				gameName2.setText("");
				QeonChatApplication.getInstance().trackEvent("Lapak", "Reset", "ResetLapak");
			}		
		});
		
		Reset3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				itemName3.setText("");
				gameName3.setText("");
				QeonChatApplication.getInstance().trackEvent("Lapak", "Reset", "ResetLapak");
			}		
		});
		
		// Switches slot 1 to display mode, fixes its icon, then either resets it when a field is
		// blank or keeps it, and in both cases calls saveLapak to resend every slot.
		Save1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Date shown is formatted from cal, so it is the time the screen was opened.
				formattedDate = df.format(cal.getTime());
		    	date1.setText(formattedDate);
		
		    	// Label becomes plain and disabled, as for a stored entry, so the picker cannot
		    	// open until the edit icon is used.
		    	gameName1.setBackground(null);
		    	gameName1.setEnabled(false);
		    	imageGame1.setVisibility(View.VISIBLE);
				date1.setVisibility((View.VISIBLE));
				iconEdit1.setVisibility((View.VISIBLE));
				Save1.setVisibility(View.GONE);
				Reset1.setVisibility(View.GONE);
				itemName1.setVisibility(View.GONE);
				txtItemName1.setVisibility(View.VISIBLE);
				// Display text takes the edit field's text unchanged, without trimming.
				txtItemName1.setText(itemName1.getText().toString());
				
				// Icon is picked by comparing the label with six fixed game names, ignoring case;
				// any other name, including Other, gets the generic icon.
				String gameName = gameName1.getText().toString();
				
				if (gameName.equalsIgnoreCase("Clash Of Gods")){
					imageGame1.setImageResource(R.drawable.ic_lapak_cog);
				} else if (gameName.equalsIgnoreCase("Weapons of Mythology")){
					imageGame1.setImageResource(R.drawable.ic_lapak_wom);
				} else if (gameName.equalsIgnoreCase("Heva Online")){
					imageGame1.setImageResource(R.drawable.ic_lapak_hev);
				} else if (gameName.equalsIgnoreCase("Klondike")){
					imageGame1.setImageResource(R.drawable.ic_lapak_klon);
				} else if (gameName.equalsIgnoreCase("Dreamfields")){
					imageGame1.setImageResource(R.drawable.ic_lapak_df);
				} else if (gameName.equalsIgnoreCase("Moonstars")){
					imageGame1.setImageResource(R.drawable.ic_lapak_ms);
				} else {
					imageGame1.setImageResource(R.drawable.ic_lapak_other);
				}
								
				// Closes the soft keyboard using this slot's window token, since the edit field is
				// now hidden.
				InputMethodManager imm = (InputMethodManager)getSystemService(
					      Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(layoutLapak1.getWindowToken(), 0);
								
				// If the game or the item text is blank after trimming, the slot goes back to its
				// empty, editable state and is hidden. saveLapak then sees empty fields and leaves
				// the slot out of the saved list.
				if (checkEmptyString(gameName1, itemName1)){
					layoutLapak1.setVisibility(View.GONE);	
					gameName1.setText("");
					gameName1.setBackgroundResource(R.drawable.apptheme_edit_text_holo_light);
					gameName1.setEnabled(true);
					gameName1.setVisibility(View.VISIBLE);
					itemName1.setText("");
					itemName1.setBackgroundResource(R.drawable.apptheme_edit_text_holo_light);
					itemName1.setVisibility(View.VISIBLE);
					date1.setText("");
					date1.setVisibility(View.GONE);
					imageGame1.setVisibility(View.GONE);
					iconEdit1.setVisibility(View.GONE);
				}	
				// Runs for both outcomes above, so a cleared slot is dropped from the saved list
				// and the other slots are resent as they stand.
				saveLapak();
			}
		});
		
		// Same steps as the slot 1 Save handler, applied to slot 2's views.
		Save2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				formattedDate = df.format(cal.getTime());
		    	date2.setText(formattedDate);		
		    	gameName2.setBackground(null);
		    	gameName2.setEnabled(false);
		    	imageGame2.setVisibility(View.VISIBLE);
				date2.setVisibility((View.VISIBLE));
				iconEdit2.setVisibility((View.VISIBLE));				
				Save2.setVisibility(View.GONE);
				Reset2.setVisibility(View.GONE);
				itemName2.setVisibility(View.GONE);
				txtItemName2.setVisibility(View.VISIBLE);
				txtItemName2.setText(itemName2.getText().toString());
				
				String gameName = gameName2.getText().toString();
				
				if (gameName.equalsIgnoreCase("Clash Of Gods")){
					imageGame2.setImageResource(R.drawable.ic_lapak_cog);
				} else if (gameName.equalsIgnoreCase("Weapons of Mythology")){
					imageGame2.setImageResource(R.drawable.ic_lapak_wom);
				} else if (gameName.equalsIgnoreCase("Heva Online")){
					imageGame2.setImageResource(R.drawable.ic_lapak_hev);
				} else if (gameName.equalsIgnoreCase("Klondike")){
					imageGame2.setImageResource(R.drawable.ic_lapak_klon);
				} else if (gameName.equalsIgnoreCase("Dreamfields")){
					imageGame2.setImageResource(R.drawable.ic_lapak_df);
				} else if (gameName.equalsIgnoreCase("Moonstars")){
					imageGame2.setImageResource(R.drawable.ic_lapak_ms);
				} else {
					imageGame2.setImageResource(R.drawable.ic_lapak_other);
				}
				
				InputMethodManager imm = (InputMethodManager)getSystemService(
					      Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(layoutLapak2.getWindowToken(), 0);
				
				// Blank game or item returns slot 2 to its empty, editable, hidden state before
				// saving.
				if (checkEmptyString(gameName2, itemName2)){
					layoutLapak2.setVisibility(View.GONE);	
					gameName2.setText("");
					gameName2.setBackgroundResource(R.drawable.apptheme_edit_text_holo_light);
					gameName2.setEnabled(true);
					gameName2.setVisibility(View.VISIBLE);
					itemName2.setText("");
					itemName2.setBackgroundResource(R.drawable.apptheme_edit_text_holo_light);
					itemName2.setVisibility(View.VISIBLE);
					date2.setText("");
					date2.setVisibility(View.GONE);
					imageGame2.setVisibility(View.GONE);
					iconEdit2.setVisibility(View.GONE);
				}
				// Resends every filled slot, not only slot 2.
				saveLapak();	
			}
		});
		
		// Same steps as the slot 1 Save handler, applied to slot 3's views.
		Save3.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				formattedDate = df.format(cal.getTime());
		    	date3.setText(formattedDate);
		    	gameName3.setBackground(null);
				gameName3.setEnabled(false);
				imageGame3.setVisibility(View.VISIBLE);
				date3.setVisibility((View.VISIBLE));
				iconEdit3.setVisibility((View.VISIBLE));
				Save3.setVisibility(View.GONE);
				Reset3.setVisibility(View.GONE);
				itemName3.setVisibility(View.GONE);
				txtItemName3.setVisibility(View.VISIBLE);
				txtItemName3.setText(itemName3.getText().toString());
				
				String gameName = gameName3.getText().toString();
				
				if (gameName.equalsIgnoreCase("Clash Of Gods")){
					imageGame3.setImageResource(R.drawable.ic_lapak_cog);
				} else if (gameName.equalsIgnoreCase("Weapons of Mythology")){
					imageGame3.setImageResource(R.drawable.ic_lapak_wom);
				} else if (gameName.equalsIgnoreCase("Heva Online")){
					imageGame3.setImageResource(R.drawable.ic_lapak_hev);
				} else if (gameName.equalsIgnoreCase("Klondike")){
					imageGame3.setImageResource(R.drawable.ic_lapak_klon);
				} else if (gameName.equalsIgnoreCase("Dreamfields")){
					imageGame3.setImageResource(R.drawable.ic_lapak_df);
				} else if (gameName.equalsIgnoreCase("Moonstars")){
					imageGame3.setImageResource(R.drawable.ic_lapak_ms);
				} else {
					imageGame3.setImageResource(R.drawable.ic_lapak_other);
				}
				
				InputMethodManager imm = (InputMethodManager)getSystemService(
					      Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(layoutLapak3.getWindowToken(), 0);
				
				// Blank game or item returns slot 3 to its empty, editable, hidden state before
				// saving.
				if (checkEmptyString(gameName3, itemName3)){
					layoutLapak3.setVisibility(View.GONE);	
					gameName3.setText("");
					gameName3.setBackgroundResource(R.drawable.apptheme_edit_text_holo_light);
					gameName3.setEnabled(true);
					gameName3.setVisibility(View.VISIBLE);
					itemName3.setText("");
					itemName3.setBackgroundResource(R.drawable.apptheme_edit_text_holo_light);
					itemName3.setVisibility(View.VISIBLE);
					date3.setText("");
					date3.setVisibility(View.GONE);
					imageGame3.setVisibility(View.GONE);
					iconEdit3.setVisibility(View.GONE);
				}
				saveLapak();
			}
		});
		
		// Returns slot 1 to edit mode: re-enables the picker, hides the icon, date and edit icon,
		// and shows Save and Reset.
		iconEdit1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				gameName1.setBackgroundResource(R.drawable.apptheme_edit_text_holo_light);
		    	gameName1.setEnabled(true);
		    	imageGame1.setVisibility(View.GONE);
				date1.setVisibility(View.GONE);
				iconEdit1.setVisibility(View.GONE);
				itemName1.setVisibility(View.VISIBLE);
				Save1.setVisibility(View.VISIBLE);
				Reset1.setVisibility(View.VISIBLE);
				txtItemName1.setVisibility(View.GONE);
				itemName1.setVisibility(View.VISIBLE);
				// Copies the shown text back into the edit field, so pressing Save without edits
				// keeps the same content.
				itemName1.setText(txtItemName1.getText().toString());
			}
		});
		
		// Same edit-mode switch as slot 1, for slot 2.
		iconEdit2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				gameName2.setBackgroundResource(R.drawable.apptheme_edit_text_holo_light);
		    	gameName2.setEnabled(true);
		    	imageGame2.setVisibility(View.GONE);
				date2.setVisibility(View.GONE);
				iconEdit2.setVisibility(View.GONE);
				itemName2.setVisibility(View.VISIBLE);
				Save2.setVisibility(View.VISIBLE);
				Reset2.setVisibility(View.VISIBLE);
				txtItemName2.setVisibility(View.GONE);
				itemName2.setVisibility(View.VISIBLE);
				itemName2.setText(txtItemName2.getText().toString());
			}
		});
		
		// Same edit-mode switch as slot 1, for slot 3.
		iconEdit3.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				gameName3.setBackgroundResource(R.drawable.apptheme_edit_text_holo_light);
		    	gameName3.setEnabled(true);
		    	imageGame3.setVisibility(View.GONE);
				date3.setVisibility(View.GONE);
				iconEdit3.setVisibility(View.GONE);
				itemName3.setVisibility(View.VISIBLE);
				Save3.setVisibility(View.VISIBLE);
				Reset3.setVisibility(View.VISIBLE);
				txtItemName3.setVisibility(View.GONE);
				itemName3.setVisibility(View.VISIBLE);
				itemName3.setText(txtItemName3.getText().toString());
			}
		});		
		
	}

	/**
	 * Add menu is hidden when the list loaded in onCreate already has three or more entries;
	 * saveLapak later updates its visibility from slot visibility instead.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_add_lapak, menu);
		menuAdd = menu.findItem(R.id.action_add_lapak);
		menuAdd.setIcon(QPocketThemeElementsList.get(this).getIcon_ab_add_lapak());
		if (lapak.size() >= 3){
			menuAdd.setVisible(false);
		} else {
			menuAdd.setVisible(true);
		}
		
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Home closes the screen; the add item reveals the first hidden slot in order 1, 2, 3.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
        case android.R.id.home:
			finish();
			break;
        case R.id.action_add_lapak:
        	emptyLapak.setVisibility(View.GONE);
			// Only one slot is revealed per tap; when all three are already visible nothing
			// changes but the event is still tracked.
			if (layoutLapak1.getVisibility() != View.VISIBLE){
				layoutLapak1.setVisibility(View.VISIBLE);
			} else {
				if (layoutLapak2.getVisibility() != View.VISIBLE){
					layoutLapak2.setVisibility(View.VISIBLE);
				} else {
					if (layoutLapak3.getVisibility() != View.VISIBLE){
						layoutLapak3.setVisibility(View.VISIBLE);
					}	
				}	
			}
			// Tracked on every add tap, including taps that revealed no slot.
			QeonChatApplication.getInstance().trackEvent("Lapak", "Add", "AddLapak");
			break;
		default:
			break;
		}
		// Both handled cases fall through to the superclass, so its result is what this method
		// returns.
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Updates the add button, builds the owner's full entry list from the three slots and sends
	 * it as a profile update.
	 */
	public void saveLapak(){
		
		// Add stays available while any slot is hidden; once all three are visible there is
		// nothing left to reveal. menuAdd is set in onCreateOptionsMenu, so the menu must exist
		// before any Save is clicked.
		if ( layoutLapak1.getVisibility() == View.VISIBLE 
				&& layoutLapak2.getVisibility() == View.VISIBLE
				&& layoutLapak3.getVisibility() == View.VISIBLE){
			menuAdd.setVisible(false);
		} else {
			menuAdd.setVisible(true);
		}
				
		// Cleared so each call builds the list from scratch; without it entries from earlier saves
		// would pile up.
		lapakItem.clear();	
		
		// A slot counts as filled when the label or the edit field holds any text; matches("") is
		// true only for the empty string, so whitespace-only text still counts.
		if (!gameName1.getText().toString().matches("") 
			|| !itemName1.getText().toString().matches("") 
			|| itemName1.getText().toString().trim().length() < 0){	
			// Ids are the slot number, an underscore and the owner's jid, so jid u1 gives "1_u1";
			// the same slot always reuses the same id.
			String lapakId = "1_"+ownUser.getJid();			
					
			// Stored slots never went through the picker, so their id would still be null; the
			// size check keeps get(0) in range when nothing is stored.
			if (gameId1 == null && lapak.size() > 0){
				gameId1 = lapak.get(0).getGame_id();
			}		
			
			String gameId = gameId1;
			// Content is read from the display view, not the edit field. Save copies itemName1
			// into txtItemName1 before calling saveLapak, so that copy must stay ahead of this
			// call.
			String content = txtItemName1.getText().toString();
			// Seconds since the epoch, matching the ×1000 step in onCreate; every included slot
			// gets the current time on every save, not just the slot that was saved.
			String createdDate = String.valueOf(System.currentTimeMillis()/1000);
			// content is user text, so it is quoted and escaped as a JSON string
			lapak1 = "{\"lapak_id\": \""+lapakId+"\",\"game_id\": \""+gameId+"\",\"content\": "+JSONObject.quote(content)+",\"created_date\": \""+createdDate+"\"}";
		} else {			
			lapak1 = null;
		}
			
		// Same rule as slot 1: slot 2 is included when its label or edit field has any text.
		if (!gameName2.getText().toString().matches("") || !itemName2.getText().toString().matches("")){
			String lapakId = "2_"+ownUser.getJid();
			// Size above 1 guarantees index 1 exists before falling back to the stored game id.
			if (gameId2 == null && lapak.size() > 1){
				gameId2 = lapak.get(1).getGame_id();
			}		
			String gameId = gameId2;
			String content = txtItemName2.getText().toString();
			String createdDate = String.valueOf(System.currentTimeMillis()/1000);
			lapak2 = "{\"lapak_id\": \""+lapakId+"\",\"game_id\": \""+gameId+"\",\"content\": "+JSONObject.quote(content)+",\"created_date\": \""+createdDate+"\"}";
		} else {			
			lapak2 = null;
		}

		if (!gameName3.getText().toString().matches("") || !itemName3.getText().toString().matches("")){
			String lapakId = "3_"+ownUser.getJid();
			// Size above 2 guarantees index 2 exists before falling back to the stored game id.
			if (gameId3 == null && lapak.size() > 2){
				gameId3 = lapak.get(2).getGame_id();
			}		
			String gameId = gameId3;
			String content = txtItemName3.getText().toString();
			String createdDate = String.valueOf(System.currentTimeMillis()/1000);
			lapak3 = "{\"lapak_id\": \""+lapakId+"\",\"game_id\": \""+gameId+"\",\"content\": "+JSONObject.quote(content)+",\"created_date\": \""+createdDate+"\"}";
		} else {			
			lapak3 = null;
		}	

		// Null slots are skipped, so the list holds only filled slots in slot order; with slot 2
		// empty it holds slot 1 then slot 3, whose lapak_id prefixes stay "1_" and "3_".
		if(lapak1 != null){
			lapakItem.add(lapak1);
		}
		if(lapak2 != null){
			lapakItem.add(lapak2);
		}
		if(lapak3 != null){
			lapakItem.add(lapak3);
		}

		QeonProfileStanza packet = new QeonProfileStanza();
		// Local entries for the owner are deleted before the new list is set on the owner and
		// sent.
		LapakEntityManager.get(this).deleteByJid(ownUser.getJid());
		// ArrayList.toString wraps the elements in brackets and joins them with ", ", and each
		// element is a JSON object, so two entries give text of the form [{...}, {...}]; an empty
		// list gives [].
		ownUser.setLapak_user(lapakItem.toString());
		packet.addItem(UserEntity.toRosterItem(ownUser));
		ContactHelper.updateProfile(packet);	
		QeonChatApplication.getInstance().trackEvent("Lapak", "Save", "SaveLapak");
	}

	/**
	 * Returns true when either field is empty after trimming; for example label "Other" with item
	 * text "  " trims to an empty item and returns true.
	 */
	public boolean checkEmptyString(RobotoTextView gameName, RobotoEditText itemName) {
		String sGameName = gameName.getText().toString().trim();
		String sItemName = itemName.getText().toString().trim();
				
		return TextUtils.isEmpty(sGameName) || TextUtils.isEmpty(sItemName);	
	}
	/**
	 * Runs on every return to the foreground, not only after onCreate, so the analytics start
	 * report repeats each time the screen becomes visible.
	 */
	@Override
	public void onStart() {
		super.onStart();
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Matches the reportActivityStart call made in onStart.
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}
}
