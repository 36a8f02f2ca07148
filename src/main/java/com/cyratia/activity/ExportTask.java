/*
 * Background task with three jobs chosen by mode. Mode 0 exports a track and then offers the file
 * for sharing or saving. Mode 1 pages through further remote track lists. Mode 2 delays a double
 * tap before posting to the waypoint map. The meaning of source, progress and requestCode changes
 * with the mode, so each branch casts source to the type its creator passed: ExportClickListener,
 * TrackListActivity or ZoomGestureListener.
 */
package com.cyratia.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;

import androidx.core.content.FileProvider;

import app.stats.BackgroundTask;

import java.io.File;

final class ExportTask extends BackgroundTask
{
    final Object source;
    /**
     * Holds the type radio id in mode 0, the running track count in mode 1 and the tap x
     * coordinate in mode 2.
     */
    int progress;
    final int requestCode;
    public final int mode;

    @Override public final void doWork()
    {
        switch (mode)
        {
            case 0:
                String mimeType;
                File exportFile;

                // 9001 is the type id that ExportClickListener also titles as FIT; any other id
                // writes GPX.
                if (progress == 9001)
                {
                    ((ExportClickListener) source).activity
                            .exportFit(((ExportClickListener) source).track,
                                    ((ExportClickListener) source).fitFile,
                                    ((ExportClickListener) source).activity.progressDialog,
                                    null);
                    exportFile = ((ExportClickListener) source).fitFile;
                    mimeType = "application/vnd.ant.fit";
                }
                else
                {
                    ((ExportClickListener) source).activity
                            .exportGpx(((ExportClickListener) source).track,
                                    ((ExportClickListener) source).gpxFile,
                                    ((ExportClickListener) source).activity.progressDialog,
                                    null);
                    exportFile = ((ExportClickListener) source).gpxFile;
                    mimeType = "application/gpx+xml";
                }

                ((ExportClickListener) source).activity.refreshList(0, false);
                ((ExportClickListener) source).dialog.dismiss();
                try
                {
                    // The pause keeps the finished progress dialog on screen for 1.5 s before it
                    // is dismissed.
                    Thread.sleep(1500);
                }
                catch (InterruptedException ignored)
                {/**/}
                ((ExportClickListener) source).activity
                        .dismissProgress(((ExportClickListener) source).activity.progressDialog);

                // Export File Dialog
                if (requestCode == 8001)
                {
                    TrackListActivity activity = ((ExportClickListener) source).activity;
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    Uri uri = FileProvider.getUriForFile(activity,
                            activity.packageName, exportFile);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    activity.startActivity(Intent.createChooser(shareIntent, "Share File"));
                }
                else
                {
                    ((ExportClickListener) source).activity.exportFile = exportFile;
                    Intent saveIntent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
                    saveIntent.addCategory(Intent.CATEGORY_OPENABLE);
                    saveIntent.setType(mimeType);
                    saveIntent.putExtra(Intent.EXTRA_TITLE, exportFile.getName());
                    saveIntent.putExtra(DocumentsContract.EXTRA_INITIAL_URI,
                            Environment.DIRECTORY_DOWNLOADS);

                    // If no app handles ACTION_CREATE_DOCUMENT, startActivityForResult throws and
                    // a status message is shown instead.
                    try
                    {
                        ((ExportClickListener) source).activity
                                .startActivityForResult(saveIntent, 2);
                    }
                    catch (Exception e)
                    {
                        ((ExportClickListener) source).activity
                                .showStatus("No Activity (ACTION_CREATE_DOCUMENT)");
                    }
                }
                return;
            case 1:
                int result = 0;
                // Pages 2 to 20 are fetched, and the loop stops at the first page that returns
                // fewer than 100 tracks. For example, results of 100 and then 37 add 137 to
                // progress and end the loop at page 3.
                for (int page = 2; page <= 20; page++)
                {
                    result = ((TrackListActivity) source).addStravaTracks(page);
                    progress += result;

                    // A count update is posted only while the stravaDir folder is on screen;
                    // folders are compared by reference.
                    if (((TrackListActivity) source).currentDir == ((TrackListActivity) source).stravaDir)
                        ((TrackListActivity) source).uiHandler
                                .post(new TrackCountUpdater(this,
                                                0));
                    if (result < 100)
                        break;
                }

                try
                {
                    // After a 2 s pause, the final update, TrackCountUpdater mode 1, is always
                    // posted.
                    Thread.sleep(2000);
                }
                catch (InterruptedException ignored)
                {/**/}

                ((TrackListActivity) source).uiHandler
                        .post(new TrackCountUpdater(this,
                                        1));
                return;
            default:
                try
                {
                    // ZoomGestureListener.onDoubleTap starts mode 2 with the tap x and y as
                    // progress and requestCode. The task waits 100 ms and then posts
                    // SwitchRunnable 6 to the map view.
                    Thread.sleep(100);
                }
                catch (InterruptedException ignored)
                {/**/}

                ZoomGestureListener zoomGestureListener =
                        (ZoomGestureListener) source;
                WayPointMapView waypointMapView = zoomGestureListener.host;
                waypointMapView.post
                        (new SwitchRunnable(6,
                                this));
        }
    }

    public ExportTask(int _progress,
                      int _requestCode,
                      int _mode,
                      Object _source)
    {
        mode = _mode;
        source = _source;
        progress = _progress;
        requestCode = _requestCode;
    }

    /**
     * Mode 1 constructor: page sets requestCode and the starting value of progress, to which each
     * fetched page's count is added.
     */
    public ExportTask(TrackListActivity _activity, int page)
    {
        mode = 1;
        source = _activity;
        requestCode = page;
        progress = requestCode;
    }
}
