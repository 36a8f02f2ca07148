package gps.overlay;

import android.location.Location;

import app.elevation.TrackUtils;

import java.util.Vector;

/**
 * Simplifies a snapshot of track points off the UI thread, with the overlay's accuracy limit as
 * the tolerance in metres, and appends the points kept to the overlay's simplified list.
 */
final class SimplifyTask extends Thread {
    final TrackOverlay overlay;
    final Location[] points;
    final Vector result;
    final int count;

    SimplifyTask(TrackOverlay overlay, Location[] points, Vector result, int count) {
        this.overlay = overlay;
        this.points = points;
        this.result = result;
        this.count = count;
    }

    @Override
    public final void run() {
        Vector kept = new Vector();
        // The scan uses only the points array; the shared result list is not touched during the
        // simplification.
        TrackUtils.simplifyRoute(points, kept, overlay.accuracyLimit);
        // The overlay has to lock on result to read it, since this thread appends from off the UI
        // thread.
        synchronized (result) {
            result.addAll(kept);
        }
        // dirty is set only after the points are in, and postInvalidate may be called from this
        // worker thread.
        overlay.dirty = true;
        overlay.mapView.postInvalidate();
    }
}
