/*
 * Filters live Android location updates and hands accepted ones to DataService as currentLocation.
 * Updates are dropped in indoor mode, when latitude or longitude is exactly zero, or when accuracy
 * is worse than accuracyFilter. Accepted updates are stamped with the current time. They then get
 * either a geoid-corrected altitude or, for mock locations, a pressure derived from altitude.
 * Provider and status changes are only logged, except that a disabled provider is passed to
 * setGpsAvailable.
 */
package com.cyratia.service;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import app.util.ProtocolCodes;

// GPS location listener
final class GpsLocationListener implements LocationListener {
    String lastStatus;
    final DataService service;

    @Override
    public void onProviderDisabled(String provider) {
        this.service.setGpsAvailable(provider, false);
    }

    @Override
    public void onProviderEnabled(String provider) {
        service.logTimestamped(ProtocolCodes.concatStrings(provider, " enabled."));
    }

    GpsLocationListener(DataService service) {
        this.service = service;
        lastStatus = "unknown";
    }

    @Override
    public void onLocationChanged(Location location) {
        if (service.indoorMode) return;
        
        if ((location.getLongitude() == 0.0) || (location.getLatitude() == 0.0)) {
            service.logTimestamped("LOCATION IGNORED (invalid)");
            return;
        }

        service.setGpsAvailable("onLocationChanged", true);

        float accuracy = location.getAccuracy();
        if (accuracy > service.accuracyFilter) {
            synchronized (this) {
                service.logTimestamped(DataService.format("LOCATION IGNORED (acc = %.1f)", accuracy));
                service.logLine(DataService.format("lon = %.7f", location.getLongitude()));
                service.logLine(DataService.format("lat = %.7f", location.getLatitude()));
                service.logLine(DataService.format("alt = %.1f", location.getAltitude()));
            }
            return;
        }

        service.gpsCount++;
        location.setTime(DataService.now());
        double altitude = location.getAltitude();

        // Mock locations, such as those GpsPlayer feeds through its test provider, switch on
        // useGpsAltitude, which also stops PressureListener from updating pressure.
        service.useGpsAltitude = location.isFromMockProvider();

        if (service.useGpsAltitude) {
            // Standard barometric formula. An altitude of 443.3 gives 0.99 raised to 5.255, about
            // 0.9486 of the default sea level pressure.
            service.pressure = (float) (service.defaultSeaLevelPressure * Math.pow(1.0d - (altitude / 44330.0d), 5.255d));
        } else {
            // Correct altitude using geoid height
            location.setAltitude(altitude - service.geoidCorrection); 
        }
        
        service.currentLocation = location;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        String s;
        switch (status) {
            case 0:
                s = "Out of Service";
                break;
            case 1:
                s = "Temporarily Unavailable";
                break;
            case 2:
                s = "Available";
                break;
            default:
                s = null;
        }
        // lastStatus starts as "unknown", so the first report of any of the three states is
        // logged, and later reports are logged only when they differ.
        if (!s.equals(lastStatus)) {
            service.logTimestamped(ProtocolCodes.concatStrings("GPS Status Changed: ", s));
            lastStatus = s;
        }
    }
}
