/*
 * Replays a GPS log into the service's ascent tracker. It keeps its own running distance and
 * leaves the service's distance and break totals alone. The first usable point only anchors the
 * track. Later points add altitude samples once the odometer has advanced past a threshold set by
 * GPS accuracy.
 */
package com.cyratia.service;

import android.location.Location;

import dalvofen.GpsLogReader;

import java.io.File;

// Reads a GPS file and feeds its altitude samples into the ascent tracker
final class DistanceRecorder extends GpsLogReader {
    final DataService service;
    Location lastLocation = null;
    float lastOdometer = 0;
    float totalDistance = 0;

    @Override
    public void onPoint(int sampleCount, Location location,
                        double gpsAltitude, double srtmAltitude, double baroAltitude,
                        float distance, float speed, float pressure,
                        int heartRate, int power, float cadence, float temperature) {
        double accuracy = (double) location.getAccuracy();
        // Points with negative accuracy are skipped and do not move the anchor.
        if (accuracy < 0.0) {
            return;
        }

        if (lastLocation == null) {
            lastLocation = location;
            // lastOdometer starts at zero, not at this point's odometer, so the next point's gain
            // is measured from zero.
            lastOdometer = 0;
            totalDistance = 0;
            return;
        }

        double distDiff = distance - lastOdometer;
        
        // Minimum track point distance depends on current GPS accuracy
        double minPointDist = service.pointMinDistance;
        if (accuracy >= minPointDist) {
            minPointDist = accuracy;
        }
        // Example: pointMinDistance 5 and accuracy 3 keep the threshold at 5. A gain of 4 adds
        // nothing and leaves lastOdometer unchanged, so gains keep adding up until they reach 5.
        if (distDiff >= minPointDist) {
            totalDistance += distDiff;
            
            // Add altitude samples
            service.ascentTracker.addSample(0, location.getAltitude(), totalDistance, accuracy);
            service.ascentTracker.addSample(1, srtmAltitude, totalDistance, accuracy);
            // Add barometer sample when a barometer sensor is present
            if (service.barometerSensor != null) {
                service.ascentTracker.addSample(2, baroAltitude, totalDistance, accuracy);
            }
            lastLocation = location;
            lastOdometer = distance;
        }
    }

    DistanceRecorder(DataService service, File file) {
        super(file);
        this.service = service;
    }
}
