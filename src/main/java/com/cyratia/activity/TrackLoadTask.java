/*
 * Reloads remote track lists as chosen by flag bits. Bit 1 refreshes the sTracks server list and
 * bit 2 the Strava list, so flags 3 does both. Each part runs only after its login check passes.
 * Tabs and the list are refreshed and firstLaunch is set whatever the flags, even 0.
 */
package com.cyratia.activity;

import app.stats.BackgroundTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

final class TrackLoadTask extends BackgroundTask
{
	final int flags;
	final TrackListActivity activity;

	@Override public final void doWork()
	{	
		String status;
		ArrayList<String> strings;
		TrackProgressListener progressListener;
			
		if((flags & 1) > 0) // get list of server files ...
		{
			if(activity.checkSTracksLogin(false)) 
			{	
				// serverList and trashList are refilled in step, one entry per returned string: a
				// File named for the track and its display text.
				activity.serverList.clear();
				activity.trashList.clear();
	
				// get track list from sTracks service
				status = activity.serverHost + " ";
				activity.setStatusText(status);
				
				progressListener = new TrackProgressListener(activity, status); 
				activity.syncClient.connect(progressListener);
				
				// On a connection error only the message is logged, and both lists stay empty.
				if(activity.syncClient.getError() != 0)
				{
  					activity.logMessage(activity.syncClient.getErrorMessage());
				}	   			
				else 
				{
					strings = activity.coursesMode ? activity.syncClient.listTracks(1) : activity.syncClient.listTracks(0);
	
					for(int i = 0; i < strings.size(); i++)		
					{	
						status = strings.get(i);
						String name;
		
						// In courses mode the name is the text before the first blank, cut to 16
						// characters, and the rest is kept for display. Otherwise the name is the
						// first 16 characters with colons and blanks turned into dashes, so "Ride
						// 12:30 long track" becomes "Ride-12-30-long-".
						if(activity.coursesMode)
						{
							int pos = status.indexOf(" ");
							name = pos != -1 ? status.substring(0, pos) : status;
							
							// shorten the name ahead of the first blank to 16 chars
							status = (name.length() > 16 ? name.substring(0, 16) : name) +
									 (pos != -1 ? status.substring(pos) : "");
						}
						else name = (status.length() > 16 ? status.substring(0, 16) : status).replaceAll(":", "-").replaceAll(" ", "-");
		
						activity.serverList.add(new File(activity.serverDir, name.trim()));
						activity.trashList.add(status);
					}
				}   	
				
				if(activity.coursesMode)
				{
					Collections.sort(activity.serverList);
					Collections.sort(activity.trashList);
				}
			}	
		}
   
		if((flags & 2) > 0)
		{
			if(activity.checkStravaLogin(false)) 
			{	activity.setStatusText("www.strava.com");
		
				activity.stravaClient.connect();
				activity.trackCount = activity.stravaClient.getTrackCount();
				// The reported distance is scaled by 0.001, so 12500 becomes 12.5.
				activity.totalDistance = activity.stravaClient.getTotalDistance() * 0.001f;
				activity.totalAscent = activity.stravaClient.getTotalAscent();
				
				activity.stravaFiles.clear();
				activity.stravaNames.clear();
				
				int count = activity.addStravaTracks(1);   				
				// The Strava tab shows the count only while that directory is the current one.
				if(activity.currentDir == activity.stravaDir) activity.stravaTab.setText(activity.formatText("%d", count));
		
				// When the number of tracks added differs from the count the client reports, an
				// ExportTask is launched with the added count.
				if(count != activity.trackCount)
				{
					ExportTask task = new ExportTask(activity, count); 
					task.launch();
				}
			}
		}	
			
		// update view
		activity.updateTabs(false);
		activity.refreshList(0, true);
		
		activity.firstLaunch = true;
	}
	
	// construct
	TrackLoadTask(TrackListActivity parent, int info) { activity = parent; flags = info; }
}
