/*
 * Counts down fifteen seconds in one-second ticks, updating a label with the seconds left and a
 * recording or auto-start note, then closes the activity. When the app auto-started, is not
 * recording and the data service runs, onFinish first sends exit to the service.
 */
package com.cyratia.stracks;

import android.app.Activity;
import android.os.CountDownTimer;
import android.widget.TextView;

final class InteractionTimeoutTimer extends CountDownTimer
{

    @Override
    public final void onFinish()
    {
        dialog.logMessage("FINISH (Interaction Timeout)");
        if(dialog.autoStarted && !dialog.recording && dialog.isDataServiceRunning())
            dialog.sendServiceCommand("exit", "", null);
        dialog.setResult(Activity.RESULT_OK);
        dialog.finish();
    }

    @Override
    public final void onTick(long l)
    {
        // Integer division floors the remaining time, so 14500 ms shows as 14 sec.
        String s = (new StringBuilder()).append("Die App schließt in ").append(l / 1000L).append(" sec.\n").toString();
        // The recording note takes priority over the auto-start note; at most one is appended.
        if(dialog.recording)
            s = (new StringBuilder()).append(s).append("\n").append(dialog.recordingNote).toString();
        else
        if(dialog.autoStarted)
            s = (new StringBuilder()).append(s).append("\n").append(dialog.autoStartNote).toString();
        label.setText(s);
    }

    InteractionTimeoutTimer(sTracksDialog stracksdialog, TextView textview)
    {
        super(15000L, 1000L);
        dialog = stracksdialog;
        label = textview;
    }

    final sTracksDialog dialog;
    final TextView label;
}
