/*
 * Runs one of four jobs in doWork, chosen by kind, and takes each job's inputs from the target
 * object: deleting a track through the track list's sync client, uploading waypoint files,
 * deleting a waypoint file through the account store, or looking up the elevation at the map
 * centre. The target must be the type that kind expects, or the cast in doWork throws a
 * ClassCastException. Results go back to the activities through direct method calls, a posted
 * SwitchRunnable, or a redraw of the map view.
 */
package com.cyratia.activity;

import app.net.ProgressCallback;
import app.stats.BackgroundTask;

final class BackgroundActionTask extends BackgroundTask {

    /**
     * Selects the job in doWork: 0, 1 or 2, with any other value running the elevation lookup.
     */
    public final int kind;
    /**
     * Context object whose type depends on kind; it carries the activity and the job's arguments.
     */
    final Object target;

    public BackgroundActionTask(int kind, Object obj) {
        this.kind = kind;
        this.target = obj;
    }

    @Override
    public void doWork() {
        switch (kind) {
            case 0: {
                ((DialogClickHandler) target).activity.updateTabs(true);
                ((DialogClickHandler) target).activity.syncClient.connect(new ProgressCallback());
                // A nonzero error code means the connection failed, so no delete is tried.
                if (((DialogClickHandler) target).activity.syncClient.getError() != 0) {
                    ((DialogClickHandler) target).activity.logMessage(((DialogClickHandler) target).activity.syncClient.getErrorMessage());
                } else {
                    // The track name is the handler's second value; on success the list is
                    // refreshed, otherwise the tabs are reset after the message.
                    if (((DialogClickHandler) target).activity.syncClient.deleteTrack((String) ((DialogClickHandler) target).second)) {
                        ((DialogClickHandler) target).activity.refreshList(1, false);
                    } else {
                        ((DialogClickHandler) target).activity.showMessage("Track not found", (String) ((DialogClickHandler) target).second);
                        ((DialogClickHandler) target).activity.updateTabs(false);
                    }
                }
                break;
            }
            case 1: {
                try {
                    // Waits 500 ms before the upload and 1000 ms after it; an interrupt only cuts
                    // a wait short.
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                }
                ((WayPointExportTask) target).activity.uploadWaypointFiles(((WayPointExportTask) target).files, ((WayPointExportTask) target).progressDialog);
                // The pause comes before the SwitchRunnable is posted to the activity's handler
                // with this task as its argument.
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                }
                ((WayPointExportTask) target).activity.handler.post(new SwitchRunnable(3, this));
                break;
            }
            case 2: {
                ((WayPointListActivity) ((FileDialogClickListener) target).activity).accountStore.connect(new ProgressCallback());
                if (((WayPointListActivity) ((FileDialogClickListener) target).activity).accountStore.getError() != 0) {
                    ((WayPointListActivity) ((FileDialogClickListener) target).activity).logMessage(((WayPointListActivity) ((FileDialogClickListener) target).activity).accountStore.getErrorMessage());
                } else {
                    // replace removes every ".wpt" occurrence, not only a suffix; "tour.wpt"
                    // becomes "tour".
                    String fileName = ((String) ((FileDialogClickListener) target).extra).replace(".wpt", "");
                    if (!((WayPointListActivity) ((FileDialogClickListener) target).activity).accountStore.deleteFile(fileName)) {
                        // When deleteFile returns false, the stripped name is reported.
                        WayPointListActivity.reportMissingWaypoint((WayPointListActivity) ((FileDialogClickListener) target).activity, fileName);
                    }
                }
                break;
            }
            default: {
                // retry the elevation lookup until a value is available
                int count = 10;
                // -9999.0 is the "no elevation yet" value; the loop stops as soon as
                // getElevationAt returns anything else.
                double altitude = -9999.0;
                // count-- tests before it decrements, so there are at most 10 tries, each after a
                // 500 ms sleep, for a wait of about 5 seconds at most.
                while (count-- > 0 && altitude == -9999.0) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                    }
                    altitude = ((WayPointMapActivity) target).srtmReader.getElevationAt(((WayPointMapActivity) target).mapCenter);
                }
                // If every try still gives -9999.0, the map keeps its old altitude and is not
                // redrawn.
                if (altitude != -9999.0) {
                    ((WayPointMapActivity) target).mapCenter.setAltitude(altitude);
                    ((WayPointMapActivity) target).overlay.altitude = altitude;
                    ((WayPointMapActivity) target).mapView.postInvalidate();
                }
                break;
            }
        }
    }
}
