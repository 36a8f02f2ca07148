// Stand-in for the ANT+ plugin library: the base of its device classes (one connected ANT+
// device). Not the vendor's code; written from the app's calls (h, i, r, getDeviceName and the
// subscribe methods of the subclasses). A run feeds values through feed(); they reach the
// listener the app subscribed for that kind of value, while the device is connected.
package plugin;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import defines.ConnectResult;
import defines.ConnectionState;

public abstract class PluginController {

    protected static final int CONNECT = 0;
    protected static final int DISCONNECT = 1;

    final int number;
    final String name;
    ConnectionState state = ConnectionState.DEAD;
    boolean connected;
    ConnectCallback connectCallback;
    StateCallback stateCallback;
    final Map<Class<?>, Object> subscribers = new HashMap<>();

    protected PluginController(int number, String name) {
        this.number = number;
        this.name = name;
    }

    /** Device number. */
    public int h() {
        return number;
    }

    /** Current connection state. */
    public ConnectionState i() {
        return state;
    }

    /** Releases the connection: nothing more is delivered. */
    public void r() {
        connected = false;
        state = ConnectionState.DEAD;
        stateCallback = null;
        subscribers.clear();
    }

    public String getDeviceName() {
        return name;
    }

    protected void subscribe(Class<?> type, Object listener) {
        subscribers.put(type, listener);
    }

    /** Whether an app holds a connection to this device. */
    public boolean inUse() {
        return connected;
    }

    /** A connect request from a scan (called by the stand-in's scan tasks). */
    public void connect(ConnectCallback connectCallback, StateCallback stateCallback) {
        this.connectCallback = connectCallback;
        this.stateCallback = stateCallback;
        AntRadio.post(task(CONNECT));
    }

    /** The device goes out of range (called by AntRadio.remove). */
    void drop() {
        if (connected) AntRadio.post(task(DISCONNECT));
    }

    /** A run feeds a value: delivered to the subscribed listener of that type, if connected. */
    public <T> void feed(Class<T> type, Consumer<T> value) {
        AntRadio.post(() -> {
            T listener = type.cast(subscribers.get(type));
            if (connected && listener != null) value.accept(listener);
        });
    }

    protected Runnable task(int what) {
        return () -> handle(what);
    }

    protected void handle(int what) {
        switch (what) {
            case CONNECT:
                if (!AntRadio.inRange(this)) {
                    connectCallback.onConnect(null, ConnectResult.SEARCH_TIMEOUT, ConnectionState.DEAD);
                    return;
                }
                connected = true;
                state = ConnectionState.TRACKING;
                connectCallback.onConnect(this, ConnectResult.SUCCESS, state);
                return;
            default:
                if (!connected) return;
                connected = false;
                state = ConnectionState.DEAD;
                if (stateCallback != null) stateCallback.onStateChange(state);
        }
    }
}
