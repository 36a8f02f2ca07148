/*
 * Waits 100 ms in doWork and then posts a code-11 ActionRunnable to the layout's handler, which
 * zooms the map one level in at the stored pair of indices.
 */
package com.cyratia.stracks;

final class TileLocationTask extends app.stats.BackgroundTask
{

    @Override
    public final void doWork()
    {
        try
        {
            Thread.sleep(100L);
        }
        catch(InterruptedException interruptedexception) { }
        // Posting runs the map call on the handler's thread; an interrupt only shortens the wait.
        owner.layout.handler.post(new ActionRunnable(11, this));
    }

    TileLocationTask(MapTouchListener maptouchlistener, int i, int j)
    {
        super();
        owner = maptouchlistener;
        firstIndex = i;
        secondIndex = j;
    }

    final MapTouchListener owner;
    final int firstIndex;
    final int secondIndex;
}
