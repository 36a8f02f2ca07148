package app.elevation;

import static org.junit.Assert.assertEquals;

import android.location.Location;

import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The track simplification the map overlay runs on long tracks (SimplifyTask). */
@RunWith(RobolectricTestRunner.class)
public class TrackUtilsTest {
	static Location at(double lat, double lon) {
		Location l = new Location("test");
		l.setLatitude(lat);
		l.setLongitude(lon);
		return l;
	}

	@Test
	public void keepsEndsAndCornersAndDropsPointsWithinTolerance() {
		// Eastward along 49 N with a 3 m wobble, then a corner north (about 1.1 km).
		Location[] track = {
			at(49.0, 6.0), at(49.00003, 6.001), at(49.0, 6.002), at(48.99997, 6.003), at(49.0, 6.004),
			at(49.005, 6.004), at(49.01, 6.004)};
		Vector kept = new Vector();
		// The tolerance is in metres. The wobble of about 3 m is under 25 m, so only the start,
		// the corner and the end remain.
		assertEquals(3, TrackUtils.simplifyRoute(track, kept, 25));
		assertEquals(track[0], kept.get(0));
		assertEquals(track[4], kept.get(1));
		assertEquals(track[6], kept.get(2));

		// A tolerance below the wobble keeps the wobble; points lying on a line still go.
		kept.clear();
		// At 1 m the wobble points 1 and 3 stay. Point 2 lies on the line between them and point 5
		// on the line from 4 to 6, so both go.
		assertEquals(5, TrackUtils.simplifyRoute(track, kept, 1));
		assertEquals(track[1], kept.get(1));
		assertEquals(track[3], kept.get(2));
	}
}
