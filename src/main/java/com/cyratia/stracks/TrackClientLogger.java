/*
 * Routes an AccountStore's log output into the owning track's log. Target 0 prefixes each message
 * with "sTracksClient: "; any other target logs it unchanged.
 */
package com.cyratia.stracks;

import account.AccountStore;

final class TrackClientLogger extends AccountStore {
	
    public final int logTarget;
	final sTracksBasic owner;

	public TrackClientLogger(sTracksTrack parent, sTracksTrack appContext, float id, int type) {
		super(appContext, id);
		logTarget = type;
		owner = parent;
	}
	
	@Override
	public final void onLog(String mes) {
		switch (logTarget) {
		case 0: owner.logMessage("sTracksClient: "+mes); 
			break;
		default: owner.logMessage(mes); 
		}
		
	}

}
