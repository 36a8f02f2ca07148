/*
 * Touch listener that gives a device row pressed-state colours. On ACTION_DOWN the row turns dark
 * blue with white text. On ACTION_UP it returns to a translucent white background with black text.
 */
package app.ble.scan;

import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

final class RowTouchHighlighter implements View.OnTouchListener {
    final ScanResultCallback scanCallback;
    final LinearLayout row;
    final TextView nameView;
    final TextView rssiView;

    @Override // android.view.View.OnTouchListener
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        int height = this.scanCallback.owner.scrollView.getHeight();
        // Highlighting happens only while the list fits in the scroll view; once its first child
        // is taller than the viewport, touches leave the colours alone.
        if (this.scanCallback.owner.scrollView.getChildAt(0).getHeight() > height) {
            return false;
        }
        // Every path returns false, leaving the event unconsumed so the row's click listener still
        // receives the tap.
        if (motionEvent.getAction() == 0) {
            this.row.setBackgroundColor(-16777097);
            this.nameView.setTextColor(-1);
            this.rssiView.setTextColor(-1);
            return false;
        }
        // Other actions, such as ACTION_MOVE or ACTION_CANCEL, change nothing, so the pressed
        // colours stay until an ACTION_UP arrives.
        if (motionEvent.getAction() != 1) {
            return false;
        }
        this.row.setBackgroundColor(268435455);
        this.nameView.setTextColor(-16777216);
        this.rssiView.setTextColor(-16777216);
        return false;
    }

    RowTouchHighlighter(ScanResultCallback scanResultCallback, LinearLayout linearLayout, TextView textView, TextView textView2) {
        this.scanCallback = scanResultCallback;
        this.row = linearLayout;
        this.nameView = textView;
        this.rssiView = textView2;
    }
}
