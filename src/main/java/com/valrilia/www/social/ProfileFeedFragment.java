/*
 * Shows a user's activity feed as a list that pages as the user scrolls. The user id comes from
 * the "user_id" argument. Page 1 loads when the view first attaches and again on pull-to-refresh,
 * each time after clearing the list, and scrolling near the end requests the next page. The
 * loading, page and hasMore fields are shared by the scroll listener, the refresh handler and the
 * feed callbacks, which use them to decide when to start a request. Results are appended to the
 * list the adapter holds.
 */
package com.valrilia.www.social;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.valrilia.R;
import com.valrilia.www.adapters.ActivityFeedAdapter;
import com.valrilia.www.api2.UserDataFetcher;
import com.valrilia.www.callbacks.ActivityListCallback;
import com.valrilia.www.helpers.ConnectionHelper;
import com.valrilia.www.helpers.UserPreferences;
import com.valrilia.www.models.Activity2;

import java.util.ArrayList;
import java.util.List;

public class ProfileFeedFragment extends Fragment{

    private Context context;
    private View view;
    private ListView listView;
    private ActivityFeedAdapter adapter;
    private List<Activity2> items;
    private ConnectionHelper connectionChecker;
    private UserDataFetcher loader;
    private LinearLayout noFeedLayout;
    private UserPreferences userInfo;
    private SwipeRefreshLayout refreshLayout;
    private ProgressBar progressBar;
    private String userId;
    /**
     * Number of the last page requested; it starts at 1 and grows by one for each scroll-triggered
     * load.
     */
    private int page;
    /**
     * loading is true from a request until onLoaded; hasMore mirrors the moreAvailable flag of the
     * last result.
     */
    private boolean loading, hasMore;

    public ProfileFeedFragment(){}

    private void bindViews(){

        context = getActivity();
        items = new ArrayList<>();
        // Requires arguments with a "user_id" string, which is passed unchanged to every loadFeed
        // call.
        userId = getArguments().getString("user_id");
        page = 1;
        loading = false;
        hasMore = true;

        userInfo = new UserPreferences(context);
        connectionChecker = new ConnectionHelper(context);
        loader = new UserDataFetcher(context);

        listView = (ListView) view.findViewById(R.id.listViewFeed);
        adapter = new ActivityFeedAdapter(context, items);
        listView.setAdapter(adapter);

        noFeedLayout = (LinearLayout) view.findViewById(R.id.linearLayoutNoFeed);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshFollowers);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBarFollowers);

        progressBar.setVisibility(View.VISIBLE);

    }

    private void setListeners(){

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                System.out.println("firstVisibleItem: " +firstVisibleItem +", visibleItemCount: " +visibleItemCount + ", totalItemCount: " + totalItemCount);

                boolean scrolledToEnd = false;

                // True when fewer than three rows remain below the viewport. With first 5, 8
                // visible and 15 total, 16 > 15, so the end is reached; with 20 total it is not.
                if((firstVisibleItem + visibleItemCount) + 3 > totalItemCount){

                    scrolledToEnd = true;
                }

                // loading blocks duplicate requests while one is in flight. totalItemCount > 0 stops
                // paging on an empty list. hasMore stops it after the last page.
                if(!loading && scrolledToEnd && totalItemCount > 0 && hasMore){

                    // The page is advanced before the request, so page always names the page being
                    // fetched.
                    page++;
                    loading = true;
                    loader.loadFeed(userId, page);

                }


            }
        });

        loader.setFeedListener(new ActivityListCallback() {
            @Override
            public void onError(String error) {

                // Hides the list and shows the empty-feed layout along with the message; a later
                // refresh makes the list visible again.
                refreshLayout.setRefreshing(false);
                noFeedLayout.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);

                Toast.makeText(context, error, Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onLoaded(List<Activity2> activities, boolean moreAvailable) {

                progressBar.setVisibility(View.GONE);

                loading = false;

                refreshLayout.setRefreshing(false);

                // Appends, so earlier pages stay. Refresh and the first load clear items
                // beforehand, which makes page 1 replace the old contents.
                items.addAll(activities);
                adapter.notifyDataSetChanged();

                // A false value stops scroll paging. onRefresh does not reset it, but the next
                // page-1 result sets it again.
                hasMore = moreAvailable;

            }

            @Override
            public void onFailure(String error) {

                refreshLayout.setRefreshing(false);
                noFeedLayout.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);

                Toast.makeText(context, error, Toast.LENGTH_SHORT).show();

            }
        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                if(connectionChecker.isConnected()){

                    // Set before the list is cleared, so scroll events during the reload start no
                    // page request.
                    loading = true;

                    refreshLayout.setRefreshing(true);

                    page = 1;
                    progressBar.setVisibility(View.VISIBLE);

                    noFeedLayout.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);

                    items.clear();
                    adapter.notifyDataSetChanged();
                    loader.loadFeed(userId, page);

                }else {
                    refreshLayout.setRefreshing(false);
                    connectionChecker.showSnackbar();
                }
            }
        });

    }

    private void setupExtras(){}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with no parent, so the root layout's layout_ attributes are not applied.
        LayoutInflater inf = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inf.inflate(R.layout.fragment_profile_feed, null);

        bindViews();
        setupExtras();
        setListeners();

        // Posted so that the first load runs once the view is attached, after setListeners has
        // registered the feed callback.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {

                if(connectionChecker.isConnected()){

                    loading = true;

                    refreshLayout.setRefreshing(true);

                    page = 1;
                    progressBar.setVisibility(View.VISIBLE);

                    noFeedLayout.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);

                    items.clear();
                    loader.loadFeed(userId, page);

                }else {
                    connectionChecker.showSnackbar();
                }
            }
        });
        return view;
    }
}
