/*
 * Mirrors each new picker color into the activity's preview widgets. colorText gets the color as
 * its background, a contrasting text color from contrastColor, and the label followed by the hex
 * RGB value. Up to three optional buttons get the same two colors, and any left null are skipped.
 */
package com.cyratia.share.activity;

import android.content.Context;
import android.graphics.Color;

final class ColorPreviewView extends ColorPickerActivity.ColorPickerView {
	
	final ColorPickerActivity a;
	
	@Override
	public final void onColorChanged(int col) {

		int r = Color.red(col);
		int g = Color.green(col);
		int b = Color.blue(col);
		float hsv[] = new float[3];
		Color.colorToHSV(col, hsv);

		// For col 0xff336699 the text is the label, three spaces, then 0x336699; alpha is never
		// shown.
		String text = String.format("%s   0x%02x%02x%02x", a.colorLabel, r,g,b);
		int fg = contrastColor(col);
		a.colorText.setBackgroundColor(col);
		a.colorText.setTextColor(fg);
		a.colorText.setText(text);
		if (a.colorButton1 != null) {
			a.colorButton1.setBackgroundColor(col);
			a.colorButton1.setTextColor(fg);
		}
		if (a.colorButton2 != null) {
			a.colorButton2.setBackgroundColor(col);
			a.colorButton2.setTextColor(fg);
		}
		if (a.colorButton3 != null) {
			a.colorButton3.setBackgroundColor(col);
			a.colorButton3.setTextColor(fg);
		}
	}
	
	ColorPreviewView(ColorPickerActivity a_, Context ctx) {
		super(ctx);
		a = a_;
	}
}
