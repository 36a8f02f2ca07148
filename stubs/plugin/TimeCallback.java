// Stand-in for the ANT+ plugin library: not the vendor's code, written from the app's calls.
// Operating time of a device, in seconds.
package plugin;

public interface TimeCallback {
    void onOperatingTime(long seconds);
}
