/*
 * Displays a restaurant's scoop news and offers entirely from parallel string arrays passed in the
 * launching intent; no network call is made here. Each section is shown only if its title array is
 * present. Scoop items go into a vertical RecyclerView through NewsRecyclerAdapter, and offers go
 * into a ListView through RestaurantOfferAdapter. If there are no offers, the list is replaced by
 * the "no offer" layout. Missing scoop just hides its list, with no placeholder.
 */
package com.valrilia.www.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.valrilia.R;
import com.valrilia.www.adapters.NewsRecyclerAdapter;
import com.valrilia.www.adapters.RestaurantOfferAdapter;

public class RestaurantOfferActivity extends AppCompatActivity {

    private String[] scoopIds;
    private String[] scoopTitles;
    private String[] scoopDetails;
    private String[] scoopImageUrls;
    private String[] offerTitles;
    private String[] offerDetails;
    private String[] offerImageUrls;
    private ListView offersList;
    private LinearLayout noOffersLayout;
    private Toolbar toolbar;
    private RestaurantOfferAdapter offersAdapter;
    private RecyclerView scoopRecycler;
    private LinearLayoutManager scoopLayoutManager;
    private NewsRecyclerAdapter scoopAdapter;
    private String restaurantId;
    private String restaurantName;

    private void populateLists() {
        //Loading the necessary offer details to show
        scoopRecycler = (RecyclerView) findViewById(R.id.recyclerViewScoop);
        // Only the title array's presence decides. The id, details and image arrays are read
        // without their own check and handed to the adapter as they are, null if absent. They line
        // up with the titles by index.
        if (getIntent().hasExtra("restaurant_scoop_title")) {
            //Taking the data from the intent
            scoopIds = getIntent().getStringArrayExtra("scoop_id");
            scoopTitles = getIntent().getStringArrayExtra("restaurant_scoop_title");
            scoopDetails = getIntent().getStringArrayExtra("restaurant_scoop_details");
            scoopImageUrls = getIntent().getStringArrayExtra("restaurant_scoop_image_url");
            scoopAdapter = new NewsRecyclerAdapter(
                    RestaurantOfferActivity.this, scoopIds, scoopTitles, scoopDetails, scoopImageUrls);
            // Vertical, not reversed: scoop items are listed top to bottom in array order.
            scoopLayoutManager = new LinearLayoutManager(
                    this, LinearLayoutManager.VERTICAL, false);
            scoopRecycler.setLayoutManager(scoopLayoutManager);
            scoopRecycler.setAdapter(scoopAdapter);
        } else {
            //No scoop available, hide the list
            scoopRecycler.setVisibility(View.GONE);
        }


        offersList = (ListView) findViewById(R.id.listViewOffers);
        noOffersLayout = (LinearLayout) findViewById(R.id.linearLayoutNoOffer);
        // As with scoop, the offer title array alone decides whether the list is filled.
        if (getIntent().hasExtra("restaurant_offers_title")) {
            //Taking the data from the intent
            restaurantId = getIntent().getStringExtra("restaurant_id");
            restaurantName = getIntent().getStringExtra("restaurant_name");
            offerTitles = getIntent().getStringArrayExtra("restaurant_offers_title");
            offerDetails = getIntent().getStringArrayExtra("restaurant_offers_details");
            offerImageUrls = getIntent().getStringArrayExtra("restaurant_offers_image_url");
            // Titles, details and image URLs are matched by index inside the adapter.
            offersAdapter = new RestaurantOfferAdapter(
                    RestaurantOfferActivity.this, offerTitles, offerDetails, offerImageUrls);
            offersList.setAdapter(offersAdapter);
        } else {
            //No offers available, hide the list and say so
            offersList.setVisibility(View.GONE);
            // The empty-offers message is shown only here; the layout itself starts in whatever
            // state the XML gives it.
            noOffersLayout.setVisibility(View.VISIBLE);
        }
    }

    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbarRestaurantOffer);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // setSupportActionBar was just given the toolbar, so the action bar is expected to exist
        // here.
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
    }

    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper.wrap(context));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_restaurant_offer);

        populateLists();
        setupToolbar();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up navigation simply closes this screen and returns to whatever launched it.
                finish();
                returnValue = true;
                break;
            default:
                returnValue = super.onOptionsItemSelected(item);
        }
        return returnValue;
    }
}
