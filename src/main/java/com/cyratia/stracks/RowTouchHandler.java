/*
 * Registers itself as the click, long-click and touch listener of one grid cell, identified by row
 * and column, in an sTracksRoot layout. A second click triggers button 10 on the root unless the
 * layout is locked. A long press vibrates. When the layout is unlocked, it also gives the cell a
 * red border and opens a non-cancelable list dialog of group headers and field names, whose item
 * clicks go to ItemClickListener.
 */
package com.cyratia.stracks;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import app.dialog.CustomDialogFragment;

public final class RowTouchHandler implements View.OnLongClickListener, View.OnClickListener, View.OnTouchListener {
    Handler handler = new Handler();
    /**
     * Counts clicks; each click also schedules an ActionRunnable of kind 2 on the handler 350 ms
     * later.
     */
    int clickCount = 0;
    sTracksRoot root;
    int row;
    int column;
    View view;
    /**
     * Set to true when a long press opens the field menu.
     */
    boolean longPressed = false;

    public RowTouchHandler(sTracksRoot sTracksRoot, int i, int i2, View view) {
        this.root = sTracksRoot;
        this.row = i;
        this.column = i2;
        this.view = view;
        view.setOnLongClickListener(this);
        view.setOnClickListener(this);
        view.setOnTouchListener(this);
    }

    @Override
    public final void onClick(View view) {
        this.clickCount++;
        this.handler.postDelayed(new ActionRunnable(2, this), 350);
        // Fires only on the click that makes the count exactly 2; when the layout is locked, the
        // click is still counted but the action is skipped.
        if (this.clickCount == 2 && !this.root.layoutLocked) {
            this.root.onButtonClicked(10);
        }
    }

    @Override
    public final boolean onLongClick(View view) {

        this.root.vibrate();
        // The long press is felt before this check, so also when the layout is locked.
        if (this.root.layoutLocked || this.root.layoutLocked) {
            return true;
        }
        longPressed = true;
        Drawable x = this.root.getIconDrawable(R.drawable.red_border_gray);
        this.view.setBackground(x);

        // Index 0 is never looked up, because header codes run from -1 to -10 and read strArr[1]
        // to strArr[10].
        String[] strArr = new String[11];
        strArr[0] = "void";
        strArr[1] = this.root.firstGroupLabel;
        strArr[2] = this.root.secondGroupLabel;
        strArr[3] = this.root.thirdGroupLabel;
        strArr[4] = this.root.fourthGroupLabel;
        strArr[5] = this.root.fifthGroupLabel;
        strArr[6] = this.root.sixthGroupLabel;
        strArr[7] = this.root.seventhGroupLabel;
        strArr[8] = this.root.eighthGroupLabel;
        strArr[9] = this.root.ninthGroupLabel;
        strArr[10] = "Developer";

        // negative entries are group headers, others index into the field type names
        int[] iArr = new int[sTracksRoot.developerMode ? 85 : 70];
        iArr[0] = -1;
        iArr[1] = 2;
        iArr[2] = 36;
        iArr[3] = 3;
        iArr[4] = 4;
        iArr[5] = 5;
        iArr[6] = -2;
        iArr[7] = 1;
        iArr[8] = 37;
        iArr[9] = 27;
        iArr[10] = -3;
        iArr[11] = 6;
        iArr[12] = 7;
        iArr[13] = 8;
        iArr[14] = 39;
        iArr[15] = -4;
        iArr[16] = 9;
        iArr[17] = 10;
        iArr[18] = 11;
        iArr[19] = 38;
        iArr[20] = 12;
        iArr[21] = 14;
        iArr[22] = 13;
        iArr[23] = 28;
        iArr[24] = -5;
        iArr[25] = 22;
        iArr[26] = 44;
        iArr[27] = 25;
        iArr[28] = 23;
        iArr[29] = 24;
        iArr[30] = 40;
        iArr[31] = 46;
        iArr[32] = 47;
        iArr[33] = 48;
        iArr[34] = 49;
        iArr[35] = 50;
        iArr[36] = 51;
        iArr[37] = 52;
        iArr[38] = 53;
        iArr[39] = -6;
        iArr[40] = 30;
        iArr[41] = 31;
        iArr[42] = 32;
        iArr[43] = 41;
        iArr[44] = 29;
        iArr[45] = -7;
        iArr[46] = 33;
        iArr[47] = 34;
        iArr[48] = 35;
        iArr[49] = 42;
        iArr[50] = -8;
        iArr[51] = 54;
        iArr[52] = 55;
        iArr[53] = 56;
        iArr[54] = 57;
        iArr[55] = 58;
        iArr[56] = 59;
        iArr[57] = 60;
        iArr[58] = -9;
        iArr[59] = 21;
        iArr[60] = 20;
        iArr[61] = 26;
        iArr[62] = 18;
        iArr[63] = 19;
        iArr[64] = 45;
        iArr[65] = 15;
        iArr[66] = 16;
        iArr[67] = 17;
        iArr[68] = 43;
        iArr[69] = 0;
        // Developer mode adds header -10, shown as ".Developer", at index 70. It then places codes
        // 61 through 74 at indices 71 through 84, which fills the 85 slots exactly.
        if (sTracksRoot.developerMode) {
            iArr[70] = -10;
            int i = 61;
            int i2 = 71;
            while (i < 75) {
                iArr[i2] = i;
                i++;
                i2++;
            }
        }
        // The title numbers the cell from 1, so row 0, column 2 gives the field menu title
        // followed by "  1.3".
        CustomDialogFragment customDialogFragment = new CustomDialogFragment(this.root, String.format("%s  %d.%d", this.root.fieldMenuTitle, Integer.valueOf(this.row + 1), Integer.valueOf(this.column + 1)));
        customDialogFragment.setNotCancelable();
        ListView listView = new ListView(customDialogFragment.getDialogContext());
        MenuListAdapter menuListAdapter = new MenuListAdapter(this.root);
        for (int i3 = 0; i3 < iArr.length; i3++) {
            int i4 = iArr[i3];
            if (i4 < 0) {
                menuListAdapter.items.add("." + strArr[-i4]);
                menuListAdapter.notifyDataSetChanged();
            } else {
                menuListAdapter.items.add(this.root.messages[i4]);
                menuListAdapter.notifyDataSetChanged();
            }
        }
        listView.setAdapter(menuListAdapter);
        // Rows are added to the adapter in iArr order, so list row p corresponds to iArr[p], the
        // same array handed to ItemClickListener.
        listView.setOnItemClickListener(new ItemClickListener(this, iArr, customDialogFragment));
        customDialogFragment.wrapView(listView);

        customDialogFragment.setOnCancelListener(new DialogCancelListener(this, customDialogFragment, 0));
        customDialogFragment.showDialog(true);
        return true;
    }

    /**
     * Returning false leaves the touch unconsumed, so the view still delivers its click and
     * long-click events.
     */
    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        return false;
    }
}
