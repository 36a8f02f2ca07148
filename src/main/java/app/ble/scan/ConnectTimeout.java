/*
 * When run, hides the owner's progress indicator and writes the stored label followed by "
 * Timeout" into the owner's message view in red.
 */
package app.ble.scan;

final class ConnectTimeout implements Runnable {
    final SensorScanner owner;
    final String label;

    @Override // java.lang.Runnable
    public final void run() {
        this.owner.setProgressVisible(false);
        // -65536 is the ARGB colour 0xFFFF0000, opaque red.
        this.owner.messageView.setTextColor(-65536);
        this.owner.messageView.setText(this.label + "  Timeout");
    }

    ConnectTimeout(SensorScanner owner, String label) {
        this.owner = owner;
        this.label = label;
    }
}
