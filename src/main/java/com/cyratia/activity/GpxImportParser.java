/*
 * GpxDecoder over the given file that passes each message the decoder reports to the track list
 * activity's log.
 */
package com.cyratia.activity;

import java.io.File;

import dalvofen.GpxDecoder;

final class GpxImportParser extends GpxDecoder {

    final TrackListActivity activity;

    GpxImportParser(TrackListActivity activity, File file) {
        super(file);
        this.activity = activity;
    }

    @Override
    public void onMessage(String msg) {
        activity.logMessage(msg);
    }
}
