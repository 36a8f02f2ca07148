/*
 * Legacy GpsStatus listener that logs start, stop and first-fix events. On each satellite status
 * event it copies per-satellite data into the parallel arrays of sTracksInit. Only satellites with
 * a signal-to-noise of at least 1.4 are stored, packed from index 0, and satelliteCount is then
 * set to how many were stored.
 */
package com.cyratia.stracks;

import android.location.GnssStatus;
import android.location.GpsSatellite;
import android.location.GpsStatus;

final class GpsStatusListener implements GpsStatus.Listener {
    final sTracksInit owner;

    @Override
    public final void onGpsStatusChanged(int i) {
        switch (i) {
            case GpsStatus.GPS_EVENT_FIRST_FIX:
                owner.logMessage("GPS_EVENT: first fix");
                return;
            case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
                GpsStatus gpsStatus = owner.locationManager.getGpsStatus(null);
                gpsStatus.getMaxSatellites();
                gpsStatus.getTimeToFirstFix();
                Iterable<GpsSatellite> satellites = gpsStatus.getSatellites();
                // satelliteCount is zeroed first, so the count stays 0 until the loop finishes
                // filling the arrays.
                owner.satelliteCount = 0;
                owner.satellitesUsed = 0;
                int i2 = 0;
                for (GpsSatellite satellite : satellites) {
                    // Weak satellites are skipped before satellitesUsed is counted, so a weak
                    // satellite that is used in the fix is left out of that count.
                    if (satellite.getSnr() < 1.4f) {
                        continue;
                    }
                    if (satellite.usedInFix())
                        owner.satellitesUsed++;

                    // constellation derived from the PRN range
                    if (satellite.getPrn() <= 32) {
                        // Example: PRN 20 maps to GPS and 65 to GLONASS, while 120 maps to BeiDou
                        // because every PRN above 96 falls into the last branch.
                        owner.satelliteSystems[i2] = GnssStatus.CONSTELLATION_GPS;
                    } else if (satellite.getPrn() <= 96) {
                        owner.satelliteSystems[i2] = GnssStatus.CONSTELLATION_GLONASS;
                    } else {
                        owner.satelliteSystems[i2] = GnssStatus.CONSTELLATION_BEIDOU;
                    }

                    owner.satelliteSnrs[i2] = satellite.getSnr();
                    owner.satellitePrns[i2] = satellite.getPrn();
                    owner.satAzimuths[i2] = satellite.getAzimuth();
                    owner.satElevations[i2] = satellite.getElevation();
                    owner.satelliteUsed[i2] = satellite.usedInFix();
                    owner.satelliteAlmanac[i2] = satellite.hasAlmanac();
                    owner.satelliteEphemeris[i2] = satellite.hasEphemeris();
                    i2++;
                    // Stopping at maxSatellites entries caps how many satellites are stored per
                    // event, whatever number the receiver reports.
                    if (i2 == owner.maxSatellites)
                        break;
                }
                // Readers should treat satelliteCount as the valid length of each satellite array;
                // entries past it still hold values from earlier events.
                owner.satelliteCount = i2;
                return;
            case GpsStatus.GPS_EVENT_STARTED:
                owner.logMessage("GPS_EVENT: started");
                return;
            case GpsStatus.GPS_EVENT_STOPPED:
                owner.logMessage("GPS_EVENT: stopped");
                return;
        }
    }

    GpsStatusListener(sTracksActivity sTracksActivity) {
        this.owner = sTracksActivity;
    }
}
