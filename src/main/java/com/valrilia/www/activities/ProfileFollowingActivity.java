/*
 * Lists the accounts that the user given in the "user_id" extra follows, with pull-to-refresh and
 * paging on scroll. onCreate sets the layout and then calls setupToolbar, setupViews and
 * setupListeners, and this order matters because the listeners read fields that setupViews
 * assigns. The first page is requested from a runnable posted to the refresh layout, and later
 * pages are requested by the scroll listener. Every response arrives through the callback set on
 * FollowManager, which appends rows to the followings list. The counters page, loading and hasMore
 * are shared by the refresh, scroll and callback code and control paging.
 */
package com.valrilia.www.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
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

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ProfileFollowingActivity extends AppCompatActivity {
	private Toolbar toolbar;
	/**
	 * Page to ask for next. A refresh resets it to 1, and only the scroll listener increases it.
	 */
	private int page;
	/**
	 * Guards the scroll listener against sending a second request before the callback for the
	 * first one has run.
	 */
	private boolean loading;
	/**
	 * Copied from each onLoaded call. Errors and failures set it to false, and only a refresh sets
	 * it back to true.
	 */
	private boolean hasMore;
	private String userId;
	private UserPreferences session;
	private UserSocialAdapter followingAdapter;
	private FollowManager followRepository;
	private ArrayList<ResultRow> followings;
	private ConnectionHelper networkChecker;
	private ListView listView;
	private LinearLayout emptyLayout;
	private SwipeRefreshLayout swipeRefresh;

	public void setupToolbar() {
		toolbar = (Toolbar) findViewById(R.id.toolbarFollowing);
		setSupportActionBar(toolbar);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayShowTitleEnabled(false);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setDisplayShowHomeEnabled(true);
		}
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		// Calligraphy wraps the context here so that its font handling covers this activity's
		// views.
		super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}

	public void setupViews() {
		page = 1;
		loading = false;
		hasMore = true;
		followings = new ArrayList<>();
		session = new UserPreferences(this);
		userId = getIntent().getStringExtra("user_id");
		networkChecker = new ConnectionHelper(this);
		followRepository = new FollowManager(this);
		listView = (ListView) findViewById(R.id.listViewFollowing);
		emptyLayout = (LinearLayout) findViewById(R.id.linearLayoutNoFollowing);
		swipeRefresh = (SwipeRefreshLayout) findViewById(
				R.id.swipeRefreshFollowing);
		/* To avoid showing empty state before data is fetched */
		listView.setVisibility(View.GONE);
		emptyLayout.setVisibility(View.GONE);
		// Each change to followings is followed by notifyDataSetChanged so that the adapter
		// redraws the list.
		followingAdapter = new UserSocialAdapter(this, followings, 4, userId);
		listView.setAdapter(followingAdapter);
	}

	public void setupListeners() {
		swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if (networkChecker.isConnected()) {
					swipeRefresh.setRefreshing(true);
					// The list is emptied before page 1 is reloaded, otherwise the refreshed page
					// would be added after the stale rows.
					followings.clear();
					followingAdapter.notifyDataSetChanged();
					/* Set the initial values first */
					page = 1;
					loading = false;
					hasMore = true;
					followRepository.loadFollowings(userId, page);
				} else {
					// When offline, the refresh spinner is turned off again and nothing is
					// requested.
					swipeRefresh.setRefreshing(false);
					networkChecker.showSnackbar();
				}
			}
		});
		// FIRT TIME DATA LOADING
		swipeRefresh.post(new Runnable() {

			@Override
			public void run() {
				// The runnable runs after onCreate has returned, when the message queue reaches
				// it. It requests page 1 because page has not been changed yet.
				if (networkChecker.isConnected()) {
					swipeRefresh.setRefreshing(true);
					followRepository.loadFollowings(userId, page);
				} else {
					networkChecker.showSnackbar();
				}
			}

		});
		// Results callback
		followRepository.setFollowingCallback(new PostsCallback() {

			@Override
			public void onError(String message) {
				swipeRefresh.setRefreshing(false);
				// The empty layout appears only if page 1 failed. A failure on a later page keeps
				// the loaded rows on screen.
				if (page == 1) {
					listView.setVisibility(View.GONE);
					emptyLayout.setVisibility(View.VISIBLE);
				}
				loading = false;
				hasMore = false;
			}

			@Override
			public void onLoaded(List<ResultRow> rows, boolean hasMore) {
				// The method parameter hasMore hides the field, so the field is reached through
				// the outer instance.
				ProfileFollowingActivity.this.loading = false;
				ProfileFollowingActivity.this.hasMore = hasMore;
				followings.addAll(rows);
				followingAdapter.notifyDataSetChanged();
				swipeRefresh.setRefreshing(false);
				// A successful response always hides the empty layout, even when it returned no
				// rows.
				emptyLayout.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onFailure(String message) {
				swipeRefresh.setRefreshing(false);
				if (page == 1) {
					listView.setVisibility(View.GONE);
					emptyLayout.setVisibility(View.VISIBLE);
				}
				loading = false;
				hasMore = false;
			}

		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				/* Debugging purposes */
				System.out.println("firstVisibleItem: " + firstVisibleItem + ", visibleItemCount: " + visibleItemCount + ", totalItemCount: " + totalItemCount);
				// Example: with firstVisibleItem 5, visibleItemCount 8 and totalItemCount 15, the
				// sum 5 + 8 + 3 = 16 is greater than 15, so more rows are fetched. With
				// firstVisibleItem 4 the sum is 15, which is not greater, so nothing is fetched. A
				// request starts when at most two rows lie below the visible ones.
				final boolean loadMore = firstVisibleItem + visibleItemCount + 3 > totalItemCount;
				// The totalItemCount > 0 check stops an empty list from raising page during the
				// first load, which does not set loading. Without it, 0 + 0 + 3 > 0 would be true.
				if ((!loading) && (loadMore) && (totalItemCount > 0)) {
					if (ProfileFollowingActivity.this.hasMore) {
						page += 1;
						// loading is set before the request so that more scroll events arriving
						// before the response cannot request the same page again.
						loading = true;
						followRepository.loadFollowings(userId, page);
					}
				}
			}

		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is inflated before the setup methods run, because they find views by id.
		setContentView(R.layout.activity_profile_following);
		setupToolbar();
		setupViews();
		setupListeners();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean toReturn;
		switch (item.getItemId()) {
			case android.R.id.home:
				// The up arrow is routed to the normal back handling.
				onBackPressed();
				toReturn = true;
				break;
			default:
				toReturn = super.onOptionsItemSelected(item);
		}
		return toReturn;
	}

}
