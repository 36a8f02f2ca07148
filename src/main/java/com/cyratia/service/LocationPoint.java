package com.cyratia.service;

import android.location.Location;

/**
 * Holds a location with two extra values; the track reader fills the second and third with heart
 * rate and speed.
 */
final class LocationPoint {
    Location location;
    double latitude;
    double longitude;

    LocationPoint(Location location, double latitude, double longitude) {
        this.location = location;
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
