/*
 * Dispatches dialog button and list clicks, by a kind fixed at construction, to actions on the
 * shared sTracksDialog activity: discarding or finishing a track, quitting, locking the display,
 * restoring defaults, starting recording, a debug menu and system settings. Kind 5 builds a
 * confirmation dialog whose Yes and No buttons are new instances of this class with kinds 2 and 3,
 * so the discard only runs after a second click. The kinds that end the activity set the result
 * and exitRequested before calling finish().
 */
package com.cyratia.stracks;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import app.dialog.CustomDialogFragment;
import app.dialog.ProgressDialog;

final class DialogActionListener implements DialogInterface.OnClickListener
{
	final sTracksDialog dialog;
	public final int kind;

	public DialogActionListener(sTracksDialog dialog, int kind) {
		this.kind = kind;
		this.dialog = dialog;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Kinds 0, 1, 3 and 14 do nothing here.
		switch (this.kind) {
		case 0:
		case 1:
			break;
		case 2:
			// Clearing currentTrack before finishTrack and then deleting the writer's file
			// discards the recording; kind 4 does the same but leaves currentTrack set.
			DialogActionListener.this.dialog.currentTrack = null;
			DialogActionListener.this.dialog.finishTrack(0, null, null);
			DialogActionListener.this.dialog.trackWriter.getFile().delete();
		case 3:
			break;
		case 4:
			DialogActionListener.this.dialog.finishTrack(0, null, null);
			DialogActionListener.this.dialog.trackWriter.getFile().delete();
			break;
		case 5:
			final CustomDialogFragment confirmDialog = new CustomDialogFragment(DialogActionListener.this.dialog, DialogActionListener.this.dialog.confirmTitle);
			confirmDialog.setMessage(DialogActionListener.this.dialog.discardQuestion);
			confirmDialog.setPositiveButton(DialogActionListener.this.dialog.yesText, new DialogActionListener(DialogActionListener.this.dialog, 2)
	        );
			confirmDialog.setNegativeButton(DialogActionListener.this.dialog.noText, new DialogActionListener(DialogActionListener.this.dialog, 3));
			confirmDialog.showDialog(false);
			// The asking dialog closes once the confirmation has been shown.
			dialog.dismiss();
			break;
		case 6:
			// Quitting with the track kept: the track is finished and tracking state 0 is saved
			// before the service, if it is running, is told to exit.
			DialogActionListener.this.dialog.finishTrack(0, null, null);
			dialog.dismiss();
			DialogActionListener.this.dialog.trackingState = 0;
			DialogActionListener.this.dialog.saveConfig(false);
			if (DialogActionListener.this.dialog.isDataServiceRunning()) {
				DialogActionListener.this.dialog.sendServiceCommand("exit", "", null);
			}
			DialogActionListener.this.dialog.setResult(Activity.RESULT_OK);
			DialogActionListener.this.dialog.exitRequested = true;
			DialogActionListener.this.dialog.finish();
			break;
		case 7:
			// Locking also disables the pager, so pages can't be swiped while locked.
			DialogActionListener.this.dialog.locked = true;
			DialogActionListener.this.dialog.pager.setEnabled(false);
			DialogActionListener.this.dialog.showStatus("Display locked.");
			break;
		case 8:
			// Kind 8 leaves without finishing the track, and stops the service only when
			// stopServiceOnExit is on and keepService is off.
			if (DialogActionListener.this.dialog.stopServiceOnExit && !DialogActionListener.this.dialog.keepService && DialogActionListener.this.dialog.isDataServiceRunning()) {
				DialogActionListener.this.dialog.sendServiceCommand("exit", "", null);
			}
			DialogActionListener.this.dialog.setResult(Activity.RESULT_OK);
			DialogActionListener.this.dialog.exitRequested = true;
			DialogActionListener.this.dialog.finish();
			break;
		case 9:
			DialogActionListener.this.dialog.applyDefaults();
			dialog.dismiss();
			break;
		case 10:
			dialog.dismiss();
			break;
		case 11:
			DialogActionListener.this.dialog.startRecording();
			break;
		case 12:
			// Here which is the chosen row of the debug list, from 0 to 9.
			switch (which) {
			case 0:
				DialogActionListener.this.dialog.showSystemInfo();
				break;
			case 1:
				DialogActionListener.this.dialog.showServiceInfo();
				break;
			case 2:
				DialogActionListener.this.dialog.showMemoryInfo();
				break;
			case 3:
				DialogActionListener.this.dialog.startProgressAnimation(2000, null);
				dialog.dismiss();
				break;
			case 4:
				// The progress dialog is shown first and then handed to a TaskRunner of kind 0.
				final ProgressDialog progressDlg = new ProgressDialog(DialogActionListener.this.dialog);
				progressDlg.setProgressStyle(0);
				progressDlg.setTitle(DialogActionListener.this.dialog.getResourceText(2131099795));
				progressDlg.setMessage("Program Crash ...");
				progressDlg.showProgress();
				new TaskRunner(DialogActionListener.this.dialog, progressDlg, 0).execute();
				break;
			case 5:
				DialogActionListener.this.dialog.openFileViewer(DialogActionListener.this.dialog.crashReportLogFile);
				break;
			case 6:
				DialogActionListener.this.dialog.openFileViewer(DialogActionListener.this.dialog.logFile);
				break;
			case 7:
				DialogActionListener.this.dialog.openFileViewer(DialogActionListener.this.dialog.serviceLogFile);
				break;
			case 8:
				DialogActionListener.this.dialog.showLocationDisclosure(true);
				break;
			case 9:
				new BackgroundTask(6, this).execute();
				dialog.dismiss();
				break;
			}
			break;
		case 13:
			new BackgroundTask(7, this).execute();
			break;
		case 14:
			break;
		case 15:
			// Opens the system battery saver settings screen.
			final Intent powerUsageIntent = new Intent("android.settings.BATTERY_SAVER_SETTINGS");
			DialogActionListener.this.dialog.startActivity(powerUsageIntent);
			break;
		default:
			// The disclosure read, the permission request follows.
			DialogActionListener.this.dialog.permissions.checkPermissions();
		}
	}
}
