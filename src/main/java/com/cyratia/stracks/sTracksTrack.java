/*
 * Holds the per-track state and drives a track's life cycle. startTrack resets lap, time, distance
 * and sensor totals and opens a FileStore; startRecording and stopRecording switch recording on
 * and off, with startRecording starting a track if none is active. startLap snapshots lap
 * baselines, and finishTrack closes the file, appends a summary line and may start log and track
 * uploads. Outside import mode most steps also send a command to the tracking service. loadTrack
 * reads a planned course into the course totals, and loadGpsTrack replays a GPS log in a
 * background task with importMode set.
 */
package com.cyratia.stracks;

import android.location.Location;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import account.AccountStore;
import app.dialog.CustomDialogFragment;
import dalvofen.FileStore;
import dalvofen.GpsLogReader;
import dalvofen.TrackReader;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

public abstract class sTracksTrack extends sTracksBasic {

	public static final int DEFAULT_MODE;

	static {
		DEFAULT_MODE = 0;
	}

	// Track state: times in ms, distances in m.
	long activeTime;
	/**
	 * Time of the latest tick; deltaTime and idle time are measured up to it.
	 */
	long currentTime;
	long lastTime;
	/**
	 * Time gathered since the last accepted point while not moving. It becomes break time once it
	 * reaches breakLimit; otherwise it becomes active time.
	 */
	long currentBreak;
	long totalBreakTime;
	long breakTime;
	long movingTime;
	long trackBeginTime;
	long trackEndTime;
	double trackDistance;
	double lapStartDistance;
	double lapStartAscent;
	double courseDistance;
	double courseAscent;
	double initialCourseDistance;
	double initialCourseAscent;
	double maxHeight;
	double minHeight;
	int heartRate;
	int heartRateMin;
	int heartRateMax;
	int heartRateSum;
	double heartRateAvg;
	int lapHeartRateSum;
	float cadence;
	float cadenceMax;
	float cadenceSum;
	double cadenceAvg;
	float lapCadenceSum;
	int maxCadence;
	float power;
	float powerSum;
	float powerAvg;
	float lapPowerSum;
	float temperature = -100.0f;
	float minTemperature;
	float maxTemperature;
	float smoothedSpeed;
	float indoorSpeed;
	int indoorMode;
	/**
	 * Number of accepted track points; the divisor of the heart rate, cadence and power averages.
	 */
	int pointCount;
	int coursePoints;
	/**
	 * Reset per track and reported in the summary line as "Calibrations".
	 */
	int calibrationCount;
	int importStage;
	/**
	 * Set while a GPS log is replayed. It suppresses service commands, the start signal and toast,
	 * and the zoom and recording-state changes.
	 */
	boolean importMode;
	boolean importing;
	boolean recording;
	boolean loadingTrack;
	String fullTrackName = "";
	/**
	 * fullTrackName cut to at most 16 characters; it also names the .trk and .log files.
	 */
	String trackName = "";
	String clientId = "";
	float appVersion;
	File currentCourseFile;
	File importFile;
	File activeTrack;
	File savedTrack;
	/**
	 * Reference point for the location jump check. It is set when recording stops and cleared when
	 * a track finishes or the jump fires.
	 */
	Location savedLocation;
	Location lastTrackPoint;

	long trackTime;

	int trackingState;
	double energy;
	double heartBeats;
	double crankRevolutions;
	double lapStartElevation;
	double lapStartEnergy;
	double lapStartHeartBeats;
	double lapStartRevolutions;

	String importTitle;
	String resumeTitle;
	String noGpsTitle;
	String noGpsText;
	/** The track simulator; nothing in the tree starts one, so it stays null. */
	Object simulator;
	
    public final void loadTrack(final File file, final boolean fromUser) {
		logMessage("course_load_trk: file = "+file.getPath());
		TrackReader trkIn = new CourseTrackListener(this, file);
		// clear course curve
		altitudeChart.clear(3);
		// clear overlays
		mapOverlay.clearPlannedRoute(); mapOverlay.removeMarkers();
		mapView.setRotation(0);
		// UI steps are posted only for a user load while visibleMask[3] is set. The file itself is
		// read on the calling thread.
		if (fromUser && visibleMask[3])
			handler.post(new TrackUiTask(this,2));
		// read track file
		trkIn.read();
		// update course values
		courseDistance = trkIn.getDistance();
		courseAscent = trkIn.getAscent();
		coursePoints = trkIn.getPointCount();
		// save initial course values
		initialCourseDistance = courseDistance;
		initialCourseAscent = courseAscent;
		if (fromUser && visibleMask[3]) {
			handler.post(new TrackUiTask(this,3));
			new BackgroundTask(10, this).start();
		}
	}

