// Stand-in for Play services' BitmapDescriptor: the drawable resource of a marker icon.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    public final int resource;

    BitmapDescriptor(int resource) {
        this.resource = resource;
    }
}
