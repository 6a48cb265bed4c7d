/*
 * Lists the user's pending friend requests in a ListView, with the request count shown in the
 * action bar title, loading them from UserEntityManager in onCreate. The activity listens on the
 * default EventBus from onCreate until onDestroy. A String event is shown as a snackbar. A
 * UserEntity event reloads the whole request list and refreshes the adapter and title. Analytics
 * start and stop are reported in onStart and onStop.
 */
package com.valrabex.chat.alpha.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.valrabex.chat.alpha.R;
import com.valrabex.chat.alpha.adapter.ListFriendRequestAdapter;
import com.valrabex.chat.alpha.daogenerator.UserEntity;
import com.valrabex.chat.alpha.daomanager.UserEntityManager;
import com.valrabex.chat.alpha.util.QeonUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class FriendRequestUserActivity extends QeonChatActivity {
	
	ListView listView;
	ListFriendRequestAdapter adapter;
	UserEntityManager manager;
	ArrayList<UserEntity> users;
	EventBus eventBus;
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregister before closing the manager so no further events reach this activity once it
		// is torn down.
		EventBus.getDefault().unregister(this);
		manager.close();
	}
	
	/**
	 * The database query runs on whichever thread posts the event, and only the UI updates are
	 * moved to the main thread; the content of the UserEntity event is not used, it only triggers
	 * a full reload.
	 */
	public void onEvent(Object event) {
		if (event instanceof String) {
			final String status = (String) event;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					QeonUtils.showSnackbar(status, FriendRequestUserActivity.this, false);

				}
			});
		}
		if (event instanceof UserEntity) {
			final ArrayList<UserEntity> friendRequest = UserEntityManager
					.get(this).getAllFriendRequests();
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The adapter gets the new list and the field is replaced, so the adapter and
					// the field keep pointing at the same list.
					users = friendRequest;
					adapter.setItems(users);
					adapter.notifyDataSetChanged();
					// The localized format string takes the count as its argument, so three
					// pending requests put 3 into the title.
					getSupportActionBar().setTitle(
							String.format(
									getResources().getString(
											R.string.GlossFriendListFriendRequest),
									friendRequest.size()));
				}
			});
		}
	
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);



		setContentView(R.layout.friendrequest_list);
	
		Appsflyer("FriendRequestUserActivity");
		
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	
		users = new ArrayList<UserEntity>();
		manager = UserEntityManager.get(this);
		users = manager.getAllFriendRequests();
	
		getSupportActionBar().setTitle(
				String.format(
						getResources().getString(
								R.string.GlossFriendListFriendRequest), users
								.size()));

		listView = (ListView) findViewById(R.id.friendrequest_list);
		adapter = new ListFriendRequestAdapter(users, this);
		listView.setAdapter(adapter);
		
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

	
}
