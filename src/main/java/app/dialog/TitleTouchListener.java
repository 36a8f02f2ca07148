package app.dialog;

import android.view.MotionEvent;
import android.view.View;

/**
 * Counts a touch on the dialog title as user interaction with the host activity.
 */
final class TitleTouchListener implements View.OnTouchListener {

    public final int mode;

    final CustomDialogFragment owner;

    TitleTouchListener(int mode, CustomDialogFragment owner) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // Runs for every touch event, down, move and up alike, not once per tap.
        this.owner.activity.onUserInteraction();
        // Returns false so the title's own click listener still runs.
        return false;
    }
}
