/*
 * Logs each pager height change and, when the new height differs from the stored pagerHeight,
 * stores it and relays out the data fields of each page that has a view.
 */
package com.cyratia.stracks;

import app.util.BitmapTinter;

final class PagerHeightListener extends BitmapTinter
{

    @Override
    public final void onEvent(int i, int j)
    {
        layout.logMessage("");
        // The callback passes the new height first, so j goes before the arrow and i after it.
        layout.logMessage(layout.formatSafe("VIEWPAGER HEIGHT: %d ---> %d", new Object[] {
            Integer.valueOf(j), Integer.valueOf(i)
        }));
        // A repeated height, e.g. 480 reported twice, is only logged.
        if(i != layout.pagerHeight)
        {
            layout.pagerHeight = i;
            // rebuild every page that has a view
            int k = 0;
            do
            {
                if(k >= layout.pageViews.length)
                    break;
                if(layout.pageViews[k] != null)
                    layout.layoutDataFields(k);
                k++;
            } while(true);
        }
    }

    PagerHeightListener(sTracksLayout stracksactivity)
    {
        super();
        layout = stracksactivity;
    }

    final sTracksLayout layout;
}
