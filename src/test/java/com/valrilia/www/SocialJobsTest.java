/*
 * Robolectric tests of the app's social screens: leaderboard, own and other profiles, follow and
 * unfollow, people lists, user search, the feed and its single posts, and the social hub. Each
 * test starts from the session that signIn creates, drives activities by clicking views and
 * reading started intents through next, and checks list counts, row text, toasts, dialogs and
 * background resource ids. The tests share the UserPreferences session (token, points, picture)
 * and the server's data. Some tests change that shared state on purpose: they expire the token,
 * log out on the server, or point api.base.url at a stub server that gives a fixed answer. The
 * private helpers at the end find list positions and the views shown in the current pager page.
 */
package com.valrilia.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;
import com.valrilia.R;
import com.valrilia.www.activities.DashboardActivity;
import com.valrilia.www.activities.EditProfileActivity;
import com.valrilia.www.activities.FeedActivity;
import com.valrilia.www.activities.LeaderBoardActivity;
import com.valrilia.www.activities.OtherProfileActivity;
import com.valrilia.www.activities.ProfileActivity;
import com.valrilia.www.activities.ProfileFollowerActivity;
import com.valrilia.www.activities.ProfileFollowingActivity;
import com.valrilia.www.activities.ProfileReviewActivity;
import com.valrilia.www.activities.RestaurantActivity;
import com.valrilia.www.activities.SingleCheckinFromFeedActivity;
import com.valrilia.www.activities.SingleReviewFromFeedActivity;
import com.valrilia.www.activities.SocialActivity;
import com.valrilia.www.activities.UserSearchActivity;
import com.valrilia.www.helpers.UserPreferences;
import com.valrilia.www.models.Activity2;
import com.valrilia.www.models.ResultRow;
import com.yalantis.ucrop.UCropActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.IntStream;

/** Leaderboard, profiles, follows, people lists, user search, the feed and its posts, the social hub. */
@RunWith(RobolectricTestRunner.class)
public class SocialJobsTest extends AppRun {

    /**
     * Runs before every test, so each test begins with this account's session in UserPreferences.
     * refreshStartsFromPageOne and refusedLikesOfAUsersReviews call logIn again later on top of
     * it.
     */
    @Before
    public void signIn() {
        logIn("rafi@example.com", "secret123");
    }

    /** The dashboard's leaderboard card opens both boards; one's own row is marked and one's points and level are kept. */
    @Test
    public void leaderboardAllTimeAndMonthly() {
        // Points are set to "0" first, so the check after the load can show that the leaderboard
        // wrote the server's points back into preferences.
        new UserPreferences(context()).setPoints("0");
        DashboardActivity dashboard = dashboard();
        dashboard.findViewById(R.id.cardViewLeaderBoard).performClick();
        LeaderBoardActivity board = next(dashboard, LeaderBoardActivity.class);
        ViewPager tabs = board.findViewById(R.id.viewpager_social);
        // shown searches only the visible views under the pager, so this returns the list on the
        // page shown first, the all-time board.
        ListView allTime = shown(tabs, R.id.listViewLeaderboard);
        waitFor(() -> allTime.getCount() == 5);
        UserPreferences session = new UserPreferences(context());
        assertFalse(session.getPoints().equals("0"));
        // substring(0, 12) keeps the rank digit and the 11-letter name, here "1" + 11 characters =
        // 12. The level and points that follow in the row text are left unchecked.
        assertEquals("1Nadia Islam", text(row(allTime, 0)).substring(0, 12));
        View own = row(allTime, 1);
        // The own row's text is rank, name, level and points joined together. Building the
        // expected text from the session shows the row and preferences hold the same level and
        // points.
        assertEquals("2Rafi Ahmed" + session.getLevel() + session.getPoints(), text(own));
        // The own row is marked by the primary colour as a ColorDrawable background, so the cast
        // fails if the row uses any other drawable.
        assertEquals(board.getColor(R.color.primary), ((ColorDrawable) own.getBackground()).getColor());

        ((TabLayout) board.findViewById(R.id.tab_social)).getTabAt(1).performClick();
        // After tab 1 is clicked, shown returns the list inside the page now visible. The next
        // line checks that it is a different ListView from the all-time one.
        ListView monthly = shown(tabs, R.id.listViewLeaderboard);
        assertTrue(monthly != allTime);
        waitFor(() -> monthly.getCount() == 5);
        // The own row is found by name across all five rows, because its monthly rank need not
        // match its all-time rank.
        String ownMonth = IntStream.range(0, 5).mapToObj(i -> text(row(monthly, i))).filter(t -> t.contains("Rafi Ahmed")).findFirst().get();
        assertFalse(ownMonth.endsWith(session.getPoints())); // this month's points only
    }

