/*
 * Lists users, in the order that getAllAlphabetUsers returns them, for starting a new chat, with a
 * search action that filters the list. Tapping a row opens a chat through toChat and closes this
 * screen. While non-blank query text exists, the list's empty view becomes a not-found frame;
 * tapping it passes the query to toSearchQeonUser. searchFriend holds the latest query text and is
 * shared by the query listeners and that frame's click handler.
 */
package com.valrabex.chat.alpha.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.text.InputFilter;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valrabex.chat.alpha.R;
import com.valrabex.chat.alpha.adapter.ListNewChatAdapter;
import com.valrabex.chat.alpha.daogenerator.UserEntity;
import com.valrabex.chat.alpha.daomanager.UserEntityManager;
import com.valrabex.chat.alpha.util.QPocketThemeElementsList;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class NewChatActivity extends QeonChatActivity implements
        SearchView.OnQueryTextListener, AdapterView.OnItemClickListener, View.OnFocusChangeListener {

    SearchView searchView;
    AutoCompleteTextView searchText;
    LinearLayout frameNotFound;
    LinearLayout empty;
    ListNewChatAdapter adapter;
    /**
     * Last text from onQueryTextChange or onQueryTextSubmit; read when the not-found frame is
     * tapped.
     */
    String searchFriend;
    TextView txtNotFound;
    ArrayList<UserEntity> users;
    ListView listView;
    MenuItem menuSearch;

    public void onDestroy() {
        super.onDestroy();
        // Pairs with register in onCreate, so the bus does not keep this activity after it is
        // destroyed.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Provides the onEvent method EventBus looks for when register is called; it acts on no event.
     */
    public void onEvent(Object event) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        EventBus.getDefault().register(this);
        setContentView(R.layout.new_chat_list);

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        users = new ArrayList<>();
        // The manager's list becomes the adapter's data and sets the order shown before any
        // filtering.
        users = UserEntityManager.get(this).getAllAlphabetUsers();

        getSupportActionBar().setTitle(getResources().getString(R.string.GlossTitleNewChat));
        listView = (ListView) findViewById(R.id.chatList);
        adapter = new ListNewChatAdapter(users, this);
        frameNotFound = (LinearLayout) findViewById(R.id.notfoundlayout);
        empty = (LinearLayout) findViewById(R.id.emptylayout);
        txtNotFound = (TextView) findViewById(R.id.txttapsearch);

        // At first the plain empty layout is the empty view; the not-found frame is used only
        // while the query is not blank.
        frameNotFound.setVisibility(View.GONE);
        empty.setVisibility(View.VISIBLE);
        listView.setEmptyView(empty);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        frameNotFound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The frame is only made visible for non-blank query text, so searchFriend holds
                // that text when this runs.
                toSearchQeonUser(searchFriend);
                finish();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Create the search view
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.search, menu);
        menuSearch = menu.findItem(R.id.action_search);
        menuSearch.setIcon(QPocketThemeElementsList.get(this).getIcon_ab_search());
        menuSearch.setVisible(true);
        // Read through MenuItemCompat because the menu uses the support SearchView.
        searchView = (SearchView) MenuItemCompat.getActionView(menuSearch);
        searchView.setQueryHint(getResources().getString(R.string.GlossSearchFriendHint));

        searchView.setOnQueryTextListener(this);

        // search_src_text and search_plate are view ids inside the support SearchView's own
        // layout, so styling reaches those inner views by id.
        searchText = (AutoCompleteTextView) searchView.findViewById(R.id.search_src_text);
        searchText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        Typeface font = Typeface.createFromAsset(getAssets(), "font/Roboto-Regular.ttf");
        searchText.setTypeface(font);
        searchText.setHintTextColor(getResources().getColor(R.color.hint_searchview));
        searchText.setTextColor(getResources().getColor(R.color.white));
        searchView.setOnQueryTextListener(this);
        searchText.setOnFocusChangeListener(this);
        // Caps the query at 25 characters.
        searchText.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(25)
        });

        // Opening and closing search both clear the filter so the full list returns. Closing also
        // puts back the plain empty view, which onQueryTextChange may have replaced with the
        // not-found frame.
        MenuItemCompat.setOnActionExpandListener(menuSearch, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                adapter.getFilter().filter("");
                return true; // Return true to expand action view
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                adapter.getFilter().filter("");
                frameNotFound.setVisibility(View.GONE);
                empty.setVisibility(View.VISIBLE);
                listView.setEmptyView(empty);
                return true; // Return true to collapse action view
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_search:
                this.onSearchRequested();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Example: typing "an" makes the not-found frame the empty view, with text built from
     * GlossSearchFriendTap and "an", then filters. The ListView shows its empty view only while
     * the filtered adapter has no rows. Text that is only whitespace counts as blank because of
     * trim().
     */
    public boolean onQueryTextChange(String newText) {

        searchFriend = newText;

        if (newText.trim().length() == 0) {
            frameNotFound.setVisibility(View.GONE);
            empty.setVisibility(View.VISIBLE);
            listView.setEmptyView(empty);
        } else {
            frameNotFound.setVisibility(View.VISIBLE);
            empty.setVisibility(View.GONE);
            listView.setEmptyView(frameNotFound);
            txtNotFound.setText(String.format(getResources().getString(R.string.GlossSearchFriendTap), newText));

        }
        adapter.getFilter().filter(newText);

        // Returning false leaves SearchView to do its default handling.
        return false;
    }

    /**
     * Same branching as onQueryTextChange, applied to submitted text. Returning false lets
     * SearchView perform its default submit action.
     */
    public boolean onQueryTextSubmit(String query) {
        searchFriend = query;
        if (query.trim().length() == 0) {
            frameNotFound.setVisibility(View.GONE);
            empty.setVisibility(View.VISIBLE);
            listView.setEmptyView(empty);
        } else {
            frameNotFound.setVisibility(View.VISIBLE);
            empty.setVisibility(View.GONE);
            listView.setEmptyView(frameNotFound);
            txtNotFound.setText(String.format(getResources().getString(R.string.GlossSearchFriendTap), query));
        }
        adapter.getFilter().filter(query);

        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row's user jid opens the chat. finish() removes this picker, so Back does not return
        // to it.
        UserEntity user = (UserEntity) parent.getItemAtPosition(position);
        toChat(user.getJid());
        finish();

    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // The search plate shows the activated drawable only while the search text has focus;
        // losing focus, or a change on any other view, restores the default drawable.
        if (searchText == view && hasFocus) {
            searchView
                    .findViewById(R.id.search_plate)
                    .setBackgroundDrawable(
                            getResources().getDrawable(
                                    R.drawable.textfield_activated_holo_light));
        } else {
            searchView
                    .findViewById(R.id.search_plate)
                    .setBackgroundDrawable(
                            getResources().getDrawable(
                                    R.drawable.textfield_default_holo_light));
        }
    }


}
