/*
 * Lets the user find other users by typed name, by recently played game, or by current location,
 * and shows the results in one of two lists. Requests go out through ContactHelper, and replies
 * come back as EventBus events to onEvent, which branches on the payload: a String becomes a
 * snackbar, and a HashMap keyed "search", "location" or a game id fills either the plain search
 * list or the sticky recommendation list. count_request is set before game or location requests
 * and counts down on empty replies, so the "no recommendation" text can wait for the last of
 * several replies. The search view is built in onCreateOptionsMenu, which expands it at once and
 * may run a search from a "suggest" intent extra; collapsing it finishes the activity.
 */
package com.valrabex.chat.alpha.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.StateListDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.text.InputFilter;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.valrabex.chat.alpha.R;
import com.valrabex.chat.alpha.adapter.ListRecommendationUserAdapter;
import com.valrabex.chat.alpha.adapter.ListUserQeonBySearchAdapter;
import com.valrabex.chat.alpha.app.QeonChatApplication;
import com.valrabex.chat.alpha.daogenerator.UserEntity;
import com.valrabex.chat.alpha.daogenerator.UserGameEntity;
import com.valrabex.chat.alpha.daogenerator.UserRecentPlayedEntity;
import com.valrabex.chat.alpha.daomanager.GameEntityManager;
import com.valrabex.chat.alpha.daomanager.UserEntityManager;
import com.valrabex.chat.alpha.daomanager.UserRecentPlayedManager;
import com.valrabex.chat.alpha.helper.ContactHelper;
import com.valrabex.chat.alpha.util.Logr;
import com.valrabex.chat.alpha.util.QPocketThemeElementsList;
import com.valrabex.chat.alpha.util.QeonUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Activity used to search QeonUsers.
 * <p/>
 */
