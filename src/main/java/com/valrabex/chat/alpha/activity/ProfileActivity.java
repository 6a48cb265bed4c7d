/*
 * Shows one chat user's profile, either the signed-in owner's or a contact's, chosen by comparing
 * the "jid" intent extra with the stored owner profile. onCreate loads both users from the local
 * database, asks ContactHelper for profile and game data, binds the views and then calls
 * refreshView followed by hideLapak. The same pair runs again on the UI thread whenever a relevant
 * EventBus event arrives. refreshView rebuilds the labels, status editor, Qash balance and
 * recently played game list from the database and sets isSelf, which the options menu and the
 * lapak button read later. Menu items change presence or delete the contact, and click handlers
 * open chat, photo, lapak and top-up screens.
 */
package com.valrabex.chat.alpha.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valrabex.chat.alpha.R;
import com.valrabex.chat.alpha.app.QeonChatApplication;
import com.valrabex.chat.alpha.daogenerator.CityEntity;
import com.valrabex.chat.alpha.daogenerator.LapakEntity;
import com.valrabex.chat.alpha.daogenerator.ProvinceEntity;
import com.valrabex.chat.alpha.daogenerator.UserEntity;
import com.valrabex.chat.alpha.daogenerator.UserFavedEntity;
import com.valrabex.chat.alpha.daogenerator.UserGameEntity;
import com.valrabex.chat.alpha.daogenerator.UserRecentPlayedEntity;
import com.valrabex.chat.alpha.daomanager.CityEntityManager;
import com.valrabex.chat.alpha.daomanager.GameEntityManager;
import com.valrabex.chat.alpha.daomanager.LapakEntityManager;
import com.valrabex.chat.alpha.daomanager.MessageEntityManager;
import com.valrabex.chat.alpha.daomanager.ProvinceEntityManager;
import com.valrabex.chat.alpha.daomanager.RoomEntityManager;
import com.valrabex.chat.alpha.daomanager.UserEntityManager;
import com.valrabex.chat.alpha.daomanager.UserRecentPlayedManager;
import com.valrabex.chat.alpha.helper.ContactHelper;
import com.valrabex.chat.alpha.helper.SettingsHelper;
import com.valrabex.chat.alpha.util.Logr;
import com.valrabex.chat.alpha.util.QPocketThemeElementsList;
import com.valrabex.chat.alpha.util.QeonUtils;
import com.valrabex.chat.alpha.view.GameView;
import com.valrabex.chat.alpha.view.QPocketThemeBlackButton;
import com.valrabex.chat.alpha.view.QPocketThemeLinearLayoutRedButton;
import com.valrabex.chat.alpha.view.QPocketThemeRedButton;
import com.valrabex.chat.alpha.view.RobotoTextView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.jivesoftware.smack.packet.Presence;

