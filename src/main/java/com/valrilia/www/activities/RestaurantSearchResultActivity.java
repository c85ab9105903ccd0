/*
 * Shows a paged list of restaurant venues for the search kind named by the launching intent's
 * search_type extra, and lets tag and nearby searches be narrowed by open-now, price and location
 * or food-type filters. onCreate binds views, installs listeners and the paged callback, reads the
 * extras, then requests page 1 through OutletApi. Each response reaches the PagedCallback, which
 * fills the restaurants list shared with the adapter. Scrolling near the end requests the next
 * page. A filter change resets pageNumber to 1 and sets refreshRequested, so the next response
 * replaces the list instead of appending.
 */
package com.valrilia.www.activities;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valrilia.R;
import com.valrilia.www.adapters.RestaurantAdapter;
import com.valrilia.www.api2.OutletApi;
import com.valrilia.www.callbacks.PagedCallback;
import com.valrilia.www.helpers.ConnectionHelper;
import com.valrilia.www.helpers.FilterDialog;
import com.valrilia.www.models.Venue;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives filter choices from FilterDialog through onFilterApplied, which it implements.
 */
public class RestaurantSearchResultActivity extends AppCompatActivity implements FilterDialog.FilterCallback{
    private Toolbar toolbar;

    private TextView resultNumberView;
    private TextView resultTitleView;
    private ProgressBar loadingProgressBar;
    private LinearLayout noDataLayout;
    private TextView searchAgainView;
    private RecyclerView resultsRecyclerView;
    private LinearLayout bottomSheetLayout;
    private AppCompatTextView priceRangeView;
    private AppCompatTextView locTagView;
    private AppCompatTextView openNowView;

    private LinearLayout topBarFilterLayout;
    private LinearLayout locTagLayout;
    private LinearLayout priceRangeLayout;
    private LinearLayout clearLayout;
    private AppCompatImageView locTagImageView;
    private AppCompatImageView priceRangeImageView;

    /**
     * Backing list shared with the adapter; callbacks append to it or clear it in place, so it
     * must stay the same instance the adapter was built with.
     */
    private List<Venue> restaurants;
    private ArrayList<Venue> restaurantList;
    private LinearLayoutManager layoutManager;
    private RestaurantAdapter adapter;
    private ConnectionHelper connectionChecker;

    private OutletApi searchService;

    private String searchQuery;
    /**
     * Location filter; for tag searches onFilterApplied overwrites it with the chosen tag id, and
     * resetFilters clears it to empty.
     */
    private String locationId = "";
    /**
     * Minimum price level chosen in the filter dialog, empty when unset.
     */
    private String priceFilter = "";
    /**
     * Set when a filter change starts a fresh page-1 request; the next onPageLoaded or onError
     * clears restaurants before using the response, then resets it to false.
     */
    private Boolean refreshRequested = false;
    private Boolean openNowFilter = false;
    /**
     * Value of the search_type extra; it picks which OutletApi load method runs and whether the
     * filter bar and menu appear, and only tag and nearby searches are filterable.
     */
    private String searchType;
    private String pendingSearchType;
    /**
     * Food type id used only by nearby searches, taken from the dialog's tag id.
     */
    private String foodTypeFilter = "";
    private String searchQueryTagId, searchQueryEntityId;

    /**
     * Page requested last; starts at 1 and grows by one per scroll-triggered request.
     */
    private int pageNumber, defaultPageSize = 3;
    /**
     * isLoading is true from a request until a callback arrives; hasMorePages comes from the last
     * loaded page and is forced false on errors, which stops scroll paging.
     */
    private boolean isLoading, hasMorePages;
    private int visibleItemCount, totalItemCount, pastVisibleItems;
    /**
     * Search coordinates from the intent, passed to the load calls and used to compute each
     * venue's distance.
     */
    private Double latitude, longitude;

    private FilterDialog filterDialog;

