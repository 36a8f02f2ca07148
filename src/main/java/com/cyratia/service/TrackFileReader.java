/*
 * Gathers a track file's contents for a ClimbTracker: the track name is stored on the owner, and
 * each reported location is appended to the caller's list as a LocationPoint along with its
 * cumulative distance and ascent.
 */
package com.cyratia.service;

import android.location.Location;

import dalvofen.TrackReader;

import java.io.File;
import java.util.ArrayList;

final class TrackFileReader extends TrackReader {
    final ClimbTracker owner;
    final ArrayList points;

    TrackFileReader(ClimbTracker owner, File file, ArrayList list) {
        super(file);
        this.owner = owner;
        points = list;
    }

    @Override
    public final void onTrackName(String name) {
        owner.name = name;
    }

    @Override
    public final void onProgress(int len, long timeOffset) {
    }

    @Override
    public final boolean onLocation(Location location, double distance, double speed, double ascent, int hr, int power, int cadence, int temp) {
        points.add(new LocationPoint(location, distance, ascent));
        return true;
    }
}
