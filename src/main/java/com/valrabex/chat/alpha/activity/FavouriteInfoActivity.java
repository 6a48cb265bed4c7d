/*
 * Shows one favourite, loaded by the "faveid" extra, and lets the user fave it with a button or
 * unfave it from the menu through FavoriteHelper. The activity registers with EventBus in onCreate
 * and unregisters in onDestroy. onEvent reloads the favourite when a matching FavouriteEntity
 * event arrives. If it is now faved, the activity finishes and opens the favourite's board.
 * Otherwise it updates the menu and button and deletes the board's messages. The description
 * toggles between a fixed 20dp height and wrap-content through the more/less label.
 */
package com.valrabex.chat.alpha.activity;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valrabex.chat.alpha.R;
import com.valrabex.chat.alpha.app.QeonChatApplication;
import com.valrabex.chat.alpha.daogenerator.FavouriteEntity;
import com.valrabex.chat.alpha.daogenerator.MessageEntity;
import com.valrabex.chat.alpha.daomanager.FavouriteEntityManager;
import com.valrabex.chat.alpha.daomanager.MessageEntityManager;
import com.valrabex.chat.alpha.helper.FavoriteHelper;
import com.valrabex.chat.alpha.util.QPocketThemeElementsList;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class FavouriteInfoActivity extends QeonChatActivity{
	/**
	 * The current favourite. It is reloaded from manager on every matching event, so later checks
	 * see the latest isfave value.
	 */
	FavouriteEntity fave;
	/**
	 * This activity's own manager instance, created in onCreate and closed in onDestroy.
	 */
	FavouriteEntityManager manager;
	/**
	 * Null until onCreateOptionsMenu has run.
	 */
	MenuItem menuFav;
	Button buttonFave;
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		// The manager is closed after unregistering, so no further event can use it.
		manager.close();
	}
	
	/**
	 * With an Object parameter, EventBus delivers every posted event here, and the instanceof
	 * checks filter them. Delivery may happen off the UI thread, which is why view changes go
	 * through runOnUiThread.
	 */
	public void onEvent(Object object) {
		if (object instanceof FavouriteEntity) {
			final FavouriteEntity actionfave = (FavouriteEntity) object;
			// Events are matched to this screen by favourite id, ignoring case.
			if (actionfave.getFavourite_id().equalsIgnoreCase(fave.getFavourite_id())) {

				fave = manager.getFavouriteByFavouriteId(fave.getFavourite_id());
				// Once the reloaded favourite is faved, this screen is replaced by the favourite's
				// board.
				if(fave.getIsfave()){
					finish();
					EventBus.getDefault().unregister(this);
					toFavouriteBoard(fave.getBoard_id());
				}else{
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if(fave.getIsfave()){
								menuFav.setVisible(true);
							}else{
								menuFav.setVisible(false);
							}
							
							ArrayList<MessageEntity> messages = MessageEntityManager.get(getApplicationContext()).getAllMessagesInBoardId(fave.getBoard_id());
							if(fave.getIsfave() && messages.size() < 1){
							}
							
							if(fave.getIsfave()){
								// The toast only shows when the button was still visible, so it
								// marks an actual change from unfaved to faved.
								if(buttonFave.getVisibility() == View.VISIBLE)
									Toast.makeText(getApplicationContext(), getResources().getString(R.string.GlossToastFave), Toast.LENGTH_SHORT).show();
								
								buttonFave.setVisibility(View.GONE);
							}else{
								// Unfaving removes the board's stored messages and shows the fave
								// button again.
								MessageEntityManager.get(getApplicationContext()).deleteMessageByBoardId(fave.getBoard_id());
								buttonFave.setVisibility(View.VISIBLE);
								
								Toast.makeText(getApplicationContext(), getResources().getString(R.string.GlossToastUnfave), Toast.LENGTH_SHORT).show();
							}
						}
					});
				}
			}
		}
		
		if (object instanceof MessageEntity) {
			final MessageEntity message = (MessageEntity)object;
			// Only messages for this favourite's board are handled, and a null board id is
			// skipped.
			if(message.getBoard_id() != null 
					&& message.getBoard_id().equals(fave.getBoard_id())){
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ArrayList<MessageEntity> messages = MessageEntityManager.get(getApplicationContext()).getAllMessagesInBoardId(fave.getBoard_id());
						if(fave.getIsfave() && messages.size() < 1){
						}
					}
				});
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		EventBus.getDefault().register(this);
		setContentView(R.layout.favourite_info);
		Appsflyer("FavouriteInfoActivity");
		
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		// The manager must exist before the lookup. The Intent must carry a "faveid" extra.
		manager = new FavouriteEntityManager(this);
		
        Bundle extras = getIntent().getExtras();
        String faveid = extras.getString("faveid");

		fave = manager.getFavouriteByFavouriteId(faveid);
		
		getSupportActionBar().setTitle(fave.getFavourite_name());
		
		ImageView image = (ImageView) findViewById(R.id.imagefavourite);
		TextView txtname = (TextView) findViewById(R.id.txtFaveName);
		TextView txtgenre = (TextView) findViewById(R.id.txtFaveGenre);
		final TextView txtdescription = (TextView) findViewById(R.id.txtFaveDescription);
		final TextView txtMoreLess = (TextView) findViewById(R.id.txtMoreLess);
		buttonFave = (Button) findViewById(R.id.btnFave);
		
		ImageLoader imageLoader = ImageLoader.getInstance();
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisc(true).build();

		imageLoader.displayImage(fave.getUrl_image(), image, options);
		
		txtname.setText(fave.getFavourite_name());
		txtgenre.setText(fave.getGenre());
		txtdescription.setText(fave.getDescription_fave());
		
		// An already faved favourite hides the fave button.
		if(fave.getIsfave()){
			buttonFave.setVisibility(View.GONE);
		}else{
			buttonFave.setVisibility(View.VISIBLE);
		}
		
		ArrayList<MessageEntity> messages = MessageEntityManager.get(getApplicationContext()).getAllMessagesInBoardId(fave.getBoard_id());
		
		if(fave.getIsfave() && messages.size() < 1){
		}
		
		buttonFave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The click only sends the fave request. The screen changes when the resulting
				// FavouriteEntity event reaches onEvent.
				FavoriteHelper.setFaveFavorite(fave.getUsername());
				QeonChatApplication.getInstance().trackEvent("Fave", "Fave " + fave.getFavourite_name(), "Favorite Info Activity");
			}
		});
		
		// Collapsed description: 20dp high, with left, top and right margins of 8, 18 and 8dp.
		// applyDimension turns dp into pixels, so 20dp at density 2.0 gives 40px.
		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics())
				);
		params1.setMargins(
				(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics()), 
				(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18, getResources().getDisplayMetrics()), 
				(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics()), 
				0
				);
		txtdescription.setLayoutParams(params1);
		txtMoreLess.setText(getResources().getString(R.string.GlossFavoriteInfoMore));
		txtMoreLess.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Decides the direction by comparing the label's current text with the More
				// string. Expanding switches to wrap-content with the same margins, and collapsing
				// restores the 20dp height.
				if(txtMoreLess.getText().equals(getResources().getString(R.string.GlossFavoriteInfoMore))){
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT
						);
					params.setMargins(
							(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics()), 
							(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18, getResources().getDisplayMetrics()), 
							(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics()), 
							0
						);
					txtdescription.setLayoutParams(params);
					txtMoreLess.setText(getResources().getString(R.string.GlossFavoriteInfoLess));
				}else{
					LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics())
							);
					params1.setMargins(
							(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics()), 
							(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18, getResources().getDisplayMetrics()), 
							(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics()), 
							0
							);
					txtdescription.setLayoutParams(params1);
					txtMoreLess.setText(getResources().getString(R.string.GlossFavoriteInfoMore));
				}
			}
		});
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.favorite_info, menu);
		// The action_more item is shown only when the favourite is faved.
		menuFav = menu.findItem(R.id.action_more);
		
		menuFav.setIcon(QPocketThemeElementsList.get(this).getIcon_ab_more());
		
		if(fave.getIsfave()){
			menuFav.setVisible(true);
		}else{
			menuFav.setVisible(false);
		}
		
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_unfave:
			// Only sends the unfave request. The UI updates when the matching event reaches
			// onEvent.
			QeonChatApplication.getInstance().trackEvent("Unfave", "Unfave " + fave.getFavourite_name(), "Favorite Info Activity");
			FavoriteHelper.setUnFaveFavorite(fave.getUsername());
			break;
		case android.R.id.home:
			finish();
			break;
		default:
			break;
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Reports this activity's start to Google Analytics.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Pairs with reportActivityStart in onStart.
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}
}
