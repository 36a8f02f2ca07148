package app.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Bindings by key; a TintRouter takes its own out on dismissal.
 */
public final class HandlerRegistry {
    final Map<String, TintBinding> bindings = new HashMap<>();

    /**
     * Removing a key that is not present leaves the map unchanged.
     */
    final void remove(String key) {
        bindings.remove(key);
    }
}
