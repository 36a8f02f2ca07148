/*
 * Starts the camera for a waypoint photo when a finger lifts from the dialog view: the camera app
 * is told to write waypoint.jpg into the dialog's photos folder, it is launched for a result under
 * request code 9000, and the dialog that held the view is dismissed.
 */
package com.cyratia.stracks;

import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import app.dialog.CustomDialogFragment;

import java.io.File;

final class CameraCaptureListener implements View.OnTouchListener {
    final sTracksDialog dialog;
    final EditText text;
    final CustomDialogFragment builder;

    CameraCaptureListener(sTracksDialog dialog, EditText text, CustomDialogFragment builder) {
        this.dialog = dialog;
        this.text = text;
        this.builder = builder;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // Action 1 is MotionEvent.ACTION_UP, so down and move events do not start the camera.
        if (event.getAction() == 1) {
            dialog.logMessage("Start Camera");
            this.text.getText().toString();
            Intent cameraIntent = new Intent("android.media.action.IMAGE_CAPTURE");
            cameraIntent.putExtra("output", Uri.fromFile(new File(this.dialog.photosDir, "waypoint.jpg")));
            this.dialog.startActivityForResult(cameraIntent, 9000);
            this.builder.dismiss();
        }
        return true;
    }
}
