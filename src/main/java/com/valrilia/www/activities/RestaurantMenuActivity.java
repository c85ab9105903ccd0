/*
 * Shows a restaurant's menu pictures in a grid. onCreate builds the views and the OutletApi2
 * service and sets up the toolbar. loadMenu registers the result listener before fetchMenus is
 * called with the intent's "restaurant_id", so the answer has somewhere to go. A load installs a
 * fresh adapter over the returned links. Failure and error both swap the grid for the "no menu"
 * layout, and failure also shows its message in a toast.
 */
package com.valrilia.www.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.valrilia.R;
import com.valrilia.www.adapters.ThumbnailAdapter;
import com.valrilia.www.callbacks.LocationsCallback;
import com.valrilia.www.helpers.ConnectionHelper;
import com.valrilia.www.models.Link;
import com.valrilia.www.api2.OutletApi2;

import java.util.ArrayList;
import java.util.List;

public class RestaurantMenuActivity extends AppCompatActivity {

    private GridView menuGrid;
    private LinearLayout noMenuLayout;
    private Toolbar toolbar;

    private OutletApi2 menuService;
    private ConnectionHelper connectionChecker;
    private ThumbnailAdapter menuAdapter;
    private List<Link> menuItems;

    private void initViews() {
        menuGrid = (GridView) findViewById(R.id.gridview);
        noMenuLayout = (LinearLayout) findViewById(R.id.linearLayoutNoMenu);

        menuService = new OutletApi2(this);
        connectionChecker = new ConnectionHelper(this);

        // This first adapter wraps an empty list and is never attached to the grid; the grid gets
        // an adapter only when a load succeeds.
        menuItems = new ArrayList<>();
        menuAdapter = new ThumbnailAdapter(this, menuItems);

        menuGrid.setVisibility(View.VISIBLE);
        noMenuLayout.setVisibility(View.GONE);
    }

    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbarMenu);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
    }

    private void loadMenu() {
        menuService.setMenuListener(new LocationsCallback() {
            @Override
            public void onLoaded(List<Link> menuItems) {
                // The parameter shadows the field, so menuItems stays the empty list from
                // initViews. Only the new adapter holds the loaded links.
                menuAdapter = new ThumbnailAdapter(RestaurantMenuActivity.this, menuItems);
                menuGrid.setAdapter(menuAdapter);
            }

            @Override
            public void onFailure(String message) {
                Toast.makeText(RestaurantMenuActivity.this, message, Toast.LENGTH_SHORT).show();
                menuGrid.setVisibility(View.GONE);
                noMenuLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError(final String message) {
                menuGrid.setVisibility(View.GONE);
                noMenuLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper.wrap(context));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_restaurant_menu);

        initViews();
        setupToolbar();

        // The listener must be registered before the fetch starts.
        loadMenu();
        String restaurantId = getIntent().getStringExtra("restaurant_id");
        menuService.fetchMenus(restaurantId);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up navigation finishes this screen directly instead of going through
                // onBackPressed.
                finish();
                returnValue = true;
                break;
            default:
                returnValue = super.onOptionsItemSelected(item);
        }
        return returnValue;
    }
}
