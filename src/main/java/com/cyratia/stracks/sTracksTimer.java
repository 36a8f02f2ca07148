/*
 * Runs the per-tick tracking logic. Each tick takes the latest location and sensor values, shows
 * idle prompts when needed, and then takes one of two paths. Before recording it follows the
 * position; while recording it turns the fix into track points, break segments, chart points and
 * running statistics. The tick shares its times, distances, sums and counts with the sTracksTrack
 * fields, and returns early at each stage that has nothing more to do. Nothing happens until
 * layoutReady is set, and every later path ends with refreshLayout.
 */
package com.cyratia.stracks;

import android.os.CountDownTimer;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.dialog.CustomDialogFragment;

import java.text.SimpleDateFormat;

public abstract class sTracksTimer extends sTracksLayout {
    boolean homeDialogEnabled;

    /**
     * Refers to the same array object that elevations held when this object was built. Indexes 0
     * to 2 are the altitude series, and -9999 marks a series with no value.
     */
    double[] altitudes = elevations;
    /**
     * Time of the last user interaction, on the same clock as the tick's systemTime; idle time is
     * measured from it.
     */
    long lastInteractionTime;


	@Override
	final void onTimerTick(long systemTime) {
		if (!layoutReady) return;
		currentTime = systemTime;
		// track begin time
		if (recording && (systemTime<trackBeginTime)) {
			trackBeginTime = systemTime;
			logMessage("timer_action: set track_begin_time = "+new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(systemTime));
		}
		// interaction timeout
		if (!importMode && indoorMode == 0) { 
			// displayTimeout is compared in ms, while interactionTimeout is in minutes. For
			// example, a value of 5 triggers after more than 300000 ms idle.
			long idleTime = currentTime - lastInteractionTime;
			if (trackActive && displayTimeout>0 && idleTime>displayTimeout)
				showMessageBanner("Display Timeout");
			if ((trackActive || !trackName.equals("")) && interactionTimeout>0 && idleTime>interactionTimeout*60000) {
				// Resetting the idle clock before showing the dialog keeps the following ticks
				// from opening it again.
				lastInteractionTime = currentTime; 
				logMessage("Interaction Timeout Dialog");
				final CustomDialogFragment dialog = new CustomDialogFragment(this,"Interaction Timeout");
				final int pad = dpToPx(10);
				TextView infoView = dialog.newTextView();
				infoView.setTextSize(19);
				infoView.setPadding(pad, pad, pad, pad/2);
				infoView.setText("Finish sTracks in 15 sec.");
				dialog.wrapView(infoView);
				// The countdown is shared with the Cancel button and the cancel listener so either
				// can act on it. It starts only after the dialog is shown.
				final CountDownTimer interactionTimer =
						new InteractionTimeoutTimer(this, infoView);
				dialog.setPositiveButton("Cancel", 
						new DialogClickListener(this, interactionTimer, 9));
				dialog.setOnCancelListener(new DialogCancelListener(this, interactionTimer, 1));
				dialog.showDialog(false);
				interactionTimer.start();
			}
		}
		// location not available
		if (currentLocation == null) {
			// If no fix has been seen yet, a recording track counts all time since its begin as
			// the current break.
			if (recording && lastLocation == null)
				currentBreak = currentTime - trackBeginTime;
			refreshLayout();
			return;
		}
		// new location available
		if (lastLocation == null) { // 1st location
			// On the first fix, speed and distance start at 0 and savedLocation becomes the
			// reference for the jump check below.
			savedLocation = currentLocation; lastTime = currentTime;
			currentSpeed = 0.0; currentDistance = 0.0;
			// The home-position prompt only runs when a pressure sensor exists and no home
			// location is set. With homeDialogEnabled false, only a status line appears.
			if (homeLocation == null && pressureSensor != null) {
				if (!homeDialogEnabled)
					showStatus("No Home Position");
				else {
					final CustomDialogFragment dialog = new CustomDialogFragment(this,"Home Position");
					if (language.equals("Deutsch"))
						dialog.setMessage("Es wird empfohlen, eine\nHome-Position f\u00fcr die\nBarometer-Kalibrierung\nfestzulegen.");
					else
						dialog.setMessage("It is recommended to define a home position to be used for barometer calibration.");
					CheckBox autoCalib = dialog.newCheckBox();
					autoCalib.setText(checkBoxLabel);
					autoCalib.setChecked(!homeDialogEnabled);
					autoCalib.setOnCheckedChangeListener (new CheckChangeListener(2, this));
					LinearLayout infoView = new LinearLayout(this);
					autoCalib.setPadding(dpToPx(10),0,0,0);
					infoView.addView(autoCalib);
					setViewTopMargin(autoCalib, 5);
					setViewLeftMargin(autoCalib, 15); 
					dialog.wrapView(infoView);
					dialog.setPositiveButton(okLabel,
							new DialogActionListener(this,13));
					dialog.setNegativeButton(cancelLabel,
							new DialogActionListener(this,14));
					dialog.showDialog(false);
				}
			}
		}
		lastLocation = currentLocation;
		// location updates before recording
		if (!recording) {
			// update current location
			if (mapOverlay!=null) mapOverlay.updateGps(lastLocation,true);
			// update break time
			if (pointCount>0) totalBreakTime += currentTime-lastTime; lastTime = currentTime; 
			// update views
			refreshLayout();
			// check distance to last location
			if (savedLocation != null) {
				double dist = savedLocation.distanceTo(lastLocation);
				// While not recording, a move of more than 100 m from savedLocation starts a new
				// or continued track: at once with autoStart, otherwise through the OK dialog
				// (action 11). Clearing savedLocation makes this fire only once per stop.
				if (dist > 100.0) {
					savedLocation = null;
					// Rounds to whole metres; for example, 137.6 gives 138.
					int iDist = (int)(dist+0.5);
					if (autoStart) {
						String mailMessage = locationJumpText + "\n" +
								"(dist = " + iDist + " m)\n";
						showToast(-6000, locationJumpTitle, mailMessage);
						startRecording();
					}
					else {
						playAcousticSignal(2);
						final CustomDialogFragment dialog = new CustomDialogFragment(this,locationJumpTitle);
						if (trackActive)
							dialog.setMessage(continueTrackQuestion+" ?");
						else 
							dialog.setMessage(newTrackQuestion+" ?");
						dialog.setPositiveButton(okLabel,
							new DialogActionListener(this,11));
						dialog.setNegativeButton(cancelLabel, null);
						dialog.showDialog(false);
					}
				}
			}
			return;
		}
		// delta time
		long deltaTime = currentTime - lastTime; lastTime = currentTime; 
		// compute distance to last accepted track point
		double deltaDist = currentDistance - trackDistance;
		// first location
		if (pointCount == 0) {
			pointCount++;
            trackWriter.addPoint(trackBeginTime, lastLocation, getAltitudeValue(),currentSpeed,trackDistance,getAscentUp(),heartRate, (int)(cadence+0.5f), (int)(power+0.5f),(int)(temperature+0.5f));
			if (mapOverlay!=null) mapOverlay.addTrackPoint(lastLocation);
			for (int i= 0; i<=2; i++) {
				if (altitudes[i] == -9999) continue;
				altitudeChart.addPoint(0.0,altitudes[i],i);
			}
			speedChart.addPoint(0.0,0.0,0); speedChart.addPoint(0.0,0.0,1); 
			heartRateSum = heartRate; cadenceSum = cadence; powerSum = power; startElevation = getAltitudeValue(); 
		}
		// check if active or quiescent
		if (deltaDist < (currentLocation.getAccuracy()<pointMinDist ? pointMinDist : currentLocation.getAccuracy())) { 
			currentBreak += deltaTime;
			refreshLayout();
			return; // discard location
		}
		// check elapsed break time
		if (currentBreak >= breakLimit) {  // break
            trackWriter.closeSegment(currentTime, lastLocation,getAltitudeValue(),currentSpeed,trackDistance,getAscentUp(),heartRate, (int)(cadence+0.5f), (int)(power+0.5f),(int)(temperature+0.5f));
			if (currentBreak >= 120*1000) {
				showStatus(breakLabel+formatSafe(": %d sec", currentBreak / 1000));
				if (mapOverlay!=null) mapOverlay.addMarker(lastLocation);
				speedChart.addPoint(trackDistance/1000.0,0.0,1);
			}
			totalBreakTime += currentBreak; currentBreak = 0;
			
		} else { // quiescent
			// A stop shorter than breakLimit counts as active time.
			activeTime += currentBreak;
			currentBreak = 0;
			// A gap of more than 1000 m between accepted points is logged and, outside import,
			// shown as a toast; for example, 2340 m shows as 2.3 km.
			if (deltaDist > 1000) {
				String s1 = formatSafe("Trackpoint %d",pointCount);
				String s2 = distanceLabel + formatSafe("  %.1f km", deltaDist/1000);
				logMessage(s1);
				logMessage(s2);
				if (!importMode) showToast(-5000, s1, s2);
			}
			pointCount++;
            trackWriter.addPoint(currentTime, lastLocation,getAltitudeValue(),currentSpeed,trackDistance,getAscentUp(),heartRate, (int)(cadence+0.5f), (int)(power+0.5f),(int)(temperature+0.5f));
			if (mapOverlay!=null) mapOverlay.addTrackPoint(lastLocation);
			double dist = trackDistance / 1000.0;
			for (int i= 0; i<=2; i++) {
				if (altitudes[i] == -9999) continue;
				altitudeChart.markPoint(dist, altitudes[i],i);
			}
			// Speeds are in m/s and are multiplied by 3.6 for the charts.
			speedChart.addPoint(dist, currentSpeed  *3.6f, 0); 
			// Below 200 m of track, the second speed series plots the current speed instead of
			// avgSpeed.
			if (trackDistance < 200)  speedChart.addPoint(dist, currentSpeed  *3.6f, 1);
			else speedChart.addPoint(dist, avgSpeed   *3.6f, 1);
			if (heartRate>0) {
				heartRateSum += heartRate;
				// Sums only grow with positive readings, but each average divides by pointCount,
				// which counts every accepted point.
				heartRateAvg = heartRateSum / pointCount;
				heartChart.addPoint(dist,heartRate,0);
				heartChart.addPoint(dist,heartRateAvg,1);
			}
			if (cadence>0) {
				cadenceSum += cadence;
				cadenceAvg = cadenceSum / pointCount;
				cadenceChart.addPoint(dist,cadence,0);
				cadenceChart.addPoint(dist,cadenceAvg,1);
			}
			if (power>0) {
				powerAvg = (powerSum+=power) / pointCount;
			}
		}
		// deltaTime is added as active time in both branches; only currentBreak decides between
		// break and active.
		activeTime += deltaTime;
		trackDistance = currentDistance;
		// average speed
		avgSpeed = (activeTime>1000) ? (currentDistance*1000/activeTime) : currentSpeed; 
		// check maximal speed
		if (currentSpeed > maxSpeed) maxSpeed = currentSpeed;
		// check maximal and minimal sensor values
		if (cadence > cadenceMax) cadenceMax = cadence;
		if (heartRate > heartRateMax) heartRateMax = heartRate;
		// A heartRateMin of 0 marks an unset minimum, so the first reading sets it.
		if (heartRate<heartRateMin || heartRateMin==0) heartRateMin = heartRate;
		// check trend 
		ascentTracker.addSample(0,altitudes[0],(float)currentDistance,currentLocation.getAccuracy());
		ascentTracker.addSample(1,altitudes[1],(float)trackDistance,currentLocation.getAccuracy());
		if (pressureSensor != null)
			ascentTracker.addSample(2,altitudes[2],(float)trackDistance,currentLocation.getAccuracy());
		// check maximal elevation and depression
		if (trackDistance > 30) {
			if (getAltitudeValue() > maxHeight) maxHeight = getAltitudeValue();
			if (getAltitudeValue() < minHeight) minHeight = getAltitudeValue();
		}
		// data points for track curves
		double dist = trackDistance / 1000.0;
		for (int i= 0; i<=2; i++) {
			if (altitudes[i] == -9999) continue;
			altitudeChart.addPoint(dist,altitudes[i],i);
		}
		// update views
		refreshLayout();
	}

}
