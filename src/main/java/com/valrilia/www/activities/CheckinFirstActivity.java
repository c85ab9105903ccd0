/*
 * Lets the user pick people from their followings for a check-in, then forwards that pick and the
 * restaurant details to CheckinSecondActivity. onCreate wires the views and listeners, then a
 * posted task requests page 1 from FollowManager, whose callback appends rows to the list shared
 * with PostSelectionAdapter. Scrolling near the end requests the next page, and pulling to refresh
 * clears the list and starts again at page 1. The fields page, loadingMore and hasMore hold the
 * paging state that the scroll listener, the refresh listener and the callback all read and
 * update. A static flag lets the next screen make this one close itself when it resumes.
 */
package com.valrilia.www.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.valrilia.R;
import com.valrilia.www.adapters.PostSelectionAdapter;
import com.valrilia.www.api2.FollowManager;
import com.valrilia.www.callbacks.PostsCallback;
import com.valrilia.www.helpers.ConnectionHelper;
import com.valrilia.www.helpers.UserPreferences;
import com.valrilia.www.models.ResultRow;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

import java.util.ArrayList;
import java.util.List;

public class CheckinFirstActivity extends AppCompatActivity {

    private Toolbar toolbar;

    private ListView listView;
    private PostSelectionAdapter adapter;
    private SwipeRefreshLayout swipeRefresh;
    private LinearLayout emptyLayout;
    private Button nextButton;

    /**
     * Page last requested, starting at 1; the error callbacks compare it with 1 to tell a
     * first-page failure from a later one.
     */
    private int page;
    /**
     * True while a next-page request is in flight, so further scroll events don't request the same
     * page again.
     */
    private boolean loadingMore;
    /**
     * Set from each response and cleared on any error; once false, scrolling requests nothing more
     * until a refresh resets it.
     */
    private boolean hasMore;
    /**
     * Backing list handed to the adapter in initViews; it is changed in place and followed by
     * notifyDataSetChanged, never replaced.
     */
    private ArrayList<ResultRow> followings;

    private FollowManager followingLoader;
    private UserPreferences sessionManager;
    private ConnectionHelper connectionChecker;

    private String restaurantId, restaurantName, restaurantLocation;
    /**
     * Static, so every instance shares it; CheckinSecondActivity sets it to false on a check-in
     * error, and onResume then finishes this screen.
     */
    public static boolean stayOpenOnResume = true;

    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbarCheckinFirst);
        setSupportActionBar(toolbar);
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
    }

    private void initViews() {
        page = 1;
        loadingMore = false;
        hasMore = true;
        followings = new ArrayList<>();

        followingLoader = new FollowManager(this);
        sessionManager = new UserPreferences(this);
        connectionChecker = new ConnectionHelper(this);

        emptyLayout = (LinearLayout) findViewById(R.id.linearLayoutCheckinNoFollowing);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshCheckinFollowing);
        listView = (ListView) findViewById(R.id.listViewCheckinFollowing);
        nextButton = (Button) findViewById(R.id.buttonCheckinNext);
        adapter = new PostSelectionAdapter(this, followings);
        listView.setAdapter(adapter);
    }

    private void setupNextButton() {
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToCheckin();
            }
        });
    }

    private void setupListeners() {
        // Swipe refresh and initial load
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (connectionChecker.isConnected()) {
                    swipeRefresh.setRefreshing(true);
                    // Clear and reset paging before loading, otherwise the new page 1 would be
                    // appended below the old rows and a scroll could request a stale page number.
                    followings.clear();
                    adapter.notifyDataSetChanged();
                    page = 1;
                    loadingMore = false;
                    hasMore = true;
                    followingLoader.loadFollowings(sessionManager.getUserId(), page);
                } else {
                    swipeRefresh.setRefreshing(false);
                    connectionChecker.showSnackbar();
                }
            }
        });
        // Queued on the view so it runs after onCreate returns and the layout exists, letting the
        // refresh indicator show during the first load.
        swipeRefresh.post(new Runnable() {
            @Override
            public void run() {
                if (connectionChecker.isConnected()) {
                    swipeRefresh.setRefreshing(true);
                    followingLoader.loadFollowings(sessionManager.getUserId(), page);
                } else {
                    connectionChecker.showSnackbar();
                }
            }
        });

        // Followings
        followingLoader.setFollowingCallback(new PostsCallback() {
            @Override
            public void onLoaded(List<ResultRow> newResults, boolean hasMorePages) {
                swipeRefresh.setRefreshing(false);
                loadingMore = false;
                hasMore = hasMorePages;
                followings.addAll(newResults);
                adapter.notifyDataSetChanged();
                // Any successful response, even an empty one, hides the empty state and shows the
                // list.
                emptyLayout.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError(String errorMessage) {
                swipeRefresh.setRefreshing(false);
                // Only a first-page failure shows the empty state; a later one keeps the rows.
                if (page == 1) {
                    listView.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                }
                loadingMore = false;
                hasMore = false;
            }

            @Override
            public void onFailure(String errorMessage) {
                // Handled the same way as onError: stop the indicator, show the empty state only
                // for page 1, and stop further paging.
                swipeRefresh.setRefreshing(false);
                if (page == 1) {
                    listView.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                }
                loadingMore = false;
                hasMore = false;
            }
        });

        // List view scrolling
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // True when fewer than three rows lie below the visible window; e.g. first 10, 8
                // visible, 20 total gives 21 > 20, so the next page is requested.
                boolean loadMore = (firstVisibleItem + visibleItemCount + 3) > totalItemCount;
                // totalItemCount > 0 keeps the empty list from firing a second request alongside
                // the initial page-1 load.
                if (!loadingMore && loadMore && totalItemCount > 0 && hasMore) {
                    page += 1;
                    loadingMore = true;
                    followingLoader.loadFollowings(sessionManager.getUserId(), page);
                }
            }
        });
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        restaurantId = intent.getStringExtra("restaurant_id");
        restaurantName = intent.getStringExtra("restaurant_name");
        restaurantLocation = intent.getStringExtra("restaurant_location");
    }

    /**
     * Reads the restaurant fields and the adapter's selection only at click time, so
     * readIntentExtras running last in onCreate is early enough.
     */
    private void goToCheckin() {
        Intent intent = new Intent(CheckinFirstActivity.this, CheckinSecondActivity.class);
        intent.putExtra("restaurantId", restaurantId);
        intent.putExtra("restaurant_to_show", restaurantName);
        intent.putExtra("location_to_show", restaurantLocation);
        intent.putExtra("names_to_show", adapter.getSelectionSummary());
        // putStringArrayListExtra takes only an ArrayList, so getSelectedNames must return one or
        // this cast throws.
        intent.putStringArrayListExtra("ids_to_send", (ArrayList<String>) adapter.getSelectedNames());
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_from_below, R.anim.stay_still);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        // Plays the downward slide-out, mirroring the slide-in from below that goToCheckin uses
        // when opening the next screen.
        overridePendingTransition(R.anim.stay_still , R.anim.slide_out_to_below);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkin_first);

        setupToolbar();
        // initViews must run before setupNextButton and setupListeners, which use the views, list,
        // adapter and loaders it creates.
        initViews();
        setupNextButton();
        setupListeners();
        readIntentExtras();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Calls the base onBackPressed directly, so the Up button skips this class's
                // override and its slide-out transition.
                super.onBackPressed();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Once CheckinSecondActivity has cleared the flag after an error, coming back here closes
        // this screen as well.
        if (!stayOpenOnResume) {
            finish();
        }
    }
}
