/*
 * Robolectric tests that log in and check the app's push handling, notification list, deep links,
 * drawer pages and share or browser intents. Each test works through real activities and the
 * manifest's intent filters. Some tests first reseed and restart the test server, then log in, so
 * the seed change applies to everything they load. The private helpers at the end resolve links
 * through the package manager, unwrap share-sheet intents, find a notification row by its type and
 * read a row's background colour to compare it with the read and unread colours.
 */
package com.valrilia.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.valrilia.R;
import com.valrilia.www.activities.CodeOfConductActivity;
import com.valrilia.www.activities.CollectionListActivity;
import com.valrilia.www.activities.DashboardActivity;
import com.valrilia.www.activities.FaqActivity;
import com.valrilia.www.activities.NotificationActivity;
import com.valrilia.www.activities.OtherProfileActivity;
import com.valrilia.www.activities.ProfileReviewActivity;
import com.valrilia.www.activities.RestaurantActivity;
import com.valrilia.www.activities.SingleNewsActivity;
import com.valrilia.www.activities.SingleNotificationActivity;
import com.valrilia.www.activities.SingleReviewFromFeedActivity;
import com.valrilia.www.activities.SplashActivity;
import com.valrilia.www.models.SearchHit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Push, notifications, deep links and the drawer's pages and outbound actions. */
@RunWith(RobolectricTestRunner.class)
public class NotificationJobsTest extends AppRun {

    /** A push message delivered to the manifest's messaging service toasts and raises the drawer's badge. */
    @Test
    public void pushRaisesTheBadge() throws Exception {
        logIn("rafi@example.com", "secret123");
        DashboardActivity dashboard = dashboard();
        assertEquals("Notifications", text(drawerRow(dashboard, 6)));

        // The action is the one Firebase Cloud Messaging services filter on. Resolving it through
        // the package manager finds whichever service the manifest declares, instead of naming the
        // class. setPackage keeps the lookup to this app.
        Intent push = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(context().getPackageName());
        ResolveInfo service = context().getPackageManager().resolveService(push, 0);
        // The push intent carries no extras, so this only checks that an arrival raises the toast
        // and badge. The arguments to startCommand are flags 0 and start id 1.
        Robolectric.buildService(Class.forName(service.serviceInfo.name).asSubclass(android.app.Service.class), push)
                .create().startCommand(0, 1);
        // Runs the tasks the service posted to the main looper, so the toast and badge are updated
        // before the asserts read them.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("New notification arrived!", ShadowToast.getTextOfLatestToast());
        // The row's text joins the label and the badge count, so "Notifications1" means a count of
        // 1. drawerRow builds a fresh view, so the new count shows.
        assertEquals("Notifications1", text(drawerRow(dashboard, 6)));
    }

    /** A notification's extras given to the launcher open their target (a review's: SocialJobsTest.singleReviewFromPush); a news link opens the post. */
    @Test
    public void notificationOpensItsTarget() throws Exception {
        logIn("rafi@example.com", "secret123");
        // Each row holds the component and source_id extras, the screen expected to open, and a
        // text that screen shows once it has loaded.
        Object[][] targets = {{"restaurant", "1", RestaurantActivity.class, "Ember Grill Gulshan"},
                {"user", "2", OtherProfileActivity.class, "Nadia Islam"}};
        for (Object[] target : targets) {
            Intent extras = new Intent().putExtra("component", (String) target[0]).putExtra("source_id", (String) target[1]);
            // The launcher goes to the dashboard first, and the dashboard forwards to the target.
            // The two nested next calls check that order.
            Activity screen = next(next(launch(extras), DashboardActivity.class), (Class<? extends Activity>) target[2]);
            waitFor(() -> text(screen).contains((String) target[3]));
        }

        Activity news = openLink("valrilia://app/news/4");
        Activity post = next(news, SingleNewsActivity.class);
        waitFor(() -> text(post).contains("Buy 1 Get 1 burgers"));
        // Leaving a screen opened from a link starts the splash screen rather than just finishing,
        // and the next assert checks for that.
        news.onBackPressed();
        assertEquals(SplashActivity.class.getName(), shadowOf(news).getNextStartedActivity().getComponent().getClassName());
    }

