/*
 * Runs one tile download on its own thread so that tile reading can go on; these downloads show no
 * progress dialog.
 */
package app.elevation;

import java.io.File;

final
class DownloadThread extends Thread {

 final SrtmTileReader owner;
 final File file;

 DownloadThread(SrtmTileReader srtmTileReader, File tileFile) {
  owner = srtmTileReader;
  file = tileFile;
 }

 @Override
 public final
 void run() {
  owner.downloadTile(file, null);
 }

}
