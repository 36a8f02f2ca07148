/*
 * Runs one of two background jobs chosen by mode: 0 animates a fling by moving the map offsets
 * with decaying velocity, and any other value cleans the map folder and deletes radar frame
 * folders older than the frame window.
 */
package app.map;

import app.stats.BackgroundTask;

import java.io.File;

final class MapTask extends BackgroundTask {
    final TileMapView host;
    public final int mode;

    @Override
    public final void doWork() {
        switch (this.mode) {
            case 0: {
                // At most 250 steps of about 5 ms each, ending early when flinging is cleared.
                for (int i = 0; i < 250 && this.host.flinging; ++i) {
                    // Stops once the speed is 1 pixel per step or less; velocity 0.6, 0.8 gives
                    // exactly 1.0 and stops.
                    if (! (Math.hypot(this.host.flingVelX, this.host.flingVelY) > 1.0)) {
                        this.host.resetOffsets();
                        this.host.postInvalidate();
                        return;
                    }
                    TileMapView tileMapView = this.host;
                    tileMapView.offsetX+=tileMapView.flingVelX;
                    TileMapView tileMapView2 = this.host;
                    tileMapView2.offsetY+=tileMapView2.flingVelY;
                    // Each step keeps 98% of the speed, so a speed of 10 falls to about 1 after
                    // roughly 114 steps.
                    this.host.flingVelX *= 0.98f;
                    this.host.flingVelY *= 0.98f;
                    this.host.postInvalidate();
                    try {
                        Thread.sleep(5);
                    }
                    catch (InterruptedException interruptedException) {}
                }
                this.host.resetOffsets();
                this.host.postInvalidate();
                break;
            }
            default: {
                File file = this.host.mapFolder;
                this.host.logDebug("map cleanup: " + file.getPath());
                this.host.deletedFiles = 0;
                // mapIndex is reused here as the count of deleted radar folders.
                this.host.mapIndex = 0;
                this.host.deleteStaleFiles(file);


                long currentTime = System.currentTimeMillis() / 1000;
                File radarDir = new File(file, "Radar");
                File[] timeDirs = radarDir.listFiles();
                if (timeDirs != null) {
                    for (File timeDir : timeDirs) {
                        if (timeDir.isDirectory()) {
                            String timeStr = timeDir.getName();
                            // Folder names are read as epoch seconds; a name that is not an int
                            // makes parseInt throw and ends the cleanup.
                            long timestamp = Integer.parseInt(timeStr);
                            // Keeps folders no older than zoomFrames * 600 seconds: with
                            // zoomFrames 6 at 1000000 s the cutoff is 996400, so 996000 is deleted
                            // and 996600 stays.
                            if (!(timestamp < currentTime - this.host.zoomFrames * 600)) continue;
                            this.host.logDebug("delete folder: " + timeStr);
                            TileMapView.deleteRecursive(timeDir);
                            ++this.host.mapIndex;
                        }
                    }
                }
                if (this.host.deletedFiles > 0) {
                    this.host.logDebug("Map Cleanup: " + this.host.deletedFiles + " files");
                }
                if (this.host.mapIndex > 0) {
                    this.host.logDebug("Radar Cleanup: " + this.host.mapIndex + " folders");
                }
            }
        }
    }

    MapTask(TileMapView tileMapView, int mode) {
        this.mode = mode;
        this.host = tileMapView;
    }
}
