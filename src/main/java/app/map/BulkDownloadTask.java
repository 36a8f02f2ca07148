/*
 * Fetches radar tiles for the visible grid over the last zoomFrames ten-minute frames and caches
 * them as PNG files under Radar/<frame time>/<zoom>/. doWork first counts the tiles missing on
 * disk. Only if some are missing does it open the progress dialog, recompute the same grid and
 * time window, and download each missing tile while posting one progress step per tile. A closed
 * dialog stops the loops and resets radarFrame to 0; otherwise, including when nothing was
 * missing, a CountdownTask is posted to the map handler.
 */
package app.map;

import app.dialog.ProgressDialog;
import app.net.HttpDownloader;
import app.stats.BackgroundTask;
import app.util.ProtocolCodes;

import java.io.File;
import java.util.Date;

final class BulkDownloadTask extends BackgroundTask {
    final TileMapView map;
    final ProgressDialog progress;

    @Override
    public final void doWork() {
        boolean completed = true;
        int zoom = this.map.zoom;
        String radarFolder = this.map.mapFolder.getPath() + "/Radar";
        this.map.projection.latToPixelY(this.map.centerLat);
        long tileStartX = this.map.projection.lonToTileX(this.map.centerLon);
        // Centers the grid on the view's center tile: with tilesX 5 and center tile 10, the
        // columns run 8 to 12.
        tileStartX -= ( long ) (this.map.tilesX / 2);
        long tileStartY = this.map.projection.latToTileY(this.map.centerLat);
        tileStartY -= ( long ) (this.map.tilesY / 2);
        // Rounds down to a 600-second boundary one minute in the past, then steps back to the
        // oldest frame: at 1000000 s this gives 999600, and with zoomFrames 6 the frames run
        // 996600 to 999600.
        long timestamp = ((System.currentTimeMillis() / 1000 - 60) / 600) * 600;
        timestamp -= ( long ) ((this.map.zoomFrames - 1) * 600);
        int frame = 0;
        int missingTiles = 0;
        while (frame < this.map.zoomFrames) {
            long frameTimestamp = timestamp + ( long ) (frame * 600);
            for (int i = 0; i < this.map.tilesX; ++i) {
                for (int j = 0; j < this.map.tilesY; ++j) {
                    long tileX = tileStartX + ( long ) i;
                    long tileY = tileStartY + ( long ) j;
                    // The start offset can put columns or rows outside 0..tileCount-1 near the map
                    // edge, so those tiles are skipped rather than counted.
                    if (! (tileX < 0L) && ! (tileX >= this.map.projection.getTileCount()) &&
                            ! (tileY < 0L) && ! (tileY >= this.map.projection.getTileCount())) {

                            File file = new File(
                                    radarFolder + "/" +
                                    frameTimestamp +
                                    TileMapView.formatSafe("/%d/%d.%d.png",
                                            zoom, tileX, tileY
                                    )
                             );
                            if (!file.exists()) {
                            ++missingTiles;
                        }
                    }
                }
            }
            ++frame;
        }
        if (missingTiles != 0) {
            int waited;
            this.progress.openProgress();
            // Polls every 50 ms for at most 500 ms until the dialog reports it is open; if it
            // still reports closed when the tile loop starts, the first in-range tile ends the run
            // as canceled.
            for (waited = 0; waited < 500 &&
                (
                    !this.progress.isProgressOpen()
                ); waited += 50) {
                try {
                    Thread.sleep(50);
                }
                catch (InterruptedException interruptedException) {}
            }

            if (!this.progress.isProgressOpen()) {
                this.map.showToast("ProgressBar: open failed.");
            }
            // Recomputed because time passed during the count, so the 600-second window may have
            // moved forward.
            int downloadZoom = this.map.zoom;
            radarFolder = this.map.mapFolder.getPath() + "/Radar";
            this.map.projection.latToPixelY(this.map.centerLat);
            tileStartX = this.map.projection.lonToTileX(this.map.centerLon);
            tileStartX -= ( long ) (this.map.tilesX / 2);
            tileStartY = this.map.projection.latToTileY(this.map.centerLat);
            tileStartY -= ( long ) (this.map.tilesY / 2);
            timestamp = ((System.currentTimeMillis() / 1000 - 60) / 600) * 600;
            Date downloadStartTime = new Date(timestamp * 1000);
            timestamp -= ( long ) ((this.map.zoomFrames - 1) * 600);
            Date downloadEndTime = new Date(timestamp * 1000);
            // startTime labels the oldest frame and endTime the newest, even though
            // downloadStartTime holds the newest.
            String startTime = ProtocolCodes.formatDate("HH:mm", downloadEndTime);
            String endTime = ProtocolCodes.formatDate("HH:mm", downloadStartTime);
            this.map.handler.post(new StatusUpdater(this.progress, startTime, endTime));
            this.progress.setProgressTitle("Radar  " + startTime + " -- " + endTime);
            download:
            for (int i = 0; i < this.map.zoomFrames; ++i) {
                long frameTime = timestamp + ( long ) (i * 600);
                for (int j = 0; j < this.map.tilesX; ++j) {
                    for (int k = 0; k < this.map.tilesY; ++k) {
                        long tileX = tileStartX + ( long ) j;
                        long tileY = tileStartY + ( long ) k;
                        if (tileX < 0L || tileX >= this.map.projection.getTileCount() || tileY < 0L || tileY >= this.map.projection.getTileCount()) continue;
                        File file = new File(radarFolder + "/" + frameTime + TileMapView.formatSafe("/%d/%d.%d.png", downloadZoom, tileX, tileY));

                        // A step is posted for every in-range tile, present or not, before the
                        // cancel check.
                        this.map.handler.post(new RefreshRunnable(this.progress));
                        if (!this.progress.isProgressOpen()) {
                            this.map.showToast("Download canceled.");
                            completed = false;
                            // The labelled break leaves all three loops at once.
                            break download;
                        }
                        if (file.exists()) continue;
                        file.getParentFile().mkdirs();
                        String httpUrl = TileMapView.formatSafe(this.map.radarUrl + frameTime + "/" + this.map.radarTileSize + "/%d/%d/%d/" + this.map.radarColor + "/" + this.map.radarSmooth + "_0.png", downloadZoom, tileX, tileY);
                        HttpDownloader downloader = new HttpDownloader(httpUrl, 1000);
                        if (this.map.userAgent != null) {
                            downloader.setUserAgent(this.map.userAgent);
                        }
                        // A failed download deletes its partial file, so the tile counts as
                        // missing on the next run.
                        if (downloader.downloadTo(file)) continue;
                        file.delete();
                        this.map.logDebug("HTTP Error: " + downloader.getError());
                    }
                }
            }
            try {
                Thread.sleep(1500);
            }
            catch (InterruptedException interruptedException) {
            }
            this.progress.closeProgress();
        } else {
            this.map.showToast("Tiles complete");
        }
        if (!completed) {
            this.map.radarFrame = 0;
            this.map.updateStatus();
        } else {
            this.map.handler.post(new CountdownTask(this));
        }
    }

    BulkDownloadTask(TileMapView tileMapView, ProgressDialog progressDialog) {
        this.map = tileMapView;
        this.progress = progressDialog;
    }
}
