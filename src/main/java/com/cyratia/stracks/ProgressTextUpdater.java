/*
 * Runnable posted to the track's handler during a log import. It sets the progress bar to progress
 * and writes one summary line to the text view: moving time in hours, distance, and ascent in
 * metres.
 */
package com.cyratia.stracks;

import android.widget.ProgressBar;
import android.widget.TextView;

import app.util.ProtocolCodes;

final class ProgressTextUpdater implements Runnable {
   final sTracksTrack track;
   final ProgressBar progressBar;
   final int progress;
   final TextView text;

   @Override
   public final void run() {
      StringBuilder builder = new StringBuilder();
      sTracksTrack track = this.track;
      String timeText = ProtocolCodes.appendAndBuild(builder, track.formatHoursMinutes(track.movingTime), " h        ");
      String distanceText;
      // Short tracks show whole metres, longer ones kilometres with one decimal: 850.0 gives "850
      // m" and 12340.0 gives " 12.3 km".
      if(this.track.trackDistance < 1000.0D) {
         distanceText = ProtocolCodes.startBuilder(timeText).append(track.formatSafe("%3.0f m", track.trackDistance)).toString();
      } else {
         distanceText = ProtocolCodes.startBuilder(timeText).append(track.formatSafe("%5.1f km", track.trackDistance / 1000.0D)).toString();
      }

      String text = ProtocolCodes.startBuilder(distanceText).append(track.formatSafe("         %4.0f m", track.getAscentUp())).toString();
      this.progressBar.setProgress(this.progress);
      // postInvalidate asks for a redraw of the bar after the new progress value.
      this.progressBar.postInvalidate();
      this.text.setText(text);
   }

   ProgressTextUpdater(int progress, ProgressBar progressBar, TextView text, sTracksTrack track) {
      this.track = track;
      this.progressBar = progressBar;
      this.progress = progress;
      this.text = text;
   }
}
