/*
 * Passes each download progress report, in kilobytes, to an optional progress dialog; with no
 * dialog, progress is ignored.
 */
package app.elevation;

import app.dialog.ProgressDialog;
import app.net.HttpDownloader;

final
class DownloadClient extends HttpDownloader {

 final ProgressDialog listener;

 DownloadClient(String url, ProgressDialog downloadListener) {
  super(url);
  listener = downloadListener;
 }

 @Override
 public final
 void onProgress(int kbytes) {
  if(listener != null) {
   listener.setProgress(kbytes);
  }
 }

}
