/*
 * Handles button clicks on the config screen by mode. Modes 0 and 1 cancel a Timer and then send
 * the ANT power calibrate or auto-zero command to the service. Any other mode toggles password
 * masking on an EditText, so target must be a Timer or an EditText to match the mode.
 */
package com.cyratia.stracks;

import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;

import java.util.Timer;

final class ConfigClickListener implements View.OnClickListener {

    public final int mode;
	final Object target;
	final sTracksConfig config;

	public ConfigClickListener(sTracksConfig config, Object target, int mode) {
		this.mode = mode;
		this.config = config;
		this.target = target;
	}

    @Override
    public void onClick(View view) {
    	switch(mode) {
    	case 0:
    		((Timer) target).cancel();
    		config.sendServiceCommand("ant_pwr_calibrate", "", null);
    		break;
    	case 1:
    		((Timer) target).cancel();
    		config.sendServiceCommand("ant_pwr_auto_zero", "", null);    		
    		break;
    	default:
    		// A null transformation means the text is shown plain, so the click masks it;
    		// otherwise the mask is removed.
    		if(((EditText) target).getTransformationMethod() == null) {
    			((EditText) target).setTransformationMethod(new PasswordTransformationMethod());
    		}
    		else {
    			((EditText) target).setTransformationMethod(null);
    		}
    		break;    		
    	}
    }
}
