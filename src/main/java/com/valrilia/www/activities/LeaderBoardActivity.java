/*
 * Shows a leaderboard list with pull-to-refresh, plus a pager of two LeaderboardFragment tabs.
 * initViews binds the list view to an entry list shared with its adapter, shows the spinner and
 * starts the first load through UserAccountManager. setupListeners then registers the refresh
 * handler and the callbacks that refill the list or stop the spinner. The home arrow acts as back.
 */
package com.valrilia.www.activities;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.valrilia.R;
import com.valrilia.www.adapters.LeaderboardAdapter;
import com.valrilia.www.callbacks.ListCallback;
import com.valrilia.www.callbacks.OutletListCallback;
import com.valrilia.www.helpers.ConnectionHelper;
import com.valrilia.www.models.Filter2;
import com.valrilia.www.models.Outlet;
import com.valrilia.www.api2.UserAccountManager;
import com.valrilia.www.social.LeaderboardFragment;
import com.valrilia.www.viewpagers.TabPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class LeaderBoardActivity extends AppCompatActivity{

    private ListView leaderboardList;
    private LinearLayout noLeaderboardLayout;
    private SwipeRefreshLayout swipeRefreshLayout;
    private Toolbar toolbar;

    private UserAccountManager dataService;
    /**
     * The adapter holds this same list object, so it is refilled in place rather than replaced.
     */
    private List<Filter2> leaderboardEntries;
    private LeaderboardAdapter leaderboardAdapter;
    private ConnectionHelper connectionHelper;

    private ViewPager socialViewPager;
    private TabLayout socialTabLayout;

    private void setupToolbar(){
        toolbar = (Toolbar) findViewById(R.id.toolbarLeaderboard);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
    }

    private void initViews(){
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLeaderboard);
        leaderboardList = (ListView) findViewById(R.id.listViewLeaderboard);
        noLeaderboardLayout = (LinearLayout) findViewById(R.id.linearLayoutNoLeaderboard);
        leaderboardEntries = new ArrayList<Filter2>();
        leaderboardAdapter = new LeaderboardAdapter(this, leaderboardEntries);
        leaderboardList.setAdapter(leaderboardAdapter);

        // The spinner is shown before the first load and cleared when it answers.
        swipeRefreshLayout.setRefreshing(true);
        connectionHelper =  new ConnectionHelper(this);
        dataService = new UserAccountManager(this);
        // The first load starts here without checking the connection, whereas a pull to refresh
        // checks it first.
        dataService.loadLeaderboard();

        socialViewPager = (ViewPager) findViewById(R.id.viewpager_social);
        socialTabLayout = (TabLayout)findViewById(R.id.tab_social);
    }

    private void setupEmptyState(){

    }

    private void setupListeners(){
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // An offline refresh stops the spinner and shows the snackbar instead of loading.
                if(connectionHelper.isConnected())
                    dataService.loadLeaderboard();
                else {
                    swipeRefreshLayout.setRefreshing(false);
                    connectionHelper.showSnackbar();
                }
            }
        });

        dataService.setLeaderboardListener(new ListCallback() {
            @Override
            public void onLoaded(List<Filter2> list) {
                // Clearing and adding keeps the adapter's list reference valid.
                // notifyDataSetChanged then redraws the list, and the spinner started by init or
                // by a pull is stopped.
                leaderboardEntries.clear();
                leaderboardEntries.addAll(list);
                leaderboardAdapter.notifyDataSetChanged();
                swipeRefreshLayout.setRefreshing(false);
            }
        });

        // The leaderboard loads report their failures to the history listener.
        dataService.setHistoryListener(new OutletListCallback() {
            @Override
            public void onLoaded(List<Outlet> outlets) {
            }

            @Override
            public void onError(String message) {
                // Errors and failures only stop the spinner; the list keeps its previous entries.
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onFailure(String message) {
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    private void setupSocialTabs(){
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        LeaderboardFragment allTimeFragment = new LeaderboardFragment();
        Bundle args = new Bundle();
        // The two fragments differ only in their tab_type argument: 1 for the tab titled All time
        // and 2 for the one titled Monthly.
        args.putInt("tab_type", 1);
        allTimeFragment.setArguments(args);

        LeaderboardFragment monthlyFragment = new LeaderboardFragment();
        Bundle monthlyArgs = new Bundle();
        monthlyArgs.putInt("tab_type", 2);
        monthlyFragment.setArguments(monthlyArgs);

        adapter.addFragment(allTimeFragment, "All time");
        adapter.addFragment(monthlyFragment, "Monthly");
        socialViewPager.setAdapter(adapter);
        // A limit of 2 keeps both tab fragments alive while switching, so neither is rebuilt.
        socialViewPager.setOffscreenPageLimit(2);
        // Unselected tab titles are light grey, and the selected one is white.
        socialTabLayout.setTabTextColors(Color.rgb(180, 180, 180), Color.rgb(255, 255, 255));
        socialTabLayout.setupWithViewPager(socialViewPager);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leader_board);
        // initViews must run first, because the listeners and tabs use the service, views and
        // pager it sets up.
        initViews();
        setupToolbar();
        setupEmptyState();
        setupListeners();
        setupSocialTabs();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                // The home arrow goes back like the device back button, and the event is reported
                // as handled.
                onBackPressed();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }
}
