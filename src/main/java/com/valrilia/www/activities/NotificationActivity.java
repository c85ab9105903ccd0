/*
 * Shows a paged list of notification hits: the first page is requested once layout has run,
 * pull-to-refresh restarts from page 1, and scrolling near the end requests the next page. The
 * fields page, loading and hasMore are shared by the scroll listener and the loader callback. The
 * listener advances page and sets loading before each scroll request. The callback appends results
 * to the list the adapter was built from, clears loading and, on some replies, updates hasMore.
 * initViews must run before setupListeners, because the listeners use the list, adapter and loader
 * it creates.
 */
package com.valrilia.www.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.valrilia.R;
import com.valrilia.www.adapters.NotificationAdapter;
import com.valrilia.www.api2.NotificationLoader;
import com.valrilia.www.callbacks.UsersCallback;
import com.valrilia.www.helpers.ConnectionHelper;
import com.valrilia.www.models.SearchHit;
import com.valrilia.www.storage.SuggestionStore;

import java.util.ArrayList;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class NotificationActivity extends AppCompatActivity {
    private SwipeRefreshLayout swipeRefresh;
    private ListView listView;
    private NotificationAdapter adapter;
    private ConnectionHelper networkHelper;
    private NotificationLoader notificationService;
    /**
     * Only ever changed in place and followed by notifyDataSetChanged, never replaced, because the
     * adapter was built from this instance.
     */
    private List<SearchHit> notifications;
    private Toolbar toolbar;

    /**
     * Last page requested, starting at 1. It goes up by one before each scroll-triggered load and
     * is reset to 1 on refresh. onMessage compares it with 1 to tell an empty first page from the
     * end of later pages.
     */
    private int page;
    /**
     * True while a scroll-triggered request is outstanding, which blocks further page increments.
     * Every callback method sets it back to false.
     */
    private boolean loading;
    /**
     * Gates scroll paging. onItemsWithMore copies the server's flag into it, while onMessage and
     * onError force it false.
     */
    private boolean hasMore;
    private LinearLayout emptyLayout;

    @Override
    protected void attachBaseContext(Context newBase){
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Resets paging to page 1 with nothing loading. It binds the adapter to the empty list before
     * any request can deliver items.
     */
    private void initViews() {
        notifications = new ArrayList<>();
        page = 1;
        loading = false;
        hasMore = true;
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshNotification);
        listView = (ListView) findViewById(R.id.listViewNotification);
        emptyLayout = (LinearLayout) findViewById(R.id.linearLayoutNoNotification);

        notificationService = new NotificationLoader(this);
        networkHelper = new ConnectionHelper(this);
        adapter = new NotificationAdapter(this, notifications);

        listView.setAdapter(adapter);
    }

    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbarNotification);
        setSupportActionBar(toolbar);
        ActionBar action = getSupportActionBar();
        action.setDisplayShowTitleEnabled(false);
        action.setDisplayHomeAsUpEnabled(true);
        action.setHomeButtonEnabled(true);
    }

    private void setupListeners() {
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // If user is connected to the internet
                if (networkHelper.isConnected()) {
                    // Preparing
                    page = 1;
                    // Clearing and notifying before the request keeps old rows from staying on
                    // screen while page 1 reloads. The callback appends the new rows.
                    notifications.clear();
                    adapter.notifyDataSetChanged();

                    notificationService.loadPage(page);

                    // If user is not connected to the internet
                } else {
                    // The swipe gesture started the spinner and no callback will come, so it has
                    // to be stopped here.
                    swipeRefresh.setRefreshing(false);
                    // Show connection error dialog
                    networkHelper.showSnackbar();
                }
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Do nothing
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                System.out.println("firstVisibleItem: " + firstVisibleItem
                        + ", visibleItemCount: " + visibleItemCount
                        + ", totalItemCount: " + totalItemCount);

                // load more list items:
                int threshold = 3;
                // With 10 rows, first visible 4 and 3 visible, 4 + 3 + 3 = 10 is not greater than
                // 10, so nothing loads. At first visible 5 the sum is 11 > 10, which requests the
                // next page.
                boolean loadMore = firstVisibleItem + visibleItemCount + threshold > totalItemCount;

                // totalItemCount > 0 keeps the empty list from requesting page 2 before page 1
                // arrives. loading stops the many onScroll calls during one fling from requesting
                // pages repeatedly.
                if (!loading && loadMore && totalItemCount > 0 && hasMore) {
                    page++;
                    loading = true;
                    notificationService.loadPage(page);
                }
            }
        });

        notificationService.setCallback(new UsersCallback() {
            @Override
            public void onItemsWithMore(List<SearchHit> items, boolean hasMorePages) {
                // Appends rather than replaces, so pages accumulate. Refresh empties the list
                // first.
                notifications.addAll(items);

                // Reset layout:
                adapter.notifyDataSetChanged();
                // Brings the list back in case an earlier onMessage on page 1 hid it behind the
                // empty layout.
                listView.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
                swipeRefresh.setRefreshing(false);
                loading = false;
                hasMore = hasMorePages;

            }

            @Override
            public void onItems(List<SearchHit> items) {
                // This path appends and stops the spinner, but leaves hasMore and the list and
                // empty-layout visibility as they were.
                notifications.addAll(items);

                // Reset layout:
                adapter.notifyDataSetChanged();
                swipeRefresh.setRefreshing(false);
                loading = false;
            }

            @Override
            public void onMessage(String message) {
                swipeRefresh.setRefreshing(false);
                loading = false;
                hasMore = false;

                // Only a message on the first page means there is nothing to show. On later pages
                // the loaded rows stay visible and paging just stops.
                if (page == 1) {
                    listView.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(String message) {
                swipeRefresh.setRefreshing(false);
                loading = false;
                // An error stops scroll paging until a later onItemsWithMore sets hasMore again.
                hasMore = false;

                Toast.makeText(NotificationActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews looks views up by id.
        setContentView(R.layout.activity_notification);
        initViews();
        setupToolbar();
        setupListeners();

        SuggestionStore store = new SuggestionStore(NotificationActivity.this);
        // Sets the stored badge count to zero each time this activity is created.
        store.setAppBadgeCount(0);

        // Loading the list for the first time:
        swipeRefresh.post(new Runnable() {
            @Override
            public void run() {
                // If user is connected to the internet
                if (networkHelper.isConnected()) {
                    // Preparing
                    swipeRefresh.setRefreshing(true);
                    // Posting to the SwipeRefreshLayout defers this until the view's queue runs
                    // it, after onCreate returns. page is still 1 here from initViews.
                    notificationService.loadPage(page);

                    // If user is not connected to the internet
                } else {
                    // Show connection error dialog
                    networkHelper.showSnackbar();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home, the up arrow enabled in setupToolbar, behaves like the back button. Other items
        // fall through to the default handling.
        boolean ret = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
