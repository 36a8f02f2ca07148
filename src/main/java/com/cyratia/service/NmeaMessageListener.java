/*
 * Passes each NMEA message from the OnNmeaMessageListener callback to DataService.parseNmea; the
 * timestamp is not used.
 */
package com.cyratia.service;

import android.location.OnNmeaMessageListener;

final class NmeaMessageListener implements OnNmeaMessageListener
	{
	final DataService service;

	@Override public void onNmeaMessage (String message, long timestamp)
		{
		service.parseNmea (message);
		}

	NmeaMessageListener (DataService service)
		{
		this.service = service;
		}
	}
