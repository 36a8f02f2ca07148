/*
 * Receives ANT+ sensor callbacks from AntSensorHub and forwards them to the shared DataService.
 * sendStatus turns status events into log lines, ANT restarts, sensor connections, toasts and a
 * final device broadcast. Each measurement callback passes its value to one DataService update
 * method. Stored sensor names and connect counts on the service are read and written here, so a
 * sensor saved earlier is reconnected when its device number is reported again.
 */
package com.cyratia.service;

import android.content.Context;

import com.cyratia.share1.ant.AntSensorHub;

final class AntListener extends AntSensorHub
	{
	final DataService service;

	@Override public void sendStatus (String type, int device, String status, String reason)
		{
		// The device number becomes its decimal string, e.g. 12345 gives "12345", which is the
		// form compared against the stored sensor names.
		String deviceName = DataService.format ("%d", device);
		// These two stop reasons restart ANT and return before the broadcast at the end, so
		// listeners never see this event.
		if (status.equals ("stopped") && (reason.equals ("OTHER_FAILURE") || (reason.equals ("CHANNEL_NOT_AVAILABLE"))))
			{
			service.logTimestamped (DataService.format ("ANT: %-7s %s", type, reason));
			service.restartAnt (reason);
			return;
			}
		if (status.equals ("connect_failed"))
			{
			service.logTimestamped (DataService.format ("ANT: %-7s %s", type, status));
			// Only a search timeout restarts ANT and skips the broadcast; other connect failures
			// are logged and still broadcast.
			if (reason.equals ("SEARCH_TIMEOUT"))
				{
				service.restartAnt (reason);
				return;
				}
			}
		if (status.equals ("device"))
			{
			// A reported device is connected for every sensor role whose saved name matches, so
			// one device number can be connected to several roles.
			if (deviceName.equals (service.antHrateName)) service.ANT.connectHrate (deviceName);
			if (deviceName.equals (service.antPowerName)) service.ANT.connectPower (deviceName);
			if (deviceName.equals (service.antCadenceName)) service.ANT.connectCadence (deviceName);
			if (deviceName.equals (service.antTempName)) service.ANT.connectTemperature (deviceName);
			}
		if (status.equals ("connected"))
			{
			if (type.equals ("ant_hrate"))
				{
				service.postToast ("ANT+ HR-Sensor: " + deviceName);
				// The sound plays only while the heart-rate count is still 0; later connections
				// just toast and raise the count.
				if (service.antHrateCount == 0) service.playSoundEvent (0);
				service.antHrateName = deviceName;
				service.antHrateCount++;
				}
			if (type.equals ("ant_power"))
				{
				service.postToast ("ANT+ PWR-Sensor: " + deviceName);
				if (service.antPowerCount == 0) service.playSoundEvent (1);
				service.antPowerName = deviceName;
				service.antPowerCount++;
				}
			if (type.equals ("ant_cadence"))
				{
				service.postToast ("ANT+ CAD-Sensor: " + deviceName);
				// Cadence and temperature keep no connect count, so their connections play no
				// sound.
				service.antCadenceName = deviceName;
				}
			if (type.equals ("ant_temperature"))
				{
				service.postToast ("ANT+ Temp-Sensor: " + deviceName);
				service.antTempName = deviceName;
				}
			}
		if (status.equals ("state"))
			{
			if (type.equals ("ant_hrate")) service.postToast (DataService.format ("ANT+ HR %s : %s", deviceName, reason));
			if (type.equals ("ant_power")) service.postToast (DataService.format ("ANT+ PWR %s : %s", deviceName, reason));
			// Cadence and temperature toasts show the saved sensor name rather than this event's
			// device number.
			if (type.equals ("ant_cadence")) service.postToast (DataService.format ("ANT+ CAD %s : %s", service.antCadenceName, reason));
			if (type.equals ("ant_temperature")) service.postToast (DataService.format ("ANT+ TEMP %s : %s", service.antTempName, reason));
			}

		// Reached by every status except the restart cases that returned above.
		service.broadcastDeviceMessage (type, deviceName, status, reason);
		}

	@Override public void onDeviceSeen (long deviceNumber, int timestamp)
		{
		// Hands the timestamp argument to setHeartRate unchanged.
		service.setHeartRate (timestamp);
		}

	@Override public void onHeartRate (float hrate)
		{
		service.updateCadenceAverage (hrate);
		}

	@Override public void onSpeed (float speed)
		{
		// ANT values are used here only while indoorSpeed is 0; the other argument keeps the
		// service's current wheel value.
		if (service.indoorSpeed == 0) service.setIndoorDistance (speed, service.wheelSpeed);
		}

	@Override public void onDistance (float distance)
		{
		if (service.indoorSpeed == 0) service.setIndoorDistance (service.wheelDistance, distance);
		}

	@Override public void onTime (float time)
		{
		service.setTemperature (time);
		}

	@Override public void onCalories (float value)
		{
		// Scaled by 1/1.024 before updateHrv, e.g. 1024 becomes 1000.
		service.updateHrv (value / 1.024f);
		}

	@Override public void onCadence (float cadence)
		{
		service.updateCadenceAverage (cadence);
		}

	@Override public void onPower (float power)
		{
		service.updatePowerAverage (power);
		}

	@Override public void onTemperature (float temperature)
		{
		service.updateTorque (temperature);
		}

	AntListener (DataService service, Context context)
		{
		super (context);
		this.service = service;
		}
	}
