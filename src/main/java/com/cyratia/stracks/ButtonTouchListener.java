/*
 * Touch handler for the main screen and its buttons, with the behaviour chosen by kind. Kind 0
 * hides the popup layer on ACTION_UP while the popup panel is VISIBLE, otherwise marks the screen
 * as touched on ACTION_DOWN, and always consumes the event. Every other kind highlights a Button:
 * white text on ACTION_DOWN and a fixed darker colour on ACTION_UP. It returns false so the
 * button's own click handling still runs.
 */
package com.cyratia.stracks;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

final class ButtonTouchListener implements View.OnTouchListener {
    /**
     * 0 selects the screen handler; 1, 2 and any other value behave identically.
     */
    public final int kind;
    final sTracksActivity activity;

    public ButtonTouchListener(sTracksActivity sTracksActivity, int kind) {
        this.kind = kind;
        this.activity = sTracksActivity;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        switch (kind) {
        case 0:
            if (activity.popupPanel.getVisibility() == 0) {
                if (motionEvent.getAction() == 1) {
                    activity.popupLayer.setVisibility(View.GONE);
                }
            } else if (motionEvent.getAction() == 0) {
                activity.screenTouched = true;
            }
            return true;
        case 1:
            if (motionEvent.getAction() == 0) {
                ((Button) view).setTextColor(-1);
            }
            if (motionEvent.getAction() != 1) {
                return false;
            }
            ((Button) view).setTextColor(-9408400);
            return false;
        case 2:
            if (motionEvent.getAction() == 0) {
                ((Button) view).setTextColor(-1);
            }
            if (motionEvent.getAction() != 1) {
                return false;
            }
            ((Button) view).setTextColor(-9408400);
            return false;
        default:
            if (motionEvent.getAction() == 0) {
                ((Button) view).setTextColor(-1);
            }
            if (motionEvent.getAction() != 1) {
                return false;
            }
            ((Button) view).setTextColor(-9408400);
            return false;
        }
    }
}
