package com.cyratia.stracks;

import android.location.GnssStatus;

/**
 * Copies each GNSS status update into the shared satellite arrays of the owning sTracksInit,
 * keeping only satellites with a usable signal.
 */
final class SatelliteStatusListener extends GnssStatus.Callback {
    final sTracksInit init;

    SatelliteStatusListener(sTracksActivity sTracksActivity) {
        this.init = sTracksActivity;
    }

    @Override // android.location.GnssStatus.Callback
    public final void onSatelliteStatusChanged(GnssStatus gnssStatus) {
        int count = gnssStatus.getSatelliteCount();
        // Caps the loop at maxSatellites so the sat* arrays cannot overflow; satellites past the
        // cap are never looked at, even if they would pass the signal filter.
        int min = Math.min(count, this.init.maxSatellites);
        this.init.satellitesUsed = 0;
        int satCount = 0;
        for (int i = 0; i < min; i++) {
            float cn0 = gnssStatus.getCn0DbHz(i);
            // skip satellites with weak signal
            if (cn0 < 1.4F) continue;
            // satellitesUsed counts only satellites that pass the signal filter, so a satellite
            // under 1.4 dB-Hz that is used in the fix is not counted.
            if (gnssStatus.usedInFix(i))
                this.init.satellitesUsed++;

            // satCount compacts the kept satellites to the front of the arrays; entries at
            // satCount and beyond keep stale values from earlier updates.
            this.init.satelliteSystems[satCount] = gnssStatus.getConstellationType(i);
            this.init.satelliteSnrs[satCount] = gnssStatus.getCn0DbHz(i);
            this.init.satellitePrns[satCount] = gnssStatus.getSvid(i);
            this.init.satAzimuths[satCount] = gnssStatus.getAzimuthDegrees(i);
            this.init.satElevations[satCount] = gnssStatus.getElevationDegrees(i);
            this.init.satelliteUsed[satCount] = gnssStatus.usedInFix(i);
            this.init.satelliteAlmanac[satCount] = gnssStatus.hasAlmanacData(i);
            this.init.satelliteEphemeris[satCount] = gnssStatus.hasEphemerisData(i);
            satCount++;
        }
        // Readers must use satelliteCount as the valid length of the sat* arrays.
        this.init.satelliteCount = satCount;
    }

    @Override // android.location.GnssStatus.Callback
    public final void onFirstFix(int i) {
        sTracksInit sTracksInit = init;
        sTracksInit.logMessage(sTracksInit.formatSafe("GPS_EVENT: first fix (%d msec)", Integer.valueOf(i)));
    }

    @Override
    public final void onStarted() {
        init.logMessage("GPS_EVENT: started");
    }

    @Override
    public final void onStopped() {
        init.logMessage("GPS_EVENT: stopped");
    }
}
