package com.cyratia.service;

import android.location.Location;

/**
 * The last 32 GPS locations as a ring buffer, and the average altitude of the newest eight, which
 * DataService keeps up to date.
 */
final class AltitudeHistory {
	final Location[] locations = new Location[32];
	/**
	 * Must stay within 0 to 31, the bounds of locations.
	 */
	int writeIndex = 0;
	float averageAltitude = -9999.0F;
}
