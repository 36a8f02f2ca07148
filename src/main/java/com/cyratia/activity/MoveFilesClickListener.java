/*
 * Confirm listener that deletes or moves the first count files of a list and then reloads the
 * track list. A null target means permanent deletion; otherwise each file goes through
 * TrackListActivity.moveFile.
 */
package com.cyratia.activity;

import android.content.DialogInterface;

import java.io.File;
import java.util.ArrayList;

final class MoveFilesClickListener implements DialogInterface.OnClickListener
{
    final int count;
    final ArrayList files;
    final File target;
    final TrackListActivity activity;

    @Override public final void onClick(DialogInterface dialogInterface, int i)
    {
        File file;
        // The button index parameter is reused as the loop counter, so the pressed button does not
        // matter. count must not exceed files.size().
        for (i = 0; i < count; i++)
        {
            file = (File) files.get(i);
            if (target == null)
                file.delete();
            else
                TrackListActivity.moveFile(file, target);
        }
        activity.refreshList(0, false);
    }

    MoveFilesClickListener(TrackListActivity _activity,
                           int _count,
                           ArrayList _files,
                           File _target)
    {
        activity = _activity;
        count = _count;
        files = _files;
        target = _target;
    }
}
