/*
 * Handles long presses on layout controls for the current page, with the listener's type fixing
 * what a press does. Edit mode reads the page index, title, grid colors and palettes from the
 * activity to build a dialog or picker request. Outside edit mode the press is forwarded to a
 * button action. While the layout is locked the press is swallowed with no vibration. Every path
 * returns true, so the long press is always consumed.
 */
package com.cyratia.stracks;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.dialog.CustomDialogFragment;

import com.cyratia.share.activity.ColorPickerActivity;

import java.util.ArrayList;

final class LayoutLongClickListener
implements View.OnLongClickListener {
	
    public final int type;
	final sTracksLayout activity;
	
	public LayoutLongClickListener(sTracksActivity parent, int n) {
        type = n;
		activity = parent;
	}

	@Override
	public final boolean onLongClick(View v) {
		// Type 0 offers a layout reset, type 1 opens help and any other type opens the color
		// picker; outside edit mode each type maps to a button action instead.
		switch (type) {
		case 0:
			// Returning true while locked consumes the press, so no click follows and no vibration
			// plays.
			if (activity.locked) return true;
			activity.vibrate();
			if (activity.editMode) {
                // The page index is captured now, so the dialog's listeners act on this page
                // whatever happens before the user answers.
                final int pageId = activity.currentPage;
                String s = activity.pageTitles[pageId];
				final CustomDialogFragment dialog = new CustomDialogFragment(activity, s);
				if (activity.language.equals("Deutsch"))
					dialog.setMessage("Layout auf Standardfelder zur\u00fccksetzen ?");
				else
					dialog.setMessage("Reset layout to default fields ?");
				// OK runs LayoutSelectionListener mode 0. Mode 1 is offered on the negative button
				// only when sTracksRoot.defaultsEnabled is set; otherwise the negative button just
				// closes the dialog.
				dialog.setPositiveButton(activity.okLabel, 
						new LayoutSelectionListener(activity, pageId, 0));
				if (sTracksRoot.defaultsEnabled) 
					dialog.setNegativeButton(activity.defaultsLabel, 
							new LayoutSelectionListener(activity, pageId, 1));
				else
					dialog.setNegativeButton(activity.cancelLabel, null);
				dialog.showDialog(false);
			}
				else {
					activity.onButtonClicked(3);
				}
			return true;
		case 1:
			if (activity.locked) return true;
			activity.vibrate();
			if (activity.editMode)
				activity.openHelpPage("config_page.html");
			else
				activity.onButtonClicked(4);
			return true;
		default:
			if (activity.locked) return true;
			activity.vibrate();
			if (activity.editMode) {
                final int pageId = activity.currentPage;
                String title = activity.pageTitles[pageId];
                // Falls back to the second grid color when the first is 0. For example, a row of
                // {0, c} gives c as the picker's start color.
                int color = activity.gridColors[pageId][0];
				if (color == 0)
					color = activity.gridColors[pageId][1];
				Bundle bundle = new Bundle();
				bundle.putString("title", title);
				bundle.putInt("color", color);
				bundle.putInt("param1", pageId);
				ArrayList<Integer> list = new ArrayList<Integer>();
                // Only the second entry of each palette row goes into the predefined list, in
                // palette order.
                for (int i = 0; i< activity.colorPalettes.length; i++) {
                    list.add(activity.colorPalettes[i][1]);
                }
                bundle.putIntegerArrayList("predefined",list);
                Intent intent = new Intent(activity, ColorPickerActivity.class);
				intent.putExtras(bundle);
				// Request code 9001 marks this picker result when it returns, and param1 carries
				// the page index it belongs to.
				activity.startActivityForResult(intent, 9001);
			}
				else {
					activity.onButtonClicked(5);
				}
			return true;
		}
	}

}
