package dalvofen;

import android.location.Location;

/**
 * One point of a track: the fix with its time, position, altitude and speed, and the running
 * distance and ascent with the sensor values taken at it.
 */
public final class TrackPoint {

	final Location location;
	final double distance, ascent;
	final int heartRate, power, cadence, temperature;

	public TrackPoint(Location location, double distance, double ascent, int hr, int power, int cad, int temp){
		// The Location is stored as given, not copied, so later changes to it show through
		// getPosition.
		this.location = location;
		this.distance = distance;
		this.ascent = ascent;
		this.heartRate = hr;
		this.power = power;
		this.cadence = cad;
		this.temperature = temp;
	}
	public final Location getPosition(){
		return this.location;
	}
}
