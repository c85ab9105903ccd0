/*
 * Shows a paged, filterable feed of news posts, with pull-to-refresh and loading of further pages
 * as the user nears the end. Pages come from a post loader whose callbacks append to one list. The
 * fields page, isLoading, hasMore and resetPending keep requests and answers in step. Changing or
 * clearing the filters sets page back to 1 and marks the list for reset, so it is emptied only
 * when the next answer arrives. An answer to a page asked for before the change is dropped, and
 * the new first page is requested instead. A notification deep link can open a single post on top,
 * and then back also starts the splash screen.
 */
package com.valrilia.www.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Switch;

import com.valrilia.R;
import com.valrilia.www.adapters.NewsAdapter;
import com.valrilia.www.helpers.ConnectionHelper;
import com.valrilia.www.helpers.FilterDialog;
import com.valrilia.www.helpers.DeepLinkReader;
import com.valrilia.www.models.Category;
import com.valrilia.www.models.Place;
import com.valrilia.www.api2.PostLoader;
import com.valrilia.www.views.BottomSheetListView;

import java.util.ArrayList;
import java.util.List;

public class NewsAndEventsActivity extends AppCompatActivity implements FilterDialog.FilterCallback {
    private AppCompatImageView expandIcon;
    private AppCompatImageView expandFirstIcon;
    private LinearLayout priceRangeLayout;
    private LinearLayout firstLayout;
    private LinearLayout firstExpandedLayout;
    private BottomSheetListView firstNavListView;
    private AppCompatEditText firstSearchEdit;
    private AppCompatTextView doneText;
    private AppCompatTextView cancelText;
    private Switch openNowSwitch;
    private LinearLayout openNowLayout;
    private AppCompatTextView titleText;
    private AppCompatTextView firstTitleText;
    private ArrayList<Category> filterOptions;
    private List<String> filterNames;
    private FilterDialog filterHelper;
    private List<Place> newsList;
    /**
     * Page number sent with the next request: 1 for a fresh list, and incremented before each
     * scroll load.
     */
    private int page;
    /**
     * True only while a scroll-triggered load is out. The first load, refreshes and filter loads
     * all leave it false.
     */
    private boolean isLoading;
    /**
     * Set false when a message ends paging, which stops scroll loads until an answer with
     * more=true arrives. A refresh does not reset it.
     */
    private boolean hasMore;
    private PostLoader newsService;
    private ConnectionHelper connectionHelper;
    private DeepLinkReader deepLinkReader;
    private Toolbar toolbar;
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;
    private NewsAdapter newsAdapter;
    private LinearLayout noNewsLayout;
    private LinearLayoutManager layoutManager;
    private AppCompatTextView typeText;
    private AppCompatTextView locationText;
    private LinearLayout locationLayout;
    private AppCompatImageView locationIcon;
    private LinearLayout typeLayout;
    private AppCompatImageView typeIcon;
    private LinearLayout clearLayout;
    private String notificationNewsId;
    /**
     * Set from the deep link. When true, back also starts the splash screen.
     */
    private boolean openedFromNotification;
    private Dialog filterDialog;
    /**
     * An empty string means no location filter, and it is sent as it is with every page request.
     * The type filter below follows the same rule.
     */
    private String locationFilter = "";
    private String typeFilter = "";
    // When set, the current list is cleared as soon as the next result arrives
    private boolean resetPending = false;

