/*
 * These tests drive the app's restaurant screens under Robolectric as one signed-in user, and
 * every test signs in through logIn, directly or through openRestaurant. Most tests open a
 * restaurant page by outlet id, tap its views, build the activity that a tap started, and then
 * assert on text, visibility, toasts, dialogs and started intents. Several tests reopen a fresh
 * page after an action, so the result is read back from the server and not just from the view that
 * was tapped. The photo tests share one global setting, the picker.images system property:
 * pictures sets it to a folder of generated PNGs, and clearPicker removes it after each test. The
 * helpers at the end wrap the repeated steps: opening and waiting for loads, collecting list rows
 * and recycler items, filling ratings, picking a booking date, and handing picker results back.
 */
package com.valrilia.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.daimajia.slider.library.SliderLayout;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.MarkerOptions;
import com.gun0912.tedpermission.TedPermissionActivity;
import com.sangcomz.fishbun.PickerActivity;
import com.sun.net.httpserver.HttpServer;
import com.valrilia.R;
import com.valrilia.www.activities.CheckInActivity;
import com.valrilia.www.activities.CheckinFirstActivity;
import com.valrilia.www.activities.CheckinSecondActivity;
import com.valrilia.www.activities.DashboardActivity;
import com.valrilia.www.activities.RestaurantActivity;
import com.valrilia.www.activities.RestaurantMapActivity;
import com.valrilia.www.activities.RestaurantMenuActivity;
import com.valrilia.www.activities.RestaurantOfferActivity;
import com.valrilia.www.activities.RestaurantReviewActivity;
import com.valrilia.www.activities.RestaurantReviewWritingActivity;
import com.valrilia.www.activities.SuggestAnEditActivity;
import com.valrilia.www.helpers.UserPreferences;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * The restaurant page and its actions, as a signed-in user does them on the
 * stand-in server. Unless a test starts from the dashboard, the restaurant page is opened with the
 * intent DashboardActivity.onSliderClick builds.
 */
@RunWith(RobolectricTestRunner.class)
public class RestaurantJobsTest extends AppRun {

    /**
     * Must stay longer than 139 characters, because reviewInputChecksSendNothing cuts its first
     * 139. The full text also has to pass the writing screen's 140-character minimum, since
     * several tests post it as a valid review.
     */
    private static final String REVIEW = "A quiet room, quick service and a menu that is short but done well. "
            + "The soup was hot and fresh, the bread warm, and the dessert worth the wait. We will come back.";

    /**
     * Runs after every test, so a photo folder named by pictures in one test never reaches the
     * picker in the next. Tests that never call pictures run with the property absent.
     */
    @After
    public void clearPicker() {
        System.clearProperty("picker.images");
    }

    @Test
    public void detailsAndSiblingOutletsFromTheDashboardSlider() {
        // This test starts from the dashboard and not from openRestaurant, so the restaurant
        // intent is the one the slider click builds.
        logIn("rafi@example.com", "secret123");
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        SliderLayout slider = dashboard.findViewById(R.id.sliderRestaurant);
        // The slider fills after the dashboard's own load, so clicking before a slide exists would
        // find no child at index 0.
        waitFor(() -> slider.getChildCount() > 0);
        slider.getChildAt(0).performClick();
        RestaurantActivity restaurant = loaded(next(dashboard, RestaurantActivity.class));

        assertEquals("Ember Grill Gulshan", text(restaurant, R.id.textViewTitle));
        assertEquals("Gulshan 2", text(restaurant, R.id.textViewLocation));
        assertEquals("House 12, Road 45, Gulshan 2", text(restaurant, R.id.textViewAddress));
        // Only the lower end of the price range is checked, as the page shows it.
        assertEquals("600-", text(restaurant, R.id.textViewTakaRange1));
        assertFalse(text(restaurant, R.id.textViewMon).isEmpty());

        // Tapping the location opens a dialog listing the chain's other outlets. Its list is found
        // by type in the dialog's view tree, because it has no id to look up.
        restaurant.findViewById(R.id.textViewLocation).performClick();
        ListView outlets = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        assertEquals("Dhanmondi 27", outlets.getAdapter().getItem(0));
        // Clicking position 0 opens that sibling outlet; the new page's title shows the switch
        // happened.
        outlets.performItemClick(null, 0, 0);
        assertEquals("Ember Grill Dhanmondi", text(loaded(next(restaurant, RestaurantActivity.class)), R.id.textViewTitle));
    }

