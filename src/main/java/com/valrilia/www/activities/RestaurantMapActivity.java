/*
 * Shows one restaurant on a Google map. onCreate reads the name, address text and coordinates from
 * the intent and requests the map asynchronously. onMapReady then runs with those fields already
 * set: it places a custom pin, applies the map UI settings, turns on the my-location layer if fine
 * location is granted, and otherwise asks for it through TedPermission. The camera moves to the
 * pin at zoom 14 without waiting for that permission answer. The toolbar's up arrow acts as the
 * back key.
 */
package com.valrilia.www.activities;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.valrilia.R;

import java.util.ArrayList;

public class RestaurantMapActivity extends AppCompatActivity
        implements OnMapReadyCallback, PermissionListener {

    private String restaurantName;
    private String restaurantLocation;
    private Double latitude;
    private Double longitude;

    private GoogleMap googleMap;

    private Toolbar toolbar;

    /**
     * setSupportActionBar has just been given a toolbar, so getSupportActionBar is expected to be
     * non-null in the calls that follow.
     */
    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbarMap);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        // Kept in a field because onPermissionGranted uses the map later. That callback can only
        // follow the request made below, so the field is set by then.
        this.googleMap = googleMap;

        //Add location with custom pointer in the map

        LatLng location = new LatLng(latitude, longitude);
        // The pin's title and snippet come from the intent's "name" and "location" extras, and are
        // null if those extras were not sent.
        this.googleMap.addMarker(new MarkerOptions()
                .position(location)
                .title(restaurantName)
                .snippet(restaurantLocation)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_pin)));

        this.googleMap.getUiSettings().c(true);
        this.googleMap.getUiSettings().d(true);
        this.googleMap.getUiSettings().b(true);
        this.googleMap.getUiSettings().a(true);

        // When permission is missing, the answer comes back later through onPermissionGranted or
        // onPermissionDenied. The code below runs at once either way.
        if (android.support.v4.app.ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            new TedPermission(this)
                    .setPermissionListener(this)
                    .setDeniedMessage("To show the closest route, you need to enable your Location permissions." +
                            "\n\n You can always turn on permissions at [Setting] > [Permission]")
                    .setPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
                    .check();
        } else {
            // Adds the my Location button to the map
            this.googleMap.setMyLocationEnabled(true);
        }

        // Show the restaurant location
        CameraUpdate mapCamera = CameraUpdateFactory.newCameraPosition(
                new CameraPosition.Builder()
                        .target(location)
                        .zoom(14f)
                        .build());

        this.googleMap.moveCamera(mapCamera);
    }

    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper.wrap(context));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_restaurant_map);
        setupToolbar();

        restaurantName = getIntent().getStringExtra("name");
        restaurantLocation = getIntent().getStringExtra("location");
        // Missing coordinates fall back to 23.0 and 90.0. A missing extra therefore puts the pin
        // there rather than failing.
        latitude = getIntent().getDoubleExtra("latitude", 23.0000);
        longitude = getIntent().getDoubleExtra("longitude", 90.0000);
        /* Loading google map */
        SupportMapFragment mapFragment = (SupportMapFragment)
                getSupportFragmentManager().findFragmentById(R.id.map);
        // onMapReady fires only after onCreate has filled the fields it reads.
        mapFragment.getMapAsync(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue;
        switch (item.getItemId()) {
            // Up navigation is handled as a back press rather than a finish.
            case android.R.id.home:
                onBackPressed();
                returnValue = true;
                break;
            default:
                returnValue = super.onOptionsItemSelected(item);
        }
        return returnValue;
    }

    @Override
    public void onPermissionDenied(ArrayList<String> deniedPermissions) {

    }

    @Override
    public void onPermissionGranted() {
        if (android.support.v4.app.ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                android.support.v4.app.ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
            // Adds the my Location button to the map
            this.googleMap.setMyLocationEnabled(true);
        }
    }

}
