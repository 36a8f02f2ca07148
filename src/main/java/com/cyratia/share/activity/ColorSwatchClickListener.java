/*
 * Applies a tapped swatch: the view's Integer tag indexes swatchColors, and that color is marked
 * as selected and then set on the picker.
 */
package com.cyratia.share.activity;

import android.view.View;

final class ColorSwatchClickListener implements View.OnClickListener {

	final ColorPickerActivity a;
	ColorSwatchClickListener(ColorPickerActivity a_) {
		a = a_;
	}
	
	@Override
	public final void onClick (View v) {
		int swatch = (Integer)v.getTag();
		int col = a.swatchColors.get(swatch);
		a.selectSwatch(a,col);
		a.colorPicker.setColor(col);
	}
}
