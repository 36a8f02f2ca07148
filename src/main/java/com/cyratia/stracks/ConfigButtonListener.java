/*
 * Applies a settings dialog's choices to the sTracksConfig when its button is clicked, with the
 * constructor's mode picking the form. Mode 0 turns the checked ids of radio groups, offset from
 * their base ids, into indexes of the language, unit, map type and map style tables, then applies
 * and saves. Any other mode is the map dialog: it moves the map folder when the external-storage
 * choice changed, copies four check boxes into display flags, pushes the flags to the overlay, and
 * then applies, relays out, saves and dismisses.
 */
package com.cyratia.stracks;

import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioGroup;

final class ConfigButtonListener
    implements android.content.DialogInterface.OnClickListener
{

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        switch(mode)
        {
        default:
            int j;
            int k;
            int l;
            // Only a change of the external box moves the map folder, so confirming the same
            // choice leaves the loaded folder alone. externalBox is set only by the seven-argument
            // constructor, so this branch needs that form.
            if(config.map_external_sd != ((CheckBox)externalBox).isChecked())
            {
                config.map_external_sd = ((CheckBox)externalBox).isChecked();
                if(config.map_external_sd)
                {
                    // With no external directory available, the internal mapsDir is used even
                    // though external tiles are enabled.
                    if(config.externalMapsDir != null)
                        config.mapView.setMapFolder(config.externalMapsDir);
                    else
                        config.mapView.setMapFolder(config.mapsDir);
                } else
                {
                    config.mapView.setMapFolder(config.mapsDir);
                }
            }
            // the map dialog passes its track, waypoint, radar and calibration boxes in this order;
            // the fourth also sets the scale bar, as the first commit reads it
            config.showTrack = ((CheckBox)view0).isChecked();
            config.showWaypoints = ((CheckBox)view1).isChecked();
            config.mapView.setRadarEnabled(((CheckBox)view2).isChecked());
            config.map_calibration_points = ((CheckBox)view3).isChecked();
            config.showScale = ((CheckBox)view3).isChecked();
            // Overlay flags are pushed after the box values are stored, so showGrid,
            // showNorthArrow, showSector and showTrackPoints, which this listener never sets, are
            // re-sent with their current values.
            config.mapOverlay.setShowTrack(((sTracksRoot) (config)).showTrack);
            config.mapOverlay.setShowLabels(((sTracksRoot) (config)).showWaypoints);
            config.mapOverlay.setShowScale(((sTracksRoot) (config)).showScale);
            config.mapOverlay.setShowGrid(((sTracksRoot) (config)).showGrid);
            config.mapOverlay.setShowCompass(((sTracksRoot) (config)).showNorthArrow);
            config.mapOverlay.setShowSector(((sTracksRoot) (config)).showSector);
            config.mapOverlay.setShowTrackPoints(((sTracksRoot) (config)).showTrackPoints);
            config.mapOverlay.setShowExtraPoints(config.map_calibration_points);
            config.setShowCompass(((sTracksRoot) (config)).showCompass);
            // The map is invalidated before settings are applied and saved, and the dialog is
            // dismissed last.
            config.mapView.invalidate();
            config.applySettings();
            config.refreshLayout();
            config.saveConfig(true);
            dialoginterface.dismiss();
            break;

        case 0: // '\0'
            // each radio group numbers its buttons from its own base id
            j = ((RadioGroup)view0).getCheckedRadioButtonId() - 1000;
            config.language = sTracksRoot.languages[j];
            config.languageName = sTracksRoot.languageNames[j];
            k = ((RadioGroup)view1).getCheckedRadioButtonId() - 2000;
            config.unitSystem = sTracksRoot.unitSystems[k];
            l = ((RadioGroup)view2).getCheckedRadioButtonId() - 3000;
            config.mapType = sTracksRoot.mapTypes[l];
            ((RadioGroup)view3).getCheckedRadioButtonId();
            config.mapStyle = sTracksRoot.mapStyles[l];
            // Mode 0 applies and saves without dismissing the dialog itself.
            config.applySettings();
            config.saveConfig(true);
            break;
        }
    }

    /**
     * This form leaves externalBox null, so it suits mode 0 only.
     */
    public ConfigButtonListener(sTracksConfig stracksconfig, View view, View view1, View view2, View view3, int i)
    {
        mode = i;
        config = stracksconfig;
        view0 = view;
        this.view1 = view1;
        this.view2 = view2;
        this.view3 = view3;
    }

    // The map dialog's form: its external-maps box comes before the four others.
    public ConfigButtonListener(sTracksConfig stracksconfig, View external, View view, View view1, View view2, View view3, int i)
    {
        this(stracksconfig, view, view1, view2, view3, i);
        externalBox = external;
    }

    /**
     * Not final, because only the seven-argument constructor assigns it.
     */
    View externalBox;
    /**
     * 0 selects the radio-group form; any other value selects the map display form.
     */
    public final int mode;
    final View view0;
    final View view1;
    final View view2;
    final View view3;
    final sTracksConfig config;
}
