/*
 * AccountStore subclass that sends login messages to a titled message dialog and log text to the
 * activity's log, so account code reports through TrackListActivity.
 */
package com.cyratia.activity;

import android.content.Context;

import account.AccountStore;

final class TrackListLoginCallback extends AccountStore
{
    final TrackListActivity activity;

    TrackListLoginCallback(TrackListActivity _activity,
                           Context _context,
                           float scale)
    {
        super(_context, scale);
        activity = _activity;
    }

    @Override public final void onLoginMessage(String text)
    {
        activity.showMessage("sTracks Login", text);
    }

    @Override public final void onLog(String text)
    {
        activity.logMessage(text);
    }
}