    /**
     * The type and location chips open the filter dialog with different first arguments. Clear
     * removes both filters and reloads the first page unless a scroll load is already out; in that
     * case that load's answer requests the first page.
     */
    private void initFilterListeners() {
        typeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filterHelper.show(2, false);
            }
        });
        locationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filterHelper.show(1, false);
            }
        });
        clearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetFilters();
                filterHelper.reset();
                if (!isLoading) {
                    newsService.loadPosts(page, typeFilter, locationFilter);
                }
            }
        });
    }

    private void initBottomSheet() {
        // The sheet layout is inflated without a parent, and its views are looked up inside it
        // rather than in the activity layout.
        View view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.bottom_sheet_filter, null);
        filterDialog = new BottomSheetDialog(this);
        // ADJUST_RESIZE makes the sheet resize instead of being covered when the keyboard opens
        // for the search field.
        filterDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        expandIcon = (AppCompatImageView) view.findViewById(R.id.imageViewExpand);
        expandFirstIcon = (AppCompatImageView) view.findViewById(R.id.imageViewExpandFirst);
        priceRangeLayout = (LinearLayout) view.findViewById(R.id.linearLayoutPriceRange);
        firstLayout = (LinearLayout) view.findViewById(R.id.linearLayoutFirst);
        firstExpandedLayout = (LinearLayout) view.findViewById(R.id.linearLayoutFirstExpanded);
        firstNavListView = (BottomSheetListView) view.findViewById(R.id.listViewFirstNav);
        firstSearchEdit = (AppCompatEditText) view.findViewById(R.id.editTextFirstSearch);
        doneText = (AppCompatTextView) view.findViewById(R.id.textViewDone);
        cancelText = (AppCompatTextView) view.findViewById(R.id.textViewCancel);
        openNowSwitch = (Switch) view.findViewById(R.id.switchOpenNow);
        openNowLayout = (LinearLayout) view.findViewById(R.id.linearLayoutOpenNow);
        titleText = (AppCompatTextView) view.findViewById(R.id.textViewTitle);
        firstTitleText = (AppCompatTextView) view.findViewById(R.id.textViewFirstTitle);
        filterOptions = new ArrayList<>();
        filterNames = new ArrayList<>();
        filterDialog.setContentView(view);
    }

    /**
     * Sets the paging state to a fresh start: page 1, nothing loading, and more pages assumed. It
     * gives the adapter the list that the callbacks fill. Must run before initListeners and
     * initFilterListeners, which use these views and fields.
     */
    private void initViews() {
        newsList = new ArrayList<>();
        page = 1;
        isLoading = false;
        hasMore = true;
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshNews);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerViewNews);
        noNewsLayout = (LinearLayout) findViewById(R.id.linearLayoutNoNews);
        newsService = new PostLoader(this);
        connectionHelper = new ConnectionHelper(this);
        newsAdapter = new NewsAdapter(this, newsList, 1);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(newsAdapter);
        filterHelper = new FilterDialog(this, "RAMADAN");
        typeText = (AppCompatTextView) findViewById(R.id.textViewTypeTop);
        locationText = (AppCompatTextView) findViewById(R.id.textViewLocTagTop);
        locationLayout = (LinearLayout) findViewById(R.id.linearLayoutLocTagTop);
        locationIcon = (AppCompatImageView) findViewById(R.id.appCompatImageViewLocTagTop);
        typeLayout = (LinearLayout) findViewById(R.id.linearLayoutTypeTop);
        typeIcon = (AppCompatImageView) findViewById(R.id.appCompatImageViewTypeTop);
        clearLayout = (LinearLayout) findViewById(R.id.linearLayoutClear);
        String typeLabel = getString(R.string.type_scoop);
        String locationLabel = getString(R.string.location);
        // The default chip labels are lowercased, the same form that resetFilters restores.
        typeText.setText(typeLabel.toLowerCase());
        locationText.setText(locationLabel.toLowerCase());
    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbarNews);
        setSupportActionBar(toolbar);
        ActionBar supportActionBar = getSupportActionBar();
        // The title is hidden. The up arrow arrives as android.R.id.home in onOptionsItemSelected,
        // which finishes the screen.
        supportActionBar.setDisplayShowTitleEnabled(false);
        supportActionBar.setDisplayHomeAsUpEnabled(true);
        supportActionBar.setHomeButtonEnabled(true);
    }

    private void initListeners() {
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (connectionHelper.isConnected()) {
                    page = 1;
                    newsList.clear();
                    newsAdapter.notifyDataSetChanged();
                    newsService.loadPosts(page, typeFilter, locationFilter);
                } else {
                    swipeRefresh.setRefreshing(false);
                    connectionHelper.showSnackbar();
                }
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                // Only downward scrolls can trigger a load.
                if (dy > 0) {
                    int visibleCount = layoutManager.getChildCount();
                    int totalCount = layoutManager.getItemCount();
                    // Load the next page when the end of the list is within three items
                    boolean nearEnd = visibleCount + layoutManager.findFirstVisibleItemPosition() + 3 > totalCount;
                    // totalCount > 0 keeps an empty list from triggering loads, and isLoading
                    // stops a second request while one is out.
                    if (!isLoading && nearEnd && totalCount > 0 && hasMore) {
                        page++;
                        isLoading = true;
                        newsService.loadPosts(page, typeFilter, locationFilter);
                    }
                }
            }
        });
        newsService.setListCallback(new PostLoader.PostListCallback() {
            @Override
            public void onMessage(String message) {
                // A stale answer is dropped here without touching the list or the spinner.
                if (askedBeforeTheFiltersChanged()) {
                    return;
                }
                if (resetPending) {
                    newsList.clear();
                    newsAdapter.notifyDataSetChanged();
                    resetPending = false;
                }
                swipeRefresh.setRefreshing(false);
                isLoading = false;
                // A message ends paging, so no further scroll loads happen until an answer reports
                // more posts.
                hasMore = false;
                // The empty view is shown only for a first page. A message on a later page keeps
                // the posts already listed.
                if (page == 1) {
                    recyclerView.setVisibility(View.GONE);
                    noNewsLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPostList(List<Place> list) {
                // Page 1 sends its sponsored posts first, so a pending reset clears the list here.
                if (resetPending) {
                    newsList.clear();
                    resetPending = false;
                }
                // Only onPostListWithMore and onMessage stop the spinner and clear isLoading; this
                // path only adds posts.
                newsList.addAll(list);
                newsAdapter.notifyDataSetChanged();
            }

            @Override
            public void onPostListWithMore(List<Place> list, boolean more) {
                if (askedBeforeTheFiltersChanged()) {
                    return;
                }
                if (resetPending) {
                    newsList.clear();
                    newsAdapter.notifyDataSetChanged();
                    resetPending = false;
                }
                newsList.addAll(list);
                newsAdapter.notifyDataSetChanged();
                swipeRefresh.setRefreshing(false);
                isLoading = false;
                // hasMore follows the server's flag, so a page with more=false stops scroll loads.
                hasMore = more;
                // Brings the list back if an earlier first-page message had hidden it behind the
                // empty view.
                if (recyclerView.getVisibility() == View.GONE) {
                    recyclerView.setVisibility(View.VISIBLE);
                    noNewsLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Reads the launching deep link. Result code 1 sets openedFromNotification and takes the post
     * id, which opens the single-post screen on top of this one.
     */
    private void handleNotification() {
        deepLinkReader = new DeepLinkReader(this);
        if (deepLinkReader.getResultCode() == 1) {
            openedFromNotification = true;
            notificationNewsId = deepLinkReader.getLinkId();
        } else {
            openedFromNotification = false;
        }
        // notificationNewsId is only assigned in the branch above, so it stays null otherwise and
        // nothing extra opens.
        if (notificationNewsId != null) {
            Intent intent = new Intent(this, SingleNewsActivity.class);
            intent.putExtra("news_id", notificationNewsId);
            startActivity(intent);
        }
    }

    /**
     * An answer to a next page asked for before the filters changed is dropped, and the new
     * filters' first page is asked for in its place.
     */
    private boolean askedBeforeTheFiltersChanged() {
        // Example: scrolling asked for page 2, and then a filter set page to 1 and resetPending.
        // When page 2's answer arrives it is dropped, isLoading is cleared and page 1 is requested
        // with the new filters. That answer passes this check, because isLoading is now false, and
        // it clears the list.
        if (resetPending && isLoading) {
            isLoading = false;
            newsService.loadPosts(page, typeFilter, locationFilter);
            return true;
        }
        return false;
    }

    /**
     * Restores the default chip look and empties both filters. Setting page 1 and resetPending
     * makes the next answer replace the list rather than append to it. It requests nothing itself.
     */
    private void resetFilters() {
        typeText.setText(getResources().getString(R.string.type_scoop).toLowerCase());
        locationText.setText(getResources().getString(R.string.location).toLowerCase());
        typeLayout.setBackgroundResource(R.drawable.rating_rounded_corner_ash);
        locationLayout.setBackgroundResource(R.drawable.rating_rounded_corner_ash);
        typeIcon.setVisibility(View.GONE);
        locationIcon.setVisibility(View.GONE);
        clearLayout.setVisibility(View.GONE);
        locationFilter = "";
        typeFilter = "";
        page = 1;
        resetPending = true;
    }

    @Override
    public void onFilterApplied(String locationId, String locationName, String filterTag, String type, boolean openNow) {
        // Marks the list for replacement rather than clearing it now, so the old posts stay
        // visible until the filtered answer arrives.
        resetPending = true;
        page = 1;
        clearLayout.setVisibility(View.VISIBLE);
        // An empty id keeps the previous location filter rather than clearing it; only
        // resetFilters clears it. The type check below works the same way.
        if (!locationId.equals("")) {
            locationFilter = locationId;
        }
        if (!type.equals("")) {
            typeFilter = type;
        }
        // While a next page is loading, its answer asks for this page instead.
        if (!isLoading) {
            newsService.loadPosts(page, typeFilter, locationFilter);
        }
        if (!locationName.equals("")) {
            locationText.setText(locationName.toLowerCase());
            locationLayout.setBackgroundResource(R.drawable.rating_rounded_corner_accent);
            locationIcon.setVisibility(View.VISIBLE);
        }
        if (!type.equals("")) {
            // The value "buy" gets a readable label, shown as "buy 1 get 1". Other types are shown
            // lowercased as sent.
            if (type.equals("buy")) {
                typeText.setText("Buy 1 Get 1".toLowerCase());
            } else {
                typeText.setText(type.toLowerCase());
            }
            typeLayout.setBackgroundResource(R.drawable.rating_rounded_corner_accent);
            typeIcon.setVisibility(View.VISIBLE);
        }
        // When neither filter was given, the clear chip is hidden again after being shown above.
        if (locationId.equals("") && type.equals("")) {
            clearLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void attachBaseContext(Context context) {
        // Wraps the base context with the Calligraphy context wrapper, so the library's font
        // handling applies here.
        super.attachBaseContext(uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper.wrap(context));
    }

    @Override
    public void onBackPressed() {
        // super finishes this screen as usual. When it was opened from a notification, the splash
        // screen is started after it.
        if (openedFromNotification) {
            super.onBackPressed();
            startActivity(new Intent(this, SplashActivity.class));
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_and_events);
        initViews();
        initToolbar();
        initListeners();
        initFilterListeners();
        handleNotification();
        initBottomSheet();
        // Posted to the view's queue, so the spinner is set and the first page requested once the
        // view is attached. When offline, only the snackbar shows.
        swipeRefresh.post(new Runnable() {
            @Override
            public void run() {
                if (connectionHelper.isConnected()) {
                    swipeRefresh.setRefreshing(true);
                    newsService.loadPosts(page, typeFilter, locationFilter);
                } else {
                    connectionHelper.showSnackbar();
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_filter, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes the screen and reports the item as handled. The filter action opens the
        // filter dialog and, like every other item, returns the superclass's result.
        boolean handled;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                handled = true;
                break;
            case R.id.action_filter:
                filterHelper.show(0, false);
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
