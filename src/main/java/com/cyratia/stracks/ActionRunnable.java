/*
 * Runs one of fourteen small UI actions chosen by the code i, casting the stored target to the
 * type that case expects and reaching through its owner or target fields to the object it changes.
 * Codes 0 and 1 clear a row's long-press state and recolour its field, 3 reports a login and
 * closes its dialog, 4 and 8 close progress dialogs, 5 finishes activity start-up or resumes
 * tracking, 7 totals selected tiles, 10 to 12 move or redraw the map, and any other code resets
 * the track view. Code 10 sets a code-9 instance of this class as the map's post-draw action, and
 * that instance hides the loading indicator code 10 showed. The constructor's i and obj must
 * match, or run() fails with a ClassCastException.
 */
package com.cyratia.stracks;

import android.content.DialogInterface;
import android.location.Location;
import android.view.View;
import android.widget.Spinner;

import app.dialog.CustomDialogFragment;
import app.dialog.ProgressDialog;
import app.map.TileMapView;
import app.util.ProtocolCodes;

final class ActionRunnable
    implements Runnable
{

    @Override
    public final void run()
    {
        // No case falls through to the next; each returns, and the default branch takes every code
        // above 12 as well as any negative one.
        switch(i)
        {
        case 0:
        {
            // Code 0 expects a BackgroundTask whose target is an ItemClickListener; it clears the
            // long-press flag and then recolours the handler's cell at row and column.
            RowTouchHandler rowtouchhandler = ((ItemClickListener)((BackgroundTask)target).target).owner;
            rowtouchhandler.longPressed = false;
            rowtouchhandler.root.updateFieldColors(rowtouchhandler.row, rowtouchhandler.column);
            return;
        }
        case 1:
        {
            // Code 1 does the same reset as code 0 but reaches the handler through a
            // DialogCancelListener.
            RowTouchHandler rowtouchhandler1 = (RowTouchHandler)((DialogCancelListener)((BackgroundTask)target).target).owner;
            rowtouchhandler1.longPressed = false;
            rowtouchhandler1.root.updateFieldColors(rowtouchhandler1.row, rowtouchhandler1.column);
            return;
        }
        case 2:
        {
            RowTouchHandler rowtouchhandler2 = (RowTouchHandler)target;
            if(rowtouchhandler2.clickCount == 1)
            {
                boolean flag = rowtouchhandler2.root.touchActive;
            }
            // The click count is zeroed whatever its value, so the next tap starts a new count.
            rowtouchhandler2.clickCount = 0;
            return;
        }
        case 3:
        {
            SyncTask indexedrunnable = (SyncTask)target;
            // Builds the status text from the account's userName, e.g. a user x gives 'x'  logged
            // in., shows it, applies settings, then dismisses the dialog held in the task's files
            // field.
            String s = ProtocolCodes.appendAndBuild(ProtocolCodes.startBuilder("'"), ((sTracksAccount)((DialogActionListener2)indexedrunnable.owner).owner).userName, "'  logged in.");
            ((sTracksAccount)((DialogActionListener2)indexedrunnable.owner).owner).showStatus(s);
            ((sTracksAccount)((DialogActionListener2)indexedrunnable.owner).owner).applySettings();
            ((DialogInterface)indexedrunnable.files).dismiss();
            return;
        }
        // Code 4 closes the ProgressDialog a BackgroundJob carries in its extra field.
        case 4:
            ((ProgressDialog)((BackgroundJob)target).extra).close();
            return;
        case 5:
        {
            sTracksActivity stracksactivity = (sTracksActivity)target;
            // Launch mode 0 builds the activity and its layout and then hides the track button
            // when no current track file exists; any other mode calls resumeTracking(false)
            // instead.
            if(stracksactivity.launchMode == 0)
            {
                stracksactivity.initActivity();
                ((sTracksActivity)target).initLayout();
                if(!((sTracksActivity)target).currentTrackFile.exists())
                    ((sTracksActivity)target).trackButton.setVisibility(View.GONE);
            } else
            {
                stracksactivity.resumeTracking(false);
            }
            return;
        }
        case 6:
        {
            Spinner spinner = (Spinner)((ZoomSeekListener)target).target;
            // Selecting the already selected position leaves the choice unchanged.
            int i1 = spinner.getSelectedItemPosition();
            spinner.setSelection(i1);
            return;
        }
        case 7:
        {
            // sum up the tile counts of all checked zoom levels
            long l = 0L;
            // Zoom levels 0 to 18 inclusive; boxes and counts need at least 19 entries.
            for(int j = 0; j <= 18; j++)
            {
                TileDownloadTask tiledownloadtask = (TileDownloadTask)((UiRunnable)((CheckChangeListener)target).owner).task;
                // A box left null counts as unchecked. Example: if only levels 10 and 11 are
                // checked with counts 4 and 16, the label reads Selected Tiles:  20.
                if(tiledownloadtask.boxes[j] != null && tiledownloadtask.boxes[j].isChecked())
                    l += ((TileDownloadTask)((UiRunnable)((CheckChangeListener)target).owner).task).counts[j];
            }
            ((TileDownloadTask)((UiRunnable)((CheckChangeListener)target).owner).task).textView.setText(String.format("Selected Tiles:  %d", new Object[] {
                Long.valueOf(l)
            }));
            return;
        }
        // Code 8 closes the download progress and then reopens the settings dialog with
        // showDialog(true).
        case 8:
            ((TileDownloadTask)target).progress.close();
            ((TileDownloadTask)target).settingsDialog.showDialog(true);
            return;
        // Code 9 is the post-draw action set by code 10; its target is that code-10 instance,
        // whose own target is the MapTouchListener.
        case 9:
            ((MapTouchListener)((ActionRunnable)target).target).layout.loadingIndicator.setVisibility(View.GONE);
            return;
        case 10:
        {
            sTracksRoot root = ((MapTouchListener)target).layout;
            Location location = root.currentLocation;
            // Falls back to the last known location when no current fix exists; with neither,
            // nothing is shown and the map does not move.
            if(location == null)
                location = root.lastKnownLocation;
            if(location != null)
            {
                root.loadingIndicator.setVisibility(View.VISIBLE);
                ((MapTouchListener)target).layout.mapView.setPostDrawAction(new ActionRunnable(9, this));
                TileMapView tilemapview = ((MapTouchListener)target).layout.mapView;
                tilemapview.animateTo(location.getLatitude(), location.getLongitude(), -1, 0.0F);
            }
            return;
        }
        case 11:
        {
            TileLocationTask tilelocationtask = (TileLocationTask)target;
            // Looks up the location at the task's two stored indices and animates there one zoom
            // level deeper, e.g. from zoom 12 to 13.
            Location location1 = tilelocationtask.owner.layout.mapView.getLocationAt(tilelocationtask.firstIndex, tilelocationtask.secondIndex);
            int k = ((TileLocationTask)target).owner.layout.mapView.getZoom();
            TileMapView tilemapview1 = ((TileLocationTask)target).owner.layout.mapView;
            tilemapview1.animateToCurrentRotation(location1.getLatitude(), location1.getLongitude(), k + 1);
            return;
        }
        // Code 12 refreshes the overlay of the track a BackgroundTask points to.
        case 12:
            ((sTracksTrack)((BackgroundTask)target).target).mapOverlay.refresh();
            return;
        default:
        {
            SyncTask indexedrunnable1 = (SyncTask)target;
            sTracksTrack strackstrack = (sTracksTrack)indexedrunnable1.owner;
            // Rotation and bearing are reset and the map redrawn before any page change.
            strackstrack.mapView.setRotation(0.0F);
            strackstrack.mapOverlay.resetBearing();
            strackstrack.mapOverlay.refresh();
            strackstrack.mapOverlay.updatePosition();
            strackstrack.mapView.postInvalidate();
            if(strackstrack.visibleMask[3])
            {
                // move forward to the first page of type 3
                int l2;
                // The loop has no upper bound, so it needs findVisibleIndex to reach 3 at some
                // page at or after the current one.
                for(l2 = strackstrack.pager.getCurrentItem(); strackstrack.findVisibleIndex(l2) != 3; l2++) { }
                // Jumps without animation, then rebuilds the pages and repeats the position update
                // and redraw for the new page.
                strackstrack.pager.setCurrentItem(l2, false);
                strackstrack.updatePages();
                strackstrack.mapOverlay.updatePosition();
                strackstrack.mapView.postInvalidate();
            }
            if(strackstrack.trackTime < 0L)
                strackstrack.trackTime = 0L;
            strackstrack.applySettings();
            try
            {
                // The one-second sleep holds whichever thread calls run() before the dialog in
                // files closes; an interrupt only cuts the wait short.
                Thread.sleep(1000L);
            }
            catch(InterruptedException interruptedexception) { }
            ((CustomDialogFragment)indexedrunnable1.files).close();
            return;
        }
        }
    }

    /**
     * Pairs an action code with the object that code's case casts; nothing is checked here.
     */
    public ActionRunnable(int i, Object obj)
    {
        this.i = i;
        target = obj;
    }

    /**
     * Its type depends on i, ranging from listeners and tasks to an activity or another
     * ActionRunnable.
     */
    final Object target;
    public final int i;
}
