/*
 * Parses the hex text typed in the color dialog and sets it on the picker; text that is not valid
 * hex leaves the color as it was.
 */
package com.cyratia.share.activity;

import android.content.DialogInterface;
import android.widget.EditText;

final class HexColorOkListener implements DialogInterface.OnClickListener {

	final ColorPickerActivity a; 
	final EditText t;
	HexColorOkListener(ColorPickerActivity a0, EditText t0) {
		a = a0; t = t0;
	}

	@Override
	public final void onClick (DialogInterface dialog, int id) {
		int mcol;
		try {
			mcol = Integer.parseInt(t.getText().toString(),16);
		} catch (NumberFormatException e) {
			return;
		}
		// keep rgb and force an opaque alpha channel
		mcol &= 0xffFFff;
		// Subtracting 0x1000000 after the mask sets the top byte to ff, e.g. 0x00ff00 becomes
		// 0xff00ff00, a negative int; a seventh digit, as in 1abcdef, is dropped by the mask.
		mcol -= 0x1000000;
		a.colorPicker.setColor(mcol);
	}
}
