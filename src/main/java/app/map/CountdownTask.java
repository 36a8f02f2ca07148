/*
 * While radarFrame is negative, passes radarFrame + 1 to setRadarOffset, clears lastTileX and
 * lastTileY, requests a redraw and reposts itself a second later; the first run that finds
 * radarFrame at zero or above ends the chain.
 */
package app.map;

final class CountdownTask implements Runnable {
    final BulkDownloadTask owner;

    @Override
    public final void run() {
        if (this.owner.map.radarFrame < 0) {
            TileMapView tileMapView = this.owner.map;
            int frame = tileMapView.radarFrame;
            this.owner.map.setRadarOffset(frame + 1);
            this.owner.map.lastTileX = 0;
            this.owner.map.lastTileY = 0;
            this.owner.map.postInvalidate();
            this.owner.map.handler.postDelayed(this, 1000);
        }
    }

    CountdownTask(BulkDownloadTask bulkDownloadTask) {
        this.owner = bulkDownloadTask;
    }
}
