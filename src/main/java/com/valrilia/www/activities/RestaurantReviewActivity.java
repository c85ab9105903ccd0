/*
 * Shows a paged list of reviews for one restaurant, identified by intent extras, loading pages
 * through OutletApi2 with swipe-to-refresh and scroll-to-end paging. onCreate builds the views,
 * toolbar and listeners, then posts a first request for page 1. The ReviewsCallback appends each
 * returned page to the shared reviews list and clears the loading flag, which the scroll listener
 * checks before it raises page and asks for more. Photo picks and image removal or deletion events
 * go to the review adapter, and a keyboard visibility listener is registered in onResume and
 * released in onStop.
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
import com.valrilia.www.adapters.ReviewAdapter2;
import com.valrilia.www.adapters.ReviewImageAdapter;
import com.valrilia.www.api2.OutletApi2;
import com.valrilia.www.callbacks.ActionCallback;
import com.valrilia.www.callbacks.ReviewsCallback;
import com.valrilia.www.helpers.ConnectionHelper;
import com.valrilia.www.helpers.WriteReviewDialog;
import com.valrilia.www.models.SearchResult;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;
import net.yslibrary.android.keyboardvisibilityevent.Unregistrar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements three callback interfaces so adapters and the review dialog can report photo changes
 * back here, where they are handed on to reviewAdapter.
 */
public class RestaurantReviewActivity extends AppCompatActivity implements ReviewImageAdapter.RemovalCallback, DeletableImageAdapter.DeleteCallback, WriteReviewDialog.AdapterCallback{

    private Toolbar toolbar;
    private TextView addReviewText;
    private ListView reviewList;
    private LinearLayout noReviewLayout;
    private SwipeRefreshLayout swipeRefresh;

    private OutletApi2 reviewLoader;
    private ConnectionHelper networkChecker;
    private ReviewAdapter2 reviewAdapter;
    private Unregistrar keyboardWatcher;

    private ArrayList<Uri> photoUris;
    private ArrayList<File> photoFiles;

    private String restaurantId, restaurantName, restaurantLocation;
    private List<SearchResult> reviews;

    /**
     * page is 1-based and counts requested pages; loading blocks a second page request while one
     * is in flight; hasMore holds the last value reported by onLoaded and is cleared on any error
     * or failure.
     */
    private int page;
    private boolean loading, hasMore;

    /**
     * This stays true until the keyboard visibility callback reports the soft keyboard shown.
     */
    private Boolean keyboardHidden = true;

    /**
     * Must run before setupListeners, since the listeners use the views, loader, checker and
     * adapter created here.
     */
    private void initViews() {

        reviews = new ArrayList<>();

        page = 1;
        loading = false;
        hasMore = true;

        // These extras are passed unchanged to every loadReviews call; a missing extra arrives as
        // null.
        restaurantId = getIntent().getStringExtra("restaurant_id");
        restaurantName = getIntent().getStringExtra("restaurant_name");
        restaurantLocation = getIntent().getStringExtra("restaurant_location");

        reviewList = (ListView) findViewById(R.id.listViewReviews);
        noReviewLayout = (LinearLayout) findViewById(R.id.linearLayoutNoReview);
        addReviewText = (TextView) findViewById(R.id.textViewAddReview);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshReviews);

        reviewLoader = new OutletApi2(this);
        networkChecker = new ConnectionHelper(this);
        // The adapter is given the same reviews list that the callbacks clear and append to,
        // followed by notifyDataSetChanged.
        reviewAdapter = new ReviewAdapter2(this, reviews);

        photoUris = new ArrayList<>();
        photoFiles = new ArrayList<>();

