package com.cyratia.stracks;

/**
 * The highest vertical speed seen in each slot of the vertical speeds it watches (0 GPS, 1 SRTM3,
 * 2 barometer).
 */
final class VerticalSpeedStats
{
	final double[] speeds;
	final double[] max;

	VerticalSpeedStats(double[] speeds) {
		this.speeds = speeds;
		this.max = new double[speeds.length];
	}

	final double maximum(int slot) {
		// max starts at 0, so negative speeds never raise it; each call also updates.
		if (speeds[slot] > max[slot]) max[slot] = speeds[slot];
		return max[slot];
	}
}
