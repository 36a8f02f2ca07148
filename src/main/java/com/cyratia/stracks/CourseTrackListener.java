/*
 * Feeds a course file into the current track as a planned route. The name callback logs and stores
 * the course name. Each location goes to the map overlay's planned route and, when it has an
 * altitude, to the altitude chart.
 */
package com.cyratia.stracks;

import android.location.Location;

import dalvofen.TrackReader;

import java.io.File;

final class CourseTrackListener extends TrackReader
{
	final sTracksTrack track;

	CourseTrackListener(sTracksTrack track, final File trackFile) {
		super(trackFile);
		this.track = track;
	}

	@Override
	public final void onTrackName(final String name) {
		this.track.logMessage("Loading Course: " + name);
		this.track.courseName = name;
	}

	@Override
	public final boolean onLocation(final Location l, final double distance, final double unused2, final double unused3, final int unused4, final int unused5, final int unused6, final int unused7) {
		final double alt = l.getAltitude();
		// -9999.0 marks a missing altitude
		if (alt != -9999.0) {
			// Distance is divided by 1000 for the chart's x axis, so 2500 becomes 2.5 on series 3.
			this.track.altitudeChart.addPoint(distance / 1000.0, alt, 3);
		}
		this.track.mapOverlay.addPlannedPoint(l);
		return true;
	}
}
