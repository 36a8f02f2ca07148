/*
 * Click handler that opens a label picker for a text field: kind 0 passes mode 1 to
 * sTracksDialog.showLabelPicker and every other kind passes 2, each time with the owning dialog
 * and the same input field.
 */
package com.cyratia.stracks;

import android.view.View;
import android.widget.EditText;

final class TextFieldClickListener implements View.OnClickListener {
    public final int kind;
    final sTracksDialog dialog;
    final EditText input;

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                sTracksDialog.showLabelPicker(dialog, input, 1);
                return;
            default:
                sTracksDialog.showLabelPicker(dialog, input, 2);
                return;
        }
    }

    public TextFieldClickListener(sTracksDialog dialog, EditText input, int kind) {
        this.kind = kind;
        this.dialog = dialog;
        this.input = input;
    }
}