    /** The drawer's Profile item shows one's name, the counts from the server and one's own activity. */
    @Test
    public void ownProfile() {
        DashboardActivity dashboard = dashboard();
        // Drawer index 4 is the Profile item that the test's description names.
        tapDrawer(dashboard, 4);
        ProfileActivity profile = next(dashboard, ProfileActivity.class);
        assertEquals("Rafi Ahmed", text(profile.findViewById(R.id.textView_name)));
        assertEquals("@rafi", text(profile.findViewById(R.id.textViewUsername)));
        // Only the follower count is waited on. The following and review counts are read straight
        // after, so they have to be set by the same load.
        waitFor(() -> text(profile.findViewById(R.id.textView_follower_number)).equals("3"));
        assertEquals("2", text(profile.findViewById(R.id.textView_following_number)));
        assertEquals("2", text(profile.findViewById(R.id.textView_reviews_number)));
        ListView activity = shown(profile.findViewById(R.id.viewpager_profile), R.id.listViewFeed);
        waitFor(() -> activity.getCount() == 5);
        // Own entries in the activity tab read in the second person, so every own row starts with
        // "You ".
        assertTrue(text(row(activity, 0)).startsWith("You "));
    }

    /** When a proxy answers the counts with its own error page, the loading dialog closes and the failure shows. */
    @Test
    public void ownProfileWhenAProxyAnswersWithItsErrorPage() throws Exception {
        // answering starts a stub HttpServer that returns this fixed 502 HTML body. The app
        // therefore gets a non-JSON error page instead of the API's answer.
        HttpServer proxy = answering(502, "text/html", "<html><body><h1>502 Bad Gateway</h1></body></html>");
        // The finally block stops the stub even when an assertion fails, so its port is not left
        // bound for later tests.
        try {
            open(ProfileActivity.class);
            waitForToast("User data couldn't be fetched!");
            // After the failure the latest dialog, the loading one, must be closed and not left
            // spinning.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            proxy.stop(0);
        }
    }

    /** "Edit profile" sends the changed name and a picked, cropped picture; both reach the server and show. */
    @Test
    public void editProfileAndPicture() throws Exception {
        // Built through a kept ActivityController instead of open, so the test can drive
        // pause().resume() later and make the profile reload.
        ActivityController<ProfileActivity> profileScreen = Robolectric.buildActivity(ProfileActivity.class,
                new Intent(context(), ProfileActivity.class)).setup();
        ProfileActivity profile = profileScreen.get();
        profile.findViewById(R.id.textViewUpdateInfo).performClick();
        EditProfileActivity edit = next(profile, EditProfileActivity.class);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()); // the profile has loaded
        // The mobile field is filled from the server's profile once the loading dialog has gone.
        assertEquals("01711111111", text(edit.findViewById(R.id.editTextMobile)));
        ((EditText) edit.findViewById(R.id.editTextName)).setText("Rafi A. Ahmed");

        // The storage permission is granted first, so the picker click goes straight to a started
        // activity that the next line can read.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        edit.findViewById(R.id.imagePicker).performClick();
        // The picker launches a chooser whose EXTRA_INTENT holds the real GET_CONTENT request.
        // That inner intent's action is what gets checked.
        Intent chooser = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // Writes a 600×400 all-black PNG into the cache dir to stand in for the file the user
        // picks. Its width and colour are checked again on the profile at the end.
        File picked = new File(context().getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap photo = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
            photo.eraseColor(Color.BLACK);
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Feeding the chooser's result back with the file Uri plays the user's pick. The activity
        // reacts by starting the crop screen, read next.
        shadowOf(edit).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = shadowOf(edit).getNextStartedActivityForResult().intent;
        // UCropActivity is set up with the app's own crop intent, and its result code and intent
        // are handed back unchanged. The crop therefore runs as the app configured it.
        UCropActivity cropper = Robolectric.buildActivity(UCropActivity.class, crop).setup().get();
        shadowOf(edit).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());

