/*
 * Shows a paged activity feed with pull-to-refresh and endless scrolling. FeedReviewApi delivers
 * each page to the callback set in setupListeners, which appends it to feedItems. The refresh
 * listener, the scroll listener and that callback share page, loading and hasMore to decide which
 * page comes next and whether to ask for it. A PushReceiver, registered only while the activity is
 * resumed, reports push events so the drawer's notification badge updates.
 */
package com.valrilia.www.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.LocalBroadcastManager;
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
import com.valrilia.www.adapters.ActivityFeedAdapter;
import com.valrilia.www.callbacks.ActivityListCallback;
import com.valrilia.www.helpers.ConnectionHelper;
import com.valrilia.www.helpers.NavigationDrawerHelper;
import com.valrilia.www.models.Activity2;
import com.valrilia.www.api2.FeedReviewApi;
import com.valrilia.www.receivers.PushReceiver;

import java.util.ArrayList;
import java.util.List;

public class FeedActivity extends AppCompatActivity implements PushReceiver.PushCallback {

    /**
     * page is the last requested page and starts at 1. loading blocks a second scroll request
     * while one is in flight. hasMore comes from the last loaded page and turns false on failure
     * or error, which stops scroll loads.
     */
    private int page;
    private boolean loading, hasMore;
    private Toolbar toolbar;
    private SwipeRefreshLayout swipeRefresh;
    private List<Activity2> feedItems;
    private ListView feedList;
    private LinearLayout noFeedLayout;
    private ActivityFeedAdapter feedAdapter;
    private FloatingActionButton fab;
    private NavigationDrawerHelper navigationHelper;
    private ConnectionHelper connectionHelper;
    private FeedReviewApi feedApi;
    private BroadcastReceiver pushReceiver;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed);
        initViews();
        setupToolbar();
        setupNavigation();
        setupFab();
        setupListeners();
        // Posting to the refresh layout runs the first load after the layout is attached, so the
        // refreshing spinner shows. When offline, only the snackbar shows and no load is made.
        swipeRefresh.post(new Runnable() {
            @Override
            public void run() {
                if(connectionHelper.isConnected()) {
                    swipeRefresh.setRefreshing(true);
                    feedApi.loadFeed(page);
                }
                else
                    connectionHelper.showSnackbar();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up item finishes the activity here instead of going back.
                finish();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the registration in onResume, so push broadcasts only reach this activity
        // while it is in front.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(pushReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Listens for local "PushSuccess" broadcasts and refreshes the drawer each time the
        // activity returns.
        LocalBroadcastManager.getInstance(this).registerReceiver(pushReceiver, new IntentFilter("PushSuccess"));
        navigationHelper.updateDrawer();
    }

    @Override
    public void onSuccess() {
        navigationHelper.updateNotificationBadge();
    }

    private void initViews() {
        feedItems = new ArrayList<>();
        page = 1;
        loading = false;
        hasMore = true;
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshFollowers);
        feedList = (ListView) findViewById(R.id.listViewFeed);
        noFeedLayout = (LinearLayout) findViewById(R.id.linearLayoutNoFeed);
        fab = (FloatingActionButton) findViewById(R.id.fab);
        // The floating button starts hidden; its click handler opens RestaurantSearchActivity.
        fab.setVisibility(View.GONE);
        feedApi = new FeedReviewApi(this);
        connectionHelper = new ConnectionHelper(this);
        // The adapter holds this same list instance, so the callbacks change feedItems and then
        // notify the adapter.
        feedAdapter = new ActivityFeedAdapter(this, feedItems);
        pushReceiver = new PushReceiver(this, this);
        feedList.setAdapter(feedAdapter);
    }

    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbarFeed);
        setSupportActionBar(toolbar);

        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
    }

    private void setupNavigation() {
        navigationHelper = new NavigationDrawerHelper(this, toolbar);
        navigationHelper.setupDrawer();
    }

    private void setupFab() {
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(FeedActivity.this, RestaurantSearchActivity.class));
            }
        });
    }

    private void setupListeners() {
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts at page 1 and empties the list before loading, so the new first
                // page is not appended to old items. When offline, the spinner is stopped because
                // no callback will arrive.
                if(connectionHelper.isConnected()) {
                    page = 1;
                    feedItems.clear();
                    feedAdapter.notifyDataSetChanged();
                    feedApi.loadFeed(page);
                }
                else {
                    swipeRefresh.setRefreshing(false);
                    connectionHelper.showSnackbar();
                }
            }
        });
        feedList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                System.out.println("firstVisibleItem: " + firstVisibleItem + ", visibleItemCount: " + visibleItemCount + ", totalItemCount: " + totalItemCount);
                // request the next page when within 3 items of the end
                boolean loadMore = firstVisibleItem + visibleItemCount + 3 > totalItemCount;
                // Example: first 10, visible 8 and total 20 gives 21 > 20, so page 2 is requested,
                // unless a load is running, the list is empty or the last page reported no more.
                if (!loading && loadMore && totalItemCount > 0 && hasMore) {
                    page++;
                    loading = true;
                    feedApi.loadFeed(page);
                }
            }
        });
        feedApi.setFeedCallback(new ActivityListCallback() {
            @Override
            public void onLoaded(List<Activity2> activities, boolean hasMore) {
                // Each page is appended, and hasMore is taken from the reply for the next scroll
                // check.
                feedItems.addAll(activities);
                feedAdapter.notifyDataSetChanged();
                feedList.setVisibility(View.VISIBLE);
                noFeedLayout.setVisibility(View.GONE);
                swipeRefresh.setRefreshing(false);
                loading = false;
                FeedActivity.this.hasMore = hasMore;
            }

            @Override
            public void onFailure(String message) {
                swipeRefresh.setRefreshing(false);
                loading = false;
                // A failure shows the message and stops further scroll loading.
                hasMore = false;
                Toast.makeText(FeedActivity.this, message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(String error) {
                swipeRefresh.setRefreshing(false);
                loading = false;
                hasMore = false;
                // An error on the first page swaps the list for the empty-feed layout; an error on
                // a later page keeps the items already shown.
                if(page == 1) {
                    feedList.setVisibility(View.GONE);
                    noFeedLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

}
