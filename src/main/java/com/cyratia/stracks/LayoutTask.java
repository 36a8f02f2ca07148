/*
 * Reads SRTM elevation tiles through SrtmTileReader and sends the reader's log messages to the
 * layout's log.
 */
package com.cyratia.stracks;

import android.location.Location;

import app.elevation.SrtmTileReader;

import java.io.File;

final class LayoutTask extends SrtmTileReader {
    final sTracksLayout layout;

    LayoutTask(sTracksLayout layout, File dir, Location loc, String url) {
        super(dir, loc, url);
        this.layout = layout;
    }

    @Override
    protected final void log(String msg) {
        this.layout.logMessage(msg);
    }
}
