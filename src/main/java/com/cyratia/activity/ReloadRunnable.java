/*
 * Drives the progress dialog of a TrackInfoLoadTask: kind 0 shows it, and any other kind dismisses
 * it through the activity and then closes the task's dialog fragment.
 */
package com.cyratia.activity;

final class ReloadRunnable implements Runnable {

    final TrackInfoLoadTask owner;
    public final int kind;

    public ReloadRunnable(TrackInfoLoadTask owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0: {
                owner.listener.show();
                break;
            }
            default: {
                owner.activity.dismissProgress(owner.listener);
                owner.callback.close();
                break;
            }
        }
    }
}
