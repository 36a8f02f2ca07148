/*
 * Click handler shared by toolbar buttons, with action picking the behaviour and the activity cast
 * to the type that action needs. Actions 0 to 7 drive a waypoint map screen: choosing a map
 * source, searching an address, centring on the waypoint or on home, zooming, closing, or
 * returning the map centre as the chosen waypoint. Any other action toggles a Bluetooth LE
 * connection on a BluetoothControlActivity.
 */
package com.cyratia.activity;

import android.app.Activity;
import android.content.Intent;
import android.location.Geocoder;
import android.location.Location;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.dialog.CustomDialogFragment;
import app.map.TileMapView;

import com.cyratia.stracks.R;

final class ToolbarClickListener implements View.OnClickListener {
	public final int action;
	final FragmentActivity activity;

	public ToolbarClickListener(final FragmentActivity activity, final int action) {
		this.action = action;
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		switch (action) {
		case 0: {
			final var popupMenu = new WayPointMapPopupMenu(((WayPointMapActivity) activity).activity);
			popupMenu.setTitle(((WayPointMapActivity) activity).title);
			// The popup height is half the screen width.
			popupMenu.setHeight(((WayPointMapActivity) activity).screenWidth / 2);
			popupMenu.setStyle(0);
			// List map sources up to the first excluded one ...
			for (int i = 0; i < 11; i++) {
				String item = TileMapView.MAP_NAMES[i];
				if (((WayPointMapActivity) activity).provider.equals("") ? item.startsWith("HERE") : item.startsWith("GMap")) break;
				popupMenu.addItem(item, 0, i);
			}
			popupMenu.show();
			popupMenu.setPosition(1, -10, 0);
			break;
		}
		case 1: {
			final var waypointActivity = (WayPointMapActivity) activity;
			final var dlg = new CustomDialogFragment(waypointActivity, waypointActivity.addressLabel);
			final var view_ = dlg.inflateView(R.layout.waypoint);
			TextView label = (TextView) view_.findViewById(R.id.label_1);
			label.setText(waypointActivity.streetLabel);
			final var nameEdit = (EditText) view_.findViewById(R.id.edit_1);
			// Both fields are filled with sample text, and the cursor is placed at 13, the length
			// of each text, so it sits at the end.
			nameEdit.setText("Stilfser Joch");
			nameEdit.setSelection(13);
			label = (TextView) view_.findViewById(R.id.label_2);
			label.setText(waypointActivity.cityLabel);
			final var locationEdit = (EditText) view_.findViewById(R.id.edit_2);
			locationEdit.setText("Stilfs, Italy");
			locationEdit.setSelection(13);
			final var geocoder = new Geocoder(waypointActivity);
			// The search listener is given both fields and the geocoder; cancelling goes to
			// ActionDialogListener with action 2.
			dlg.setPositiveButton(waypointActivity.searchLabel, new TrackDialogClickListener2(waypointActivity, nameEdit, locationEdit, geocoder, 5));
			dlg.setNegativeButton(waypointActivity.cancelLabel, new ActionDialogListener(2, waypointActivity));
			dlg.showDialog(false);
			break;
		}
		case 2: {
			final var waypointActivity = (WayPointMapActivity) activity;
			// Case 2 centres on the waypoint (mapCenter), case 5 on home; both do nothing while the
			// location is null.
			final var currentLocation = waypointActivity.mapCenter;
			if (currentLocation != null) waypointActivity.overlay.moveToLocation(currentLocation, true);
			break;
		}
		case 3:
			((WayPointMapActivity) activity).mapView.zoomOut();
			break;
		case 4:
			((WayPointMapActivity) activity).mapView.zoomIn();
			break;
		case 5: {
			final var waypointActivity = (WayPointMapActivity) activity;
			final var currentLocation = waypointActivity.homeLocation;
			if (currentLocation != null) waypointActivity.overlay.moveToLocation(currentLocation, true);
			break;
		}
		case 6:
			((WayPointMapActivity) activity).finish();
			break;
		case 7: {
			final var resultIntent = new Intent();
			final var waypointActivity = (WayPointMapActivity) activity;
			final var mapOverlay = waypointActivity.overlay;
			// Create location from the map position ...
			final var location = new Location("map");
			location.setLatitude(mapOverlay.centerLat);
			location.setLongitude(mapOverlay.centerLon);
			location.setAltitude(mapOverlay.altitude);
			// Return result intent ...
			resultIntent.putExtra("waypoint_latitude", location.getLatitude());
			resultIntent.putExtra("waypoint_longitude", location.getLongitude());
			resultIntent.putExtra("waypoint_altitude", location.getAltitude());
			resultIntent.putExtra("waypoint_name", ((WayPointMapActivity) activity).waypointName);
			// The result also carries the waypoint name and a selected flag, and the activity
			// finishes with RESULT_OK.
			resultIntent.putExtra("waypoint_selected", true);
			waypointActivity.setResult(Activity.RESULT_OK, resultIntent);
			((WayPointMapActivity) activity).finish();
			break;
		}
		default: {
			// Toggle connection state ...
			final var control = (BluetoothControlActivity) activity;
			// Connecting uses the stored device address with a second argument of 0.
			if (control.connected) control.leService.disconnect();
			else control.leService.connect(control.deviceAddress, 0);
			break;
		}
		}
	}
}
