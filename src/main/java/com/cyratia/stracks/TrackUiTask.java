/*
 * Runnable that performs one of four UI updates on an sTracksTrack, chosen by kind: redraw the
 * track, reset the map rotation, move the pager, or refresh the overlay and redraw the map.
 */
package com.cyratia.stracks;

final class TrackUiTask implements Runnable {
   final sTracksTrack track;
   public final int kind;

   @Override
   public final void run() {
      int kind = this.kind;
      switch (kind) {
         case 0:
            this.track.refreshTrack();
            return;
         case 1:
            this.track.mapOverlay.resetBearing();
            this.track.mapView.setRotation(0.0f);
            return;
         case 2:
            int l = this.track.pager.getCurrentPage();
            // Steps forward from the current page until findVisibleIndex returns 3, then sets that
            // page with false as the second argument.
            while (this.track.findVisibleIndex(l) != 3) {
               l++;
            }
            this.track.pager.setCurrentPage(l, false);
            return;
         default:
            this.track.mapOverlay.refresh();
            this.track.mapView.postInvalidate();
      }
   }

   public TrackUiTask(sTracksTrack sTracksTrack, int i) {
      this.kind = i;
      this.track = sTracksTrack;
   }
}
