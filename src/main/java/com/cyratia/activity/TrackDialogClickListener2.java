package com.cyratia.activity;

import android.content.DialogInterface;
import android.location.Address;
import android.location.Geocoder;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.dialog.CustomDialogFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Shared dialog click handler; kind decides how the three untyped fields are cast, so each kind
 * must be built with matching objects.
 */
final class TrackDialogClickListener2 implements DialogInterface.OnClickListener {
	public final int kind;
	final FragmentActivity activity;
	final Object primary;
	final Object secondary;
	final Object extra;

	public TrackDialogClickListener2(FragmentActivity activity, Object primary, Object secondary, Object extra, int kind) {
		this.kind = kind;
		this.activity = activity;
		this.primary = primary;
		this.secondary = secondary;
		this.extra = extra;
	}

	/**
	 * This overload stores its arguments in a different order; the File goes into extra.
	 */
	public TrackDialogClickListener2(TrackListActivity activity, Object primary, File extra, Object secondary, int kind) {
		this.kind = kind;
		this.activity = activity;
		this.primary = primary;
		this.extra = extra;
		this.secondary = secondary;
	}

	@Override
	@SuppressWarnings("unchecked")
	public final void onClick(DialogInterface dialog, int which) {
		switch(this.kind)
		{
			case 0:
				// First checkbox set uploads the single file to sTracks, passing the second
				// checkbox as a flag; only when it is unset does the second checkbox start the
				// Strava dialog.
				if(((CheckBox)this.primary).isChecked()) {
					TrackListActivity trackList = (TrackListActivity)this.activity;
					File file = (File)this.extra;
					boolean checked = ((CheckBox)this.secondary).isChecked();
					ArrayList list = new ArrayList();
					list.add(file);
					trackList.uploadTracks(list, checked, false); 
				} else if(((CheckBox)this.secondary).isChecked()) {
					TrackListActivity trackList = (TrackListActivity)this.activity;
					File file = (File)this.extra;
					if(trackList.checkStravaLogin(true) && trackList.requireStravaAccess("Upload")) {
						String trackName = trackList.trackDisplayName(file);
						// stored text has the form "name:description"
						String description = new LogMessageListener(trackList, file, 3).getDescription();
						String name;
						int index;
						// Text before the first colon becomes the name and the rest the
						// description; with no colon or no text the display name is used and the
						// description stays as read.
						if(description != null && (index = description.indexOf(":")) != -1) {
							name = description.substring(0, index);
							description = description.substring(index + 1);
						} else {
							name = trackName; }
						CustomDialogFragment uploadDialog = new CustomDialogFragment(trackList, "Strava Upload");
						View view = uploadDialog.inflateContent(2131296285);
						((TextView)view.findViewById(2131165615)).setText(trackName);
						EditText nameEdit = (EditText)view.findViewById(2131165472);
						nameEdit.setText(name);
						nameEdit.setSelection(name.length());
						nameEdit.requestFocus();
						EditText descriptionEdit = (EditText)view.findViewById(2131165332);
						descriptionEdit.setText(description);
						RadioGroup formatGroup = (RadioGroup)view.findViewById(2131165368);
						RadioButton fitButton = (RadioButton)view.findViewById(2131165366);
						uploadDialog.applyStyle(fitButton);
						fitButton.setText("  FIT");
						// The FIT and GPX buttons get ids 1000 and 1001 because
						// UploadDialogClickListener checks for 1000.
						fitButton.setId(1000);
						RadioButton gpxButton = (RadioButton)view.findViewById(2131165367);
						uploadDialog.applyStyle(gpxButton);
						gpxButton.setText("  GPX");
						gpxButton.setId(1001);
						formatGroup.check(1000);
						uploadDialog.setPositiveButton(trackList.okLabel, new UploadDialogClickListener(trackList, formatGroup, nameEdit, descriptionEdit, file));
						uploadDialog.setNegativeButton(trackList.cancelLabel, new FinishOnClickListener(trackList));
						uploadDialog.showDialog(false);
					}
				}
				break;
			case 1:
				((EditText)this.primary).setText(((String[])this.secondary)[which]);
				((TrackListActivity)this.activity).refreshList(0, false);
				((CustomDialogFragment)this.extra).close();
				break;
			case 2:
				// A null primary means no deletion happens; the list is refreshed and the dialog
				// closed either way.
				if((String)this.primary != null) {
					((File)this.extra).delete();
					((TrackListActivity)this.activity).selectedTrack = null; }
				((TrackListActivity)this.activity).refreshList(0, false);
				((CustomDialogFragment)this.secondary).close();
				break;
			case 3:
				// The move happens only with non-empty text; otherwise the dialog stays open.
				if(!((TextView)this.primary).getText().toString().equals("")) {					
					TrackListActivity.moveFile((File)this.extra, ((TrackListActivity)this.activity).trackDir);
					((TrackListActivity)this.activity).refreshList(0, false);
					((CustomDialogFragment)this.secondary).close(); }
				break;
			case 4:
				// Item 0 opens the sTracks sync list, item 1 the Strava list; the dialog closes
				// for any choice.
				if(which == 0) {
					((TrackListActivity)this.activity).showSyncDialog((ArrayList)this.primary, "sTracks"); }
				if(which == 1) {
					((TrackListActivity)this.activity).showSyncDialog((ArrayList)this.secondary, "Strava"); }
				((CustomDialogFragment)this.extra).close();
				break;
			default:
				// The two fields are joined with a comma into one geocoder query, and only the
				// first match is used.
				String addressLine = ((EditText)this.primary).getText().toString();
				addressLine = addressLine + ",";
				addressLine = addressLine + ((EditText)this.secondary).getText().toString();
				try {
					List<Address> returnedAddress = ((Geocoder)this.extra).getFromLocationName(addressLine, 1);
					if(returnedAddress.size() > 0) {
						android.location.Address address = returnedAddress.get(0);
						double lat = address.getLatitude();
						double lon = address.getLongitude();
						((WayPointMapActivity)this.activity).wayPoint.setPosition(lat, lon, true);
						double elevation = 0.0;
						// Without an elevation model the waypoint altitude is set to 0.
						if(((WayPointMapActivity)this.activity).elevationModel != null) {
							elevation = ((WayPointMapActivity)this.activity).elevationModel.getElevation(lat, lon); }
						((WayPointMapActivity)this.activity).wayPoint.altitude = elevation;

						((WayPointMapActivity)this.activity).mapView.postInvalidate();
						((WayPointMapActivity)this.activity).infoView.setText(((WayPointMapActivity)this.activity).infoText);} }
				catch(Exception exception) {
					exception.printStackTrace(); }
				break;
		}
	}
}
