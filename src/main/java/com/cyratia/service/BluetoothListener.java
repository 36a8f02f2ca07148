/*
 * Adapts one BleConnection to DataService, with kind choosing the role: 0 captures a device log, 1
 * heart rate, 2 power, 3 cadence, 4 temperature, and 5 is a fitness device. onConnectionState
 * reports state changes through onBluetoothStatus, onData parses tagged string arrays into service
 * updates, and onError either broadcasts or toasts and disconnects. Power and cadence share the
 * service's crankRevCount and crankRevTime. The power role keeps start markers that are reset to
 * -1 on each state change, so the next packet becomes the new baseline.
 */
package com.cyratia.service;

import android.content.Context;

import com.cyratia.share.bluetooth.BleConnection;

final class BluetoothListener extends BleConnection
	{
	final DataService service2;
	/**
	 * Fixed at construction; every callback switches on it.
	 */
	public final int kind;
	
	@Override public void log (String s)
		{
		// Only the log-capture role writes to the Bluetooth log; every other role goes to the
		// general log.
		switch (kind)
			{
			case 0: service2.logBluetooth (s); break;
			case 1: service2.logLine (s); break;
			case 2: service2.logLine (s); break;
			case 3: service2.logLine (s); break;
			case 5: service2.logLine (s); break;
			default: service2.logLine (s); break;
			}
		}

	@Override public void onError (String s)
		{
		switch (kind)
			{
			case 0:
				service2.postToast (s);
				disconnect();
				break;

			case 1:
				// Heart-rate errors are broadcast rather than toasted before disconnecting.
				service2.broadcastDeviceMessage ("bt_hrate", getDeviceName(), "error", s);
				disconnect();
				break;

			case 2:
				String name = getDeviceName();
				// A power meter without calibration support is reported as a calibration status
				// and stays connected; any other power error toasts and disconnects.
				if (s.equals ("Calibration"))
					service2.broadcastDeviceMessage ("bt_power", name, "calibration", "not available");
				else
					{
					service2.postToast (s);
					disconnect();
					}
				break;

			case 3:
				service2.postToast (s);
				disconnect();
				break;

			case 5:
				service2.postToast (s);
				disconnect();
				break;

			default:
				service2.postToast (s);
				disconnect();
				break;
			}
		}

	@Override public void onConnectionState (String name, String address, String state, String data)
		{
		switch (kind)
			{
			case 0:
				service2.logBluetooth ("");
				service2.logBluetooth ("update_device");
				service2.logBluetooth ("name = " + name);
				service2.logBluetooth ("addr = " + address);
				service2.logBluetooth ("stat = " + state);
				service2.logBluetooth ("data = " + data);

				// The log-capture role ends after its first state report: it disconnects the
				// shared capture connection and broadcasts the log file path.
				service2.anyConnection.disconnect();
				service2.broadcastDeviceMessage ("bt_log", service2.bluetoothLogFile.getPath(), "", "");
				break;

			case 1:
				service2.onBluetoothStatus (this, "bt_hrate", name, state, address, 0);
				break;

			case 2:
				service2.onBluetoothStatus (this, "bt_power", name, state, address, 1);
				// Marking the starts with -1 makes the next pwr packet take its counters as the
				// new zero point.
				service2.crankRevStart = -1;
				service2.wheelRevStart = -1;
				service2.lastTorqueCount = -1;
				break;

			case 3:
				service2.onBluetoothStatus (this, "bt_cadence", name, state, address, 1);
				break;

			default:
				service2.onBluetoothStatus (this, "bt_fitness", name, state, address, -1);
				break;

			case 4:
				service2.onBluetoothStatus (this, "bt_temperature", name, state, address, -1);
				break;
			}
		}

	@Override public void onData (String [] values)
		{
		switch (kind)
			{
			case 1:
				// A null array means no reading and sets this role's value to 0; the fitness role
				// ignores it.
				if (values == null)
					service2.setHeartRate (0);
				else
					if (values [0].equals ("bat"))
						service2.broadcastDeviceMessage ("bt_hrate", getDeviceName(), "battery", values [1]);
					else
						if (values [0].equals ("hrt"))
							{
							int hrate = Integer.parseInt (values [1]);
							service2.setHeartRate (hrate);
							int time = 0;
							// The third field is optional; if it is missing or unparsable, time
							// stays 0 and no HRV update is made.
							try { time = Integer.parseInt (values [2]); }
								catch (Exception e) {}
							if (time != 0) service2.updateHrv (time);
							}
				break;

			case 2:
				String deviceName = getDeviceName();
				if (values == null)
					service2.updatePowerAverage (0);
				else 
					if (values [0].equals ("bat"))
						service2.broadcastDeviceMessage ("bt_power", deviceName, "battery", values [1]);
					else
						if (values [0].equals ("cal"))
							{
							String status = values [1];
							service2.broadcastDeviceMessage ("bt_power", deviceName, "calibration", status);
							}
						else
							if (values [0].equals ("pwr"))
								{
								// After the tag, fields 1 to 7 are read as power, torque, count,
								// rev, revtime, crankrev and crankrevtime; -1 in count, rev or
								// crankrev skips that block.
								float power = Integer.parseInt (values [1]);
								float torque = Integer.parseInt (values [2]);
								
								int count = Integer.parseInt (values [3]);
								long rev = Long.parseLong (values [4]);
								int revtime = Integer.parseInt (values [5]);
								
								int crankrev = Integer.parseInt (values [6]);
								int crankrevtime = Integer.parseInt (values [7]);
								
								service2.updatePowerAverage (power);
								
								if (count != -1)
									{
									// The first count only sets the reference, so its delta is 0;
									// the count wraps at 2048, e.g. last 2040 then 5 gives 5 -
									// 2040 + 2048 = 13.
									if (service2.lastTorqueCount == -1) service2.lastTorqueCount = count;
									int delta = count - service2.lastTorqueCount;
									if (delta < 0) delta += 2048;
									service2.lastTorqueCount = count;
									service2.updateTorque (delta);
									}
								
								if (crankrev != -1)
									{
									if (service2.crankRevStart == -1)
										{
										service2.logLine ("CRANK REVOLUTIONS: " + crankrev);
										service2.crankRevStart = crankrev;
										}

									int revs = crankrev - service2.crankRevStart;
									// Revolutions since the baseline wrap at 65536, e.g. start
									// 65530 and reading 4 give 10.
									if (revs < 0) revs += (1L << 16);
									
									int r = revs - service2.crankRevCount;
									int delta = crankrevtime - service2.crankRevTime;
									// Crank time wraps at 64000; cadence is r * 60 / (delta /
									// 1000), e.g. 2 revolutions over delta 1500 gives 2 * 60 / 1.5
									// = 80.
									if (delta < 0) delta += 64000;
										
									service2.crankRevCount = revs;
									service2.crankRevTime = crankrevtime;

									// No new revolutions sets cadence to 0 only when the time is
									// also unchanged; a positive time with no revolutions leaves
									// the average untouched.
									if (r == 0) { if (delta == 0) service2.updateCadenceAverage (0); }
									else if (delta > 0)
											service2.updateCadenceAverage (r * 60 / (0.001f * (float) delta));
									}
								
								if (rev != -1)
									{
									if (service2.wheelRevStart == -1)
										{
										service2.logLine ("WHEEL REVOLUTIONS: " + rev);
										service2.wheelRevStart = rev;
										}
									long revs = rev - service2.wheelRevStart;
									// Wheel revolutions wrap at 2^32 and wheel time at 32000.
									if (revs < 0) revs += (1L << 32);
									
									long r = revs - service2.wheelRevCount;
									int delta = revtime - service2.wheelRevTime;
									if (delta < 0) delta += 32000;
									
									service2.wheelRevCount = revs;
									service2.wheelRevTime = revtime;
									
									// Distance is revolutions since the baseline times 2.11; speed
									// is new revolutions times 2.11 over delta/1000, e.g. 3 in
									// 1000 gives 6.33, and 0 without revolutions or time.
									float distance = 2.11f * revs;
									float speed = (r > 0) && (delta > 0) ? 2.11f * r / (0.001f * (float) delta) : 0;
									// Wheel data is used only while indoorSpeed is 0.
									if (service2.indoorSpeed == 0) service2.setIndoorDistance (distance, speed);
									}
								}
					break;

			case 3:
				if (values == null)
					service2.updateCadenceAverage (0);
				else if (values [0].equals ("bat"))
						service2.broadcastDeviceMessage ("bt_cadence", getDeviceName(), "battery", values [1]);
					else if (values [0].equals ("cad"))
						{
						int count = Integer.parseInt (values [3]);
						int time = Integer.parseInt (values [4]);
						// The cadence count is compared directly to the stored count with no
						// baseline, while the time difference wraps at 64000.
						int revs = count - service2.crankRevCount;
						
						time -= service2.crankRevTime;
						if (time < 0) time += 64000;
						
						service2.crankRevCount = count;
						service2.crankRevTime = Integer.parseInt (values [4]);
						
						// Zero new revolutions always sets cadence 0 here; e.g. 1 revolution over
						// 750 gives 60 / 0.75 = 80.
						if (revs == 0) service2.updateCadenceAverage (0);
						else if (time > 0) service2.updateCadenceAverage (revs * 60 / (0.001f * time));
						}
				break;

			case 5:
				if (values != null)
					{
					if (values [0].equals ("bat"))
						service2.broadcastDeviceMessage ("bt_fitness", getDeviceName(), "battery", values [1]);
					else
						{
						for (int i = 0; i < values.length; i++) ;
						}
					}
				break;

			case 4:
				if (values == null)
					service2.setTemperature (0);
				else if (values [0].equals ("bat"))
					service2.broadcastDeviceMessage ("bt_temperature", getDeviceName(), "battery", values [1]);
				else if (values [0].equals ("tmp"))
					{
					// The value is in hundredths, e.g. 2150 gives 21.5.
					float temperature = Integer.parseInt (values [1]) * 0.01f;
					service2.setTemperature (temperature);
					}
				break;
			}
		}
	 
	/**
	 * deviceType goes to BleConnection; kind fixes the role for the object's lifetime.
	 */
	public BluetoothListener (DataService service, Context context, String deviceType, int kind)
		{
		super (context, deviceType);
		this.kind = kind;
		this.service2 = service;
		}
	}
