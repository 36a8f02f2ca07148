/*
 * Restores the color picker to the activity's initial color and marks the matching swatch as
 * selected.
 */
package com.cyratia.share.activity;

final class ColorApplyRunnable implements Runnable {
	
	final ColorPickerActivity a; 
	ColorApplyRunnable(ColorPickerActivity a0) {
		a = a0; 
	}
	
	@Override
	public final void run() { 
		a.colorPicker.setColor(a.initialColor);
		a.selectSwatch(a,a.initialColor);
	}
}
