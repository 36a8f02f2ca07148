/*
 * Builds a text summary of one track and shows it, downloading the track first when asked. doWork
 * shows the progress dialog and posts an empty text. It then downloads from Strava when the
 * current directory is the Strava directory and through downloadFromSTracks otherwise. Next it
 * reads the labels, the description and a semicolon-separated info string through
 * TrackAnalysisTask kind 3. The values are formatted into one multi-line string, posted for
 * display, and the dialog is dismissed after a 1.5 second pause. A failed download instead posts
 * an error text, dismisses the dialog two seconds later and ends the task early.
 */
package com.cyratia.activity;

import android.text.Spanned;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import app.HtmlCompat;
import app.dialog.CustomDialogFragment;
import app.dialog.ProgressDialog;
import dalvofen.TrackReader;
import app.stats.BackgroundTask;
import app.util.ProtocolCodes;

final class TrackInfoLoadTask extends BackgroundTask {

    final TrackListActivity activity;
    final ProgressDialog listener;
    final TextView view;
    /**
     * When true, doWork downloads the track into file before reading it.
     */
    final boolean download;
    final String trackId;
    final File file;
    final CustomDialogFragment callback;
    final String name;

    TrackInfoLoadTask(TrackListActivity activity, ProgressDialog listener, TextView view, boolean download, String trackId, File file, CustomDialogFragment callback, String name) {
        this.activity = activity;
        this.listener = listener;
        this.view = view;
        this.download = download;
        this.trackId = trackId;
        this.file = file;
        this.callback = callback;
        this.name = name;
    }