public class ProfileActivity extends QeonChatActivity implements
		View.OnClickListener,View.OnKeyListener {

	RobotoTextView qeonid;
	RobotoTextView fullname;
	RobotoTextView bio;
	QPocketThemeRedButton chat;
	RobotoTextView city;
	ImageView status;
	ImageView profile;
	/**
	 * Id of the profile being shown, read once from the "jid" intent extra; it is compared with
	 * the owner's jid to pick self or contact mode and used to filter incoming events.
	 */
	String jid;
	/**
	 * The displayed user; refreshView reloads it from the database on every call, and it may be
	 * null for a contact not yet stored locally.
	 */
	UserEntity user;
	/**
	 * Owner profile loaded once in onCreate; only its jid and qeonid are read afterwards.
	 */
	UserEntity ownUser;
	MenuItem menuStatus;
	MenuItem menuRemove;
	TextView emptyGame;
	TextView gamesList;
	TextView faveList;
	LinearLayout listGame;
	QPocketThemeBlackButton btnCreateLapak;
	QPocketThemeLinearLayoutRedButton btnQash;
	TextView qash;
	/**
	 * Set by refreshView, so it is only meaningful after the first refresh; onCreateOptionsMenu
	 * and the lapak button depend on it.
	 */
	boolean isSelf;
	/**
	 * Selects which list refreshView fills; onCreate and the games label set it to games, and only
	 * that value builds the list.
	 */
	ViewType viewtype;
	ArrayList<UserRecentPlayedEntity> items;
	Context context;

	RobotoTextView mystatus;
	EditText etStatus;
	LinearLayout layoutStatus;
	LinearLayout layoutEtStatus;
	Button btnSaveStatus;
	MenuItem menuMore;
	MenuItem menuEditProfile;

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the register call in onCreate so the bus stops delivering events to this
		// destroyed activity.
		EventBus.getDefault().unregister(this);
	}

	protected void onResume() {
		super.onResume();
		// Theme backgrounds are reapplied on every resume, not only at creation.
		btnCreateLapak.setThemeBlackBackground(context);
		btnQash.setThemeRedBackground(context);
		chat.setThemeRedBackground(context);
		
	};
	
	/**
	 * EventBus handler that accepts any posted object and dispatches on its runtime type. View
	 * work is wrapped in runOnUiThread because the default onEvent method may run on the posting
	 * thread.
	 */
	public void onEvent(Object e){
		
		// Any String on the bus is shown as a snackbar, whatever its source.
		if(e instanceof String){
			final String status = (String)e;
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					QeonUtils.showSnackbar(status,ProfileActivity.this,false);
				}
			});
		}
		
		if(e instanceof UserEntity ){
			// Refreshes when the event is for the shown jid or for the owner; the presence icon
			// only changes when this screen shows the owner.
			if(((UserEntity)e).getJid().equals(jid) || ((UserEntity)e).getIsself()){
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						if (menuStatus != null && isSelf) {
							if(QeonChatApplication.getLoggedInUser()!=null && QeonChatApplication.getLoggedInUser().getContactInfo().getPresence() == Presence.Mode.invisible){
								menuStatus.setIcon(QPocketThemeElementsList.get(getParent()).getIcon_ab_offline());
							}else{
								menuStatus.setIcon(QPocketThemeElementsList.get(getParent()).getIcon_ab_online());
							}
						}
						refreshView();
						hideLapak(ProfileActivity.this);
						}
				});
			}
		}else if(e instanceof UserRecentPlayedEntity[]){
			// Only the first array element decides whether the batch belongs to this profile; a
			// null element or null jid skips the refresh.
			if((((UserRecentPlayedEntity[])e)[0])!=null && (((UserRecentPlayedEntity[])e)[0]).getJid()!=null)
			if((((UserRecentPlayedEntity[])e)[0]).getJid().equals(jid)){
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						refreshView();
						hideLapak(ProfileActivity.this);
					}
				});
			}
		}else if(e instanceof UserFavedEntity[]){
			// Favourites are matched on the user id of the first element, with no null check on
			// it.
			if(((UserFavedEntity[])e)[0].getUser_id().equals(jid)){
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						refreshView();
						hideLapak(ProfileActivity.this);
					}
				});
			}
		}
		
		
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration comes before the ContactHelper requests below, so events posted in response
		// to them can already reach onEvent.
		EventBus.getDefault().register(this);

		setContentView(R.layout.profile);
		// Analytics start is reported in onStart, and stop is reported in onStop.
		
		ImageView imgCover = (ImageView) findViewById(R.id.cover);
		imgCover.setImageDrawable(QPocketThemeElementsList.get(this).getBackground_imagecover());

		context = this;

		jid = getIntent().getStringExtra("jid");
		ownUser = UserEntityManager.get(this).getOwnerProfile();
		user = UserEntityManager.get(this).getUserById(jid);
		// Own profile requests self profile and own games; any other jid requests that contact's
		// profile and games. The call assumes the extra is present and the owner profile exists.
		if (jid.equals(ownUser.getJid())) {
			ContactHelper.getSelfProfile();
			ContactHelper.getMyGame();
		}else{
			ContactHelper.getContactProfile(new UserEntity(jid));
			ContactHelper.getFriendGame(jid);
		}

		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		qeonid = (RobotoTextView) findViewById(R.id.qeonid);
		fullname = (RobotoTextView) findViewById(R.id.name);
		bio = (RobotoTextView) findViewById(R.id.bio);
		chat = (QPocketThemeRedButton) findViewById(R.id.btnChat);
		city = (RobotoTextView) findViewById(R.id.city);
		status = (ImageView) findViewById(R.id.status);
		profile = (ImageView) findViewById(R.id.profile);
		listGame = (LinearLayout) findViewById(R.id.gameList);
		emptyGame = (TextView) findViewById(R.id.emptyGame);
		gamesList = (TextView) findViewById(R.id.btnGame);
		btnCreateLapak = (QPocketThemeBlackButton) findViewById(R.id.btnCreateLapak);
		btnQash = (QPocketThemeLinearLayoutRedButton) findViewById(R.id.btnQash);
		qash = (TextView) findViewById(R.id.qash);

		mystatus = (RobotoTextView) findViewById(R.id.txtstatus);
		etStatus = (EditText) findViewById(R.id.etStatus);
		layoutStatus = (LinearLayout) findViewById(R.id.layoutStatus);
		layoutEtStatus = (LinearLayout) findViewById(R.id.layouteTStatus);
		btnSaveStatus = (Button) findViewById(R.id.btnSave);

		// Games is the default list. refreshView must run before hideLapak, because refreshView
		// makes the lapak button visible again each time.
		viewtype = ViewType.games;
		refreshView();
		hideLapak(this);

		gamesList.setOnClickListener(this);
		profile.setOnClickListener(this);
		chat.setOnClickListener(this);
		btnCreateLapak.setOnClickListener(this);
		btnQash.setOnClickListener(this);

		layoutStatus.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tapping the status row swaps it for the editable field; saving or Enter swaps
				// them back.
				layoutEtStatus.setVisibility(LinearLayout.VISIBLE);
				layoutStatus.setVisibility(LinearLayout.GONE);
			}
		});
		etStatus.setOnKeyListener(this);
		// Labels the keyboard action "Done" and passes KEYCODE_ENTER as its action id, which
		// matches the Enter check in onKey.
		etStatus.setImeActionLabel("Done", KeyEvent.KEYCODE_ENTER);

		btnSaveStatus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (etStatus != null) {
					// Keeps the current presence mode and sends only the new status text. Unlike
					// the Enter path in onKey, an empty text is sent too.
					ContactHelper.setPresence(QeonChatApplication.getLoggedInUser().getContactInfo().getPresence(), etStatus.getText().toString());
				}
				etStatus.clearFocus();
				// Hides the soft keyboard explicitly because clearing focus alone does not dismiss
				// it.
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(etStatus.getWindowToken(), 0);
				
				layoutEtStatus.setVisibility(LinearLayout.GONE);
				layoutStatus.setVisibility(LinearLayout.VISIBLE);
				QeonChatApplication.getInstance().trackEvent("Status","Edit Status","Profile Activity");
				refreshView();
			}
		});

	}

	/**
	 * Hides the lapak button only for a contact with no lapak stored under their jid. The owner
	 * always keeps it so a lapak can be created, and nothing happens while the user is unknown.
	 */
	public void hideLapak(QeonChatActivity context) {
		if (user == null) {

		} else {
			ArrayList<LapakEntity> lapak = LapakEntityManager.get(context)
					.getAllLapakWithLapakJid(user.getJid());

			if (lapak.isEmpty()) {
				if (!jid.equals(ownUser.getJid())) {
					btnCreateLapak.setVisibility(Button.GONE);
				}
			}
		}

	}

	public enum ViewType {
		games, favorites
	}

	/**
	 * Rebuilds the whole screen from the database and is safe to call repeatedly. Each pass resets
	 * visibilities, so anything that hides views, like hideLapak, has to run after it.
	 */
	public void refreshView() {
		if (jid.equals(ownUser.getJid())) {
			getSupportActionBar().setTitle(String.format(getResources().getString(R.string.GlossGeneralMyProfile),ownUser.getQeonid()));

			chat.setVisibility(Button.GONE);
			btnCreateLapak.setVisibility(Button.VISIBLE);
			btnQash.setVisibility(Button.VISIBLE);

			if (user.getPublic_status() != null && !user.getPublic_status().equalsIgnoreCase("")) {
				mystatus.setText(user.getPublic_status());
				etStatus.setText(user.getPublic_status());
			}else{
				mystatus.setText("Edit Status");
			}

			user = UserEntityManager.get(this).getOwnerProfile();
			// A null balance leaves the label unchanged and an empty one shows "0". Otherwise the
			// value must be a plain decimal integer string, since Long.parseLong throws on
			// anything else.
			if(user.getUser_qash()!=null){
				if(!user.getUser_qash().equals("")){
					qash.setText(QeonUtils.stringPriceWithDot(Long.parseLong(user.getUser_qash())));
				}else{
					qash.setText("0");
				}

			}
			isSelf = true;
		} else {
			if (user != null) {
				getSupportActionBar().setTitle(String.format(getResources().getString(R.string.GlossGeneralMyProfile),user.getQeonid()));
			}
			chat.setVisibility(Button.VISIBLE);
			// For a contact the same button opens their lapak instead of creating one; onClick
			// chooses between the two with isSelf.
			btnCreateLapak.setText("Lihat Lapak");
			btnCreateLapak.setVisibility(Button.VISIBLE);
			btnQash.setVisibility(Button.GONE);

			user = UserEntityManager.get(this).getUserById(jid);

			// A contact's status is read-only. The row is disabled and hidden completely when the
			// contact has no status.
			layoutStatus.setEnabled(false);
			if(user!=null && user.getPublic_status()!=null && !user.getPublic_status().equalsIgnoreCase("")){
				mystatus.setText(user.getPublic_status());
				etStatus.setText(user.getPublic_status());
				layoutStatus.setVisibility(View.VISIBLE);
			}else{
				layoutStatus.setVisibility(View.GONE);
			}

			isSelf = false;
		}
		if (user != null) {
			fullname.setText("" + user.getFullname());
			bio.setText(user.getBio());
			qeonid.setText(user.getQeonid());
			// The city line is written only when both the city id and its city record exist. The
			// province lookup result is used without a null check.
			if (user.getCity_id() != null) {
				CityEntity ent = CityEntityManager.get(this).getCityByCityId(user.getCity_id());
				if (ent != null) {
					ProvinceEntity prov = ProvinceEntityManager.get(this).getProvinceByProvinceId(ent.getProvince_id());
					city.setText(ent.getCity_name() + ", "
							+ prov.getProvince_name());
				}
			}

			// ONLINE NOW
			if (user.getPresence() == Presence.Mode.invisible) {
				status.setImageDrawable(QPocketThemeElementsList.get(this).getIcon_main_offline());
			} else {
				status.setImageDrawable(QPocketThemeElementsList.get(this).getIcon_main_online());
			}

			if (viewtype == ViewType.games) {
			
				items = UserRecentPlayedManager.get(this)
						.getAllUserRecentPlayedWithUserJid(user.getJid());
				if (items != null && items.size() > 0) {
					// Old game views are cleared before rebuilding so repeated refreshes do not
					// duplicate entries.
					listGame.removeAllViewsInLayout();
					emptyGame.setVisibility(View.GONE);

					for (UserRecentPlayedEntity item : items) {
						final GameView view = new GameView(
								getApplicationContext());
						// Each recent-played entry is resolved to its game record for the image
						// URL; the record is used without a null check.
						final UserGameEntity game = GameEntityManager.get(this)
								.getGameByGameId(item.getRecent_game_id());
						ImageLoader.getInstance().displayImage(
								game.getUrl_image(), view.getImage(),
								QeonUtils.optGame);
						// The now-playing badge shows only when the flag is non-null and true.
						view.getNowplay().setVisibility(
								(item.getIs_nowplaying()!= null && item
										.getIs_nowplaying()) ? View.VISIBLE
										: View.GONE);

						view.getImage().setOnClickListener(
								new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										QeonUtils.popUpImageView(context, game
												.getUrl_image(), null);
									}
								});
						listGame.addView(view);

					}
				} else {
					listGame.removeAllViewsInLayout();
					listGame.invalidate();
					emptyGame.setVisibility(View.VISIBLE);
					emptyGame.setText(getResources().getString(R.string.GlossEmptyGamesList));
				}

			}
			
			// An empty or missing photo URL falls back to the bundled default avatar.
			if (user.getUrl_photo() != null && !user.getUrl_photo().equals("")) {
				ImageLoader.getInstance().displayImage(user.getUrl_photo(),profile, QeonUtils.opt);
			}else{
				profile.setImageDrawable(getResources().getDrawable(R.drawable.default_main_male));
			}
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.profile, menu);

		menuStatus = menu.findItem(R.id.action_status);
		menuMore = menu.findItem(R.id.action_more);
		menuRemove = menu.findItem(R.id.action_remove);
		menuEditProfile = menu.findItem(R.id.action_editProfile);
		
		menuMore.setIcon(QPocketThemeElementsList.get(this).getIcon_ab_more());
		// Owner mode shows the status and edit-profile items and hides remove; contact mode does
		// the reverse. The "more" item is visible in both.
		if (isSelf) {
			menuMore.setVisible(true);
			menuRemove.setVisible(false);
			menuStatus.setVisible(true);
			menuEditProfile.setVisible(true);

			// The initial presence icon comes from the displayed user, which refreshView has
			// already set to the owner profile when isSelf is true.
			if(user.getPresence() == Presence.Mode.invisible ){
				menuStatus.setIcon(QPocketThemeElementsList.get(getParent()).getIcon_ab_offline());
			}else{
				menuStatus.setIcon(QPocketThemeElementsList.get(getParent()).getIcon_ab_online());
			}

		} else {
			menuMore.setVisible(true);
			menuStatus.setVisible(false);
			menuRemove.setVisible(true);
			menuEditProfile.setVisible(false);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_online:
			ContactHelper.setPresence(Presence.Mode.available,null);
			// Online and offline also store "1" or "0" through SettingsHelper, then fall through
			// to the superclass handler.
			SettingsHelper.setSettingSingleUpdate("1");
			menuStatus.setIcon(QPocketThemeElementsList.get(getParent()).getIcon_ab_online());
			break;
		case R.id.action_offline:
			ContactHelper.setPresence(Presence.Mode.invisible,null);
			SettingsHelper.setSettingSingleUpdate("0");
			menuStatus.setIcon(QPocketThemeElementsList.get(getParent()).getIcon_ab_offline());
			break;
		case R.id.action_remove:
			dialogDelete();
			break;
		case R.id.action_editProfile:
			toEditProfile();
			// Edit profile returns true directly and does not pass the event to the superclass.
			return true;
		}
		return super.onOptionsItemSelected(item);

	}

	/**
	 * After confirmation, the room, its messages, the server contact and the local user record are
	 * all removed by jid, and the screen then navigates up.
	 */
	public void dialogDelete() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setMessage(getResources().getString(R.string.GlossPopupAlertDeleteFriend)).setPositiveButton("Delete",	new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				RoomEntityManager.get(context).deleteById(jid);
				MessageEntityManager.get(context).deleteAllMessageByRoomId(jid);
				ContactHelper.deleteContact(jid);
				if (user != null) {
					UserEntityManager.get(context).deleteUser(user);
				}
				finishThis();
			}
		}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		dialog.show();

	}

	/**
	 * Standard up navigation. If the parent belongs to another task, a synthetic back stack is
	 * built and started; otherwise it navigates up within the current task.
	 */
	public void finishThis() {
		Intent upIntent = NavUtils.getParentActivityIntent(this);
		if (NavUtils.shouldUpRecreateTask(this, upIntent)) {
			TaskStackBuilder.create(this).addNextIntentWithParentStack(upIntent)
					.startActivities();
		} else {
			NavUtils.navigateUpTo(this, upIntent);
		}
	}

	@Override
	public void onClick(View v) {
		// Clicks are dispatched by view identity against the fields bound in onCreate.
		if (v == chat) {
			toChat(jid);
		} else if (v == profile) {
			if (user != null && user.getUrl_photo() != null && !user.getUrl_photo().equals("") && user.getUrl_photo().contains(".")) {
				String oriUrl = user.getUrl_photo();
				// Replaces the character just before the last dot with "o". For example,
				// "abc_t.jpg" has its dot at index 5, so substring(0, 4) gives "abc_", and adding
				// "o" and ".jpg" yields "abc_o.jpg". Both the derived URL and the stored one are
				// passed to the popup.
				oriUrl = oriUrl.substring(0, oriUrl.lastIndexOf(".") - 1) + "o"+ oriUrl.substring(oriUrl.lastIndexOf("."));
				Logr.d("zxc", "" + oriUrl);
				QeonUtils.popUpImageView(this,oriUrl,user.getUrl_photo());

			}
		} else if (v == gamesList) {
			// Switching to games rebuilds the list through refreshView.
			viewtype = ViewType.games;
			refreshView();
		} else if (v == btnCreateLapak) {
			if (isSelf){
				toCreateLapak(jid);
				QeonChatApplication.getInstance().trackEvent("Profile","Create", "CreateLapak");
			}
			else{
				toLihatLapak(jid);
				QeonChatApplication.getInstance().trackEvent("Profile","Lihat", "LihatLapak");
			}
		}else if (v == btnQash){
			toTopup();
		}

	}

	@Override
	public void onBackPressed() {
		// Performs the same up navigation as finishThis before the default back handling runs.
		Intent upIntent = NavUtils.getParentActivityIntent(this);
		if (NavUtils.shouldUpRecreateTask(this, upIntent)) {
			TaskStackBuilder.create(this).addNextIntentWithParentStack(upIntent)
					.startActivities();
		} else {
			NavUtils.navigateUpTo(this, upIntent);
		}
	
		super.onBackPressed();
	};

	@Override
	protected void onStart() {
		super.onStart();
		Logr.v("MainActivity", "Analytics Start");
		// Starts analytics for this screen, paired with the stop report in onStop.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		Logr.v("MainActivity", "Analytics Stop");
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean handled = false;
		if (v == etStatus) {
			if (keyCode == KeyEvent.KEYCODE_ENTER) {
				if (etStatus != null && !"".equalsIgnoreCase(etStatus.getText().toString())) {
					ContactHelper.setPresence(QeonChatApplication.getLoggedInUser().getContactInfo().getPresence(),etStatus.getText().toString());
				}
				etStatus.clearFocus();
				layoutEtStatus.setVisibility(LinearLayout.GONE);
				layoutStatus.setVisibility(LinearLayout.VISIBLE);
				handled = true;
			}
		}
		return handled;
	}
}
