/*
 * Runs 500 ms after HighlightTouchListener paints a pressed color-picker button, and acts on that
 * button's Integer tag. For the result case it grays the button and puts the picker's current
 * color under both color1 and color2, plus the activity's param as param1. Tags of 0 or more read
 * the color but change nothing.
 */
package com.cyratia.share.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

final class DelayedButtonAction implements Runnable {

	final HighlightTouchListener o;
	final View v;

	DelayedButtonAction(HighlightTouchListener o_, View v_) {
		o = o_;
		v = v_;
	}

	@Override
	public final void run() {
		Button b = (Button)v;
		int i = (Integer)v.getTag();
		// tag -1 cancels, other negative tags return the selected color
		if (i == -1) ((ColorPickerActivity)o.activity).finish();
		else {
			int col = ((ColorPickerActivity)o.activity).colorPicker.getColor();
			if (i < 0) {
				b.setBackgroundColor(0xffa0a0a0);
				Intent i1 = new Intent();
				i1.putExtra("color1", col);
				i1.putExtra("color2", col);
				i1.putExtra("param1", ((ColorPickerActivity)o.activity).param);
				((ColorPickerActivity)o.activity).setResult(Activity.RESULT_OK, i1);
				((ColorPickerActivity)o.activity).finish();
			}
		}
	}
}
