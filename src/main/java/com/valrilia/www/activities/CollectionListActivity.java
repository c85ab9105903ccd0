/*
 * Shows the restaurants of one collection, fetched page by page and ordered by distance from the
 * user. onCreate sets up the views, the toolbar, the API callback and the scroll listener, then
 * takes the collection id from a deep link or the launching intent. When the location client
 * connects in onStart, a location-permission check runs, and its granted and denied paths both
 * request page 1 with the coordinates held at that moment. Each loaded page is appended to the
 * list the adapter draws from and the whole list is re-sorted. Scrolling near the bottom asks for
 * the next page while the server reports more.
 */
package com.valrilia.www.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatDrawableManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.valrilia.R;
import com.valrilia.www.adapters.RestaurantAdapter;
import com.valrilia.www.callbacks.DetailCallback;
import com.valrilia.www.models.Venue;
import com.valrilia.www.api2.OutletApi;
import com.valrilia.www.helpers.ConnectionHelper;
import com.valrilia.www.helpers.DeepLinkReader;
import com.valrilia.www.helpers.ItemSorter;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own callback for the location client, its connection failures, fused location
 * updates and the permission check, so all of those flows write into the same fields below.
 */
public class CollectionListActivity extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener, PermissionListener {

    // menu items
    private Menu optionsMenu;

    // header items
    private Toolbar toolbar;
    /**
     * Header views, recoloured for collection "75" and filled in from each loaded page.
     */
    private TextView resultNumberText, resultTitleText, detailsText;

    // result views
    private ProgressBar loadingProgressBar;
    private LinearLayout noDataLayout;
    private TextView searchAgainButton;
    private RecyclerView restaurantsRecycler;

    // activity states and data
    private boolean returnToSplash, isFirstLoad, isLoading, hasMorePages;
    /**
     * Paging counters; pageNumber is the last page requested and the other three are refreshed
     * from the layout manager on each downward scroll.
     */
    private int pageNumber, visibleItemCount, totalItemCount, pastVisibleItems;
    private DeepLinkReader deepLinkReader;
    private ConnectionHelper networkChecker;
    private String collectionId, collectionTitle, shareText, collectionTitleCache;
    /**
     * Created in initViews but not read anywhere below.
     */
    private ArrayList<Venue> restaurantBuffer;
    /**
     * Always the ArrayList made in initViews; sortByDistance casts it back to ArrayList.
     */
    private List<Venue> restaurants;
    private RestaurantAdapter adapter;
    private LinearLayoutManager layoutManager;
    private OutletApi searchService;

    // location services
    private GoogleApiClient googleApiClient;
    private LocationRequest locationRequest;
    /**
     * Stay at 1000 until getLastLocation or onLocationChanged replaces them, and are sent as-is in
     * any request made before that.
     */
    private double latitude = 1000, longitude = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // apply special collection theme
        if ("75".equals(getIntent().getStringExtra("collection_id"))) {
            // applyStyle runs before setContentView so the inflated layout picks up the overriding
            // style.
            getTheme().applyStyle(R.style.BkashTheme, true);
        }

