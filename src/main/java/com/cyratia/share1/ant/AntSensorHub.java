package com.cyratia.share1.ant;

import android.content.Context;
import android.widget.Toast;

import com.dsi.ant.plugins.antplus.pccbase.AsyncScanController$AsyncScanResultDeviceInfo;

import java.math.BigDecimal;
import java.util.ArrayList;

import app.sensor.power.BikeController;
import sensors.CadenceSensor;
import sensors.HeartRateSensor;
import sensors.TemperatureSensor;

import sensorbase.CadenceScanTask;
import sensorbase.FileScanTask;

/**
 * Base for an ANT+ hub covering four sensor kinds: temperature, heart rate, power and cadence.
 * Each kind keeps a scan task, a connection and a device list, and subclasses receive data and
 * status through the abstract methods.
 */
public abstract class AntSensorHub
{
	Context context;

	// ------------------------------------------------------------------------
	// Devices...
	// ------------------------------------------------------------------------
	int instanceId;
	/**
	 * Shared by all instances and only ever incremented, so each hub gets a distinct id starting
	 * at 1.
	 */
	static int instanceCount = 0;

	// Temperature...
	TemperatureSensor temperatureConnection = null;
	FileScanTask temperatureScan = null;
	/**
	 * Lists of the devices the scans found, which the connect methods search by device number.
	 */
	ArrayList<AsyncScanController$AsyncScanResultDeviceInfo> temperatureDevices;

	// Heartrate...
	HeartRateSensor hrateConnection = null;
	FileScanTask hrateScan = null;
	ArrayList<AsyncScanController$AsyncScanResultDeviceInfo> hrateDevices;

	// Power
	BikeController powerConnection = null;
	FileScanTask powerScan = null;
	ArrayList<AsyncScanController$AsyncScanResultDeviceInfo> powerDevices;

	// Cadence
	CadenceSensor cadenceConnection = null;
	CadenceScanTask cadenceScan = null;
	ArrayList<AsyncScanController$AsyncScanResultDeviceInfo> cadenceDevices;

	// ------------------------------------------------------------------------
	// Device Options
	// ------------------------------------------------------------------------

	BigDecimal calibrationFactor = new BigDecimal("2.07");

	// Reset to zero when a device is selected for connection.
	long hrateSelectTime = 0;
	long powerSelectTime = 0;
	long cadenceSelectTime = 0;

	/**
	 * Five times sixty, so 300 if the unit is seconds.
	 */
	long scanTimeout = 5 * 60;

	// Reset to zero when a manual calibration is started.
	long calibrationTime = 0;

	// The pending value is copied to the saved value by commitPendingValue().
	float savedValue = 0;
	float pendingValue = 0;

	// ------------------------------------------------------------------------
	// Constructor.	
	// ------------------------------------------------------------------------
	public AntSensorHub(Context context)
	{
		this.context = context;
		// Pre-increment, so the first hub gets id 1 and 0 stays free; the start methods use 0 in
		// their error reports.
		this.instanceId = ++instanceCount;

		// Initialize array lists.
		temperatureDevices = new ArrayList();
		hrateDevices = new ArrayList();
		powerDevices = new ArrayList();
		cadenceDevices = new ArrayList();
	}
	
	// ------------------------------------------------------------------------
	// Devices - Heartrate
	// ------------------------------------------------------------------------
	public final void startHrateScan()
	{
		// Close any existing scan task, removing all devices...
		if (hrateScan != null)
		{
			// The connection is dropped before its scan task is closed, so a "disconnected" status
			// goes out while the scan still exists.
			disconnectHrate();
			hrateScan.j();
			hrateScan = null;
		}
		hrateDevices.clear();		

		// Listener for heartrate scan results.
		DeviceScanListener deviceListener = new DeviceScanListener(this, 1);

		// Start the scan, keeping the error message on failure.
		hrateScan = null;
		// Stays null if the factory returns null without throwing, so the error status can carry a
		// null message.
		String er = null;
		try
		{
			hrateScan = HeartRateSensor.F(context, deviceListener);
		}
		catch (Exception e)
		{
			er = e.toString();
		}

		// A null result is treated as failure whether or not an exception was caught.
		if (hrateScan == null)
			sendStatus("ant_hrate", 0, "error", er);
		else
			sendStatus("ant_hrate", instanceId, "scanning", "");
	}

