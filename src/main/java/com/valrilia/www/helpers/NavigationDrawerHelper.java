/*
 * Builds and runs the side navigation drawer for a host activity, filling it from the user data in
 * UserPreferences. The constructor only stores the context, which must be an Activity, and the
 * toolbar. setupDrawer must run before any other public method, because it creates the drawer, the
 * header views and the items they all use. A click on an item closes the drawer, and 200 ms later
 * a Handler runs a switch on the clicked position that opens a screen, shares an invite, opens a
 * web page or logs out. updateDrawer, updateNotificationBadge and updatePointsAndLevel read the
 * stored profile, badge count and points/level again and write them into the views that already
 * exist.
 */
package com.valrilia.www.helpers;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.valrilia.R;
import com.valrilia.www.activities.ChangePasswordActivity;
import com.valrilia.www.activities.CheckInActivity;
import com.valrilia.www.activities.CodeOfConductActivity;
import com.valrilia.www.activities.DashboardActivity;
import com.valrilia.www.activities.EditProfileActivity;
import com.valrilia.www.activities.FaqActivity;
import com.valrilia.www.activities.FeedActivity;
import com.valrilia.www.activities.LeaderBoardActivity;
import com.valrilia.www.activities.NewsAndEventsActivity;
import com.valrilia.www.activities.NotificationActivity;
import com.valrilia.www.activities.ProfileActivity;
import com.valrilia.www.activities.PromoActivity;
import com.valrilia.www.activities.SocialActivity;
import com.valrilia.www.activities.UserEntryActivity;
import com.valrilia.www.api2.UserAccountManager;
import com.valrilia.www.callbacks.ActionCallback;
import com.valrilia.www.storage.SuggestionStore;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.view.BezelImageView;

public class NavigationDrawerHelper implements com.mikepenz.materialdrawer.Drawer.OnDrawerItemClickListener {

    /**
     * The hosting screen; the constructor casts this same object into activity, so both fields
     * refer to one instance.
     */
    private Context context;
    private Activity activity;
    private com.mikepenz.materialdrawer.Drawer drawer;
    private com.mikepenz.materialdrawer.AccountHeader accountHeader;
    private Toolbar toolbar;
    /**
     * userSession supplies the name, username, picture, points, level and login state shown or
     * checked throughout the class.
     */
    private UserPreferences userSession, headerUserSession;
    /**
     * Gives the badge count that updateNotificationBadge shows on the Notifications item.
     */
    private SuggestionStore notificationCounter;
    /**
     * Kept after setup so updateDrawer can rewrite its name, handle and picture and push them
     * through accountHeader.updateProfile.
     */
    private com.mikepenz.materialdrawer.model.ProfileDrawerItem profileDrawerItem;

    /**
     * Header views kept as fields so updatePointsAndLevel can refresh them without looking them up
     * again.
     */
    private TextView pointsView;
    private TextView levelView;
    private ImageView trophyView;

    /**
     * Items are created in setupDrawer; notificationItem is used again later for its badge, and
     * the others are referenced only at build time.
     */
    private PrimaryDrawerItem discoverItem;
    private PrimaryDrawerItem socialItem;
    private PrimaryDrawerItem feedItem;
    private PrimaryDrawerItem profileItem;
    private PrimaryDrawerItem notificationItem;
    private PrimaryDrawerItem promoItem;
    private PrimaryDrawerItem latestUpdatesItem;
    private PrimaryDrawerItem unlockDealsItem;
    private PrimaryDrawerItem inviteFriendsItem;
    private PrimaryDrawerItem blogItem;
    private PrimaryDrawerItem howToItem;
    private PrimaryDrawerItem conductItem;
    private PrimaryDrawerItem facebookItem;
    private PrimaryDrawerItem changePasswordItem;
    private PrimaryDrawerItem logoutItem;


    /**
     * Nothing is built here, and the cast means a non-Activity context throws ClassCastException
     * at construction.
     */
    public NavigationDrawerHelper(Context context, Toolbar toolbar) {
        this.context = context;
        this.activity = (Activity) this.context;
        this.toolbar = toolbar;
        this.userSession = new UserPreferences(this.context);
        notificationCounter = new SuggestionStore(this.context);
        headerUserSession = new UserPreferences(this.context);
    }

