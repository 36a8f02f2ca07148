/*
 * Replays a GPS log file into an sTracksTrack through the reader's callbacks. onHeader sizes the
 * progress bar, sets the import flags and starts a fresh track and recording. onPoint feeds each
 * point's location and altitudes into the track, updates heart rate, cadence, power and
 * temperature extremes and advances the track clock with the point's own time. An onStop followed
 * by onStart moves the pause from moving time to break time, onLap starts a lap, and progress is
 * posted to the track's handler every 25 points and once at the end.
 */
package com.cyratia.stracks;

import android.location.Location;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.elevation.SrtmTileReader;
import dalvofen.GpsLogReader;

import java.io.File;

final class TrackImportCallback extends GpsLogReader {
   final sTracksTrack track;
   final ProgressBar progressBar;
   final TextView text;
   /**
    * 0 means no stop has been seen yet; onStop sets it and onStart reads it.
    */
   long lastTime = 0L;

   TrackImportCallback(sTracksTrack track, File file, ProgressBar progressBar, TextView text) {
      super(file);
      this.track = track;
      this.progressBar = progressBar;
      this.text = text;
   }

   @Override
   public final void onStart(long time) {
      long lastTime = this.lastTime;
      if(lastTime != 0L) {
         // the pause since the last stop counts as break, not as moving time
         long pause = time - lastTime;
         this.log("BREAK: t = " + pause);
         sTracksTrack track = this.track;
         track.breakTime += pause;
         track.movingTime -= pause;
      }
   }

   @Override
   public final void onHeader(int pointCount, int format, String name) {
      // The bar's maximum is the point count, so point indexes map straight onto progress.
      this.progressBar.setMax(pointCount);
      this.progressBar.setProgress(0);
      // Format 0 imports in import mode at stage 1 and keeps no import file; other formats leave
      // import mode at stage 2.
      if(format == 0) {
         sTracksTrack track = this.track;
         track.importMode = true;
         track.importStage = 1;
         track.importFile = null;
      } else {
         sTracksTrack track = this.track;
         track.importMode = false;
         track.importStage = 2;
      }

      // Per-import state is reset before startTrack; the track is then started, recording begins
      // and the writer is flushed, in that order.
      sTracksTrack track = this.track;
      track.importing = true;
      track.smoothedSpeed = 0.0F;
      track.lastTrackPoint = null;
      track.startTrack(name, true);
      this.track.startRecording();
      this.track.trackWriter.flush();
   }

   @Override
   public final void onEnd() {
      sTracksTrack track = this.track;
      // The final update uses the full point count so the bar ends at its maximum.
      track.handler.post(new ProgressTextUpdater(this.getPointCount(), this.progressBar, this.text, track));
   }

   @Override
   public final void onPoint(int index, Location location, double gpsAltitude, double srtmAltitude, double baroAltitude, float distance, float speed, float pressure, int heartRate,
         int power, float cadence, float temperature) {
      long time = location.getTime();
      // gridDistance is the distance to the point rounded by SrtmTileReader.roundToGrid;
      // previousDistance is -9999 when there is no previous location.
      double gridDistance = location.distanceTo(SrtmTileReader.roundToGrid(location));
      Location previous = this.track.previousLocation;
      double previousDistance = previous != null ? location.distanceTo(previous) : -9999.0D;
      this.track.updateSensorState(location, gpsAltitude, srtmAltitude, baroAltitude, gridDistance, previousDistance, distance, speed, 0.0D);
      // Zero or negative heart rates leave the heart rate values untouched; heartRateMin of 0
      // means unset, so the first positive reading, e.g. 130, becomes the minimum.
      if(heartRate > 0) {
         sTracksTrack track = this.track;
         track.heartRate = heartRate;
         if(heartRate > track.heartRateMax) {
            track.heartRateMax = heartRate;
         }

         int minHeartRate = track.heartRateMin;
         if(heartRate < minHeartRate || minHeartRate == 0) {
            track.heartRateMin = heartRate;
         }
      }

      sTracksTrack track = this.track;
      // Cadence and power are stored even when zero; the cadence maximum is truncated to int, so
      // 87.6 is kept as 87.
      track.cadence = cadence;
      if(cadence > track.maxCadence) {
         track.maxCadence = (int) cadence;
      }

      track.power = power;
      if(power > track.maxPower) {
         track.maxPower = power;
      }

      // -100 marks a missing temperature value
      if(temperature > -100.0F) {
         track.temperature = temperature;
         if(temperature > track.maxTemperature) {
            track.maxTemperature = temperature;
         }

         float minTemperature = track.minTemperature;
         // A minimum of -100 means unset, so the first valid temperature becomes the minimum.
         if(minTemperature == -100.0F || temperature < minTemperature) {
            track.minTemperature = temperature;
         }
      }

      // The track clock advances with the point's own timestamp, not the current time.
      track.onTimerTick(time);
      // Indexes 0, 25, 50 and so on post a progress update, so the UI is touched only on every
      // 25th point.
      if(index % 25 == 0) {
         sTracksTrack current = this.track;
         current.handler.post(new ProgressTextUpdater(index, this.progressBar, this.text, current));
      }
   }

   @Override
   public final void onLap() {
      this.track.startLap(0);
   }

   @Override
   public final void onStop(long time) {
      // Stores the stop time for the next onStart to turn into break time.
      this.lastTime = time;
   }

   @Override
   public final void log(String message) {
      this.track.logMessage(message);
   }
}
