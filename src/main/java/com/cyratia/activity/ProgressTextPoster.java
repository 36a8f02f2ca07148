/*
 * A Runnable for the UI thread that sets a progress dialog to value. When text is non-null, it
 * also clears the title, shows text as the message and sets the progress back to 0. Both mode
 * branches run the same steps.
 */
package com.cyratia.activity;

import app.dialog.ProgressDialog;

final class ProgressTextPoster implements Runnable {
	final ProgressDialog target;
	final int value;
	final String text;
	public final int mode;

    public ProgressTextPoster(ProgressDialog target, int value, String text, int mode) {
        super();
        this.mode = mode;
        this.target = target;
        this.value = value;
        this.text = text;
    }
    
    @Override
    public final void run() {
        switch(mode) {
    	case 0:
    		target.setProgress(value);
    		if(text != null) {
    			target.setTitle("");
                target.setMessage(text);
                // With text present, the value set above does not last: value 40 with text ends at
                // 0.
                target.setProgress(0);
    		}
    		return;
    	default:
    		target.setProgress(value);
    		if(text != null) {
    			target.setTitle("");
                target.setMessage(text);
                target.setProgress(0);
    		}
    		return;
        }
    }
}
