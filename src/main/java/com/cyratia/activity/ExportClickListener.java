/*
 * Positive-button listener of the track export dialog. It reads the checked format and type radio
 * buttons, sets up the activity's shared progress dialog and hands the work to ExportTask mode 0.
 * That task reads the track, the target files and the dialog back from this listener's fields.
 */
package com.cyratia.activity;

import android.content.DialogInterface;
import android.widget.RadioGroup;

import app.dialog.CustomDialogFragment;

import java.io.File;

final class ExportClickListener implements DialogInterface.OnClickListener
{
    final File track;
    final RadioGroup formatGroup;
    final RadioGroup typeGroup;
    final File gpxFile;
    final File fitFile;
    final CustomDialogFragment dialog;
    final TrackListActivity activity;
    final String fitName;
    final String gpxName;

    /**
     * Handle User Input.
     */
    @Override public final void onClick(DialogInterface dialogInterface, int i)
    {
        // Both values are radio button ids: ExportTask treats type 9001 as FIT and format 8001 as
        // sharing instead of saving.
        int requestCode = formatGroup.getCheckedRadioButtonId();
        int selectedId = typeGroup.getCheckedRadioButtonId();

        // The dialog is made determinate with a count format before show(), because exportFit and
        // exportGpx receive this same progress dialog.
        activity.progressDialog.setProgressStyle(1);
        if (selectedId == 9001)
        {
            activity.progressDialog.setTitle("FIT Export");
            activity.progressDialog.setMessage(fitName);
        }
        else
        {
            activity.progressDialog.setTitle("GPX Export");
            activity.progressDialog.setMessage(gpxName);
        }
        activity.progressDialog.setIndeterminate(false);
        activity.progressDialog.setProgressFormat("%d / %d");
        activity.progressDialog.setIcon(activity.sTracksIcon);
        activity.progressDialog.show();

        // this is to do time consuming actions off the UI thread
        new ExportTask(selectedId, requestCode, 0, this).launch();
    }

    ExportClickListener(TrackListActivity _activity,
                        RadioGroup _formatGroup,
                        RadioGroup _typeGroup,
                        String _fitName,
                        String _gpxName,
                        File _track,
                        File _fitFile,
                        File _gpxFile,
                        CustomDialogFragment _dialog)
    {
        activity = _activity;
        formatGroup = _formatGroup;
        typeGroup = _typeGroup;
        fitName = _fitName;
        gpxName = _gpxName;
        track = _track;
        fitFile = _fitFile;
        gpxFile = _gpxFile;
        dialog = _dialog;
    }
}
