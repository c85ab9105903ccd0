/*
 * Shows one tab of the stored user's social list, following or followers as chosen by the tab_type
 * argument, with pull-to-refresh and loading of further pages on scroll. onCreate runs initState,
 * then onCreateView binds views and installs listeners, so state exists before the views use it.
 * Every load goes through one FollowManager, whose following and followers callbacks append rows
 * to items, refresh the adapter and toggle the list and the matching empty view. page, loading and
 * hasMore are shared by refresh, the first load, the scroll listener and the callbacks to avoid
 * repeated scroll loads and to stop after the last page.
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

import com.valrilia.R;
import com.valrilia.www.adapters.UserSocialAdapter;
import com.valrilia.www.api2.FollowManager;
import com.valrilia.www.callbacks.PostsCallback;
import com.valrilia.www.helpers.ConnectionHelper;
import com.valrilia.www.helpers.UserPreferences;
import com.valrilia.www.models.ResultRow;

import java.util.ArrayList;
import java.util.List;

public class SocialTabFragment extends Fragment{

    private UserSocialAdapter adapter;
    private Context context;
    private ArrayList<ResultRow> items;
    private FollowManager loader;
    /**
     * page is the last requested page, starting at 1; tabType 1 loads followings, 2 followers, and
     * any other value loads nothing.
     */
    private int page, tabType;
    private ListView listView;
    /**
     * loading blocks further scroll loads while a page is pending; hasMore turns false after an
     * error, a failure or a last page, stopping scroll loads until a refresh.
     */
    private boolean loading, hasMore;
    private ConnectionHelper networkHelper;
    private SwipeRefreshLayout swipeRefresh;
    private String username;
    private LinearLayout noFollowingView, noFollowerView;
    private View rootView;

    private void initState(){
        context = getActivity();
        page = 1;
        loading = false;
        hasMore = true;
        // getArguments must be non-null; Bundle.getInt returns 0 for a missing key, which matches
        // no tab, so nothing is ever loaded.
        tabType = getArguments().getInt("tab_type");
        items = new ArrayList<ResultRow>();
        username = new UserPreferences(context.getApplicationContext()).getUserId();
        networkHelper = new ConnectionHelper(context);
        loader = new FollowManager(context);
    }

    private void setupListeners(){
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){
            @Override
            public void onRefresh(){
                if(networkHelper.isConnected()){
                    swipeRefresh.setRefreshing(true);
                    // Clearing before the request keeps old rows from mixing with the new page 1,
                    // and the reset flags let scrolling page again.
                    items.clear();
                    adapter.notifyDataSetChanged();
                    page = 1;
                    loading = false;
                    hasMore = true;

                    switch(tabType){
                        case 1:
                            loader.loadFollowings(username, page);
                            break;
                        case 2:
                            loader.loadFollowers(username, page);
                            break;
                    }
                } else {
                    // Without a connection the spinner the pull gesture turned on is stopped, and
                    // a snackbar is shown instead.
                    swipeRefresh.setRefreshing(false);
                    networkHelper.showSnackbar();
                }
            }
        });

        // Posted so it runs once the view is attached; this first load starts again from page 1,
        // also when the view is made anew for a fragment that kept its rows.
        swipeRefresh.post(new Runnable(){
            @Override
            public void run(){
                if(networkHelper.isConnected()){
                    swipeRefresh.setRefreshing(true);
                    items.clear();
                    adapter.notifyDataSetChanged();
                    page = 1;

                    switch(tabType){
                        case 1:
                            loader.loadFollowings(username, page);
                            break;
                        case 2:
                            loader.loadFollowers(username, page);
                            break;
                    }
                } else {
                    // Unlike refresh, the spinner is never turned on here and the list stays
                    // hidden, as bindViews left it.
                    networkHelper.showSnackbar();
                }
            }
        });

        loader.setFollowingCallback(new PostsCallback(){
            @Override
            public void onError(String messages){
                // An error or failure hides the list, shows the no-following view and sets hasMore
                // false, so scrolling requests nothing more.
                swipeRefresh.setRefreshing(false);
                listView.setVisibility(View.GONE);
                noFollowingView.setVisibility(View.VISIBLE);
                noFollowerView.setVisibility(View.GONE);
                loading = false;
                hasMore = false;
            }

            @Override
            public void onLoaded(List<ResultRow> rows, boolean more){
                // Rows are appended, so page 1 relies on items having been cleared by the refresh
                // or first load.
                loading = false;
                hasMore = more;
                items.addAll(rows);
                adapter.notifyDataSetChanged();
                swipeRefresh.setRefreshing(false);
                noFollowingView.setVisibility(View.GONE);
                noFollowerView.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(String message){
                swipeRefresh.setRefreshing(false);
                listView.setVisibility(View.GONE);
                noFollowingView.setVisibility(View.VISIBLE);
                noFollowerView.setVisibility(View.GONE);
                loading = false;
                hasMore = false;
            }
        });

        loader.setFollowersCallback(new PostsCallback(){
            @Override
            public void onError(String messages){
                // Same handling as the following callback, but the no-follower view is the one
                // shown.
                swipeRefresh.setRefreshing(false);
                listView.setVisibility(View.GONE);
                noFollowingView.setVisibility(View.GONE);
                noFollowerView.setVisibility(View.VISIBLE);
                loading = false;
                hasMore = false;
            }

            @Override
            public void onLoaded(List<ResultRow> rows, boolean more){
                loading = false;
                hasMore = more;
                items.addAll(rows);
                adapter.notifyDataSetChanged();
                swipeRefresh.setRefreshing(false);
                noFollowingView.setVisibility(View.GONE);
                noFollowerView.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(String message){
                swipeRefresh.setRefreshing(false);
                listView.setVisibility(View.GONE);
                noFollowingView.setVisibility(View.GONE);
                noFollowerView.setVisibility(View.VISIBLE);
                loading = false;
                hasMore = false;
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener(){
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState){

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount){
                System.out.println("firstVisibleItem: " + firstVisibleItem + ", visibleItemCount: " + visibleItemCount + ", totalItemCount: " + totalItemCount);
                // nearEnd is true when fewer than three rows lie past the last visible one, e.g.
                // first 10, visible 8, total 20 gives 21 > 20; with total 22 it is false.
                boolean nearEnd = firstVisibleItem + visibleItemCount + 3 > totalItemCount;

                // totalItemCount > 0 keeps this from firing on the empty list before the first
                // page arrives; loading is set before the call so the next scroll event does not
                // request the same page again.
                if(!loading && nearEnd && totalItemCount > 0 && hasMore){
                    page += 1;
                    loading = true;

                    switch(tabType){
                        case 1:
                            loader.loadFollowings(username, page);
                            break;
                        case 2:
                            loader.loadFollowers(username, page);
                            break;
                    }
                }
            }
        });
    }

    private void bindViews(){
        listView = (ListView) rootView.findViewById(R.id.listViewSocialFollowing);
        noFollowingView = (LinearLayout) rootView.findViewById(R.id.linearLayoutNoFollowing);
        noFollowerView = (LinearLayout) rootView.findViewById(R.id.linearLayoutNoFollower);
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshFollowing);
        // The list starts hidden and is shown only when a page loads.
        listView.setVisibility(View.GONE);
        // Needs context, items and tabType from initState, which onCreate has already run.
        adapter = new UserSocialAdapter(context, items, tabType, username);
        listView.setAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        LayoutInflater li = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, using the activity's inflater rather than the one passed in;
        // the framework attaches the returned root.
        rootView = li.inflate(R.layout.fragment_social, null);
        bindViews();
        // setupListeners must follow bindViews, since it uses swipeRefresh and listView and posts
        // the first load.
        setupListeners();
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        initState();
    }
}
