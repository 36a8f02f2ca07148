/*
 * Replays a recorded GPS file into the shared DataService state, rebuilding point counts,
 * distance, altitude samples and break time. The reader's onHeader call may switch the service to
 * indoor mode and clears stopTime. onStart and onStop bracket recording segments, and onPoint
 * handles each sample. A point only counts toward distance and ascent once it lies far enough from
 * the last accepted point. The time spent short of that distance is treated as a break.
 */
package com.cyratia.service;

import android.location.Location;

import dalvofen.GpsLogReader;

import java.io.File;

// Internal GPS file reader
final class GpsFileRecorder extends GpsLogReader {
    final DataService service;

    @Override
    public void onStart(long timestamp) {
        DataService service = this.service;
        // stopTime stays zero until the first onStop, so the first segment adds no break. Later
        // segments add the gap between the previous stop and this start.
        if (service.stopTime != 0) {
            service.breakTime += (timestamp - service.stopTime);
        }
    }

    @Override
    public void onStop(long timestamp) {
        this.service.stopTime = timestamp;
    }

    @Override
    public void onHeader(int version, int flags, String comment) {
        // A zero flags value turns off live GPS updates and sets indoorMode, which makes
        // GpsLocationListener ignore incoming locations.
        if (flags == 0) {
            service.gpsEnabled = false;
            service.locationManager.removeUpdates(service.locationListener);
            service.setGpsAvailable("gps:disable", false);
            service.indoorMode = true;
        }

        service.stopTime = 0;
    }

    @Override
    public void onOpen() {}

    @Override
    public void onPoint(
            int sampleCount, Location location,
            double gpsAltitude, double srtmAltitude, double baroAltitude,
            float distance, float speed, float pressure,
            int heartRate, int power, float cadence, float temperature
    ) {
        // gpsCount counts every point read, while pointCount counts only points with non-negative
        // accuracy.
        this.service.gpsCount++;
        
        long gpsTime = location.getTime();
        double accuracy = (double) location.getAccuracy();
        double alt = location.getAltitude();
        
        if (accuracy < 0.0) {
            return;
        }
        
        service.pointCount++;
        service.currentTime = gpsTime;
        service.pressure = pressure;
        
        // Check if a break has occurred
        if (service.lastTrackLocation == null) {
            service.lastTrackLocation = location;
        }
        else {
            long timeDiff = gpsTime - service.lastTrackLocation.getTime();
            // distance is the cumulative odometer, so this is the distance since the last
            // accepted point.
            double distDiff = distance - service.lastSampleValue;
            
            // Minimum track point distance depends on current GPS accuracy
            double minPointDist = service.pointMinDistance;
            if (accuracy >= minPointDist) {
                minPointDist = accuracy;
            }

            // Example: pointMinDistance 5 and accuracy 12 give a threshold of 12. An odometer gain
            // of 8 is then rejected, and only the time since the last accepted point is kept as
            // the current break.
            if (distDiff < minPointDist) {
                service.currentBreak = timeDiff;
            } else {
                service.totalDistance += distDiff;
                // Add current GPS altitude sample
                service.ascentTracker.addSample(0, alt, service.totalDistance, accuracy);
                // Add SRTM altitude sample
                service.ascentTracker.addSample(1, srtmAltitude, service.totalDistance, accuracy);
                // Add barometer sample when a barometer sensor is present
                if (service.barometerSensor != null) {
                    service.ascentTracker.addSample(2, baroAltitude, service.totalDistance, accuracy);
                }

                // Add break time
                if (service.currentBreak >= service.breakLimit) {
                    service.breakTime += timeDiff;
                }

                service.currentBreak = 0;
                service.lastTrackLocation = location;
                service.lastSampleValue = distance;
            }
        }
    }

    @Override
    public void onEnd() {}

    @Override
    public void log(String message) {
        service.logLine(message);
    }

    GpsFileRecorder(DataService service, File file) {
        super(file);
        this.service = service;
    }
}
