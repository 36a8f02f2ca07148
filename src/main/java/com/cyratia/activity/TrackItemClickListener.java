/*
 * Item click listener shared by two lists: mode 0 takes the clicked track list row as a File and
 * opens its track menu, and any other mode opens the context menu of the clicked row in the
 * waypoint list.
 */
package com.cyratia.activity;

import android.view.View;
import android.widget.AdapterView;

import androidx.fragment.app.FragmentActivity;

import java.io.File;

final class TrackItemClickListener implements AdapterView.OnItemClickListener
{
    final FragmentActivity activity;
    public final int mode;

    @Override public final void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id)
    {
        switch (mode)
        {
            case 0:
                // getItemAtPosition returns the adapter item, so the track list adapter must hold
                // File objects.
                File track = (File) ((TrackListActivity) activity)
                        .trackList.getItemAtPosition(position);
                ((TrackListActivity) activity).showTrackMenu(position, track);
                break;
            default:
                ((WayPointListActivity) activity).
                        waypointList.showContextMenuForChild(view);
                break;
        }
    }

    public TrackItemClickListener(FragmentActivity _activity, int _mode)
    {
        mode = _mode;
        activity = _activity;
    }
}