        // The update button sends the changed name and the cropped picture. Waiting until the
        // activity is finishing marks the end of the save.
        edit.findViewById(R.id.buttonUpdate).performClick();
        waitFor(edit::isFinishing);
        // The saved state is read back from the server through api, not from the screen, so it
        // proves both values reached the server.
        JSONObject saved = new JSONObject(api("GET", "/user/1/detail")).getJSONObject("data");
        assertEquals("Rafi A. Ahmed", saved.getString("name"));
        String picture = saved.getJSONObject("profile_picture").getString("url");
        // The session must store the same picture URL the server returns.
        assertEquals(picture, new UserPreferences(context()).getProPic());
        // The uploaded file is fetched from its URL. The 400×400 checks below show the 600×400
        // source was cropped to a square of its shorter side before upload.
        try (InputStream in = new URL(picture).openStream()) {
            Bitmap uploaded = BitmapFactory.decodeStream(in);
            assertEquals(400, uploaded.getWidth());
            assertEquals(400, uploaded.getHeight());
        }
        profileScreen.pause().resume(); // back on the profile
        // After resume the profile shows the new name without any extra wait.
        assertEquals("Rafi A. Ahmed", text(profile.findViewById(R.id.textView_name)));
        ImageView shown = profile.findViewById(R.id.image_propic);
        waitFor(() -> { // Picasso hands its results on in batches, 200 ms apart
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth() == 600; // not the 48 px placeholder
        });
        // The centre pixel (300, 300) of the 600 px image must be the black that was written into
        // the picked file.
        assertEquals(Color.BLACK, ((BitmapDrawable) shown.getDrawable()).getBitmap().getPixel(300, 300));
    }

    /** Another user's profile, opened as a row of the people lists opens it (UserSocialAdapter). */
    @Test
    public void otherProfile() {
        // User "2" is the account the signed-in user already follows, as the following background
        // at the follow button shows.
        OtherProfileActivity other = otherProfile("2").get();
        waitFor(() -> text(other.findViewById(R.id.textView_name)).equals("Nadia Islam"));
        assertEquals("@nadia", text(other.findViewById(R.id.textViewUsername)));
        assertEquals("2", text(other.findViewById(R.id.textView_follower_number)));
        assertEquals("2", text(other.findViewById(R.id.textView_following_number)));
        assertEquals("1", text(other.findViewById(R.id.textView_reviews_number)));
        // The level label and the points block are checked here, on another user's profile.
        assertEquals("Level 3", text(other.findViewById(R.id.textViewLevel)));
        assertTrue(other.findViewById(R.id.linearLayoutPoints).isShown());
        assertEquals(R.drawable.following, background(other.findViewById(R.id.textViewFollowingFollow)));
        ListView activity = shown(other.findViewById(R.id.viewpager_profile), R.id.listViewFeed);
        // User 2's own activity holds four rows, each starting with that user's name instead of
        // "You ".
        waitFor(() -> activity.getCount() == 4);
        assertTrue(text(row(activity, 0)).startsWith("Nadia Islam "));
    }

    /** Follow shows its progress until the server answers; the same button then unfollows, asking first, and then follows again; the profile then reloads the new counts. */
    @Test
    public void followAndUnfollow() {
        // User "5" starts not followed, with one follower. The controller is kept so the test can
        // reload with pause().resume() at the end.
        ActivityController<OtherProfileActivity> screen = otherProfile("5");
        OtherProfileActivity other = screen.get();
        View followers = other.findViewById(R.id.textView_follower_number);
        View button = other.findViewById(R.id.textViewFollowingFollow);
        waitFor(() -> text(followers).equals("1"));
        assertEquals(R.drawable.follow, background(button));

        button.performClick();
        // Right after the click the latest dialog is a ProgressDialog with the "Processing..."
        // message.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        assertEquals("Processing...", shadowOf(progress).getMessage());
        // The toast and the following background are checked before waiting for the dialog to
        // close. So both are in place by the time the click returns.
        assertEquals("Followed successfully!", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.following, background(button));
        // The next click has to start from a closed dialog, so the test waits for it here.
        waitFor(() -> !progress.isShowing());

        button.performClick();
        // While following, the same button first asks for confirmation. Only the positive button
        // sends the unfollow.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure you want to unfollow?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("Unfollowed successfully!");
        assertEquals(R.drawable.follow, background(button));
        button.performClick(); // the same button then follows again, and unfollows
        assertEquals("Followed successfully!", ShadowToast.getTextOfLatestToast());
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // Second unfollow, confirmed again. Followed twice and unfollowed twice, the follower
        // count ends back at 1.
        button.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("Unfollowed successfully!");
        // Pausing and resuming makes the profile reload its counts from the server. That reload is
        // what the last wait sees.
        screen.pause().resume();
        waitFor(() -> text(followers).equals("1"));
    }

    /** One's followers load a page at a time as the list scrolls, one's following likewise; a row opens that profile. */
    @Test
    public void followersAndFollowingPaged() throws Exception {
        // Twelve new accounts are created through Facebook auth, each with its own token, and each
        // follows user 1. The three existing followers plus 12 make the 15 rows expected below.
        for (int k = 0; k < 12; k++) {
            String token = new JSONObject(api("POST", "/user/auth/facebook?access_token=fb-fan-" + k)).getJSONObject("data").getString("api_token");
            api("POST", "/user/1/follow?api_token=" + token);
        }
        ProfileActivity profile = open(ProfileActivity.class);
        profile.findViewById(R.id.linearLayout_follower).performClick();
        ProfileFollowerActivity followers = next(profile, ProfileFollowerActivity.class);
        ListView list = followers.findViewById(R.id.listViewFollower);
        // The first page holds at least 10 rows.
        waitFor(() -> list.getCount() >= 10);
        // Selecting the last row scrolls to the end, which loads the next page. 10 + 5 makes the
        // full 15.
        list.setSelection(list.getCount() - 1);
        waitFor(() -> list.getCount() == 15);
        // Row 14, the last one, is the follower user 1 also follows back. It carries "Follows you"
        // and the following background.
        View nadia = row(list, 14);
        assertEquals("Nadia IslamFollows you", text(nadia));
        assertEquals(R.drawable.following, background(nadia.findViewById(R.id.textViewSocialFollowingFollow)));
        nadia.performClick();
        // Tapping a people row starts the other profile with the row's user id in the "user_id"
        // extra.
        assertEquals("2", shadowOf(followers).getNextStartedActivity().getStringExtra("user_id"));

        profile.findViewById(R.id.linearLayout_following).performClick();
        ProfileFollowingActivity following = next(profile, ProfileFollowingActivity.class);
        ListView followed = following.findViewById(R.id.listViewFollowing);
        // The following list of user 1 has two rows, the same two the own profile counted.
        waitFor(() -> followed.getCount() == 2);
        assertEquals("Tanvir HasanFollows you", text(row(followed, 0)));
    }

    /** The profile's review count opens the user's reviews. */
    @Test
    public void userReviews() {
        ProfileActivity profile = open(ProfileActivity.class);
        profile.findViewById(R.id.linearLayout_reviews).performClick();
        ProfileReviewActivity reviews = next(profile, ProfileReviewActivity.class);
        // The reviews screen heads its list with the author's name.
        assertEquals("Rafi Ahmed", text(reviews.findViewById(R.id.textViewAuthorName)));
        ListView list = reviews.findViewById(R.id.listViewReviews);
        waitFor(() -> list.getCount() == 2);
        // Each row's text includes the review body, so the first review can be matched by a phrase
        // from it.
        assertTrue(text(row(list, 0)).contains("Kacchi with tender mutton"));
    }

    /** The Social screen's search button opens the user search; a name found opens that profile. */
    @Test
    public void searchUsers() {
        SocialActivity social = open(SocialActivity.class);
        // The Social screen's floating action button opens the user search.
        social.findViewById(R.id.fab).performClick();
        UserSearchActivity search = next(social, UserSearchActivity.class);
        ((EditText) search.findViewById(R.id.editTextSearch)).setText("Nad");
        // Advancing the main looper a second lets any delayed work from the text change run before
        // the results are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ListView found = search.findViewById(R.id.listViewUserSearch);
        waitFor(() -> found.getCount() == 1);
        View nadia = row(found, 0);
        assertEquals("Nadia Islam", text(nadia));
        nadia.performClick();
        // A search result opens user 2's profile through the "user_id" extra.
        assertEquals("2", shadowOf(search).getNextStartedActivity().getStringExtra("user_id"));
    }

    /** A full name, space and all, finds that person, also after a search whose answer could not be read. */
    @Test
    public void searchUsersByFullName() throws Exception {
        UserSearchActivity search = open(UserSearchActivity.class);
        View noUsers = search.findViewById(R.id.linearLayoutNoUserSearch);
        // This stub answers 200 with an empty JSON object, which holds no user list. The search
        // then shows its "no users" view instead of failing.
        HttpServer unreadable = answering(200, "application/json", "{}");
        try {
            ((EditText) search.findViewById(R.id.editTextSearch)).setText("Nadia");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            waitFor(noUsers::isShown);
        } finally {
            unreadable.stop(0);
            // Points api.base.url back at the main test server. The search after it then reaches
            // real data.
            System.setProperty("api.base.url", server.baseUrl());
        }
        ((EditText) search.findViewById(R.id.editTextSearch)).setText("Nadia Islam");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The count is read only after the loading spinner has gone, so it is the final answer and
        // not an empty list mid-load.
        waitFor(() -> !search.findViewById(R.id.progressBarLoading).isShown());
        ListView found = search.findViewById(R.id.listViewUserSearch);
        assertEquals(1, found.getCount());
        assertEquals("Nadia Islam", text(row(found, 0)));
        // A successful search has to hide the "no users" view that the earlier search left
        // showing.
        assertFalse(noUsers.isShown());
    }

    /** The drawer's Feed lists the friends' activity; a review opens the review, a rating the restaurant. */
    @Test
    public void activityFeed() {
        DashboardActivity dashboard = dashboard();
        // Drawer index 3 is the Feed item.
        tapDrawer(dashboard, 3);
        FeedActivity feed = next(dashboard, FeedActivity.class);
        ListView list = feed.findViewById(R.id.listViewFeed);
        waitFor(() -> list.getCount() >= 10);
        // position finds the first feed item of the given type, so the test does not depend on the
        // feed's order.
        row(list, position(list, "userReviewedOutlet")).performClick();
        Intent review = shadowOf(feed).getNextStartedActivity();
        assertEquals(SingleReviewFromFeedActivity.class.getName(), review.getComponent().getClassName());
        // A review entry opens the single-review screen with the review's id in "source_id".
        assertNotNull(review.getStringExtra("source_id"));
        row(list, position(list, "userRatedOutlet")).performClick();
        Intent restaurant = shadowOf(feed).getNextStartedActivity();
        assertEquals(RestaurantActivity.class.getName(), restaurant.getComponent().getClassName());
        // A rating entry opens the restaurant itself, identified by "restaurant_id".
        assertNotNull(restaurant.getStringExtra("restaurant_id"));
    }

    /** A push naming a review opens the app on that review. */
    @Test
    public void singleReviewFromPush() throws Exception {
        // The id of the user's first review on page 1 is taken from the server, so the push names
        // a review that exists.
        String id = new JSONObject(api("GET", "/user/1/reviews?page=1")).getJSONObject("data").getJSONArray("items").getJSONObject(0).getString("id");
        // A launch intent with component "review" and a source_id opens the dashboard first. The
        // dashboard then starts the single review, as the two next calls show.
        DashboardActivity dashboard = next(launch(new Intent().putExtra("component", "review").putExtra("source_id", id)), DashboardActivity.class);
        SingleReviewFromFeedActivity single = next(dashboard, SingleReviewFromFeedActivity.class);
        ListView list = single.findViewById(R.id.listViewReviews);
        // The single-review screen lists exactly the one named review.
        waitFor(() -> list.getCount() == 1);
        assertTrue(text(row(list, 0)).contains("Kacchi with tender mutton"));
    }

    /** A check-in in the feed opens its post with the people tagged in it. */
    @Test
    public void checkinPostWithTaggedPeople() {
        FeedActivity feed = open(FeedActivity.class);
        ListView list = feed.findViewById(R.id.listViewFeed);
        waitFor(() -> list.getCount() > 0);
        // The first check-in entry in the feed opens its own post screen.
        row(list, position(list, "userCheckedinOutlet")).performClick();
        SingleCheckinFromFeedActivity post = next(feed, SingleCheckinFromFeedActivity.class);
        // The post sentence counts the other tagged people: one is "you", and the other one shows
        // as "1 other".
        assertEquals("Tanvir Hasan checked in at Burger Station Banani with you and 1 other.", text(post.findViewById(R.id.textViewFeed)));
        ListView tagged = post.findViewById(R.id.listViewTaggedPeople);
        assertEquals(2, tagged.getCount());
        assertEquals("Nadia Islam", text(row(tagged, 0)));
        // The second tagged row is the signed-in user. Tapping it starts the own ProfileActivity,
        // not OtherProfileActivity.
        row(tagged, 1).performClick();
        assertEquals(ProfileActivity.class.getName(), shadowOf(post).getNextStartedActivity().getComponent().getClassName());
    }

    /** The drawer's Social item shows whom one follows and, on the second tab, one's followers. */
    @Test
    public void socialHub() {
        DashboardActivity dashboard = dashboard();
        // Drawer index 2 is the Social item.
        tapDrawer(dashboard, 2);
        SocialActivity social = next(dashboard, SocialActivity.class);
        ViewPager tabs = social.findViewById(R.id.viewpager_social);
        ListView following = shown(tabs, R.id.listViewSocialFollowing);
        waitFor(() -> following.getCount() == 2);
        assertEquals("Tanvir HasanFollows you", text(row(following, 0)));
        ((TabLayout) social.findViewById(R.id.tab_social)).getTabAt(1).performClick();
        // Both tabs use the same list id, so only shown, which looks at the page in view, tells
        // the followers list from the following list.
        ListView followers = shown(tabs, R.id.listViewSocialFollowing);
        waitFor(() -> followers.getCount() == 3);
        View arif = row(followers, 0);
        assertEquals("Arif Chowdhury", text(arif)); // everyone here follows one
        // The follow background means the signed-in user does not follow this follower back.
        assertEquals(R.drawable.follow, background(arif.findViewById(R.id.textViewSocialFollowingFollow)));
    }

    /** A refused leaderboard load (here an expired session) stops both spinners. */
    @Test
    public void leaderboardRefusalStopsSpinners() {
        // An expired token makes the server refuse the leaderboard load.
        new UserPreferences(context()).setToken("expired");
        LeaderBoardActivity board = Robolectric.buildActivity(LeaderBoardActivity.class,
                new Intent(context(), LeaderBoardActivity.class)).setup().get();
        ViewGroup tabs = board.findViewById(R.id.viewpager_social);
        // A SwipeRefreshLayout's first child is its progress circle. The outer layout comes from
        // findViewById and the one in the shown tab from shown.
        View spinner = ((ViewGroup) board.findViewById(R.id.swipeRefreshLeaderboard)).getChildAt(0);
        View tabSpinner = ((ViewGroup) shown(tabs, R.id.swipeRefreshLeaderboard)).getChildAt(0);
        // Both circles must reach GONE. A refused load has to stop the spinner on the activity and
        // the one in the tab page.
        waitFor(() -> spinner.getVisibility() == View.GONE && tabSpinner.getVisibility() == View.GONE);
    }

    /** Pull-to-refresh starts again from page 1: the feed then pages on without repeating rows, a refused refresh of the reviews shows the empty state, a refresh after a refusal shows the list again, and the profile's activity reloads. */
    @Test
    public void refreshStartsFromPageOne() {
        FeedActivity feed = open(FeedActivity.class);
        ListView list = feed.findViewById(R.id.listViewFeed);
        // The feed has 13 entries: a first page of at least 10, then the rest after scrolling to
        // the end.
        waitFor(() -> list.getCount() >= 10);
        list.setSelection(list.getCount() - 1);
        waitFor(() -> list.getCount() == 13);
        // The list is scrolled back to the top and the looper idled before the pull.
        list.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        pull(feed.findViewById(R.id.swipeRefreshFollowers));
        // The refresh empties the list at once, before page 1 is loaded again.
        assertEquals(0, list.getCount());
        waitFor(() -> list.getCount() >= 10);
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After the refresh, scrolling to the end must load page 2 again. Exactly 13 rows shows
        // the page counter was reset and no rows repeat.
        waitFor(() -> list.getCount() >= 13);
        assertEquals(13, list.getCount());

        ProfileReviewActivity reviews = Robolectric.buildActivity(ProfileReviewActivity.class, new Intent(context(),
                ProfileReviewActivity.class).putExtra("user_id", "1").putExtra("user_name", "Rafi Ahmed")).setup().get();
        ListView reviewList = reviews.findViewById(R.id.listViewReviews);
        waitFor(() -> reviewList.getCount() == 2);
        // The valid token is saved so it can be put back after the refused refreshes.
        String token = new UserPreferences(context()).getToken();
        new UserPreferences(context()).setToken("expired");
        pull(reviews.findViewById(R.id.swipeRefreshReviews));
        waitFor(() -> reviews.findViewById(R.id.linearLayoutNoReview).isShown());
        // A new feed opened with the expired token must show its "no feed" view.
        FeedActivity refused = open(FeedActivity.class);
        waitFor(() -> refused.findViewById(R.id.linearLayoutNoFeed).isShown());

        // With the token restored, a pull on each screen must bring the list back and hide its
        // empty state.
        new UserPreferences(context()).setToken(token);
        pull(reviews.findViewById(R.id.swipeRefreshReviews));
        waitFor(() -> reviewList.getCount() == 2);
        assertTrue(reviewList.isShown());
        assertFalse(reviews.findViewById(R.id.linearLayoutNoReview).isShown());
        ListView feedList = refused.findViewById(R.id.listViewFeed);
        pull(refused.findViewById(R.id.swipeRefreshFollowers));
        waitFor(() -> feedList.getCount() >= 10);
        assertTrue(feedList.isShown());
        assertFalse(refused.findViewById(R.id.linearLayoutNoFeed).isShown());

        // Signs in again before the profile part, which runs on a fresh login.
        logIn("rafi@example.com", "secret123");
        ProfileActivity profile = open(ProfileActivity.class);
        View tabs = profile.findViewById(R.id.viewpager_profile);
        ListView activity = shown(tabs, R.id.listViewFeed);
        waitFor(() -> activity.getCount() == 5);
        // Lays out the window so the pager page and its refresh layout have sizes before the pull,
        // and again before the rows are counted.
        layOut(profile.getWindow().getDecorView());
        pull(shown(tabs, R.id.swipeRefreshFollowers));
        // As with the feed, the profile's activity list empties on the pull and then reloads its
        // five rows.
        assertEquals(0, activity.getCount());
        layOut(profile.getWindow().getDecorView());
        waitFor(() -> activity.getCount() == 5);
    }

    /** A pull to refresh while offline shows the snackbar and stops the pull's spinner, on every list that refreshes so. */
    @Test
    public void pullWhileOfflineStopsTheSpinner() {
        // The three people and reviews screens read the user from these extras, so all three are
        // opened on the signed-in user's own data.
        Intent own = new Intent().putExtra("user_id", "1").putExtra("user_name", "Rafi Ahmed");
        LeaderBoardActivity board = open(LeaderBoardActivity.class);
        // Eight refresh layouts, one per list that refreshes by pulling. The board's own layout is
        // read from its private "swipeRefreshLayout" field with ReflectionHelpers.
        ViewGroup[] lists = {ReflectionHelpers.getField(board, "swipeRefreshLayout"),
                shown(board.findViewById(R.id.viewpager_social), R.id.swipeRefreshLeaderboard),
                shown(open(SocialActivity.class).findViewById(R.id.viewpager_social), R.id.swipeRefreshFollowing),
                shown(open(ProfileActivity.class).findViewById(R.id.viewpager_profile), R.id.swipeRefreshFollowers),
                open(FeedActivity.class).findViewById(R.id.swipeRefreshFollowers),
                Robolectric.buildActivity(ProfileReviewActivity.class, own).setup().get().findViewById(R.id.swipeRefreshReviews),
                Robolectric.buildActivity(ProfileFollowerActivity.class, own).setup().get().findViewById(R.id.swipeRefreshFollower),
                Robolectric.buildActivity(ProfileFollowingActivity.class, own).setup().get().findViewById(R.id.swipeRefreshFollowing)};
        for (ViewGroup list : lists) {
            waitFor(() -> list.getChildAt(0).getVisibility() == View.GONE); // the first load has answered
        }
        // Switches the app to offline only after every first load has answered, so each pull is
        // the only request made while offline.
        offline();
        List<Integer> spinners = new ArrayList<>();
        for (ViewGroup list : lists) {
            // Each screen is laid out before its pull so the gesture has a sized target.
            layOut(list.getRootView());
            pull(list);
            // The text under the screen's root must include the snackbar's message.
            String shown = text(list.getRootView());
            assertTrue(shown, shown.contains("No internet connection"));
            // Visibilities are gathered instead of asserted one by one. A failure then reports all
            // eight spinners at once.
            spinners.add(list.getChildAt(0).getVisibility());
        }
        // Eight GONE entries expected, one per refresh layout.
        assertEquals(Collections.nCopies(lists.length, View.GONE), spinners);
    }

    /** Input checks: a search under three letters sends nothing; an unchanged profile sends nothing; a mobile number not starting 01 is marked but still sent, and the server's refusal is shown. */
    @Test
    public void inputChecks() {
        UserSearchActivity search = open(UserSearchActivity.class);
        ((EditText) search.findViewById(R.id.editTextSearch)).setText("Na");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(search.findViewById(R.id.listViewUserSearch).isShown());
        assertFalse(search.findViewById(R.id.progressBarLoading).isShown());

        EditProfileActivity edit = open(EditProfileActivity.class);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // With nothing changed, a click on update must open no new dialog and leave the screen
        // open, so nothing was sent.
        int dialogs = ShadowDialog.getShownDialogs().size();
        edit.findViewById(R.id.buttonUpdate).performClick();
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertFalse(edit.isFinishing());

        EditText mobile = edit.findViewById(R.id.editTextMobile);
        // The error shows as soon as the text changes, without any click, because the number does
        // not start with 01.
        mobile.setText("1711111111");
        assertEquals("Please enter valid mobile number that starts with 01XXX-XXXXXX", mobile.getError().toString());
        edit.findViewById(R.id.buttonUpdate).performClick();
        // The number is still sent. The server's refusal, with its trailing newline, comes back as
        // the toast.
        waitForToast("The mobile number must be 11 digits starting with 01.\n");
        assertFalse(edit.isFinishing());
    }

    /** In a people list one's own row has no follow button; another row follows at once and unfollows after asking; a refused follow is undone. */
    @Test
    public void followFromAList() throws Exception {
        // User 2's following list holds the signed-in user ("1") and user "5".
        ProfileFollowingActivity following = Robolectric.buildActivity(ProfileFollowingActivity.class,
                new Intent(context(), ProfileFollowingActivity.class).putExtra("user_id", "2")).setup().get();
        ListView list = following.findViewById(R.id.listViewFollowing);
        waitFor(() -> list.getCount() == 2);
        View own = row(list, position(list, "1"));
        // The own row hides its follow button, since one cannot follow oneself.
        assertEquals(View.GONE, own.findViewById(R.id.textViewSocialFollowingFollow).getVisibility());
        // Rows are found by user id, not by position, so the checks hold whatever the list's
        // order.
        int arif = position(list, "5");
        View button = row(list, arif).findViewById(R.id.textViewSocialFollowingFollow);
        assertEquals(R.drawable.follow, background(button));
        button.performClick();
        // The follow toast is already shown while the progress dialog is still open, as in
        // followAndUnfollow.
        assertEquals("Followed successfully!", ShadowToast.getTextOfLatestToast());
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        waitFor(() -> !progress.isShowing());
        // The row is fetched again after the answer, because the list rebinds its rows when it
        // updates.
        button = row(list, arif).findViewById(R.id.textViewSocialFollowingFollow);
        assertEquals(R.drawable.following, background(button));
        button.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("Unfollowed successfully!");
        assertEquals(R.drawable.follow, background(row(list, arif).findViewById(R.id.textViewSocialFollowingFollow)));

        // a follow that the server refuses (here the session ended) puts the row back
        api("POST", "/user/1/logout");
        row(list, arif).findViewById(R.id.textViewSocialFollowingFollow).performClick();
        ProgressDialog refused = (ProgressDialog) ShadowDialog.getLatestDialog();
        waitFor(() -> !refused.isShowing());
        // A refused follow puts the follow background back on the row.
        assertEquals(R.drawable.follow, background(row(list, arif).findViewById(R.id.textViewSocialFollowingFollow)));
        assertEquals("Unauthenticated.", ShadowToast.getTextOfLatestToast());
    }

    /** A like or unlike of another user's review that the server refuses puts back the row that was tapped, wherever it is in the list. */
    @Test
    public void refusedLikesOfAUsersReviews() throws Exception {
        // Signs in as user 2 to like and unlike user 1's reviews. The server logout that follows
        // makes every like request fail.
        logIn("nadia@example.com", "secret123");
        ProfileReviewActivity reviews = Robolectric.buildActivity(ProfileReviewActivity.class, new Intent(context(),
                ProfileReviewActivity.class).putExtra("user_id", "1").putExtra("user_name", "Rafi Ahmed")).setup().get();
        ListView list = reviews.findViewById(R.id.listViewReviews);
        waitFor(() -> list.getCount() == 2);
        api("POST", "/user/2/logout");

        // Nadia likes one of the two reviews; an unlike of it, with the other row bound last
        int position = text(row(list, 0).findViewById(R.id.textViewLike)).equals("Liked") ? 0 : 1;
        View liked = row(list, position);
        View other = row(list, 1 - position);
        liked.findViewById(R.id.textViewLike).performClick();
        // Unliking asks for confirmation first, and the refusal comes only after the positive
        // button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("Unauthenticated.");
        assertEquals("Liked", text(liked.findViewById(R.id.textViewLike)));
        assertEquals("Like", text(other.findViewById(R.id.textViewLike)));

        // a like of the other one, with the liked row bound last
        ShadowToast.reset();
        other = row(list, 1 - position);
        liked = row(list, position);
        other.findViewById(R.id.textViewLike).performClick();
        // A like shows "Liked" at once, before the server answers. The refusal then turns only the
        // tapped row back to "Like".
        assertEquals("Liked", text(other.findViewById(R.id.textViewLike)));
        waitForToast("Unauthenticated.");
        assertEquals("Like", text(other.findViewById(R.id.textViewLike)));
        assertEquals("Liked", text(liked.findViewById(R.id.textViewLike)));
    }

    /** Editing one's own review from the profile with a picture whose provider gives no file path still updates the review. */
    @Test
    public void editOwnReviewWithAPictureWithoutAPath() {
        ProfileReviewActivity reviews = Robolectric.buildActivity(ProfileReviewActivity.class, new Intent(context(),
                ProfileReviewActivity.class).putExtra("user_id", "1").putExtra("user_name", "Rafi Ahmed")).setup().get();
        ListView list = reviews.findViewById(R.id.listViewReviews);
        waitFor(() -> list.getCount() == 2);
        // The edit button of the first review opens the review dialog. Its add-photo area then
        // starts the picture pick that pickACloudPhoto answers.
        row(list, 0).findViewById(R.id.imageButtonEdit).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.relativeLayoutAddPhoto).performClick();
        pickACloudPhoto(reviews);
        dialog.findViewById(R.id.button_PostReview).performClick();
        waitForToast("Successfully updated!");
        // A successful update closes the dialog.
        assertFalse(dialog.isShowing());
    }

    // ------------------------------------------------------------------ helpers

    private static ActivityController<OtherProfileActivity> otherProfile(String userId) {
        // Returns the controller, not the activity, so followAndUnfollow can pause and resume the
        // profile.
        return Robolectric.buildActivity(OtherProfileActivity.class,
                new Intent(context(), OtherProfileActivity.class).putExtra("user_id", userId)).setup();
    }

    /** The position of the first feed item of the type, or of the people row of the user id. */
    private static int position(ListView list, String typeOrUserId) {
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            // Feed lists hold Activity2 items matched by type. Any other item is cast to ResultRow
            // and matched by user id, so a list of some third item type throws ClassCastException.
            if (item instanceof Activity2 ? ((Activity2) item).getType().equals(typeOrUserId)
                    : ((ResultRow) item).getUserId().equals(typeOrUserId)) {
                return i;
            }
        }
        // No match fails the test with the key it looked for.
        throw new AssertionError("no row " + typeOrUserId);
    }

    private static int background(View view) {
        // Robolectric records the resource id a drawable was built from. Comparing that id with
        // R.drawable.follow or following tells the two button states apart.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    /** The first view with the id under the root's visible views (in a pager, the page shown). */
    @SuppressWarnings("unchecked")
    private static <T extends View> T shown(View root, int id) {
        // The id is checked before visibility, so a hidden view is still returned when it is
        // itself the match. Only the descent into a hidden group is skipped.
        if (root.getId() == id) {
            return (T) root;
        }
        // Depth-first in child order. Once the root is not a VISIBLE ViewGroup the loop ends at
        // once, so hidden pages and their views are never searched.
        for (int i = 0; root instanceof ViewGroup && root.getVisibility() == View.VISIBLE && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = shown(((ViewGroup) root).getChildAt(i), id);
            if (found != null) {
                return found;
            }
        }
        // Null when no visible view has the id. Callers use the result directly, so a missing view
        // surfaces as a NullPointerException.
        return null;
    }
}