    public final void startLap(int mode) {
		lapCount++;
		if (!importMode)
			sendServiceCommand("lap",null,null);
		trackWriter.addLap();
		lapStartTime = activeTime;
		lapStartDistance = trackDistance;
		lapStartAscent = getAscentUp();
		saveLapValues();
		lapHeartRateSum = heartRateSum;
		lapCadenceSum = cadenceSum;
		lapPowerSum = powerSum;
		// lapTime is in ms from autoLapTime minutes, and lapDist is in m from autoLapDistance km.
		long lapTime = autoLapTime * 60000;
		int lapDist = autoLapDistance * 1000;
		// align lap start to a full time or distance interval
		if (mode == 1)
			lapStartTime = (int)(activeTime / lapTime) * lapTime;
		if (mode == 2)
			lapStartDistance = (int)(trackDistance / lapDist) * lapDist;
	}
	
    /**
     * Snapshots the running totals at the lap start, so the lap fields show the differences.
     */
    final void saveLapValues() {
		lapStartElevation = getAltitudeValue();
		lapStartEnergy = energy;
		lapStartHeartBeats = heartBeats;
		lapStartRevolutions = crankRevolutions;
	}

    /** The recording state (1 while a track records, 0 after it is finished). */
    final void setRecordingState(int state) {
		trackingState = state;
	}

    /** Redraws the recorded track on the map. */
    final void refreshTrack() {
		mapOverlay.refresh();
		mapView.postInvalidate();
	}

    /** Rebuilds the pages after the visible pages changed. */
    final void updatePages() {
		pager.getAdapter().notifyDataSetChanged();
	}

    public final void startTrack(String name, boolean fromGps) {
		logMessage("track_begin");
		// With a simulator, a loaded course in series 3 is kept and the chart is fitted to it, and
		// only series 0 to 2 are cleared. Otherwise every series is cleared.
		if (simulator!=null) {
			if (altitudeChart.size(3) > 0) { 
				altitudeChart.fitToCourse(); altitudeChart.resetRange();
			}
			altitudeChart.clear(0); altitudeChart.clear(1); altitudeChart.clear(2);
		}
		else altitudeChart.clearAll();
		speedChart.clearAll(); heartChart.clearAll(); 
		// track begin time
		Date now = new GregorianCalendar().getTime();
		trackBeginTime = now.getTime();
		// A generated name has the form yyyy-MM-dd-HH-mm-ss. The 16-character cut below keeps the
		// date, hour and minute.
		if (name == null) // name from current date and time
            fullTrackName = new SimpleDateFormat("yyyy-MM-dd").format(now)+"-"+new SimpleDateFormat("HH-mm-ss").format(now);
		else {
			logMessage("");
			logMessage("loading: name = "+name);
            fullTrackName = name;
		}
		logMessage("track_begin_time = "+new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(trackBeginTime));
		// short name
		if ((trackName=fullTrackName).length()>16) 
			trackName = trackName.substring(0,16);		
		if (!importMode) 
			sendServiceCommand("begin",fullTrackName,null);
		logMessage("track_name = "+trackName);
		logMessage("point_mindist = "+pointMinDist);
		// Clearing lastLocation makes the next tick treat its fix as the first one.
		lastLocation = null;
		lapCount = 0; lapStartTime = 0; lapStartDistance = 0; lapStartAscent = 0; lapHeartRateSum = 0; lapCadenceSum = 0; lapPowerSum = 0;
		ascentTracker.reset();
		maxHeight = 0; minHeight = 0;
		heartRateMin = 0; heartRateMax = 0; cadenceMax = 0;
		trackDistance = 0;
		activeTime = 0;
		currentTime = 0; lastTime = 0; totalBreakTime = 0; currentBreak = 0; pointCount = 0; 
		maxSpeed = 0.0; 
		avgSpeed = 0;
		heartRateSum = 0; heartRateAvg = 0; cadenceSum = 0; cadenceAvg = 0;
		powerSum = 0; powerAvg = 0;
		trackActive = true;
		mapOverlay.clearTrack();
		updateButtons();
		// create/open track data file
		File trkFile;
		// A track file is only named for a new recording or a GPS import; otherwise the FileStore
		// gets null. finishTrack stops before its summary when getFile gives null.
		if (name==null || fromGps) {
            trkFile = new File(tracksDir, trackName+".trk");
		} else
			trkFile = null;
		trackWriter = new FileStore(trkFile);
        trackWriter.writeHeader(trackName, deviceName, null);
		calibrationCount = 0;
		if (!importMode) {
			setRecordingState(1);
            mapView.setZoom(17);
		}
	}
	
