/*
 * Applies the track list's clean-up filter when its dialog is confirmed. Every listed track except
 * the current one is tested against the ticked criteria in order: all, size, distance, then age. A
 * match on any one of them selects the track. The selection goes to a confirmation that moves the
 * tracks to the trash or, while the trash is shown, to one with no destination under the
 * permanent-delete label.
 */
package com.cyratia.activity;

import android.content.DialogInterface;
import android.location.Location;
import android.widget.CheckBox;

import com.cyratia.widgets.IntegerPicker;

import dalvofen.TrackReader;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;

final class TrackFilterListener implements DialogInterface.OnClickListener {
	final TrackListActivity activity;
	final IntegerPicker sizePicker, distancePicker, agePicker;
	final CheckBox allBox, sizeBox, distanceBox, ageBox;
	TrackFilterListener(TrackListActivity activity, IntegerPicker sizePicker, IntegerPicker distancePicker, IntegerPicker agePicker, CheckBox allBox, CheckBox sizeBox, CheckBox distanceBox, 
			CheckBox ageBox) {
		this.activity=activity;
		this.sizePicker=sizePicker;
		this.distancePicker=distancePicker;
		this.agePicker=agePicker;
		this.allBox=allBox;
		this.sizeBox=sizeBox;
		this.distanceBox=distanceBox;
		this.ageBox=ageBox;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		int sizeLimit = sizePicker.getValue() * 1024; // bytes
		int distLimit = distancePicker.getValue() * 1000; // meters
		// The 1000L makes the product long, so day counts that would overflow int still work: 30
		// days gives 2,592,000,000 ms, above the int maximum.
		long ageLimit = agePicker.getValue() * 1000L * 3600 * 24; // milliseconds
		ArrayList aTracksToDelete = new ArrayList();
		for (int i = 0; i < activity.fileList.size(); i++) {
			File trackFile = (File) activity.fileList.get(i);
			if (!trackFile.getName().equals(this.activity.currentTrackName)) {
				// All is checked first, then the file length, so small files are selected without
				// parsing the track.
				if (allBox.isChecked()) {
					aTracksToDelete.add(trackFile);
				} else if (sizeBox.isChecked() && trackFile.length() < sizeLimit) {
					aTracksToDelete.add(trackFile);
				} else {
					// Kind 2 routes the reader's log messages to this activity's logMessage.
					TrackReader analyzer = new TrackAnalysisTask(this, trackFile, 2);
					analyzer.read();
					if (distanceBox.isChecked() && analyzer.getDistance() < distLimit) {
						aTracksToDelete.add(trackFile);
					} else {
						if (ageBox.isChecked()) {
							Location start = analyzer.getFirstLocation();
							// getFirstLocation may be null for a track without points; such a track
							// is skipped here.
							if (start != null) {
								Date trackDate = new Date(start.getTime());
								GregorianCalendar cal = new GregorianCalendar();
								Date nowDate = cal.getTime();
								// The age is the current time minus the time of the first point,
								// in milliseconds.
								long timeDiff = nowDate.getTime() - trackDate.getTime();
								if (timeDiff > ageLimit) {
									aTracksToDelete.add(trackFile);
								}
							}
						}
					}
				}
			}
		}
		if (aTracksToDelete.size() > 0) {
			if (activity.currentDir != activity.trashDir) {
				activity.confirmMoveTracks(aTracksToDelete, activity.trashDir, activity.deleteLabel);
			} else {
				activity.confirmMoveTracks(aTracksToDelete, null, activity.deletePermanentlyLabel);
			}
		}
		dialog.dismiss();
	}
}
