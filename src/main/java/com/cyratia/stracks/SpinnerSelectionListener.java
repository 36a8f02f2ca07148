/*
 * Records each selected position in its ConfigSpinnerAdapter and, past the first event, maps the
 * position through buttonIds into buttonActions[index] and redraws the buttons.
 */
package com.cyratia.stracks;

import android.view.View;
import android.widget.AdapterView;

/**
 * Copies a spinner choice into the action of the button row at index.
 */
final class SpinnerSelectionListener
    implements android.widget.AdapterView.OnItemSelectedListener
{

    @Override
    public final void onNothingSelected(AdapterView adapterview)
    {
    }

    @Override
    public final void onItemSelected(AdapterView adapterview, View view, int i, long l)
    {
        // The position is stored even for the skipped first event, so the adapter tracks the shown
        // choice.
        spinnerHelper.setSelectedPosition(i);
        // the first selection event is skipped
        if(spinnerHelper.selectedIndex++ > 0)
        {
            // Example: selecting position 3 for index 1 stores buttonIds[3] in buttonActions[1].
            config.buttonActions[index] = config.buttonIds[i];
            config.updateButtons();
        }
    }

    SpinnerSelectionListener(sTracksConfig stracksconfig, ConfigSpinnerAdapter configspinneradapter, int i)
    {
        super();
        config = stracksconfig;
        spinnerHelper = configspinneradapter;
        index = i;
    }

    final sTracksConfig config;
    final ConfigSpinnerAdapter spinnerHelper;
    final int index;
}
