// Stand-in for the ANT+ plugin library: not the vendor's code, written from the app's calls.
// Heart-rate start event.
package plugin;

public interface StartCallback {
    void onStart();
}
