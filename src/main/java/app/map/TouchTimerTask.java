/*
 * Runs on the Timer thread for TouchGestureHandler. Mode 0, scheduled 750 ms after a press, fires
 * onLongPress only when getCurrentState is 0 and getTouchState still equals the startState saved
 * at the press; any other mode, scheduled 150 ms after a short tap, calls onSingleTap at the press
 * position.
 */
package app.map;

import java.util.TimerTask;

final class TouchTimerTask extends TimerTask {
    final TouchGestureHandler owner;
    final     public int mode;
    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                if (this.owner.getCurrentState() != 0) break;
                TouchGestureHandler touchGestureHandler = this.owner;
                if (touchGestureHandler.getTouchState() == this.owner.startState) {
                    this.owner.onLongPress();
                }
                break;
            default:
                this.owner.onSingleTap((int)this.owner.startX, (int)this.owner.startY);
            }
    }
    TouchTimerTask(TouchGestureHandler touchGestureHandler, int mode) {
        this.mode = mode;
        this.owner = touchGestureHandler;
    }
}
