package com.cyratia.stracks;

import android.location.Location;
import android.widget.ProgressBar;
import android.widget.TextView;

import dalvofen.TrackReader;

import java.io.File;

/**
 * Feeds the points of a .trk file being resumed through the live track logic, as
 * TrackImportCallback does for a GPS log, and moves the resume dialog's bar and text while the
 * file is read. The bar's maximum is the file size in kilobytes, so a point moves it by its share
 * of the file.
 */
final class ImportProgressListener extends TrackReader {
   final sTracksTrack track;
   final ProgressBar progressBar;
   final TextView text;
   final int total;
   int index;

   ImportProgressListener(sTracksTrack track, File file, ProgressBar progressBar, TextView text) {
      super(file);
      this.track = track;
      this.progressBar = progressBar;
      this.text = text;
      // Counted once, before any point is read; it is the divisor of the progress below.
      this.total = getPointCount();
   }

   @Override
   public final boolean onLocation(Location location, double distance, double speed, double ascent, int hr, int power, int cadence, int temp) {
      // A .trk point has one altitude and no SRTM3 or barometer values.
      this.track.updateSensorState(location, location.getAltitude(), -9999.0D, -9999.0D, -9999.0D, -9999.0D, distance, speed, 0.0D);
      this.track.heartRate = hr;
      this.track.power = power;
      this.track.cadence = cadence;
      this.track.temperature = temp;
      // Runs after this point's values are set and takes the point's own time, so the track clock
      // follows the file.
      this.track.onTimerTick(location.getTime());
      // Every 25th point and the last one, e.g. 1000 points give 40 updates.
      if (++this.index % 25 == 0 || this.index == this.total) {
         // Multiplied as long so max times index cannot overflow; e.g. max 2000 at point 500 of
         // 1000 gives 1000.
         int progress = (int) ((long) this.progressBar.getMax() * this.index / this.total);
         this.track.handler.post(new ProgressTextUpdater(progress, this.progressBar, this.text, this.track));
      }
      return true;
   }
}