    public final void finishTrack(final int action, final String category, final String title) {
		// Does nothing without an active track, so repeated calls have no effect.
		if (!trackActive) return;
		indoorMode = 0;
		sendServiceCommand("gps", "enable", null);
		// stopRecording closes any pending break segment, so it must run before the writer is
		// closed.
		stopRecording();
		trackWriter.close();
		handler.post(new TrackUiTask(this,1));
		savedLocation = null;
		if (!importMode)
			sendServiceCommand("finish",null,null);
		// add file info line
		trackEndTime = new GregorianCalendar().getTime().getTime();
        trackActive = false;
        updateButtons();
        refreshLayout();
		File tempFile = trackWriter.getFile();
		// Without a file there is no summary line, course deletion, log upload or track upload,
		// and the recording state is left as it was.
		if (tempFile==null) return;
		logMessage("addInfoLine: "+tempFile.getPath());
		TrackReader trkOut = new TrackReader(tempFile);
		String s= formatSafe("Calibrations: %d ",calibrationCount);
		// Times are passed as whole seconds, and averages are rounded to the nearest integer; for
		// example, a heartRateAvg of 141.6 gives 142.
		trkOut.addInfoLine(category,title, 
				(int)(trackBeginTime/1000), (int)(trackEndTime/1000), (int)(activeTime/1000), (int)(totalBreakTime/1000), 
                trackWriter.getSegmentCount(), lapCount, trackDistance, getAscentUp(), 
				maxSpeed, (int)(heartRateAvg+.5),
				heartRateMax, (int)(cadenceAvg+.5),
				(int)cadenceMax,(int)(powerAvg+.5),
				(int)maxPower,(int)(minTemp+.5),
				(int)(maxTemp+.5),s);
		// The course belongs to the finished track, as a course left without a current track at
		// start is stale.
		if (currentCourseFile.exists()) currentCourseFile.delete();
		// upload log files
		if (!importMode) {
			String logName = trackName+".log";
			// The log upload needs a non-empty user name. It sends the three log files to
			// primaryHost on port 9667 under trackName plus ".log".
			if (!userName.equals("")) {
				File[] logFiles = new File[3];
				logFiles[0] = new File(logDir,"service_log.txt");
				logFiles[1] = new File(logDir,"logfile.txt");
				logFiles[2] = new File(logDir,"tracklist_log.txt");
				AccountStore httpClient = new TrackClientLogger(this,this,appVersion,0);
				httpClient.setHost(primaryHost);
				httpClient.setPort(9667);
				httpClient.setClientId(clientId);
				httpClient.setUser(userName);
				httpClient.setPassword("no_check");
				new SyncTask(this, httpClient, logFiles, logName).start();
			}
		}
	    // start upload task
	    if (action > 0)
            openTrackUpload(action, tempFile);
		if (!importMode) setRecordingState(0);
	}

    public final void startRecording() {
		// The UI task is posted even when already recording; the rest of the method is then
		// skipped.
		handler.post(new TrackUiTask(this,0));
		if (recording) return;
		// Recording without an active track starts a new track named from the date and time.
		if (!trackActive) startTrack(null, false);
		if (!importMode)
			if (indoorMode == 0) // outdoor
				sendServiceCommand("start",null,null);
			else // indoor
				sendServiceCommand("start", "indoor", formatSafe("%.2f", indoorSpeed/3.6f));
		// refresh layout
		recording = true; // recording on
		updateButtons();
		refreshLayout();
		if (importMode) return;
		// Outdoors without a GPS fix, a toast warns instead of the start signal.
		if (indoorMode == 0 && currentLocation == null)
			showToast(-3000, noGpsTitle,noGpsText);
		else {
			playAcousticSignal(5);
			showStatus(" Timer Start ");
		}
    }

    public final void stopRecording() {
		if (!recording) return;
		logMessage("track_stop");
		if (!importMode)
			sendServiceCommand("stop",null,null);
		logMessage("current_break: "+formatDuration(currentBreak));
		// close file segment in case of break
		if (lastLocation!=null && currentBreak>=breakLimit) {
			trackWriter.closeSegment(currentTime, lastLocation, 
					getAltitudeValue(), currentSpeed, trackDistance, getAscentUp(), heartRate, (int)cadence, (int)(power+0.5f), (int)(temperature+0.5f));
			totalBreakTime += currentBreak; currentBreak = 0;
		}
		// save last location
		savedLocation = lastLocation;
		lastTime = currentTime;
		// stop recording
		recording = false;
        updateButtons();
		// acoustic signal
		playAcousticSignal(6);
		showStatus(" Timer Stop ");
		// refresh layout
		refreshLayout();
	}
			
	@Override
	public final void loadGpsTrack(File gpsFile, File trkFile, boolean showCurves) {
		logMessage("");
		logMessage("track_load_gps");
		logMessage("gps_file : "+gpsFile.getPath());
		logMessage("resume = "+showCurves);
		CustomDialogFragment dialog = new CustomDialogFragment(this);
		View layout = dialog.inflateView(R.layout.dialog_import);
		TextView logPath = layout.findViewById(R.id.progressPath);
		ProgressBar progress = layout.findViewById(R.id.progressBar);
		TextView progressDist = layout.findViewById(R.id.progressDist);
		if (showCurves)
			dialog.setTitle(resumeTitle);
		else
			dialog.setTitle(importTitle);
		dialog.showDialog(false);
		GpsLogReader trackReader = new TrackImportCallback(
				this, gpsFile, progress, progressDist);
		// importMode is set before the load task starts, so the track calls made during the replay
		// skip service commands and prompts.
		importMode = true;
		logPath.setText(trackReader.readTrackName());
		progressDist.setText("00:00 h");
		new TrackLoadTask(this, showCurves, trkFile, trackReader, progress, progressDist, dialog).start();
	}

	// declared for init
	/** A track being resumed starts from empty charts, map track and data fields (TrackUpdateRunnable). */
	abstract void resetTrackData();

	abstract void resetTrackViews();
}
