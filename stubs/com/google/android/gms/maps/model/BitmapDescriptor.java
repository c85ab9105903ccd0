// Stand-in for Play services' BitmapDescriptor: a marker icon, which the map does not draw.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    BitmapDescriptor() {
    }
}