    @Override
    public void doWork() {
        // The dialog is shown and an empty string is posted through UiUpdateRunnable kind 6 before
        // any work starts.
        activity.uiHandler.post(new ReloadRunnable(this, 0));
        activity.uiHandler.post(new UiUpdateRunnable(this, "", 6));
        if (download) {
            boolean rc;
            // Reference comparison: only the stravaDir object itself selects the Strava download.
            if (activity.currentDir == activity.stravaDir) {
                String id = activity.findStravaId(trackId);
                // The HTML is parsed and then flattened with toString, so only its text, without
                // styling, goes to setMessage.
                Spanned html = HtmlCompat.fromHtml("<big><b>Lade Daten</b><br>id = " + id + "</big>");
                listener.setMessage(html.toString());
                rc = activity.stravaDownload(file, trackId);
            } else {
                rc = activity.downloadFromSTracks(file, trackId, null);
            }
            // On failure, the error text is posted, and 2000 ms later ReloadRunnable kind 1
            // dismisses the dialog and closes the fragment; nothing is read from file.
            if (!rc) {
                activity.uiHandler.post(new UiUpdateRunnable(this, "Download failed.", 6));
                activity.uiHandler.postDelayed(new ReloadRunnable(this, 1), 2000);
                return;
            }
        }
        // TrackAnalysisTask kind 3 is used as the reader for the labels, the description and the
        // info string.
        TrackReader reader = new TrackAnalysisTask(this, file, 3);
        String labels = reader.getLabels();
        String[] trackLabels = new String[3];
        // Labels are split on '@' into the slots in order; a slot not filled stays null and prints
        // as "null", so "a@b" gives a, b, null.
        if (labels != null) {
            // labels are separated by '@'
            int i = 0;
            // The loop ends when the remainder is empty, so "a@" yields only "a".
            while (!labels.equals("")) {
                int c = labels.indexOf("@");
                if (c == -1) {
                    trackLabels[i++] = labels;
                    labels = "";
                } else {
                    trackLabels[i++] = labels.substring(0, c);
                    labels = labels.substring(c + 1);
                }
            }
        }
        String text = reader.getDescription();
        String details = reader.getInfo();
        int breakTime = 0;
        String misc = null;
        String trackName = name;
        String trackText = text;
        long start = 0, end = 0;
        int trackTime = 0, laps = 0, points = 0;
        float avgHr = 0, maxHr = 0;
        float avgPwr = 0, maxPwr = 0;
        float avgCad = 0, maxCad = 0;
        float minTmp = 0, maxTmp = 0;
        double trackDist = 0.0, trackAscent = 0.0, maxSpeed = 0;
        if (details != null) {
            // Info is a list of key=value entries separated by ';'. Each entry is trimmed and its
            // commas become dots so that decimal commas parse; " dist=12,5" gives trackDist 12.5.
            String infoLines[] = details.split(";");
            int i;
            for (i = 0; i < infoLines.length; i++) {
                String line = infoLines[i].trim().replace(",", ".");
                // Every prefix is tested against each entry, and each substring offset equals its
                // prefix's length. A bad number is logged and loses only that entry; unknown keys
                // are ignored.
                try {
                    if (line.startsWith("start=")) {
                        start = Long.parseLong(line.substring(6));
                    }
                    if (line.startsWith("end=")) {
                        end = Long.parseLong(line.substring(4));
                    }
                    if (line.startsWith("dist=")) {
                        trackDist = Float.parseFloat(line.substring(5));
                    }
                    if (line.startsWith("ascent=")) {
                        trackAscent = Float.parseFloat(line.substring(7));
                    }
                    if (line.startsWith("time=")) {
                        trackTime = Integer.parseInt(line.substring(5));
                    }
                    if (line.startsWith("breaks=")) {
                        breakTime = Integer.parseInt(line.substring(7));
                    }
                    if (line.startsWith("maxspeed=")) {
                        maxSpeed = Float.parseFloat(line.substring(9));
                    }
                    if (line.startsWith("avghrate=")) {
                        avgHr = Float.parseFloat(line.substring(9));
                    }
                    if (line.startsWith("maxhrate=")) {
                        maxHr = Float.parseFloat(line.substring(9));
                    }
                    if (line.startsWith("avgpower=")) {
                        avgPwr = Float.parseFloat(line.substring(9));
                    }
                    if (line.startsWith("maxpower=")) {
                        maxPwr = Float.parseFloat(line.substring(9));
                    }
                    if (line.startsWith("avgcadence=")) {
                        avgCad = Float.parseFloat(line.substring(11));
                    }
                    if (line.startsWith("maxcadence=")) {
                        maxCad = Float.parseFloat(line.substring(11));
                    }
                    if (line.startsWith("mintemp=")) {
                        minTmp = Float.parseFloat(line.substring(8));
                    }
                    if (line.startsWith("maxtemp=")) {
                        maxTmp = Float.parseFloat(line.substring(8));
                    }
                    if (line.startsWith("points=")) {
                        points = Integer.parseInt(line.substring(7));
                    }
                    if (line.startsWith("laps=")) {
                        laps = Integer.parseInt(line.substring(5));
                    }
                    // misc keeps the rest of the entry as text, after the comma replacement.
                    if (line.startsWith("misc=")) {
                        misc = line.substring(5);
                    }
                } catch (NumberFormatException e) {
                    activity.logMessage(e.toString());
                }
            }
        }
        // A missing or zero lap count is shown as 1.
        if (laps == 0) {
            laps = 1;
        }
        // Metres per second, or zero when no time is known; 10000 m in 2000 s gives 5.0, shown
        // below as 18.0 km/h.
        double trackSpeed = (trackTime > 0) ? (trackDist / trackTime) : 0.0;
        if (trackText != null) {
            // A description of the form "name:text" is split at its first colon: the part before
            // it replaces the name and the rest becomes the text.
            int pos = trackText.indexOf(":");
            if (pos != -1) {
                trackName = trackText.substring(0, pos);
                trackText = trackText.substring(pos + 1);
            }
        }
        String trackInfo = "";
        // Each labelled line is passed with the text built so far to ProtocolCodes.concatStrings.
        trackInfo = ProtocolCodes.concatStrings(trackInfo, "Name:     " + trackName + "\n");
        trackInfo = ProtocolCodes.concatStrings(trackInfo, "Text:     " + trackText + "\n");
        trackInfo = ProtocolCodes.concatStrings(trackInfo, "Label1:   " + trackLabels[0] + "\n");
        trackInfo = ProtocolCodes.concatStrings(trackInfo, "Label2:   " + trackLabels[1] + "\n");
        trackInfo = ProtocolCodes.concatStrings(trackInfo, "Label3:   " + trackLabels[2] + "\n");
        // Both formatters use the default time zone and locale; start and end are in seconds and
        // are scaled to milliseconds for Date.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
        trackInfo = ProtocolCodes.concatStrings(trackInfo, "Datum:    " + dateFormat.format(new Date(1000L * start)) + "\n");
        trackInfo = ProtocolCodes.concatStrings(trackInfo, "Start:    " + timeFormat.format(new Date(1000L * start)) + "\n");
        trackInfo = ProtocolCodes.concatStrings(trackInfo, "Ende:     " + timeFormat.format(new Date(1000L * end)) + "\n");
        // Splits seconds into hours, minutes and seconds, so 3725 gives 01:02:05.
        int timeH = trackTime / 3600;
        int timeM = (trackTime - 3600 * timeH) / 60;
        int timeS = trackTime - 3600 * timeH - 60 * timeM;
        trackInfo = ProtocolCodes.concatStrings(trackInfo, "Zeit:     " + activity.formatText("%02d:%02d:%02d", timeH, timeM, timeS) + "\n");
        // The same split is reused for the break time.
        timeH = breakTime / 3600;
        timeM = (breakTime - 3600 * timeH) / 60;
        timeS = breakTime - 3600 * timeH - 60 * timeM;
        trackInfo = ProtocolCodes.concatStrings(trackInfo, "Pausen:   " + activity.formatText("%02d:%02d:%02d", timeH, timeM, timeS) + "\n");
        // trackDist is in metres and shown in km; speeds are in m/s and are multiplied by 3.6 to
        // show km/h.
        trackInfo = ProtocolCodes.concatStrings(trackInfo, "Distanz:  " + activity.formatText("%.2f km", trackDist / 1000.0) + "\n");
        trackInfo = ProtocolCodes.concatStrings(trackInfo, "Aufstieg: " + activity.formatText("%.0f m", trackAscent) + "\n");
        trackInfo = ProtocolCodes.concatStrings(trackInfo, "Avg-Spd:  " + activity.formatText("%5.1f km/h", 3.6 * trackSpeed) + "\n");
        trackInfo = ProtocolCodes.concatStrings(trackInfo, "Max-Spd:  " + activity.formatText("%5.1f km/h", 3.6 * maxSpeed) + "\n");
        trackInfo = ProtocolCodes.concatStrings(trackInfo, "Avg-Hrt:  " + activity.formatText("%3.0f bpm", avgHr) + "\n");
        trackInfo = ProtocolCodes.concatStrings(trackInfo, "Max-Hrt:  " + activity.formatText("%3.0f bpm", maxHr) + "\n");
        trackInfo = ProtocolCodes.concatStrings(trackInfo, "Avg-Pwr:  " + activity.formatText("%3.0f Watt", avgPwr) + "\n");
        trackInfo = ProtocolCodes.concatStrings(trackInfo, "Max-Pwr:  " + activity.formatText("%3.0f Watt", maxPwr) + "\n");
        trackInfo = ProtocolCodes.concatStrings(trackInfo, "Avg-Cad:  " + activity.formatText("%3.0f rpm", avgCad) + "\n");
        trackInfo = ProtocolCodes.concatStrings(trackInfo, "Max-Cad:  " + activity.formatText("%3.0f rpm", maxCad) + "\n");
        trackInfo = ProtocolCodes.concatStrings(trackInfo, "Min-Tmp: " + activity.formatText("%4.1f deg", minTmp) + "\n");
        trackInfo = ProtocolCodes.concatStrings(trackInfo, "Max-Tmp: " + activity.formatText("%4.1f deg", maxTmp) + "\n");
        trackInfo = ProtocolCodes.concatStrings(trackInfo, "Laps:     " + activity.formatText("%d", laps) + "\n");
        trackInfo = ProtocolCodes.concatStrings(trackInfo, "Punkte:   " + activity.formatText("%d", points) + "\n");
        trackInfo = ProtocolCodes.concatStrings(trackInfo, "\n");
        // misc is added as a final free-text line only when present.
        if (misc != null) {
            trackInfo = ProtocolCodes.concatStrings(trackInfo, misc);
            trackInfo = ProtocolCodes.concatStrings(trackInfo, "\n");
        }
        trackInfo = trackInfo.substring(0, trackInfo.length());
        // Posts the finished text with UiUpdateRunnable kind 6, the same kind used for the empty
        // text and the error text.
        activity.uiHandler.post(new UiUpdateRunnable(this, trackInfo, 6));
        try {
            // The dialog stays up for 1.5 s after the text is posted and is then dismissed.
            Thread.sleep(1500);
        } catch (InterruptedException e) {
        }
        activity.dismissProgress(listener);
    }
}
