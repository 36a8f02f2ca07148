/*
 * Confirm-button listener with two jobs chosen by mode: clearing a waypoint folder, or opening a
 * bookmark in a WebViewActivity.
 */
package com.cyratia.activity;

import android.app.Activity;
import android.content.DialogInterface;

import java.io.File;

final class ConfirmClickListener implements DialogInterface.OnClickListener
{
    final Object data;
    final Activity activity;
    public final int mode;

    /**
     * Handle User Input.
     */
    @Override public final void onClick(DialogInterface dialogInterface, int i)
    {
        switch (mode)
        {
            case 0: // clear all Way Points
                // In mode 0, data must be the waypoint directory. Only regular files are deleted,
                // so subdirectories remain, and the list is reloaded afterwards.
                File[] files = ((File) data).listFiles();
                for (File f : files)
                {
                    if (f.isFile())
                        f.delete();
                }
                ((WayPointListActivity) activity).reloadWaypoints();
                return;
            // Otherwise the clicked item index i selects the entry in bookmarkUrls.
            default:
                ((WebViewActivity) activity).loadUrl(((WebViewActivity) activity).bookmarkUrls[i]);
        }
    }

    public ConfirmClickListener(Activity _activity, Object _data, int _mode)
    {
        mode = _mode;
        activity = _activity;
        data = _data;
    }
}