    /**
     * Hides the title and shows the up arrow, whose click onOptionsItemSelected handles with
     * finish(). getSupportActionBar is used without a null check, so the layout must contain the
     * toolbarSearch toolbar.
     */
    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbarSearch);
        setSupportActionBar(toolbar);
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
    }

    /**
     * Looks up views and creates the helpers and paging state; it must run before setupCallbacks
     * and readIntentExtras, which use searchService, the recycler view and locTagView.
     */
    private void bindViews() {
        resultNumberView = (TextView) findViewById(R.id.textViewSearchResultNumber);
        resultTitleView = (TextView) findViewById(R.id.textViewSearchResultTitle);
        loadingProgressBar = (ProgressBar) findViewById(R.id.progressBarSearchLoading);
        noDataLayout = (LinearLayout) findViewById(R.id.linearLayoutNoSearchData);
        searchAgainView = (TextView) findViewById(R.id.textViewSearchAgainFromSearch);
        resultsRecyclerView = (RecyclerView) findViewById(R.id.recyclerViewRestaurantsInSearch);

        connectionChecker = new ConnectionHelper(this);
        restaurants = new ArrayList<>();
        restaurantList = new ArrayList<>();
        layoutManager = new LinearLayoutManager(this);
        searchService = new OutletApi(this);
        pendingSearchType = "";
        searchType = "";

        // Paging starts at page 1 with no load in flight and no known further pages until the
        // first response arrives.
        pageNumber = 1;
        isLoading = false;
        hasMorePages = false;
        visibleItemCount = 0;
        totalItemCount = 0;
        pastVisibleItems = 0;

        bottomSheetLayout = (LinearLayout) findViewById(R.id.linearLayoutBottomSheet);
        openNowView = (AppCompatTextView) findViewById(R.id.textViewOpenNowTop);
        priceRangeView = (AppCompatTextView) findViewById(R.id.textViewPriceRangeTop);
        locTagView = (AppCompatTextView) findViewById(R.id.textViewLocTagTop);
        clearLayout = (LinearLayout) findViewById(R.id.linearLayoutClear);

        topBarFilterLayout = (LinearLayout) findViewById(R.id.linearLayoutTopBarFilter);
        locTagLayout = (LinearLayout) findViewById(R.id.linearLayoutLocTagTop);
        priceRangeLayout = (LinearLayout) findViewById(R.id.linearLayoutPriceRangeTop);
        locTagImageView = (AppCompatImageView) findViewById(R.id.imageViewLocTagTop);
        priceRangeImageView = (AppCompatImageView) findViewById(R.id.imageViewPriceRangeTop);

        openNowView.setText(getResources().getString(R.string.open_now).toLowerCase());

        resultsRecyclerView.setLayoutManager(layoutManager);
        // The adapter is handed the restaurants list itself, so later changes only need
        // notifyDataSetChanged.
        adapter = new RestaurantAdapter(restaurants, this);
        resultsRecyclerView.setAdapter(adapter);
    }

    private void setupClickListeners() {
        searchAgainView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the activity returns the user to the screen that launched the search.
                finish();
            }
        });

        openNowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the open-now chip; turning it on always shows the clear button, while
                // turning it off hides that button only when location and price filters are both
                // empty.
                if(!openNowFilter) {
                    openNowView.setBackgroundResource(R.drawable.rating_rounded_corner_accent);
                    openNowFilter = true;
                    if(clearLayout.getVisibility()==View.GONE) {
                        clearLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    openNowView.setBackgroundResource(R.drawable.rating_rounded_corner_ash);
                    openNowFilter = false;
                    if(locationId.equals("")&&priceFilter.equals(""))
                        clearLayout.setVisibility(View.GONE);
                }

                // A toggle restarts from page 1, but only tag and nearby searches are reloaded
                // here.
                pageNumber = 1;
                isLoading = true;
                if(searchType.equals("in_a_tag_restaurant_searching")) {
                    searchService.loadOutletsByTag(searchQueryTagId, locationId, latitude, longitude, priceFilter, pageNumber, openNowFilter);
                } else if(searchType.equals("nearby_restaurant_searching")) {
                    searchService.loadNearbyOutlets(latitude, longitude, pageNumber, foodTypeFilter, priceFilter, openNowFilter);
                }

                // Marks the pending response as a refresh so the callback clears the old list
                // first.
                refreshRequested = true;
            }
        });

        priceRangeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The price chip opens the dialog with argument 2 and the location or food-type
                // chip with 1, each passing the current open-now state.
                filterDialog.show(2, openNowFilter);
            }
        });

        locTagLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterDialog.show(1, openNowFilter);
            }
        });

        clearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both resets run first, so the reload below uses empty filters, page 1 and
                // refreshRequested already set.
                filterDialog.reset();
                resetFilters();
                if(searchType.equals("in_a_tag_restaurant_searching")) {
                    searchService.loadOutletsByTag(searchQueryTagId, locationId, latitude, longitude, priceFilter, pageNumber, openNowFilter);
                } else if(searchType.equals("nearby_restaurant_searching")) {
                    searchService.loadNearbyOutlets(latitude, longitude, pageNumber, foodTypeFilter, priceFilter, openNowFilter);
                }
            }
        });
    }

    /**
     * Restores chip labels and grey backgrounds, hides the check icons and the clear button, and
     * clears every filter value. It also sets page 1, isLoading and refreshRequested, so a load
     * request must follow, as the clear button's handler does, or scroll paging stays blocked.
     */
    private void resetFilters() {
        priceRangeView.setText(R.string.price_range_top);
        // The second chip label depends on search type: location for tag searches, food type for
        // nearby searches.
        if(searchType.equals("in_a_tag_restaurant_searching")) {
            locTagView.setText(getResources().getString(R.string.location).toLowerCase());
        } else if(searchType.equals("nearby_restaurant_searching")) {
            locTagView.setText(getResources().getString(R.string.food_type).toLowerCase());
        }

        openNowView.setBackgroundResource(R.drawable.rating_rounded_corner_ash);
        priceRangeLayout.setBackgroundResource(R.drawable.rating_rounded_corner_ash);
        locTagLayout.setBackgroundResource(R.drawable.rating_rounded_corner_ash);
        priceRangeImageView.setVisibility(View.GONE);
        locTagImageView.setVisibility(View.GONE);
        clearLayout.setVisibility(View.GONE);

        locationId = "";
        foodTypeFilter = "";
        openNowFilter = false;
        priceFilter = "";
        pageNumber = 1;
        isLoading = true;
        refreshRequested = true;
    }

    private void setupCallbacks() {
        // One listener serves every request, so each callback relies on refreshRequested to decide
        // between replacing and appending.
        searchService.setOutletListener(new PagedCallback() {
            @Override
            public void onError(String error) {
                // Clears the list only if this response answered a refresh; otherwise pages
                // already shown stay and only paging stops. The empty state appears just when no
                // venues remain.
                isLoading = false;

                if(refreshRequested) {
                    restaurants.clear();
                    refreshRequested = false;
                }

                hasMorePages = false;

                if(restaurants.size() == 0) {
                    resultsRecyclerView.setVisibility(View.GONE);
                    loadingProgressBar.setVisibility(View.GONE);
                    noDataLayout.setVisibility(View.VISIBLE);

                    if(searchType.equals("in_a_tag_restaurant_searching") || searchType.equals("nearby_restaurant_searching")) {
                        // The count label is forced to zero only for the two filterable search
                        // kinds.
                        resultNumberView.setText("0 results for");
                    }
                }
            }

            @Override
            public void onPageLoaded(List<Venue> results, int totalResultNumber, boolean hasMorePages) {
                isLoading = false;
                RestaurantSearchResultActivity.this.hasMorePages = hasMorePages;

                if(refreshRequested) {
                    restaurants.clear();
                    refreshRequested = false;
                }

                restaurants.addAll(results);
                adapter.notifyDataSetChanged();
                // Recomputes distances for every venue, earlier pages included, against the search
                // coordinates, then notifies the adapter again.
                updateDistances();

                resultsRecyclerView.setVisibility(View.VISIBLE);
                noDataLayout.setVisibility(View.GONE);
                loadingProgressBar.setVisibility(View.GONE);

                resultNumberView.setText(String.valueOf(totalResultNumber) + " results for");
                resultTitleView.setText(searchQuery);

                // An empty response after a refresh leaves nothing to show, so the empty state
                // replaces the list.
                if(restaurants.size() == 0) {
                    resultsRecyclerView.setVisibility(View.GONE);
                    loadingProgressBar.setVisibility(View.GONE);
                    noDataLayout.setVisibility(View.VISIBLE);
                    if(searchType.equals("in_a_tag_restaurant_searching") || searchType.equals("nearby_restaurant_searching")) {
                        resultNumberView.setText("0 results for");
                    }
                }
            }

            @Override
            public void onFailure(String error) {
                isLoading = false;
                hasMorePages = false;

                resultsRecyclerView.setVisibility(View.GONE);
                loadingProgressBar.setVisibility(View.GONE);
                noDataLayout.setVisibility(View.VISIBLE);
                if(searchType.equals("in_a_tag_restaurant_searching") || searchType.equals("nearby_restaurant_searching")) {
                    resultNumberView.setText("0 results for");
                }
            }
        });

        // Checks for a next page only on downward scrolls (dy > 0), reading the counts from the
        // linear layout manager.
        resultsRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if(dy>0) {
                    visibleItemCount = layoutManager.getChildCount();
                    totalItemCount = layoutManager.getItemCount();
                    pastVisibleItems = layoutManager.findFirstVisibleItemPosition();

                    System.out.println("pastVisiblesItems: "+pastVisibleItems+", visibleItemCount: "+
                            visibleItemCount+", totalItemCount: "+totalItemCount);

                    // Load the next page once the list is scrolled to within 3 items of its end
                    if(!isLoading&&(pastVisibleItems+visibleItemCount+3>totalItemCount)&&
                            totalItemCount>0&&hasMorePages) {
                        // Example: first visible index 5, 3 visible, 10 total gives 5+3+3=11>10,
                        // so the next page is requested.
                        int requestKind = -1;
                        // pageNumber is raised and isLoading set before the request, so later
                        // scroll events cannot start a second request for the same page.
                        pageNumber++;
                        isLoading = true;

                        // Maps the search type to a request kind; an unknown type keeps -1 and
                        // falls to the free-text searchOutlets call, matching the default branch
                        // in onCreate.
                        switch(searchType) {
                            case "in_a_location_restaurant_searching":
                                requestKind = 1;
                                break;
                            case "in_an_entity_restaurant_searching":
                                requestKind = 3;
                                break;
                            case "in_a_tag_restaurant_searching":
                                requestKind = 2;
                                break;
                            case "nearby_restaurant_searching":
                                requestKind = 0;
                                break;
                            default:
                                break;
                        }

                        switch(requestKind) {
                            case 1:
                                searchService.loadOutletsByLocation(locationId, latitude, longitude, pageNumber);
                                break;
                            case 2:
                                searchService.loadOutletsByTag(searchQueryTagId, locationId, latitude, longitude, priceFilter, pageNumber, openNowFilter);
                                break;
                            case 3:
                                searchService.loadOutletsByEntity(searchQueryEntityId, locationId, latitude, longitude, pageNumber);
                                break;
                            case 0:
                                searchService.loadNearbyOutlets(latitude, longitude, pageNumber, foodTypeFilter, priceFilter, openNowFilter);
                                break;
                            default:
                                searchService.searchOutlets(searchQuery, locationId, latitude, longitude, pageNumber);
                        }
                    }
                }
            }
        });
    }

    /**
     * Reads search_type and the extras that type needs. Every branch reads coordinates with 1000
     * as the fallback when the extra is absent. Nearby searches set a fixed query label and an
     * empty location. Tag searches also read a tag id, and entity searches an entity id.
     */
    private void readIntentExtras() {
        searchType = getIntent().getStringExtra("search_type");
        switch(searchType) {
            case "nearby_restaurant_searching":
                searchQuery = "NEARBY";
                locationId = "";
                latitude = getIntent().getDoubleExtra("search_latitude", 1000);
                longitude = getIntent().getDoubleExtra("search_longitude", 1000);
                break;

            case "in_a_tag_restaurant_searching":
                searchQuery = getIntent().getStringExtra("search_query");
                searchQueryTagId = getIntent().getStringExtra("search_query_tag_id");
                locationId = getIntent().getStringExtra("search_location_id");
                latitude = getIntent().getDoubleExtra("search_latitude", 1000);
                longitude = getIntent().getDoubleExtra("search_longitude", 1000);
                break;

            case "in_an_entity_restaurant_searching":
                searchQuery = getIntent().getStringExtra("search_query");
                searchQueryEntityId = getIntent().getStringExtra("search_query_entity_id");
                locationId = getIntent().getStringExtra("search_location_id");
                latitude = getIntent().getDoubleExtra("search_latitude", 1000);
                longitude = getIntent().getDoubleExtra("search_longitude", 1000);
                break;

            case "in_a_location_restaurant_searching":
                searchQuery = getIntent().getStringExtra("search_query");
                locationId = getIntent().getStringExtra("search_location_id");
                latitude = getIntent().getDoubleExtra("search_latitude", 1000);
                longitude = getIntent().getDoubleExtra("search_longitude", 1000);
                break;

            default:
                searchQuery = getIntent().getStringExtra("search_query");
                locationId = getIntent().getStringExtra("search_location_id");
                latitude = getIntent().getDoubleExtra("search_latitude", 1000);
                longitude = getIntent().getDoubleExtra("search_longitude", 1000);
        }

        // The dialog is built here because it needs the search type; the click listeners set
        // earlier only reach it when clicked.
        filterDialog = new FilterDialog(this, searchType);

        // Same label choice as resetFilters, applied once at start-up.
        if(searchType.equals("in_a_tag_restaurant_searching")) {
            locTagView.setText(getApplicationContext().getResources().getString(R.string.location).toLowerCase());
        } else if(searchType.equals("nearby_restaurant_searching")) {
            locTagView.setText(getApplicationContext().getResources().getString(R.string.food_type).toLowerCase());
        }
    }

    /**
     * An exception from any distance calculation is printed and ends the loop, so later venues
     * keep their old distances and the notify is skipped.
     */
    private void updateDistances() {
        try {
            for(Venue restaurant : restaurants) {
                restaurant.calculateDistance(latitude, longitude);
            }

            adapter.notifyDataSetChanged();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFilterApplied(String tagId, String tagTitle, String minPrice, String maxPrice, boolean openNow) {
        priceFilter = minPrice;
        openNowFilter = openNow;
        pageNumber = 1;
        isLoading = true;

        if(searchType.equals("in_a_tag_restaurant_searching")) {
            locationId = tagId;
            searchService.loadOutletsByTag(searchQueryTagId, locationId, latitude, longitude, priceFilter, pageNumber, openNow);
        } else if(searchType.equals("nearby_restaurant_searching")) {
            foodTypeFilter = tagId;
            searchService.loadNearbyOutlets(latitude, longitude, pageNumber, foodTypeFilter, priceFilter, openNow);
        }

        // Makes the response to this request replace the current list.
        refreshRequested = true;

        clearLayout.setVisibility(View.VISIBLE);

        // Chips are updated only for non-empty values, so an empty tag title or price leaves that
        // chip's label and background as they were.
        if(!tagTitle.equals("")) {
            locTagView.setText(tagTitle.toLowerCase());
            locTagLayout.setBackgroundResource(R.drawable.rating_rounded_corner_accent);
            locTagImageView.setVisibility(View.VISIBLE);
        }
        if(!minPrice.equals("")) {
            priceRangeView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/kalpurushNew.ttf"));
            priceRangeLayout.setBackgroundResource(R.drawable.rating_rounded_corner_accent);
            priceRangeImageView.setVisibility(View.VISIBLE);
            // Price levels 1 to 5 map to the Tk string resources, shown in the font loaded from
            // assets; any other non-empty value blanks the label.
            switch(minPrice) {
                case "1":
                    priceRangeView.setText(R.string.Tk);
                    break;
                case "2":
                    priceRangeView.setText(R.string.Tk2);
                    break;
                case "3":
                    priceRangeView.setText(R.string.Tk3);
                    break;
                case "4":
                    priceRangeView.setText(R.string.Tk4);
                    break;
                case "5":
                    priceRangeView.setText(R.string.Tk5);
                    break;
                default:
                    priceRangeView.setText("");
                    break;
            }
        }
        if(openNow) {
            openNowView.setBackgroundResource(R.drawable.rating_rounded_corner_accent);
        } else {
            openNowView.setBackgroundResource(R.drawable.rating_rounded_corner_ash);
        }

        // Hides the clear button again when the dialog returned no tag, no price and no open-now,
        // undoing the show above.
        if(tagId.equals("")&&priceFilter.equals("")&&!openNow)
            clearLayout.setVisibility(View.GONE);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with the Calligraphy context wrapper so that library can apply
        // custom fonts to this activity's views.
        super.attachBaseContext(uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_restaurant_search_result);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        setupToolbar();
        bindViews();
        setupClickListeners();
        setupCallbacks();
        readIntentExtras();

        if(connectionChecker.isConnected()) {
            isLoading = true;

            // The first request uses page 1 and the empty price, food-type and open-now defaults.
            switch(searchType) {
                case "in_a_location_restaurant_searching":
                    searchService.loadOutletsByLocation(locationId, latitude, longitude, pageNumber);
                    break;
                case "in_an_entity_restaurant_searching":
                    searchService.loadOutletsByEntity(searchQueryEntityId, locationId, latitude, longitude, pageNumber);
                    break;
                case "in_a_tag_restaurant_searching":
                    searchService.loadOutletsByTag(searchQueryTagId, locationId, latitude, longitude, priceFilter, pageNumber, openNowFilter);
                    break;
                case "nearby_restaurant_searching":
                    searchService.loadNearbyOutlets(latitude, longitude, pageNumber, foodTypeFilter, priceFilter, openNowFilter);
                    break;
                default:
                    searchService.searchOutlets(searchQuery, locationId, latitude, longitude, pageNumber);
            }
        } else {
            connectionChecker.showSnackbar();
        }

        // The filter bar is shown only for the two filterable search kinds.
        if(searchType.equals("nearby_restaurant_searching")||searchType.equals("in_a_tag_restaurant_searching")) {
            topBarFilterLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The filter menu is inflated only for tag and nearby searches; returning true shows the
        // menu in both cases.
        if(searchType.equals("in_a_tag_restaurant_searching")||searchType.equals("nearby_restaurant_searching")) {
            getMenuInflater().inflate(R.menu.menu_filter, menu);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up button always finishes the activity. The filter item opens the dialog with
        // argument 0 and still returns the result from super.
        boolean result = true;
        if(searchType.equals("in_a_tag_restaurant_searching")||searchType.equals("nearby_restaurant_searching")) {
            switch (item.getItemId()) {
                case android.R.id.home:
                    finish();
                    break;
                case R.id.action_filter:
                    filterDialog.show(0, openNowFilter);
                    result = super.onOptionsItemSelected(item);
                    break;

                default:
                    result = super.onOptionsItemSelected(item);
            }
        } else {
            switch(item.getItemId()) {
                case android.R.id.home:
                    finish();
                    break;
                default:
                    result = super.onOptionsItemSelected(item);
            }
        }

        return result;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The results list's padding is reset to zero on every resume.
        resultsRecyclerView.setPadding(0, 0, 0, 0);
    }
}
