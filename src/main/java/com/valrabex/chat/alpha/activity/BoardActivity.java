/*
 * Lists the messages of one board, identified by the "boardid" intent extra, and keeps the list
 * current through EventBus. Creating the screen loads the board's messages into the adapter and
 * titles the action bar with the matching favourite's name. It then marks every message read and
 * the favourite as looked at. Any MessageEntity posted for the same board triggers a reload from
 * the database, with the adapter swap done on the UI thread. Resuming closes the screen if the
 * board's favourite record exists but is no longer a favourite, and the menu offers a jump to the
 * favourite's info screen.
 */
package com.valrabex.chat.alpha.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.valrabex.chat.alpha.R;
import com.valrabex.chat.alpha.adapter.ListMessageBoardAdapter;
import com.valrabex.chat.alpha.daogenerator.FavouriteEntity;
import com.valrabex.chat.alpha.daogenerator.MessageEntity;
import com.valrabex.chat.alpha.daogenerator.QeonDaoUtil;
import com.valrabex.chat.alpha.daomanager.ArticleEntityManager;
import com.valrabex.chat.alpha.daomanager.FavouriteEntityManager;
import com.valrabex.chat.alpha.daomanager.MessageEntityManager;
import com.valrabex.chat.alpha.util.QPocketThemeElementsList;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class BoardActivity extends QeonChatActivity{

	ListView listView;	
	ArticleEntityManager manager;
	/**
	 * Board key from the launching intent; it filters incoming events and every database lookup
	 * here.
	 */
	String boardid;
	MenuItem menuMore;
	ListMessageBoardAdapter adapter;
	ArrayList<MessageEntity> messages;
	LinearLayout empty;
	
	/**
	 * This method use for eventbus 
	 * @param obj
	 */
	public void onEvent(Object obj) {
		// EventBus hands every posted object to this method, so non-message objects and messages
		// for other boards are ignored; a message with a null board id never matches.
		if (obj instanceof MessageEntity) {
			MessageEntity message = (MessageEntity) obj;
			if (message.getBoard_id() != null && message.getBoard_id().equals(boardid)) {
				// The query runs on the posting thread and its result is captured as final so the
				// runnable can use it; only the adapter update moves to the UI thread.
				final ArrayList<MessageEntity> items = MessageEntityManager.get(this).getAllMessagesInBoardId(boardid);
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						/**
						 * Update list adapter
						 */
						messages = items;
						adapter.setItems(items);
						adapter.notifyDataSetChanged();
					}
				});
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		/**
		 * Unregister event
		 */
		EventBus.getDefault().unregister(this);
		// Unregistering stops EventBus from delivering to this destroyed activity; the article
		// manager opened in onCreate is closed afterwards.
		manager.close();
	}
	/**
	 * Close the board when it is no longer a favourite
	 */
	@Override
	protected void onResume() {
		super.onResume();
		FavouriteEntity fave= FavouriteEntityManager.get(getApplicationContext()).getFavoriteByBoardId(boardid);
		
		// A missing favourite record leaves the screen open; only an existing record whose isfave
		// flag is false closes it.
		if(fave!=null){ 
			
			if(!fave.getIsfave()){
				finish();
				
			}
			
		}
		
	}
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/**
		 * Register event
		 */
		EventBus.getDefault().register(this);
		setContentView(R.layout.board);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		listView = (ListView) findViewById(R.id.board_list);
		manager = new ArticleEntityManager(this);
		// The intent must carry extras; a missing "boardid" yields null, which then matches no
		// incoming message event.
		boardid = this.getIntent().getExtras().getString("boardid");
		messages = MessageEntityManager.get(this).getAllMessagesInBoardId(boardid);
		adapter = new ListMessageBoardAdapter(messages, this);
		listView.setAdapter(adapter);
		FavouriteEntity fave= FavouriteEntityManager.get(getApplicationContext()).getFavoriteByBoardId(boardid);
		
		
		if (fave != null) {
			getSupportActionBar().setTitle(fave.getFavourite_name());
		}
		empty =(LinearLayout)findViewById(R.id.emptylayout);
		// Once registered as the list's empty view, the layout's visibility is toggled by the
		// ListView according to the adapter count.
		empty.setVisibility(View.VISIBLE);
		listView.setEmptyView(empty);
	
		// Opening the board counts as reading it, so this runs on every creation of the screen.
		updateRead();
		
	}
	/**
	 * this method use for set All message to read if it is in board detail
	 */
	public void updateRead()
	{
		
		// Fetches a fresh list, sets each message to READ and writes it back one at a time, so a
		// board with 3 messages means 3 insertOrReplace calls; the favourite's is_look flag is
		// then saved if the record exists.
		messages = MessageEntityManager.get(this).getAllMessagesInBoardId(boardid);
		
		for (MessageEntity msg : messages) {
			msg.setStatus(QeonDaoUtil.MessageState.READ);
			MessageEntityManager.get(getApplicationContext()).insertOrReplaceMessage(msg);
		}
		FavouriteEntity favourite = FavouriteEntityManager.get(this).getFavoriteByBoardId(boardid);
		if (favourite != null) {
			favourite.setIs_look(true);
			FavouriteEntityManager.get(this).insertOrReplaceFavourite(favourite);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.board_menu, menu);
		menuMore=  menu.findItem(R.id.action_more);
		// The overflow icon comes from the current theme.
		menuMore.setIcon(QPocketThemeElementsList.get(this).getIcon_ab_more());
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.action_favinfo :
				// The board closes before the info screen opens, so going back from the info
				// screen does not return here; with no favourite record the screen just closes.
				finish();
				FavouriteEntity fave= FavouriteEntityManager.get(getApplicationContext()).getFavoriteByBoardId(boardid);
				if (fave != null) {
					toFavouriteInfo(fave.getFavourite_id());
				}
				break;
			case android.R.id.home :
				finish();
				break;
			default :
				break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Analytics start and stop are paired between onStart and onStop, and the Appsflyer call
		// tags this screen by name.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
		/**
		 * Appsflyer tracking
		 */
		Appsflyer("BoardActivity");
	}
	@Override
	protected void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}
	
}
