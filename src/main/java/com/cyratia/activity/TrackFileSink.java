/*
 * TrackReader over a file whose onFinish callback does nothing.
 */
package com.cyratia.activity;

import java.io.File;

import dalvofen.TrackReader;

final class TrackFileSink extends TrackReader {

    TrackFileSink(File file) {
        super(file);
    }

    @Override
    public void onFinish() {
    }
}
