/*
 * Passes each NMEA sentence from the legacy GpsStatus callback to DataService.parseNmea, ignoring
 * the timestamp.
 */
package com.cyratia.service;

import android.location.GpsStatus;

final class NmeaListener implements GpsStatus.NmeaListener 
	{
	final DataService service;

	@Override public void onNmeaReceived (long l, String s)
		{
		service.parseNmea (s);
		}

	NmeaListener (DataService service)
		{
		this.service = service;
		}
	}
