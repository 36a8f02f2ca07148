/*
 * Counts down finished sound playbacks and, when the last one completes, restores the stream
 * volume the service saved as originalVolume.
 */
package com.cyratia.service;

import android.media.MediaPlayer;

final class CompletionListener implements MediaPlayer.OnCompletionListener
	{
	final DataService service;
	
	@Override public void onCompletion (MediaPlayer player)
		{
		if (--service.soundPlaybackCount == 0) 
			service.audioManager.setStreamVolume (service.soundStream, service.originalVolume, 0);
		}

	CompletionListener (DataService service)
		{
		this.service = service;
		}
	}