    /** The notifications arrive page by page; a tap marks one read, draws it read and opens its target. */
    @Test
    public void notificationsArePagedAndMarkedRead() throws Exception {
        // With a page size of 3, rafi's 6 notifications span two pages. The count of 8 in the wait
        // below can only be reached once page 2 has loaded.
        restartServer(seed -> seed.getAsJsonObject("config").addProperty("page_size", 3));
        logIn("rafi@example.com", "secret123");
        DashboardActivity dashboard = dashboard();
        tapDrawer(dashboard, 6);
        NotificationActivity screen = next(dashboard, NotificationActivity.class);
        ListView list = screen.findViewById(R.id.listViewNotification);
        // 2 global notifications and 3 of rafi's on page 1, his other 3 on page 2
        waitFor(() -> list.getCount() == 8);

        // positionOf matches on the hit's name, which for these rows holds the notification type.
        int position = positionOf(list, "userGotALikeForReview");
        assertEquals(unread(), background(list, position));
        row(list, position).performClick();
        Activity review = next(screen, SingleReviewFromFeedActivity.class);
        // The review screen receives as its source_id the same value the list's hit returns from
        // getAvatarUrl.
        assertEquals(((SearchHit) list.getItemAtPosition(position)).getAvatarUrl(), review.getIntent().getStringExtra("source_id"));
        // Read on the same row right after the tap, so the row is redrawn as read without a
        // reload.
        assertEquals(read(), background(list, position));

        // A fresh screen loads the list from the server again, so this shows the read mark was
        // stored there. It relies on the order being the same, since it reuses the same position.
        NotificationActivity again = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        ListView reloaded = again.findViewById(R.id.listViewNotification);
        waitFor(() -> reloaded.getCount() == 8);
        assertEquals(read(), background(reloaded, position));
    }

    /** A notification of another kind opens on its own screen. */
    @Test
    public void otherNotificationOpensOnItsOwn() {
        logIn("rafi@example.com", "secret123");
        // as the drawer's Notifications item starts it
        NotificationActivity screen = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.listViewNotification);
        waitFor(() -> list.getCount() > 0);
        // a global notification opens nothing
        row(list, 0).performClick();
        // Nothing was started, so the tap on the global row really did nothing, and the next
        // started activity is the one from the second tap.
        assertNull(shadowOf(screen).getNextStartedActivity());
        row(list, positionOf(list, "userTaggedInCheckin")).performClick();

