/*
 * Handles a pick from a list dialog: it stores the chosen field code in the owner's row and column
 * cell, saves and refreshes the layout, and closes the dialog. Then it starts a kind-0 background
 * task that posts a follow-up action after one second.
 */
package com.cyratia.stracks;

import android.view.View;
import android.widget.AdapterView;

import app.dialog.CustomDialogFragment;

final class ItemClickListener implements AdapterView.OnItemClickListener {
            		
    final RowTouchHandler owner;
    final int[] values;
    final CustomDialogFragment dialog;
            		
    ItemClickListener(RowTouchHandler owner, int[] values, CustomDialogFragment dialog) {
        this.owner = owner;
        this.values = values;
        this.dialog = dialog;
    }
            		
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        int code = values[position];
        // Negative codes are ignored: nothing is stored and the dialog stays open.
        if(code < 0)
     	   return;
		owner.root.fieldCodes[owner.row][owner.column] = code;
        owner.root.saveLayout();
        owner.root.refreshLayout();
        dialog.close();
        // Code 43 also clears the extra fields, after the layout has already been saved and
        // refreshed.
        if(code == 43)
     	   owner.root.clearExtraFields();
        (new BackgroundTask(0, this)).launch();
    }
}
