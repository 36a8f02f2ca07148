/*
 * When run, applies a kilobyte value to the owning listener's progress dialog.
 */
package com.cyratia.activity;

final class ImportProgressRunnable implements Runnable {

    final int step;
    final ImportProgressListener owner;
    public final int kind;

    public ImportProgressRunnable(ImportProgressListener dlg, int step, int kind) {
        this.kind = kind;
        this.owner = dlg;
        this.step = step;
    }

    @Override
    public void run() {
        switch (kind) {
            // Kind 0 sets the maximum and resets progress to 0; any other kind sets the current
            // progress.
            case 0: {
                owner.target.setMax(step);
                owner.target.setProgress(0);
                break;
            }
            default: {
                owner.target.setProgress(step);
                break;
            }
        }
    }
}
