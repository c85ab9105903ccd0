/*
 * Shows one news post fetched by id. onCreate binds views and click handlers, registers the
 * PostLoader callback and only then asks it to load the id taken from the launching intent. The
 * callback stores the returned Place in news and fills title, date, subtitle, details, restaurant,
 * price and location, hiding optional views whose values are missing. The restaurant row opens
 * RestaurantActivity and the call row offers the post's numbers in a dial picker, both reading the
 * shared news field. The share menu item sends the title and one more field captured by the
 * callback as plain text.
 */
package com.valrilia.www.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.valrilia.R;
import com.valrilia.www.api2.PostLoader;
import com.valrilia.www.models.Place;

public class SingleNewsActivity extends AppCompatActivity {

    private Toolbar toolbar;

    private ImageView coverView,
            shadeView;

    private TextView titleView, subtitleView, restaurantView, dateView, detailsView,
            restaurantArrowView;

    private AppCompatTextView priceView, locationView, priceTkView, callView;

    private LinearLayout priceLayout, restaurantLayout;

    private RelativeLayout callLayout;

    private PostLoader newsLoader;
    /**
     * Null until onPost runs; the click handlers return early while it is null.
     */
    private Place news;

    private String newsId;
    /**
     * Start empty, so sharing before the post loads sends an empty subject and text.
     */
    private String shareSubject = "", shareText = "";

    private void initViews() {
        coverView = (ImageView) findViewById(R.id.imageViewCover);
        titleView = (TextView) findViewById(R.id.textViewTitle);
        subtitleView = (TextView) findViewById(R.id.textViewSubtitle);
        restaurantView = (TextView) findViewById(R.id.textViewRestaurant);
        detailsView = (TextView) findViewById(R.id.textViewDetails);
        dateView = (TextView) findViewById(R.id.textViewDate);

        newsLoader = new PostLoader(this);

        newsId = getIntent().getStringExtra("news_id");

        // Cover keeps a 1200x550 aspect ratio across the screen width
        Display display = getWindowManager().getDefaultDisplay();
        int imageWidth = display.getWidth();
        // Multiplying before dividing keeps integer precision: a 1080-pixel-wide screen gives 1080
        // * 550 / 1200 = 594000 / 1200 = 495. This sets only a minimum height, so the view can
        // still grow taller.
        int height = imageWidth * 550 / 1200;
        coverView.setMinimumHeight(height);

        priceTkView = (AppCompatTextView) findViewById(R.id.appCompatTextViewPriceTk);
        priceView = (AppCompatTextView) findViewById(R.id.appCompatTextViewPrice);
        locationView = (AppCompatTextView) findViewById(R.id.appCompatTextViewLocation);
        shadeView = (ImageView) findViewById(R.id.imageViewShade);
        priceLayout = (LinearLayout) findViewById(R.id.linearLayoutPrice);
        restaurantLayout = (LinearLayout) findViewById(R.id.linearLayoutRestaurant);
        restaurantArrowView = (TextView) findViewById(R.id.textViewRestaurantArrow);
        callView = (AppCompatTextView) findViewById(R.id.appCompatTextViewCall);
        callLayout = (RelativeLayout) findViewById(R.id.relativeLayoutCall);

    }

    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbarNews);

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
    }

    private void setupClickListeners() {
        // news is assigned only in onPost, so both handlers do nothing until the post has loaded.
        restaurantLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (news == null) {
                    return;
                }
                Intent intent = new Intent(SingleNewsActivity.this, RestaurantActivity.class);
                // The description value is what goes to RestaurantActivity as the restaurant id.
                intent.putExtra("restaurant_id", news.getDescription());
                startActivity(intent);
            }
        });

        callLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (news == null) {
                    return;
                }
                // Each entry in tags is listed as one choice; picking entry which builds a tel:
                // URI from it, so tapping the second entry dials tags[1]. ACTION_DIAL opens the
                // dialer with the number filled in and does not place the call.
                final String[] tags = news.getTags();
                new AlertDialog.Builder(SingleNewsActivity.this)
                        .setTitle("Contact No")
                        .setItems(tags, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Uri uri = Uri.parse("tel:"+tags[which]);
                                Intent callIntent = new Intent(Intent.ACTION_DIAL, uri);
                                startActivity(callIntent);
                            }
                        })
                        .create().show();
            }
        });
    }


    private void loadNews() {
        // Only registers the callback; nothing loads until loadPost is called in onCreate, which
        // must come after this so the result has a receiver.
        newsLoader.setDetailCallback(new PostLoader.PostDetailCallback() {
            @Override
            public void onPost(Place post) {
                news = post;

                // The cover image URL is read from getPhone; fit() waits until coverView has been
                // measured and then scales the image to its bounds, cropping to fill.
                Picasso.with(SingleNewsActivity.this).load(news.getPhone()).fit().centerCrop().into(coverView);

                titleView.setText(news.getTitle());
                dateView.setText(news.getType());

                // getSubtitle must not be null, as isEmpty runs first; both empty text and the
                // literal "null" hide the view. The details check below follows the same rule.
                if (news.getSubtitle().isEmpty() || news.getSubtitle().equals("null")) {
                    subtitleView.setVisibility(View.GONE);
                } else {
                    subtitleView.setText(news.getSubtitle());
                }

                if (news.getWebsite().isEmpty() || news.getWebsite().equals("null")) {
                    detailsView.setVisibility(View.GONE);
                } else {
                    detailsView.setText(news.getWebsite());
                }

                // A non-null description is taken to mean the post has a restaurant; its displayed
                // name comes from getPriceRange.
                if (news.getDescription() != null) {
                    restaurantView.setText(news.getPriceRange());
                    restaurantArrowView.setText(">>");
                } else {
                    restaurantView.setVisibility(View.GONE);
                    // A post without a restaurant has none to open and no number to call.
                    restaurantLayout.setVisibility(View.GONE);
                    callLayout.setVisibility(View.GONE);
                }

                shareSubject = news.getTitle();
                shareText = news.getHours();

                // Price shows only when the value is neither null nor the text "null"; the shade
                // overlay is visible only together with the price, and the Tk label's typeface is
                // loaded from assets on each load.
                if(news.getPhotoUrl() != null && !news.getPhotoUrl().equals("null")) {
                    priceView.setText(news.getPhotoUrl());
                    shadeView.setVisibility(View.VISIBLE);
                    priceTkView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/kalpurushNew.ttf"), Typeface.BOLD);
                    priceTkView.setText(R.string.Tk);
                    priceLayout.setVisibility(View.VISIBLE);
                } else {
                    shadeView.setVisibility(View.GONE);
                    priceLayout.setVisibility(View.GONE);
                }

                // Only a true null hides the location; the text "null" would be displayed.
                if (news.getReviewSummary() != null) {
                    locationView.setText(news.getReviewSummary());
                } else {
                    locationView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onMessage(String error) {
                Toast.makeText(SingleNewsActivity.this, error, Toast.LENGTH_SHORT).show();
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
        setContentView(R.layout.activity_single_news);

        initViews();
        setupToolbar();
        setupClickListeners();

        loadNews();
        // Runs after loadNews so the callback is already in place when the post arrives.
        newsLoader.loadPost(newsId);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // This menu supplies the action_collection_share item handled below.
        getMenuInflater().inflate(R.menu.menu_collection, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            // Shares whatever subject and text onPost last stored. This case has no return, so
            // after the chooser starts the result comes from the superclass call below.
            case R.id.action_collection_share:
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, shareSubject);
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                startActivity(Intent.createChooser(sendIntent, "Share via"));
        }
        return super.onOptionsItemSelected(item);
    }

}
