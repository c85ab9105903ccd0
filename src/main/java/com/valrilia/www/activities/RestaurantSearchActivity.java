/*
 * Runs the restaurant search screen: a location picker, a search box with delayed suggestions, and
 * shortcuts to search nearby or across the chosen location. Typing posts a delayed message to
 * messageHandler, which shows the stored recent searches, hides the list, or asks OutletApi for
 * suggestions that its listener puts in the list. Tapping an outlet or collection opens it
 * directly. Every other choice sets searchMode and goes through checkLocationPermission, then
 * startLocationUpdates or onPermissionDenied, into startSearchResult, which records history and
 * starts the result screen. The fields selectedItem, searchMode, locationId and the latitude and
 * longitude pair are the state these steps share, so searchMode and selectedItem must be set
 * before that check runs.
 */
package com.valrilia.www.activities;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.valrilia.R;
import com.valrilia.www.adapters.SuggestionAdapter;
import com.valrilia.www.adapters.SuggestionAdapter2;
import com.valrilia.www.callbacks.OutletsCallback;
import com.valrilia.www.helpers.FilterTextWatcher;
import com.valrilia.www.models.Category;
import com.valrilia.www.models.Suggestion;
import com.valrilia.www.api2.OutletApi;
import com.valrilia.www.storage.SuggestionStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Serves as its own listener for list clicks, the location client's connection and updates, and
 * the permission request, so all of those callbacks read and write the fields below.
 */
