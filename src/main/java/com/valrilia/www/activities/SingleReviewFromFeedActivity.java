package com.valrilia.www.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valrilia.R;
import com.valrilia.www.adapters.DeletableImageAdapter;
import com.valrilia.www.adapters.ReviewAdapter2;
import com.valrilia.www.adapters.ReviewImageAdapter;
import com.valrilia.www.api2.FeedReviewApi;
import com.valrilia.www.callbacks.ReviewCallback;
import com.valrilia.www.models.SearchResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the sentence of a feed item, notification or push ("feed_text", empty from a push) above
 * the one review whose id comes as "source_id", in the review row with its like, share and edit
 * actions.
 */
public class SingleReviewFromFeedActivity extends AppCompatActivity implements ReviewImageAdapter.RemovalCallback, DeletableImageAdapter.DeleteCallback {

    private Toolbar toolbar;
    private TextView feedView;
    private ListView reviewList;

    private List<SearchResult> reviews;
    private ReviewAdapter2 reviewAdapter;
    private FeedReviewApi reviewApi;

    private void initViews() {
        feedView = (TextView) findViewById(R.id.textViewFeed);
        reviewList = (ListView) findViewById(R.id.listViewReviews);
        // The adapter casts this activity to the image callbacks, so it is built with it.
        reviews = new ArrayList<>();
        reviewAdapter = new ReviewAdapter2(this, reviews);
        reviewList.setAdapter(reviewAdapter);
        reviewApi = new FeedReviewApi(this);
    }

    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbarSingleReview);

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
    }

    private void loadReview() {
        feedView.setText(Html.fromHtml(getIntent().getStringExtra("feed_text")));

        reviewApi.setReviewListener(new ReviewCallback() {
            @Override
            public void onLoaded(SearchResult result) {
                reviews.add(result);
                reviewAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String message) {
                Toast.makeText(SingleReviewFromFeedActivity.this, message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(String message) {
                Toast.makeText(SingleReviewFromFeedActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
        reviewApi.loadReview(getIntent().getStringExtra("source_id"));
    }

    @Override
    public void onImageRemoved(int photoCount, int removedIndex) {
        reviewAdapter.onPhotoRemoved(photoCount, removedIndex);
    }

    @Override
    public void onImageDeleted(String photoId) {
        reviewAdapter.deleteReviewImage(photoId);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 27 is the photo picker that the review's edit dialog opens.
        if (requestCode == 27 && resultCode == RESULT_OK) {
            ArrayList<Uri> pickedUris = data.getParcelableArrayListExtra("intent_path");
            reviewAdapter.addSelectedPhotos(pickedUris);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_review);

        initViews();
        setupToolbar();
        loadReview();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
