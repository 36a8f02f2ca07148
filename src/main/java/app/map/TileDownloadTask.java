/*
 * Downloads one map tile into a temporary .thr file beside the target and renames it into place on
 * success. activeDownloads counts running downloads, and threadCount keeps the highest count seen;
 * the status is refreshed on both changes when showDebug is set. A failure increments loadCount,
 * deletes the temporary file, logs the URL with the error and sleeps 5 seconds.
 */
package app.map;

import app.net.HttpDownloader;
import app.stats.BackgroundTask;

import java.io.File;

final class TileDownloadTask extends BackgroundTask {
    final boolean formatted;
    final TileMapView map;
    final File target;
    final String urlPattern;
    final int zoom;
    final long tileX;
    final long tileY;

    @Override
    public final void doWork() {
        int threadCount = this.map.activeDownloads.incrementAndGet();
        if (threadCount > this.map.threadCount) {
            this.map.threadCount = threadCount;
        }
        if (this.map.showDebug) {
            this.map.updateStatus();
        }
        // The view id in the name keeps two views from writing the same temporary file, and the
        // target only appears once fully written.
        File thrFile = new File(this.target.getPath() + "." + this.map.getId() + ".thr");
        String url;
        if (this.formatted) {
            url = TileMapView.formatSafe(urlPattern, zoom, tileX, tileY);
        } else {
            // Unformatted patterns take a server character first, chosen from the tile sum: x 5
            // and y 7 give 'a' by default, '0' for GMap sources and '1' for HERE or XYZ sources.
            int m = ( int ) ((tileX + tileY) % 3L);
            char ch = ( char ) ('a' + m);
            if (this.map.mapSource.startsWith("GMap")) {
                int m2 = ( int ) ((tileX + tileY) % 4L);
                ch = ( char ) ('0' + m2);
            }
            if (this.map.mapSource.startsWith("HERE")) {
                int m2 = ( int ) ((tileX + tileY) % 4L);
                ch = ( char ) ('1' + m2);
            }
            if (this.map.mapSource.startsWith("XYZ")) {
                int m2 = ( int ) ((tileX + tileY) % 4L);
                ch = ( char ) ('1' + m2);
            }
            url = TileMapView.formatSafe(urlPattern, ch, zoom, tileX, tileY);
        }
        HttpDownloader downloader = new HttpDownloader(url, 5000);
        if (this.map.userAgent != null) {
            downloader.setUserAgent(this.map.userAgent);
        }
        if (downloader.downloadTo(thrFile)) {
            thrFile.renameTo(this.target);
        } else {
            ++this.map.loadCount;
            thrFile.delete();
            this.map.logDebug(url + "\n" + downloader.getError());
            // The sleep comes before the decrement, so a failed download still counts as active
            // for those 5 seconds.
            try {
                Thread.sleep(5000);
            }
            catch (InterruptedException interruptedException) {
            }
        }
        this.map.activeDownloads.decrementAndGet();
        if (this.map.showDebug) {
            this.map.updateStatus();
        }
    }

    TileDownloadTask(TileMapView tileMapView, File file, boolean formatted, String urlPattern, int zoom, long tileX, long tileY) {
        this.map = tileMapView;
        this.target = file;
        this.formatted = formatted;
        this.urlPattern = urlPattern;
        this.zoom = zoom;
        this.tileX = tileX;
        this.tileY = tileY;
    }
}
