/*
 * Shows the signed-in user's own profile with the navigation drawer. Name, username and picture
 * come from the stored session. The follower, following and review counts come from a fetch of the
 * session's user id, and that fetch also saves points and level back to the session. Every
 * onResume redraws the session values, runs the fetch and refreshes the drawer. A local push
 * receiver is registered only between onResume and onPause. This activity is its PushCallback, and
 * onSuccess refreshes the drawer's notification badge.
 */
package com.valrilia.www.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.valrilia.R;
import com.valrilia.www.api2.UserDataFetcher;
import com.valrilia.www.callbacks.CheckinCallback;
import com.valrilia.www.helpers.ConnectionHelper;
import com.valrilia.www.helpers.NavigationDrawerHelper;
import com.valrilia.www.helpers.UserPreferences;
import com.valrilia.www.receivers.PushReceiver;
import com.valrilia.www.social.ProfileFeedFragment;
import com.valrilia.www.viewpagers.TabPagerAdapter;
import com.valrilia.www.views.CircularImageView;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ProfileActivity extends AppCompatActivity implements PushReceiver.PushCallback {
    private UserPreferences session;
    private ConnectionHelper networkHelper;
    private UserDataFetcher profileService;
    private NavigationDrawerHelper navigationHelper;
    private BroadcastReceiver pushReceiver;

    private CircularImageView profileImage;
    private TextView nameText;
    private TextView usernameText;
    private TextView followingCountText;
    private TextView followerCountText;
    private TextView reviewCountText;
    private TextView updateInfoText;
    private FloatingActionButton addButton;
    private LinearLayout followerLayout;
    private LinearLayout followingLayout;
    private LinearLayout reviewsLayout;
    private ViewPager viewPager;
    private Toolbar toolbar;
    private TabLayout tabLayout;

    /**
     * The signed-in user's id, read once from the session in initViews. The list links reread it
     * from the session at click time.
     */
    private String userId;

    /**
     * Builds one ACTIVITY tab whose feed fragment gets the signed-in user's id in its arguments.
     */
    private void setupTabs(ViewPager viewPager) {
        ProfileFeedFragment feedFragment = new ProfileFeedFragment();
        Bundle bundle = new Bundle();
        bundle.putString("user_id", userId);
        feedFragment.setArguments(bundle);

        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(feedFragment, "ACTIVITY");

        viewPager.setAdapter(adapter);

        tabLayout = (TabLayout) findViewById(R.id.tabs_profile_main);

        // Set custom text-color
        tabLayout.setTabTextColors(Color.rgb(180, 180, 180), Color.rgb(255, 255, 255));

        // Give the TabLayout the ViewPager
        tabLayout.setupWithViewPager(viewPager);

        // Iterate over all tabs
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            tabLayout.getTabAt(i);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase){
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    private void initViews() {
        session = new UserPreferences(this);
        // Read before setupViewPager, which passes it to the feed fragment. This is why onCreate
        // calls initViews first.
        userId = session.getUserId();

        networkHelper = new ConnectionHelper(this);
        profileService = new UserDataFetcher(this);
        // Receives this activity as both context and callback. It is created here but only
        // registered while the activity is resumed.
        pushReceiver = new PushReceiver(this, this);

        nameText = (TextView) findViewById(R.id.textView_name);
        usernameText = (TextView) findViewById(R.id.textViewUsername);
        updateInfoText = (TextView) findViewById(R.id.textViewUpdateInfo);
        followerLayout = (LinearLayout) findViewById(R.id.linearLayout_follower);
        followingLayout = (LinearLayout) findViewById(R.id.linearLayout_following);
        reviewsLayout = (LinearLayout) findViewById(R.id.linearLayout_reviews);
        followingCountText = (TextView) findViewById(R.id.textView_following_number);
        followerCountText = (TextView) findViewById(R.id.textView_follower_number);
        reviewCountText = (TextView) findViewById(R.id.textView_reviews_number);
        profileImage = (CircularImageView) findViewById(R.id.image_propic);
        profileImage.setBorderWidth(0);
        profileImage.setBorderColor(333333);
        addButton = (FloatingActionButton) findViewById(R.id.fab);
        addButton.setVisibility(View.GONE);
    }

    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbarProfile);
        setSupportActionBar(toolbar);
        ActionBar action = getSupportActionBar();
        // No home-as-up here, because setupNavigationHelper hands the toolbar to the drawer
        // helper.
        action.setDisplayShowCustomEnabled(true);
        action.setDisplayShowTitleEnabled(false);
    }

    private void setupNavigationHelper() {
        // Needs the toolbar, so setupToolbar must run before this.
        navigationHelper = new NavigationDrawerHelper(this, toolbar);
        navigationHelper.setupDrawer();
    }

    private void setupListeners() {
        updateInfoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ProfileActivity.this, EditProfileActivity.class));
            }
        });

        followingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ProfileActivity.this, ProfileFollowingActivity.class);
                intent.putExtra("user_id", session.getUserId());
                startActivity(intent);
            }
        });

        followerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ProfileActivity.this, ProfileFollowerActivity.class);
                intent.putExtra("user_id", session.getUserId());
                startActivity(intent);
            }
        });

        reviewsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ProfileActivity.this, ProfileReviewActivity.class);
                intent.putExtra("user_id", session.getUserId());
                // The review list gets the stored full name, which exists before any fetch has
                // finished.
                intent.putExtra("user_name", session.getFullName());
                startActivity(intent);
            }
        });

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ProfileActivity.this, RestaurantSearchActivity.class));
            }
        });
    }

    private void setupCallbacks() {
        profileService.setCallback(new CheckinCallback() {
            // Binds only the three counts. Name, username and picture stay as loadProfile drew
            // them from the session, and the userId, joinDate and isFollowed arguments are not
            // used.
            @Override
            public void onUserLoaded(String userId, String name, String username, String joinDate,
                          String pictureUrl, String followerCount, String followingCount, String reviewCount,
                          boolean isFollowed, String points, String level) {
                // Fill the follower, following, and review counts:
                ProfileActivity.this.followerCountText.setText(followerCount);
                ProfileActivity.this.followingCountText.setText(followingCount);
                ProfileActivity.this.reviewCountText.setText(reviewCount);

                // Save the points and level to storage:
                if (points != null) {
                    // A null points or level leaves the previously stored value in place.
                    session.setPoints(points);
                }

                if (level != null) {
                    session.setLevel(level);
                }
            }

            @Override
            public void onUserParseError(String message) {
                Toast.makeText(ProfileActivity.this, message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onUserLoadFailed(String message) {
                Toast.makeText(ProfileActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Draws the session copy at once so the screen is filled even offline, then asks the server
     * for fresh counts.
     */
    private void loadProfile() {
        // Bind the user image:
        Picasso.with(getApplicationContext())
                .load(session.getProPic())
                .error(R.drawable.male)
                .placeholder(R.drawable.male)
                .centerCrop()
                .resize(600, 600)
                .into(profileImage);

        nameText.setText(session.getFullName());
        usernameText.setText("@" + session.getUsername());

        // If user is connected to the internet
        if (networkHelper.isConnected()) {
            // Get user data
            profileService.fetchUser(userId);
        } else {
            networkHelper.showSnackbar();
        }
    }

    private void setupViewPager() {
        viewPager = (ViewPager) findViewById(R.id.viewpager_profile);
        setupTabs(viewPager);
    }

    @Override
    public void onSuccess() {
        // Called through the push receiver while the activity is resumed. It refreshes the
        // drawer's badge.
        navigationHelper.updateNotificationBadge();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        initViews();
        setupToolbar();
        // Runs after setupToolbar because the drawer helper takes the toolbar.
        setupNavigationHelper();
        setupListeners();
        setupCallbacks();
        setupViewPager();
    }

    @Override
    protected void onPause() {
        // Pairs with the registration in onResume, so pushes are handled only while this screen is
        // in front.
        super.onPause();
        // Unregister push receiver
        LocalBroadcastManager.getInstance(this).unregisterReceiver(pushReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Register push receiver
        LocalBroadcastManager.getInstance(this).registerReceiver(
                pushReceiver,
                new IntentFilter("PushSuccess")
        );

        // Runs on every resume, so session values are redrawn and counts refetched each time the
        // screen returns.
        loadProfile();
        navigationHelper.updateDrawer();
    }
}
