package com.cyratia.service;

import android.location.Location;

import stats.AscentTracker;

final class ClimbTracker
	{
	String name = null;
	LocationPoint [] points;

	public Location getLocation (int i)
		{
		if ((i >= 0) && (i < points.length)) return points [i].location;
		return null;
		}

	/**
	 * Accumulates climb between points that are farther apart than the accuracy and rise at least
	 * the threshold. The running total is stored in each point's ascent.
	 */
	final void computeClimb() 
		{
		double threshold = AscentTracker.ascentFactors [2] * 1.0f;
		
		LocationPoint k0 = points [0];
		double climb = 0;
		k0.ascent = 0;		// Store results of algorithm here

		for (int index = 1; index < points.length; index++)
			{
			LocationPoint k1 = points [index];
			double dx = k1.distance - k0.distance;
			double dz = k1.location.getAltitude() - k0.location.getAltitude();
			double e = k1.location.getAccuracy();
			// Accuracy is floored at 5, so points less than 5 m apart along the track never advance
			// k0.
			if (e < 5) e = 5;
			if (dx > e)
				{
				double slope = dz / dx;
				if (Math.abs (dz) >= threshold)
					{
					// Only rises with |slope| below 0.5 count. A steeper or falling step still
					// moves the reference point k0.
					if ((Math.abs (slope) < 0.5) && (dz > 0)) climb += dz;
					k0 = k1;
					}
				}
			k1.ascent = climb;
			}
		}

	public double getDistance (int i)
		{
		return points [i].distance;
		}
	}
