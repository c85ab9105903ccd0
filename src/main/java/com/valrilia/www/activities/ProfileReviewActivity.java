/*
 * Shows the reviews written by the user given in the "user_id" and "user_name" extras, loaded page
 * by page from UserDataFetcher into a ReviewAdapter. A posted runnable loads page 1,
 * pull-to-refresh clears the rows and reloads page 1, and the scroll listener requests further
 * pages. All responses come through the single ReviewsCallback, which appends rows and updates the
 * paging fields page, loading and hasMore. The activity also receives image removal and deletion
 * callbacks and photo picker results, and hands each of them to the review adapter.
 */
package com.valrilia.www.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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
import android.widget.TextView;
import android.widget.Toast;

import com.valrilia.R;
import com.valrilia.www.adapters.DeletableImageAdapter;
import com.valrilia.www.adapters.ReviewAdapter;
import com.valrilia.www.adapters.ReviewImageAdapter;
import com.valrilia.www.api2.UserDataFetcher;
import com.valrilia.www.callbacks.ReviewsCallback;
import com.valrilia.www.helpers.ConnectionHelper;
import com.valrilia.www.helpers.UserPreferences;
import com.valrilia.www.helpers.WriteReviewDialog;
import com.valrilia.www.models.SearchResult;

import java.util.ArrayList;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * The three interfaces let adapters and dialogs call back into this activity. Image removal and
 * image deletion are forwarded to reviewAdapter.
 */
public class ProfileReviewActivity extends AppCompatActivity implements ReviewImageAdapter.RemovalCallback, DeletableImageAdapter.DeleteCallback, WriteReviewDialog.AdapterCallback {
	private Toolbar toolbar;
	private int page;
	private String userId;
	private String userName;
	private List<SearchResult> reviews;
	private boolean loading;
	private boolean hasMore;
	private ListView listView;
	private TextView authorName;
	private LinearLayout emptyLayout;
	private ConnectionHelper networkChecker;
	private SwipeRefreshLayout swipeRefresh;
	private UserDataFetcher reviewRepository;
	private UserPreferences session;
	private ReviewAdapter reviewAdapter;
	/**
	 * Holds only the Uris from the most recent accepted picker result, and is refilled on each
	 * one.
	 */
	private ArrayList<Uri> selectedPhotos;

