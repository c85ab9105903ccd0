package com.valrilia.www.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;

import com.valrilia.R;
import com.valrilia.www.helpers.NavigationDrawerHelper;
import com.valrilia.www.social.SocialTabFragment;
import com.valrilia.www.viewpagers.TabPagerAdapter;

/**
 * The drawer's Social screen: the signed-in user's following and followers in two tabs, and the
 * ways to the user search and the gift card wizard.
 */
public class SocialActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private NavigationDrawerHelper navigationHelper;

    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbarSocial);
        setSupportActionBar(toolbar);

        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
    }

    private void setupNavigation() {
        navigationHelper = new NavigationDrawerHelper(this, toolbar);
        navigationHelper.setupDrawer();
    }

    private SocialTabFragment newTab(int tabType) {
        SocialTabFragment fragment = new SocialTabFragment();
        Bundle args = new Bundle();
        // tab_type 1 lists the users one follows and 2 one's followers.
        args.putInt("tab_type", tabType);
        fragment.setArguments(args);
        return fragment;
    }

    private void setupSocialTabs() {
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(newTab(1), "Following");
        adapter.addFragment(newTab(2), "Followers");
        ViewPager socialViewPager = (ViewPager) findViewById(R.id.viewpager_social);
        socialViewPager.setAdapter(adapter);
        TabLayout socialTabLayout = (TabLayout) findViewById(R.id.tab_social);
        // Unselected tabs are grey and the selected tab is white.
        socialTabLayout.setTabTextColors(Color.rgb(180, 180, 180), Color.WHITE);
        socialTabLayout.setupWithViewPager(socialViewPager);
    }

    private void setupFab() {
        findViewById(R.id.fab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SocialActivity.this, UserSearchActivity.class));
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_social);
        // The drawer helper takes the toolbar, so setupToolbar must run first.
        setupToolbar();
        setupNavigation();
        setupSocialTabs();
        setupFab();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The gift pages sit beside the social tabs; the wizard opens on top of this screen.
        menu.add("Send a Gift Card").setIntent(new Intent(this, GiftsActivity.class));
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the header and badge and selects the Social item.
        navigationHelper.updateDrawer();
    }
}
