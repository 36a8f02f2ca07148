/*
 * Copies one of two counters from a GpxImportListener into its progress bar: pointCount for kind
 * 0, pointStride for any other kind.
 */
package com.cyratia.activity;

final class ProgressUpdater implements Runnable {

    final GpxImportListener owner;
    public final int kind;

    public ProgressUpdater(GpxImportListener owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0: {
                owner.progressBar.setProgress(owner.pointCount);
                break;
            }
            default: {
                owner.progressBar.setProgress(owner.pointStride);
                break;
            }
        }
    }
}
