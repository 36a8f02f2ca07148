/*
 * Keeps two spinners in step with the config's per-event sound arrays, sound_name and sound_uri,
 * which are both indexed by event position. Selecting an event swaps the sound spinner to the list
 * that event uses and moves it to the stored sound. Selecting a sound writes its name and uri back
 * for the event the event spinner shows, then refreshes the event list so its rows can show the
 * change.
 */
package com.cyratia.stracks;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import java.util.ArrayList;

/**
 * The two spinners of the acoustic signals dialog. Mode 0 is the event spinner: it shows the
 * sound the chosen event has (event 0 offers only silent or ECG, event 1 only silent or
 * Theetone). Mode 1 is the sound spinner: it gives the chosen sound to the event shown.
 */
final class SoundSpinnerListener implements AdapterView.OnItemSelectedListener {
    public final int mode;
    final sTracksConfig config;
    final Spinner otherSpinner;
    final ConfigSpinnerAdapter eventAdapter;
    final ConfigSpinnerAdapter soundAdapter;
    final ConfigSpinnerAdapter ecgAdapter;
    final ConfigSpinnerAdapter theetoneAdapter;
    final ArrayList<String> files;
    final String[] soundLabels;

    /** Event spinner: otherSpinner is the sound spinner. */
    SoundSpinnerListener(sTracksConfig config, ConfigSpinnerAdapter eventAdapter, Spinner soundSpinner,
                         ConfigSpinnerAdapter soundAdapter, ConfigSpinnerAdapter ecgAdapter,
                         ConfigSpinnerAdapter theetoneAdapter, String[] soundLabels) {
        this.mode = 0;
        this.config = config;
        this.otherSpinner = soundSpinner;
        this.eventAdapter = eventAdapter;
        this.soundAdapter = soundAdapter;
        this.ecgAdapter = ecgAdapter;
        this.theetoneAdapter = theetoneAdapter;
        // Only mode 1 reads files, so the event spinner gets none.
        this.files = null;
        this.soundLabels = soundLabels;
    }

    /** Sound spinner: otherSpinner is the event spinner; files holds the sound of each label. */
    SoundSpinnerListener(sTracksConfig config, Spinner eventSpinner, ConfigSpinnerAdapter ecgAdapter,
                         ConfigSpinnerAdapter theetoneAdapter, ConfigSpinnerAdapter soundAdapter,
                         ArrayList<String> files, String[] soundLabels) {
        this.mode = 1;
        this.config = config;
        this.otherSpinner = eventSpinner;
        this.eventAdapter = null;
        this.soundAdapter = soundAdapter;
        this.ecgAdapter = ecgAdapter;
        this.theetoneAdapter = theetoneAdapter;
        this.files = files;
        this.soundLabels = soundLabels;
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        switch (mode) {
            case 0: {
                eventAdapter.setSelectedPosition(position);
                ConfigSpinnerAdapter adapter = soundAdapter;
                int index = 0;
                // Events 0 and 1 use two-entry lists, silent at index 0 and the built-in sound at
                // 1, so any stored uri other than "silent" selects 1.
                if (position == 0 || position == 1) {
                    adapter = position == 0 ? ecgAdapter : theetoneAdapter;
                    if (!config.sound_uri[position].equals("silent")) index = 1;
                } else {
                    // Other events look up their stored name among the labels; the last matching
                    // label wins, and with no match the first entry is shown.
                    for (int i = 0; i < soundLabels.length; i++)
                        if (soundLabels[i].equals(config.sound_name[position])) index = i;
                }
                if (otherSpinner.getAdapter() != adapter) otherSpinner.setAdapter(adapter);
                adapter.setSelectedPosition(index);
                otherSpinner.setSelection(index);
                return;
            }
            default: {
                int event = otherSpinner.getSelectedItemPosition();
                // With no event selected the position is -1 (Spinner's invalid position), so
                // nothing is stored.
                if (event < 0) return;
                // The adapter in place tells which list the position indexes, since the event side
                // swaps it.
                ConfigSpinnerAdapter adapter = (ConfigSpinnerAdapter) parent.getAdapter();
                adapter.setSelectedPosition(position);
                if (adapter == ecgAdapter || adapter == theetoneAdapter) {
                    config.sound_name[event] = (String) adapter.getItem(position);
                    // Position 0 stores "silent" and position 1 stores the fixed uri "ecg" or
                    // "theetone", with the entry's own text as the name.
                    config.sound_uri[event] = position == 0 ? "silent" : (adapter == ecgAdapter ? "ecg" : "theetone");
                } else {
                    // soundLabels and files share their indexes, so both lists must keep one order
                    // and length.
                    config.sound_name[event] = soundLabels[position];
                    config.sound_uri[event] = files.get(position);
                }
                ((ConfigSpinnerAdapter) otherSpinner.getAdapter()).notifyDataSetChanged();
                return;
            }
        }
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent) {
    }
}