        setContentView(R.layout.activity_collection_list);
        // Must come before setupToolbar, which recolours header TextViews, and before
        // setupSearchAndPagination, which uses searchService, adapter and layoutManager created
        // here.
        initViews();
        setupToolbar();
        setupClickListeners();
        setupSearchAndPagination();
        // collectionId is set here in onCreate, before onStart connects the client, so it is ready
        // when the permission result triggers the first load.
        resolveCollectionId();
    }

    // retrieve and set parameters to load restaurants
    private void resolveCollectionId() {
        deepLinkReader = new DeepLinkReader(this);

        // When the reader reports 1 the id comes from the link, and leaving with back opens the
        // splash screen.
        if (deepLinkReader.getResultCode() == 1) {
            returnToSplash = true;
            collectionId = deepLinkReader.getLinkId();
        } else {
            returnToSplash = false;
            collectionId = getIntent().getStringExtra("collection_id");
        }
    }

    private void setupToolbar() {
        // header
        toolbar = (Toolbar) findViewById(R.id.toolbarCollection);
        setSupportActionBar(toolbar);

        // apply special collection theme
        if ("75".equals(getIntent().getStringExtra("collection_id"))) {
            toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.bkashPrimaryColor));
            resultTitleText.setTextColor(ContextCompat.getColor(this, R.color.white));
            resultNumberText.setTextColor(ContextCompat.getColor(this, R.color.white));

            // set back button color
            Drawable upArrow = AppCompatDrawableManager.get().getDrawable(this, R.drawable.ic_custom_back2);
            upArrow.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.white), PorterDuff.Mode.SRC_ATOP);
            // The action bar exists here because setSupportActionBar ran above.
            getSupportActionBar().setHomeAsUpIndicator(upArrow);
        }

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
    }

    private void initViews() {
        // header
        resultNumberText = (TextView) findViewById(R.id.textViewCollectionResultNumber);
        resultTitleText = (TextView) findViewById(R.id.textViewCollectionResultTitle);
        detailsText = (TextView) findViewById(R.id.textViewCollectionDetails);

        // loaders
        loadingProgressBar = (ProgressBar) findViewById(R.id.progressBarCollectionLoading);
        noDataLayout = (LinearLayout) findViewById(R.id.linearLayoutNoCollectionData);
        searchAgainButton = (TextView) findViewById(R.id.textViewSearchAgainFromCollection);
        restaurantsRecycler = (RecyclerView) findViewById(R.id.recyclerViewRestaurantsInCollection);

        // init variables and objects
        networkChecker = new ConnectionHelper(this);
        restaurants = new ArrayList<>();
        restaurantBuffer = new ArrayList<>();
        layoutManager = new LinearLayoutManager(this);
        searchService = new OutletApi(this);
        isFirstLoad = false;
        collectionTitleCache = "";
        collectionTitle = "";
        shareText = "";

        // set adapter and layout manager for recycler
        restaurantsRecycler.setLayoutManager(layoutManager);
        // The adapter gets this same list object; later code only changes it in place and then
        // calls notifyDataSetChanged, so it must not be reassigned.
        adapter = new RestaurantAdapter(restaurants, this);
        restaurantsRecycler.setAdapter(adapter);

        // reset paging variables
        isLoading = false;
        // Page 1 goes out with the first load; each scroll-triggered load increments this before
        // sending.
        pageNumber = 1;
        hasMorePages = false;
        visibleItemCount = 0;
        totalItemCount = 0;
        pastVisibleItems = 0;
        // Only builds the client; onStart connects it.
        connectGoogleApi();
    }

    private void setupClickListeners() {
        searchAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void setupSearchAndPagination() {
        searchService.setCollectionListener(new DetailCallback() {
            @Override
            public void onLoaded(String title, String details, String link, List<Venue> outlets, String totalCount, boolean hasMore) {
                // Clearing isLoading lets the scroll listener ask again, and hasMore decides
                // whether there is anything left to ask for.
                isLoading = false;
                hasMorePages = hasMore;

                // New rows are appended and then the whole list is re-sorted, so rows from a later
                // page can move above rows from earlier pages.
                restaurants.addAll(outlets);
                adapter.notifyDataSetChanged();

                // display list and hide loaders
                restaurantsRecycler.setVisibility(View.VISIBLE);
                noDataLayout.setVisibility(View.GONE);
                loadingProgressBar.setVisibility(View.GONE);

                // load header info
                resultNumberText.setText(totalCount + " results in");
                resultTitleText.setText(title);

                // The details view keeps its previous text when the server sends the literal
                // string "null".
                if (!details.equals("null")) {
                    detailsText.setText(details);
                }

                // set vars to export in sharing
                collectionTitle = title;
                shareText = link;

                // sort restaurants according to user location
                sortByDistance();
            }

            @Override
            public void onFailure(String errorMsg) {
                isLoading = false;
                // The empty state appears only when nothing has loaded yet. A failed later page
                // leaves the existing rows on screen and is asked for again on the next scroll.
                if (restaurants.size() == 0) {
                    restaurantsRecycler.setVisibility(View.GONE);
                    loadingProgressBar.setVisibility(View.GONE);
                    noDataLayout.setVisibility(View.VISIBLE);
                } else {
                    // Undoes the increment made before the request, so the next scroll asks for
                    // the same page again.
                    pageNumber--;
                }
            }

            @Override
            public void onError(String errorMsg) {
                isLoading = false;
                if (restaurants.size() == 0) {
                    restaurantsRecycler.setVisibility(View.GONE);
                    loadingProgressBar.setVisibility(View.GONE);
                    noDataLayout.setVisibility(View.VISIBLE);
                } else {
                    pageNumber--;
                }
            }
        });

        restaurantsRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls can trigger the next page.
                if (dy > 0) {
                    visibleItemCount = layoutManager.getChildCount();
                    totalItemCount = layoutManager.getItemCount();
                    pastVisibleItems = layoutManager.findFirstVisibleItemPosition();

                    System.out.println("pastVisiblesItems: " + pastVisibleItems + ", visibleItemCount: "
                            + visibleItemCount + ", totalItemCount: " + totalItemCount);

                    boolean endHasBeenReached = false;

                    // With first visible 7, 5 visible and 15 total, 7+5+3 equals 15 and nothing
                    // loads; at first visible 8 the sum is 16, so the next page is requested once
                    // fewer than three rows remain below the screen.
                    if (pastVisibleItems + visibleItemCount + 3 > totalItemCount) {
                        endHasBeenReached = true;
                    }

                    // totalItemCount > 0 keeps an empty list from asking for page 2 before page 1
                    // has arrived.
                    if (!isLoading && endHasBeenReached && totalItemCount > 0 && hasMorePages) {
                        pageNumber++;
                        isLoading = true;

                        if (collectionId != null) {
                            searchService.loadOutletsByCollection(
                                    collectionId,
                                    latitude,
                                    longitude,
                                    pageNumber
                            );
                        }
                    }
                }
            }
        });
    }

    /**
     * Computes each venue's distance from the current coordinates, sorts ascending through
     * ItemSorter, and copies the result back into the shared list so the adapter sees the new
     * order. Any exception is printed and leaves the list in its prior order.
     */
    private void sortByDistance() {
        try {
            for (Venue venue : restaurants) {
                venue.calculateDistance(latitude, longitude);
            }

            ArrayList<Venue> sortedRestaurants = new ItemSorter().sort(
                    (ArrayList<Venue>) restaurants, ItemSorter.SORT_VALUE_ASC);

            // Clearing and refilling keeps the same list object the adapter holds.
            restaurants.clear();
            restaurants.addAll(sortedRestaurants);
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy's wrapper so its font handling applies to views
        // inflated by this activity.
        super.attachBaseContext(uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onBackPressed() {
        if (returnToSplash) {
            // The activity finishes first, then the splash screen is started when the screen was
            // opened from a deep link.
            super.onBackPressed();

            // send user to splash
            startActivity(new Intent(this, SplashActivity.class));
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_collection, menu);

        // change menu item color
        if ("75".equals(getIntent().getStringExtra("collection_id"))) {
            // The menu is stored only in the special-theme case, and only the first item's icon is
            // replaced.
            this.optionsMenu = menu;
            optionsMenu.getItem(0).setIcon(AppCompatDrawableManager.get().getDrawable(
                    getApplicationContext(), R.drawable.share_white));
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.action_collection_share:
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");

                shareIntent.putExtra(Intent.EXTRA_SUBJECT, collectionTitle);
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                startActivity(Intent.createChooser(shareIntent, "Share via"));

                // Falls through to the super call below, whose result is returned.
                break;

            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Accepts either fine or coarse location, starts periodic updates, takes the last known fix
     * right away if there is one, and then loads page 1 when the network is available.
     */
    @Override
    public void onPermissionGranted() {
        // accept location and get coordinates
        if (android.support.v4.app.ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED || android.support.v4.app.ActivityCompat.checkSelfPermission(this,
                android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            locationRequest = LocationRequest.create();
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            // Updates every 5000 ms feed onLocationChanged, which changes the coordinates for
            // later page requests and sorts.
            locationRequest.setInterval(5000L); // 5 seconds

            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);

            // Can be null, for example with no recent fix; the coordinates then keep their current
            // values for this request.
            Location location = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
            if (location != null) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
            }

            if (networkChecker.isConnected()) {
                // Starts page 1 from an empty list so onLoaded's append does not duplicate earlier
                // rows.
                restaurants.clear();

                if (collectionId != null) {
                    searchService.loadOutletsByCollection(
                            collectionId,
                            latitude,
                            longitude,
                            pageNumber
                    );
                }
            }
        }
    }

    /**
     * Loads page 1 without a fresh fix, so the request carries whatever coordinates are held, 1000
     * unless an update arrived earlier.
     */
    @Override
    public void onPermissionDenied(ArrayList<String> deniedPermissions) {
        // deny location
        if (networkChecker.isConnected()) {
            restaurants.clear();
            // Marks a load in progress so the scroll listener cannot request another page until
            // this one answers.
            isLoading = true;

            if (collectionId != null) {
                searchService.loadOutletsByCollection(
                        collectionId,
                        latitude,
                        longitude,
                        pageNumber
                );
            }
        }
    }

    /**
     * Replaces the client with a new unconnected one; it is connected only when onStart runs
     * again.
     */
    synchronized void connectGoogleApi() {
        googleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Connecting leads to onConnected, which starts the permission check and from there the
        // first load.
        googleApiClient.connect();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disconnects the client only when the activity is destroyed, not when it is stopped.
        googleApiClient.disconnect();
    }

    /**
     * Asks only for fine location; the result comes back to onPermissionGranted or
     * onPermissionDenied on this activity.
     */
    @Override
    public void onConnected(Bundle bundle) {
        // connected to google api
        new TedPermission(this)
                .setPermissionListener(this)
                .setDeniedMessage("To help us suggest restaurants nearby, " +
                        "you need to enable your Location permission.\n\n" +
                        "You can always turn on permissions at [Setting] > [Permission]")
                .setPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION)
                .check();
    }

    @Override
    public void onConnectionSuspended(int i) {
        // connection suspended
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Builds a fresh client after a failure; it is not connected here.
        connectGoogleApi();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resets any padding on the list each time the activity resumes.
        restaurantsRecycler.setPadding(0, 0, 0, 0);
    }

    /**
     * Only stores the new coordinates; rows already shown are not re-sorted until the next page
     * arrives.
     */
    @Override
    public void onLocationChanged(Location location) {
        // keep the latest coordinates
        latitude = location.getLatitude();
        longitude = location.getLongitude();
    }
}
