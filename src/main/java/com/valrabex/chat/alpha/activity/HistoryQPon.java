/*
 * Shows a paged history of QPon entries and lets the user reorder the shown rows by status or
 * return to arrival order. onCreate registers with EventBus and asks QPonHelper for history.
 * onResume builds a fresh adapter over the same items list and asks again. Replies come back
 * through onEvent, which merges each page into items on the UI thread, clears the adapter's
 * loading flag and updates its last-entry id. sortBy hands the adapter either a status-grouped
 * copy or items itself, so items always keeps arrival order.
 */
package com.valrabex.chat.alpha.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.valrabex.chat.alpha.R;
import com.valrabex.chat.alpha.adapter.ListHistoryQPonAdapter;
import com.valrabex.chat.alpha.helper.QPonHelper;
import com.valrabex.chat.alpha.util.Logr;
import com.valrabex.chat.alpha.util.QPocketThemeElementsList;
import com.valrabex.chat.alpha.util.QeonUtils;
import com.calmevio.qeon.packet.QeonQPonStanza;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class HistoryQPon extends QeonChatActivity {
    ListView listViewHistory;

    /**
     * Every history row received so far, in arrival order. Each adapter built in onCreate or
     * onResume is given this list, and onDestroy empties it.
     */
    ArrayList<QeonQPonStanza.Item> items = new ArrayList<>();
    ArrayList<QeonQPonStanza.Item> itemsbytype = new ArrayList<>();

    ListHistoryQPonAdapter adapter;
    MenuItem menuSort;

    /**
     * Status ids matched case-insensitively against Item.getStatus_id() in sortBy; rows with any
     * other id are left out of the status view.
     */
    private static final String REDEEMED = "3";
    private static final String EXPIRED = "5";
    private static final String AVAILABLE = "6";
    private static final String UNAVAILABLE = "7";

    /**
     * EventBus calls this for any posted object because the parameter is Object; the instanceof
     * checks pick what this screen handles. onEvent runs on the posting thread, so every view
     * change is posted through runOnUiThread.
     */
    public void onEvent(Object event) {

        if (event instanceof String) {

            final String status = (String) event;

            runOnUiThread(new Runnable() {
                public void run() {
                    QeonUtils.showSnackbar(status, HistoryQPon.this, false);
                }
            });

        }

        if (event instanceof QeonQPonStanza) {

            final QeonQPonStanza packet = (QeonQPonStanza) event;

            // Only history replies change the list; other request statuses leave it untouched.
            if (packet.getRequestStatus()
                    .equalsIgnoreCase(QeonUtils.REQUEST_STATUS_QPON_GET_HISTORY)) {

                runOnUiThread(new Runnable() {
                    public void run() {

                        // A page that follows the shown rows ("load more") is appended; a first
                        // page, which starts with a shown row, replaces the list, so repeated
                        // responses (one per onCreate and onResume) do not duplicate rows.
                        boolean firstPage = false;
                        // Example: items [A,B,C] and a page [A,B] give firstPage true, so items
                        // becomes [A,B]; a page [D,E] is appended, giving [A,B,C,D,E]. An empty
                        // page adds nothing and clears nothing.
                        for (QeonQPonStanza.Item shown : items) {
                            if (!packet.getListQPon().isEmpty() && shown.getQpon_id().equals(packet.getListQPon().get(0).getQpon_id())) {
                                firstPage = true;
                            }
                        }
                        if (firstPage) {
                            items.clear();
                        }
                        for (QeonQPonStanza.Item item : packet.getListQPon()) {
                            items.add(item);
                        }

                        // Ends the loading state set before the request. The last id is set only
                        // when rows exist, so get(size - 1) is never reached on an empty list.
                        adapter.setLoading(false);
                        if (items.size() > 0) {
                            adapter.setLast_history_qpon_id(
                                    items.get(items.size() - 1).getQpon_id());
                        }
                        // The adapter gets items in arrival order, so any status ordering chosen
                        // earlier is replaced when a page arrives.
                        adapter.setItems(items);
                        adapter.notifyDataSetChanged();

                    }
                });

            } else if (packet.getRequestStatus()
                    .equalsIgnoreCase(QeonUtils.REQUEST_STATUS_QPON_VALIDATE)) {

            }

        }
    }


    /**
     * status is the label tapped in showDialog: the localized status label, or "Date", which
     * matches "date" here because the compare ignores case. Any other string leaves the adapter as
     * it is.
     */
    public void sortBy(String status) {
        if (status.equalsIgnoreCase(getResources().
                getString(R.string.GlossPopupStatus))) {

            ArrayList<QeonQPonStanza.Item> listVisible = new ArrayList<>();//6,7
            ArrayList<QeonQPonStanza.Item> listRedeemed = new ArrayList<>();//3
            ArrayList<QeonQPonStanza.Item> listExpired = new ArrayList<>();//5
            ArrayList<QeonQPonStanza.Item> listSortType = new ArrayList<>();

            // Groups are filled in one pass, so each group keeps arrival order. Example: statuses
            // [EXPIRED, REDEEMED, AVAILABLE, UNAVAILABLE, REDEEMED] come out as AVAILABLE,
            // UNAVAILABLE, REDEEMED, REDEEMED, EXPIRED.
            for (int i = 0; i < items.size(); i++) {
                QeonQPonStanza.Item item = items.get(i);

                if (item.getStatus_id().equalsIgnoreCase(REDEEMED)) {
                    listRedeemed.add(item);

                } else if (item.getStatus_id().equalsIgnoreCase(EXPIRED)) {
                    listExpired.add(item);

                } else if (item.getStatus_id().equalsIgnoreCase(AVAILABLE) ||
                        item.getStatus_id().equalsIgnoreCase(UNAVAILABLE)) {
                    listVisible.add(item);

                }
            }

            if (listVisible.size() > 0) {
                for (int x = 0; x < listVisible.size(); x++) {
                    QeonQPonStanza.Item  item = listVisible.get(x);
                    listSortType.add(item);
                }
            }

            if (listRedeemed.size() > 0) {
                for (int y = 0; y < listRedeemed.size(); y++) {
                    QeonQPonStanza.Item item = listRedeemed.get(y);
                    listSortType.add(item);
                }
            }

            if (listExpired.size() > 0) {
                for (int z = 0; z < listExpired.size(); z++) {
                    QeonQPonStanza.Item item = listExpired.get(z);
                    listSortType.add(item);
                }
            }


            // Only this new list is ordered by status; items keeps arrival order, which is why
            // "date" can restore it simply by passing items back.
            adapter.setItems(listSortType);
            adapter.notifyDataSetChanged();
        } else if (status.equalsIgnoreCase("date")) {
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with register in onCreate; without it the bus would keep this destroyed activity
        // and go on delivering events to it.
        EventBus.getDefault().unregister(this);

        if (items != null && items.size() > 0) {
            items.clear();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs after onCreate and again on every return to the screen. It rebuilds the adapter
        // over the kept rows and sets the loading flag before asking for history again.
        listViewHistory = (ListView) findViewById(R.id.list_history);
        adapter = new ListHistoryQPonAdapter(items, this);

        if (items.size() > 0) {
            adapter.setLast_history_qpon_id(items.get(items.size() - 1).getQpon_id());
        }

        adapter.setLoading(true);
        adapter.notifyDataSetChanged();

        // The reply is not returned here; it arrives later through onEvent, which clears the
        // loading flag.
        QPonHelper.GetQponHistory("");

        listViewHistory.invalidateViews();
        listViewHistory.setAdapter(adapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the request further down, so the reply event cannot arrive while this
        // activity is unsubscribed.
        EventBus.getDefault().register(this);

        setContentView(R.layout.history_qpon);

        Appsflyer("HistoryQpon");

        LinearLayout backgroundHeader = (LinearLayout) findViewById(R.id.header_layout);
        // View.setBackground exists only from API 16; older versions need setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < 16) {
            backgroundHeader.setBackgroundDrawable(QPocketThemeElementsList.get(this).getBackground_coverqash());
        } else {
            backgroundHeader.setBackground(QPocketThemeElementsList.get(this).getBackground_coverqash());
        }

        getSupportActionBar().setTitle(getResources().getString(R.string.GlossTitleHistoryQpon));
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        listViewHistory = (ListView) findViewById(R.id.list_history);
        adapter = new ListHistoryQPonAdapter(items, this);

        if (items.size() > 0) {
            adapter.setLast_history_qpon_id(items.get(items.size() - 1).getQpon_id());
        }
        adapter.setLoading(true);
        adapter.notifyDataSetChanged();
        QPonHelper.GetQponHistory("");
        listViewHistory.setAdapter(adapter);

    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_sort, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean b = true;

        switch (item.getItemId()) {
            case R.id.Status:
                break;

            case R.id.Type:
                break;

            default:
                b = super.onContextItemSelected(item);
                break;
        }

        return b;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.history_qpon_menu, menu);
        // Stored so that showDialog's click handler can read it.
        menuSort = menu.findItem(R.id.action_sort);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

            case R.id.action_sort:
                showDialog();
                break;

            default:

                break;
        }

        return super.onOptionsItemSelected(item);

    }

    public void showDialog() {
        // This local array hides the items field inside showDialog. Its two labels are the strings
        // that sortBy compares against.
        final CharSequence[] items = {"Date", this
                .getResources().getString(R.string.GlossPopupStatus)};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(
                this.getResources().getString(R.string.GlossPopupSort));
        builder.setItems(items, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int item) {

                AdapterView.AdapterContextMenuInfo info =
                        (AdapterView.AdapterContextMenuInfo) menuSort
                                .getMenuInfo();
                sortBy("" + items[item]);

                Logr.v("HistoryQPon", "click" + items[item]);
            }
        }).show();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Starts Google Analytics activity tracking for this screen.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with reportActivityStart in onStart.
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }
}