    /**
     * Chooses the URI that opens the page: one of two app-specific forms when the package
     * com.facebook.katana is installed, otherwise the plain web address.
     */
    private String getFacebookUrl(Context context) {
        PackageManager packageManager = context.getPackageManager();
        String FACEBOOK_URL = "https://www.facebook.com/gustlyapp";
        String FACEBOOK_PAGE_ID = "gustlyapp";
        try {
            // getPackageInfo throws NameNotFoundException when that package is absent, and the
            // catch below turns that into the web address.
            int versionCode = packageManager.getPackageInfo("com.facebook.katana", 0).versionCode;
            // Installed versions at or above this version code get the form that wraps the web
            // address; lower ones get the form built from the page id.
            if (versionCode >= 3002850) { //newer versions of fb app
                return "fb://facewebmodal/f?href=" + FACEBOOK_URL;
            } else { //older versions of fb app
                return "fb://page/" + FACEBOOK_PAGE_ID;
            }
        } catch (PackageManager.NameNotFoundException e) {
            return FACEBOOK_URL; //normal web url
        }
    }

    /**
     * Must be called once before any other public method, since it assigns drawer, accountHeader,
     * profileDrawerItem, notificationItem and the header views those methods use.
     */
    public void setupDrawer() {

        // Identifier 101010 keeps the profile entry apart from the item identifiers 1 to 17.
        profileDrawerItem = new com.mikepenz.materialdrawer.model.ProfileDrawerItem().withIdentifier(101010L)
                .withName(userSession.getFullName())
                .withEmail("@" + userSession.getUsername())
                .withIcon(userSession.getProPic());

        // Both faces are loaded once per setup; bold goes to the account header and semiBold to
        // every drawer item.
        Typeface bold = Typeface.createFromAsset(this.context.getAssets(), "fonts/Raleway-ExtraBold.ttf");
        Typeface semiBold = Typeface.createFromAsset(this.context.getAssets(), "fonts/Raleway-SemiBold.ttf");

        // Tapping the profile image and tapping the selection view run the same navigation, and a
        // long press on the image opens profile editing instead.
        accountHeader = new com.mikepenz.materialdrawer.AccountHeaderBuilder()
                .withActivity(this.activity)
                .withTypeface(bold)
                .addProfiles(profileDrawerItem)
                .withHeaderBackground(R.drawable.header_bg)
                .b(false)
                .a(false)
                .withOnAccountHeaderProfileImageListener(new com.mikepenz.materialdrawer.AccountHeader.OnAccountHeaderProfileImageListener() {
                    @Override
                    public boolean onProfileImageClick(View view, com.mikepenz.materialdrawer.model.interfaces.IProfile profile, boolean currentProfile) {

                        // On the profile screen nothing happens; from any other screen but the
                        // dashboard, the current screen is finished so that only the dashboard
                        // stays under the new profile screen.
                        if (NavigationDrawerHelper.this.context.getClass() != ProfileActivity.class) {
                            Intent intent = new Intent();
                            intent.setClass(NavigationDrawerHelper.this.context, ProfileActivity.class);
                            if (NavigationDrawerHelper.this.context.getClass() != DashboardActivity.class)
                                NavigationDrawerHelper.this.activity.finish();
                            NavigationDrawerHelper.this.context.startActivity(intent);
                        }
                        // Returning true tells the library the click is handled.
                        return true;
                    }

                    @Override
                    public boolean onProfileImageLongClick(View view, com.mikepenz.materialdrawer.model.interfaces.IProfile profile, boolean currentProfile) {

                        NavigationDrawerHelper.this.context.startActivity(new Intent(NavigationDrawerHelper.this.context, EditProfileActivity.class));
                        return true;
                    }
                })
                .withOnAccountHeaderSelectionViewClickListener(new com.mikepenz.materialdrawer.AccountHeader.OnAccountHeaderSelectionViewClickListener() {
                    @Override
                    public boolean onClick(View view, com.mikepenz.materialdrawer.model.interfaces.IProfile iProfile) {
                        if (NavigationDrawerHelper.this.context.getClass() != ProfileActivity.class) {
                            Intent intent = new Intent();
                            intent.setClass(NavigationDrawerHelper.this.context, ProfileActivity.class);
                            if (NavigationDrawerHelper.this.context.getClass() != DashboardActivity.class)
                                NavigationDrawerHelper.this.activity.finish();
                            NavigationDrawerHelper.this.context.startActivity(intent);
                        }
                        return true;
                    }
                }).build();


        // Identifiers skip 5 and 10, the slots the two dividers take in the list, so each item's
        // identifier equals the position that onItemClick switches on.
        discoverItem = new PrimaryDrawerItem().withIdentifier(1L).withName("Discover").withIcon(android.support.v4.content.ContextCompat.getDrawable(this.context, R.drawable.nav_discover)).withIconTintingEnabled(true)
                .withSelectedIconColor(android.support.v4.content.ContextCompat.getColor(this.context, R.color.material_drawer_selected_icon_tint_by_riddhi))
                .withIconColor(android.support.v4.content.ContextCompat.getColor(this.context, R.color.material_drawer_unselected_icon_tint_by_riddhi))
                .withTypeface(semiBold);

        socialItem = new PrimaryDrawerItem().withIdentifier(2L).withName("Social").withIcon(android.support.v4.content.ContextCompat.getDrawable(this.context, R.drawable.nav_social)).withIconTintingEnabled(true)
                .withSelectedIconColor(android.support.v4.content.ContextCompat.getColor(this.context, R.color.material_drawer_selected_icon_tint_by_riddhi))
                .withIconColor(android.support.v4.content.ContextCompat.getColor(this.context, R.color.material_drawer_unselected_icon_tint_by_riddhi))
                .withTypeface(semiBold);

        // Unlike most items, Feed and Promo Code set no unselected icon colour.
        feedItem = new PrimaryDrawerItem().withIdentifier(3L).withName("Feed").withIcon(android.support.v4.content.ContextCompat.getDrawable(this.context, R.drawable.nav_feed)).withIconTintingEnabled(true)
                .withSelectedIconColor(android.support.v4.content.ContextCompat.getColor(this.context, R.color.material_drawer_selected_icon_tint_by_riddhi))
                .withTypeface(semiBold);

        profileItem = new PrimaryDrawerItem().withIdentifier(4L).withName("Profile").withIcon(android.support.v4.content.ContextCompat.getDrawable(this.context, R.drawable.nav_profile)).withIconTintingEnabled(true)
                .withSelectedIconColor(android.support.v4.content.ContextCompat.getColor(this.context, R.color.material_drawer_selected_icon_tint_by_riddhi))
                .withIconColor(android.support.v4.content.ContextCompat.getColor(this.context, R.color.material_drawer_unselected_icon_tint_by_riddhi))
                .withTypeface(semiBold);

        // Identifier 6 is the one updateNotificationBadge clears through drawer.updateBadge.
        notificationItem = new PrimaryDrawerItem().withIdentifier(6L).withName("Notifications").withIcon(android.support.v4.content.ContextCompat.getDrawable(this.context, R.drawable.nav_notification)).withIconTintingEnabled(true)
                .withSelectedIconColor(android.support.v4.content.ContextCompat.getColor(this.context, R.color.material_drawer_selected_icon_tint_by_riddhi))
                .withIconColor(android.support.v4.content.ContextCompat.getColor(this.context, R.color.material_drawer_unselected_icon_tint_by_riddhi))
                .withTypeface(semiBold);

        promoItem = new PrimaryDrawerItem().withIdentifier(7L).withName("Promo Code").withIcon(android.support.v4.content.ContextCompat.getDrawable(this.context, R.drawable.nav_promo)).withIconTintingEnabled(true)
                .withSelectedIconColor(android.support.v4.content.ContextCompat.getColor(this.context, R.color.material_drawer_selected_icon_tint_by_riddhi))
                .withTypeface(semiBold);

        latestUpdatesItem = new PrimaryDrawerItem().withIdentifier(8L).withName("Latest Updates").withIcon(android.support.v4.content.ContextCompat.getDrawable(this.context, R.drawable.ic_newspaper)).withIconTintingEnabled(true)
                .withSelectedIconColor(android.support.v4.content.ContextCompat.getColor(this.context, R.color.material_drawer_selected_icon_tint_by_riddhi))
                .withIconColor(android.support.v4.content.ContextCompat.getColor(this.context, R.color.material_drawer_unselected_icon_tint_by_riddhi))
                .withTypeface(semiBold);

        unlockDealsItem = new PrimaryDrawerItem().withIdentifier(9L).withName("Unlock Deals").withIcon(android.support.v4.content.ContextCompat.getDrawable(this.context, R.drawable.ic_qr_code)).withIconTintingEnabled(true)
                .withSelectedIconColor(android.support.v4.content.ContextCompat.getColor(this.context, R.color.material_drawer_selected_icon_tint_by_riddhi))
                .withIconColor(android.support.v4.content.ContextCompat.getColor(this.context, R.color.material_drawer_unselected_icon_tint_by_riddhi))
                .withTypeface(semiBold);

        inviteFriendsItem = new PrimaryDrawerItem().withIdentifier(11L).withName("Invite Friends").withIcon(android.support.v4.content.ContextCompat.getDrawable(this.context, R.drawable.nav_invite)).withIconTintingEnabled(true)
                .withSelectedIconColor(android.support.v4.content.ContextCompat.getColor(this.context, R.color.material_drawer_selected_icon_tint_by_riddhi))
                .withIconColor(android.support.v4.content.ContextCompat.getColor(this.context, R.color.material_drawer_unselected_icon_tint_by_riddhi))
                .withTypeface(semiBold);

        blogItem = new PrimaryDrawerItem().withIdentifier(12L).withName("Blog").withIcon(android.support.v4.content.ContextCompat.getDrawable(this.context, R.drawable.nav_blog)).withIconTintingEnabled(true)
                .withSelectedIconColor(android.support.v4.content.ContextCompat.getColor(this.context, R.color.material_drawer_selected_icon_tint_by_riddhi))
                .withIconColor(android.support.v4.content.ContextCompat.getColor(this.context, R.color.material_drawer_unselected_icon_tint_by_riddhi))
                .withTypeface(semiBold);

        howToItem = new PrimaryDrawerItem().withIdentifier(13L).withName("How to Gustle").withIcon(android.support.v4.content.ContextCompat.getDrawable(this.context, R.drawable.nav_faq)).withIconTintingEnabled(true)
                .withSelectedIconColor(android.support.v4.content.ContextCompat.getColor(this.context, R.color.material_drawer_selected_icon_tint_by_riddhi))
                .withIconColor(android.support.v4.content.ContextCompat.getColor(this.context, R.color.material_drawer_unselected_icon_tint_by_riddhi))
                .withTypeface(semiBold);

        conductItem = new PrimaryDrawerItem().withIdentifier(14L).withName("Code of Conduct").withIcon(android.support.v4.content.ContextCompat.getDrawable(this.context, R.drawable.nav_coc)).withIconTintingEnabled(true)
                .withSelectedIconColor(android.support.v4.content.ContextCompat.getColor(this.context, R.color.material_drawer_selected_icon_tint_by_riddhi))
                .withIconColor(android.support.v4.content.ContextCompat.getColor(this.context, R.color.material_drawer_unselected_icon_tint_by_riddhi))
                .withTypeface(semiBold);

        facebookItem = new PrimaryDrawerItem().withIdentifier(15L).withName("Facebook").withIcon(android.support.v4.content.ContextCompat.getDrawable(this.context, R.drawable.nav_fb)).withIconTintingEnabled(true)
                .withSelectedIconColor(android.support.v4.content.ContextCompat.getColor(this.context, R.color.material_drawer_selected_icon_tint_by_riddhi))
                .withIconColor(android.support.v4.content.ContextCompat.getColor(this.context, R.color.material_drawer_unselected_icon_tint_by_riddhi))
                .withTypeface(semiBold);

        changePasswordItem = new PrimaryDrawerItem().withIdentifier(16L).withName("Change Password").withIcon(android.support.v4.content.ContextCompat.getDrawable(this.context, R.drawable.nav_change_pass)).withIconTintingEnabled(true)
                .withSelectedIconColor(android.support.v4.content.ContextCompat.getColor(this.context, R.color.material_drawer_selected_icon_tint_by_riddhi))
                .withIconColor(android.support.v4.content.ContextCompat.getColor(this.context, R.color.material_drawer_unselected_icon_tint_by_riddhi))
                .withTypeface(semiBold);

        logoutItem = new PrimaryDrawerItem().withIdentifier(17L).withName("Log out").withIcon(android.support.v4.content.ContextCompat.getDrawable(this.context, R.drawable.nav_logout)).withIconTintingEnabled(true)
                .withSelectedIconColor(android.support.v4.content.ContextCompat.getColor(this.context, R.color.material_drawer_selected_icon_tint_by_riddhi))
                .withIconColor(android.support.v4.content.ContextCompat.getColor(this.context, R.color.material_drawer_unselected_icon_tint_by_riddhi))
                .withTypeface(semiBold);

        // The order here fixes the click positions: Discover through Profile are 1 to 4, a
        // divider, Notifications through Unlock Deals are 6 to 9, another divider, then Invite
        // Friends through Log out are 11 to 17.
        drawer = new com.mikepenz.materialdrawer.DrawerBuilder()
                .withActivity(this.activity)
                .withToolbar(this.toolbar)
                .withHeader(R.layout.nav_drawer_header_custom)
                .addDrawerItems(discoverItem,
                        socialItem,
                        feedItem,
                        profileItem,
                        new com.mikepenz.materialdrawer.model.DividerDrawerItem(),
                        notificationItem,
                        promoItem,
                        latestUpdatesItem,
                        unlockDealsItem,
                        new com.mikepenz.materialdrawer.model.DividerDrawerItem(),
                        inviteFriendsItem,
                        blogItem,
                        howToItem,
                        conductItem,
                        facebookItem,
                        changePasswordItem,
                        logoutItem)
                .build();

        // These views come from the custom header layout passed to withHeader, not from
        // accountHeader, so they are filled by hand below.
        TextView name = (TextView) drawer.getHeader().findViewById(R.id.textViewNavHeaderName);
        TextView userName = (TextView) drawer.getHeader().findViewById(R.id.textViewNavHeaderUserName);
        pointsView = (TextView) drawer.getHeader().findViewById(R.id.textViewNavHeaderPoint);
        levelView = (TextView) drawer.getHeader().findViewById(R.id.textViewNavHeaderLevel);
        LinearLayout pointsLayout = (LinearLayout) drawer.getHeader().findViewById(R.id.linearLayoutPoint);
        BezelImageView proPic = (BezelImageView) drawer.getHeader().findViewById(R.id.imageViewNavHeaderProPic);
        trophyView = (ImageView) drawer.getHeader().findViewById(R.id.imageViewTrophy);

        // Same view id as proPic above; the picture is loaded and the click handler attached
        // through this reference.
        ImageView proPicView = (ImageView) drawer.getHeader().findViewById(R.id.imageViewNavHeaderProPic);
        // Picasso loads the stored picture asynchronously, so the image may appear after setup
        // returns.
        Picasso.with(this.context).load(userSession.getProPic()).into(proPicView);
        name.setText(userSession.getFullName());
        userName.setText("@" + userSession.getUsername());

        // With no stored points, the trophy is hidden and pointsView keeps its layout text; with
        // no level, levelView is left as is too.
        if (userSession.getPoints() == null || userSession.getPoints().isEmpty())
            trophyView.setVisibility(View.GONE);
        else
            pointsView.setText(userSession.getPoints());
        if (userSession.getLevel() != null && !userSession.getLevel().isEmpty())
            levelView.setText(userSession.getLevel());

        // The points row opens the leaderboard without finishing the current screen.
        pointsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, LeaderBoardActivity.class));
            }
        });

        // Unlike the account header listeners, this opens a profile screen even when one is
        // already showing, and finishes nothing.
        proPicView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, ProfileActivity.class));
            }
        });

        // From here on, item clicks reach onItemClick below.
        drawer.setOnDrawerItemClickListener(this);
    }

    /**
     * Returns true at once and does the real work in a delayed Runnable, so the outcome of the
     * navigation is never reported to the library.
     */
    @Override
    public boolean onItemClick(View view, final int position, com.mikepenz.materialdrawer.model.interfaces.IDrawerItem drawerItem) {
        // The drawer starts closing first, and the switch runs 200 ms later on a Handler bound to
        // the calling thread's looper.
        closeDrawer();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                // cases follow the item positions in the drawer list
                switch (position) {
                    // Discover starts nothing: on any screen but the dashboard it finishes the
                    // current one, showing whatever sits below it, and on the dashboard it does
                    // nothing.
                    case 1:
                        if (NavigationDrawerHelper.this.context.getClass() != DashboardActivity.class)
                            NavigationDrawerHelper.this.activity.finish();
                        break;
                    case 2:
                        // Social, Feed and Profile follow one rule: do nothing if that screen is
                        // already showing, otherwise finish the current screen unless it is the
                        // dashboard, then start the target.
                        if (NavigationDrawerHelper.this.context.getClass() != SocialActivity.class) {
                            intent.setClass(NavigationDrawerHelper.this.context, SocialActivity.class);
                            if (NavigationDrawerHelper.this.context.getClass() != DashboardActivity.class)
                                NavigationDrawerHelper.this.activity.finish();
                            NavigationDrawerHelper.this.context.startActivity(intent);
                        }
                        break;
                    case 3:
                        if (NavigationDrawerHelper.this.context.getClass() != FeedActivity.class) {
                            intent.setClass(NavigationDrawerHelper.this.context, FeedActivity.class);
                            if (NavigationDrawerHelper.this.context.getClass() != DashboardActivity.class)
                                NavigationDrawerHelper.this.activity.finish();
                            NavigationDrawerHelper.this.context.startActivity(intent);
                        }
                        break;
                    case 4:
                        if (NavigationDrawerHelper.this.context.getClass() != ProfileActivity.class) {
                            intent.setClass(NavigationDrawerHelper.this.context, ProfileActivity.class);
                            if (NavigationDrawerHelper.this.context.getClass() != DashboardActivity.class)
                                NavigationDrawerHelper.this.activity.finish();
                            NavigationDrawerHelper.this.context.startActivity(intent);
                        }
                        break;
                    // Positions 6 to 9 always start a new screen on top and never finish the
                    // current one, so repeated taps stack copies.
                    case 6:
                        intent.setClass(NavigationDrawerHelper.this.context, NotificationActivity.class);
                        NavigationDrawerHelper.this.context.startActivity(intent);
                        break;
                    case 7:
                        intent.setClass(NavigationDrawerHelper.this.context, PromoActivity.class);
                        NavigationDrawerHelper.this.context.startActivity(intent);
                        break;
                    case 8:
                        intent.setClass(NavigationDrawerHelper.this.context, NewsAndEventsActivity.class);
                        NavigationDrawerHelper.this.context.startActivity(intent);
                        break;
                    case 9:
                        intent.setClass(NavigationDrawerHelper.this.context, CheckInActivity.class);
                        NavigationDrawerHelper.this.context.startActivity(intent);
                        break;
                    case 11:
                        // The invite text uses the stored username as the referral code and goes
                        // through a system chooser, so the user picks the sending app.
                        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                        shareIntent.setType("text/plain");
                        shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Invitation to Gustly for Android");
                        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Download the Gustly app for Android on Google Play Store and enter my Referral Code: " + NavigationDrawerHelper.this.userSession.getUsername() + "\n\n" + "https://play.google.com/store/apps/details?id=com.valrilia");

                        NavigationDrawerHelper.this.context.startActivity(Intent.createChooser(shareIntent, "Share via"));
                        break;
                    case 12:
                        // Replaces the empty intent with an ACTION_VIEW on a fixed web address,
                        // which the system opens in a handler such as a browser.
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://tales.gustly.example"));
                        NavigationDrawerHelper.this.context.startActivity(intent);
                        break;
                    case 13:
                        intent.setClass(NavigationDrawerHelper.this.context, FaqActivity.class);
                        NavigationDrawerHelper.this.context.startActivity(intent);
                        break;
                    case 14:
                        intent.setClass(NavigationDrawerHelper.this.context, CodeOfConductActivity.class);
                        NavigationDrawerHelper.this.context.startActivity(intent);
                        break;
                    case 15:
                        // If no installed app can handle the URI, startActivity throws
                        // ActivityNotFoundException, and the user sees a toast instead of a crash.
                        try {
                            Intent facebookIntent = new Intent(Intent.ACTION_VIEW);
                            String facebookUrl = getFacebookUrl(NavigationDrawerHelper.this.context);
                            facebookIntent.setData(Uri.parse(facebookUrl));
                            NavigationDrawerHelper.this.context.startActivity(facebookIntent);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(NavigationDrawerHelper.this.context, "Facebook application required!", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case 16:
                        // When isLoginByDefault is false the toast says the user signed in through
                        // Facebook and no password screen opens; only default-login users reach
                        // ChangePasswordActivity.
                        if (!NavigationDrawerHelper.this.userSession.isLoginByDefault()) {
                            Toast.makeText(NavigationDrawerHelper.this.context, "You are logged in as Facebook user", Toast.LENGTH_LONG).show();
                        } else {
                            intent.setClass(NavigationDrawerHelper.this.context, ChangePasswordActivity.class);
                            NavigationDrawerHelper.this.context.startActivity(intent);
                        }
                        break;
                    case 17:
                        // Logging out is attempted only while the user is logged in; otherwise the
                        // tap does nothing.
                        if (NavigationDrawerHelper.this.userSession.isLoggedIn()) {
                            final UserAccountManager userAccountManager = new UserAccountManager(NavigationDrawerHelper.this.context);
                            // UserAccountManager reports success through onError and refusals through onSuccess.
                            userAccountManager.setLogoutListener(new ActionCallback() {
                                @Override
                                public void onError(String msg) {
                                    // Clears the stored session apart from the instance id, so the
                                    // next screen sees a logged-out user.
                                    NavigationDrawerHelper.this.userSession.clearKeepingInstanceId();
                                    Intent intent = new Intent(NavigationDrawerHelper.this.context, UserEntryActivity.class);
                                    // The current screen is finished before the entry screen
                                    // starts, so Back does not return to the logged-in screen.
                                    NavigationDrawerHelper.this.activity.finish();
                                    NavigationDrawerHelper.this.context.startActivity(intent);
                                }

                                @Override
                                public void onFailure(String msg) {
                                    // Messages from both of the other callbacks are shown as short
                                    // toasts, and the session stays as it was.
                                    Toast.makeText(NavigationDrawerHelper.this.context, msg, Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onSuccess(String response) {
                                    Toast.makeText(NavigationDrawerHelper.this.context, response, Toast.LENGTH_SHORT).show();
                                }
                            });
                            // logout is called only after the listener is set, so whichever
                            // callback comes back reaches the handlers above.
                            userAccountManager.logout();
                        }
                        break;
                }
            }
        }, 200);

        return true;
    }

    /**
     * Throws NullPointerException if called before setupDrawer, because drawer is still null.
     */
    public boolean isDrawerOpen() {
        return this.drawer.isDrawerOpen();
    }

    /**
     * Also called from onItemClick before every navigation.
     */
    public void closeDrawer() {
        this.drawer.closeDrawer();
    }

    /**
     * Refreshes the header profile from UserPreferences, marks the item that matches the host
     * screen, then refreshes the badge; host screens call it when these values may have changed.
     */
    public void updateDrawer() {
        profileDrawerItem.withName(userSession.getFullName())
                .withEmail("@" + userSession.getUsername())
                .withIcon(userSession.getProPic());
        accountHeader.updateProfile(profileDrawerItem);

        // The second argument false selects the item without firing the click listener, so no
        // navigation runs; screens other than these four leave the selection as it was.
        if (this.context.getClass() == DashboardActivity.class)
            drawer.setSelection(1L, false);
        if (this.context.getClass() == SocialActivity.class)
            drawer.setSelection(2L, false);
        if (this.context.getClass() == FeedActivity.class)
            drawer.setSelection(3L, false);
        if (this.context.getClass() == ProfileActivity.class)
            drawer.setSelection(4L, false);
        // Redraws every item so the new selection and profile data show at once.
        this.drawer.getAdapter().notifyAdapterDataSetChanged();
        updateNotificationBadge();
    }

    /**
     * Example: a stored count of 3 sets the text "3" in white on red and pushes the changed item
     * to the drawer; a count of 0 or less removes the badge from identifier 6.
     */
    public void updateNotificationBadge() {
        int notificationCount = notificationCounter.getAppBadgeCount();
        if (notificationCount > 0) {
            notificationItem.withBadge(String.valueOf(notificationCount))
                    .withBadgeStyle(new com.mikepenz.materialdrawer.holder.BadgeStyle().withTextColor(Color.WHITE).withColorRes(R.color.md_red_700));
            drawer.updateItem(notificationItem);
        } else {
            drawer.updateBadge(6L, null);
        }

    }

    /**
     * Uses the same rules as setupDrawer, but the trophy is only ever hidden here, never shown
     * again, so it stays hidden after points return until setupDrawer runs again.
     */
    public void updatePointsAndLevel() {
        if (userSession.getPoints() != null && !userSession.getPoints().isEmpty())
            pointsView.setText(userSession.getPoints());
        else
            trophyView.setVisibility(View.GONE);
        if (userSession.getLevel() != null && !userSession.getLevel().isEmpty())
            levelView.setText(userSession.getLevel());
    }
}
