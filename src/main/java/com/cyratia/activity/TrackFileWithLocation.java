/*
 * Elevation tile reader that only forwards its tile directory, location and referer to the base
 * reader's constructor.
 */
package com.cyratia.activity;

import android.location.Location;

import app.elevation.SrtmTileReader;

import java.io.File;

final class TrackFileWithLocation extends SrtmTileReader
{
	TrackFileWithLocation(File hgtDirectory, Location location, String referer) { super(hgtDirectory, location, referer); }
}
