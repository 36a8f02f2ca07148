package com.cyratia.service;

import static org.junit.Assert.assertEquals;

import android.location.Location;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The course's climb as load_current_course computes it (ClimbTracker.computeClimb). */
@RunWith(RobolectricTestRunner.class)
public class ClimbTrackerTest {

	static LocationPoint point(double distance, double altitude) {
		Location location = new Location("gps");
		location.setAltitude(altitude);
		location.setAccuracy(4.0f);
		// Distance is measured along the course from the start; accuracy is 4 m for every point.
		return new LocationPoint(location, distance, 0.0);
	}

	@Test
	public void climbCountsModerateRisesOverSteps() {
		ClimbTracker course = new ClimbTracker();
		course.points = new LocationPoint[] {
			point(0, 100), point(10, 103), point(20, 106),
			point(30, 117),   // rise of 11 m over 10 m: too steep, only moves the reference
			point(40, 112),   // descent: not counted
			point(43, 118),   // 3 m after the reference: within the 5 m floor, ignored
			point(50, 115),   // +3 m over 10 m: counted
			point(60, 115.5), // under the 1 m threshold: ignored, reference stays
			point(70, 117),   // +2 m over 20 m from the reference: counted
		};
		course.computeClimb();
		// Running ascent: +3, +3, then nothing until +3 at 50 m (9) and +2 at 70 m (11).
		double[] expected = {0, 3, 6, 6, 6, 6, 9, 9, 11};
		for (int i = 0; i < expected.length; i++) {
			assertEquals("point " + i, expected[i], course.points[i].ascent, 1e-9);
		}
	}
}
