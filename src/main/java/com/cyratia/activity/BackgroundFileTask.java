/*
 * Runs one of two background jobs for an activity, chosen by kind. Kind 0 treats payload as a list
 * of track files and extra as a source name. It downloads each track into trackDir, posts progress
 * text for each one, then dismisses the progress dialog and refreshes the list. Any other kind
 * gives the payload file and the extra progress dialog to receiveWaypoint. It then writes each
 * line of that file to its own .wpt file in waypointDir and posts SwitchRunnable 4 to the activity
 * handler. The casts require a TrackListActivity for kind 0 and a WayPointListActivity for every
 * other kind.
 */
package com.cyratia.activity;

import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import app.stats.BackgroundTask;
import app.dialog.ProgressDialog;
import app.util.ProtocolCodes;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;

final class BackgroundFileTask extends BackgroundTask {
	// receive from remote device
	
	final FragmentActivity activity;
	/**
	 * Holds an ArrayList of File for kind 0 and a single File otherwise; extra is a String source
	 * name or a ProgressDialog in the same way.
	 */
	final Object payload;
	final Object extra;
	public final int kind;

	@Override
	public final void doWork() {
		switch(kind) {
		case 0:
			// receive tracks from sTracks or Strava
			int num = ((ArrayList) payload).size();
			// count is the 1-based position shown in the progress text: the third of five files
			// shows as 3/5.
			int count = 0;
			for (int i = 0; i < ((ArrayList) payload).size(); i++) {
				count++;
				File trkFile = (File) ((ArrayList) payload).get(i);
				String path = ((TrackListActivity) activity).trackDisplayName(trkFile);
				// The target name is the source file's name plus .trk, so a file named ride lands
				// as ride.trk in trackDir.
				String trackName = trkFile.getName() + ".trk";
				File newFile = new File(((TrackListActivity) activity).trackDir, trackName);

				((TrackListActivity) activity).logMessage(ProtocolCodes.concatStrings("track_receive: file = ", path));
				((TrackListActivity) activity).uiHandler.post(new ProgressTextUpdater(this, path, num, count));

				// Only "sTracks" and "Strava" start a download; any other source still logs,
				// updates progress and waits for each file.
				if (((String) extra).equals("sTracks")) {
					((TrackListActivity) activity).downloadFromSTracks(newFile, path, ((TrackListActivity) activity).progressDialog);
				} else if (((String) extra).equals("Strava")) {
					((TrackListActivity) activity).stravaDownload(newFile, path);
				}
				try {
					// Waits two seconds after each file before the next one; an interrupt just
					// cuts the wait short.
					Thread.sleep(2000);
				} catch (InterruptedException e) {
				}
			}
			((TrackListActivity) activity).dismissProgress(((TrackListActivity) activity).progressDialog);
			((TrackListActivity) activity).refreshList(0, false);
			break;
		// Any kind other than 0 is the waypoint import.
		default:
			try {
				// A half-second wait comes before receiveWaypoint runs.
				Thread.sleep(500);
			} catch (InterruptedException e) {
			}
			((WayPointListActivity) activity).receiveWaypoint((File) payload, (ProgressDialog) extra);

			try {
				BufferedReader reader = new BufferedReader(new FileReader((File) payload));
				while (true) {
					String wpt_line = reader.readLine();
					if (wpt_line == null) {
						break;
					}

					// Each line needs at least three space-separated fields; the third is the name
					// with "~" standing for spaces. A shorter line is logged and skipped.
					String[] line = wpt_line.split(" ");
					if (line.length < 3) {
						Log.w("BackgroundFileTask", "waypoint line has too few fields: " + wpt_line);
						continue;
					}
					// Example: the line "a b My~Home" gives the name "My Home" and the file "My
					// Home.wpt".
					String name = line[2].replaceAll("~", " ");
					String wpt_name = name + ".wpt";
					File wpt_file = new File(((WayPointListActivity) activity).waypointDir, wpt_name);
					// A name that resolves outside waypointDir, such as one starting with ../, is
					// skipped without writing.
					if (!isInsideDir(((WayPointListActivity) activity).waypointDir, wpt_file)) {
						continue;
					}
					try {
						// FileWriter replaces any existing file, so a later line with the same
						// name overwrites an earlier one.
						BufferedWriter writer = new BufferedWriter(new FileWriter(wpt_file));
						writer.write(wpt_line);
						writer.newLine();
						writer.close();
					} catch (IOException e) {
						Log.w("BackgroundFileTask", "waypoint write failed: " + wpt_name, e);
					}
				}
			} catch (Exception e) {
				// A read failure, or an IOException from isInsideDir, ends the import early; the
				// wait and the handler post below still run.
				Log.w("BackgroundFileTask", "waypoint import failed", e);
			}

			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			((WayPointListActivity) activity).handler.post(new SwitchRunnable(4, this));
			break;
		}
	}

	/**
	 * Compares canonical paths. The trailing separator keeps /data/wp from matching a file at
	 * /data/wpx/a.
	 */
	private static boolean isInsideDir(File dir, File file) throws IOException {
		String base = dir.getCanonicalPath();
		if (!base.endsWith(File.separator)) {
			base = base + File.separator;
		}
		return file.getCanonicalPath().startsWith(base);
	}

    public BackgroundFileTask(FragmentActivity activity, Serializable payload, Object extra, int kind) {
        super();
        this.kind = kind;
        this.activity = activity;
        this.payload = payload;
        this.extra = extra;
    }
}
