/*
 * Answers clicks in the dialogs of a TrackListActivity. Kind 0, built by the first constructor,
 * handles a one-track menu. Its item positions mean different actions for the trash folder entry,
 * the trash, the sTracks and Strava listings and the local track list, and each action either runs
 * at once or opens a follow-up dialog wired to further listeners. Kind 1, built by the second
 * constructor, gathers the tracks whose checkboxes are ticked and uploads or downloads them,
 * depending on the current directory and the service label.
 */
package com.cyratia.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.dialog.CustomDialogFragment;

import com.cyratia.stracks.sTracksRoot;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

final class TrackDialogListener implements DialogInterface.OnClickListener {
	final TrackListActivity activity;
	final Serializable target; // file or list of files
	final String label; // track info or service name
	/**
	 * In kind 0 this is the track's position in trackStatus; in kind 1 it is the number of
	 * checkboxes to scan.
	 */
	final int index;
	final Object dialog; // dialog or checkbox array
	public final int kind;
	/**
	 * Kind 0 form: dialog is the menu that is closed once an item is handled.
	 */
	public TrackDialogListener(TrackListActivity activity, File target, String label, int index, CustomDialogFragment dialog) {
		this.kind = 0;
		this.activity=activity;
		this.target=target;
		this.label=label;
		this.index=index;
		this.dialog=dialog;
	}
	public TrackDialogListener(TrackListActivity activity, ArrayList targets, int index, CheckBox[] cks, String label) {
		this.kind = 1;
		this.activity=activity;
		this.target=targets;
		this.label=label;
		this.index=index;
		this.dialog=cks;
	}
	@Override
	public final void onClick(DialogInterface dialogInterface, int which) {
		switch (this.kind) {
		case 0:
			{
				TrackListActivity activity=this.activity;
				File target=(File) this.target;
				String label=this.label;
				int index=this.index;
				// The current track gets no actions; its menu is only closed.
				if (target.getName().equals(activity.currentTrackName)) {
					((CustomDialogFragment) dialog).dismiss();
					return;
				}
				// The trash folder entry itself gets a reduced menu (trashMenu): 0 restores all, 1
				// empties the trash.
				if (target.isDirectory() && target.equals(activity.trashDir)) {
					switch (which) {
					case 0:
						activity.confirmRestoreAll(target);
						break;
					case 1:
						activity.confirmTrashAll(target);
					}
					activity.refreshList(0, false);
					((CustomDialogFragment) dialog).dismiss();
					return;
				}
				// Directories are compared by reference, so currentDir must be the same File
				// object as trashDir, serverDir or stravaDir for these menus to apply.
				if (activity.currentDir == activity.trashDir) {
					switch (which) {
					case 0:
						activity.showTrackDetails(target, "");
						break;
					case 1:
						activity.confirmMoveTrack(target, activity.trackDir, activity.restoreLabel);
						break;
					case 2:
						// A null destination goes with the permanent-delete label.
						activity.confirmMoveTrack(target, null, activity.deletePermanentlyLabel);
						break;
					case 3:
						activity.openFileViewer(target);
					}
					activity.refreshList(0, false);
					((CustomDialogFragment) dialog).dismiss();
					return;
				}
				if (activity.currentDir == activity.serverDir) {
					switch (which) {
					case 0:
						// Server entries are described by their label text, so no file is passed
						// for details.
						activity.showTrackDetails(null, label);
						break;

					case 1:
						ArrayList fileList = new ArrayList();
						fileList.add(target);
						// A one-item list lets a single track use the same download path as a
						// multi-selection.
						activity.downloadTracks(fileList, "sTracks");
						break;

					case 2:
						activity.confirmDeleteTrack(target, "sTracks");
						break;
					}
					((CustomDialogFragment) dialog).dismiss();
					return;
				}
				if (activity.currentDir == activity.stravaDir) {
					switch (which) {
					case 0:
						activity.showTrackDetails(null, label);
						break;

					case 1:
						ArrayList fileList = new ArrayList();
						fileList.add(target);
						activity.downloadTracks(fileList, "Strava");
						break;

					case 2:
						activity.confirmDeleteTrack(target, "Strava");
						break;
					}
					((CustomDialogFragment) dialog).dismiss();
					return;
				}

				if (activity.coursesMode) { // menu items are numbered from 10 in courses mode
					// Courses mode thus offers load, details, edit, export, delete, viewer and
					// upload at 0 to 6. For example, which 3 becomes 13 and opens export, and
					// cases 2 and 7 can only be reached outside courses mode.
					which += 10;
				}
				// Every local menu action below ends with the menu dialog being closed, also when
				// export is refused.
				switch (which) {
				case 0:
				case 16:
					// The upload state of this track, taken by its menu index; states 2 and 3
					// uncheck and disable the Strava box.
					int status = activity.trackStatus[index];
					File file = target;
					String statusLabel = activity.trackDisplayName(file);
					CustomDialogFragment dialog3=new CustomDialogFragment(activity, activity.uploadLabel);
					dialog3.setMessage(statusLabel);
					LinearLayout boxLayout = new LinearLayout(activity);
					boxLayout.setPadding(8 * activity.displayDensity, 10 * activity.displayDensity, 10 * activity.displayDensity, 10 * activity.displayDensity);
					boxLayout.setOrientation(LinearLayout.VERTICAL);
					// The sTracks box is always created but shown only when a user name is set;
					// both boxes go to the OK listener either way.
					TextView stracksBox=dialog3.createCheckBox();
					if (!activity.stracksUser.equals("")) {
						stracksBox.setText(" sTracks (" + activity.stracksUser + ")");
						boxLayout.addView(stracksBox);
					}
					CheckBox stravaBox=dialog3.createCheckBox();
					// Strava is offered when a token exists or when no sTracks user is set, so at
					// least one box is always shown.
					if (!activity.stravaAccessToken.equals("") || activity.stracksUser.equals("")) {
						stravaBox.setText(" Strava (" + activity.stravaUser + ")");
						if (status == 2 || status == 3) {
							stravaBox.setChecked(false);
							stravaBox.setEnabled(false);
							stravaBox.setText(" Strava (" + activity.uploadedLabel + ")");
						} else {
							stravaBox.setChecked(true);
						}
						boxLayout.addView(stravaBox);
					}
					dialog3.wrapView(boxLayout);
					dialog3.setPositiveButton(activity.okLabel, new TrackDialogClickListener2(activity, stracksBox, target, stravaBox, 0));
					dialog3.setNegativeButton(activity.cancelLabel, new TrackDialogClickListener(activity, 4));
					dialog3.showDialog(false);
					break;

				case 1:
				case 10:
					String loadTitle = activity.coursesMode?activity.loadCourseLabel:activity.loadCourseAsLabel;
					final CustomDialogFragment dialog2=new CustomDialogFragment(activity);
					dialog2.setTitle(loadTitle);
					File f=target;
					String name=activity.trackDisplayName(f);
					dialog2.setMessage(name);
					LinearLayout nameLayout = new LinearLayout(activity);
					nameLayout.setPadding(10 * activity.displayDensity, 5 * activity.displayDensity, 10 * activity.displayDensity, 10 * activity.displayDensity);
					nameLayout.setOrientation(LinearLayout.VERTICAL);
					int courseCount = 0;
					// Only .trk files are counted, so the proposed name is one past the existing
					// courses: with three courses it becomes courseLabel-4.
					for (File f2 : activity.coursesDir.listFiles()) {
						if (f2.getName().endsWith(".trk")) {
							courseCount++;
						}
					}
					String numStr = Integer.toString(courseCount + 1);
					String fileName = activity.courseLabel + "-" + numStr;

					TextView tv = dialog2.createTextView();
					tv.setText(" ");
					tv.setTextSize(20);
					EditText editText = dialog2.createEditText();
					editText.setText(fileName);
					editText.setTextSize(20);
					// The name field is shown only when loading a track as a course; in courses
					// mode editText is still passed on but not displayed.
					if (!activity.coursesMode) {
						LinearLayout fileNameLayout = new LinearLayout(activity);
						fileNameLayout.addView(tv);
						fileNameLayout.addView(editText);
						// The layout params exist only after editText is added to fileNameLayout,
						// so this read must follow addView; weight 1 lets the field fill the row's
						// free width.
						LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) editText
								.getLayoutParams();
						param.weight = 1.0f;
						nameLayout.addView(fileNameLayout);
					}
					final CheckBox reverseCheckBox = dialog2.createCheckBox();

					reverseCheckBox.setText("  " + activity.reverseLabel);
					reverseCheckBox.setChecked(false);
					nameLayout.addView(reverseCheckBox);
					dialog2.wrapView(nameLayout);
					dialog2.setPositiveButton(activity.okLabel,
							new FileDialogClickListener(activity, 
									target, editText, dialog2, reverseCheckBox));
					dialog2.setNegativeButton(activity.cancelLabel, 
							new ActionClickListener(activity, dialog2, 0));
					dialog2.showDialog(false);
					break;

				case 2:
					File loadFile=target;
					final String loadFileName = activity.trackDisplayName(loadFile);
					CustomDialogFragment dialog4=new CustomDialogFragment(activity, loadFileName);
					dialog4.setMessage(activity.loadTrackLabel);
					// Loading asks for confirmation first and leaves the load to
					// TrackDialogClickListener3.
					dialog4.setPositiveButton(activity.okLabel, new TrackDialogClickListener3(activity, target, 0));
					dialog4.setNegativeButton(activity.cancelLabel, new TrackDialogClickListener(activity, 6));
					dialog4.showDialog(false);
					break;

				case 3:
				case 11:
					activity.showTrackDetails(target, "");
					break;

				case 4:
				case 12:
					activity.editTrack(target, null);
					break;

				case 5:
				case 13:
					File exportDir=activity.exportDir;
					String fn = target.getName().replace(".trk", "").replace(".gpx", "");
					// Outside the full version, export is refused with a message; fn, the name
					// without .trk or .gpx, only titles that message.
					if (!sTracksRoot.fullVersion) {
						activity.showMessage("Export " + fn, activity.fullVersionMessage);
						break;
					}
					String targetName=target.getName();
					// Only a .trk suffix is replaced, so a .gpx track keeps its name for the GPX
					// export, and the FIT name takes a .fit suffix.
					String gpxFileName = targetName.replace(".trk", ".gpx");
					File gpxFile = new File(exportDir, gpxFileName);
					String fitFileName = targetName.replace(".trk", ".fit").replace(".gpx", ".fit");
					final File fitFile = new File(exportDir, fitFileName);
					final CustomDialogFragment dialog5=new CustomDialogFragment(activity, activity.trackDisplayName(target));
					TextView exportTitle=dialog5.createTextView();
					int px = 5 * activity.displayDensity;
					exportTitle.setPadding(0, 0, px, px);
					exportTitle.setTextSize(20);
					exportTitle.setText(activity.exportLabel);

					RadioGroup radioGroup1 = new RadioGroup(activity);

					RadioButton radio1=dialog5.createRadioButton();
					radio1.setText(" " + activity.shareLabel);
					// Fixed ids tell the choices apart: 8001 share and 8002 store, 9001 FIT and
					// 9002 GPX.
					radio1.setId(8001);
					radioGroup1.addView(radio1);

					RadioButton radio2=dialog5.createRadioButton();
					radio2.setText(" " + activity.storeLabel);
					radio2.setId(8002);
					radioGroup1.addView(radio2);
					radioGroup1.check(8001);  // by default
					TextView formatTitle=dialog5.createTextView();
					px = 5 * activity.displayDensity;
					formatTitle.setPadding(0, 10 * activity.displayDensity, px, px);
					formatTitle.setTextSize(19);
					formatTitle.setText("Format");
					RadioGroup radioGroup2 = new RadioGroup(activity);
					RadioButton radio3=dialog5.createRadioButton();
					radio3.setText(" FIT");
					radio3.setId(9001);
					radioGroup2.addView(radio3);
					RadioButton radio4=dialog5.createRadioButton();
					radio4.setText(" GPX");
					radio4.setId(9002);
					radioGroup2.addView(radio4);
					radioGroup2.check(9001);  // by default
					LinearLayout exportLayout = new LinearLayout(activity);
					px = 8 * activity.displayDensity;
					exportLayout.setPadding(px, 10 * activity.displayDensity, 0, px);
					exportLayout.setOrientation(LinearLayout.VERTICAL);
					exportLayout.addView(exportTitle);
					exportLayout.addView(radioGroup1);
					exportLayout.addView(formatTitle);
					exportLayout.addView(radioGroup2);
					dialog5.wrapView(exportLayout);
					// Both file names and both files are passed on, and the choice between them is
					// left to the listener holding the two radio groups.
					dialog5.setPositiveButton(activity.okLabel, new ExportClickListener(activity, radioGroup1, radioGroup2, 
							fitFileName, gpxFileName, target, fitFile, gpxFile, dialog5));
					dialog5.setNegativeButton(activity.cancelLabel, new ActionClickListener(activity, dialog5, 1));
					dialog5.showDialog(false);
					break;

				case 6:
				case 14:
					File deleteFile=target;
					String deleteMessage=activity.deleteTrackLabel;
					// Deleting from the track list asks to move the track to trashDir.
					activity.confirmMoveTrack(deleteFile, activity.trashDir, deleteMessage);
					break;

				case 7:
					// Returns the track's path with a play flag to the calling activity and closes
					// the list.
					Intent data = new Intent();
					data.putExtra("extra_file_path", target.getAbsolutePath());
					data.putExtra("extra_play", "1");
					activity.setResult(Activity.RESULT_OK, data);
					activity.finish();
					break;

				case 8:
				case 15:
					File f3=target;
					activity.openFileViewer(f3);
					break;

				}
				((CustomDialogFragment) dialog).dismiss();
			}
			break;
		default:
			((ArrayList) this.target).size();
			ArrayList fileList = new ArrayList();
			// Checkbox j stands for entry j of the target list, so both must keep the same order;
			// only the first index entries are scanned.
			for (int j = 0; j < this.index; j++) {
				if (((CheckBox[]) this.dialog)[j].isChecked()) {
					fileList.add(((ArrayList) this.target).get(j));
				}
			}
			// With nothing ticked, no action is taken.
			if (fileList.size() != 0) {
				if (this.activity.currentDir == this.activity.trackDir) {
					// The label names the service; from the track folder, sTracks gets every
					// ticked track in one call.
					if (this.label.equals("sTracks")) {
						// multiple tracks to sTracks 
						this.activity.uploadTracks(fileList, false, false);
					}
					if (this.label.equals("Strava")) {
						// first checked track to Strava
						File file = (File) fileList.get(0);
						String name = this.activity.trackDisplayName(file);
						this.activity.stravaUpload(file, name, "", "fit", false);
					}
				}
				if (this.activity.currentDir == this.activity.serverDir) {
					// download all checked from sTracks
					this.activity.downloadTracks(fileList, "sTracks");
				}
				if (this.activity.currentDir ==  this.activity.stravaDir) {
					// download all checked from Strava
					this.activity.downloadTracks(fileList, "Strava");
				}
			}
		}
	}
}
