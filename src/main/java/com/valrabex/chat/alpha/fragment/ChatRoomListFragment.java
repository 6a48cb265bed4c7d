/*
 * Shows the user's chat rooms, lets them search, open, delete or leave a room, and keeps the list
 * in step with stored rooms and live chat traffic. onCreateView loads every room from
 * RoomEntityManager into a ListChatRoomAdapter, and onResume and any posted RoomEntity event
 * reload that list. MessageEntity events and Smack Message events redraw only the visible row of
 * the room they concern. A long click or tap stores the row in room, and the context menu, both
 * delete dialogs and navigation all act on it. The fragment listens on the default EventBus from
 * onAttach until onDestroy.
 */
package com.valrabex.chat.alpha.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valrabex.chat.alpha.R;
import com.valrabex.chat.alpha.activity.QeonChatActivity;
import com.valrabex.chat.alpha.adapter.ListChatRoomAdapter;
import com.valrabex.chat.alpha.daogenerator.GroupChatEntity;
import com.valrabex.chat.alpha.daogenerator.MessageEntity;
import com.valrabex.chat.alpha.daogenerator.ParticipantGroupEntity;
import com.valrabex.chat.alpha.daogenerator.QeonDaoUtil.RoomType;
import com.valrabex.chat.alpha.daogenerator.RoomEntity;
import com.valrabex.chat.alpha.daomanager.GroupChatEntityManager;
import com.valrabex.chat.alpha.daomanager.MessageEntityManager;
import com.valrabex.chat.alpha.daomanager.ParticipantGroupEntityManager;
import com.valrabex.chat.alpha.daomanager.RoomEntityManager;
import com.valrabex.chat.alpha.daomanager.UserEntityManager;
import com.valrabex.chat.alpha.helper.MessageHelper;
import com.valrabex.chat.alpha.helper.MultichatHelper;
import com.valrabex.chat.alpha.service.GCMIntentService;
import com.valrabex.chat.alpha.util.QPocketThemeElementsList;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.chatstates.packet.ChatStateExtension;

