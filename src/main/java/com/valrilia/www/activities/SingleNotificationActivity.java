/*
 * Shows one notification passed in the launching intent. onCreate binds the views and toolbar,
 * then loadNotification writes the notification's rendered HTML sentence, two text fields and
 * actor photo into them. Unlike the feed check-in screen, the sentence is set directly on the view
 * with no link handlers.
 */
package com.valrilia.www.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.valrilia.R;
import com.valrilia.www.models.Activity2;

public class SingleNotificationActivity extends AppCompatActivity {

    private Toolbar toolbar;

    private ImageView propicView;

    private TextView feedView, timeView, detailsView;

    private Activity2 notification;

    private void initViews() {
        propicView = (ImageView) findViewById(R.id.imageViewPropic);
        feedView = (TextView) findViewById(R.id.textViewFeed);
        timeView = (TextView) findViewById(R.id.textViewTime);
        detailsView = (TextView) findViewById(R.id.textViewDetails);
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

    private void loadNotification() {
        // The launching intent must carry an Activity2 under "single_notification", since every
        // later step dereferences it.
        notification = (Activity2) getIntent().getSerializableExtra("single_notification");

        // Html.fromHtml turns the sentence's markup into styled text; nothing here attaches click
        // handling to it.
        feedView.setText(Html.fromHtml(notification.toHtmlSentence()));

        timeView.setText(notification.getOutletPhoto());

        // Only the literal text "null" hides the details view; getTimestamp must not return null
        // here.
        if (notification.getTimestamp().equals("null")) {
            detailsView.setVisibility(View.GONE);
        } else {
            detailsView.setText(notification.getTimestamp());
        }

        // Resized to 100x100 and centre-cropped; the same drawable is shown while loading and if
        // the load fails.
        Picasso.with(this).load(notification.getActorPhoto())
                .placeholder(R.drawable.male)
                .error(R.drawable.male)
                .centerCrop()
                .resize(100, 100)
                .into(propicView);

    }



    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_notification);

        initViews();
        setupToolbar();
        initPlaceholder();

        loadNotification();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up arrow closes the screen; true marks the item handled.
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
