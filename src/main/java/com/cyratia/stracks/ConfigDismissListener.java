package com.cyratia.stracks;

import android.content.DialogInterface;

final class ConfigDismissListener implements DialogInterface.OnDismissListener {

	final sTracksConfig config;

    ConfigDismissListener(sTracksInit config) {
    	this.config = config;
    }

    @Override
	public void onDismiss(DialogInterface dialog) {
    	// Clears the reference so no code keeps using a dismissed dialog, and the ANT+ item can
    	// open the dialog again.
    	config.antDialogView = null;
	}
}
