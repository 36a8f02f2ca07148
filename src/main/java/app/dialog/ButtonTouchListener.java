/*
 * Restyles a Button as it is touched. On press it shows the owner's filled pressedBackground with
 * white text, and on release it puts back black text and the outlined normalBackground. Mode 0
 * reads both drawables from a ButtonStyle owner. Any other mode reads them from a
 * CustomDialogFragment owner and also reports the touch to that fragment's activity. onTouch
 * always returns false, so the button still handles the event itself.
 */
package app.dialog;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

final class ButtonTouchListener implements View.OnTouchListener {

    /**
     * Chooses the owner's type, so an owner of the other type makes onTouch throw
     * ClassCastException.
     */
    public final int mode;

    final boolean disabled;

    final Object owner;

    public ButtonTouchListener(Object owner, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.disabled = false;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        switch (mode) {
            case 0: {
                Button button = (Button) v;
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    button.setBackground(((ButtonStyle) this.owner).pressedBackground);
                    button.setTextColor(Color.WHITE);
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (disabled) {
                        // Grey text and no background mark a disabled button.
                        button.setTextColor(0xff606060);
                        button.setBackground(null);
                    } else {
                        button.setTextColor(Color.BLACK);
                        button.setBackground(((ButtonStyle) this.owner).normalBackground);
                    }
                }
                break;
            }
            default: {
                {
                    ((CustomDialogFragment) this.owner).activity.onUserInteraction();
                    Button button = (Button) v;
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        button.setBackground(((CustomDialogFragment) this.owner).pressedBackground);
                        button.setTextColor(Color.WHITE);
                    }
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (disabled) {
                            button.setTextColor(0xff606060);
                            button.setBackground(null);
                        } else {
                            if (!((CustomDialogFragment) this.owner).cancelable) {
                                button.setTextColor(Color.BLACK);
                                button.setBackground(((CustomDialogFragment) this.owner).normalBackground);
                            }
                        }
                    }
                }
            }
        }
        // Returning false leaves the event to the button, so its click listener still fires.
        return false;
    }
}
