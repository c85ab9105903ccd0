/*
 * Shows one check-in taken from the feed. onCreate inflates the layout, then initViews and
 * setupToolbar bind the views before loadFeed fills them, so that order must hold. loadFeed reads
 * an Activity2 from the launching intent and writes its sentence, two text fields and actor photo
 * into the views. Links in the sentence open the user's own profile, another user's profile or a
 * restaurant. The tagged-people list is built from three parallel lists on the Activity2 and shown
 * through GuestListAdapter, or hidden when there are none.
 */
package com.valrilia.www.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.valrilia.R;
import com.valrilia.www.adapters.GuestListAdapter;
import com.valrilia.www.helpers.LinkSpanner;
import com.valrilia.www.helpers.UserPreferences;
import com.valrilia.www.models.Activity2;
import com.valrilia.www.models.ResultRow;

import java.util.ArrayList;
import java.util.List;

public class SingleCheckinFromFeedActivity extends AppCompatActivity {

    private Toolbar toolbar;

    private ImageView propicView;

    private TextView feedView, timeView, detailsView, taggedTitleView;

    private ListView taggedListView;

    private GuestListAdapter adapter;
    /**
     * Created empty in initViews and filled only in loadFeed, then handed to the adapter as its
     * rows.
     */
    private List<ResultRow> taggedPeople;

    private Activity2 feed;

    private void initViews() {
        propicView = (ImageView) findViewById(R.id.imageViewPropic);
        feedView = (TextView) findViewById(R.id.textViewFeed);
        timeView = (TextView) findViewById(R.id.textViewTime);
        detailsView = (TextView) findViewById(R.id.textViewDetails);
        taggedTitleView = (TextView) findViewById(R.id.textViewTitleTaggedPeople);
        taggedListView = (ListView) findViewById(R.id.listViewTaggedPeople);
        taggedPeople = new ArrayList<>();
    }

    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbarFeedPost);

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
    }

    private void initPlaceholder() {

    }

    private void loadFeed() {
        // The launching intent must carry an Activity2 under "single_feed", since every later step
        // in this method dereferences feed.
        feed = (Activity2) getIntent().getSerializableExtra("single_feed");

        // LinkSpanner gets the rendered sentence plus two name/id pairs, actor then outlet; its
        // first callback receives a user id and its second a restaurant id.
        new LinkSpanner(feedView,
                Html.fromHtml(feed.toHtmlSentence()),
                feed.getActorName(), feed.getActorId(),
                feed.getOutletName(), feed.getOutletId(),
                new LinkSpanner.FirstLinkListener() {
                    @Override
                    public void onFirstLinkClicked(String userId) {
                        // A click on the signed-in user's own id opens ProfileActivity with no
                        // extras; any other id opens OtherProfileActivity carrying that id as
                        // "user_id".
                        if (new UserPreferences(SingleCheckinFromFeedActivity.this).getUserId().equals(userId)) {
                            Intent intent = new Intent(SingleCheckinFromFeedActivity.this, ProfileActivity.class);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(SingleCheckinFromFeedActivity.this, OtherProfileActivity.class);
                            intent.putExtra("user_id", userId);
                            startActivity(intent);
                        }
                    }
                },
                new LinkSpanner.SecondLinkListener() {
                    @Override
                    public void onSecondLinkClicked(String restaurantId) {
                        Intent intent = new Intent(SingleCheckinFromFeedActivity.this, RestaurantActivity.class);
                        intent.putExtra("restaurant_id", restaurantId);
                        startActivity(intent);
                    }
                });

        timeView.setText(feed.getOutletPhoto());

        // Only the literal text "null" hides the details view; any other value, empty text
        // included, is shown as is.
        if (feed.getTimestamp().equals("null")) {
            detailsView.setVisibility(View.GONE);
        } else {
            detailsView.setText(feed.getTimestamp());
        }

        // The same drawable serves as placeholder while loading and as fallback on error; the
        // image is resized to 100x100 and centre-cropped to fill it.
        Picasso.with(this).load(feed.getActorPhoto())
                .placeholder(R.drawable.male)
                .error(R.drawable.male)
                .centerCrop()
                .resize(100, 100)
                .into(propicView);

        List<String> taggedIds = new ArrayList<>();
        List<String> taggedNames = new ArrayList<>();
        List<String> taggedPhotos = new ArrayList<>();

        // The three lists are read by a shared index i, so getFriendNames and getFriendIds must
        // each hold at least as many entries as getLikerIds, or get(i) throws
        // IndexOutOfBoundsException.
        taggedIds.addAll(feed.getLikerIds());
        taggedNames.addAll(feed.getFriendNames());
        taggedPhotos.addAll(feed.getFriendIds());

        // With no ids both the title and the list are hidden and no adapter is set.
        if (taggedIds.size() <= 0) {
            taggedTitleView.setVisibility(View.GONE);
            taggedListView.setVisibility(View.GONE);
        } else {
            for (int i = 0; i < taggedIds.size(); i++) {
                ResultRow row = new ResultRow();
                row.setUserId(taggedIds.get(i));
                row.setText(taggedNames.get(i));
                row.setUrl(taggedPhotos.get(i));
                taggedPeople.add(row);
            }
            adapter = new GuestListAdapter(this, taggedPeople);
            taggedListView.setAdapter(adapter);
        }

    }


    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy's wrapper so its font handling applies to views
        // this activity inflates.
        super.attachBaseContext(uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_post);

        initViews();
        setupToolbar();
        initPlaceholder();

        loadFeed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Up arrow closes this screen; returning true marks the item as handled.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