	// ------------------------------------------------------------------------
	// Devices - Power
	// ------------------------------------------------------------------------
	public final void startPowerScan()
	{
		// Close any existing scan task, removing all devices...
		if (powerScan != null)
		{
			disconnectPower();
			powerScan.j();
			powerScan = null;
		}
		powerDevices.clear();		

		// Listener for power meter scan results.
		DeviceScanListener deviceListener = new DeviceScanListener(this, 2);

		// Start the scan, keeping the error message on failure.
		powerScan = null;
		String er = null;
		try
		{
			powerScan = BikeController.M(context, deviceListener);
		}
		catch (Exception e)
		{
			er = e.toString();
		}

		if (powerScan == null)
			sendStatus("ant_power", 0, "error", er);
		else
			sendStatus("ant_power", instanceId, "scanning", "");
	}

	// ------------------------------------------------------------------------
	// Start Devices (All)
	// ------------------------------------------------------------------------
	public final void startScan(String sensor)
	{
		// Each kind is tested on its own, so "all" starts all four; an unknown name starts
		// nothing, and a null name throws.
		if (sensor.equals("temp") || sensor.equals("all"))
			startTemperatureScan();

		if (sensor.equals("hrate") || sensor.equals("all"))
			startHrateScan();

		if (sensor.equals("power") || sensor.equals("all"))
			startPowerScan();

		if (sensor.equals("cadence") || sensor.equals("all"))
			startCadenceScan();
	}
		
	// ------------------------------------------------------------------------
	// Devices - Temperature
	// ------------------------------------------------------------------------
	public final void startTemperatureScan()
	{
		// Close any existing scan task, removing all devices...
		if (temperatureScan != null)
		{
			disconnectTemperature();
			temperatureScan.j();
			temperatureScan = null;
		}
		temperatureDevices.clear();		

		// Initialize the scan for devices.
		DeviceScanListener deviceListener = new DeviceScanListener(this, 0);

		// Start the scan, keeping the error message on failure.
		temperatureScan = null;
		String er = null;
		try
		{
			temperatureScan = TemperatureSensor.I(context, deviceListener);
		}
		catch (Exception e)
		{
			er = e.toString();
		}

		if (temperatureScan == null)
			sendStatus("ant_temperature", 0, "error", er);
		else
			sendStatus("ant_temperature", instanceId, "scanning", "");
	}

	// ------------------------------------------------------------------------
	// Devices - Cadence
	// ------------------------------------------------------------------------
	public final void startCadenceScan()
	{
		// Close any existing scan task, removing all devices...
		if (cadenceScan != null)
		{
			disconnectCadence();
			cadenceScan.j();
			cadenceScan = null;
		}
		cadenceDevices.clear();		

		// Initialize the scan for devices...
		DeviceScanListener deviceListener = new DeviceScanListener(this, 3);

		// Start the scan, keeping the error message on failure.
		cadenceScan = null;
		String er = null;
		try
		{
			cadenceScan = CadenceSensor.H(context, deviceListener);
		}
		catch (Exception e)
		{
			er = e.toString();
		}

		if (cadenceScan == null)
			sendStatus("ant_cadence", 0, "error", er);
		else
			sendStatus("ant_cadence", instanceId, "scanning", "");
	}

	// ------------------------------------------------------------------------
	// Stop all scans and drop all connections...
	// ------------------------------------------------------------------------

	// Cadence...
	public final void stopCadenceScan()
	{		
		// Safe to call with no scan running: disconnectCadence returns early and the null check
		// skips the close.
		disconnectCadence();
		if (cadenceScan != null) 
		{
			cadenceScan.j();
			cadenceScan = null;
		}
		cadenceDevices.clear();				
	}

	public final void stopHrateScan()
	{		
		disconnectHrate();
		if (hrateScan != null) hrateScan.j();
		hrateScan = null;
		hrateDevices.clear();		
	}

	public final void stopPowerScan()
	{		
		disconnectPower();
		if (powerScan != null) powerScan.j();
		powerScan = null;
		powerDevices.clear();		
	}

	/**
	 * Temperature is stopped inline because there is no stopTemperatureScan; the other three go
	 * through their stop methods.
	 */
	public final void stopAllScans()
	{
		// Temperature...
		disconnectTemperature();
		if (temperatureScan != null) temperatureScan.j();
		temperatureScan = null;
		temperatureDevices.clear();
		stopHrateScan();
		stopPowerScan();
		stopCadenceScan();
	}

