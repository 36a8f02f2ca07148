/*
 * Applies the choice made in a settings or action dialog to the sTracksDialog activity, picked by
 * a kind fixed at construction. The types of view and target depend on the kind. Settings kinds
 * turn checked radio button ids into indices by subtracting the id the group starts at, then
 * refresh the layout and save the configuration. Kind 3 starts a recording, and the remaining kind
 * launches the camera for a waypoint photo.
 */
package com.cyratia.stracks;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;

import androidx.core.content.FileProvider;

import app.dialog.CustomDialogFragment;

import java.io.File;

final class DialogChoiceListener implements DialogInterface.OnClickListener
{
	final sTracksDialog dialog;
	final View view;
	final Object target;
	public final int kind;

	public DialogChoiceListener(sTracksDialog dialog, View view, Object target, int kind) {
		this.kind = kind;
		this.dialog = dialog;
		this.view = view;
		this.target = target;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int i) {
		switch (this.kind) {
		case 0:
			((sTracksConfig) this.dialog).dialogStyle = ((RadioGroup)DialogChoiceListener.this.view).getCheckedRadioButtonId() - 3000;
			((sTracksConfig) this.dialog).menu_style  = ((RadioGroup)target).getCheckedRadioButtonId() - 4000;
			// Setting the static default theme makes dialogs opened later use the new style; the
			// layout is refreshed both before and after saving.
			CustomDialogFragment.defaultTheme = ((sTracksConfig) this.dialog).dialogStyle;
			((sTracksConfig) this.dialog).refreshLayout();
			((sTracksConfig) this.dialog).saveConfig(true);
			((sTracksConfig) this.dialog).refreshLayout();
			break;
		case 1:
			// Unit ids start at 2000. A value of 0 keeps the charts at scale 1.0, and any other
			// value switches them to miles and feet, at 0.621371192 per kilometer and 3.280839895
			// per meter.
			int sel = ((RadioGroup)DialogChoiceListener.this.view).getCheckedRadioButtonId() - 2000;
			if ((((sTracksConfig) this.dialog).unitSystem = sel) == 0) {
				((sTracksConfig) this.dialog).altitudeChart.setXScale(1.0);
				((sTracksConfig) this.dialog).altitudeChart.setYScale(1.0);
				((sTracksConfig) this.dialog).speedChart.setXScale(1.0);
				((sTracksConfig) this.dialog).speedChart.setYScale(1.0);
				((sTracksInit) this.dialog).cadenceChart.setXScale(1.0);
				((sTracksInit) this.dialog).cadenceChart.setYScale(1.0);
			}
			else {
				// kilometers to miles, meters to feet
				((sTracksConfig) this.dialog).altitudeChart.setXScale(0.621371192);
				((sTracksConfig) this.dialog).altitudeChart.setYScale(3.280839895);
				((sTracksConfig) this.dialog).speedChart.setXScale(0.621371192);
				((sTracksConfig) this.dialog).speedChart.setYScale(0.621371192);
				((sTracksInit) this.dialog).cadenceChart.setXScale(0.621371192);
				((sTracksInit) this.dialog).cadenceChart.setYScale(1.0);
			}
			((sTracksConfig) this.dialog).unitOptionChecked = ((CheckBox)target).isChecked();
			((sTracksConfig) this.dialog).refreshLayout();
			((sTracksConfig) this.dialog).saveConfig(true);
			break;
		case 2:
			((EditText)DialogChoiceListener.this.view).setText(((String[])target)[i]);
			dialog.dismiss();
			break;
		case 3:
			DialogChoiceListener.this.dialog.sendServiceCommand("gps", "disable", null);
			// A checked id of 1 forces speed 0; otherwise the typed speed is parsed, with the
			// current speed passed as the fallback.
			if (((RadioGroup)DialogChoiceListener.this.view).getCheckedRadioButtonId() == 1) {
				DialogChoiceListener.this.dialog.simulationSpeed = 0.0f;
			}
			else {
				DialogChoiceListener.this.dialog.simulationSpeed = DialogChoiceListener.this.dialog.parseFloatInput(((EditText)target).getText(), DialogChoiceListener.this.dialog.simulationSpeed);
			}
			DialogChoiceListener.this.dialog.trackingState = 1;
			DialogChoiceListener.this.dialog.resumeFile = null;
			DialogChoiceListener.this.dialog.startMode = 1;
			DialogChoiceListener.this.dialog.startRecording();
			dialog.dismiss();
			break;
		default:
			DialogChoiceListener.this.dialog.logMessage("Start Camera");
			((EditText)DialogChoiceListener.this.view).getText().toString();
			final Intent takePictureIntent   = new Intent("android.media.action.IMAGE_CAPTURE");
			// Every photo goes to the same waypoint.jpg in photosDir, shared through the
			// FileProvider authority, and the result comes back with request code 9000.
			final File picFile               = new File(DialogChoiceListener.this.dialog.photosDir, "waypoint.jpg");
			takePictureIntent.putExtra("output", FileProvider.getUriForFile(DialogChoiceListener.this.dialog.appContext, DialogChoiceListener.this.dialog.fileAuthority, picFile));
			takePictureIntent.addFlags(1);
			DialogChoiceListener.this.dialog.startActivityForResult(takePictureIntent, 9000);
			((CustomDialogFragment)this.target).dismiss();
		}
	}
}
