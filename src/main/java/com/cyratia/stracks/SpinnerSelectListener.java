/*
 * Stores the chosen spinner entry as the config's map tile source. Position indexes items, so the
 * array must match the spinner's order; selecting nothing keeps the old value.
 */
package com.cyratia.stracks;

import android.view.View;
import android.widget.AdapterView;

final class SpinnerSelectListener implements AdapterView.OnItemSelectedListener {

	final sTracksConfig owner;
	final String[] items;

	@Override
	public final void onItemSelected(AdapterView parent, View view, int position, long id) {
		this.owner.map_tile_source = this.items[position];
	}
	
	@Override
	public final void onNothingSelected(AdapterView parent) {
	}
	
	SpinnerSelectListener(sTracksConfig owner, String[] items) {
		this.owner = owner;
		this.items = items;
	}

}
