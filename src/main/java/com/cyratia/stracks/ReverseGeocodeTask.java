/*
 * Looks up a street address for one coordinate pair in a background task. The first match is
 * handed through the dialog's handler as UiTask mode 3, which carries the address together with
 * this task and its addressView.
 */
package com.cyratia.stracks;

import android.location.Address;
import android.location.Geocoder;
import android.widget.TextView;

import app.stats.BackgroundTask;

import java.util.List;

final class ReverseGeocodeTask extends BackgroundTask {
	
	final sTracksDialog dialog;
	final double latitude;
	final double longitude;
	final TextView addressView;

	ReverseGeocodeTask(sTracksDialog parent, double lat, double lon, TextView view) {
		dialog = parent;
		latitude = lat;
		longitude = lon;
		addressView = view;
	}

	@Override
	public final void doWork() {
		Geocoder coder = new Geocoder(dialog.appContext);
		List<Address> addresses;
		try {
			// Asks for at most one result. An empty list posts nothing, and any exception from the
			// geocoder is only printed, so the view is left unchanged.
			addresses = coder.getFromLocation(latitude, longitude, 1);
			if (addresses.size()>0) {
				final Address address = addresses.get(0);
				dialog.handler.post(new UiTask(this, address, 3)); 
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