	// ------------------------------------------------------------------------
	// Send devices status update messages...
	// ------------------------------------------------------------------------
	public final void reportStatus()
	{
		// Temperature...
		if (temperatureConnection != null)
			sendStatus("ant_temperature", temperatureConnection.h(), "connected", temperatureConnection.i().toString());
		else if (temperatureScan == null)
			sendStatus("ant_temperature", 0, "stopped", "");
		else
			startTemperatureScan();

		// Heartrate...
		if (hrateConnection != null)
			sendStatus("ant_hrate", hrateConnection.h(), "connected", hrateConnection.i().toString());
		else if (hrateScan == null)
			sendStatus("ant_hrate", 0, "stopped", "");
		else
			startHrateScan();

		// Power...
		if (powerConnection != null)
			sendStatus("ant_power", powerConnection.h(), "connected", powerConnection.i().toString());
		else if (powerScan == null)
			sendStatus("ant_power", 0, "stopped", "");
		else
			startPowerScan();

		// Cadence...
		if (cadenceConnection != null)
			sendStatus("ant_cadence", cadenceConnection.h(), "connected", cadenceConnection.i().toString());
		else if (cadenceScan == null)
			sendStatus("ant_cadence", 0, "stopped", "");
		else
			startCadenceScan();
	}

	// ------------------------------------------------------------------------
	// Connect to a device.
	// ------------------------------------------------------------------------
	public final void connectCadence(String text)
	{
		// Throws NumberFormatException if the text is not an integer; nothing catches it here.
		int devNo = Integer.parseInt(text);

		// Find the selected device.
		AsyncScanController$AsyncScanResultDeviceInfo rdi = null;
		// The loop keeps going after a match, so if two entries share a number the last one wins.
		for (int i=0; i<cadenceDevices.size(); i++)
		{
			AsyncScanController$AsyncScanResultDeviceInfo adi = cadenceDevices.get(i);
			if (adi.a() == devNo) rdi = adi;
		}
		// An unknown device number is ignored without any status report.
		if (rdi == null) return;

		// Reset the selection time...
		cadenceSelectTime = 0;

		// Try connection...
		if (!rdi.c())
		{
			// Request Connection...
			DeviceConnectListener connectListener = new DeviceConnectListener(this, rdi, 3);

			// Request state updates...
			DeviceScanListener stateListener = new DeviceScanListener(this, 7);

			// Try...
			try
			{
				// cadenceScan is not null-checked; a null scan task throws here and the catch
				// below swallows it.
				cadenceScan.o(rdi, connectListener, stateListener);
			}
			catch (Exception e)
			{
				// The exception text is computed and thrown away, so a failed connect request
				// leaves no report.
				e.toString();
			}
		}
	}	
	public final void connectHrate(String text)
	{
		int devNo = Integer.parseInt(text);

		// Find the selected device.
		AsyncScanController$AsyncScanResultDeviceInfo rdi = null;
		for (int i=0; i<hrateDevices.size(); i++)
		{
			AsyncScanController$AsyncScanResultDeviceInfo adi = hrateDevices.get(i);
			if (adi.a() == devNo) rdi = adi;
		}
		if (rdi == null) return;

		// Reset the selection time...
		hrateSelectTime = 0;

		// Try connection...
		if (!rdi.c())
		{
			// Request Connection...
			DeviceConnectListener connectListener = new DeviceConnectListener(this, rdi, 1);

			// Request state updates...
			DeviceScanListener stateListener = new DeviceScanListener(this, 5);

			// Try...
			try
			{
				hrateScan.o(rdi, connectListener, stateListener);
			}
			catch (Exception e)
			{
				e.toString();
			}
		}
	}	
	public final void connectPower(String text)
	{
		int devNo = Integer.parseInt(text);

		// Find the selected device.
		AsyncScanController$AsyncScanResultDeviceInfo rdi = null;
		for (int i=0; i<powerDevices.size(); i++)
		{
			AsyncScanController$AsyncScanResultDeviceInfo adi = powerDevices.get(i);
			if (adi.a() == devNo) rdi = adi;
		}
		if (rdi == null) return;

		// Reset the selection time...
		powerSelectTime = 0;

		// Try connection...
		if (!rdi.c())
		{
			// Request Connection...
			DeviceConnectListener connectListener = new DeviceConnectListener(this, rdi, 2);

			// Request state updates...
			DeviceScanListener stateListener = new DeviceScanListener(this, 6);

			// Try...
			try
			{
				powerScan.o(rdi, connectListener, stateListener);
			}
			catch (Exception e)
			{
				e.toString();
			}
		}
	}	
	