public class RestaurantSearchActivity extends AppCompatActivity
        implements AdapterView.OnItemClickListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener, PermissionListener {

    private GoogleApiClient apiClient;
    private LocationRequest locationRequest;
    /**
     * suggestionItems only backs the first adapter made in initViews; recentItems holds the stored
     * searches, newest first.
     */
    private List<Suggestion> suggestionItems, recentItems;
    /**
     * The suggestion that startSearchResult acts on: a tapped list item, or the one filled from
     * the typed text when search is pressed on the keyboard.
     */
    private Suggestion selectedItem;
    /**
     * Both are empty when no location is chosen. The id goes with every suggestion request and
     * search; the name becomes the query for search_in_location.
     */
    private String locationId, locationName;
    /**
     * A new adapter is assigned each time the list content changes; the current one is not updated
     * in place.
     */
    private SuggestionAdapter2 suggestionAdapter;
    private ListView suggestionList;
    private ProgressBar loadingBar;
    private EditText searchText;
    private TextView locationPicker, suggestionsTitle, searchNearbyView, searchInLocationView, recentTitle;
    private CardView searchTopCard;
    private View divider;
    private SuggestionStore searchHistory;
    /**
     * Milliseconds that messageHandler waits after the last keystroke before it handles the text.
     */
    private int searchDelay = 1000;
    /**
     * Holds one of search_nearby, search_in_location, search_in_tag, search_multiple_outlet or
     * search_regular; startSearchResult picks the result screen's extras by it.
     */
    private String searchMode;
    private OutletApi searchService;
    /**
     * Updated by onLocationChanged and by the last known fix in startLocationUpdates; until then
     * they keep the value set in initViews.
     */
    private Double latitude, longitude;

    /**
     * Applies a location picked in the dialog: shows the explore-in-location row and the lists,
     * and resets the search box. Clearing the text fires the text watcher, so one second later
     * messageHandler sees an empty string and shows the recent searches again.
     */
    private void setLocation(Category selectedLocation){
        // The category's id is the location id passed on to suggestions and searches.
        locationId = String.valueOf(selectedLocation.getId());
        locationName = selectedLocation.getLabel();
        suggestionsTitle.setText("SUGGESTIONS");
        suggestionsTitle.setVisibility(View.VISIBLE);
        searchInLocationView.setText("Explore all restaurants in " + locationName.toUpperCase());
        searchInLocationView.setVisibility(View.VISIBLE);
        divider.setVisibility(View.VISIBLE);
        searchTopCard.setVisibility(View.VISIBLE);
        recentTitle.setVisibility(View.VISIBLE);
        suggestionList.setVisibility(View.VISIBLE);
        searchText.setText("");
        searchText.setHint("Search restaurants, food, cuisine");
        locationPicker.setText("Now searching in " + locationName.toUpperCase());

    }

    /**
     * Returns to searching without a location, so later suggestion requests and searches carry an
     * empty id. The explore row is hidden because there is no location to explore. Clearing the
     * text also brings back the recent searches through the watcher.
     */
    private void clearLocation(){
        locationId = "";
        locationName = "";
        suggestionsTitle.setText("SUGGESTIONS");
        suggestionsTitle.setVisibility(View.VISIBLE);
        suggestionList.setVisibility(View.VISIBLE);
        searchText.setText("");
        searchText.setHint("Start typing your location");
        locationPicker.setText("Tap to select Location");
        searchInLocationView.setVisibility(View.GONE);
        divider.setVisibility(View.GONE);
        searchTopCard.setVisibility(View.VISIBLE);
    }

    /**
     * Callers always pass selectedItem as suggestion, so the history check on suggestion and the add
     * of selectedItem concern the same object. With an empty or unknown searchMode, no screen is
     * started.
     */
    private void startSearchResult(Suggestion suggestion , String locationId, String locationName, Double latitude, Double longitude){

        // Remember the search unless it repeats the most recent one
        if ( suggestion.getName().trim().length() != 0 ) {
            List<Suggestion> recentSearches = searchHistory.getRecentSearches();
            
            if (recentSearches.size() == 0)
                searchHistory.addRecentSearch(selectedItem);
            else if (!recentSearches.get(recentSearches.size()-1).isSameAs(selectedItem))
                searchHistory.addRecentSearch(selectedItem);
        }

        // Each branch starts RestaurantSearchResultActivity with a different search_type. Only
        // nearby sends an empty query and an empty location id, so its extras carry just the
        // coordinates.
        if ( searchMode.equals("search_nearby") ) {
            Intent intent = new Intent(this, RestaurantSearchResultActivity.class);
            intent.putExtra("search_query", "");
            intent.putExtra("search_location_id", "");
            intent.putExtra("search_latitude", latitude);
            intent.putExtra("search_longitude", longitude);
            intent.putExtra("search_type","nearby_restaurant_searching");
            startActivity(intent);
        }
        else if ( searchMode.equals("search_in_location") ) {
            Intent intent = new Intent(this, RestaurantSearchResultActivity.class);
            intent.putExtra("search_query", locationName);
            intent.putExtra("search_location_id", locationId);
            intent.putExtra("search_latitude", latitude);
            intent.putExtra("search_longitude", longitude);
            intent.putExtra("search_type","in_a_location_restaurant_searching");
            startActivity(intent);
        }
        else if (searchMode.equals("search_in_tag") ) {
            Intent intent = new Intent(this, RestaurantSearchResultActivity.class);
            intent.putExtra("search_query", suggestion.getName());
            intent.putExtra("search_query_tag_id", suggestion.getId());
            intent.putExtra("search_location_id", locationId);
            intent.putExtra("search_latitude", latitude);
            intent.putExtra("search_longitude", longitude);
            intent.putExtra("search_type","in_a_tag_restaurant_searching");
            startActivity(intent);
        }
        else if (searchMode.equals("search_multiple_outlet") ) {
            Intent intent = new Intent(this, RestaurantSearchResultActivity.class);
            intent.putExtra("search_query", suggestion.getName());
            intent.putExtra("search_query_entity_id", suggestion.getId());
            intent.putExtra("search_location_id", locationId);
            intent.putExtra("search_latitude", latitude);
            intent.putExtra("search_longitude", longitude);
            intent.putExtra("search_type","in_an_entity_restaurant_searching");
            startActivity(intent);
        }
        else if ( searchMode.equals("search_regular") ) {
            Intent intent = new Intent(this, RestaurantSearchResultActivity.class);
            intent.putExtra("search_query", suggestion.getName());
            intent.putExtra("search_location_id", locationId);
            intent.putExtra("search_latitude", latitude);
            intent.putExtra("search_longitude", longitude);
            intent.putExtra("search_type","general_search");
            startActivity(intent);
        }

    }

    private void initExtras(){

    }

    /**
     * Must run after setContentView, because it looks views up in that layout, and before the two
     * setup methods, which attach listeners to these views and to searchService.
     */
    private void initViews(){
        // 1000 stands for a position that is not known yet
        latitude = 1000.0;
        longitude = 1000.0;
        searchMode = "";
        suggestionItems = new ArrayList<>();
        recentItems = new ArrayList<>();
        selectedItem = new Suggestion();
        locationId = "";
        locationName = "";
        selectedItem = new Suggestion();
        // This adapter over the empty suggestionItems is replaced a few lines below by one over
        // the recent searches.
        suggestionAdapter = new SuggestionAdapter2(this, suggestionItems);
        searchService = new OutletApi(this);
        locationPicker = (TextView) findViewById(R.id.linearLayoutlocationPicker);
        suggestionsTitle = (TextView) findViewById(R.id.textViewSuggestionsTitle);
        recentTitle = (TextView) findViewById(R.id.textViewRecSearchesTitle);
        searchInLocationView = (TextView) findViewById(R.id.editTextSearchInLoc);
        searchText = (EditText) findViewById(R.id.editTextSearchText);
        suggestionList = (ListView) findViewById(R.id.listViewSugg);
        suggestionList.setOnItemClickListener(this);
        suggestionList.setAdapter(suggestionAdapter);
        searchHistory = new SuggestionStore(this);
        // The store keeps the latest search last, since startSearchResult compares against the
        // last entry, so reversing puts the newest at the top of the list.
        recentItems = searchHistory.getRecentSearches();
        Collections.reverse(recentItems);
        suggestionAdapter = new SuggestionAdapter2(this, recentItems);
        suggestionList.setAdapter(suggestionAdapter);
        searchNearbyView = (TextView) findViewById(R.id.editTextSearchNearby);
        searchTopCard = (CardView) findViewById(R.id.cardViewSearchTop);
        divider = findViewById(R.id.divider);
        loadingBar = (ProgressBar) findViewById(R.id.progressBarLoadingSuggestion);
        // Tints the spinner with the app's primary colour.
        loadingBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorPrimary), android.graphics.PorterDuff.Mode.MULTIPLY);
    }

    /**
     * Each shortcut only records which kind of search to run; the search itself starts once the
     * location permission check ends.
     */
    private void setupClickListeners(){
        locationPicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLocationPicker();
            }
        });

        searchInLocationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchMode = "search_in_location";
                checkLocationPermission();
            }
        });

        searchNearbyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchMode = "search_nearby";
                checkLocationPermission();
            }
        });

        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                    // Fewer than three non-space characters only shows a toast. For example, " pi
                    // " trims to "pi" and is refused, while "piz" is searched.
                    if (searchText.getText().toString().trim().length() < 3) {
                        Toast.makeText(RestaurantSearchActivity.this, "Please type at least 3 characters", Toast.LENGTH_SHORT).show();
                    }
                    else {
                        // The typed text becomes both the name and the type of selectedItem, so
                        // startSearchResult records it in history and sends it as the query.
                        selectedItem.setName(searchText.getText().toString().trim());
                        selectedItem.setType(searchText.getText().toString().trim());
                        searchMode = "search_regular";
                        checkLocationPermission();
                    }
                    // The search action counts as handled even when it is refused; other actions
                    // return false and get the default handling.
                    handled = true;
                }
                return handled;
            }
        });
    }

    /**
     * Links typing to the suggestion request: the watcher feeds messageHandler, and the listener
     * puts whatever OutletApi returns into the list.
     */
    private void setupSearchListeners(){

        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Debounce: only the last text typed within the delay is handled
                loadingBar.setVisibility(View.VISIBLE);
                messageHandler.removeMessages(100);
                // For example, typing p, i and z a quarter second apart queues three messages, but
                // each one removes the one before, so only "piz" is handled, one second after the
                // last key.
                messageHandler.sendMessageDelayed(messageHandler.obtainMessage(100, s.toString()), searchDelay);
            }
        });

        searchService.setSuggestionListener(new OutletsCallback() {
            @Override
            public void onError(String errorMessage) {

            }

            @Override
            public void onLoaded(List<Suggestion> data, boolean isLoadMore) {
                suggestionAdapter = new SuggestionAdapter2(RestaurantSearchActivity.this, data);
                suggestionList.setAdapter(suggestionAdapter);
                // Hides the loading bar that afterTextChanged showed, once the request for the
                // typed text answers.
                loadingBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(String toastMessage) {
                Toast.makeText(RestaurantSearchActivity.this, toastMessage, Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Shows the stored locations in a dialog with a filter box. Picking one calls setLocation, the
     * negative button calls clearLocation, and the positive button only closes the dialog.
     */
    private void showLocationPicker(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select your location");
        ArrayList<Category> filteredLocations = searchHistory.getLocations();
        // This local adapter hides the suggestionAdapter field; the filter and the item click both
        // use this one, not the field.
        final SuggestionAdapter suggestionAdapter = new SuggestionAdapter(this, filteredLocations, "", 0);
        View layout = LayoutInflater.from(this).inflate(R.layout.alert_dialog_location_picker, null, false);
        builder.setView(layout);
        ListView dLocationList = (ListView) layout.findViewById(R.id.listViewLocations);
        dLocationList.setAdapter(suggestionAdapter);
        EditText dSearchLocation = (EditText) layout.findViewById(R.id.editTextFilterLocation);
        FilterTextWatcher filterTextWatcher = new FilterTextWatcher();
        filterTextWatcher.setFilterCallback(new FilterTextWatcher.FilterCallback() {
            @Override
            public void onFilter(String keyword) {
                // Each change in the filter box narrows the dialog list to the entries that match
                // the keyword.
                suggestionAdapter.getFilter().filter(keyword);
            }
        });
        dSearchLocation.addTextChangedListener(filterTextWatcher);
        builder.setNegativeButton("Clear selected location", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                clearLocation();
            }
        });
        builder.setPositiveButton("cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // show() returns the dialog, which is kept so that picking an item can dismiss it; the
        // item listener is attached after it exists.
        final AlertDialog dialog = builder.show();
        dLocationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int itemPosition, long id) {
                // The position is read from the same adapter the filter acts on.
                setLocation((Category) suggestionAdapter.getItem(itemPosition));
                if (dialog != null)
                    dialog.dismiss();
            }
        });
    }

    /**
     * Leads every search that is not opened directly to startLocationUpdates: at once when fine
     * location is already granted, or else through TedPermission, which answers in
     * onPermissionGranted or onPermissionDenied.
     */
    private void checkLocationPermission() {
        if ( android.support.v4.app.ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ) {
            startLocationUpdates();
        }
        else {
            new TedPermission(this)
                    .setPermissionListener(this)
                    .setDeniedMessage("To search restaurants nearby, you need to enable your Location permission.\n\nYou can always turn on permissions at [Setting] > [Permission]")
                    .setPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
                    .check();
        }
    }

    /**
     * Accepts fine or coarse permission and otherwise does nothing. It asks for high-accuracy
     * updates every 5 seconds for onLocationChanged, then starts the search at once with the last
     * known fix. If there is no last fix, the held coordinates are used, which are 1000 each if no
     * update has arrived yet.
     */
    private void startLocationUpdates() {

        if ( android.support.v4.app.ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || android.support.v4.app.ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED ) {
            locationRequest = locationRequest.create();
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            locationRequest.setInterval(5 * 1000L);
            LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);

            Location lastLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);
            if (lastLocation != null) {
                latitude = lastLocation.getLatitude();
                longitude = lastLocation.getLongitude();
            }
            startSearchResult(selectedItem, locationId, locationName, latitude, longitude);

        }

    }

    /**
     * Builds the Play services location client with this activity as connection and failure
     * listener; onStart connects it, not this method.
     */
    synchronized void buildApiClient() {
        apiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    @Override
    protected void attachBaseContext(Context newBase)
    {
        // Wraps the base context with Calligraphy, so its font handling applies to the views of
        // this screen.
        super.attachBaseContext(uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_restaurant_search);
        initExtras();
        // The client must exist before onStart, which connects it after onCreate returns.
        buildApiClient();
        initViews();
        setupClickListeners();
        setupSearchListeners();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Items come from whichever adapter the list holds at the time, recent searches or fresh
     * suggestions, and are dispatched on their type.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        selectedItem = (Suggestion) suggestionList.getItemAtPosition(position);
        switch (selectedItem.getType()){
            case "outlet":
                // Outlets and collections open directly without a location step, so they are
                // recorded in history here, with the same check startSearchResult uses against
                // repeating the latest entry.
                List<Suggestion> recentSearches = searchHistory.getRecentSearches();
                if (recentSearches.size() == 0)
                    searchHistory.addRecentSearch(selectedItem);
                else {
                    if (!recentSearches.get(recentSearches.size() - 1).isSameAs(selectedItem))
                            searchHistory.addRecentSearch(selectedItem);
                }
                Intent detailIntent = new Intent(this, RestaurantActivity.class);
                detailIntent.putExtra("restaurant_id", selectedItem.getId());
                startActivity(detailIntent);
                break;
            case "collection":
                List<Suggestion> history = searchHistory.getRecentSearches();
                if (history.size() == 0)
                    searchHistory.addRecentSearch(selectedItem);
                else {
                    if (!history.get(history.size() - 1).isSameAs(selectedItem))
                        searchHistory.addRecentSearch(selectedItem);
                }
                Intent collectionIntent = new Intent(this, CollectionListActivity.class);
                collectionIntent.putExtra("collection_id", selectedItem.getId());
                startActivity(collectionIntent);
                break;
            // Tags, entities and every other type become searches and need the location step
            // first. A recent entry saved from the keyboard carries its text as type, so it falls
            // to default.
            case "tag":
                searchMode = "search_in_tag";
                checkLocationPermission();
                break;
            case "entity":
                searchMode = "search_multiple_outlet";
                checkLocationPermission();
                break;
            default:
                searchMode = "search_regular";
                checkLocationPermission();
        }
    }

    @Override
    public void onConnected(Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

    @Override
    public void onLocationChanged(Location location) {
        // Keeps the held coordinates current while updates run, from startLocationUpdates until
        // onStop.
        latitude =  location.getLatitude();
        longitude =  location.getLongitude();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Replaces the failed client with a new one, which is connected at the next onStart.
        buildApiClient();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Connects each time the screen becomes visible; onStop undoes this.
        apiClient.connect();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Updates stop while the screen is not visible. A client that is not connected has none.
        if (apiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
        }
        if (apiClient != null) {
            apiClient.disconnect();
        }
    }

    /**
     * Created with the no-argument constructor while the activity is built, so its messages are
     * handled on the main thread, where the views may be changed. Message 100 carries the text
     * from afterTextChanged.
     */
    private final Handler messageHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {

            String searchKeyword = (String) msg.obj;

            // Empty text restores the starting screen: the shortcuts, the recent title and the
            // stored searches, reloaded newest first.
            if ( searchKeyword.equals("") ) {
                loadingBar.setVisibility(View.GONE);
                searchTopCard.setVisibility(View.VISIBLE);
                searchNearbyView.setVisibility(View.VISIBLE);
                recentTitle.setVisibility(View.VISIBLE);
                suggestionList.setVisibility(View.VISIBLE);
                recentItems = searchHistory.getRecentSearches();
                Collections.reverse(recentItems);
                suggestionAdapter = new SuggestionAdapter2(RestaurantSearchActivity.this, recentItems);
                suggestionList.setAdapter(suggestionAdapter);
            }
            else if ( (searchKeyword.trim()).length() == 1){
                loadingBar.setVisibility(View.GONE);
                searchTopCard.setVisibility(View.GONE);
                searchNearbyView.setVisibility(View.GONE);
                recentTitle.setVisibility(View.GONE);
                suggestionList.setVisibility(View.GONE);
            }
            else {
                // Otherwise the shortcuts give way to the suggestions, and the loading bar stays
                // visible until onLoaded hides it.
                searchTopCard.setVisibility(View.GONE);
                searchNearbyView.setVisibility(View.GONE);
                recentTitle.setVisibility(View.GONE);
                suggestionList.setVisibility(View.VISIBLE);
                // Always asks for the first page; onLoaded then replaces the list with whatever
                // arrives.
                searchService.loadSuggestions(searchKeyword, locationId, latitude, longitude, 1);
            }

        }
    };

    @Override
    public void onPermissionGranted() {
        // The user has just allowed location, so the same path follows as when the permission was
        // already granted.
        startLocationUpdates();
    }

    @Override
    public void onPermissionDenied(ArrayList<String> deniedPermissions) {
        // Without permission, a nearby search has no position to use and is dropped. Every other
        // mode still starts, with the coordinates held at the time.
        if ( !searchMode.equals("search_nearby"))
            startSearchResult(selectedItem, locationId, locationName, latitude, longitude);
    }


}
