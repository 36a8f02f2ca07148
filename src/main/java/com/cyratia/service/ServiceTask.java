/*
 * Runs one background job on a DataService or GpsPlayer target, selected by type: loading
 * waypoints, connecting saved Bluetooth sensors, broadcasting GPS and network availability, ending
 * the process, scheduling a restart, or playing back a GPS file. The sensor, availability and
 * process jobs first sleep for one, two and half a second.
 */
package com.cyratia.service;

import android.os.Process;

import java.io.File;

import app.elevation.Waypoint;
import app.stats.BackgroundTask;

final class ServiceTask extends BackgroundTask
	{
	final Object target;
	public final int type;
	
	@Override public void doWork ()
		{
		switch (type)
			{
			case 0:
				DataService service = (DataService) target;
				long start = System.currentTimeMillis();
				
				File [] waypoints = service.waypointsDir.listFiles (new WaypointFileFilter());
				// A missing or unreadable directory gives null and counts as 0, in which case
				// service.waypoints is left as it was.
				int n = (waypoints == null ? 0 : waypoints.length);
				if (n > 0)
					{
					service.waypoints = new Waypoint [n];
					for (int i = 0; i < n; i++)
						{
						Waypoint wpt = new Waypoint();
						wpt.load (waypoints [i]);
						service.waypoints [i] = wpt;
						// If several waypoints are named Home, the last one loaded sets
						// homeLocation.
						if (wpt.getName ().equals ("Home")) service.homeLocation = wpt.getLocation ();
						}
					}
				
				// Holding the service lock keeps the three log lines together.
				synchronized (service)
					{
					service.logLine ("");
					service.logTimestamped ("read_waypoints");
					service.logLine (DataService.format ("%d  Waypoints   %d msec", n, System.currentTimeMillis() - start));
					}
				break;

			case 1:
				try { Thread.sleep (1000); } catch (InterruptedException e) {}
				((DataService) target).logTimestamped ("Connect BT devices.");
				// An empty address means no sensor of that kind is saved, so that connection is
				// not started.
				if (!((DataService) target).hrateAddress.equals (""))  ((DataService) target).hrateConnection.connect
						(((DataService) target).hrateAddress);
				if (!((DataService) target).powerAddress.equals (""))  ((DataService) target).powerConnection.connect
						(((DataService) target).powerAddress);
				if (!((DataService) target).cadenceAddress.equals (""))  ((DataService) target).cadenceConnection.connect
						(((DataService) target).cadenceAddress);
				if (!((DataService) target).tempAddress.equals (""))  ((DataService) target).tempConnection.connect
						(((DataService) target).tempAddress);
				if (!((DataService) target).fitAddress.equals (""))  ((DataService) target).fitConnection.connect
						(((DataService) target).fitAddress);
				break;

			case 2:
				try { Thread.sleep (2000); } catch (InterruptedException e) {}
				((DataService) target).broadcastDeviceMessage ("gps", "",
						 (((DataService) target).gpsAvailable ? "available" : "unavailable"), "start");
				((DataService) target).broadcastDeviceMessage ("network", "",
						 (((DataService) target).wifiAvailable ? "available" : "unavailable"), "wifi");
				((DataService) target).broadcastDeviceMessage ("network", "",
						 (((DataService) target).mobileAvailable ? "available" : "unavailable"), "mobile");
				break;
	
			case 3:
				try { Thread.sleep (500); } catch (InterruptedException e) {}
				
				// Ends the app's own process after the half-second pause.
				int pid = Process.myPid();
				Process.killProcess (pid);
				break;

			case 4:
				((DataService) target).mainHandler.post (new DelayedRestartTask (this));
				break;
				
			default:
				// Any type above 4 treats target as a GpsPlayer and reads its playFile.
				GpsPlayer player = (GpsPlayer) target;
				new GpsPlaybackListener (player, player.playFile).read();
				break;
			}
		}
	
	/**
	 * Argument order is type then target, the reverse of ServiceRunnable.
	 */
	public ServiceTask (int type, Object target)
		{
		this.type = type;
		this.target = target;
		}
	}
