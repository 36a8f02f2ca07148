package com.cyratia.stracks;

/**
 * A row of the settings list: its text, and the type that picks the dialog it opens.
 */
final class SettingsItem {
    final sTracksConfig config;
    final String name;
    final int type;

    SettingsItem(sTracksConfig config, String name, int type) {
        this.config = config;
        this.name = name;
        this.type = type;
    }

    /**
     * List adapters show toString(), so a row shows only its name.
     */
    @Override
    public String toString() {
        return name;
    }
}