        // The single-notification screen shows the message and a relative time, and both are
        // checked on its whole window text.
        String shown = text(next(screen, SingleNotificationActivity.class));
        assertTrue(shown, shown.contains("Tanvir Hasan checked in with you at Burger Station Banani."));
        assertTrue(shown, shown.contains("hours ago"));
    }

    /** Notifications: with none at all, the empty state shows in place of the list; a pull once one has come shows it; a pull while offline stops its spinner. */
    @Test
    public void noNotificationsShowTheEmptyState() throws Exception {
        // Removing both seed sections leaves rafi with no notifications at all, personal or
        // global.
        restartServer(seed -> {
            seed.remove("initial");
            seed.remove("global_notifications");
        });
        logIn("rafi@example.com", "secret123");
        NotificationActivity screen = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        View empty = screen.findViewById(R.id.linearLayoutNoNotification);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        ListView list = screen.findViewById(R.id.listViewNotification);
        assertEquals(View.GONE, list.getVisibility());

        // Another user's token follows user 1, which gives rafi exactly one notification on the
        // server.
        api("POST", "/user/1/follow?api_token=token-nadia");
        ViewGroup swipe = screen.findViewById(R.id.swipeRefreshNotification);
        pull(swipe);
        waitFor(() -> list.getCount() == 1);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, empty.getVisibility());
        offline();
        pull(swipe);
        // Checked straight after the offline pull without waiting, so the failed refresh must hide
        // the swipe layout's first child.
        assertEquals(View.GONE, swipe.getChildAt(0).getVisibility());
    }

    /** Restaurant and collection links (and the shared web links) open their screens; back goes to the start (the promo link: RewardsJobsTest.promoCodesRedeemFromTheDialogAndFromALink). */
    @Test
    public void deepLinksOpenTheirScreens() throws Exception {
        logIn("rafi@example.com", "secret123");
        // Granted up front, as in the sharing test, before any restaurant screen opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Each kind is tried with the custom scheme and with a web link. A web restaurant link
        // uses a slug instead of an id.
        String[][] links = {{"valrilia://app/restaurant/1", "Ember Grill Gulshan"},
                {"https://valrilia.example/restaurant/slice-republic-banani", "Slice Republic Banani"},
                {"valrilia://app/collection/79", "Ramadan Iftar"},
                {"https://valrilia.example/collection/75", "bKash Offers"}};
        for (String[] link : links) {
            Activity screen = openLink(link[0]);
            waitFor(() -> text(screen).contains(link[1]));
            screen.onBackPressed();
            assertEquals(SplashActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        }
    }

    /** The drawer's FAQ item shows the FAQ page. */
    @Test
    public void faq() {
        logIn("rafi@example.com", "secret123");
        DashboardActivity dashboard = dashboard();
        // Drawer items are addressed by adapter position: 6, 11, 12, 13, 14 and 15 in these tests.
        // Reordering the drawer breaks them.
        tapDrawer(dashboard, 13);
        assertTrue(text(next(dashboard, FaqActivity.class)).contains("Frequently asked questions"));
    }

    /** The drawer's Code of Conduct item shows the code of conduct. */
    @Test
    public void codeOfConduct() {
        logIn("rafi@example.com", "secret123");
        DashboardActivity dashboard = dashboard();
        tapDrawer(dashboard, 14);
        assertTrue(text(next(dashboard, CodeOfConductActivity.class)).contains("Be honest and respectful"));
    }

    /** Invite Friends shares the invitation with the user's referral code. */
    @Test
    public void inviteFriends() {
        logIn("rafi@example.com", "secret123");
        DashboardActivity dashboard = dashboard();
        tapDrawer(dashboard, 11);
        Intent invite = shared(dashboard);
        assertTrue(invite.getStringExtra(Intent.EXTRA_TEXT).contains("Referral Code: rafi"));
        assertTrue(invite.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://play.google.com/store/apps/details?id=com.valrilia"));
    }

    /** Blog opens the blog in the browser. */
    @Test
    public void blog() {
        logIn("rafi@example.com", "secret123");
        DashboardActivity dashboard = dashboard();
        tapDrawer(dashboard, 12);
        Intent blog = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, blog.getAction());
        assertEquals("https://tales.gustly.example", blog.getDataString());
    }

    /** Facebook opens the page on the web, or in the Facebook app when it is installed. */
    @Test
    public void facebookPage() {
        logIn("rafi@example.com", "secret123");
        DashboardActivity dashboard = dashboard();
        tapDrawer(dashboard, 15);
        // With no Facebook app installed, the page opens as an ordinary web URL.
        assertEquals("https://www.facebook.com/gustlyapp", shadowOf(dashboard).getNextStartedActivity().getDataString());

        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        facebook.versionCode = 3002850;
        // Registering a package under the Facebook app's name is enough for the second tap to
        // choose the fb: link.
        shadowOf(context().getPackageManager()).installPackage(facebook);
        tapDrawer(dashboard, 15);
        assertEquals("fb://facewebmodal/f?href=https://www.facebook.com/gustlyapp", shadowOf(dashboard).getNextStartedActivity().getDataString());
    }

    /** A restaurant, a review, a news post and a collection are shared with their links. */
    @Test
    public void sharing() {
        logIn("rafi@example.com", "secret123");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Activity restaurant = Robolectric.buildActivity(RestaurantActivity.class,
                new Intent().putExtra("restaurant_id", "1")).setup().get();
        waitFor(() -> text(restaurant).contains("Ember Grill Gulshan"));
        restaurant.findViewById(R.id.fabShare).performClick();
        Intent share = shared(restaurant);
        assertEquals("Ember Grill Gulshan shared via Valrilia for Android", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("https://valrilia.example/restaurant/ember-grill-gulshan", share.getStringExtra(Intent.EXTRA_TEXT));

        Activity reviews = Robolectric.buildActivity(ProfileReviewActivity.class,
                new Intent().putExtra("user_id", "1").putExtra("user_name", "Rafi Ahmed")).setup().get();
        // The share icon sits in a review row that loads asynchronously, so the wait is on the
        // view existing at all.
        waitFor(() -> reviews.findViewById(R.id.imageViewShare) != null);
        reviews.findViewById(R.id.imageViewShare).performClick();
        assertTrue(shared(reviews).getStringExtra(Intent.EXTRA_TEXT).startsWith("https://valrilia.example/review/"));

        Activity news = Robolectric.buildActivity(SingleNewsActivity.class, new Intent().putExtra("news_id", "4")).setup().get();
        waitFor(() -> text(news).contains("Buy 1 Get 1 burgers"));
        // The news post and the collection share through the same options-menu id.
        shadowOf(news).clickMenuItem(R.id.action_collection_share);
        Intent post = shared(news);
        assertEquals("Buy 1 Get 1 burgers", post.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("https://valrilia.example/news/4", post.getStringExtra(Intent.EXTRA_TEXT));

        Activity collection = Robolectric.buildActivity(CollectionListActivity.class,
                new Intent().putExtra("collection_id", "79")).setup().get();
        waitFor(() -> text(collection).contains("Ramadan Iftar"));
        shadowOf(collection).clickMenuItem(R.id.action_collection_share);
        assertEquals("https://valrilia.example/collection/79", shared(collection).getStringExtra(Intent.EXTRA_TEXT));
    }

    /** What an activity handed to the share sheet. */
    private static Intent shared(Activity activity) {
        // Each call consumes the activity's next started intent. It fails unless that intent is a
        // chooser wrapping an ACTION_SEND.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        return share;
    }

    /** Opens a link as the system does: the activity whose intent filter the package manager finds for it. */
    private static Activity openLink(String link) throws Exception {
        // resolveActivity picks the activity whose intent filter matches the link. A link that
        // nothing matches fails the test with an exception here.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        ResolveInfo info = context().getPackageManager().resolveActivity(view, 0);
        // Setting the class makes the intent explicit, as the system's delivered intent would be,
        // before it is given to the built activity.
        view.setClassName(context(), info.activityInfo.name);
        return Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), view).setup().get();
    }

    /**
     * Asking the adapter for the view with no view to recycle draws the row from its current data,
     * such as a new badge count.
     */
    private static View drawerRow(Activity activity, int position) {
        ListView drawer = drawer(activity);
        return drawer.getAdapter().getView(position, null, drawer);
    }

    /**
     * Returns the first row whose hit has the given type as its name. When no row matches, it
     * fails the test with an AssertionError instead of returning -1.
     */
    private static int positionOf(ListView list, String type) {
        for (int i = 0; i < list.getCount(); i++) {
            if (((SearchHit) list.getItemAtPosition(i)).getName().equals(type)) {
                return i;
            }
        }
        throw new AssertionError("no " + type);
    }

    /**
     * Works only while the row's container background is a plain ColorDrawable. Any other drawable
     * fails with a ClassCastException.
     */
    private static int background(ListView list, int position) {
        return ((ColorDrawable) row(list, position).findViewById(R.id.relativeLayoutNotifications).getBackground()).getColor();
    }

    /**
     * Taken from the app's colour resources, so the read and unread checks follow whatever those
     * colours are set to.
     */
    private static int read() {
        return context().getColor(R.color.read_notification);
    }

    private static int unread() {
        return context().getColor(R.color.unread_notification);
    }

    /**
     * Reads the text of the activity's whole decor view through the inherited text(View), so text
     * shown anywhere on screen counts.
     */
    private static String text(Activity activity) {
        return text(activity.getWindow().getDecorView());
    }
}
