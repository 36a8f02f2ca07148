/*
 * On cancel, mode 1 clears the config's picker dialog reference; every other mode does nothing.
 */
package com.cyratia.stracks;

import android.content.DialogInterface;

final class ConfigCancelListener implements DialogInterface.OnCancelListener {

    public final int mode;
	final sTracksConfig config;

	public ConfigCancelListener(sTracksConfig config, int mode) {
		this.mode = mode;
		this.config = config;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		switch(mode) {
		case 1:
			config.pickerDialog = null;
		default:
			break;
		}
	}
}