public class SearchUserQeonActivity extends QeonChatActivity
		implements SearchView.OnQueryTextListener, View.OnFocusChangeListener, MenuItemCompat.OnActionExpandListener {
	MenuItem menuSearch;
	Context context;
	View footerView;
	SearchView searchView;
	AutoCompleteTextView searchText;
	LinearLayout frameNotFound;

	/**
	 * Backing list of recomenAdapter, shared by game and location results; each entry's status
	 * text marks where it came from.
	 */
	ArrayList<UserEntity> recomendUser;
	/**
	 * Replaced wholesale by each name-search reply rather than filled in place.
	 */
	ArrayList<UserEntity> users;
	/**
	 * Stays null when no owner profile exists, which searchFriendByGame checks before use.
	 */
	ArrayList<UserRecentPlayedEntity> recents;
	UserEntity myuser;
	ListUserQeonBySearchAdapter adapter;
	ListRecommendationUserAdapter recomenAdapter;
	ListView listView;
	StickyListHeadersListView recommendedListView;
	TextView txtNotfound, txtRecNotFound;
	ProgressBar loading;
	RelativeLayout topLayout, frameRequest;
	/**
	 * Outstanding game or location replies; empty replies decrement it, and reaching zero shows
	 * txtRecNotFound.
	 */
	int count_request;
	/**
	 * Written both by getLocation and by the provider listeners, so it can change after
	 * getLocation has returned.
	 */
	Location mLocation = null;
	/**
	 * Kept so getLocation can drop an old listener before registering a new one, and onDestroy can
	 * remove both.
	 */
	LocationListener mNetworkListener, mGpsListener;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with register in onCreate; without it the bus would keep delivering events to a
		// destroyed activity.
		EventBus.getDefault().unregister(this);
		LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		if (mNetworkListener != null) {
			locationManager.removeUpdates(mNetworkListener);
		}
		if (mGpsListener != null) {
			locationManager.removeUpdates(mGpsListener);
		}
	}

	/**
	 * EventBus calls this for any posted object on the posting thread, which is why every view
	 * change below goes through runOnUiThread.
	 */
	public void onEvent(Object data) {
		if (data instanceof String) {
			final String status = (String) data;
			runOnUiThread(new Runnable() {
				public void run() {
					QeonUtils.showSnackbar(status, SearchUserQeonActivity.this, false);
				}
			});
		}

		if (data instanceof HashMap) {
			// Unchecked cast: the map's values are assumed to be user lists keyed by "search",
			// "location" or a game id.
			HashMap<String, ArrayList<UserEntity>> temp = (HashMap<String, ArrayList<UserEntity>>) data;
			if (temp.containsKey("search")) {
				final ArrayList<UserEntity> found = temp.get("search");
				// A null list for a name search shows the not-found text and the recommendation
				// frame instead of a result list.
				if (found != null) {
					runOnUiThread(new Runnable() {
						public void run() {
							users = found;
							// A non-empty result hides the header area; an empty one shows the
							// not-found text. Either way the plain list replaces the
							// recommendation list.
							if (users.size() > 0) {
								topLayout.setVisibility(View.GONE);
								loading.setVisibility(View.GONE);
								txtNotfound.setVisibility(View.GONE);

							} else {
								topLayout.setVisibility(View.VISIBLE);
								loading.setVisibility(View.GONE);
								txtNotfound.setVisibility(View.VISIBLE);
								txtRecNotFound.setVisibility(View.GONE);
							}
							hideProgressDialog();
							frameRequest.setVisibility(View.GONE);
							listView.setVisibility(View.VISIBLE);
							recommendedListView.setVisibility(View.GONE);
							adapter.setItems(users);
							adapter.notifyDataSetChanged();
						}
					});
				} else {
					runOnUiThread(new Runnable() {
						public void run() {
							topLayout.setVisibility(View.VISIBLE);
							loading.setVisibility(View.GONE);
							hideProgressDialog();
							txtNotfound.setVisibility(View.VISIBLE);
							txtRecNotFound.setVisibility(View.GONE);
							frameRequest.setVisibility(View.VISIBLE);
						}
					});
				}
			} else if (temp.containsKey("location")) {
				final ArrayList<UserEntity> us = temp.get("location");
				if (us.size() > 0) {
					runOnUiThread(new Runnable() {
						public void run() {
							hideProgressDialog();
							for (UserEntity user : us) {
								// This label is the marker searchFriendByLocation compares against
								// to drop old location results.
								user.setStatus(
										getApplicationContext().getResources().getString(R.string.GlossPopupLocation));
								// Location results are appended to the same list that game results
								// use. Only searchFriendByGame clears it; a new location search drops
								// only the earlier location results.
								recomendUser.add(user);
							}
							topLayout.setVisibility(View.GONE);
							loading.setVisibility(View.GONE);
							txtNotfound.setVisibility(View.GONE);
							listView.setVisibility(View.GONE);
							frameRequest.setVisibility(View.GONE);

							recommendedListView.setVisibility(View.VISIBLE);
							txtRecNotFound.setVisibility(View.GONE);
							recomenAdapter.setItem(recomendUser);
							recomenAdapter.notifyDataSetChanged();
						}
					});
				} else {
					runOnUiThread(new Runnable() {
						public void run() {
							topLayout.setVisibility(View.GONE);
							loading.setVisibility(View.GONE);
							txtNotfound.setVisibility(View.GONE);
							// Empty replies count down. Example: with three recent games
							// count_request starts at 3, and only the third empty reply hides the
							// dialog and shows the not-found text; a non-empty reply hides the
							// dialog itself and does not count.
							count_request--;
							if (count_request == 0) {
								hideProgressDialog();
								searchView.clearFocus();
								txtRecNotFound.setVisibility(View.VISIBLE);
							}
						}
					});

				}

			} else {
				// Every recent game whose id is a key in the map gets its own UI update; map keys
				// that match no recent game are ignored.
				if (recents.size() > 0) {
					for (final UserRecentPlayedEntity recnets : recents) {
						if (temp.containsKey(recnets.getRecent_game_id())) {
							final ArrayList<UserEntity> us = temp.get(recnets.getRecent_game_id());
							if (us.size() > 0) {
								runOnUiThread(new Runnable() {
									public void run() {
										hideProgressDialog();
										for (UserEntity user : us) {
											// The status becomes the game's name, looked up in the
											// local game store by the recent game id.
											UserGameEntity game = GameEntityManager.get(getApplicationContext())
													.getGameByGameId(recnets.getRecent_game_id());
											user.setStatus(game.getGame_name());
											recomendUser.add(user);
										}
										topLayout.setVisibility(View.GONE);
										loading.setVisibility(View.GONE);
										txtNotfound.setVisibility(View.GONE);
										listView.setVisibility(View.GONE);
										frameRequest.setVisibility(View.GONE);
										recommendedListView.setVisibility(View.VISIBLE);
										txtRecNotFound.setVisibility(View.GONE);
										recomenAdapter.setItem(recomendUser);
										recomenAdapter.notifyDataSetChanged();
									}
								});
							} else {
								runOnUiThread(new Runnable() {
									public void run() {
										topLayout.setVisibility(View.GONE);
										loading.setVisibility(View.GONE);
										txtNotfound.setVisibility(View.GONE);
										count_request--;
										if (count_request == 0) {
											hideProgressDialog();
											searchView.clearFocus();
											txtRecNotFound.setVisibility(View.VISIBLE);
										}
									}
								});
							}
						}
					}
				} else {

					// Reached when there are no recent games; the plain list is shown and the
					// recommendation text made visible.
					runOnUiThread(new Runnable() {
						public void run() {
							listView.setVisibility(View.VISIBLE);
							frameRequest.setVisibility(View.GONE);
							recommendedListView.setVisibility(View.GONE);
							topLayout.setVisibility(View.GONE);
							loading.setVisibility(View.GONE);
							txtNotfound.setVisibility(View.GONE);
							count_request--;
							if (count_request == 0) {
								txtRecNotFound.setVisibility(View.VISIBLE);
							}
							txtRecNotFound.setVisibility(View.VISIBLE);
						}
					});

				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered before any request is sent, so the reply to a "suggest" search started in
		// onCreateOptionsMenu reaches onEvent.
		EventBus.getDefault().register(this);
		setContentView(R.layout.searchqeon_list);
		Appsflyer("SearchUserQeonActivity");
		context = this;
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// Get datas for recommendation

		recomendUser = new ArrayList<UserEntity>();
		// Recent games are loaded once here; later game searches use this snapshot.
		myuser = UserEntityManager.get(getApplicationContext()).getOwnerProfile();
		if (myuser != null) {
			recents = UserRecentPlayedManager.get(getApplicationContext())
					.getAllUserRecentPlayedWithUserJid(myuser.getJid());
		}
		// frame_recommendationfriend

		frameRequest = (RelativeLayout) findViewById(R.id.frame_recommendationfriend);
		final TextView txtFriendRecomendation = (TextView) findViewById(R.id.friend_request);
		txtRecNotFound = (TextView) findViewById(R.id.txtRecNotFound);
		txtRecNotFound.setVisibility(View.GONE);

		ImageView imageFrameRecommendation = (ImageView) findViewById(R.id.imgFriendRecommendation);
		// StateListDrawable uses the first state set that matches, so the empty set, which matches
		// everything, is added last as the fallback; pressed and focused share one image.
		StateListDrawable states = new StateListDrawable();
		states.addState(new int[] { android.R.attr.state_pressed }, QPocketThemeElementsList.get((Activity) context)
				.getButton_friendrecommendation_pressed());
		states.addState(new int[] { android.R.attr.state_focused }, QPocketThemeElementsList.get((Activity) context)
				.getButton_friendrecommendation_pressed());
		states.addState(new int[] {}, QPocketThemeElementsList.get((Activity) context).getButton_friendrecommendation_normal());
		imageFrameRecommendation.setImageDrawable(states);
		// Only recolors the label on press and release; returning false leaves the event
		// unconsumed so the click listener below still fires.
		frameRequest.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {

					txtFriendRecomendation.setTextColor(Color.parseColor("#bf2025"));

				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					txtFriendRecomendation.setTextColor(Color.parseColor("#e83037"));
				}

				return false;
			}
		});
		// The context menu holds the Game and Location choices handled in onContextItemSelected; a
		// plain click opens it through openContextMenu.
		registerForContextMenu(frameRequest);
		frameRequest.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				searchView.clearFocus();
				openContextMenu(frameRequest);

			}
		});

		/**
		 * Init Arraylist list, listview, adapter and footerview to listview
		 */
		users = new ArrayList<UserEntity>();
		listView = (ListView) findViewById(R.id.searchlist);
		recommendedListView = (StickyListHeadersListView) findViewById(R.id.recommendedList);

		adapter = new ListUserQeonBySearchAdapter(users, this);
		// The adapters hold the lists created above; recomendUser is later changed in place and
		// set on the adapter again.
		recomenAdapter = new ListRecommendationUserAdapter(recomendUser, this);
		// Make footerView as listview footer
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		footerView = inflater.inflate(R.layout.searchqeon_footer, null);
		// Added before setAdapter, which older ListView versions require; false makes the footer
		// unselectable.
		listView.addFooterView(footerView, null, false);

		listView.setAdapter(adapter);
		recommendedListView.setAdapter(recomenAdapter);

		topLayout = (RelativeLayout) findViewById(R.id.layoutCustom);
		txtNotfound = (TextView) findViewById(R.id.notfound);
		loading = (ProgressBar) findViewById(R.id.loading);

	}

	/**
	 * Static so it needs only an Activity; OK opens the system location settings, Cancel just
	 * closes the dialog.
	 */
	public static void displayPromptForEnablingGPS(final Activity activity) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		final String action = Settings.ACTION_LOCATION_SOURCE_SETTINGS;
		final String message = "Enable either GPS or any other location"
				+ " service to find current location.  Click OK to go to"
				+ " location services settings to let you do so.";

		builder.setMessage(message).setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface d, final int id) {
				activity.startActivity(new Intent(action));
				d.dismiss();
			}
		}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface d, final int id) {
				d.cancel();
			}
		});
		builder.create().show();
	}

	/**
	 * Returns whatever fix is known right now: the network provider's last known location first,
	 * and GPS only when that is null. Listeners with 0 ms and 0 m thresholds keep updating
	 * mLocation later, but the caller sees only the value at return. If neither provider is on,
	 * the settings prompt is shown and the current mLocation, possibly from an earlier call, is
	 * returned; any exception is printed and likewise returns the current value.
	 */
	public Location getLocation() {
		try {
			LocationManager locationManager = (LocationManager) this.getSystemService(LOCATION_SERVICE);
			// getting GPS status
			boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

			// getting network status
			boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

			if (!isGPSEnabled && !isNetworkEnabled) {
				// Go to settings before searching nearby friends
				displayPromptForEnablingGPS(SearchUserQeonActivity.this);

			} else {
				// First get location from Network Provider
				if (isNetworkEnabled) {
					// Removing the previous listener first keeps repeated location searches from
					// stacking registrations.
					if (mNetworkListener != null) {
						locationManager.removeUpdates(mNetworkListener);
					}
					locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0,
                            mNetworkListener = new LocationListener() {
						@Override
						public void onStatusChanged(String provider, int status, Bundle extras) {

						}

						@Override
						public void onProviderEnabled(String provider) {

						}

						@Override
						public void onProviderDisabled(String provider) {

						}

						@Override
						public void onLocationChanged(Location location) {
							mLocation = location;
						}
					});
					Log.d("Network", "Network Enabled");
					if (locationManager != null) {
						mLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

					}
				}
				// if GPS Enabled get lat/long using GPS Services
				if (isGPSEnabled) {
					// GPS is only tried when the network provider gave no last known fix.
					if (mLocation == null) {
						if (mGpsListener != null) {
							locationManager.removeUpdates(mGpsListener);
						}
						locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0,
                                mGpsListener = new LocationListener() {
							@Override
							public void onStatusChanged(String provider, int status, Bundle extras) {

							}

							@Override
							public void onProviderEnabled(String provider) {

							}

							@Override
							public void onProviderDisabled(String provider) {

							}

							@Override
							public void onLocationChanged(Location location) {
								mLocation = location;
							}
						});

						Log.d("GPS", "GPS Enabled");

						if (locationManager != null) {
							mLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
						}
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();

		}

		return mLocation;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.search, menu);
		menuSearch = menu.findItem(R.id.action_search);
		menuSearch.setVisible(true);

		menuSearch.setIcon(QPocketThemeElementsList.get(this).getIcon_ab_search());

		/**
		 * Customize searchview for actionbar by retrieving the AutoComplete
		 * text for the purpose of changing its text size.
		 */

		searchView = (SearchView) MenuItemCompat.getActionView(menuSearch);
		searchView.setQueryHint(getResources().getString(R.string.GlossSearchQeonHint));
		// Reaches the SearchView's inner text field so its size, font, colors and length can be
		// set.
		searchText = (AutoCompleteTextView) searchView.findViewById(R.id.search_src_text);

		searchText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		Typeface mTypeface = Typeface.createFromAsset(getAssets(), "font/Roboto-Regular.ttf");
		searchText.setTypeface(mTypeface);
		searchText.setHintTextColor(getResources().getColor(R.color.hint_searchview));
		searchText.setTextColor(getResources().getColor(R.color.white));
		searchText.setOnFocusChangeListener(this);

		searchView.setOnQueryTextListener(this);

		searchText.setOnFocusChangeListener(this);

		// Caps typed queries at 25 characters.
		searchText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(25) });

		MenuItemCompat.setOnActionExpandListener(menuSearch, this);
		// Expanded at once; since collapsing finishes the activity, the search field is the
		// screen's entry point.
		MenuItemCompat.expandActionView(menuSearch);
		// Search key word from friend search result

		try {
			// With no extras getExtras() returns null and the resulting exception is swallowed, so
			// a plain launch just runs no search.
			String suggestion = getIntent().getExtras().getString("suggest");
			if (suggestion != null && !suggestion.equals("")) {
				searchView.setQuery(suggestion, false);
				searchView.clearFocus();
				txtNotfound.setVisibility(View.GONE);
				showProgressDialog(context, getResources().getString(R.string.GlossPopupPleaseWait), true, 30000, null);
				if (suggestion != null && !suggestion.trim().equals("")) {
					frameRequest.setVisibility(View.GONE);
					ContactHelper.searchUserQeon(suggestion);
				}
			}
		} catch (Exception e) {
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {

		case R.id.action_search:
			// The search item is also reachable here; it hands off to the activity's search
			// request.
			onSearchRequested();
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}

		return result;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_friendrecommendation, menu);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Each choice logs a tracking event and then starts the matching search.
		switch (item.getItemId()) {
		case R.id.Game:
			QeonChatApplication.getInstance().trackEvent("Search", "Search By Game", "Search Activity");
			searchFriendByGame();
			return true;
		case R.id.Location:
			QeonChatApplication.getInstance().trackEvent("Search", "Search By Location", "Search Activity");
			searchFriendByLocation();
			return true;
		default:
			return super.onContextItemSelected(item);
		}
	}

	/**
	 * Sends one recommendation request per recent game and sets count_request to the number of
	 * games; onEvent merges the replies into recomendUser. With no recent games the not-found text
	 * is shown straight away and nothing is sent.
	 */
	public void searchFriendByGame() {
		searchView.clearFocus();
		// if has gameItem, then call method to fetch friends
		if (recents != null && recents.size() > 0) {
			InputMethodManager imm = (InputMethodManager) getApplicationContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// Hides the soft keyboard so the recommendation list is not covered.
			imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);

			if (recents.size() > 0) {
				count_request = recents.size();
			}

			for (final UserRecentPlayedEntity recnets : recents) {

				showProgressDialog(context, getResources().getString(R.string.GlossPopupPleaseWait), true, 30000, null);
				recomendUser.clear();
				frameRequest.setVisibility(View.GONE);
				txtNotfound.setVisibility(View.GONE);
				txtRecNotFound.setVisibility(View.GONE);
				ContactHelper.getRecommendationList(recnets.getRecent_game_id());
			}
		} else {
			recomendUser.clear();
			frameRequest.setVisibility(View.GONE);
			topLayout.setVisibility(View.GONE);
			loading.setVisibility(View.GONE);
			txtNotfound.setVisibility(View.GONE);
			txtRecNotFound.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Needs a fix from getLocation; with none, a toast is shown and no request is sent.
	 */
	public void searchFriendByLocation() {
		searchView.clearFocus();
		mLocation = getLocation();
		if (mLocation != null) {
			// Results of an earlier location search are dropped; game results stay.
			for (int i = recomendUser.size() - 1; i >= 0; i--) {
				// Walking from the end lets remove(i) run without skipping the element that slides
				// into index i.
				if (getResources().getString(R.string.GlossPopupLocation).equals(recomendUser.get(i).getStatus())) {
					recomendUser.remove(i);
				}
			}
			// A location search sends a single request, so one empty reply is enough to show the
			// not-found text.
			count_request = 1;
			showProgressDialog(context, getResources().getString(R.string.GlossPopupPleaseWait), true, 30000, null);
			// Longitude goes first, then latitude, each turned into a String by concatenation.
			ContactHelper.getRecommendationByDisctanceList(mLocation.getLongitude() + "", mLocation.getLatitude() + "");
			Logr.v("SearchUserQeonActivity", "Long : " + mLocation.getLongitude() + "" + "Lat : " + mLocation.getLatitude());
		} else {
			Toast.makeText(getApplicationContext(), "Invalid location!", Toast.LENGTH_LONG).show();
		}

	}

	@Override
	public boolean onQueryTextChange(String arg0) {
		// Nothing happens while typing; a search runs only on submit.
		return false;
	}

	/**
	 * On searchview query submit, show progress bar, and call Method searchUser
	 * to find friend by UserName
	 */
	@Override
	public boolean onQueryTextSubmit(String userName) {
		showProgressDialog(context, getResources().getString(R.string.GlossPopupPleaseWait), true, 30000, null);
		txtNotfound.setVisibility(View.GONE);
		// Blank or whitespace-only names send no request and leave the recommendation frame
		// visible.
		if (userName != null && !userName.trim().equals("")) {
			frameRequest.setVisibility(View.GONE);
			ContactHelper.searchUserQeon(userName);
		}
		// Returning false leaves the SearchView's default submit handling in place.
		return false;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// The search plate shows the activated background only while the inner text field has
		// focus; any other focus change restores the default one.
		if (searchText == v && hasFocus) {
			searchView.findViewById(R.id.search_plate).setBackgroundDrawable(
					getResources().getDrawable(R.drawable.textfield_activated_holo_light));
		} else {
			searchView.findViewById(R.id.search_plate)
					.setBackgroundDrawable(getResources().getDrawable(R.drawable.textfield_default_holo_light));
		}
	}

	@Override
	public boolean onMenuItemActionCollapse(MenuItem item) {
		// Collapsing the search view closes the whole screen.
		finish();
		return false;
	}

	@Override
	public boolean onMenuItemActionExpand(MenuItem item) {

		// Returning true lets the expansion requested in onCreateOptionsMenu go ahead.
		return true;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Pairs with reportActivityStop in onStop so analytics sees this screen's visible time.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// This pairs with reportActivityStart in onStart.
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

}
