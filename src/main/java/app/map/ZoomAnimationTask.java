/*
 * Animates zoomScale until zoom plus log2(zoomScale) reaches targetZoom, stepping every 10 ms with
 * a redraw; after a further 200 ms it resets the scale to 1, calls resetAnimation and applies the
 * target with setZoom.
 */
package app.map;

import app.stats.BackgroundTask;

final class ZoomAnimationTask extends BackgroundTask {
    final TileMapView map;
    final int targetZoom;

    @Override
    public final void doWork() {
        int startZoom = this.map.zoom;
        float scaleLevel = ( float ) (Math.log(( double ) this.map.zoomScale) / Math.log(2.0));
        double target = ( double ) this.targetZoom;
        if (target > ( double ) this.map.zoom + (Math.log(
                ( double ) this.map.zoomScale) / Math.log(2.0)) ) {
            // Snaps the scale to a multiple of 0.025 first, so 1.013 becomes 1.025, and each step
            // then adds 0.025.
            this.map.zoomScale = ( float ) ((int) (this.map.zoomScale / 0.025f + 0.5f)) * 0.025f;
            // The 0.005 margin ends the loop near the target: from zoom 10 to 11 the scale climbs
            // from 1.0 to 2.0 in about 40 steps.
            while (( double ) this.targetZoom > ( double ) this.map.zoom + (Math.log(
                    ( double ) this.map.zoomScale) / Math.log(2.0)) +
                            0.005) {
                this.map.zoomScale+=0.025f;
                this.map.postInvalidate();
                try {
                    Thread.sleep(10);
                }
                catch (InterruptedException interruptedException) {
                }
            }
        } else if (( double ) this.targetZoom < ( double ) this.map.zoom + (Math.log(
                ( double ) this.map.zoomScale) / Math.log(2.0)) ) {
            // Zooming out snaps to and steps by 0.0125, so zoom 10 to 9 moves the scale from 1.0
            // to 0.5, also in about 40 steps.
            this.map.zoomScale = ( float ) ((int) (this.map.zoomScale / 0.0125f + 0.5f)) * 0.0125f;
            while (( double ) this.targetZoom < ( double ) this.map.zoom + (Math.log(
                    ( double ) this.map.zoomScale) / Math.log(2.0)) -
                            0.005) {
                this.map.zoomScale-=0.0125f;
                this.map.postInvalidate();
                try {
                    Thread.sleep(10);
                }
                catch (InterruptedException interruptedException) {

                }
            }
        }
        try {
            Thread.sleep(200);
        }
        catch (InterruptedException interruptedException) {
        }

        this.map.zoomScale = 1.0f;
        this.map.resetAnimation();
        this.map.setZoom(this.targetZoom);
    }
    ZoomAnimationTask(TileMapView tileMapView, int targetZoom) {
        this.map = tileMapView;
        this.targetZoom = targetZoom;
    }
}
