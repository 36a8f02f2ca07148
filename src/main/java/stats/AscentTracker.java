package stats;

/**
 * Ascent, descent and climbing distance along a track for three altitude sources at once: slot 0
 * GPS, slot 1 SRTM3, slot 2 barometer. A height change counts only once it reaches the slot's
 * threshold (eps times ascentFactors[slot]) over a step longer than the sample's accuracy and the
 * minimum distance, so altitude noise is not summed up as climbing.
 */
public class AscentTracker {

	/**
	 * Threshold factor per source: GPS altitude is the noisiest, SRTM3 and barometer the smoothest.
	 */
	public static final float[] ascentFactors = {2.0f, 1.0f, 1.0f};

	/** Altitude the code uses for "no value". */
	static final double NO_ALTITUDE = -9999.0;

	float eps = 1.0f;
	float minDistance = 5.0f;
	int mode = 0;
	int level = 0;

	final double[] ascent = new double[3];
	final double[] descent = new double[3];
	final double[] distance = new double[3];
	final double[] refAltitude = new double[3];
	final double[] refDistance = new double[3];

	public AscentTracker() {
		reset();
	}

	/** Log output; silent here, a subclass sends it where it wants. */
	public void log(String message) {
	}

	/** The slot whose steps are logged. */
	public void setMode(int mode) {
		this.mode = mode;
	}

	/** 0 logs nothing, 1 logs each counted step of the logged slot, 2 also every sample. */
	public void setLevel(int level) {
		this.level = level;
	}

	public void setEps(float eps) {
		this.eps = eps;
	}

	public void setMinDistance(float minDistance) {
		this.minDistance = minDistance;
	}

	public void reset() {
		for (int i = 0; i < 3; i++) {
			ascent[i] = 0.0;
			descent[i] = 0.0;
			distance[i] = 0.0;
			refAltitude[i] = NO_ALTITUDE;
			refDistance[i] = 0.0;
		}
	}

	/**
	 * One track point for a slot: its altitude (-9999 when unknown, then ignored), the track
	 * distance so far in metres and the position accuracy in metres.
	 */
	public void addSample(int slot, double altitude, float trackDistance, double accuracy) {
		// Only the slot chosen by setMode is logged.
		boolean logged = level > 0 && slot == mode;
		if (logged && level > 1) {
			log(String.format(java.util.Locale.US, "ascent[%d]: alt = %.1f  dist = %.1f  acc = %.1f", slot, altitude, trackDistance, accuracy));
		}
		// Only the exact -9999 marker is skipped.
		if (altitude == NO_ALTITUDE) {
			return;
		}
		// The first known altitude only sets the reference; nothing is counted for it.
		if (refAltitude[slot] == NO_ALTITUDE) {
			refAltitude[slot] = altitude;
			refDistance[slot] = trackDistance;
			return;
		}
		double step = trackDistance - refDistance[slot];
		// The step has to exceed both accuracy and minDistance. With accuracy 8 and minDistance 5,
		// a point 8 m on is skipped and one 8.1 m on is judged.
		if (step <= Math.max(accuracy, minDistance)) {
			return;
		}
		double dz = altitude - refAltitude[slot];
		// With eps 1 the threshold is 2 m for GPS and 1 m for the others. A 1.5 m GPS change is
		// held, not lost, because the reference stays put.
		if (Math.abs(dz) < eps * ascentFactors[slot]) {
			return;
		}
		if (dz > 0.0) {
			ascent[slot] += dz;
			// Only climbing steps add to the distance; descents add nothing.
			distance[slot] += step;
		} else {
			descent[slot] -= dz;
		}
		// The reference moves only on a counted change, so small changes in one direction build up
		// against it until they pass the threshold.
		refAltitude[slot] = altitude;
		refDistance[slot] = trackDistance;
		if (logged) {
			log(String.format(java.util.Locale.US, "ascent[%d]: %+.1f m  ascent = %.1f  descent = %.1f", slot, dz, ascent[slot], descent[slot]));
		}
	}

	public double getAscent(int slot) {
		return ascent[slot];
	}

	public double getDescent(int slot) {
		return descent[slot];
	}

	/** The distance covered while climbing. */
	public double getDistance(int slot) {
		return distance[slot];
	}
}
