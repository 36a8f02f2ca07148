/*
 * Receives update progress and errors: status text goes to the activity log, and errors are shown
 * with an Update Error: prefix.
 */
package com.cyratia.stracks;

import java.io.File;

import app.update.ConfirmListener;

final class UpdateCallback extends ConfirmListener
{

    @Override
    public final void onStatus(String s)
    {
        activity.logMessage(s);
    }

    @Override
    public final void onUpdateError(String s)
    {
        activity.showError((new StringBuilder()).append("Update Error: ").append(s).toString());
    }

    /**
     * The first activity receives the messages; the second, the file and f go to ConfirmListener.
     */
    UpdateCallback(sTracksActivity stracksactivity, sTracksActivity stracksactivity1, File file, float f)
    {
        super(stracksactivity1, file, f);
        activity = stracksactivity;
    }

    /**
     * Typed as sTracksInit, so an sTracksActivity must be assignable to it.
     */
    final sTracksInit activity;
}
