package com.cyratia.stracks;

import android.content.DialogInterface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.widget.EditText;

import java.util.List;

/**
 * The place search's OK (kind 4): the name and the place are joined with a comma into one
 * geocoder query; the first match is added to the map as a waypoint under the name, and the map
 * moves there.
 */
final class ConfirmListener implements DialogInterface.OnClickListener
{
    public final int kind;
    final sTracksLayout owner;
    final EditText nameInput;
    final EditText locationInput;
    final Geocoder geocoder;

    ConfirmListener(sTracksLayout owner, EditText nameInput, EditText locationInput, Geocoder geocoder, int kind) {
        this.owner = owner;
        this.nameInput = nameInput;
        this.locationInput = locationInput;
        this.geocoder = geocoder;
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String name = nameInput.getText().toString();
        // The place follows the name after a comma, e.g. "Cafe" and "Berlin" give "Cafe,Berlin";
        // an empty place leaves "Cafe,".
        String query = name + "," + locationInput.getText().toString();
        try {
            // At most one match is asked for; null and an empty list both count as not found.
            List<Address> found = geocoder.getFromLocationName(query, 1);
            if (found == null || found.size() == 0) {
                owner.showStatus("Not found: " + query);
                return;
            }
            Location location = new Location("Geocoder");
            location.setLatitude(found.get(0).getLatitude());
            location.setLongitude(found.get(0).getLongitude());
            owner.mapOverlay.addPoi(name, location, false);
            owner.mapView.animateTo(location.getLatitude(), location.getLongitude(), 16, 0.0f);
        }
        catch (Exception e) {
            owner.showError(e.toString());
        }
    }
}