        reviewList.setAdapter(reviewAdapter);

    }

    private void setupToolbar() {

        toolbar = (Toolbar)findViewById(R.id.toolbarRestaurantReview);
        setSupportActionBar(toolbar);

        ActionBar supportActionBar = getSupportActionBar();
        supportActionBar.setDisplayShowTitleEnabled(false);
        supportActionBar.setDisplayHomeAsUpEnabled(true);
        supportActionBar.setDisplayShowHomeEnabled(true);

    }

    private void setupAddReviewClick() {

        addReviewText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing first removes this screen from the back stack, so leaving the writing
                // screen does not return here; only the restaurant id is passed on.
                finish();
                Intent i = new Intent(RestaurantReviewActivity.this, RestaurantReviewWritingActivity.class);
                i.putExtra("restaurant_id", restaurantId);
                startActivity(i);
            }
        });

    }

    private void setupListeners() {

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh restarts from page 1 and empties the list before the request, because
                // onLoaded only appends. When offline, the spinner is stopped at once and the
                // existing list is kept.
                if(networkChecker.isConnected()) {
                    page = 1;
                    reviews.clear();
                    reviewLoader.loadReviews(restaurantName, restaurantLocation, restaurantId, page);
                    reviewAdapter.notifyDataSetChanged();
                }else {
                    swipeRefresh.setRefreshing(false);
                    networkChecker.showSnackbar();
                }
            }
        });

        reviewList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisible, int visibleCount, int totalCount) {

                System.out.println("firstVisibleItem: "+firstVisible+", visibleItemCount: "+visibleCount+", totalItemCount: "+totalCount);

                // Fetch the next page once the list is scrolled to within three items of its end
                boolean loadMore = firstVisible + visibleCount + 3 > totalCount;

                // onScroll fires many times while scrolling, so the loading flag stops page from
                // being raised more than once per request. totalCount > 0 leaves the empty list to
                // the load posted in onCreate.
                if(!loading && loadMore && totalCount > 0 && hasMore) {

                    page++;
                    loading = true;
                    reviewLoader.loadReviews(restaurantName, restaurantLocation, restaurantId, page);

                }

            }
        });

        // One callback serves the first load, refreshes and later pages alike; each response is
        // appended to whatever reviews already holds.
        reviewLoader.setReviewsCallback(new ReviewsCallback() {
            @Override
            public void onLoaded(List<SearchResult> searchResults, boolean hasMore) {
                RestaurantReviewActivity.this.swipeRefresh.setRefreshing(false);
                RestaurantReviewActivity.this.reviews.addAll(searchResults);
                RestaurantReviewActivity.this.reviewAdapter.notifyDataSetChanged();
                loading = false;
                // The server's hasMore value decides whether scrolling to the end requests another
                // page.
                RestaurantReviewActivity.this.hasMore = hasMore;
            }

            @Override
            public void onError(String message) {
                // Paging stops after an error. Only when the first page fails is the list replaced
                // by the no-review layout; a failure on a later page keeps the reviews already
                // shown.
                loading = false;
                swipeRefresh.setRefreshing(false);
                hasMore = false;
                if(page == 1) {
                    swipeRefresh.setVisibility(View.GONE);
                    reviewList.setVisibility(View.GONE);
                    noReviewLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(String message) {
                // Unlike onError, the layout is left as it is and the message is shown as a toast.
                loading = false;
                hasMore = false;
                swipeRefresh.setRefreshing(false);
                Toast.makeText(RestaurantReviewActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });

        // Whatever the outcome, the message is shown and the screen closes.
        reviewLoader.setReviewListener(new ActionCallback() {
            @Override
            public void onSuccess(String message) {
                Toast.makeText(RestaurantReviewActivity.this, message, Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void onFailure(String message) {
                Toast.makeText(RestaurantReviewActivity.this, message, Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void onError(String message) {
                Toast.makeText(RestaurantReviewActivity.this, message, Toast.LENGTH_SHORT).show();
                finish();
            }
        });

    }

    /**
     * Required by an implemented callback interface; it does nothing here.
     */
    @Override
    public void refresh() {

    }

    @Override
    public void onImageRemoved(int photoCount, int removedIndex) {
        reviewAdapter.onPhotoRemoved(photoCount, removedIndex);
    }

    @Override
    public void onImageDeleted(String photoId) {
        reviewAdapter.deleteReviewImage(photoId);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so its font settings apply to views inflated by
        // this activity.
        super.attachBaseContext(uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 27 with RESULT_OK is handled; any other result is ignored.
        switch (requestCode){
            case 27:
                if(resultCode == RESULT_OK) {

                    ArrayList<Uri> pickedUris = data.getParcelableArrayListExtra("intent_path");
                    // Cleared first so photoUris holds just the latest pick rather than adding to
                    // earlier ones.
                    photoUris.clear();

                    for (int i=0; i<pickedUris.size(); i++) {
                        photoUris.add(pickedUris.get(i));
                    }

                    reviewAdapter.addSelectedPhotos(photoUris);

                }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_restaurant_review);

        initViews();
        setupToolbar();
        setupListeners();
        setupAddReviewClick();

        // Posted to the view's queue so it runs after the layout is attached, letting the refresh
        // spinner appear. When offline, only the snackbar is shown and page stays 1.
        swipeRefresh.post(new Runnable() {
            @Override
            public void run() {
                if (networkChecker.isConnected()) {
                    swipeRefresh.setRefreshing(true);
                    reviewLoader.loadReviews(restaurantName, restaurantLocation, restaurantId, page);
                }else {
                    networkChecker.showSnackbar();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up button just closes this screen and does not start any parent activity.
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        // A new watcher is created on every resume, and the current one gets unregister() in onStop.
        keyboardWatcher = KeyboardVisibilityEvent.registerEventListener(this, new KeyboardVisibilityEventListener() {
            @Override
            public void onVisibilityChanged(boolean isShowing) {
                if (isShowing) {
                    keyboardHidden = false;
                } else {
                    keyboardHidden = true;
                }
            }
        });
        super.onResume();
    }

    @Override
    protected void onStop() {
        // Releases the watcher stored by the latest onResume.
        keyboardWatcher.unregister();
        super.onStop();
    }
}