    @Test
    public void likeAndUnlikeARestaurant() {
        // Outlet 2 starts out unliked by this user, which the first assertion relies on.
        RestaurantActivity restaurant = openRestaurant("2");
        assertEquals("Like", text(restaurant, R.id.textViewRestaurantLike));
        restaurant.findViewById(R.id.linearLayoutLike).performClick();
        waitForToast("Successfully liked!");

        // A freshly built page reads the like back from the server, proving it was stored and not
        // only shown.
        RestaurantActivity again = restaurant("2");
        assertEquals("Liked", text(again, R.id.textViewRestaurantLike));
        // "No" and a cancel send nothing, so each next tap asks again.
        again.findViewById(R.id.linearLayoutLike).performClick();
        AlertDialog no = ShadowAlertDialog.getLatestAlertDialog();
        no.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> !no.isShowing());
        again.findViewById(R.id.linearLayoutLike).performClick();
        AlertDialog cancelled = ShadowAlertDialog.getLatestAlertDialog();
        // assertNotSame shows that each tap built a new dialog, so the earlier one did not simply
        // stay on screen.
        assertNotSame(no, cancelled);
        cancelled.cancel();
        waitFor(() -> !cancelled.isShowing());
        again.findViewById(R.id.linearLayoutLike).performClick();
        AlertDialog yes = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(cancelled, yes);
        // Up to the confirmation the label still says Liked; it changes only after the positive
        // button sends the unlike.
        assertEquals("Liked", text(again, R.id.textViewRestaurantLike));
        yes.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("Successfully unliked!");
        assertEquals("Like", text(again, R.id.textViewRestaurantLike));
        // A third fresh page confirms that the unlike was stored as well.
        assertEquals("Like", text(restaurant("2"), R.id.textViewRestaurantLike));
    }

    @Test
    public void rateARestaurantWithFourScores() {
        RestaurantActivity restaurant = openRestaurant("2");
        // The rating line stays hidden while the outlet has no rating yet.
        assertEquals(View.GONE, restaurant.findViewById(R.id.textViewRating).getVisibility());
        restaurant.findViewById(R.id.fabRate).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A 0 is skipped by rate, so the price bar keeps its empty value and only three of the
        // four scores are set.
        rate(dialog, 5, 4, 4, 0);
        dialog.findViewById(R.id.buttonRatingSubmit).performClick();
        assertEquals("Please fill-up all values!", ShadowToast.getTextOfLatestToast());
        // A rejected submit leaves the dialog open with its values, so the next rate call only has
        // to fill the missing price.
        assertTrue(dialog.isShowing());

        rate(dialog, 5, 4, 4, 3);
        dialog.findViewById(R.id.buttonRatingSubmit).performClick();
        waitForToast("Successfully rated!");
        assertFalse(dialog.isShowing());
        RestaurantActivity again = restaurant("2");
        assertEquals(View.VISIBLE, again.findViewById(R.id.textViewRating).getVisibility());
        // (5 + 4 + 4 + 3) / 4 = 4, so the shown rating contains a 4.
        assertTrue(text(again, R.id.textViewRating).contains("4"));
    }

    @Test
    public void callARestaurant() {
        RestaurantActivity restaurant = openRestaurant("1");
        restaurant.findViewById(R.id.linearLayoutCall).performClick();
        ListView phones = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        // Outlet 1 has two phone numbers; choosing position 1 dials the second one.
        assertEquals(2, phones.getAdapter().getCount());
        phones.performItemClick(null, 1, 1);
        Intent dial = shadowOf(restaurant).getNextStartedActivity();
        // ACTION_DIAL only opens the dialer with the number filled in; it needs no call
        // permission.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:01911000111", dial.getDataString());
    }

    @Test
    public void seeARestaurantOnTheMap() {
        RestaurantActivity restaurant = openRestaurant("1");
        restaurant.findViewById(R.id.relativeLayoutDirection).performClick();
        RestaurantMapActivity mapScreen = next(restaurant, RestaurantMapActivity.class);
        // A one-slot array holds the map, because the lambda can only assign to an effectively
        // final variable.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) mapScreen.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        // The map comes back asynchronously and the marker is added after it, so the test waits
        // for both.
        waitFor(() -> map[0] != null && !map[0].getMarkers().isEmpty());
        MarkerOptions marker = map[0].getMarkers().get(0);
        assertEquals("Ember Grill Gulshan", marker.getTitle());
        assertEquals(90.4078, marker.getPosition().longitude, 1e-9);
        assertEquals(23.7925, map[0].getCameraPosition().target.latitude, 1e-9);
        // The camera is expected centred on the outlet at zoom 14 exactly, hence a delta of 0.
        assertEquals(14f, map[0].getCameraPosition().zoom, 0f);

        // Fine location is asked; once the user grants just that, the my-location layer is on.
        TedPermissionActivity ask = next(mapScreen, TedPermissionActivity.class);
        // The location layer is still off before the grant.
        assertFalse(map[0].isMyLocationEnabled());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The grant is given to the application first, so the permission state already agrees with
        // the granted result delivered here.
        ask.onRequestPermissionsResult(10, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(map[0].isMyLocationEnabled());
    }

    @Test
    public void menuPhotosFullScreen() {
        RestaurantActivity restaurant = openRestaurant("1");
        restaurant.findViewById(R.id.relativeLayoutMenu).performClick();
        RestaurantMenuActivity menu = next(restaurant, RestaurantMenuActivity.class);
        GridView grid = menu.findViewById(R.id.gridview);
        // Menu photos load after the screen opens, so the adapter may be null or empty at first.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        assertEquals(3, grid.getAdapter().getCount());
        // getView binds position 1 on its own, which lets the test tap the second photo without
        // laying the grid out.
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.image).performClick();
        Dialog full = ShadowDialog.getLatestDialog();
        // The full-screen pager opens at the tapped photo, index 1, and not at the start.
        assertEquals(1, ((android.support.v4.view.ViewPager) full.findViewById(R.id.pager)).getCurrentItem());
        full.findViewById(R.id.buttonCross).performClick();
        assertFalse(full.isShowing());
    }

    @Test
    public void reviewsPagedAndRefreshed() throws Exception {
        logIn("rafi@example.com", "secret123");
        // Eleven posted reviews plus the outlet's existing one give twelve: a first page of ten
        // and a second page of two. The number prefix makes each text distinct for the set check
        // below.
        for (int i = 0; i < 11; i++) {
            api("POST", "/outlet/7/review?comment=" + URLEncoder.encode(i + ". " + REVIEW, "UTF-8"));
        }
        RestaurantReviewActivity reviews = reviews(restaurant("7"));
        ListView list = reviews.findViewById(R.id.listViewReviews);
        waitFor(() -> list.getAdapter().getCount() == 10);
        // Reporting the last rows as visible is what asks for the next page.
        scrollToEnd(list);
        waitFor(() -> list.getAdapter().getCount() == 12);

        layOut(reviews.getWindow().getDecorView());
        SwipeRefreshLayout swipe = reviews.findViewById(R.id.swipeRefreshReviews);
        // A refresh drops the loaded pages and starts again from the first ten.
        pull(swipe);
        waitFor(() -> list.getAdapter().getCount() == 10);
        scrollToEnd(list);
        // At least twelve is accepted here. The set of review texts must still come to exactly
        // twelve, so every review shows after a refresh and a further page.
        waitFor(() -> list.getAdapter().getCount() >= 12);
        HashSet<String> texts = new HashSet<>();
        for (View row : rows(list)) {
            texts.add(((TextView) row.findViewById(R.id.textView_review)).getText().toString());
        }
        assertEquals(12, texts.size());

        offline(); // a pull then stops its spinner
        pull(swipe);
        // The first child of a SwipeRefreshLayout is its progress circle. When it is gone, the
        // failed refresh has stopped its spinner.
        assertEquals(View.GONE, swipe.getChildAt(0).getVisibility());
    }

    @Test
    public void writeAReviewWithRatingsAndPhotos() throws Exception {
        // Three pictures are enough for the two picks below, two and then one.
        pictures(3);
        RestaurantActivity restaurant = openRestaurant("7");
        restaurant.findViewById(R.id.linearLayoutAddReview).performClick();
        RestaurantReviewWritingActivity writing = next(restaurant, RestaurantReviewWritingActivity.class);
        ((RatingBar) writing.findViewById(R.id.materialRatingBarFood)).setRating(5);
        ((RatingBar) writing.findViewById(R.id.materialRatingBarEnvironment)).setRating(4);
        ((RatingBar) writing.findViewById(R.id.materialRatingBarService)).setRating(4);
        ((RatingBar) writing.findViewById(R.id.materialRatingBarPrice)).setRating(3);
        // (5 + 4 + 4 + 3) / 4 = 4.0, the average shown as the bars change.
        assertEquals("4.0", text(writing, R.id.textViewAvgRating));
        writing.findViewById(R.id.relativeLayoutAddPhoto).performClick();
        pick(writing, 2);
        // Two chosen photos out of a limit of four leave two.
        assertEquals("Up to 2 photos", text(writing, R.id.textViewRemainingPhotos));
        // A second pick, then one photo taken out again.
        writing.findViewById(R.id.relativeLayoutAddPhoto).performClick();
        pick(writing, 1);
        // A third photo leaves one, with the singular wording.
        assertEquals("Up to 1 photo", text(writing, R.id.textViewRemainingPhotos));
        // Removing one photo with its cross gives back a slot, so two remain. The two photos left
        // are the ones that reach the server.
        items((RecyclerView) writing.findViewById(R.id.recyclerViewReviewImages)).get(2).findViewById(R.id.imageButtonCross).performClick();
        assertEquals("Up to 2 photos", text(writing, R.id.textViewRemainingPhotos));
        ((EditText) writing.findViewById(R.id.edittext_WriteReview)).setText(REVIEW);
        writing.findViewById(R.id.textViewPostReview).performClick();
        waitForToast("Successfully reviewed!");
        // After a successful post the writing screen finishes itself.
        assertTrue(writing.isFinishing());

        // The new review is expected as the first row of outlet 7's list, with both remaining
        // photos attached.
        View first = rows(loadedReviews(reviews(restaurant("7")))).get(0);
        assertEquals(REVIEW, ((TextView) first.findViewById(R.id.textView_review)).getText().toString());
        assertEquals(2, items((RecyclerView) first.findViewById(R.id.recyclerViewShowReviewImages)).size());
        assertTrue(text(restaurant("7"), R.id.textViewRating).contains("4"));
    }

    @Test
    public void reviewInputChecksSendNothing() throws Exception {
        // Five pictures are offered to the picker, so the four-photo limit can be tested.
        pictures(5);
        RestaurantActivity restaurant = openRestaurant("8");
        restaurant.findViewById(R.id.linearLayoutAddReview).performClick();
        RestaurantReviewWritingActivity writing = next(restaurant, RestaurantReviewWritingActivity.class);
        EditText text = writing.findViewById(R.id.edittext_WriteReview);
        // 139 characters once runs of spaces are collapsed.
        text.setText(REVIEW.substring(0, 139).replace(" ", "   "));
        writing.findViewById(R.id.textViewPostReview).performClick();
        assertEquals("Please write a review of at least 140 characters ", ShadowToast.getTextOfLatestToast());
        // 4501 NUL characters turned into x make a review one character over the 4500 limit.
        text.setText(new String(new char[4501]).replace('\0', 'x'));
        writing.findViewById(R.id.textViewPostReview).performClick();
        assertEquals("Please write a smaller review, less than 4500 characters ", ShadowToast.getTextOfLatestToast());
        // Failed input checks leave the post button enabled for another try.
        assertTrue(writing.findViewById(R.id.textViewPostReview).isEnabled());
        // Outlet 8 still has no reviews on the server, so neither rejected attempt was sent.
        assertTrue(api("GET", "/outlet/8/reviews").contains("Not found!"));

        // At most four photos: the picker offers four, and then the add button goes.
        writing.findViewById(R.id.relativeLayoutAddPhoto).performClick();
        // Five taps are made, but only four photos are taken.
        pick(writing, 5);
        assertEquals(View.GONE, writing.findViewById(R.id.relativeLayoutAddPhoto).getVisibility());
        // Only items that show a cross are counted, which gives the photos actually added.
        assertEquals(4, items((RecyclerView) writing.findViewById(R.id.recyclerViewReviewImages)).stream()
                .filter(photo -> photo.findViewById(R.id.imageButtonCross).getVisibility() == View.VISIBLE).count());
    }

    @Test
    public void editOwnReviewTextAddAndDeletePhotos() throws Exception {
        // One picture is provided, which becomes the photo added while editing.
        pictures(1);
        RestaurantReviewActivity reviews = reviews(openRestaurant("5"));
        // On outlet 5 the first review belongs to the signed-in user, so its edit button shows.
        View own = rows(loadedReviews(reviews)).get(0);
        assertEquals(View.VISIBLE, own.findViewById(R.id.imageButtonEdit).getVisibility());
        own.findViewById(R.id.imageButtonEdit).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Update Review", ((TextView) dialog.findViewById(R.id.textViewDialogTitle)).getText().toString());
        ((EditText) dialog.findViewById(R.id.edittext_WriteReview)).setText("Edited: " + REVIEW);
        dialog.findViewById(R.id.relativeLayoutAddPhoto).performClick();
        // The picker is started by the reviews activity that owns the edit dialog, so the result
        // is handed back to that activity.
        pick(reviews, 1);
        dialog.findViewById(R.id.button_PostReview).performClick();
        waitForToast("Successfully updated!");
        assertFalse(dialog.isShowing());

        own = rows(loadedReviews(reviews(restaurant("5")))).get(0);
        assertEquals("Edited: " + REVIEW, ((TextView) own.findViewById(R.id.textView_review)).getText().toString());
        // The edit stored both the new text and the one added photo.
        assertEquals(1, items((RecyclerView) own.findViewById(R.id.recyclerViewShowReviewImages)).size());

        own.findViewById(R.id.imageButtonEdit).performClick();
        dialog = ShadowDialog.getLatestDialog();
        // Crossing out a stored photo asks for confirmation first; the positive button then
        // deletes it on the server.
        items((RecyclerView) dialog.findViewById(R.id.recyclerViewReviewImages)).get(0).findViewById(R.id.imageButtonCross).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("Image deletion successful!");
        own = rows(loadedReviews(reviews(restaurant("5")))).get(0);
        // With no photos left, the review row hides its image list altogether.
        assertEquals(View.GONE, own.findViewById(R.id.recyclerViewShowReviewImages).getVisibility());
    }

    /** A picture whose provider gives no file path (a cloud photo, say) added to one's review: the update still goes out. */
    @Test
    public void editOwnReviewWithAPictureWithoutAPath() {
        RestaurantReviewActivity reviews = reviews(openRestaurant("5"));
        rows(loadedReviews(reviews)).get(0).findViewById(R.id.imageButtonEdit).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edittext_WriteReview)).setText(REVIEW);
        dialog.findViewById(R.id.relativeLayoutAddPhoto).performClick();
        pickACloudPhoto(reviews);
        dialog.findViewById(R.id.button_PostReview).performClick();
        waitForToast("Successfully updated!");
        assertFalse(dialog.isShowing());
    }

    @Test
    public void likeAndUnlikeAReview() {
        ListView list = loadedReviews(reviews(openRestaurant("1")));
        View row = rows(list).get(0);
        // On outlet 1 the user has already liked the first review, so tapping the label asks to
        // unlike it.
        assertEquals("Liked", ((TextView) row.findViewById(R.id.textViewLike)).getText().toString());
        row.findViewById(R.id.textViewLike).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("Review unliked!");
        // rows binds the row again through the adapter, so the label shows the adapter's updated
        // state.
        assertEquals("Like", ((TextView) rows(list).get(0).findViewById(R.id.textViewLike)).getText().toString());

        list = loadedReviews(reviews(restaurant("1")));
        row = rows(list).get(0);
        // After the unlike one like remains, with the singular word.
        assertTrue(((TextView) row.findViewById(R.id.textView_time)).getText().toString().startsWith("1 Like - "));
        // Tapping the like icon sends the like without a confirmation dialog.
        row.findViewById(R.id.imageViewLike).performClick();
        // The list variable is reassigned above, so an effectively final copy is kept for the
        // lambda.
        ListView liked = list;
        waitFor(() -> "Liked".contentEquals(((TextView) rows(liked).get(0).findViewById(R.id.textViewLike)).getText()));
        row = rows(loadedReviews(reviews(restaurant("1")))).get(0);
        // The user's like plus the other one make two, now in the plural.
        assertTrue(((TextView) row.findViewById(R.id.textView_time)).getText().toString().startsWith("2 Likes - "));
    }

    @Test
    public void checkInWithFriendsThenAgain() throws Exception {
        RestaurantActivity restaurant = openRestaurant("3");
        restaurant.findViewById(R.id.fabCheckin).performClick();
        // Built through a controller, so this screen can be paused and resumed around the post.
        ActivityController<CheckinFirstActivity> first = Robolectric.buildActivity(CheckinFirstActivity.class,
                shadowOf(restaurant).getNextStartedActivity()).setup();
        ListView friends = first.get().findViewById(R.id.listViewCheckinFollowing);
        // The signed-in user follows two people, so two friends are offered.
        waitFor(() -> friends.getAdapter().getCount() == 2);
        // The friend is found by name, because the test does not rely on row order.
        View nadia = rows(friends).stream().filter(r -> text(r, R.id.textViewPostName).equals("Nadia Islam")).findFirst().get();
        nadia.performClick();
        first.get().findViewById(R.id.buttonCheckinNext).performClick();
        CheckinSecondActivity second = next(first.get(), CheckinSecondActivity.class);
        // The summary line joins the chosen friend, the outlet name and its location.
        assertEquals("- with Nadia Islam at Slice Republic Banani, BANANI 11.", text(second, R.id.textViewTextToShow));
        ((EditText) second.findViewById(R.id.editTextPostMainText)).setText("Pizza night");
        // The first screen is paused while the second one posts. Resuming it afterwards is what
        // shows that it closes itself after a completed check-in.
        first.pause();
        second.findViewById(R.id.buttonPostDone).performClick();
        waitForToast("Successfully checked in!");
        assertTrue(second.isFinishing());
        first.resume();
        assertTrue(first.get().isFinishing());
        // The post text reaches user 1's personal feed.
        assertTrue(api("GET", "/user/1/feed/personal").contains("Pizza night"));

        // The next check-in stays open.
        restaurant.findViewById(R.id.fabCheckin).performClick();
        // A new first screen that is paused and resumed without any check-in stays open. So the
        // finish above comes from the check-in and not from the resume alone.
        assertFalse(Robolectric.buildActivity(CheckinFirstActivity.class, shadowOf(restaurant).getNextStartedActivity())
                .setup().pause().resume().get().isFinishing());
    }

    /** The friends to check in with come a page at a time; a later page that fails keeps those shown; a pull while offline stops its spinner. */
    @Test
    public void pickFriendsPageByPage() throws Exception {
        logIn("rafi@example.com", "secret123");
        for (int k = 0; k < 12; k++) {
            // Each token signs in a separate account, whose id is read from data.id and then
            // followed. Twelve follows give a first page of ten and a second page of two.
            api("POST", "/user/" + new JSONObject(api("POST", "/user/auth/facebook?access_token=fb-friend-" + k))
                    .getJSONObject("data").getString("id") + "/follow");
        }
        CheckinFirstActivity first = open(CheckinFirstActivity.class);
        ListView friends = first.findViewById(R.id.listViewCheckinFollowing);
        waitFor(() -> friends.getAdapter().getCount() == 10);
        // An invalid token makes the next page request fail.
        new UserPreferences(context()).setToken("expired");
        scrollToEnd(friends);
        // The private loadingMore flag is read by reflection to know when the failed page request
        // has ended.
        waitFor(() -> !(boolean) ReflectionHelpers.getField(first, "loadingMore"));
        assertEquals(View.VISIBLE, friends.getVisibility());
        // The failed page leaves the first ten friends and the list in place.
        assertEquals(10, friends.getAdapter().getCount());

        offline();
        SwipeRefreshLayout swipe = first.findViewById(R.id.swipeRefreshCheckinFollowing);
        pull(swipe);
        assertEquals(View.GONE, swipe.getChildAt(0).getVisibility());
    }

    @Test
    public void suggestAnEdit() {
        RestaurantActivity restaurant = openRestaurant("3");
        restaurant.findViewById(R.id.textViewSuggestAnEdit).performClick();
        SuggestAnEditActivity suggest = next(restaurant, SuggestAnEditActivity.class);
        ((EditText) suggest.findViewById(R.id.editTextSuggestAndEditComment)).setText("Moved to Road 12");
        suggest.findViewById(R.id.buttonSuggestAndEditSubmit).performClick();
        // A comment alone is rejected; at least one box must be ticked, and the screen stays open.
        assertEquals("To submit a request, please mark at least one!", ShadowToast.getTextOfLatestToast());
        assertFalse(suggest.isFinishing());
        // A single ticked box is enough for the request to go out.
        suggest.findViewById(R.id.checkBox2).performClick();
        suggest.findViewById(R.id.buttonSuggestAndEditSubmit).performClick();
        waitForToast("Thanks! Your request has been submitted!");
        assertTrue(suggest.isFinishing());
    }

    @Test
    public void bookATable() {
        // Opening the table dialog waits past any loading dialog (see bookingTable).
        Dialog table = bookingTable(openRestaurant("1"));
        pickDate(table);
        table.findViewById(R.id.radioButtonDinner).performClick();
        ((EditText) table.findViewById(R.id.editTextPersonCount)).setText("2");
        table.findViewById(R.id.textViewProceed).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("dinner", ((TextView) confirm.findViewById(R.id.textViewBookingMealName)).getText().toString());
        // The contact email is filled in from the signed-in account.
        assertEquals("rafi@example.com", ((EditText) confirm.findViewById(R.id.editTextBkashEmail)).getText().toString());
        ((EditText) confirm.findViewById(R.id.editTextBkashPhone)).setText("01711111111");
        confirm.findViewById(R.id.textViewProceed).performClick();
        // The dialog with this title comes after the booking reply, so the test waits for its
        // title.
        waitFor(() -> "Booking placed!".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        String placed = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(placed.startsWith("Your table for 2 at Ember Grill Gulshan on "));
    }

    @Test
    public void bookingChecksAndTheSchedule() {
        // The checks follow a set order: date, then meal, then number of people in the table
        // dialog, then the contact fields in the confirm dialog.
        RestaurantActivity restaurant = openRestaurant("1");
        Dialog table = bookingTable(restaurant);
        table.findViewById(R.id.textViewProceed).performClick();
        assertEquals("Please pick a date", ShadowToast.getTextOfLatestToast());
        pickDate(table);
        table.findViewById(R.id.textViewProceed).performClick();
        assertEquals("Please pick a meal", ShadowToast.getTextOfLatestToast());
        table.findViewById(R.id.radioButtonSehri).performClick();
        table.findViewById(R.id.textViewProceed).performClick();
        assertEquals("Please enter the number of people", ShadowToast.getTextOfLatestToast());
        assertTrue(table.isShowing());
        ((EditText) table.findViewById(R.id.editTextPersonCount)).setText("2");
        table.findViewById(R.id.textViewProceed).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Here the email is filled in and the phone is empty, so the phone message is shown.
        confirm.findViewById(R.id.textViewProceed).performClick();
        assertEquals("Please enter a contact number to confirm your booking", ShadowToast.getTextOfLatestToast());
        ((EditText) confirm.findViewById(R.id.editTextBkashEmail)).setText("");
        confirm.findViewById(R.id.textViewProceed).performClick();
        assertEquals("Please enter a email to confirm your booking", ShadowToast.getTextOfLatestToast());
        assertTrue(confirm.isShowing());

        // Outlet 1 takes no seheri bookings: the server's refusal is shown.
        ((EditText) confirm.findViewById(R.id.editTextBkashEmail)).setText("rafi@example.com");
        ((EditText) confirm.findViewById(R.id.editTextBkashPhone)).setText("01711111111");
        confirm.findViewById(R.id.textViewProceed).performClick();
        waitForToast("This restaurant takes no bookings for seheri.");
    }

    @Test
    public void bookATableWhenAProxyAnswersWithItsErrorPage() throws Exception {
        RestaurantActivity restaurant = openRestaurant("1");
        Dialog table = bookingTable(restaurant);
        pickDate(table);
        table.findViewById(R.id.radioButtonDinner).performClick();
        ((EditText) table.findViewById(R.id.editTextPersonCount)).setText("2");
        table.findViewById(R.id.textViewProceed).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        ((EditText) confirm.findViewById(R.id.editTextBkashPhone)).setText("01711111111");
        // This HttpServer answers with a 502 and an HTML body. It is stopped in finally, so a
        // failed assertion cannot leave it running for later tests.
        HttpServer proxy = answering(502, "text/html", "<html><body><h1>502 Bad Gateway</h1></body></html>");
        try {
            confirm.findViewById(R.id.textViewProceed).performClick();
            Dialog processing = ShadowDialog.getLatestDialog();
            // The processing dialog closes even though the reply could not be read as booking
            // data.
            waitFor(() -> !processing.isShowing());
            assertEquals("Couldn't read booking data", ShadowToast.getTextOfLatestToast());
            // The table button asks for the free seats first; its dialog closes with the same message.
            int toasts = ShadowToast.shownToastCount();
            restaurant.findViewById(R.id.buttonBookTable).performClick();
            Dialog loading = ShadowDialog.getLatestDialog();
            waitFor(() -> !loading.isShowing());
            // Exactly one new toast appears, so the message is not shown twice for the one failed
            // request.
            assertEquals(toasts + 1, ShadowToast.shownToastCount());
            assertEquals("Couldn't read booking data", ShadowToast.getTextOfLatestToast());
        } finally {
            proxy.stop(0);
        }
    }

    @Test
    public void offersAndScoops() {
        // Outlet 14 has one offer and one scoop, so its offers card shows.
        RestaurantActivity restaurant = openRestaurant("14");
        assertEquals(View.VISIBLE, restaurant.findViewById(R.id.cardViewOffers).getVisibility());
        View offer = items((RecyclerView) restaurant.findViewById(R.id.recyclerViewOffers)).get(0);
        assertEquals("Iftar for two", text(offer, R.id.textViewTitle));
        assertEquals(View.VISIBLE, offer.findViewById(R.id.appCompatImageViewDeals).getVisibility());
        offer.performClick();
        // Tapping an offer starts the check-in screen.
        assertEquals(CheckInActivity.class.getName(), shadowOf(restaurant).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, items((RecyclerView) restaurant.findViewById(R.id.recyclerViewScoop)).size());

        restaurant.findViewById(R.id.relativeLayoutOffer).performClick();
        RestaurantOfferActivity offers = next(restaurant, RestaurantOfferActivity.class);
        ListView list = offers.findViewById(R.id.listViewOffers);
        assertEquals("Iftar for two", text(list.getAdapter().getView(0, null, list), R.id.textViewTitle));
        // The offers screen lists the same offer and scoop as the restaurant page.
        assertEquals(1, items((RecyclerView) offers.findViewById(R.id.recyclerViewScoop)).size());
    }

    /** A restaurant with no menu photos, reviews or offers says so on each screen. */
    @Test
    public void emptyMenuReviewsAndOffersSaySo() {
        RestaurantActivity restaurant = openRestaurant("8");
        restaurant.findViewById(R.id.relativeLayoutMenu).performClick();
        RestaurantMenuActivity menu = next(restaurant, RestaurantMenuActivity.class);
        // Menu and reviews load after their screens open, so the test waits for their empty states
        // to show.
        waitFor(() -> menu.findViewById(R.id.linearLayoutNoMenu).getVisibility() == View.VISIBLE);
        RestaurantReviewActivity reviews = reviews(restaurant);
        waitFor(() -> reviews.findViewById(R.id.linearLayoutNoReview).getVisibility() == View.VISIBLE);
        restaurant.findViewById(R.id.relativeLayoutOffer).performClick();
        RestaurantOfferActivity offers = next(restaurant, RestaurantOfferActivity.class);
        // The offers screen shows its empty state without waiting.
        assertEquals(View.VISIBLE, offers.findViewById(R.id.linearLayoutNoOffer).getVisibility());
    }

    @Test
    public void refusalsKeepTheScreenAndTheIcon() throws Exception {
        RestaurantActivity restaurant = openRestaurant("3");
        ListView list = loadedReviews(reviews(restaurant));
        View row = rows(list).get(0);
        // The second check-in screen is built directly with the extras the first screen would
        // pass; empty names and ids mean no friends are tagged.
        Intent checkin = new Intent(context(), CheckinSecondActivity.class).putExtra("restaurantId", "3")
                .putExtra("restaurant_to_show", "Slice Republic Banani").putExtra("location_to_show", "Banani 11")
                .putExtra("names_to_show", "").putStringArrayListExtra("ids_to_send", new ArrayList<>());
        CheckinSecondActivity second = Robolectric.buildActivity(CheckinSecondActivity.class, checkin).setup().get();
        restaurant.findViewById(R.id.textViewSuggestAnEdit).performClick();
        SuggestAnEditActivity suggest = next(restaurant, SuggestAnEditActivity.class);
        restaurant.findViewById(R.id.linearLayoutAddReview).performClick();
        RestaurantReviewWritingActivity writing = next(restaurant, RestaurantReviewWritingActivity.class);
        // All screens are opened before the logout, so each of the later actions is sent with a
        // session that has ended.
        api("POST", "/user/1/logout");

        row.findViewById(R.id.textViewLike).performClick();
        // The label turns to Liked at once, before any reply arrives.
        assertEquals("Liked", ((TextView) row.findViewById(R.id.textViewLike)).getText().toString());
        // When the server refuses the like, the label goes back to Like.
        waitFor(() -> "Like".contentEquals(((TextView) row.findViewById(R.id.textViewLike)).getText()));

        second.findViewById(R.id.buttonPostDone).performClick();
        waitForToast("Unauthenticated.");
        assertFalse(second.isFinishing());
        // Old toasts are cleared, so the next wait sees a new Unauthenticated toast and not the
        // one already shown.
        ShadowToast.reset();
        suggest.findViewById(R.id.checkBox1).performClick();
        suggest.findViewById(R.id.buttonSuggestAndEditSubmit).performClick();
        waitForToast("Unauthenticated.");
        assertFalse(suggest.isFinishing());
        ShadowToast.reset();
        ((EditText) writing.findViewById(R.id.edittext_WriteReview)).setText(REVIEW);
        writing.findViewById(R.id.textViewPostReview).performClick();
        waitForToast("Unauthenticated.");
        assertFalse(writing.isFinishing());
        // After a refusal the post button works again and the submit spinner is hidden.
        assertTrue(writing.findViewById(R.id.textViewPostReview).isEnabled());
        assertEquals(View.GONE, writing.findViewById(R.id.progressBarSubmit).getVisibility());
    }

    // ------------------------------------------------------------------ helpers

    private static RestaurantActivity openRestaurant(String id) {
        // Signs in again before opening the outlet, so the page loads for the signed-in user.
        logIn("rafi@example.com", "secret123");
        return restaurant(id);
    }

    /** The restaurant page, opened with the intent of DashboardActivity.onSliderClick, once loaded. */
    private static RestaurantActivity restaurant(String id) {
        Intent intent = new Intent(context(), RestaurantActivity.class).putExtra("restaurant_id", id);
        // setup runs the activity's create, start and resume steps before the test waits for the
        // page to load.
        return loaded(Robolectric.buildActivity(RestaurantActivity.class, intent).setup().get());
    }

    private static RestaurantActivity loaded(RestaurantActivity activity) {
        // The page counts as loaded once its loading spinner is gone.
        waitFor(() -> activity.findViewById(R.id.progressBarLoadingRestaurant).getVisibility() == View.GONE);
        return activity;
    }

    private static RestaurantReviewActivity reviews(RestaurantActivity restaurant) {
        // Tapping the reviews row starts the reviews screen, and next returns the activity that
        // tap started.
        restaurant.findViewById(R.id.relativeLayoutReview).performClick();
        return next(restaurant, RestaurantReviewActivity.class);
    }

    /** The screen's list of reviews, once the first page is in. */
    private static ListView loadedReviews(RestaurantReviewActivity reviews) {
        ListView list = reviews.findViewById(R.id.listViewReviews);
        // The list counts as loaded once it has at least one row. An outlet with no reviews never
        // gets there.
        waitFor(() -> list.getAdapter().getCount() > 0);
        return list;
    }

    /** The rows of a list, each bound by its adapter. */
    private static List<View> rows(ListView list) {
        List<View> rows = new ArrayList<>();
        // Every position is bound, not just those on screen, so rows further down can be read
        // without scrolling.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(row(list, i));
        }
        return rows;
    }

    /** The item views of a RecyclerView stand-in (a scroller holding one layout of items). */
    private static List<View> items(RecyclerView recycler) {
        // The items are read two levels down: the recycler's first child, then that child's first
        // child, whose children are the item views. A different layout fails here with a
        // ClassCastException.
        ViewGroup content = (ViewGroup) ((ViewGroup) recycler.getChildAt(0)).getChildAt(0);
        List<View> items = new ArrayList<>();
        for (int i = 0; i < content.getChildCount(); i++) {
            items.add(content.getChildAt(i));
        }
        return items;
    }

    private static String text(View root, int id) {
        // The view with this id must be a TextView, or the cast fails.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void rate(Dialog dialog, int food, int environment, int service, int price) {
        int[] ids = {R.id.materialRatingBarFood, R.id.materialRatingBarEnvironment, R.id.materialRatingBarService, R.id.materialRatingBarPrice};
        int[] values = {food, environment, service, price};
        for (int i = 0; i < 4; i++) {
            // Values of 0 or below are skipped, so a bar keeps its current rating. For example,
            // rate(dialog, 5, 4, 4, 0) leaves the price bar unset.
            if (values[i] > 0) {
                ((RatingBar) dialog.findViewById(ids[i])).setRating(values[i]);
            }
        }
    }

    private static Dialog bookingTable(RestaurantActivity restaurant) {
        restaurant.findViewById(R.id.buttonBookTable).performClick();
        // The table button may show a loading dialog first, so the test waits until the latest
        // dialog holds the meal choices.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.radioGroupBookingMeal) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** Picks the day after tomorrow in the table dialog's date picker. */
    private static void pickDate(Dialog table) {
        table.findViewById(R.id.textViewDate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar day = Calendar.getInstance();
        // Calendar.add rolls over month and year ends, so the date two days ahead is always a
        // valid date.
        day.add(Calendar.DAY_OF_MONTH, 2);
        // The month from Calendar starts at 0, which is the same numbering updateDate expects.
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The date counts as chosen once the field shows a yyyy-MM-dd date.
        waitFor(() -> text(table.getWindow().getDecorView(), R.id.textViewDate).matches("\\d{4}-\\d{2}-\\d{2}"));
    }

    /** Writes n small PNG pictures to a new folder and names it to the picker stand-in. */
    private static void pictures(int n) throws Exception {
        // A new temporary folder is used each time, so pictures from earlier calls never mix in.
        File folder = Files.createTempDirectory("picker").toFile();
        for (int i = 0; i < n; i++) {
            BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
            // Each image gets one red pixel at (i, i), so no two files have the same content.
            image.setRGB(i, i, 0xff0000);
            ImageIO.write(image, "png", new File(folder, "photo" + i + ".png"));
        }
        // The picker reads its pictures from the folder named by this property.
        System.setProperty("picker.images", folder.getAbsolutePath());
    }

    /** In the picker the activity started, taps the first n pictures and OK, and hands the result back. */
    private static void pick(Activity from, int n) {
        // The picker intent was started for a result, so its request data comes with it.
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        PickerActivity picker = Robolectric.buildActivity(PickerActivity.class, started.intent).setup().get();
        GridView grid = find(picker.getWindow().getDecorView(), GridView.class);
        for (int i = 0; i < n; i++) {
            // Each tap at position i selects the i-th picture, in order. Taps past the picker's
            // limit add nothing.
            grid.performItemClick(null, i, i);
        }
        shadowOf(picker).clickMenuItem(1);
        // The picker's result code and intent are passed back as the caller's activity result, so
        // the caller adds the picked photos.
        shadowOf(from).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** The list reports a scroll to its last rows, as the user's fling does. */
    private static void scrollToEnd(ListView list) {
        int count = list.getAdapter().getCount();
        // Reports the last three rows as visible. For example, with count 10 the first visible row
        // is 7 and rows 7 to 9 show, which reaches the end of the list.
        shadowOf(list).getOnScrollListener().onScroll(list, count - 3, 3, count);
    }
}
