/*
 * Drives the home and discovery screens end to end under Robolectric, against the backend that
 * AppRun starts for each test. Each test signs in with logIn, launches through the splash screen
 * and follows it to the dashboard with next, then taps views and uses waitFor to run the main
 * looper until network answers have been applied. The position comes either from the shadow
 * LocationManager's last known fix or from a simulated fix delivered later. Location permission is
 * either granted before the launch or answered on TedPermission's screen by answer. Some tests
 * first call restartServer to change the seed, and the shown, names, pick, type and suggestions
 * helpers lay views out before reading their visible text.
 */
package com.valrilia.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.gun0912.tedpermission.TedPermissionActivity;
import com.valrilia.R;
import com.valrilia.www.activities.AllCollectionsListActivity;
import com.valrilia.www.activities.CollectionListActivity;
import com.valrilia.www.activities.DashboardActivity;
import com.valrilia.www.activities.RestaurantActivity;
import com.valrilia.www.activities.RestaurantSearchActivity;
import com.valrilia.www.activities.RestaurantSearchResultActivity;
import com.valrilia.www.helpers.UserPreferences;
import com.valrilia.www.adapters.CollectionAdapter;
import com.valrilia.www.models.Collection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.IntStream;
import java.util.Locale;

/**
 * Home and discovery jobs, each from the app's start on the stand-in server: Rafi signs
 * in, the launcher refreshes the cache and opens the dashboard, and each job goes on from the view
 * the user taps. The position is Ember Grill Gulshan's, set on the framework's LocationManager.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscoveryJobsTest extends AppRun {

    /**
     * The fix is stored before sign-in and launch, so any read of the last known GPS location from
     * this point on returns it. Tests that need the position to arrive later call startUnlocated
     * directly and so never set it.
     */
    private DashboardActivity start(boolean locationAllowed) {
        shadowOf(locationManager()).setLastKnownLocation(LocationManager.GPS_PROVIDER, here(LocationManager.GPS_PROVIDER));
        return startUnlocated(locationAllowed);
    }

    /**
     * Taken from the application context, so its shadow is the same one that start stores the fix
     * on and that the later-arrival test simulates a location through.
     */
    private static LocationManager locationManager() {
        return (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * The current time is stamped on the fix so that it counts as recent. The coordinates match
     * the seed's nearest outlet, which is why the first result's distance reads "0.0 km" in
     * several tests.
     */
    private static Location here(String provider) {
        Location here = new Location(provider);
        here.setLatitude(23.7925);
        here.setLongitude(90.4078);
        here.setTime(System.currentTimeMillis());
        return here;
    }

    /**
     * Permission is granted before logIn and the launch, so the app sees it from the first check.
     * With false it stays ungranted, and the first location-based action opens TedPermission's
     * screen, which answer then handles.
     */
    private DashboardActivity startUnlocated(boolean locationAllowed) {
        if (locationAllowed) {
            shadowOf((Application) context()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        logIn("rafi@example.com", "secret123");
        // An empty Intent adds no extras, so this is a plain home-screen launch. next waits until
        // the splash screen starts another activity, asserts that it is the dashboard, and builds
        // that dashboard.
        return next(launch(new Intent()), DashboardActivity.class);
    }

    /** Lays the screen out as a phone would and gives the shown text of the views with that id (0: all). */
    private static List<String> shown(View root, int id) {
        // Layout has to come first: a RecyclerView creates its row views only during layout, and
        // texts skips any view that is not visible.
        layOut(root);
        return texts(root, id);
    }

    /**
     * Both the search results screen and the collection list use this id for each row's name, so
     * the same helper reads either one in screen order.
     */
    private static List<String> names(Activity results) {
        return shown(results.getWindow().getDecorView(), R.id.textViewSingleCollectionName);
    }

    /** Waits for the result screen's first page. */
    private static RestaurantSearchResultActivity results(Activity from) {
        RestaurantSearchResultActivity results = next(from, RestaurantSearchResultActivity.class);
        // Waiting on the progress bar instead of a row count also covers first pages with no rows
        // at all, as in the no-match test.
        waitFor(() -> results.findViewById(R.id.progressBarSearchLoading).getVisibility() == View.GONE);
        return results;
    }

    /** Taps the row of the list that shows this text. */
    private static void pick(ListView list, String label) {
        // Each row is bound fresh through the adapter, so rows that are scrolled out of view are
        // counted too. Only each row's first visible text is kept as its label.
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(shown(list.getAdapter().getView(i, null, list), 0).get(0));
        }
        // If the label is missing, the failure message lists every label found, and no click is
        // made.
        assertTrue(rows + " has " + label, rows.contains(label));
        // When several rows share a label, indexOf selects the first one. A null view is enough
        // here because the list's click handling receives only the position and id.
        list.performItemClick(null, rows.indexOf(label), 0);
    }

    /** Types into the search box and lets the typing pause pass. */
    private static void type(RestaurantSearchActivity search, String text) {
        ((EditText) search.findViewById(R.id.editTextSearchText)).setText(text);
        // idleFor advances the paused main looper's clock, so the 1000 ms pass with no real
        // waiting. shortInputSendsNothing shows that the typing pause is longer than 600 ms and no
        // longer than 1000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    private static List<String> suggestions(RestaurantSearchActivity search, int count) {
        ListView list = search.findViewById(R.id.listViewSugg);
        // Suggestions fill in asynchronously. Waiting for the exact count keeps the test from
        // reading a half-filled list or the previous list of recent searches.
        waitFor(() -> list.getAdapter().getCount() == count);
        // Only the suggestion titles are read, so extra row text such as an outlet count stays out
        // of the comparison.
        return shown(list, R.id.textViewSuggTitle);
    }

    private static RestaurantSearchActivity searchScreen(DashboardActivity dashboard) {
        // The dashboard's search icon opens the search screen.
        dashboard.findViewById(R.id.imageViewSearch2).performClick();
        return next(dashboard, RestaurantSearchActivity.class);
    }

    /** The system's answer to TedPermission's request, after the user allowed or denied it. */
    private static void answer(Activity from, boolean allow) {
        // next waits until the activity starts TedPermission's screen and then builds that screen.
        TedPermissionActivity ask = next(from, TedPermissionActivity.class);
        // The intent for the system permission screen is removed from the queue. Otherwise a later
        // next or getNextStartedActivity, such as the assertNull in the denial test, would pick it
        // up.
        shadowOf(ask).getNextStartedActivity(); // the system's permission screen
        if (allow) {
            // The grant comes before the result is delivered, so a permission check made while
            // handling the result agrees with PERMISSION_GRANTED.
            shadowOf((Application) context()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        // The result is handed straight to TedPermission's activity, as the system would do after
        // the user answered its dialog.
        ask.onRequestPermissionsResult(10, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        // A denial leaves an AlertDialog on screen. Its positive button closes it, and idle then
        // runs whatever that click posts to the main looper.
        if (!allow) {
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void dashboardShowsTheCacheThatTheStartFilled() {
        // The dashboard is not waited on here, because everything it shows comes from the cache
        // that the launch filled before the dashboard opened.
        DashboardActivity dashboard = start(true);
        View root = dashboard.getWindow().getDecorView();
        ViewGroup slider = dashboard.findViewById(R.id.sliderRestaurant);
        // The slider adds one child view per slide, so its child count equals the number of
        // featured slides in the seeded cache.
        assertEquals(5, slider.getChildCount());
        assertTrue(shown(slider, 0).contains("Ember Grill Gulshan"));
        assertTrue(shown(dashboard.findViewById(R.id.recyclerViewNews), 0).contains("Iftar buffet at Grand Feast Hall"));
        assertEquals(Arrays.asList("New in Town"), shown(dashboard.findViewById(R.id.recyclerViewNewInTown), R.id.textViewCollectionName));
        // The bottom grid leaves collection 79 out.
        assertEquals(Arrays.asList("bKash Offers", "Date Night", "Budget Bites", "Sweet Tooth", "New in Town"),
                shown(dashboard.findViewById(R.id.recyclerViewBottom), R.id.textViewCollectionName));
        // The category names are searched for anywhere on the laid-out screen, not inside a
        // particular list.
        assertTrue(shown(root, 0).containsAll(Arrays.asList("Fine dining", "Burgers", "Khichuri")));
    }

    @Test
    public void nearbyAsksForTheLocationAndListsTheNearestFirst() {
        // The permission is left ungranted, so the tap below has to go through TedPermission
        // before any search runs.
        DashboardActivity dashboard = start(false);
        // A finger on the search card's hint.
        View decor = dashboard.getWindow().getDecorView(), hint = dashboard.findViewById(R.id.textViewSearchNearby);
        // The hint's centre is computed in window coordinates, and the down and up events are sent
        // through the decor view. The tap therefore reaches whichever view handles touches at that
        // spot, not the hint itself.
        layOut(decor);
        int[] at = new int[2];
        hint.getLocationInWindow(at);
        float x = at[0] + hint.getWidth() / 2f, y = at[1] + hint.getHeight() / 2f;
        decor.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        decor.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        // A View posts its click from the up event, so the looper has to run before the permission
        // screen has been started.
        shadowOf(Looper.getMainLooper()).idle();
        answer(dashboard, true);
        RestaurantSearchResultActivity results = results(dashboard);
        assertEquals("NEARBY", text(results, R.id.textViewSearchResultTitle));
        // The count reports all 30 matches, while the first page holds only 10 rows, as the next
        // assertion checks.
        assertEquals("30 results for", text(results, R.id.textViewSearchResultNumber));
        List<String> names = names(results);
        assertEquals(10, names.size());
        assertEquals("Ember Grill Gulshan", names.get(0));
        assertEquals("0.0 km", shown(results.getWindow().getDecorView(), R.id.textViewCollectionDistance).get(0));
        // The filter bar is shown for a nearby search. The keyword search test expects it to be
        // gone.
        assertEquals(View.VISIBLE, results.findViewById(R.id.linearLayoutTopBarFilter).getVisibility());
    }

    @Test
    public void nearbyFromTheDashboardUsesThePositionThatArrivesAfterTheStart() {
        // No last known fix is stored, so at start-up the app has no position.
        DashboardActivity dashboard = startUnlocated(true);
        // The first idle lets the dashboard finish any start-up work queued on the looper before
        // the fix is simulated. The second idle runs what the fix delivery posts.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(locationManager()).simulateLocation(here(LocationManager.GPS_PROVIDER));
        shadowOf(Looper.getMainLooper()).idle();
        // The top card runs a nearby search with no permission prompt, because the permission was
        // granted before the launch.
        dashboard.findViewById(R.id.cardViewSearchTop).performClick();
        RestaurantSearchResultActivity results = results(dashboard);
        // "0.0 km" shows that the search used the fix delivered after start-up.
        assertEquals("0.0 km", shown(results.getWindow().getDecorView(), R.id.textViewCollectionDistance).get(0));
    }

    @Test
    public void nearbyListsARestaurantWithNoSpeciality() throws Exception {
        // Ember Grill Gulshan keeps only its kind of place, Fine dining.
        restartServer(seed -> seed.getAsJsonArray("outlets").get(0).getAsJsonObject().add("tag_ids", JsonParser.parseString("[7]")));
        DashboardActivity dashboard = start(true);
        dashboard.findViewById(R.id.cardViewSearchTop).performClick();
        RestaurantSearchResultActivity results = results(dashboard);
        // The outlet still comes first by distance even with a shortened tag list.
        assertEquals("Ember Grill Gulshan", names(results).get(0));
        // The specialty line of that row is empty text, not hidden, so texts still returns it.
        assertEquals("", shown(results.getWindow().getDecorView(), R.id.textViewCollectionSpecialty).get(0));
    }

    @Test
    public void categoryCellListsTheRestaurantsOfItsTag() {
        DashboardActivity dashboard = start(true);
        // tap climbs from the "Burgers" label to the nearest clickable parent inside the category
        // pager.
        tap(dashboard.findViewById(R.id.viewPagerCategory), "Burgers");
        RestaurantSearchResultActivity results = results(dashboard);
        assertEquals("Burgers", text(results, R.id.textViewSearchResultTitle));
        assertEquals(Arrays.asList("Burger Station Banani"), names(results));
        // No location filter is active, so the location and tag chip keeps its default text.
        assertEquals("location", text(results, R.id.textViewLocTagTop));
    }

    @Test
    public void suggestionsWhileTypingAndTheRecentSearches() {
        RestaurantSearchActivity search = searchScreen(start(true));
        type(search, "Ember");
        // "Ember" matches two outlets and their brand. The brand row's outlet count is checked in
        // the next line.
        assertEquals(Arrays.asList("Ember Grill Gulshan", "Ember Grill Dhanmondi", "Ember Grill"), suggestions(search, 3));
        assertTrue(shown(search.findViewById(R.id.listViewSugg), 0).contains("2 OUTLETS"));
        pick(search.findViewById(R.id.listViewSugg), "Ember Grill Gulshan");
        Intent opened = shadowOf(search).getNextStartedActivity();
        assertEquals(RestaurantActivity.class.getName(), opened.getComponent().getClassName());
        // The outlet's id from the seed is passed as a string extra.
        assertEquals("1", opened.getStringExtra("restaurant_id"));
        // The same pick twice is kept once.
        pick(search.findViewById(R.id.listViewSugg), "Ember Grill Gulshan");
        // Emptying the box brings back the recent searches. The repeated pick shows up there only
        // once.
        type(search, "");
        assertEquals(Arrays.asList("Ember Grill Gulshan"), suggestions(search, 1));
        assertEquals(View.VISIBLE, search.findViewById(R.id.textViewRecSearchesTitle).getVisibility());
    }

    @Test
    public void keywordSearchPagesItsResults() {
        RestaurantSearchActivity search = searchScreen(start(true));
        EditText box = search.findViewById(R.id.editTextSearchText);
        // A keyboard search action on the box starts the search, with no button involved.
        box.setText("Road Plot");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RestaurantSearchResultActivity results = results(search);
        assertEquals("Road Plot", text(results, R.id.textViewSearchResultTitle));
        // The keyword matches 12 outlets. The first page shows 10, and the scroll below loads the
        // remaining 2.
        assertEquals("12 results for", text(results, R.id.textViewSearchResultNumber));
        assertEquals(10, names(results).size());
        assertEquals(View.GONE, results.findViewById(R.id.linearLayoutTopBarFilter).getVisibility());
        ((RecyclerView) results.findViewById(R.id.recyclerViewRestaurantsInSearch)).scrollBy(0, 100000);
        waitFor(() -> names(results).size() == 12);
    }

    @Test
    public void keywordsWithAnAmpersandSearchTheWholeName() throws Exception {
        // The outlet at index 12 is renamed. The ampersand has to reach the server as part of the
        // keyword, so exactly this one outlet is expected.
        restartServer(seed -> seed.getAsJsonArray("outlets").get(12).getAsJsonObject().addProperty("name", "Grill & Kebab Uttara"));
        RestaurantSearchActivity search = searchScreen(start(true));
        EditText box = search.findViewById(R.id.editTextSearchText);
        box.setText("Grill & Kebab");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(Arrays.asList("Grill & Kebab Uttara"), names(results(search)));
    }

    @Test
    public void pickedLocationScopesTheSearchAndListsAllItsRestaurants() {
        RestaurantSearchActivity search = searchScreen(start(true));
        search.findViewById(R.id.linearLayoutlocationPicker).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ListView locations = picker.findViewById(R.id.listViewLocations);
        // Five locations come from the data before any filtering.
        assertEquals(5, locations.getAdapter().getCount());
        ((EditText) picker.findViewById(R.id.editTextFilterLocation)).setText("ban");
        // The filter text "ban" narrows the list to one entry, and the wait is needed because the
        // count changes after the text change is handled.
        waitFor(() -> locations.getAdapter().getCount() == 1);
        pick(locations, "Banani");
        // A pick closes the picker dialog.
        assertFalse(picker.isShowing());
        assertEquals("Now searching in BANANI", text(search, R.id.linearLayoutlocationPicker));
        // The explore label is tapped through its clickable parent, as with the category cell.
        tap(search.getWindow().getDecorView(), "Explore all restaurants in BANANI");
        RestaurantSearchResultActivity results = results(search);
        assertEquals("Banani", text(results, R.id.textViewSearchResultTitle));
        assertEquals(Arrays.asList("Thai Orchid Kitchen Banani", "Slice Republic Banani", "Burger Station Banani"), names(results));
        // Suggestions are scoped to Banani too.
        type(search, "Slice");
        assertEquals(Arrays.asList("Slice Republic Banani", "Slice Republic"), suggestions(search, 2));
    }

    @Test
    public void brandSuggestionListsAllItsOutlets() {
        RestaurantSearchActivity search = searchScreen(start(true));
        // Lowercase "slice" still matches, and waiting for the three suggestions makes sure the
        // brand row is present before it is picked.
        type(search, "slice");
        suggestions(search, 3);
        pick(search.findViewById(R.id.listViewSugg), "Slice Republic");
        RestaurantSearchResultActivity results = results(search);
        assertEquals("Slice Republic", text(results, R.id.textViewSearchResultTitle));
        assertEquals(Arrays.asList("Slice Republic Banani", "Slice Republic Uttara"), names(results));
    }

    @Test
    public void filterDialogRefinesNearbyResultsAndClearUndoesIt() throws Exception {
        // Hours that do not hang on the clock: Thai Orchid Kitchen and Frosty Scoops open all day, the others closed.
        restartServer(seed -> {
            // Each array holds one entry per weekday, indexes 0 to 6. The same two arrays are
            // added to every outlet, which has no effect on the result because the seed is only
            // serialized afterwards.
            JsonArray closed = new JsonArray(), allDay = new JsonArray();
            for (int day = 0; day < 7; day++) {
                closed.add(JsonParser.parseString("{\"open\": false}"));
                allDay.add(JsonParser.parseString("{\"open\": true, \"shifts\": [{}]}"));
            }
            for (JsonElement outlet : seed.getAsJsonArray("outlets")) {
                String name = outlet.getAsJsonObject().get("name").getAsString();
                // The outlets are matched by name prefix, so every outlet of each of the two kept
                // names is open all day.
                outlet.getAsJsonObject().add("hours", name.startsWith("Thai Orchid") || name.startsWith("Frosty") ? allDay : closed);
            }
        });
        DashboardActivity dashboard = start(true);
        dashboard.findViewById(R.id.cardViewSearchTop).performClick();
        RestaurantSearchResultActivity results = results(dashboard);
        // Before any filter is applied, the price chip shows its default string.
        assertEquals(results.getString(R.string.price_range_top), text(results, R.id.textViewPriceRangeTop));
        shadowOf(results).clickMenuItem(R.id.action_filter);
        Dialog filter = ShadowDialog.getLatestDialog();
        ListView foodTypes = filter.findViewById(R.id.listViewFirstNav);
        // The 20 food types load from the server after the dialog opens, so their count is waited
        // on before the filter text is typed.
        waitFor(() -> foodTypes.getAdapter().getCount() == 20);
        ((EditText) filter.findViewById(R.id.editTextFirstSearch)).setText("food");
        waitFor(() -> foodTypes.getAdapter().getCount() == 1);
        pick(foodTypes, "Fast-food");
        ((ListView) filter.findViewById(R.id.listViewPriceRange)).performItemClick(null, 1, 0);
        filter.findViewById(R.id.textViewDone).performClick();
        // Done applies the food type and the price together, and the reloaded list holds two
        // outlets.
        waitFor(() -> names(results).size() == 2);
        assertEquals(Arrays.asList("Burger Station Banani", "Kebab Yard Uttara"), names(results));
        assertEquals("fast-food", text(results, R.id.textViewLocTagTop));
        assertEquals(results.getString(R.string.Tk2), text(results, R.id.textViewPriceRangeTop));
        results.findViewById(R.id.linearLayoutClear).performClick();
        // Clear drops both filters, so the first page of 10 comes back and the chip returns to its
        // default text.
        waitFor(() -> names(results).size() == 10);
        assertEquals("food type", text(results, R.id.textViewLocTagTop));
        // Open now keeps the outlets that the server says are open.
        results.findViewById(R.id.textViewOpenNowTop).performClick();
        waitFor(() -> names(results).size() == 2);
        assertEquals(Arrays.asList("Thai Orchid Kitchen Banani", "Frosty Scoops Gulshan"), names(results));
        // The clear control stays visible while the open-now filter is active.
        assertEquals(View.VISIBLE, results.findViewById(R.id.linearLayoutClear).getVisibility());
    }

    @Test
    public void collectionListsItsRestaurantsNearestFirst() {
        DashboardActivity dashboard = start(true);
        // This dashboard card opens the first collection of the seed.
        dashboard.findViewById(R.id.cardViewBkashAdv).performClick();
        CollectionListActivity collection = next(dashboard, CollectionListActivity.class);
        waitFor(() -> collection.findViewById(R.id.progressBarCollectionLoading).getVisibility() == View.GONE);
        // The collection has three outlets, and the one at the stored position comes first with
        // "0.0 km".
        assertEquals("3 results in", text(collection, R.id.textViewCollectionResultNumber));
        assertEquals("bKash Offers", text(collection, R.id.textViewCollectionResultTitle));
        assertEquals("Pay with bKash and save", text(collection, R.id.textViewCollectionDetails));
        assertEquals(Arrays.asList("Ember Grill Gulshan", "Slice Republic Banani", "Grand Feast Hall Gulshan"), names(collection));
        assertEquals("0.0 km", shown(collection.getWindow().getDecorView(), R.id.textViewCollectionDistance).get(0));
    }

    /** A collection's next page that fails to load is asked for again on the next scroll. */
    @Test
    public void collectionPagesOnAfterAFailedPage() throws Exception {
        // Outlet ids 1 to 14 are placed in the first collection, which gives a first page of 10
        // and a second page of 4.
        JsonArray all = new JsonArray();
        IntStream.rangeClosed(1, 14).forEach(all::add);
        restartServer(seed -> seed.getAsJsonArray("collections").get(0).getAsJsonObject().add("outlet_ids", all));
        DashboardActivity dashboard = start(true);
        dashboard.findViewById(R.id.cardViewBkashAdv).performClick();
        CollectionListActivity collection = next(dashboard, CollectionListActivity.class);
        waitFor(() -> names(collection).size() == 10);
        RecyclerView list = collection.findViewById(R.id.recyclerViewRestaurantsInCollection);
        // The real token is kept so that it can be restored once the refused request has come
        // back.
        String token = new UserPreferences(context()).getToken();
        // With a token the server refuses, the next-page request fails.
        new UserPreferences(context()).setToken("expired");
        list.scrollBy(0, 100000);
        // The private flag isLoading turns false once the failed answer has been handled, and only
        // then can a new page be requested.
        waitFor(() -> !(boolean) ReflectionHelpers.getField(collection, "isLoading")); // the refusal has come
        new UserPreferences(context()).setToken(token);
        // At the end of the list a scroll moves nothing. Scrolling back up first means the second
        // downward scroll really moves the list and requests the page again.
        list.scrollBy(0, -100000);
        list.scrollBy(0, 100000);
        waitFor(() -> names(collection).size() == 14);
    }

    @Test
    public void allCollectionsFromTheCacheOpenOne() {
        DashboardActivity dashboard = start(true);
        dashboard.findViewById(R.id.textViewCollectionSeeAll).performClick();
        AllCollectionsListActivity all = next(dashboard, AllCollectionsListActivity.class);
        // All six collections are listed, including the one that the dashboard's bottom grid
        // leaves out.
        assertEquals("6 results in", text(all, R.id.textViewAllCollectionResultNumber));
        assertEquals(Arrays.asList("bKash Offers", "Ramadan Iftar", "Date Night", "Budget Bites", "Sweet Tooth", "New in Town"),
                shown(all.findViewById(R.id.recyclerViewAllCollections), R.id.textViewCollectionName));
        tap(all.findViewById(R.id.recyclerViewAllCollections), "Ramadan Iftar");
        // Tapping that collection passes its id as a string extra.
        assertEquals("79", shadowOf(all).getNextStartedActivity().getStringExtra("collection_id"));

        // a row that the list reuses for Budget Bites, which has no details, drops Date Night's
        CollectionAdapter adapter = new CollectionAdapter(new ArrayList<>(Arrays.asList(new Collection("80", "Date Night",
                "Quiet tables for two", ""), new Collection("81", "Budget Bites", "null", ""))), all, 1);
        // One view holder is bound to both positions in turn, the way a recycled row would be.
        RecyclerView.ViewHolder reused = adapter.onCreateViewHolder(all.findViewById(R.id.recyclerViewAllCollections), 1);
        adapter.onBindViewHolder(reused, 0);
        assertEquals("Quiet tables for two", text(reused.itemView.findViewById(R.id.textViewCollectionDetails)));
        adapter.onBindViewHolder(reused, 1);
        // After the second bind, the details view shows no text, so nothing of the first
        // collection's details remains.
        assertEquals("", text(reused.itemView.findViewById(R.id.textViewCollectionDetails)));
    }

    /** With a locale that writes decimals with a comma, the slider still shows each featured restaurant's rating. */
    @Test
    public void sliderRatingsInACommaLocale() {
        List<String> ratings = ratings(start(true));
        // At least one rating must have a non-zero decimal digit, or a change in decimal
        // formatting could go unnoticed.
        assertTrue(ratings.toString(), ratings.stream().anyMatch(r -> r.matches("\\d\\.[1-9]")));
        Locale locale = Locale.getDefault();
        // Decimals in this locale are written with a comma. The dashboard is started again under
        // it and must show the same texts.
        Locale.setDefault(Locale.GERMANY);
        try {
            assertEquals(ratings, ratings(start(true)));
        } finally {
            // The default locale is restored even if the assertion fails, so later tests keep
            // their own number formatting.
            Locale.setDefault(locale);
        }
    }

    /** The rating shown on each of the slider's slides. */
    private static List<String> ratings(DashboardActivity dashboard) {
        ViewGroup slider = dashboard.findViewById(R.id.sliderRestaurant);
        List<String> ratings = new ArrayList<>();
        for (int i = 0; i < slider.getChildCount(); i++) {
            // Each slide is a direct child of the slider, and its rating view is looked up inside
            // that slide.
            ratings.add(((TextView) slider.getChildAt(i).findViewById(R.id.textViewFeaturedRating)).getText().toString());
        }
        return ratings;
    }

    @Test
    public void deniedLocationDropsTheNearbySearchButNotTheCategorySearch() {
        DashboardActivity dashboard = start(false);
        dashboard.findViewById(R.id.cardViewSearchTop).performClick();
        // With the permission denied, the nearby search starts no screen at all.
        answer(dashboard, false);
        assertNull(shadowOf(dashboard).getNextStartedActivity());
        tap(dashboard.findViewById(R.id.viewPagerCategory), "Fine dining");
        // The category search asks again and still opens its results after the second denial.
        answer(dashboard, false);
        // Sent without a position, the rows come in the server's own order, with no distance.
        RestaurantSearchResultActivity results = results(dashboard);
        assertEquals(Arrays.asList("Ember Grill Gulshan", "Ember Grill Dhanmondi", "Sakura Table Gulshan"), names(results));
        // Rows with no position show this text where the distance would be.
        assertEquals("GPS is off", shown(results.getWindow().getDecorView(), R.id.textViewCollectionDistance).get(0));
    }

    @Test
    public void shortInputSendsNothing() {
        RestaurantSearchActivity search = searchScreen(start(true));
        ListView list = search.findViewById(R.id.listViewSugg);
        // One character hides the lists.
        type(search, "e");
        assertEquals(View.GONE, list.getVisibility());
        // Text changed again within the pause is never sent: when "Kacchi" would be handled (and
        // sent), the lists are still hidden; the box emptied then shows the recent searches.
        EditText box = search.findViewById(R.id.editTextSearchText);
        box.setText("Kacchi");
        // Trace on the looper's clock: "Kacchi" is set at 0 ms and the empty text at 500 ms. At
        // 1100 ms the list is still hidden, and by 1500 ms it shows, so the pause runs from the
        // last change only.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        box.setText("");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(View.GONE, list.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(View.VISIBLE, list.getVisibility());
        // Two characters are asked for.
        type(search, "wo");
        assertEquals(Arrays.asList("Golden Wok Uttara", "Golden Wok"), suggestions(search, 2));
        // The keyboard search needs three characters.
        box.setText(" ab ");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("Please type at least 3 characters", ShadowToast.getTextOfLatestToast());
        // No results screen is started for input that is too short.
        assertNull(shadowOf(search).getNextStartedActivity());
    }

    @Test
    public void wordsThatMatchNothingGiveEmptyLists() {
        RestaurantSearchActivity search = searchScreen(start(true));
        type(search, "zzz");
        // The server's "Not found!" is an empty list, not an error.
        waitFor(() -> search.findViewById(R.id.progressBarLoadingSuggestion).getVisibility() == View.GONE);
        assertEquals(0, ((ListView) search.findViewById(R.id.listViewSugg)).getAdapter().getCount());
        assertNull(ShadowToast.getLatestToast());
        EditText box = search.findViewById(R.id.editTextSearchText);
        // The keyboard search still runs with "zzz" and opens a results screen with the no-data
        // layout.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RestaurantSearchResultActivity results = results(search);
        assertEquals(View.VISIBLE, results.findViewById(R.id.linearLayoutNoSearchData).getVisibility());
        results.findViewById(R.id.textViewSearchAgainFromSearch).performClick();
        // Search again finishes the results screen and returns to the search screen behind it.
        assertTrue(results.isFinishing());
    }

    @Test
    public void filterDialogSendsTheLocationAndPriceOfATagSearch() {
        DashboardActivity dashboard = start(true);
        tap(dashboard.findViewById(R.id.viewPagerCategory), "Fine dining");
        RestaurantSearchResultActivity results = results(dashboard);
        // This order is the tag search with a position, nearest first. It differs from the order
        // in the denial test.
        assertEquals(Arrays.asList("Ember Grill Gulshan", "Sakura Table Gulshan", "Ember Grill Dhanmondi"), names(results));
        results.findViewById(R.id.linearLayoutLocTagTop).performClick();
        Dialog filter = ShadowDialog.getLatestDialog();
        // The location chip opens the filter dialog, where the first list holds locations, not
        // food types.
        pick(filter.findViewById(R.id.listViewFirstNav), "Gulshan");
        filter.findViewById(R.id.textViewDone).performClick();
        waitFor(() -> names(results).size() == 2);
        results.findViewById(R.id.linearLayoutPriceRangeTop).performClick();
        filter = ShadowDialog.getLatestDialog();
        ((ListView) filter.findViewById(R.id.listViewPriceRange)).performItemClick(null, 3, 0);
        filter.findViewById(R.id.textViewDone).performClick();
        waitFor(() -> names(results).size() == 1);
        assertEquals(Arrays.asList("Ember Grill Gulshan"), names(results));
        assertEquals("gulshan", text(results, R.id.textViewLocTagTop));
        assertEquals(results.getString(R.string.Tk4), text(results, R.id.textViewPriceRangeTop));
        // Open now chosen in the dialog stays on the chip: a tap on it turns it off.
        shadowOf(results).clickMenuItem(R.id.action_filter);
        filter = ShadowDialog.getLatestDialog();
        filter.findViewById(R.id.switchOpenNow).performClick();
        filter.findViewById(R.id.textViewDone).performClick();
        // The open-now chip is switched on from the dialog and turned off by a tap. Opening the
        // dialog again shows its switch unchecked.
        results.findViewById(R.id.textViewOpenNowTop).performClick();
        shadowOf(results).clickMenuItem(R.id.action_filter);
        assertFalse(((Switch) ShadowDialog.getLatestDialog().findViewById(R.id.switchOpenNow)).isChecked());
    }

    @Test
    public void emptyCacheShowsAnEmptyDashboard() {
        logIn("rafi@example.com", "secret123");
        // The cache's preferences are cleared with commit, which finishes before the dashboard is
        // built.
        context().getSharedPreferences("suggestion_data_for_valrilia", Context.MODE_PRIVATE).edit().clear().commit();
        // The dashboard is built directly, not through the splash screen, so no start-up refresh
        // fills the cache again.
        DashboardActivity empty = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        assertEquals(View.GONE, empty.findViewById(R.id.recyclerViewNews).getVisibility());
        assertEquals(0, ((ViewGroup) empty.findViewById(R.id.sliderRestaurant)).getChildCount());
    }
}
