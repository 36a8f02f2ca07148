/*
 * Forwards every log message from the inherited AscentTracker to the activity's logMessage and
 * adds nothing else.
 */
package com.cyratia.stracks;

import stats.AscentTracker;

final class LogListener extends AscentTracker {
		
	final sTracksInit activity;

	LogListener(sTracksActivity activity) {
		this.activity = activity;
	}

    @Override
    public void log(String message) {
    	activity.logMessage(message);
    }				
}
