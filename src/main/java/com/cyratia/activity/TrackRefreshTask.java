/*
 * Timer task that refreshes the first row of the track list. While the track folder is shown and
 * not empty, it rebuilds that row's name with formatTrackName and stores it in checkedList.
 */
package com.cyratia.activity;

import java.io.File;
import java.util.TimerTask;

final class TrackRefreshTask extends TimerTask
{
    final TrackListActivity activity;

    @Override
    public final void run()
    {
        if (activity.currentDir != activity.trackDir)
            return;

        if (activity.fileList.size() > 0)
        {
            File track = (File) activity.fileList.get(0);
            String checkedName = activity.formatTrackName(track, false);
            // refresh the first entry and update the list on the UI thread
            activity.checkedList.set(0, checkedName);
            activity.uiHandler.post(new SwitchRunnable(2,
                    this));
        }
    }

    TrackRefreshTask(TrackListActivity _activity)
    {
        activity = _activity;
    }
}
