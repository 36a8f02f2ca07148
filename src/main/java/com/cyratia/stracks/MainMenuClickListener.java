/*
 * Single click handler for the main screen's map and page controls, with the action chosen by
 * kind. Most kinds act directly on the owning layout's mapView, fields or helpers. A few build a
 * dialog or popup on the spot (zoom slider, place search, layer list) and pass later input to
 * their own listeners. The locked and editMode flags gate the three page buttons: locked they do
 * nothing, in edit mode they change the current page's layout, otherwise they forward to
 * onButtonClicked with 0, 1 or 2.
 */
package com.cyratia.stracks;

import android.location.Geocoder;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.dialog.CustomDialogFragment;
import app.dialog.DialogCallback;
import app.map.TileMapView;
import app.util.ProtocolCodes;

final class MainMenuClickListener implements View.OnClickListener {
    public final int kind;
    final sTracksLayout owner;

    public MainMenuClickListener(sTracksActivity sTracksActivity, int kind) {
        this.kind = kind;
        this.owner = sTracksActivity;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
        case 0:
            // While radar is shown, this button toggles radar playback instead of opening the zoom
            // dialog.
            if (owner.mapView.isShowingRadar()) {
                if (owner.mapView.isRadarRewinding()) {
                    owner.mapView.stopRadarPlayback();
                } else {
                    owner.mapView.startRadarPlayback();
                }
            } else {
                CustomDialogFragment builder = new CustomDialogFragment(owner);
                final TextView zoomView = builder.newTextView();
                final int zoom = owner.mapView.getZoom();
                final int maxZoom = owner.mapView.getMaxZoom();
                zoomView.setTextSize(19.0f);
                zoomView.setText(owner.formatSafe("Zoom Level  %d", Integer.valueOf(zoom)));
                final SeekBar slider = builder.newSeekBar();
                // The slider works in tenths of a zoom level: with max zoom 18 and zoom 12, the
                // range is 0 to 180 and the thumb starts at 120. Changes go to ZoomSeekListener
                // with kind 2.
                slider.setMax(maxZoom * 10);
                slider.setProgress(zoom * 10);
                slider.setOnSeekBarChangeListener(new ZoomSeekListener(owner, builder, zoomView, 2));
                // dp is dpToPx(1.0f), the unit that scales the padding and margins below.
                int dp = owner.dpToPx(1.0f);
                LinearLayout layout = new LinearLayout(owner);
                layout.setOrientation(LinearLayout.VERTICAL);
                layout.setPadding(dp * 10, dp * 7, dp * 10, dp * 10);
                layout.addView(zoomView);
                layout.addView(slider);
                owner.setSeekBarMargins(slider, 0, dp * 3, 0, dp * 5);
                builder.wrapView(layout);
                builder.showDialog(false);
            }
            return;
        case 1:
            // Cases 1 and 2 open an attribution page: the radar page while radar is shown,
            // otherwise only when the layer name starts with the matching prefix. With any other
            // layer the click does nothing.
            if (owner.mapView.isShowingRadar()) {
                owner.openUrl("https://rainviewer.com");
            } else if (owner.mapLayerName.startsWith("OSM")) {
                owner.openUrl("https://www.openstreetmap.org/copyright");
            }
            return;
        case 2:
            if (owner.mapView.isShowingRadar()) {
                owner.openUrl("https://rainviewer.com");
            } else if (owner.mapLayerName.startsWith("HERE")) {
                owner.openUrl("https://legal.here.com/us-en/terms");
            }
            return;
        case 3:
            // Steps the elevation source through -1, 0, 1, 2 and then wraps back to -1.
            int rv = owner.elevationSource + 1;
            owner.elevationSource = rv;
            if (rv == 3) {
                owner.elevationSource = -1;
            }
            owner.refreshLayout();
            return;
        case 4:
            // Kinds 4 to 11 come in pairs: even kinds call adjustChartWidth(0f) and odd kinds call
            // adjustChartWidth(1.5f).
            owner.adjustChartWidth(0f);
            return;
        case 5:
            owner.adjustChartWidth(1.5f);
            return;
        case 6:
            owner.adjustChartWidth(0f);
            return;
        case 7:
            owner.adjustChartWidth(1.5f);
            return;
        case 8:
            owner.adjustChartWidth(0f);
            return;
        case 9:
            owner.adjustChartWidth(1.5f);
            return;
        case 10:
            owner.adjustChartWidth(0f);
            return;
        case 11:
            owner.adjustChartWidth(1.5f);
            return;
        case 12:
            // Steps the satellite system through 0, 3, 5, 6 and back to 0; the values 1, 2 and 4 are
            // never kept.
            owner.satelliteSystem++;
            // From 6 the increment gives 7, which the modulo wraps to 0. From 0 it gives 1,
            // replaced by 3, and from 3 it gives 4, replaced by 5.
            owner.satelliteSystem %= 7;
            if (owner.satelliteSystem == 1) owner.satelliteSystem = 3;
            if (owner.satelliteSystem == 4) owner.satelliteSystem = 5;
            return;
        case 13:
            if (!owner.locked) {
                int min;
                if (owner.editMode) {
                    // In edit mode, minus lowers the current page's layout type down to a floor of
                    // 1 on pages 0 to 2 and 0 on later pages, then lays out that page's fields
                    // again.
                    if (owner.currentPage > 2) {
                        min = 0;
                    } else {
                        min = 1;
                    }
                    if (owner.layoutTypes[owner.currentPage] > min) {
                        sTracksLayout sTracksLayout3 = owner;
                        sTracksLayout3.layoutTypes[sTracksLayout3.currentPage]--;
                        owner.layoutDataFields(owner.currentPage);
                    }
                } else {
                    owner.onButtonClicked(0);
                }
            }
            return;
        case 14:
            if (!owner.locked) {
                if (owner.editMode) {
                    // In edit mode, the middle button calls resumeRecording instead of changing
                    // the layout.
                    owner.resumeRecording();
                } else {
                    owner.onButtonClicked(1);
                }
            }
            return;
        case 15:
            if (!owner.locked) {
                int maxVal;
                if (owner.editMode) {
                    // Plus raises the layout type up to 12 on pages 0 to 2 and 4 on later pages;
                    // for example, on page 3 a value of 4 stays 4.
                    if (owner.currentPage > 2) {
                        maxVal = 4;
                    } else {
                        maxVal = 12;
                    }
                    if (owner.layoutTypes[owner.currentPage] < maxVal) {
                        owner.layoutTypes[owner.currentPage]++;
                        owner.layoutDataFields(owner.currentPage);
                    }
                } else {
                    owner.onButtonClicked(2);
                }
            }
            return;
        case 16:
            // The new radar state is computed now but applied later through SetFlagTask posted on
            // the handler.
            boolean showRadar = !owner.mapView.isShowingRadar();
            owner.handler.post(new SetFlagTask(this, showRadar));
            return;
        case 17:
            // Without a home location only a status message shows; with one, the map animates to
            // it at zoom 16.
            if (owner.homeLocation == null) {
                owner.showStatus("Home undefined.");
            } else {
                owner.showStatus("Home Position");
                owner.mapView.animateTo(owner.homeLocation.getLatitude(), owner.homeLocation.getLongitude(), 16, 0.0f);
            }
            return;
        case 18:
            CustomDialogFragment dialog = new CustomDialogFragment(owner, owner.searchTitle);
            View layoutView = dialog.inflateView(R.layout.dialog_location_query);
            ((TextView) layoutView.findViewById(R.id.ql_msg1)).setText(owner.searchNameLabel);
            EditText nameInput = layoutView.findViewById(R.id.ql_title_input);
            // The fields are prefilled with sample text; setSelection(13) puts the cursor at the
            // end, since both sample strings are 13 characters long.
            nameInput.setText("Stilfser Joch");
            nameInput.setSelection(13);
            ((TextView) layoutView.findViewById(R.id.ql_msg2)).setText(owner.searchPlaceLabel);
            EditText locationInput = layoutView.findViewById(R.id.ql_location_input);
            locationInput.setText("Stilfs, Italy");
            locationInput.setSelection(13);
            Geocoder geocoder = new Geocoder(owner);
            // OK hands both inputs and a Geocoder to ConfirmListener with kind 4; the cancel
            // button gets no listener.
            dialog.setPositiveButton(owner.okLabel, new ConfirmListener(owner, nameInput, locationInput, geocoder, 4));
            dialog.setNegativeButton(owner.cancelLabel, null);
            dialog.showDialog(false);
            return;
        case 19:
            // Toggles paging: an enabled pager is locked and a disabled one is unlocked.
            if (owner.pager.isEnabled()) {
                owner.lockPager();
            } else {
                owner.unlockPager();
            }
            return;
        case 20:
            // Cycles the sensor mode 0 to 1 to 2 and back to 0; any value other than 0 or 1 also
            // resets to 0.
            if (owner.sensorMode == 0) {
                owner.showStatus("Navigation View");
                owner.setSensorMode(1);
            } else if (owner.sensorMode == 1) {
                owner.showStatus("Compass View");
                owner.setSensorMode(2);
            } else {
                owner.showStatus("Fixed View");
                owner.setSensorMode(0);
            }
            return;
        case 21:
            // without debug mode only the layers up to the last OSM (no user) or HERE entry are listed
            int numLayers = 11;
            if (!sTracksRoot.debugMode) {
                if (owner.userName.equals("")) {
                    // Counts down from 11 until the entry at numLayers-1 has the prefix, so a
                    // matching entry must exist within the first 11. For example, if the last OSM
                    // entry is at index 5, numLayers becomes 6.
                    while (!TileMapView.MAP_NAMES[numLayers-1].startsWith("OSM")) {
                        numLayers--;
                    }
                } else {
                    while (!TileMapView.MAP_NAMES[numLayers-1].startsWith("HERE")) {
                        numLayers--;
                    }
                }
            }
            DialogCallback popup = new LayerPopup(this, owner, numLayers);
            popup.setAnchor(owner.menuAnchor);
            popup.setWidth(owner.dpToPx(180.0f));
            popup.setSelection(0);
            // Each layer gets a colour by its name prefix, and its index in MAP_NAMES serves as
            // its item id.
            for (int i = 0; i < numLayers; i++) {
                String key = TileMapView.MAP_NAMES[i];
                if (key.startsWith("OSM")) {
                    popup.addItem(key, -16777056, i);
                } else if (key.startsWith("GMap")) {
                    popup.addItem(key, -6291456, i);
                } else {
                    popup.addItem(key, -16744448, i);
                }
            }
            // Two extra items follow with ids numLayers and numLayers+1: the offline map source
            // and the custom layer.
            int i2 = numLayers;
            popup.addItem(ProtocolCodes.startBuilder("Offline ").append(owner.mapView.getMapSource()).toString(), -13619152, i2++);
            popup.addItem(owner.customLayerLabel, -13619152, i2++);
            popup.build();
            popup.show(1, -10, 0);
            return;
        case 22:
            // Kind 22 zooms out, 23 zooms in, and any higher kind calls the overlay's zoomToData.
            owner.mapView.zoomOut();
            return;
        case 23:
            owner.mapView.zoomIn();
            return;
        default:
            owner.mapOverlay.zoomToData();
            return;
        }
    }
}
