/*
 * Shows a toast whose view is a centred TextView built at show time from the stored text, colour
 * and background resource. The setters only change fields, so they must run before show. getView
 * returns null until show has been called, and afterwards the view of the most recent toast.
 */
package app.dialog;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

/**
 * A toast whose text sits on the given drawable. Duration 0 is short, 1 long; a display time above
 * 0 ms cancels the toast after that time instead.
 */
public class CustomToast {

    final Context context;

    final String text;

    final int background;

    int textColor = 0xffffffff;

    int duration = Toast.LENGTH_SHORT;

    int displayTime = 0;

    Toast toast;

    public CustomToast(Context context, String text, int background) {
        this.context = context;
        this.text = text;
        this.background = background;
    }

    public final void setTextColor(int color) {
        this.textColor = color;
    }

    /**
     * Same effect as setTextColor.
     */
    public final void setColor(int color) {
        this.textColor = color;
    }

    public final void setDuration(int duration) {
        this.duration = duration;
    }

    public final void setDisplayTime(int milliseconds) {
        this.displayTime = milliseconds;
    }

    public final TextView getView() {
        return this.toast == null ? null : (TextView) this.toast.getView();
    }

    public final void show() {
        float density = this.context.getResources().getDisplayMetrics().density;
        // 12 dp in pixels, rounded: at density 3.0, 36.5 becomes 36.
        int pad = (int) (12 * density + 0.5f);
        TextView view = new TextView(this.context);
        view.setText(this.text);
        view.setTextColor(this.textColor);
        view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        view.setGravity(Gravity.CENTER);
        // A background of 0 means no resource, leaving the text on a bare view.
        if (this.background != 0) view.setBackgroundResource(this.background);
        view.setPadding(pad, pad, pad, pad);
        this.toast = new Toast(this.context);
        this.toast.setView(view);
        // Only 1 selects the long duration; every other value falls back to short.
        this.toast.setDuration(this.duration == 1 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        this.toast.show();
        // The cancel is posted to the main thread's looper, so it runs there even when show is
        // called elsewhere; a time longer than the toast's own duration has no visible effect.
        if (this.displayTime > 0) {
            new Handler(Looper.getMainLooper()).postDelayed(new ToastCanceller(this.toast), this.displayTime);
        }
    }

    /** Ends a toast after its display time. */
    static final class ToastCanceller implements Runnable {
        final Toast toast;

        ToastCanceller(Toast toast) {
            this.toast = toast;
        }

        @Override
        public final void run() {
            this.toast.cancel();
        }
    }
}
