/*
 * Looks up the street address for one latitude/longitude pair on a background worker and sends the
 * first match to the waypoint list's UI thread. doWork asks the platform Geocoder for at most one
 * address. If one comes back, it posts a UiUpdateRunnable carrying this task, the address and mode
 * 8 through the activity's handler, so the target TextView is only touched on the UI thread.
 */
package com.cyratia.activity;

import android.location.Address;
import android.location.Geocoder;
import android.widget.TextView;

import app.stats.BackgroundTask;

import java.util.List;

/***********************************************************************
 * 
 * [WorkerTask]: Lookup of the address for latitude, longitude.
 * Posts a UI update with the found address.
 *
 ***********************************************************************/
final class AddressLookupTask extends BackgroundTask {

	final WayPointListActivity activity;
	final double latitude,longitude;	// Location
	final TextView view;				// Target view on waypoint list
	
	// Constructor
	AddressLookupTask(WayPointListActivity activity,double latitude,double longitude,TextView view) {
		this.activity=activity;
		this.latitude=latitude;
		this.longitude=longitude;
		this.view=view;		
	}

	@Override
	public final void doWork() {
		Geocoder gc=new Geocoder(activity.currentActivity);
        List<Address> list;
        try {
            list=gc.getFromLocation(latitude,longitude,1);
            // An empty result posts nothing and leaves the view unchanged; lookup failures are
            // caught and only printed.
            if(list.size()>0) {
                Address address=list.get(0);
                activity.handler.post(new UiUpdateRunnable(this,address,8));
            }
        } catch(Exception exception) {
            exception.printStackTrace();
        }
	}
	
}
