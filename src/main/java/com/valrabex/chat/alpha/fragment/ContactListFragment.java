/*
 * Shows the signed-in user's contacts in a sticky-header list, with a banner above it that counts
 * pending friend requests. The rows come from UserEntityManager and are shown through
 * ListContactAdapter. onAttach starts the event fetch, starts the roster fetch when the speed
 * preference allows it, and registers with the default EventBus. onEvent then refreshes the
 * banner, reloads or patches the list rows, or shows pop-ups. A long press or tap stores the row's
 * entity in the shared user field, which the context menu actions and the delete dialog later
 * read. setSearchView ties a search view and its menu item to the adapter filter and to the choice
 * of empty view.
 */
package com.valrabex.chat.alpha.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.text.Html;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valrabex.chat.alpha.R;
import com.valrabex.chat.alpha.activity.QeonChatActivity;
import com.valrabex.chat.alpha.adapter.ListContactAdapter;
import com.valrabex.chat.alpha.daogenerator.QeonDaoUtil;
import com.valrabex.chat.alpha.daogenerator.UserEntity;
import com.valrabex.chat.alpha.daogenerator.UserGameEntity;
import com.valrabex.chat.alpha.daomanager.GameEntityManager;
import com.valrabex.chat.alpha.daomanager.MessageEntityManager;
import com.valrabex.chat.alpha.daomanager.RoomEntityManager;
import com.valrabex.chat.alpha.daomanager.UserEntityManager;
import com.valrabex.chat.alpha.helper.ContactHelper;
import com.valrabex.chat.alpha.helper.EventHelper;
import com.valrabex.chat.alpha.model.QXMPPClient;
import com.valrabex.chat.alpha.service.GCMIntentService;
import com.valrabex.chat.alpha.util.QPocketThemeElementsList;
import com.valrabex.chat.alpha.util.QeonUtils;
import com.valrabex.chat.alpha.view.PopUpView;
import com.calmevio.qeon.packet.QeonEventStanza;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.jivesoftware.smack.packet.Presence;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class ContactListFragment extends Fragment implements
		AdapterView.OnItemLongClickListener, View.OnCreateContextMenuListener,
		AdapterView.OnItemClickListener {

	StickyListHeadersListView listView;
	/**
	 * Rows backing the adapter; its size is also the position of the footer row, which the click
	 * and context menu handlers use to tell the footer apart from real rows.
	 */
	ArrayList<UserEntity> users;
	View footerView;
	ListContactAdapter adapter;
	/**
	 * Entity of the row most recently long-pressed or tapped; the context menu actions and the
	 * delete dialog act on it.
	 */
	UserEntity user;
	SearchView searchView;
	Context context;
	TextView friendRequestText;
	RelativeLayout frameRequest;
	SearchView.OnQueryTextListener queryListener;
	/**
	 * Set to false in onCreateView and to true by setSearchView; while true, the delayed list
	 * reloads in onEvent skip notifyDataSetChanged.
	 */
	Boolean isSearching;
	LinearLayout empty, frameNotFound;
	TextView txtNotFound;
	/**
	 * Latest query text from the search view, passed on when the "not found" frame is tapped.
	 */
	String searchFriend;
	private EventBus eventBus;
	/**
	 * Bound to the Looper of the thread that constructs the fragment; used for the 500 ms delayed
	 * list reloads in onEvent.
	 */
	final Handler handler = new Handler();
	
	@Override
	public void onAttach(Activity activity){
		super.onAttach(activity);
		
		SharedPreferences sharedPrefs = activity.getSharedPreferences("com.chat.hive.pref", Context.MODE_PRIVATE);
		// A missing preference falls back to FAST, so the roster is fetched by default; any stored
		// value other than NORMAL or FAST skips the fetch.
		String type_of_value = sharedPrefs.getString("pref_connection_speed", String.valueOf(QeonUtils.ConnectionSpeed.FAST));
		if(type_of_value.equals(String.valueOf(QeonUtils.ConnectionSpeed.NORMAL)) || type_of_value.equals(String.valueOf(QeonUtils.ConnectionSpeed.FAST)))
			ContactHelper.getAllRoster();
		
		EventHelper.getEventList();
		EventBus.getDefault().register(this);
	}
	
	/**
	 * Returns true only when QXMPPClient.loadFromPreference yields a non-null client; the teardown
	 * methods use it to touch UserEntityManager only while credentials are stored.
	 */
	public boolean isLoginCredentialExist(){
		SharedPreferences prefs = getActivity().getSharedPreferences(
				"com.chat.hive.pref", Context.MODE_PRIVATE);
		
		QXMPPClient qXmppClient = QXMPPClient.loadFromPreference(prefs);
		if(qXmppClient != null)
			return true;
		else
			return false;
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		if(isLoginCredentialExist())
			UserEntityManager.get(getActivity()).updateSetLooked();
	}
	
	@Override
	public void onDestroyView(){
		super.onDestroyView();
		
		// Unregistering here stops onEvent from running against views that are being torn down.
		EventBus.getDefault().unregister(this);
		
		if(isLoginCredentialExist())
			UserEntityManager.get(getActivity()).close();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.userlist, container, false);
		
		users = new ArrayList<UserEntity>();
		
		UserEntityManager userManager = UserEntityManager.get(getActivity());
		// The list from the DAO replaces the empty list created just above, and the adapter is
		// built on it.
		users = userManager.getAllAlphabetUsers();

		context = getActivity().getApplicationContext();
		listView = (StickyListHeadersListView) rootView.findViewById(R.id.list);
		
		// The hosting activity must be a QeonChatActivity; this and the other casts throw
		// otherwise.
		adapter = new ListContactAdapter(users, (QeonChatActivity) getActivity());
		// user is non-null only when this fragment instance rebuilds its view after an earlier
		// click, and in that case the adapter filter is cleared with an empty query.
		if (user != null)
			adapter.getFilter().filter("");
		
		isSearching = false;
		// Long presses on the list open the context menu built in onCreateContextMenu.
		registerForContextMenu(listView);

		footerView = inflater.inflate(R.layout.friendlist_footer, null);
		frameNotFound = (LinearLayout) rootView.findViewById(R.id.notfoundlayout);
		empty = (LinearLayout) rootView.findViewById(R.id.emptylayout);
		txtNotFound = (TextView) rootView.findViewById(R.id.txttapsearch);

		// Starts with the plain empty view; the search listeners swap it for the "not found" frame
		// while a query is typed.
		frameNotFound.setVisibility(View.GONE);
		empty.setVisibility(View.VISIBLE);
		
		frameNotFound.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((QeonChatActivity) getActivity()).toSearchQeonUser(searchFriend);
			}
		});
		
		listView.setEmptyView(empty);
		listView.setLongClickable(true);
		// The footer is not selectable and sits after the last user, so its position equals
		// users.size().
		listView.addFooterView(footerView, null, false);
		listView.setAdapter(adapter);
		listView.setOnItemLongClickListener(this);
		listView.setOnItemClickListener(this);
		// Order matters: a StateListDrawable uses the first state set that matches, and the empty
		// set matches every state, so the pressed drawable must come first.
		StateListDrawable states = new StateListDrawable();
		states.addState(
				new int[] { android.R.attr.state_pressed },
				QPocketThemeElementsList.get(getActivity())
						.getImage_scroll_indicatorpressed());
		states.addState(new int[] {},
				QPocketThemeElementsList.get(getActivity())
						.getImage_scroll_indicatornormal());
		listView.setFastscroll_states(states);

		friendRequestText = (TextView) rootView.findViewById(R.id.friend_request);
		
		frameRequest = (RelativeLayout) rootView.findViewById(R.id.frame_requestfriend);
		ImageView imageFriendRequest = (ImageView) rootView.findViewById(R.id.imageFriendRequestIcon);
		imageFriendRequest.setImageDrawable(QPocketThemeElementsList.get(getActivity())
				.getIcon_friendrequest());

		ArrayList<UserEntity> friendRequest = UserEntityManager.get(getActivity()).getAllFriendRequests();
		// When requests exist, the banner text is the formatted string filled with the count, for
		// example 3 requests gives that string with 3; with none, the banner is hidden.
		if (frameRequest != null) {
			if (friendRequest.size() > 0) {
				friendRequestText.setText(String.format(context
						.getResources().getString(
								R.string.GlossFriendListFriendRequest),
						friendRequest.size()));
				
				frameRequest.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						NotificationManager notificationManager = (NotificationManager) getActivity().getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
						// Clears the friend-request notification before opening the request list.
						notificationManager.cancel(GCMIntentService.ID_FRIEND);
						
						((QeonChatActivity) getActivity()).toFriendRequestList();
					}
				});
			} else
				frameRequest.setVisibility(View.GONE);
		}
		return rootView;
	}

	/**
	 * Reaches through reflection into the private mFastScroller of AbsListView and replaces its
	 * mThumbDrawable with the themed pressed and normal drawables. Any failure, such as a missing
	 * field on a given platform build, is printed and ignored.
	 */
	private void initScrollBar() {
		try {
			Field f = AbsListView.class.getDeclaredField("mFastScroller");
			f.setAccessible(true);
			Object o = f.get(listView);
			f = f.getType().getDeclaredField("mThumbDrawable");
			f.setAccessible(true);
			StateListDrawable states = new StateListDrawable();
			states.addState(
					new int[] { android.R.attr.state_pressed },
					QPocketThemeElementsList.get(getActivity())
							.getImage_scroll_indicatorpressed());
			states.addState(new int[] {},
					QPocketThemeElementsList.get(getActivity())
							.getImage_scroll_indicatornormal());
			f.set(o, states);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stores the pressed row's entity and returns false, so the press is not consumed and the
	 * registered context menu still opens.
	 */
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {

		user = (UserEntity) parent
				.getItemAtPosition(position);

		return false;

	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater inflater = getActivity().getMenuInflater();

		// Menu items are inflated only for real rows; for the footer position the menu stays
		// empty.
		if (((AdapterView.AdapterContextMenuInfo) menuInfo).position != users
				.size())
			inflater.inflate(R.menu.menu_friendlist, menu);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Opens the profile of the row captured by the last long press.
		case R.id.View:
			((QeonChatActivity) getActivity()).toProfile(user.getJid());
			return true;
		case R.id.Delete:
			dialogDelete();
			return true;
		default:
			return super.onContextItemSelected(item);
		}

	}

	/**
	 * On confirm, removes the contact through ContactHelper, then deletes the local user, the room
	 * and all messages keyed by the same jid. It then reloads the alphabetical list into the
	 * adapter and shows a toast.
	 */
	public void dialogDelete() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(
				getActivity());

		dialog.setMessage(
				context.getResources().getString(R.string.GlossPopupAlertDeleteFriend))
				.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						ContactHelper.deleteContact(user.getJid());
						UserEntityManager.get(getActivity()).deleteById(user.getJid());
						RoomEntityManager.get(getActivity()).deleteById(user.getJid());

						MessageEntityManager.get(getActivity()).deleteAllMessageByRoomId(user.getJid());
						
						// Rereading from the DAO after the deletes keeps users, the footer
						// position and the adapter in step.
						users = UserEntityManager.get(getActivity()).getAllAlphabetUsers();
						adapter.setItem(users);
						
						Toast.makeText((QeonChatActivity) getActivity(),
								context.getResources().getString(R.string.GlossToastDeleteFriend), Toast.LENGTH_LONG).show();
						
						if(users != null)
							adapter.notifyDataSetChanged();
					}
				}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
		dialog.show();
	}

	/**
	 * Setting isSearching here is lasting, because no shown code sets it back to false after
	 * onCreateView.
	 */
	public void setSearchView(SearchView searchView, MenuItem menuitem) {
		if(menuitem != null)
			menuitem.setTitle(R.string.GlossTooltipSearchFriend);
		
		this.searchView = searchView;
		isSearching = true;
		if (this.searchView != null) {

			// Both callbacks run the same steps: store the query, pick the empty view and filter
			// the adapter.
			this.searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
				@Override
				public boolean onQueryTextSubmit(String query) {
					searchFriend = query;
					
					// A query that is blank after trimming, such as "  ", restores the plain empty
					// view. Any other text makes the "not found" frame the empty view, with the
					// text formatted around the query.
					if(query.trim().length() == 0){
						frameNotFound.setVisibility(View.GONE);
						empty.setVisibility(View.VISIBLE);
						listView.setEmptyView(empty);
					} else {
						frameNotFound.setVisibility(View.VISIBLE);
						empty.setVisibility(View.GONE);
						listView.setEmptyView(frameNotFound);
						txtNotFound.setText(String.format(context.getResources().getString(R.string.GlossSearchFriendTap), query));
					}
					
					adapter.getFilter().filter(query);
					// Returning false lets the SearchView carry out its default submit action.
					return false;
				}

				@Override
				public boolean onQueryTextChange(String query) {
					searchFriend = query;
					
					if(query.trim().length() == 0){
						frameNotFound.setVisibility(View.GONE);
						empty.setVisibility(View.VISIBLE);
						listView.setEmptyView(empty);
					} else {
						frameNotFound.setVisibility(View.VISIBLE);
						empty.setVisibility(View.GONE);
						listView.setEmptyView(frameNotFound);
						txtNotFound.setText(String.format(context.getResources().getString(R.string.GlossSearchFriendTap), query));
					}
					
					adapter.getFilter().filter(query);
					return false;
				}
			});
		}

		if (menuitem != null)
			MenuItemCompat.setOnActionExpandListener(menuitem,
					new MenuItemCompat.OnActionExpandListener() {
						@Override
						public boolean onMenuItemActionExpand(MenuItem item) {
							// Expanding the search clears the filter and hides the request banner.
							adapter.getFilter().filter("");
							frameRequest.setVisibility(View.GONE);
							return true;
						}

						@Override
						public boolean onMenuItemActionCollapse(MenuItem item) {
							// Collapsing clears the filter, shows the banner again only if
							// requests are still pending, and restores the plain empty view.
							adapter.getFilter().filter("");

							ArrayList<UserEntity> friendRequest = UserEntityManager.get(getActivity()).getAllFriendRequests();
							if (friendRequest.size() > 0)
								frameRequest.setVisibility(View.VISIBLE);
							
							frameNotFound.setVisibility(View.GONE);
							empty.setVisibility(View.VISIBLE);
							listView.setEmptyView(empty);
							return true;
						}
					});

	}

	/**
	 * EventBus calls this on the posting thread, so every view change is moved to the UI thread or
	 * posted through handler. A UserEntity refreshes the banner and then reloads or patches the
	 * list. A UserEntity array refreshes the banner and reloads the list. A QeonEventStanza shows
	 * one pop-up per item.
	 */
	public void onEvent(final Object object) {
		if(object instanceof UserEntity){
			final UserEntity ue = (UserEntity) object;
			
			// The friend-request query runs on the posting thread; only the view updates are moved
			// to the UI thread.
			final ArrayList<UserEntity> friendRequest = UserEntityManager.get(
					getActivity()).getAllFriendRequests();
			
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (friendRequest.size() > 0) {
						friendRequestText.setText(String.format(context
								.getResources().getString(
										R.string.GlossFriendListFriendRequest),
								friendRequest.size()));
						frameRequest.setVisibility(View.VISIBLE);
						frameRequest.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								NotificationManager notificationManager = (NotificationManager) getActivity().getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
								notificationManager.cancel(GCMIntentService.ID_FRIEND);
								
								((QeonChatActivity) getActivity()).toFriendRequestList();
							}
						});
					} else
						frameRequest.setVisibility(View.GONE);
				}
			});
			
			// Events about the signed-in user's own entity only refresh the banner.
			if(ue.getIsself() == null || !ue.getIsself()){
				ArrayList<UserEntity> tmp = UserEntityManager.get(getActivity()).getAllAlphabetUsers();
				// Reload the whole list later unless only a known friend's entry changed
				if(tmp.size() == 0 || tmp.size() != users.size() || ue.getRequest_type() != QeonDaoUtil.RequestType.FRIEND)
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							ContactListFragment.this.users = UserEntityManager.get(getActivity()).getAllAlphabetUsers();
							adapter.setItem(users);
							
							if(users != null && !isSearching)
								adapter.notifyDataSetChanged();
						}
					}, 500L);
				else{
					// In this branch the adapter gets the new list without notifyDataSetChanged;
					// only the matching visible row is redrawn below.
					users = tmp;
					adapter.setItem(users);
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The first child of the sticky-header wrapper is taken to be its
							// inner ListView, whose visible range is then scanned.
							ListView tempListView = (ListView) listView.getChildAt(0);
							int first = tempListView.getFirstVisiblePosition();
							int last = tempListView.getLastVisiblePosition();
							
							for(int i=first; i<=last; i++) {
								if(adapter.getItem(i) != null && adapter.getItem(i).getJid().equals(ue.getJid())){
									// Child views are indexed from the first visible position, so
									// the row for adapter position i is child i - first.
									View v = tempListView.getChildAt(i - first);
									ImageView imgPresence = (ImageView) v.findViewById(R.id.imgPresence);
									TextView txtStatus = (TextView) v.findViewById(R.id.txtStatus);
									
									if(v == null || imgPresence == null || txtStatus == null || ue == null)
										break;
									
									if(ue != null && ue.getPresence() != null){
										// An available contact shows the online icon; any other
										// mode, or no presence, sets the offline icon but hides
										// the image.
										if(ue.getPresence() == Presence.Mode.available){
											imgPresence.setVisibility(View.VISIBLE);
											imgPresence.setImageDrawable(QPocketThemeElementsList.get(getActivity())
												.getIcon_list_online());
										} else{
											imgPresence.setVisibility(View.GONE);
											imgPresence.setImageDrawable(QPocketThemeElementsList.get(getActivity())
													.getIcon_list_offline());
										}
									} else{
										imgPresence.setVisibility(View.GONE);
										imgPresence.setImageDrawable(QPocketThemeElementsList.get(getActivity())
												.getIcon_list_offline());
									}
									
									// A non-empty status is looked up as a game id. If no game
									// matches, the "now playing" text uses the label "Game". A
									// public status is shown only when no game status is set.
									if(ue.getStatus() != null && !ue.getStatus().equals("")){
										UserGameEntity game = GameEntityManager.get(getActivity()).getGameByGameId(ue.getStatus());
										if(game != null)
											txtStatus.setText(Html.fromHtml(String.format(context.getResources().getString(R.string.GlossFriendListNowPlaying), 
													game.getGame_name())));
										else
											txtStatus.setText(Html.fromHtml(String.format(context.getResources().getString(R.string.GlossFriendListNowPlaying), 
													"Game")));
										
										if(!isSearching)
											adapter.notifyDataSetChanged();
									} else if(ue.getPublic_status() != null && !"".equalsIgnoreCase(ue.getPublic_status())){
										txtStatus.setText(ue.getPublic_status());
										txtStatus.setVisibility(View.VISIBLE);
									} else{
										txtStatus.setVisibility(View.GONE);
									}
									
									// Stops after the first visible row whose jid matches.
									break;
								}
							}
						}
					});
				}
			}
		} else if (object instanceof UserEntity[] ){
			// A batch of users always triggers a full reload after 500 ms, whatever it holds.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					ContactListFragment.this.users = UserEntityManager.get(getActivity()).getAllAlphabetUsers();
					adapter.setItem(users);
					
					if(users != null && !isSearching)
						adapter.notifyDataSetChanged();
				}
			}, 500L);
			
			final ArrayList<UserEntity> friendRequest = UserEntityManager.get(
					getActivity()).getAllFriendRequests();
			
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (friendRequest.size() > 0) {
						friendRequestText.setText(String.format(context
								.getResources().getString(
										R.string.GlossFriendListFriendRequest),
								friendRequest.size()));
						frameRequest.setVisibility(View.VISIBLE);
						frameRequest.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								NotificationManager notificationManager = (NotificationManager) getActivity().getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
								notificationManager.cancel(GCMIntentService.ID_FRIEND);
								
								((QeonChatActivity) getActivity()).toFriendRequestList();
							}
						});
					} else
						frameRequest.setVisibility(View.GONE);
				}
			});
		} else if (object instanceof QeonEventStanza){
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					QeonEventStanza packet = (QeonEventStanza) object;
					
					ArrayList<QeonEventStanza.Item> eventList = packet.getListItem();
					
					if(!eventList.isEmpty()){
						// Each item gets its own PopUpView under the same tag, so a packet with
						// two items shows two dialogs.
						for (QeonEventStanza.Item eventItem : eventList) {
							
							String image = eventItem.getImage();
							String title = eventItem.getTitle();
							String desc = eventItem.getContent();
							
							PopUpView popUp = new PopUpView((QeonChatActivity) getActivity(), image, title, desc);
					        
							FragmentManager fm = ((QeonChatActivity) getActivity()).getSupportFragmentManager();
					        popUp.show(fm, "Dialog Fragment");
						}
					}
				}
			});
		}
	}
	
	/**
	 * EventBus also calls this with UserEntity events, on the main thread; it does nothing, and
	 * onEvent handles them.
	 */
	public void onEventMainThread(UserEntity user) {
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		// Stores the tapped row's entity in user, which the context menu and delete dialog also
		// read.
		user = (UserEntity) parent.getItemAtPosition(position);
		// A tap on the footer position does nothing; any other row opens the chat and clears
		// the message notification.
		if (position != users.size()) {
			((QeonChatActivity) getActivity()).toChat((user.getJid()));
			NotificationManager notificationManager = (NotificationManager) getActivity().getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancel(GCMIntentService.ID_MESSAGES);
		}
		
	}

}