	public final void connectTemperature(String text)
	{
		int devNo = Integer.parseInt(text);

		// Find the selected device.
		AsyncScanController$AsyncScanResultDeviceInfo rdi = null;
		for (int i=0; i<temperatureDevices.size(); i++)
		{
			AsyncScanController$AsyncScanResultDeviceInfo adi = temperatureDevices.get(i);
			if (adi.a() == devNo) rdi = adi;
		}
		// Unlike the other connect methods, this one returns before touching any selection time,
		// and temperature has no selection time.
		if (rdi == null || rdi.c()) return;

		// Request Connection...
		DeviceConnectListener connectListener = new DeviceConnectListener(this, rdi, 0);

		// Request state updates...
		DeviceScanListener stateListener = new DeviceScanListener(this, 4);

		// Try...
		try
		{
			temperatureScan.o(rdi, connectListener, stateListener);
		}
		catch (Exception e)
		{
			e.toString();
		}
	}	

	// ------------------------------------------------------------------------
	// Disconnect devices
	// ------------------------------------------------------------------------

	// Close an ANT+ device connection and report it.
	public final void disconnectCadence()
	{
		if (cadenceConnection == null) return;
		// The device number is read before r() and the reference cleared, so the status can still
		// name the device.
		int devNo = cadenceConnection.h();
		cadenceConnection.r();
		cadenceConnection = null;

		sendStatus("ant_cadence", devNo, "disconnected", "");
	}	
	public final void disconnectHrate()
	{
		if (hrateConnection == null) return;
		int devNo = hrateConnection.h();
		hrateConnection.r();
		hrateConnection = null;

		sendStatus("ant_hrate", devNo, "disconnected", "");
	}	
	public final void disconnectPower()
	{
		if (powerConnection == null) return;
		int devNo = powerConnection.h();
		powerConnection.r();
		powerConnection = null;

		sendStatus("ant_power", devNo, "disconnected", "");
	}	
	
	public final void disconnectTemperature()
	{
		if (temperatureConnection == null) return;
		int devNo = temperatureConnection.h();
		temperatureConnection.r();

		temperatureConnection = null;

		sendStatus("ant_temperature", devNo, "disconnected", "");
	}	
	
	// ------------------------------------------------------------------------
	// Calibrate the power meter
	// ------------------------------------------------------------------------
	public final void manualCalibration()
	{
		// Make sure an ANT Power meter is connected.
		if (powerConnection == null)
		{
			// This path shows a Toast rather than a status message, unlike autoZero, which reports
			// "not connected" through sendStatus.
			Toast.makeText(context, "Manual Calibration: not connected.", Toast.LENGTH_SHORT).show();
			return;
		}

		// Get the ANT+ device id.
		int devNo = powerConnection.h();

		// Reset the calibration time.
		calibrationTime = 0;

		// Start the calibration.
		powerConnection.N(new PowerCalibrationListener(devNo, this));
	}
	
	public final void autoZero()
	{
		// Make sure an ANT Power meter is connected.
		if (powerConnection == null)
		{
			// Device id 0 marks "no device" in the report.
			sendStatus("ant_power", 0, "auto_zero_on", "not connected");
			return;
		}

		// Get the ANT+ device id.
		int devNo = powerConnection.h();

		// Set an auto-zero listener to report progress...
		powerConnection.O(new PowerStatusListener(this, devNo, "auto_zero_on"));
	}
	
	// ------------------------------------------------------------------------
	// Handle actual sensor data received...
	// ------------------------------------------------------------------------
	public abstract void onTemperature(float data);
	public abstract void onHeartRate(float data);
	public abstract void onPower(float data);
	public abstract void onSpeed(float data);
	public abstract void onCadence(float data);
	public abstract void onDistance(float data);
	public abstract void onCalories(float data);
	public abstract void onTime(float data);

	// ------------------------------------------------------------------------
	// Copy the pending value to the saved value.
	public final void commitPendingValue()
	{
		// A plain copy that leaves pendingValue as it is, so calling it twice in a row has no
		// further effect.
		savedValue = pendingValue;
	}
	
	// ------------------------------------------------------------------------
	// Report a sensor state change.
	// -----------------------------------------------------------------------	
	public abstract void sendStatus(String sendId, int devId, String state, String er);
	
	// ------------------------------------------------------------------------
	public abstract void onDeviceSeen(long devId, int when);
}
