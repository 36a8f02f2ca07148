/*
 * Exports a track to a temporary FIT or GPX file, uploads it with the activity's Strava client,
 * then polls the upload status up to ten times about a second apart. Replies are read by plain
 * string search for the id, error and status keys. UI changes are posted to uiHandler as
 * runnables, and the progress dialog is dismissed on both normal exits. When deleteAfter is set,
 * the activity finishes after polling.
 */
package com.cyratia.activity;

import app.stats.BackgroundTask;

import java.io.File;

final class StravaUploadTask extends BackgroundTask {
	final TrackListActivity activity;
	final File file;
	final String format;
	final String activityName;
	final String description;
	final boolean deleteAfter;

	StravaUploadTask(TrackListActivity activity, File file, String format, String activityName, String description, boolean deleteAfter) {
		this.activity = activity;
		this.file = file;
		this.format = format;
		this.activityName = activityName;
		this.description = description;
		this.deleteAfter = deleteAfter;
	}

	@Override
	public final void doWork() {
        String trackName = activity.trackDisplayName(file);
        activity.uiHandler.post(new DelayedActionRunnable(this, trackName, "Creating " + format + "-File", 1));

        File file;
        // Any format except fit is exported as GPX to the fixed name strava.gpx in tmpDir, so
        // every upload reuses the same temporary file name.
        if(format.equals("fit")) {
        	file = new File(activity.tmpDir, "strava.fit");
        	activity.exportFit(this.file, file, activity.progressDialog, "Strava Upload Status ..."); }
        else {
        	file = new File(activity.tmpDir, "strava.gpx");
        	activity.exportGpx(this.file, file, activity.progressDialog, "Strava Upload Status ..."); }

        // uploadId "0" marks failure. It stays "0" unless an id is parsed from the reply, and the
        // check after this block then stops before polling.
        String uploadId = "0";
        if(!format.equals("gpx") && !format.equals("fit")) {
        	activity.showMessage("Strava Upload", "Unsupported Format: " + format); }
        else {
        	if(activity.checkStravaLogin(true)) {
                activity.stravaClient.upload(activityName, file, format, description);
                String response = activity.stravaClient.getResponse();
                if(response == null) {
                	activity.showMessage("Strava Error", activity.stravaClient.getErrorMessage()); }
                else
                {
                    int idIdx = response.indexOf("\"id\":");
                    if(idIdx != -1) {
                        // Skips the 5 characters of "id": and takes the text up to the next comma,
                        // with quotes removed; e.g. "id":123,... gives 123.
                        idIdx += 5;
                        int commaIdx = response.indexOf(",", idIdx);
                        uploadId = response.substring(idIdx, commaIdx).replace("\"", "").trim(); }
                    String error = "";
                    idIdx = response.indexOf("\"error\":");
                    if(idIdx != -1) {
                        idIdx += 8;
                        int commaIdx = response.indexOf(",", idIdx);
                        error = response.substring(idIdx, commaIdx).replace("\"", "").trim(); }
                    idIdx = response.indexOf("\"status\":");
                    if(idIdx != -1) {
                        idIdx += 9;
                        int commaIdx = response.indexOf(",", idIdx);
                        // the status value is not evaluated here
                        response.substring(idIdx, commaIdx).replace("\"", ""); }
                    // A JSON null error reads as the string null. Any other value, including the
                    // empty default when the reply has no error key, shows the raw reply and
                    // resets the upload id.
                    if(!error.equals("null")) {
                    	activity.showMessage(activityName, response);
                    	uploadId = "0"; }}}}

    	if(uploadId.equals("0")) {
          	activity.dismissProgress(activity.progressDialog);
          	return; }

	    activity.uiHandler.post(new StravaStatusRunnable(this, 0));

        // step runs 10, 20, ... 100 and also serves as the progress value, so at most ten status
        // requests are made.
        for(int step = 10; step <= 100; step += 10) {
        	activity.stravaClient.requestUploadStatus(uploadId);
            String response = activity.stravaClient.getResponse();

            String error;
            String status;
            if(response == null) {
            	error = activity.stravaClient.getErrorMessage();
            	status = ""; }
            else {
                int idIdx = response.indexOf("\"id\":");
                if(idIdx != -1) {
                    idIdx += 5;
                    int commaIdx = response.indexOf(",", idIdx);
                    response.substring(idIdx, commaIdx).replace("\"", ""); }
                // error starts as the string null so a reply without an error key counts as no
                // error; when the request itself fails, the client's error message is used
                // instead.
                error = "null";
                idIdx = response.indexOf("\"error\":");
                if(idIdx != -1) {
                    idIdx += 8;
                    int commaIdx = response.indexOf(",", idIdx);
                    error = response.substring(idIdx, commaIdx).replace("\"", "").trim(); }
                status = "";
                idIdx = response.indexOf("\"status\":");
                if(idIdx != -1) {
                    idIdx += 9;
                    int commaIdx = response.indexOf(",", idIdx);
                    status = response.substring(idIdx, commaIdx).replace("\"", "").trim(); }}

            // With no error, the status text is what gets shown and tested for readiness.
            if(error.equals("null")) {
            	error = status; }

            activity.uiHandler.post(new StatusUpdateRunnable(this, error, step, 2));

            if(error.startsWith("Your activity is ready")) {
            	activity.uiHandler.post(new StravaStatusRunnable(this, 1));
                try {
                    Thread.sleep(1500L);
                } catch (InterruptedException interruptedexception1) { }
                // Setting step past 100 ends the loop after this pass's final one-second sleep.
                step = 101;
            }

            try {
                Thread.sleep(1000L);
            } catch (InterruptedException interruptedexception) { }
        }

        // The list refresh and dismissal run both after a ready status and after ten polls without
        // one.
        activity.refreshList(2, false);
        activity.dismissProgress(activity.progressDialog);

        if(deleteAfter) {
            try {
                Thread.sleep(1000L);
            } catch (InterruptedException interruptedexception3) { }
            activity.finish();
        }
    }
}
