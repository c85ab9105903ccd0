/*
 * Runs the home screen, filling it once from cached JSON held by SuggestionStore: a featured news
 * strip, two collection lists, a restaurant image slider and a two-page category grid. Search is
 * two-step. Tapping the search card or a category first sets searchType and the tag fields.
 * checkLocationPermission then either calls launchSearch with the latitude and longitude fields or
 * asks for permission, and the listener callbacks finish the launch. The coordinates come from a
 * GoogleApiClient that onCreate builds and onStart connects; onConnected and onLocationChanged
 * store them. onResume registers the broadcast receivers and onPause removes them, so both run
 * only while the screen is in front.
 */
package com.valrilia.www.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.slider.library.Indicators.PagerIndicator;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.valrilia.R;
import com.valrilia.www.adapters.CategoryGridAdapter;
import com.valrilia.www.adapters.CategoryPagerAdapter;
import com.valrilia.www.adapters.CollectionAdapter;
import com.valrilia.www.adapters.FeaturedTagSlider;
import com.valrilia.www.adapters.NewsAdapter;
import com.valrilia.www.receivers.PushReceiver;
import com.valrilia.www.firebase.RegistrationReceiver;
import com.valrilia.www.helpers.CustomLinearlayoutManager;
import com.valrilia.www.helpers.NavigationDrawerHelper;
import com.valrilia.www.helpers.UserPreferences;
import com.valrilia.www.models.Choices;
import com.valrilia.www.models.Collection;
import com.valrilia.www.models.Place;
import com.valrilia.www.storage.SuggestionStore;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the slider, location client, permission, category and push callbacks itself, so each
 * library calls back into this one instance and shares its fields.
 */
