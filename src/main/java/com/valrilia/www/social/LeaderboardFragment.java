/*
 * Shows a leaderboard list whose source is picked by the "tab_type" argument: 1 loads through
 * loadLeaderboard, 2 through loadMonthLeaderboard, and anything else loads nothing. Listeners are
 * registered on the UserAccountManager before the first load is posted. Both that first load and
 * pull-to-refresh check connectivity first. Results replace the list contents and stop the refresh
 * indicator; error and failure callbacks only stop the indicator.
 */
package com.valrilia.www.social;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valrilia.R;
import com.valrilia.www.adapters.LeaderboardAdapter;
import com.valrilia.www.api2.UserAccountManager;
import com.valrilia.www.callbacks.EmptyMarker;
import com.valrilia.www.callbacks.ListCallback;
import com.valrilia.www.callbacks.OutletListCallback;
import com.valrilia.www.helpers.ConnectionHelper;
import com.valrilia.www.helpers.UserPreferences;
import com.valrilia.www.models.Filter2;
import com.valrilia.www.models.Outlet;

import java.util.ArrayList;
import java.util.List;

public class LeaderboardFragment extends Fragment {

    private int tabType;
    private View view;
    private LinearLayout noLeaderboardLayout, columnNameLayout;
    private TextView columnNameView, columnSecondView;
    private ListView listView;
    private EmptyMarker tabListener;
    /**
     * The adapter holds this same list, so results must be copied into it rather than assigned as
     * a new list.
     */
    private List<Filter2> entries;
    private LeaderboardAdapter adapter;
    private String userId = "";
    private SwipeRefreshLayout refreshLayout;
    private ConnectionHelper connectionChecker;
    private UserAccountManager loader;

    public LeaderboardFragment(){}

    /**
     * Creates the helpers and the adapter and reads the tab type and user id. It must run before
     * setListeners, which uses the loader and the refresh layout.
     */
    private void bindViews(){

        connectionChecker = new ConnectionHelper(getActivity());
        loader = new UserAccountManager(getActivity());

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLeaderboard);
        listView = (ListView) view.findViewById(R.id.listViewLeaderboard);
        columnNameLayout = (LinearLayout) view.findViewById(R.id.linearLayoutColumnName);
        noLeaderboardLayout = (LinearLayout) view.findViewById(R.id.linearLayoutNoLeaderboard);
        columnNameView = (TextView) view.findViewById(R.id.textViewColumnName);
        columnSecondView = (TextView) view.findViewById(R.id.textViewColumnSecond);

        // Requires arguments to be set. A missing "tab_type" reads as 0, which matches no case and
        // loads nothing.
        tabType = getArguments().getInt("tab_type");
        userId = new UserPreferences(getActivity()).getUserId();

        entries = new ArrayList<>();
        adapter = new LeaderboardAdapter(getActivity(), entries);
        listView.setAdapter(adapter);

    }

    private void setListeners(){

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // When offline, the refresh indicator is stopped and a snackbar is shown.
                if(connectionChecker.isConnected()) {

                    switch (tabType) {

                        case 1:
                            loader.loadLeaderboard();

                            break;
                        case 2:
                            loader.loadMonthLeaderboard();
                            break;
                        default:
                            break;

                    }

                }else{
                    refreshLayout.setRefreshing(false);
                    connectionChecker.showSnackbar();
                }
            }
        });

        loader.setLeaderboardListener(new ListCallback() {
            @Override
            public void onLoaded(List<Filter2> list) {

                // Clear followed by addAll replaces the old entries in place; an empty result
                // leaves an empty list.
                entries.clear();
                entries.addAll(list);
                adapter.notifyDataSetChanged();

                // Stops the indicator whether it was started by a swipe or by the first posted
                // load.
                refreshLayout.setRefreshing(false);

            }
        });

        // The leaderboard loads report their failures to the history listener.
        loader.setHistoryListener(new OutletListCallback() {
            @Override
            public void onLoaded(List<Outlet> outlets) {
            }

            @Override
            public void onError(String message) {
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onFailure(String message) {
                refreshLayout.setRefreshing(false);
            }
        });

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_leaderboard, container, false);

        bindViews();
        setListeners();

        // Posted so that the first load and the refresh indicator run once the view is attached,
        // after setListeners has registered the callbacks.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {

                if(connectionChecker.isConnected()) {

                    refreshLayout.setRefreshing(true);

                    // Uses the same tab mapping as onRefresh; both switches must change together
                    // if a tab type is added.
                    switch (tabType) {

                        case 1:
                            loader.loadLeaderboard();

                            break;
                        case 2:
                            loader.loadMonthLeaderboard();
                            break;
                        default:
                            break;

                    }
                }else{
                    connectionChecker.showSnackbar();
                }
            }
        });

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        tabListener = null;
    }
}