public class ChatRoomListFragment extends Fragment 
	implements AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener {
	
	/**
	 * Holds the latest result of getAllRooms; it is replaced as a whole, never edited in place,
	 * and handed to the adapter through setItem.
	 */
	ArrayList<RoomEntity> items = new ArrayList<RoomEntity>();
	ListChatRoomAdapter adapter;
	
	ListView listView;
	/**
	 * The row last tapped or long-clicked; onCreateContextMenu, onContextItemSelected and both
	 * dialogs read it, so it must be set before any of them runs.
	 */
	RoomEntity room;
	SearchView searchView;
	
	MenuItem menu_view_group;
	MenuItem menu_view_profile;
	MenuItem menu_delete_chat;
	MenuItem menu_delete_group;
	
	LinearLayout empty, frameNotFound;
	
	TextView txtNotFound;
	View footerView;
	
	/** For searchbox */
	String searchFriend;
	SearchView.OnQueryTextListener queryListener;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// greenrobot EventBus delivers posted events to methods named onEvent; because onEvent
		// takes Object, every event type posted on the default bus reaches it.
		EventBus.getDefault().register(this);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Ends the registration made in onAttach, so onEvent is no longer called for this
		// fragment.
		EventBus.getDefault().unregister(this);
		RoomEntityManager.get(getActivity()).close();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reloads on every resume, so changes made on other screens appear here, such as the
		// looked flag set in onItemClick or a room created elsewhere.
		items = RoomEntityManager.get(getActivity()).getAllRooms();
		getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				adapter.setItem(items);
				adapter.notifyDataSetChanged();
			}
		});
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		RoomEntityManager.get(getActivity()).updateSetLooked();
	}
	
	public void onEvent(final Object event) {
		// The adapter is created in onCreateView, so events that arrive before the view exists are
		// dropped rather than hitting a null adapter.
		if (adapter == null) return;
		if (event instanceof MessageEntity) {
			final MessageEntity msg = (MessageEntity) event;
			
			// Rather than reloading everything, this searches only the rows on screen for the
			// message's room and rebinds that one row by passing its existing child view back to
			// adapter.getView.
			if (adapter.getCount() > 0) {
				getActivity().runOnUiThread(new Runnable() {
					public void run() {
						int start = listView.getFirstVisiblePosition();
						// Child views are indexed from the first visible row. For example, if rows
						// 5 to 9 are visible and row 7 matches, listView.getChildAt(7 - 5) returns
						// child 2. The loop stops at the first match.
						for (int i = start, j = listView.getLastVisiblePosition(); i <= j; i++)
							if (adapter.getItem(i) == null || adapter.getItem(i).getRoom_id() == null ) 
							{
								
							} else {
								if (adapter.getItem(i).getRoom_id().equals(msg.getRoom_id())) {
									View view = listView.getChildAt(i-start);
									adapter.getView(i, view, listView);
									break;
								}
							}
					}
				});
			}
		} else if (event instanceof RoomEntity) {
			final RoomEntity entity = (RoomEntity) event;
			// A room change can add, remove or reorder rows, so the whole list is reloaded instead
			// of being patched in place.
			items = RoomEntityManager.get(getActivity()).getAllRooms();
			getActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					adapter.setItem(items);
					adapter.notifyDataSetChanged();
				}
			});
		} else if (event instanceof Message) {
			final Message msg = (Message) event;
			
			// Strip the resource part of the sender JID
			String from = null;
			// Compares against the bare JID. For example, "user@host/phone" splits on '/' to give
			// "user@host", and a sender with no '/' is used as it is.
			if (msg.getFrom().indexOf('/') != -1) {
				String jid[] = msg.getFrom().split("/");
				from = jid[0];
			} else {
				from = msg.getFrom();
			}
			
			// Chat-state notifications are looked up by element name in the chatstates namespace;
			// each lookup returns null when the message does not carry that state.
			final ChatStateExtension composingStateExt = (ChatStateExtension)msg.getExtension("composing","http://jabber.org/protocol/chatstates");
			final ChatStateExtension pauseStateExt = (ChatStateExtension)msg.getExtension("paused","http://jabber.org/protocol/chatstates");
			final ChatStateExtension activeStateExt = (ChatStateExtension)msg.getExtension("active","http://jabber.org/protocol/chatstates");

			if (adapter.getCount() > 0) {
				final String _from = from;
				getActivity().runOnUiThread(new Runnable() {
					public void run() {
						int start = listView.getFirstVisiblePosition();
						for (int i = start, j = listView.getLastVisiblePosition(); i <= j; i++) 
							if (adapter.getItem(i) == null) {}
								else
							if (adapter.getItem(i).getRoom_id().equals(_from)) {
								View view = listView.getChildAt(i-start);
								TextView txt = (TextView) view.findViewById(R.id.txtStatus);
								// Composing overwrites the status text directly, while paused
								// rebinds the row through getView to restore what the adapter
								// normally shows; any other state leaves the row unchanged.
								if (composingStateExt != null) {
									txt.setText("Typing....");
								} else 
								if (pauseStateExt != null ) {
									adapter.getView(i, view, listView);
								}
								break;
							}
					}
				});
				
			}
			
			
			
		}
	}
	
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View rootView = inflater.inflate(R.layout.chatlist, container, false);
		
		// The footer is inflated without a parent and added below as not selectable, so taps on it
		// do not reach onItemClick.
		footerView = inflater.inflate(R.layout.chatlist_footer, null);
		items = RoomEntityManager.get(getActivity()).getAllRooms();
		
		listView = (ListView) rootView.findViewById(R.id.chatList);
		
		adapter = new ListChatRoomAdapter(items, (QeonChatActivity)getActivity());
		// Runs the adapter's filter once with an empty query, so it starts out with no search
		// applied.
		adapter.getFilter().filter("");
		 
		
		// With this registration, a long press that onItemLongClick does not consume opens the
		// context menu built in onCreateContextMenu.
		registerForContextMenu(listView);
		// The footer is added before setAdapter; older ListView versions accept header and footer
		// views only before an adapter is set.
		listView.addFooterView(footerView, null, false);
		
		frameNotFound = (LinearLayout) rootView.findViewById(R.id.notfoundlayout);
		txtNotFound = (TextView) rootView.findViewById(R.id.txttapsearch);
		
		empty = (LinearLayout) rootView.findViewById(R.id.emptylayout);
		// The default empty view is the plain empty layout; a non-blank search swaps it for
		// frameNotFound.
		frameNotFound.setVisibility(View.GONE);
		empty.setVisibility(View.VISIBLE);
		
		listView.setEmptyView(empty);
		listView.setLongClickable(true);
		listView.setOnItemLongClickListener(this);
		listView.setOnItemClickListener(this);
		listView.setAdapter(adapter);
		
		// When a search finds nothing, tapping the not-found frame opens the new-chat screen.
		frameNotFound.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((QeonChatActivity) getActivity()).toNewChat();				
			}
		});
	
		RelativeLayout frameCreateGroup = (RelativeLayout) rootView.findViewById(R.id.frame_creategroup);
		ImageView icCreateGroup = (ImageView) rootView.findViewById(R.id.imageFriendRequestIcon);
		icCreateGroup.setImageDrawable(QPocketThemeElementsList.get(getActivity()).getIcon_group_create());
		frameCreateGroup.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((QeonChatActivity) getActivity()).toCreateGroup();
			}
		});
		
		return rootView;
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		
		MenuInflater menuInflater = getActivity().getMenuInflater();
		menuInflater.inflate(R.menu.menu_chatlist, menu);  
		
		menu_view_group 		= menu.findItem(R.id.ViewGroup);
		menu_view_profile 	= menu.findItem(R.id.View);
		menu_delete_chat 		= menu.findItem(R.id.Delete);
		menu_delete_group 	= menu.findItem(R.id.DeleteGroup);
		
		// Group rooms show the view-group and leave-group items, and every other room type shows
		// view-profile and delete-chat, so exactly one pair is visible.
		if (room.getRoom_type() == RoomType.GROUP) {
			menu_delete_group.setVisible(true);
			menu_view_group.setVisible(true);
			menu_delete_chat.setVisible(false);
			menu_view_profile.setVisible(false);
		} else {
			menu_delete_group.setVisible(false);
			menu_view_group.setVisible(false);
			menu_delete_chat.setVisible(true);
			menu_view_profile.setVisible(true);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean isMenuSelected = false;   
        switch(item.getItemId()) {     
	        case R.id.View :
	        	isMenuSelected = true; 
	    		((QeonChatActivity)getActivity()).toProfile(room.getRoom_id());
	    		
	            break;
	        
	        case R.id.Delete:
	        	isMenuSelected = true;
				dialogDelete();
	            break;
	            
	        case R.id.ViewGroup:
	        	isMenuSelected = true; 
	        	((QeonChatActivity)getActivity()).toGroupDetail(room.getRoom_id());
	            break;              
	            
	        case R.id.DeleteGroup:
	        	isMenuSelected = true; 
	        	dialogGroupDelete();
	            break;          
	            
	    }
		
		// Reports true for the four ids handled here, and lets the superclass decide for any other
		// item.
		return isMenuSelected ? isMenuSelected : super.onContextItemSelected(item);
	}
	
	/**
	 * On confirmation, a group room first removes the owner from the group through MultichatHelper
	 * and deletes its local participant and group rows. Then, for any room type, it clears the
	 * message history, deletes the room and its messages, and reloads the list.
	 */
	public void dialogDelete() {
		AlertDialog.Builder dialog;
		dialog = new AlertDialog.Builder(getActivity());
		dialog.setMessage(getResources().getString(R.string.GlossPopupAlertDeleteChat))
				.setPositiveButton(getResources().getString(R.string.GlossPopupAlertYes), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						if (room.getRoom_type() == RoomType.GROUP) {
							GroupChatEntity existingGroup = GroupChatEntityManager.get(getActivity()).getGroupByRoomId(room.getRoom_id());
							ArrayList<ParticipantGroupEntity> participantsEntities = new ArrayList<ParticipantGroupEntity>();
							// Builds a one-element participant list holding only the owner's JID,
							// so deleteMember is asked to remove just the current user.
							ParticipantGroupEntity entity 	= new ParticipantGroupEntity();
							entity.setJid(UserEntityManager.get(getActivity()).getOwnerProfile().getJid()); 
							if (entity!=null) participantsEntities.add(entity);
							
							MultichatHelper.deleteMember(existingGroup, participantsEntities);
							
							ParticipantGroupEntityManager.get(getActivity()).deleteAllParticipantByGroupJid(room.getRoom_id());
							GroupChatEntityManager.get(getActivity()).deleteById(room.getRoom_id());
						} 
						
						MessageHelper.clearMessageHistory(room.getRoom_id());
						RoomEntityManager.get(getActivity()).deleteById(room.getRoom_id());
						MessageEntityManager.get(getActivity()).deleteAllMessageByRoomId(room.getRoom_id());
						
						// The click callback already runs on the UI thread, so the adapter is
						// refreshed directly to drop the deleted row.
						items = RoomEntityManager.get(getActivity()).getAllRooms();
						adapter.setItem(items);
						adapter.notifyDataSetChanged();
						
						Toast.makeText(((QeonChatActivity)getActivity()), 
								getActivity().getApplicationContext().getResources().getString(R.string.GlossToastDeleteChat), 
								Toast.LENGTH_LONG).show();
					}
				})
				.setNegativeButton(getResources().getString(R.string.GlossPopupAlertNo), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		dialog.show();
	}
	
	/**
	 * Does the same steps as dialogDelete, with a different prompt; the group-only steps run only
	 * when the stored room is a group.
	 */
	public void dialogGroupDelete() {
		AlertDialog.Builder dialog;
		dialog = new AlertDialog.Builder(getActivity());
		dialog.setMessage("Are you sure want to leave this group?")
				.setPositiveButton(getResources().getString(R.string.GlossPopupAlertYes), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (room.getRoom_type() == RoomType.GROUP) {
							GroupChatEntity existingGroup = GroupChatEntityManager.get(getActivity()).getGroupByRoomId(room.getRoom_id());
							ArrayList<ParticipantGroupEntity> participantsEntities = new ArrayList<ParticipantGroupEntity>();
							ParticipantGroupEntity entity 	= new ParticipantGroupEntity();
							entity.setJid(UserEntityManager.get(getActivity()).getOwnerProfile().getJid()); 
							if (entity!=null) participantsEntities.add(entity);
							
							MultichatHelper.deleteMember(existingGroup, participantsEntities);
							
							ParticipantGroupEntityManager.get(getActivity()).deleteAllParticipantByGroupJid(room.getRoom_id());
							GroupChatEntityManager.get(getActivity()).deleteById(room.getRoom_id());
						}
						
						MessageHelper.clearMessageHistory(room.getRoom_id());
						RoomEntityManager.get(getActivity()).deleteById(room.getRoom_id());
						MessageEntityManager.get(getActivity()).deleteAllMessageByRoomId(room.getRoom_id());
						
						items = RoomEntityManager.get(getActivity()).getAllRooms();
						adapter.setItem(items);
						adapter.notifyDataSetChanged();
						
						Toast.makeText(((QeonChatActivity)getActivity()), 
								getActivity().getApplicationContext().getResources().getString(R.string.GlossToastDeleteChat), 
								Toast.LENGTH_LONG).show();
					}
				})
				.setNegativeButton(getResources().getString(R.string.GlossPopupAlertNo), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		dialog.show();
	}
	
	
	/**
	 * Called with the action-bar search widget and its menu item. Both submit and text-change
	 * share the same logic: store the query, choose the empty view to show, and filter the
	 * adapter.
	 */
	public void setSearchView(SearchView searchView, MenuItem menuitem) {
	
		// The title is set even when searchView is null; the expand and collapse listener is also
		// attached in that case.
		menuitem.setTitle(R.string.GlossTooltipSearchChat);
		
		this.searchView = searchView;
		
		if (this.searchView != null) {
		
			searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
				
				@Override
				public boolean onQueryTextSubmit(String query) {
					
					searchFriend = query;
					
					// Blank is judged after trimming, so "  " restores the default empty view, but
					// the untrimmed query is still passed to the filter.
					if (query.trim().length() == 0) {
						frameNotFound.setVisibility(View.GONE);
						empty.setVisibility(View.VISIBLE);
						listView.setEmptyView(empty);
					} else {
						frameNotFound.setVisibility(View.VISIBLE);
						empty.setVisibility(View.GONE);
						listView.setEmptyView(frameNotFound);
						txtNotFound.setText(getResources().getString(R.string.GlossSearchChatTap));
					}
					adapter.getFilter().filter(query);
					
					// Returning false leaves SearchView free to run its own default handling of
					// the submit.
					return false;
				}
				
				@Override
				public boolean onQueryTextChange(String query) {
					
					searchFriend = query;
					
					if (query.trim().length() == 0) {
						frameNotFound.setVisibility(View.GONE);
						empty.setVisibility(View.VISIBLE);
						listView.setEmptyView(empty);
					} else {
						frameNotFound.setVisibility(View.VISIBLE);
						empty.setVisibility(View.GONE);
						listView.setEmptyView(frameNotFound);
						txtNotFound.setText(getResources().getString(R.string.GlossSearchChatTap));
					}
					adapter.getFilter().filter(query);
					
					return false;
				}
			});
		}
		
		// Both expanding and collapsing reset the filter. Collapsing also brings back the default
		// empty view. Returning true lets the action view actually expand or collapse.
		MenuItemCompat.setOnActionExpandListener(menuitem,new MenuItemCompat.OnActionExpandListener() {

	        @Override
	        public boolean onMenuItemActionCollapse(MenuItem item) {
	        	
	        	adapter.getFilter().filter("");
	        	
	        	frameNotFound.setVisibility(View.GONE);
				empty.setVisibility(View.VISIBLE);
				listView.setEmptyView(empty);
				
				return true; 
	        }

	        @Override
	        public boolean onMenuItemActionExpand(MenuItem item) {
	        	
	        	adapter.getFilter().filter("");
	        	
	        	 return true; 
	        }	

		});

	}
	
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Saves the row for the context menu. Returning false does not consume the long press, so
		// the ListView goes on to show the context menu registered in onCreateView.
		room 	= (RoomEntity) parent.getItemAtPosition(position);
		return false;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		room 	= (RoomEntity) parent.getItemAtPosition(position);
		
		// The room is marked looked and saved before leaving, so the reload in onResume shows it
		// as read when the user comes back.
		room.setIs_look(true);
		RoomEntityManager.get(getActivity()).insertOrReplaceRoom(room);
		
		// Group rooms open the multi-user chat screen with their title, and all other rooms open a
		// one-to-one chat keyed by the room id.
		if (room.getRoom_type() == RoomType.GROUP) {
			((QeonChatActivity)getActivity()).toMUCRoomActivity(room.getRoom_id(), room.getRoom_title());
		} else {
			((QeonChatActivity)getActivity()).toChat(room.getRoom_id());
		}
		
		// Cancels the single message notification posted under GCMIntentService.ID_MESSAGES,
		// whichever room was opened.
		NotificationManager notificationManager = (NotificationManager) getActivity().getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(GCMIntentService.ID_MESSAGES);
		
	}
	
}