public class DashboardActivity extends AppCompatActivity
        implements BaseSliderView.OnSliderClickListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener,
        PermissionListener,
        CategoryGridAdapter.CategoryListener, PushReceiver.PushCallback {

    /**
     * Key under which the launching intent may carry a Bundle; handlePushData reads it once in
     * onCreate to open a restaurant, user or review screen.
     */
    public static String pushDataExtraKey = "push_data";

    private SliderLayout sliderLayout;
    private ImageView searchImage;

    private TextView sponsoredNewsTitle, sponsoredNewsSeeAll, collectionSeeAll;
    private EditText searchNearbyInput;

    private RecyclerView newInTownRecycler, newsRecycler, bottomRecycler;
    private CollectionAdapter collectionAdapter;

    private CardView searchCard, leaderBoardCard;
    private ViewPager categoryPager;
    private TabLayout categoryTabs;

    private ImageView bkashImage;
    private CardView bkashCard;

    private Toolbar toolbar;

    private NavigationDrawerHelper navigationHelper;
    private FloatingActionButton fab;

    private UserPreferences sessionChecker;
    private BroadcastReceiver registrationReceiver, pushReceiver;
    private SuggestionStore localStorage;

    /**
     * Holds "search_nearby", "search_in_tag" or "" (set in initViews); launchSearch and
     * onPermissionDenied branch on it, and with "" no search starts.
     */
    private String searchType;

    /**
     * Built in onCreate and rebuilt by onConnectionFailed; it is connected only in onStart, so a
     * rebuilt client waits for the next onStart.
     */
    private GoogleApiClient apiClient;
    /**
     * Both start at 1000.0, outside any real latitude or longitude range, and keep that value
     * until the location client or the permission callback writes a real fix.
     */
    private Double latitude,longitude;

    /**
     * Passed as the search query and tag id extras. onCategorySelected overwrites tagName on every
     * tap, but tagId changes only when the name matches one of its known labels.
     */
    private String tagName = "tag_name";
    private String tagId = "tag_id";
    /**
     * The collection with this id is left out of the bottom grid built by loadRestaurants.
     */
    private String defaultCollectionId = "79";

    /**
     * Sends the given coordinates as double extras to the result screen, with a search_type that
     * depends on searchType. Any value other than the two checked strings launches nothing.
     * Coordinates of 1000.0 are passed through unchanged when no fix has arrived.
     */
    private void launchSearch(Double latitude, Double longitude) {
        if (searchType.equals("search_nearby")) {
            Intent intent = new Intent(DashboardActivity.this, RestaurantSearchResultActivity.class);
            intent.putExtra("search_query", "");
            intent.putExtra("search_location_id", "");
            intent.putExtra("search_latitude", latitude);
            intent.putExtra("search_longitude", longitude);
            intent.putExtra("search_type", "nearby_restaurant_searching");
            startActivity(intent);
        } else if (searchType.equals("search_in_tag")) {
            Intent intent = new Intent(DashboardActivity.this, RestaurantSearchResultActivity.class);
            intent.putExtra("search_query", this.tagName);
            intent.putExtra("search_query_tag_id", this.tagId);
            intent.putExtra("search_location_id", "");
            intent.putExtra("search_latitude", latitude);
            intent.putExtra("search_longitude", longitude);
            intent.putExtra("search_type", "in_a_tag_restaurant_searching");
            startActivity(intent);
        }
    }

    /**
     * Must run before setClickListeners, loadNews and setupCategories, since they use the views
     * and receivers assigned here.
     */
    private void initViews() {
        //receivers
        registrationReceiver = new RegistrationReceiver(DashboardActivity.this);
        pushReceiver = new PushReceiver(DashboardActivity.this, DashboardActivity.this);
        //local storage & location
        localStorage = new SuggestionStore(this);
        // Gives the coordinates their out-of-range starting value so launchSearch always has
        // non-null Doubles to put in the intent.
        latitude = 1000.0;
        longitude = 1000.0;
        //types
        searchType = "";
        //textviews
        sponsoredNewsTitle = (TextView) findViewById(R.id.textViewSponsoredNewsTitle);
        sponsoredNewsSeeAll = (TextView) findViewById(R.id.textViewSponsoredNewsSeeAll);
        collectionSeeAll = (TextView) findViewById(R.id.textViewCollectionSeeAll);
        searchNearbyInput = (EditText) findViewById(R.id.textViewSearchNearby);
        //slider
        sliderLayout = (SliderLayout) findViewById(R.id.sliderRestaurant);
        // Cycling is stopped while the slider is set up and restarted by the delayed runnable
        // below and by onStart.
        sliderLayout.stopAutoCycle();
        sliderLayout.setCustomIndicator((PagerIndicator) findViewById(R.id.custom_indicator));
        //images
        searchImage = (ImageView) findViewById(R.id.imageViewSearch2);
        //cards
        searchCard = (CardView) findViewById(R.id.cardViewSearchTop);
        leaderBoardCard = (CardView) findViewById(R.id.cardViewLeaderBoard);
        //cat grid
        categoryPager = (ViewPager) findViewById(R.id.viewPagerCategory);
        categoryTabs = (TabLayout) findViewById(R.id.tabLayoutCategory);
        //bkash
        bkashImage = (ImageView) findViewById(R.id.imageViewBkashAdv);
        bkashCard = (CardView) findViewById(R.id.cardViewBkashAdv);
        // The Handler is created on the main thread during onCreate, so the runnable runs there
        // 4000 ms later, after loadRestaurants has added the slides.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                sliderLayout.startAutoCycle();
            }
        }, 4000);
        //hide fab
        fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setVisibility(View.GONE);
    }

    private void placeholder() {

    }

    private void setClickListeners() {

        searchImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(DashboardActivity.this, RestaurantSearchActivity.class));
            }
        });

        // The search card only records the search kind; the permission check decides whether
        // launchSearch runs now or from the permission callback.
        searchCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchType = "search_nearby";
                checkLocationPermission();
            }
        });

        leaderBoardCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(DashboardActivity.this, LeaderBoardActivity.class));
            }
        });

        sponsoredNewsSeeAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(DashboardActivity.this, NewsAndEventsActivity.class));
            }
        });

        collectionSeeAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(DashboardActivity.this, AllCollectionsListActivity.class));
            }
        });

        // Opens the collection list with the fixed collection id "75" instead of anything read
        // from the cached data.
        bkashCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(DashboardActivity.this, CollectionListActivity.class);
                intent.putExtra("collection_id", "75");
                startActivity(intent);
            }
        });
    }

    /**
     * Builds the horizontal news strip from the cached featured-news JSON array. An empty array
     * such as "[]" hides the title, the see-all link and the list, yet an empty adapter is still
     * attached. A parse error, including a missing required key in any entry, hides the same three
     * views and returns before any adapter is set.
     */
    private void loadNews() {
        newsRecycler = (RecyclerView) findViewById(R.id.recyclerViewNews);
        NewsAdapter newsAdapter;
        SuggestionStore suggestionStore = new SuggestionStore(DashboardActivity.this);
        String newsJson = suggestionStore.getFeaturedNews();
        List<Place> newsList = new ArrayList<>();

        try {
            JSONArray jsonArray = new JSONArray(newsJson);
            if (jsonArray.length() <= 0) {
                sponsoredNewsTitle.setVisibility(View.GONE);
                sponsoredNewsSeeAll.setVisibility(View.GONE);
                newsRecycler.setVisibility(View.GONE);
            } else {

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    Place place = new Place();

                    // Each JSON key is copied into the Place setter on its line, and the pairing
                    // is fixed here. The five keys above are required: a missing one throws
                    // JSONException and drops the whole strip.
                    place.setId(jsonObject.getString("id"));
                    place.setTitle(jsonObject.getString("title"));
                    place.setSubtitle(jsonObject.getString("sub_title"));
                    place.setPhone(jsonObject.getString("image_url"));
                    place.setHours(jsonObject.getString("slug_url"));

                    // price and location are optional. An entry without them keeps whatever
                    // default Place gives those fields.
                    if (jsonObject.has("price") && jsonObject.getString("price") != null) {
                        place.setPhotoUrl(jsonObject.getString("price"));
                    }

                    if (jsonObject.has("location") && jsonObject.getString("location") != null) {
                        place.setReviewSummary(jsonObject.getString("location"));
                    }

                    newsList.add(place);
                }

            }
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
            sponsoredNewsTitle.setVisibility(View.GONE);
            sponsoredNewsSeeAll.setVisibility(View.GONE);
            newsRecycler.setVisibility(View.GONE);
            return;
        }

        newsAdapter = new NewsAdapter(DashboardActivity.this, newsList, 0);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(DashboardActivity.this, LinearLayoutManager.HORIZONTAL, false);

        newsRecycler.setLayoutManager(linearLayoutManager);
        newsRecycler.setAdapter(newsAdapter);
    }

    /**
     * Must run before setupNavigationHelper, which receives the toolbar assigned here. A custom
     * view is shown in the action bar and the default title is hidden.
     */
    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbarDashboard);
        setSupportActionBar(toolbar);

        ActionBar supportActionBar = getSupportActionBar();
        supportActionBar.setDisplayShowCustomEnabled(true);
        supportActionBar.setDisplayShowTitleEnabled(false);
    }

    /**
     * onResume and onBackPressed use navigationHelper, so this has to finish during onCreate.
     */
    private void setupNavigationHelper() {
        navigationHelper = new NavigationDrawerHelper(this, toolbar);
        navigationHelper.setupDrawer();
    }

    /**
     * Adds one slide per cached featured restaurant, then builds a two-column grid from the cached
     * collections. Both arrays share one try block. If either fails to parse, or an entry lacks a
     * key, the grid is never set up, and any slides already added remain.
     */
    private void loadRestaurants() {
        SuggestionStore suggestionStore = new SuggestionStore(DashboardActivity.this);

        String restaurantsJson = suggestionStore.getFeaturedRestaurants();
        String collectionsJson = suggestionStore.getFeaturedCollections();

        try {
            ArrayList<Collection> collections = new ArrayList<>();
            JSONArray jsonArray = new JSONArray(restaurantsJson);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                // Default image used when the entry's image is empty or is the text "null", which
                // org.json's getString returns for a JSON null.
                String url = "http://i.imgur.com/Ct2dYHO.jpg";
                if (!jsonObject.getString("image").isEmpty() && !jsonObject.getString("image").equals("") && !jsonObject.getString("image").equals("null")) {
                    url = jsonObject.getString("image");
                }

                // The bundle travels with the slide. onSliderClick reads its "id" to open the
                // restaurant.
                Bundle tagSlide = new Bundle();
                tagSlide.putString("id", jsonObject.getString("restaurantid"));
                tagSlide.putString("name", jsonObject.getString("restaurantname"));
                tagSlide.putString("location", jsonObject.getString("location"));
                tagSlide.putString("rating", jsonObject.getString("rating"));
                tagSlide.putString("price_range", jsonObject.getString("price_range"));

                FeaturedTagSlider tagSlider = new FeaturedTagSlider(this);

                tagSlider
                        .bundle(tagSlide)
                        .image(url)
                        .setScaleType(BaseSliderView.ScaleType.CenterCrop)
                        .setOnSliderClickListener(this);

                sliderLayout.addSlider(tagSlider);
            }

            jsonArray = new JSONArray(collectionsJson);

            for (int i = 0; i < jsonArray.length(); i++) {

                // Only indexes 0 to 7 are looked at, so the grid holds at most eight collections.
                // If id "79" is among those eight it is skipped and the grid shows seven; later
                // entries never fill the gap.
                if (i > 7) {
                    break;
                }

                JSONObject jsonObject = jsonArray.getJSONObject(i);

                if (jsonObject.getString("colllectionid").equals(defaultCollectionId)) {
                    continue;
                }

                Collection collection = new Collection(
                        jsonObject.getString("colllectionid"),
                        jsonObject.getString("collectionname"),
                        jsonObject.getString("details"),
                        jsonObject.getString("imagelink")

                );

                collections.add(collection);
            }

            bottomRecycler = (RecyclerView) findViewById(R.id.recyclerViewBottom);
            GridLayoutManager gridLayoutManager = new GridLayoutManager(DashboardActivity.this, 2);
            bottomRecycler.setLayoutManager(gridLayoutManager);

            // Replaces the adapter that loadNewInTown stored in the same field. After onCreate,
            // collectionAdapter refers to this grid's adapter.
            collectionAdapter = new CollectionAdapter(collections, DashboardActivity.this, 2);
            bottomRecycler.setAdapter(collectionAdapter);
            bottomRecycler.setNestedScrollingEnabled(false);
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
    }

    /**
     * Names and drawable ids are parallel arrays matched by index, eight per page, giving two
     * pages. The names must equal the strings tested in onCategorySelected for a tap to get a tag
     * id.
     */
    private void setupCategories() {
        Choices foodTypes = new Choices();
        foodTypes.setNames(new String[]{"Fine dining", "Burgers", "Buffet", "Pizzas",
                "Steaks", "Chinese", "Biryani", "Khichuri"});

        foodTypes.setIds(new int[]{R.drawable.ic_test, R.drawable.ic_burgers, R.drawable.ic_buffet,
                R.drawable.ic_pizzas, R.drawable.ic_steaks, R.drawable.ic_chinese,
                R.drawable.ic_biryani3, R.drawable.ic_khichuri});

        Choices mealTypes = new Choices();
        mealTypes.setNames(new String[]{"Set Menus", "Breakfast", "Fast-food", "Kebabs",
                "Ice Cream", "Vegetarian", "Thai", "Sushi"});

        mealTypes.setIds(new int[]{R.drawable.ic_set_menu, R.drawable.ic_breakfast, R.drawable.ic_fast_food,
                R.drawable.ic_kebabs, R.drawable.ic_ice_cream, R.drawable.ic_veg,
                R.drawable.ic_chinese, R.drawable.ic_sushi});

        Choices[] categories = new Choices[]{foodTypes, mealTypes};
        CategoryPagerAdapter categoryPagerAdapter = new CategoryPagerAdapter(this, categories);
        categoryPager.setAdapter(categoryPagerAdapter);
        // Links the tabs to the pager so there is one tab per Choices page and selection stays in
        // sync both ways.
        categoryTabs.setupWithViewPager(categoryPager);
    }

    /**
     * Uses the same cached collections JSON as loadRestaurants but keeps only entries whose "type"
     * is not the text "null". It shows all of them, with no count limit, in a horizontal list. If
     * any entry is missing "type" or another read key, the list gets no adapter.
     */
    private void loadNewInTown() {
        SuggestionStore suggestionStore = new SuggestionStore(DashboardActivity.this);
        String collectionsJson = suggestionStore.getFeaturedCollections();

        try {
            ArrayList<Collection> collections = new ArrayList<>();
            JSONArray jsonArray = new JSONArray(collectionsJson);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                if (jsonObject.getString("type").equals("null")) {
                    continue;
                }

                Collection collection = new Collection(
                        jsonObject.getString("colllectionid"),
                        jsonObject.getString("collectionname"),
                        jsonObject.getString("details"),
                        jsonObject.getString("imagelink")

                );

                collections.add(collection);
            }

            newInTownRecycler = (RecyclerView) findViewById(R.id.recyclerViewNewInTown);
            CustomLinearlayoutManager linearLayoutManager = new CustomLinearlayoutManager(DashboardActivity.this, LinearLayoutManager.HORIZONTAL, false);
            newInTownRecycler.setLayoutManager(linearLayoutManager);

            collectionAdapter = new CollectionAdapter(collections, DashboardActivity.this, 0);
            newInTownRecycler.setAdapter(collectionAdapter);
            newInTownRecycler.setNestedScrollingEnabled(false);
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
    }

    /**
     * Routes a push payload to a detail screen when the launching intent carries the bundle. Both
     * "component" and "source_id" must be present. Components other than restaurant, user and
     * review are ignored. A present but null component makes the string switch throw
     * NullPointerException, which the catch absorbs.
     */
    private void handlePushData() {
        Bundle pushData = null;
        Intent intent = getIntent();
        if ((pushData = intent.getBundleExtra(pushDataExtraKey)) != null
                && pushData != null) {
            try {
                if (pushData.containsKey("component") && pushData.containsKey("source_id")) {
                    System.out.println("BUNDLE: " + pushData.toString());
                    switch (pushData.getString("component")) {
                        case "restaurant":
                            intent = new Intent(DashboardActivity.this, RestaurantActivity.class);
                            intent.putExtra("restaurant_id", pushData.getString("source_id"));
                            startActivity(intent);
                            break;
                        case "user":
                            intent = new Intent(DashboardActivity.this, OtherProfileActivity.class);
                            intent.putExtra("user_id", pushData.getString("source_id"));
                            startActivity(intent);
                            break;
                        case "review":
                            intent = new Intent(DashboardActivity.this, SingleReviewFromFeedActivity.class);
                            intent.putExtra("source_id", pushData.getString("source_id"));
                            intent.putExtra("feed_text", "");
                            intent.putExtra("activity_type", "push_data");
                            startActivity(intent);
                            break;

                    }
                }
            } catch (NullPointerException nullPointerException) {
                nullPointerException.printStackTrace();
            }
        }
    }

    /**
     * With fine location already granted, the search launches at once using the current
     * coordinates. Otherwise the permission library shows its request, and the outcome arrives in
     * onPermissionGranted or onPermissionDenied.
     */
    private void checkLocationPermission() {

        if (android.support.v4.app.ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            searchNearby();
        } else {

            new TedPermission(DashboardActivity.this)
                    .setPermissionListener(DashboardActivity.this)
                    .setDeniedMessage("To search restaurants nearby, you need to enable your Location permission.\n\n" +
                            "You can always turn on permissions at [Setting] > [Permission]")
                    .setPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION)
                    .check();
        }
    }

    private void searchNearby() {
        launchSearch(this.latitude, this.longitude);
    }

    /**
     * Only builds the client. Connecting is left to onStart and onConnectionSuspended.
     */
    synchronized void buildApiClient() {
        apiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    @Override
    public void onSuccess() {
        navigationHelper.updateNotificationBadge();
    }
    /**
     * Reconnects the same client; onConnected then requests updates again.
     */
    @Override
    public void onConnectionSuspended(int i) {
        if (apiClient != null) {
            apiClient.connect();
        }
    }

    /**
     * Runs for each fix from the update request made in onConnected, so the next search uses the
     * latest coordinates.
     */
    @Override
    public void onLocationChanged(Location location) {
        this.latitude = location.getLatitude();
        this.longitude = location.getLongitude();
    }

    /**
     * Needs fine or coarse permission. It starts updates with the default LocationRequest and
     * seeds the coordinates from the last known location when one exists, so a search does not
     * have to wait for the first update.
     */
    @Override
    public void onConnected(Bundle bundle) {
        if (android.support.v4.app.ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED || android.support.v4.app.ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {

            LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, LocationRequest.create(), this);
            Location location = LocationServices.FusedLocationApi.getLastLocation(apiClient);

            if (location != null) {
                this.latitude = location.getLatitude();
                this.longitude = location.getLongitude();
            }
        }
    }

    @Override
    public void onSliderClick(BaseSliderView slider) {
        Intent intent = new Intent(DashboardActivity.this, RestaurantActivity.class);
        intent.putExtra("restaurant_id", slider.getBundle().getString("id"));
        startActivity(intent);
    }

    /**
     * Replaces the client without connecting it; the new client connects on the next onStart.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        this.buildApiClient();
    }

    /**
     * Turns a category label into a tag id, for example "Pizzas" gives tagId "57", then runs the
     * same permission path as nearby search. Labels must match the names in setupCategories
     * exactly. An unmatched label keeps the previous tagId.
     */
    @Override
    public void onCategorySelected(String categoryName) {
        searchType = "search_in_tag";

        this.tagName = categoryName;

        if (this.tagName.equals("Fine dining")) {
            this.tagId = "7";
        } else if (this.tagName.equals("Burgers")) {
            this.tagId = "25";
        } else if (this.tagName.equals("Buffet")) {
            this.tagId = "24";
        } else if (this.tagName.equals("Pizzas")) {
            this.tagId = "57";
        } else if (this.tagName.equals("Steaks")) {
            this.tagId = "67";
        } else if (this.tagName.equals("Chinese")) {
            this.tagId = "28";
        } else if (this.tagName.equals("Biryani")) {
            this.tagId = "23";
        } else if (this.tagName.equals("Khichuri")) {
            this.tagId = "87";
        } else if (this.tagName.equals("Set Menus")) {
            this.tagId = "108";
        } else if (this.tagName.equals("Breakfast")) {
            this.tagId = "117";
        } else if (this.tagName.equals("Fast-food")) {
            this.tagId = "6";
        } else if (this.tagName.equals("Kebabs")) {
            this.tagId = "48";
        } else if (this.tagName.equals("Ice Cream")) {
            this.tagId = "83";
        } else if (this.tagName.equals("Vegetarian")) {
            this.tagId = "72";
        } else if (this.tagName.equals("Thai")) {
            this.tagId = "70";
        } else if (this.tagName.equals("Sushi")) {
            this.tagId = "68";
        }

        checkLocationPermission();

    }

    /**
     * Wraps the base context before the activity uses it, so views inflated by this activity go
     * through the Calligraphy context wrapper.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * An open drawer is closed first. Otherwise a confirmation dialog that cannot be cancelled
     * asks before finish(), and "No" just dismisses it.
     */
    @Override
    public void onBackPressed() {
        if (navigationHelper.isDrawerOpen()) {
            navigationHelper.closeDrawer();
        } else {
            new AlertDialog.Builder(DashboardActivity.this)
                    .setMessage("Are you sure you want to exit?")
                    .setCancelable(false)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .setNegativeButton("No", null)
                    .show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        getWindow().setBackgroundDrawableResource(R.color.light_ash);

        // The order matters: initViews must come before setClickListeners and the loaders, and
        // setupToolbar must come before setupNavigationHelper. handlePushData runs last, after the
        // dashboard is filled in, and may open another screen on top of it.
        buildApiClient();
        initViews();
        setClickListeners();
        placeholder();
        loadNews();
        loadNewInTown();
        setupCategories();
        setupToolbar();
        setupNavigationHelper();
        loadRestaurants();
        handlePushData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Pairs with the registrations in onResume, so push and registration broadcasts reach this
     * screen only while it is resumed.
     */
    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(registrationReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(pushReceiver);

    }

    /**
     * For a nearby search, denial does nothing. For a tag search, the search still launches with
     * whatever coordinates are stored, which may be the 1000.0 starting values.
     */
    @Override
    public void onPermissionDenied(ArrayList<String> deniedPermissions) {
        if (searchType.equals("search_nearby")) {
        } else {
            launchSearch(this.latitude, this.longitude);
        }
    }

    /**
     * Rechecks fine or coarse permission, then takes the client's last known location when one is
     * available and launches the pending search. If no location is known, the stored coordinates
     * are used.
     */
    @Override
    public void onPermissionGranted() {

        if (android.support.v4.app.ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED || android.support.v4.app.ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {

            Location location = LocationServices.FusedLocationApi.getLastLocation(apiClient);

            if (location != null) {
                this.latitude = location.getLatitude();
                this.longitude = location.getLongitude();
            }

            launchSearch(this.latitude, this.longitude);
        }
    }

    /**
     * Closes the dashboard when the user is no longer logged in on return from another screen.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        sessionChecker = new UserPreferences(getApplicationContext());
        if (!sessionChecker.isLoggedIn()) {
            finish();
        }
    }

    /**
     * Registers registrationReceiver under two actions and pushReceiver under one. A single
     * unregisterReceiver call in onPause removes every filter a receiver was registered with. The
     * keyboard is kept hidden, and the login check repeats the one in onRestart.
     */
    @Override
    protected void onResume() {
        super.onResume();
        navigationHelper.updateDrawer();
        navigationHelper.updatePointsAndLevel();

        LocalBroadcastManager.getInstance(this).registerReceiver(registrationReceiver, new IntentFilter("RegistrationSuccess"));
        LocalBroadcastManager.getInstance(this).registerReceiver(registrationReceiver, new IntentFilter("RegistrationError"));
        LocalBroadcastManager.getInstance(this).registerReceiver(pushReceiver, new IntentFilter("PushSuccess"));

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        sessionChecker = new UserPreferences(getApplicationContext());
        if (!sessionChecker.isLoggedIn()) {
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStop stops the slider's cycling; it cycles again when the screen is back.
        sliderLayout.startAutoCycle();

        // Connects the client built in onCreate or rebuilt after a failed connection; onConnected
        // then starts location updates.
        if (apiClient != null) {
            apiClient.connect();
        }
    }

    /**
     * Location updates are removed only while the client is connected, and then the client is
     * disconnected. onStart reconnects it and starts the slider again.
     */
    @Override
    protected void onStop() {
        sliderLayout.stopAutoCycle();
        super.onStop();

        if (apiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
        }

        if (apiClient != null) {
            apiClient.disconnect();
        }
    }
}
