/*
 * Handles a button click in one of two ways chosen by mode: mode 0 treats o as a
 * ColorPickerActivity and opens a dialog for typing the color as hex, while any other mode treats
 * o as a FileLineAdapter and moves its file viewer.
 */
package com.cyratia.share.activity;

import android.view.View;
import android.widget.EditText;

import app.dialog.CustomDialogFragment;

final class ActionClickListener implements View.OnClickListener {

	public final int mode;
	final Object o;
	public ActionClickListener(int mode_, Object o_) {
		mode = mode_;
		o = o_;
	}
	@Override
	public final void onClick (View v) {
		switch (mode) {
		case 0: {
			ColorPickerActivity a = (ColorPickerActivity)o;
			CustomDialogFragment D = new CustomDialogFragment(a, "Color");
			EditText t = D.newEditText();
			// The alpha byte is masked off so the field shows six hex digits, e.g. 0xff336699
			// becomes "336699", which HexColorOkListener parses back.
			t.setText (String.format("%06x", a.colorPicker.getColor() & 0xffFFff));
			t.setTextSize(20);
			D.wrapView(t);
			D.setPositiveButton("OK",  new HexColorOkListener(a,t));
			D.setNegativeButton("Cancel", new CrashReportDialogListener(a,2));
			D.showDialog(false);
			break; }
		default: {
			FileLineAdapter fla = ((FileLineAdapter)o);
			// With no search pattern the click reloads the file and jumps to its last line;
			// otherwise it goes to the next match.
			if (fla.viewer.searchPattern.equals("")) {
				fla.viewer.loadFile();
				fla.viewer.scrollToLine(fla.viewer.lineCount-1);
			} else {
				fla.viewer.findNext();
			}
			break; }
		}
	}
}
