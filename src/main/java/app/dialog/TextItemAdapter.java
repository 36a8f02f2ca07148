/*
 * Supplies the text rows of a list dialog, recolouring each row the base ArrayAdapter builds so it
 * reads against the owner's background: black for styles 2 and 4, white for every other style
 * value.
 */
package app.dialog;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * Text rows for CustomDialogFragment.setItems, coloured to suit the dialog's light or dark style.
 */
final class TextItemAdapter extends ArrayAdapter<CharSequence> {

    final CustomDialogFragment owner;

    public final int kind;

    TextItemAdapter(CustomDialogFragment owner, Context context, int resource, CharSequence[] items, int kind) {
        super(context, resource, items);
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // The cast holds only when the row layout given as resource is itself a TextView.
        TextView view = (TextView) super.getView(position, convertView, parent);
        if (this.owner.style == 2 || this.owner.style == 4) {
            view.setTextColor(Color.BLACK);
        } else {
            view.setTextColor(Color.WHITE);
        }
        return view;
    }
}