	private void setupViews() {
		reviews = new ArrayList<>();
		page = 1;
		loading = false;
		hasMore = true;
		userId = getIntent().getStringExtra("user_id");
		userName = getIntent().getStringExtra("user_name");
		swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshReviews);
		listView = (ListView) findViewById(R.id.listViewReviews);
		emptyLayout = (LinearLayout) findViewById(R.id.linearLayoutNoReview);
		reviewRepository = new UserDataFetcher(this);
		networkChecker = new ConnectionHelper(this);
		session = new UserPreferences(this);
		// The last argument is true only when the user id stored in the session equals the
		// profile's "user_id" extra.
		reviewAdapter = new ReviewAdapter(this, this.reviews, session.getUserId().equals(userId));
		listView.setAdapter(reviewAdapter);
		authorName = (TextView) findViewById(R.id.textViewAuthorName);
		// The author name shown here comes straight from the "user_name" extra, which is also sent
		// with every fetch.
		authorName.setText(userName);
		selectedPhotos = new ArrayList<>();
	}

	private void setupToolbar() {
		toolbar = (Toolbar) findViewById(R.id.toolbarUserReview);
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
	}

	private void setupListeners() {
		swipeRefresh.post(new Runnable() {

			@Override
			public void run() {
				if (networkChecker.isConnected()) {
					swipeRefresh.setRefreshing(true);
					// The runnable runs after onCreate, once the message queue reaches it, and
					// page is still 1 here.
					reviewRepository.fetchReviews(userName, userId, page);
				} else {
					networkChecker.showSnackbar();
				}
			}

		});
		// REFRESH
		swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if (networkChecker.isConnected()) {
					// page is reset and the rows are cleared so that page 1 replaces the old
					// results instead of being appended to them.
					page = 1;
					reviews.clear();
					reviewAdapter.notifyDataSetChanged();
					reviewRepository.fetchReviews(userName, userId, page);
				} else {
					swipeRefresh.setRefreshing(false);
					networkChecker.showSnackbar();
				}
			}
		});
		// LOAD MORE
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				System.out.println("firstVisibleItem: " + firstVisibleItem + ", visibleItemCount: " + visibleItemCount + ", totalItemCount: " + totalItemCount);
				// Example: with firstVisibleItem 7, visibleItemCount 5 and totalItemCount 14, the
				// sum 7 + 5 + 3 = 15 is greater than 14, so the next page is fetched. With
				// firstVisibleItem 6 the sum equals 14 and nothing happens. Paging starts once two
				// or fewer rows remain below the visible ones.
				final boolean loadMore = firstVisibleItem + visibleItemCount + 3 > totalItemCount;
				// Requiring totalItemCount > 0 keeps an empty list from triggering page 2 during
				// the first load, which does not set loading.
				if ((!loading) && (loadMore) && (totalItemCount > 0)) {
					if (hasMore) {
						page += 1;
						// loading is set before the fetch so that scroll events arriving before
						// the callback do not repeat the request.
						loading = true;
						reviewRepository.fetchReviews(userName, userId, page);
					}
				}
			}

		});
		reviewRepository.setReviewsCallback(new ReviewsCallback() {

			@Override
			public void onError(String message) {
				swipeRefresh.setRefreshing(false);
				loading = false;
				hasMore = false;
				// Only a failed first page replaces the list with the empty layout. Rows from
				// earlier pages stay when a later page fails.
				if (page == 1) {
					listView.setVisibility(View.GONE);
					emptyLayout.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onLoaded(List<SearchResult> results, boolean hasMore) {
				reviews.addAll(results);
				reviewAdapter.notifyDataSetChanged();
				listView.setVisibility(View.VISIBLE);
				emptyLayout.setVisibility(View.GONE);
				swipeRefresh.setRefreshing(false);
				loading = false;
				// The parameter hides the field, so the field is assigned through the outer
				// instance.
				ProfileReviewActivity.this.hasMore = hasMore;
			}

			@Override
			public void onFailure(String message) {
				swipeRefresh.setRefreshing(false);
				loading = false;
				hasMore = false;
				// Unlike onError, a failure leaves the list and empty layout as they are and shows
				// the message as a toast.
				Toast.makeText(ProfileReviewActivity.this, message, Toast.LENGTH_SHORT).show();
			}

		});
	}

	@Override
	public void refresh() {
	}

	@Override
	public void onImageRemoved(int photoCount, int removedIndex) {
		// photoCount and removedIndex are not used.
		reviewAdapter.onPhotoRemoved();
	}

	@Override
	public void onImageDeleted(String url) {
		// The deleted image's url is passed on so the adapter can drop that image.
		reviewAdapter.deleteReviewImage(url);
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			// A result for request code 27 carries its Uris in the "intent_path" extra. Other
			// request codes and results that are not RESULT_OK change nothing.
			case 27:
				if (resultCode == RESULT_OK) {
					final ArrayList<Uri> uris = data.getParcelableArrayListExtra("intent_path");
					// The list is cleared before copying, so only the latest result's Uris are
					// passed to the adapter.
					selectedPhotos.clear();
					for (int i = 0; i < uris.size(); i++) {
						selectedPhotos.add(uris.get(i));
					}
					reviewAdapter.addSelectedPhotos(selectedPhotos);
				}
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile_review);
		setupViews();
		setupToolbar();
		// setupListeners runs last because it uses swipeRefresh, listView, reviewRepository and
		// the other fields that setupViews assigns.
		setupListeners();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean toReturn;
		switch (item.getItemId()) {
			case android.R.id.home:
				// The up arrow finishes the activity directly and does not go through
				// onBackPressed.
				finish();
				toReturn = true;
				break;
			default:
				toReturn = super.onOptionsItemSelected(item);
		}
		return toReturn;
	}
}
