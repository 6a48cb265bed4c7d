/*
 * Shows the stored favourites in a list and keeps that list current while the view exists.
 * onCreateView opens a FavouriteEntityManager, loads all favourites into a ListFavouriteAdapter
 * and subscribes to the default EventBus. onEvent reloads the whole list on the UI thread when a
 * FavouriteEntity is posted, or a MessageEntity with a non-empty board id. onDestroyView
 * unsubscribes and closes that manager, and onDetach marks favourites as looked at through the
 * manager that the static get returns.
 */
package com.valrabex.chat.alpha.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.valrabex.chat.alpha.R;
import com.valrabex.chat.alpha.activity.QeonChatActivity;
import com.valrabex.chat.alpha.adapter.ListFavouriteAdapter;
import com.valrabex.chat.alpha.daogenerator.FavouriteEntity;
import com.valrabex.chat.alpha.daogenerator.MessageEntity;
import com.valrabex.chat.alpha.daomanager.FavouriteEntityManager;
import com.valrabex.chat.alpha.helper.FavoriteHelper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class FavouriteListFragment extends Fragment{

    /**
     * Each reload replaces this list with a new one; the old list is not changed in place.
     */
    ArrayList<FavouriteEntity> favourites;
    ListFavouriteAdapter adapter;
    ListView	listView;
    private EventBus eventBus;
    FavouriteEntityManager manager;

    @Override
    public void onDetach() {
        super.onDetach();
        // This goes through FavouriteEntityManager.get rather than the manager field, because
        // onDetach runs after onDestroyView, which has already closed that field's manager.
        FavouriteEntityManager.get(getActivity()).updateSetLooked();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        // Unsubscribing first stops new events from reaching onEvent, and onEvent queries this
        // manager.
        manager.close();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.favourite_list, container, false);
        // Registration lasts until onDestroyView, so a view made again from the back stack registers
        // again. Keep the two calls paired, because EventBus throws when one subscriber registers twice.
        EventBus.getDefault().register(this);
        FavoriteHelper.getAllFavorite();
        favourites = new ArrayList<FavouriteEntity>();
        // One manager is made for each view created here, and it is closed in onDestroyView.
        manager = new FavouriteEntityManager(getActivity());

        listView = (ListView) v.findViewById(R.id.favouritelist);
        favourites = manager.getAllFavourites();

        // The host activity must be a QeonChatActivity, or this cast throws.
        adapter = new ListFavouriteAdapter(favourites , (QeonChatActivity)getActivity());
        listView.setAdapter(adapter);

        return v;
    }

    @SuppressWarnings("unused")
    public void onEvent(Object event){
        if(event instanceof FavouriteEntity){
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    favourites = manager.getAllFavourites();
                    // The list is read again in full and the adapter is set anew, so the ListView
                    // builds its rows from the new items.
                    adapter.setItems(favourites);
                    (listView).setAdapter(adapter);
                }
            });
        } else if(event instanceof MessageEntity) {
            MessageEntity messageEntity = (MessageEntity) event;
            // A message whose board id is null or "" leaves the list as it is.
            if(messageEntity.getBoard_id() != null && !messageEntity.getBoard_id().equals("")){
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        favourites = manager.getAllFavourites();
                        adapter.setItems(favourites);
                        (listView).setAdapter(adapter);

                    }
                });
            }
        }
    }
}
