/*
 * Background thread that waits 750 ms and then posts a SwitchRunnable to a view of the activity
 * held by the ToolbarTouchListener in target. Mode 0 expects a WayPointListActivity and posts
 * runnable 5 to its waypoint list. Other modes expect a WebViewActivity and post runnable 8 to its
 * web view.
 */
package com.cyratia.activity;

import android.view.View;

final class DelayedPostThread extends Thread
{
    final View view;
    final Object target;
    public final int mode;

    @Override public final void run()
    {
        switch (mode)
        {
            case 0:
                try
                {
                    // Sleeping here keeps the wait off the UI thread; an interrupt only shortens
                    // the delay.
                    Thread.sleep(750L);
                }
                catch (Exception ignored)
                {/**/}

                WayPointListActivity wpListActivity =
                        (WayPointListActivity) ((ToolbarTouchListener) target).activity;
                wpListActivity.waypointList
                        .post(new SwitchRunnable(5, this));
                return;
            default:
                try
                {
                    Thread.sleep(750L);
                }
                catch (Exception ignored)
                {/**/}

                WebViewActivity wvActivity =
                        (WebViewActivity) ((ToolbarTouchListener) target).activity;
                wvActivity.webView
                        .post(new SwitchRunnable(8, this));
                return;
        }
    }

    public DelayedPostThread(int _mode, View _view, Object _target)
    {
        mode = _mode;
        target = _target;
        view = _view;
    }
}
