/*
 * TrackReader subclass that copies a track into another file through a RouteSimplifier. Each point
 * from onLocation is buffered in pointBuffer. When the buffer fills, simplify returns how many
 * indices it wrote into keptIndices, and only those points are written. onTrackName starts the
 * output file, and onFinish flushes the last partial buffer, closes the file and logs the point
 * counts in and out.
 */
package com.cyratia.stracks;

import android.location.Location;

import java.io.File;

import app.elevation.RouteSimplifier;
import dalvofen.FileStore;
import dalvofen.TrackPoint;
import dalvofen.TrackReader;
import app.util.ProtocolCodes;

final class SimplifyingTrackWriter extends TrackReader {
    final sTracksTrack track;
    final FileStore writer;
    final String path;
    final RouteSimplifier simplifier;
    final int[] keptIndices;
    final TrackPoint[] pointBuffer;
    int totalIn = 0;
    int totalOut = 0;
    /**
     * Number of buffered points not yet simplified; it stays between 0 and pointBuffer.length and
     * goes back to 0 after each flush.
     */
    int pending = 0;

    SimplifyingTrackWriter(sTracksActivity sTracksActivity, File file, FileStore track1, String path1, RouteSimplifier simplifier,
        int[] keptIndices, TrackPoint[] pointBuffer) {
        super(file);
        this.track = sTracksActivity;
        this.writer = track1;
        this.path = path1;
        this.simplifier = simplifier;
        this.keptIndices = keptIndices;
        this.pointBuffer = pointBuffer;
    }

    @Override
    public final void onTrackName(String str) {
        pending = 0;
        this.writer.beginFile(this.path, null, null);
    }

    @Override
    public final void onFinish() {
        // Example with a 500-point buffer and 1200 input points: onLocation flushes two full
        // buffers, then this call simplifies the last 200, and totalIn ends at 1200.
        int simplify = this.simplifier.simplify(this.keptIndices, pending);
        int i = 0;
        while (i < simplify) {
            this.writer.writePoint(this.pointBuffer[this.keptIndices[i]]);
            i++;
        }
        this.writer.endFile();
        this.totalOut += simplify;
        this.track.logMessage(ProtocolCodes.startBuilder("simplify: ").append(this.totalIn).append(" ---> ").append(this.totalOut).toString());
    }

    @Override
    public final boolean onLocation(Location location, double d, double d2, double d3, int i, int i2, int i3, int i4) {
        this.totalIn++;
        TrackPoint[] trackPointArr = this.pointBuffer;
        int i5 = this.pending;
        this.pending = i5 + 1;
        trackPointArr[i5] = new TrackPoint(location, d, d3, i, i2, i3, i4);
        // simplify and flush whenever the buffer is full
        if (this.pending == this.pointBuffer.length) {
            int simplify = this.simplifier.simplify(this.keptIndices, this.pending);
            for (int i6 = 0; i6 < simplify; i6++) {
                this.writer.writePoint(this.pointBuffer[this.keptIndices[i6]]);
            }
            this.totalOut += simplify;
            this.pending = 0;
        }
        return true;
    }
}
