package app.dialog;

import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;

/**
 * Hands a click on a list row to the dialog's item listener with the row's position.
 */
final class ListItemClickListener implements AdapterView.OnItemClickListener {

    final CustomDialogFragment owner;

    final DialogInterface.OnClickListener listener;

    ListItemClickListener(CustomDialogFragment owner, DialogInterface.OnClickListener listener) {
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The which argument is the row position, counted from 0. With a null listener a row click
        // does nothing.
        if (this.listener != null) this.listener.onClick(this.owner.getDialog(), position);
    }
}
