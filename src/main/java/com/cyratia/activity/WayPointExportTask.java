/*
 * Confirmation dialog for the waypoint list. Confirming starts a WayPointFileTask of kind 1 and
 * passes it this dialog, so the task can reach the activity, files and progress dialog stored
 * here.
 */
package com.cyratia.activity;

import androidx.fragment.app.FragmentActivity;

import app.dialog.ConfirmDialog;
import app.dialog.ProgressDialog;

import java.io.File;

final class WayPointExportTask extends ConfirmDialog {
    final WayPointListActivity activity;
    final File[] files;
    final ProgressDialog progressDialog;

	WayPointExportTask(WayPointListActivity activity, FragmentActivity parent, String title, String message, File[] files, ProgressDialog progressDialog) {
        super(parent, title, message);
        this.activity = activity;
        this.files = files;
        this.progressDialog = progressDialog;
    }
	
	@Override
	public final void onPositiveClick() {
        (new WayPointFileTask(1, this)).start();
    }
}
