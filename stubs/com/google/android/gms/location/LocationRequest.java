// Stand-in for Play services' LocationRequest: the accuracy and interval of location updates.
package com.google.android.gms.location;

public class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;

    int priority;
    long interval;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    /** setPriority */
    public LocationRequest a(int priority) {
        this.priority = priority;
        return this;
    }

    /** setInterval(milliseconds) */
    public LocationRequest a(long interval) {
        this.interval = interval;
        return this;
    }
}
