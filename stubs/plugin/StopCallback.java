// Stand-in for the ANT+ plugin library: not the vendor's code, written from the app's calls.
// Heart-rate stop event.
package plugin;

public interface StopCallback {
    void onStop();
}
