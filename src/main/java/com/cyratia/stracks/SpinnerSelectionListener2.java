/*
 * Handles a language spinner: the chosen position is recorded on the adapter, and the matching
 * label, stripped of its system marker, is passed to setLanguage.
 */
package com.cyratia.stracks;

import android.view.View;
import android.widget.AdapterView;

final class SpinnerSelectionListener2 implements AdapterView.OnItemSelectedListener
{
	final sTracksConfig config;
	final ConfigSpinnerAdapter selectionCallback;
	final String[] labels;

	SpinnerSelectionListener2(final sTracksConfig config, final ConfigSpinnerAdapter selectionCallback, final String[] labels) {
		this.config = config;
		this.selectionCallback = selectionCallback;
		this.labels = labels;
	}

	@Override
	public final void onItemSelected(final AdapterView<?> adapterView, final View view, final int item, final long id) {
		(SpinnerSelectionListener2.this.selectionCallback).setSelectedPosition(item);
		// labels must line up with the spinner positions; "English (System)" becomes "English".
		final String lang = this.labels[item].replace("(System)", "").trim();
		SpinnerSelectionListener2.this.config.setLanguage(lang);
	}
	
	@Override
	public final void onNothingSelected(final AdapterView<?> adapterView) {
	}
}
