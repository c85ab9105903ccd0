/*
 * Shows another user's profile, chosen by the user_id intent extra, with a follow/unfollow button
 * and links to that user's following, followers and reviews lists. Each onResume fetches the user,
 * and the fetch callback stores the values in fields that bindProfile then draws. Following is
 * optimistic. A tap changes the button's look and sets canFollow false at once. The follow or
 * unfollow callback then either records the new isFollowing value or restores the previous look.
 * Every one of those callbacks sets canFollow back to true, so a second tap is ignored only while
 * a request is pending.
 */
package com.valrilia.www.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.valrilia.R;
import com.valrilia.www.api2.FollowManager;
import com.valrilia.www.api2.UserDataFetcher;
import com.valrilia.www.callbacks.ActionCallback;
import com.valrilia.www.callbacks.CheckinCallback;
import com.valrilia.www.helpers.ConnectionHelper;
import com.valrilia.www.helpers.UserPreferences;
import com.valrilia.www.social.ProfileFeedFragment;
import com.valrilia.www.viewpagers.TabPagerAdapter;
import com.valrilia.www.views.CircularImageView;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class OtherProfileActivity extends AppCompatActivity {
    private UserPreferences userSession;
    private ConnectionHelper networkHelper;
    private UserDataFetcher profileService;
    private FollowManager followService;

    private CircularImageView profileImage;
    private TextView nameText;
    private TextView usernameText;
    private TextView followingCountText;
    private TextView followerCountText;
    private TextView reviewCountText;
    private TextView followButton;
    private TextView pointsText;
    private TextView levelText;
    private ImageView trophyImage;
    private LinearLayout followerLayout;
    private LinearLayout followingLayout;
    private LinearLayout reviewsLayout;
    private LinearLayout pointsLayout;
    private ViewPager viewPager;
    private Toolbar toolbar;
    private TabLayout tabLayout;

    private String userId;
    /**
     * These fields are set only by onUserLoaded and stay null until the first profile load
     * arrives. bindProfile reads all of them.
     */
    private String fullName;
    private String username;
    private String joinDate;
    private String pictureUrl;
    private String followerCount;
    private String followingCount;
    private String reviewCount;
    private String points;
    private String level;

    /**
     * Whether the viewed user is followed. It comes from the profile load and from follow/unfollow
     * success, and it decides whether a tap follows or asks to unfollow.
     */
    private boolean isFollowing;
    /**
     * False while a follow or unfollow request is in flight.
     */
    private boolean canFollow;

    @Override
    protected void attachBaseContext(Context newBase){
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    private void initViews() {
        userSession = new UserPreferences(this);
        // getStringExtra returns null when the extra is absent. The value is passed unchanged to
        // the fetch, the follow calls and the child activities.
        userId = getIntent().getStringExtra("user_id");

        networkHelper = new ConnectionHelper(this);
        profileService = new UserDataFetcher(this);
        followService = new FollowManager(this);

        nameText = (TextView) findViewById(R.id.textView_name);
        usernameText = (TextView) findViewById(R.id.textViewUsername);
        followButton  = (TextView) findViewById(R.id.textViewFollowingFollow);
        followerLayout = (LinearLayout) findViewById(R.id.linearLayout_follower);
        followingLayout = (LinearLayout) findViewById(R.id.linearLayout_following);
        reviewsLayout = (LinearLayout) findViewById(R.id.linearLayout_reviews);
        followingCountText = (TextView) findViewById(R.id.textView_following_number);
        followerCountText = (TextView) findViewById(R.id.textView_follower_number);
        reviewCountText = (TextView) findViewById(R.id.textView_reviews_number);
        profileImage = (CircularImageView) findViewById(R.id.image_propic);
        profileImage.setBorderWidth(0);
        profileImage.setBorderColor(333333);
        pointsText = (TextView) findViewById(R.id.textViewPoints);
        levelText = (TextView) findViewById(R.id.textViewLevel);
        trophyImage = (ImageView) findViewById(R.id.imageViewTrophy);

        // Starts enabled, so the button works before the profile load. With isFollowing still
        // false, a first tap follows.
        canFollow = true;
        // SRC_IN keeps the trophy icon's shape and replaces its colours with light green.
        Drawable image = ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_trophy);
        image.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(getApplicationContext(),
                R.color.light_green), PorterDuff.Mode.SRC_IN));
        trophyImage.setImageDrawable(image);

        pointsLayout = (LinearLayout) findViewById(R.id.linearLayoutPoints);
    }

    private void setupTabs(ViewPager viewPager) {
        ProfileFeedFragment feedFragment = new ProfileFeedFragment();
        Bundle bundle = new Bundle();
        bundle.putString("user_id", userId);
        // The feed fragment reads the viewed user's id from its arguments bundle.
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

    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbarProfile);
        setSupportActionBar(toolbar);
        ActionBar action = getSupportActionBar();
        action.setDisplayShowTitleEnabled(false);
        action.setDisplayHomeAsUpEnabled(true);
        action.setHomeButtonEnabled(true);
    }

    private void setupListeners() {
        followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored while canFollow is false, that is, while an earlier tap's
                // request has not answered.
                if (canFollow) {
                    if (isFollowing) {
                        // Unfollowing asks for confirmation first. Following does not.
                        AlertDialog.Builder builder = new AlertDialog.Builder(OtherProfileActivity.this);
                        builder.setMessage("Are you sure you want to unfollow?")
                                .setCancelable(true)
                                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    public void onClick(final DialogInterface dialog, final int id) {
                                        // If user is connected to the internet
                                        if (networkHelper.isConnected()) {
                                            // The button flips to the follow look before the
                                            // request is sent. The unfollow listener's failure
                                            // paths restore the following look.
                                            followButton.setBackgroundResource(R.drawable.follow);
                                            canFollow = false;
                                            followService.unfollow("", userId);

                                            // If user is not connected to the internet
                                        } else {
                                            networkHelper.showSnackbar();
                                        }
                                    }
                                })
                                .setNegativeButton("No", null)
                                .show();
                    } else {
                        // When offline nothing changes, and canFollow stays true so the user can
                        // retry.
                        if (networkHelper.isConnected()) {
                            canFollow = false;
                            followButton.setBackgroundResource(R.drawable.following);
                            // The success toast appears at tap time, before follow is called. The
                            // follow listener shows no toast on success.
                            Toast.makeText(OtherProfileActivity.this, "Followed successfully!", Toast.LENGTH_SHORT).show();
                            followService.follow("", userId);

                            // User is not connected to the internet
                        } else {
                            networkHelper.showSnackbar();
                        }
                    }
                }
            }
        });

        followingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each of the three links passes the viewed user's id from the intent, not the
                // signed-in user's.
                Intent intent = new Intent(OtherProfileActivity.this, ProfileFollowingActivity.class);
                intent.putExtra("user_id", userId);
                startActivity(intent);
            }
        });

        followerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OtherProfileActivity.this, ProfileFollowerActivity.class);
                intent.putExtra("user_id", userId);
                startActivity(intent);
            }
        });

        reviewsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OtherProfileActivity.this, ProfileReviewActivity.class);
                intent.putExtra("user_id", userId);
                // fullName is null until the first profile load has finished.
                intent.putExtra("user_name", fullName);
                startActivity(intent);
            }
        });
    }

    private void setupCallbacks() {
        profileService.setCallback(new CheckinCallback() {
            @Override
            public void onUserLoaded(String userId, String name, String username, String joinDate,
                          String pictureUrl, String followerCount, String followingCount, String reviewCount,
                          boolean isFollowed, String pointsString, String levelString) {
                // userId is received but not kept. Every other value is stored before bindProfile
                // reads the fields.
                fullName = name;
                OtherProfileActivity.this.username = username;
                OtherProfileActivity.this.joinDate = joinDate;
                OtherProfileActivity.this.pictureUrl = pictureUrl;
                OtherProfileActivity.this.followerCount = followerCount;
                OtherProfileActivity.this.followingCount = followingCount;
                OtherProfileActivity.this.reviewCount = reviewCount;
                isFollowing = isFollowed;
                points = pointsString;
                level = levelString;

                bindProfile();
            }

            @Override
            public void onUserParseError(String message) {
                Toast.makeText(OtherProfileActivity.this, message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onUserLoadFailed(String message) {
                Toast.makeText(OtherProfileActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });

        followService.setFollowListener(new ActionCallback() {
            @Override
            public void onSuccess(String message) {
                // The button already shows the new state; success records it for the next tap.
                isFollowing = true;
                canFollow = true;
            }

            @Override
            public void onFailure(String message) {
                // On follow failure or error the button returns to the follow look. isFollowing
                // stays false, so the next tap tries to follow again.
                canFollow = true;
                followButton.setBackgroundResource(R.drawable.follow);
            }

            @Override
            public void onError(String message) {
                canFollow = true;
                followButton.setBackgroundResource(R.drawable.follow);
            }
        });

        followService.setUnfollowListener(new ActionCallback() {
            @Override
            public void onSuccess(String message) {
                Toast.makeText(OtherProfileActivity.this, "Unfollowed successfully!", Toast.LENGTH_SHORT).show();
                isFollowing = false;
                canFollow = true;
            }

            @Override
            public void onFailure(String message) {
                // Unfollow failures show the server's message and restore the following look.
                // isFollowing stays true, so the next tap asks to unfollow again.
                Toast.makeText(OtherProfileActivity.this, message, Toast.LENGTH_SHORT).show();
                canFollow = true;
                followButton.setBackgroundResource(R.drawable.following);
            }

            @Override
            public void onError(String message) {
                Toast.makeText(OtherProfileActivity.this, message, Toast.LENGTH_SHORT).show();
                canFollow = true;
                followButton.setBackgroundResource(R.drawable.following);
            }
        });
    }

    /**
     * Draws the cached fields onto the views. onUserLoaded is its only caller, so it runs after
     * each successful fetch.
     */
    private void bindProfile() {
        // Bind the user image:
        Picasso.with(getApplicationContext())
                .load(pictureUrl)
                .error(R.drawable.male)
                .placeholder(R.drawable.male)
                .centerCrop()
                .resize(600, 600)
                .into(profileImage);

        nameText.setText(fullName);
        usernameText.setText("@" + username);

        // Fill the follower, following, and review counts:
        followerCountText.setText(followerCount);
        followingCountText.setText(followingCount);
        reviewCountText.setText(reviewCount);

        // Bind points and levels
        if (points != null && !points.equals("")
                && level != null && !level.equals("")) {
            // Points and level are shown only when both are non-null and non-empty. Otherwise
            // pointsLayout keeps its current visibility, so it is never hidden here once shown.
            pointsText.setText(points);
            levelText.setText(level);
            pointsLayout.setVisibility(View.VISIBLE);
        }

        // If user is already followed:
        if (isFollowing) {
            // Resyncs the button with the fetched state, overriding any look a tap set earlier.
            followButton.setBackgroundResource(R.drawable.following);

            // If user is not followed:
        } else {
            followButton.setBackgroundResource(R.drawable.follow);
        }
    }

    private void setupViewPager() {
        viewPager = (ViewPager) findViewById(R.id.viewpager_profile);
        setupTabs(viewPager);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_profile);
        // initViews must run first. The listeners and callbacks use the services and views it
        // creates, and setupTabs reads userId.
        initViews();
        setupToolbar();
        setupListeners();
        // The callbacks are registered here, but the first fetch happens in onResume, which
        // follows onCreate.
        setupCallbacks();
        setupViewPager();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    @Override
    protected void onResume() {
        // Refetches the profile on every resume, so counts and follow state refresh when returning
        // from the follower, following or review screens. Offline, only a snackbar is shown and
        // the old values stay.
        super.onResume();
        // If user is connected to the internet
        if (networkHelper.isConnected()) {
            // Get user data
            profileService.fetchUser(userId);

            // If user is not connected to the internet
        } else {
            // Show connection error
            networkHelper.showSnackbar();
        }
    }
}
