package com.cyratia.service;

import android.location.Location;

/**
 * Holds a location with the track's cumulative distance and ascent at it.
 */
final class LocationPoint {
    Location location;
    double distance;
    double ascent;

    LocationPoint(Location location, double distance, double ascent) {
        this.location = location;
        this.distance = distance;
        this.ascent = ascent;
    }
}
