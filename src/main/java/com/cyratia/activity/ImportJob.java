/*
 * FIT decoder callbacks that write a decoded activity into a track file. onSessionName creates the
 * FileStore and writes its header, onPoint appends one TrackPoint per record with running distance
 * and ascent, and onStop closes the store and then either deletes an empty file or passes it to
 * TrackAnalysisTask. onSessionName must come before any onPoint or onStop, because store is
 * created there. Progress is posted to the UI handler while points arrive.
 */
package com.cyratia.activity;

import android.location.Location;
import android.os.Build;
import android.widget.ProgressBar;

import java.io.File;

import dalvofen.FileStore;
import dalvofen.FitDecoder;
import dalvofen.TrackPoint;

final class ImportJob extends FitDecoder {

    final TrackListActivity activity;
    final File file;
    final ProgressBar bar;
    final int total;
    double distance = 0.0;
    /**
     * Running total of climbs only; see onPoint for the 3 m threshold.
     */
    double ascent = 0;
    double lastAltitude = 0.0;
    Location lastLocation = null;
    FileStore store;

    ImportJob(TrackListActivity activity, String path, File file, ProgressBar bar, int total) {
        super(path);
        this.activity = activity;
        this.file = file;
        this.bar = bar;
        this.total = total;
    }

    @Override
    public void onSessionName(String sessionName) {
        store = new FileStore(file);
        // Only the first 10 characters of the session name are kept; a shorter name is kept whole.
        store.writeHeader(sessionName.substring(0, Math.min(10, sessionName.length())), Build.MODEL, null);
    }

    @Override
    public void onStop() {
        activity.uiHandler.post(new SwitchRunnable(0, this));
        // The point count is read before close, and a track with no points is deleted instead of
        // analysed.
        boolean empty = store.getPointCount() == 0;
        store.close();
        if (empty) {
            file.delete();
        } else {
            // only the first '@'-separated label is stored
            new TrackAnalysisTask(this, file, 0).setLabel(activity.trackLabels1.substring(0, (activity.trackLabels1.indexOf("@") == -1) ? activity.trackLabels1.length() : activity.trackLabels1.indexOf("@")));
        }
    }

    @Override
    public void onLap() {
        // All laps are written to the same store; it is closed when the import stops.
    }

    float lastProgress = 0.0f;

    @Override
    public void onPoint(int position, Location location, int hr, int power) {
        if (bar != null) {
            // The position is scaled by 0.025, and an update is posted only after the value grows
            // by more than 1.0; the first post comes at position 41 (1.025), the next at 82
            // (2.05).
            float progress = position * 0.025f;
            if (progress > lastProgress + 1.0f) {
                activity.uiHandler.post(new ProgressUpdate(this, progress));
                lastProgress = progress;
            }
        }
        if (location.getAltitude() == 0.0 || location.getLongitude() == 0.0) {
            // A point with zero altitude or longitude is dropped if no earlier point exists; later
            // such points take values from the previous point.
            if (lastLocation == null) {
                return;
            }
            location.setAltitude(lastLocation.getAltitude());
            location.setLongitude(lastLocation.getLongitude());
            location.setAltitude(lastLocation.getAltitude());
        }
        if (lastLocation != null) {
            distance += location.distanceTo(lastLocation);
        }
        double fAlt = location.getAltitude();
        if (lastLocation == null) {
            lastAltitude = fAlt;
        } else {
            // Altitude hysteresis: only a change of more than 3 m moves the reference, and only
            // upward changes add to ascent. Starting at 100 m, 102 is ignored, 104 adds 4 and
            // becomes the reference, then 99 lowers the reference without adding.
            if (Math.abs(fAlt - lastAltitude) > 3.0) {
                if ((fAlt - lastAltitude) > 0.0) {
                    ascent += (fAlt - lastAltitude);
                }
                lastAltitude = fAlt;
            }
        }
        TrackPoint point = new TrackPoint(location, distance, ascent, hr, power, 0, 0);
        store.writePoint(point);
        lastLocation = location;
    }
}
