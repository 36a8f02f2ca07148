/*
 * Rebuilds the track list shown by the activity for its current folder. It fills fileList,
 * checkedList (the display lines) and trackStatus in step, adds distance and ascent totals, and
 * then notifies the adapter. Local .trk files are merged and sorted with placeholder entries from
 * the server and Strava lists, so that matching names end up next to each other and can be
 * flagged. The trash folder takes a simpler branch. Unless it returns early, the track view then
 * starts a TrackLoadTask.
 */
package com.cyratia.activity;

import com.cyratia.stracks.sTracksRoot;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.stream.IntStream;

final class RefreshTrackListTask implements Runnable {
	final TrackListActivity activity;
	final int highlightMode;
	final boolean keepScroll;

	RefreshTrackListTask(final TrackListActivity activity, final int mode, final boolean scroll) {
		this.activity = activity;
		highlightMode = mode;
		keepScroll = scroll;
	}

	@Override
	public final void run() {
		final TrackListActivity activity = this.activity;
		final int highlightMode = this.highlightMode;
		final boolean keepScroll = this.keepScroll;
		// Posted work can run after the activity is gone, so it stops before touching any list.
		if (activity.destroyed) {
			activity.logMessage("refresh_track_list: Activity finished.");
			return;
		}
		// New file array for track names ...
		activity.fileList.clear();
		// Reset summaries ...
		activity.summaryDistance = 0;
		activity.summaryAscent = 0;
		// Keep the existing lines only for an in-place refresh of the track view ...
		if (activity.currentDir != activity.trackDir || !keepScroll) activity.checkedList.clear();
		final var currentDir = activity.currentDir;
		if (currentDir != activity.trashDir) {
			final var trackFiles = new ArrayList<File>();
			// Retrieve track records ...
			var files = activity.trackDir.listFiles();
			Arrays.sort(files, activity.sortByDate);
			for (final File file : files) {
				if (!file.isHidden() && !file.isDirectory()) {
					trackFiles.add(file);
					// Unless sTracksRoot.cb is set, collection stops once listMargin files have
					// been gathered. For example, with a margin of 100 the hundredth file is
					// added, a toast is posted and the loop ends.
					if (!sTracksRoot.cb && trackFiles.size() >= activity.listMargin) {
						final String message = "Max Track Number: " + activity.listMargin;
						activity.uiHandler.post(new ShowToastRunnable(1, activity, message));
						break;
					}
				}
			}
			// Assign status flags ...
			var numStatus = trackFiles.size();
			if (currentDir == activity.serverDir) numStatus = activity.serverList.size();
			if (currentDir == activity.stravaDir) numStatus = activity.stravaFiles.size();
			activity.trackStatus = new int[numStatus];
			IntStream.range(0, numStatus).forEach(i -> activity.trackStatus[i] = 5);
			// Add server and Strava entries ...
			if (currentDir == activity.trackDir) {
				for (int i = 0; i < activity.serverList.size(); i++) {
					final String name = activity.serverList.get(i).getName();
					trackFiles.add(new File(activity.serverDir, name + ".stracks"));
				}
				for (int i = 0; i < activity.stravaFiles.size(); i++) {
					final String name = activity.stravaFiles.get(i).getName();
					trackFiles.add(new File(activity.stravaDir, name + ".strava"));
				}
			}
			// Add server tracks or courses ...
			if (currentDir == activity.serverDir) trackFiles.addAll(activity.serverList);
			// Add Strava tracks or courses ...
			if (currentDir == activity.stravaDir) trackFiles.addAll(activity.stravaFiles);
			// Sort tracks or courses ...
			if (activity.coursesMode) Collections.sort(trackFiles, activity.sortByName);
			else Collections.sort(trackFiles, activity.sortByDate);
			// Format track records and names ...
			for (int index = 0, count = 0; index < trackFiles.size(); index++) {
				final File file = trackFiles.get(index);
				final String name = file.getName();
				if (currentDir == activity.trackDir && !name.endsWith(".trk")) continue;
				if (currentDir != activity.trackDir && name.endsWith(".trk")) continue;
				activity.fileList.add(file);
				String line;
				// Format track name line ...
				if (currentDir == activity.trackDir) {
					line = activity.formatTrackName(file, keepScroll);
					if (keepScroll) {
						// When more entries are listed than there are kept lines, the extra line
						// is logged and not stored.
						if (count >= activity.checkedList.size()) {
							activity.logMessage("TRACKLIST: count = " + count);
						} else {
							activity.checkedList.set(count, line);
						}
					} else {
						activity.checkedList.add(line);
					}
				} else if (currentDir == activity.serverDir) {
					line = activity.trashList.get(count);
					activity.checkedList.add(line);
				} else {
					line = activity.stravaNames.get(count);
					activity.checkedList.add(line);
				}
				// Add to sums ...
				if (!activity.coursesMode) {
					// The line is split on whitespace; word 2 is read as distance and word 6 as
					// ascent. A line that is too short or not numeric adds nothing to the totals.
					final String words[] = line.split("\\s+");
					try {
						activity.summaryDistance += Float.parseFloat(words[2]);
						activity.summaryAscent += Float.parseFloat(words[6]);
					} catch (Exception e) {}
				}
				// Compute status flags ...
				activity.trackStatus[count] = 0;
				if (currentDir == activity.trackDir) {
					if (activity.selectedTrack != null && activity.selectedTrack.getName().equals(name)) {
						activity.trackStatus[count] = 4;
					} else {
						// Date mode scans the next two entries and courses mode the previous two.
						// Each matching .stracks name adds 1 and each matching .strava name adds
						// 2, so a track with both gets 3. The selected track takes 4 instead.
						final int dir = activity.coursesMode ? -1 : 1;
						final int stop = index + dir * 2;
						for (int j = index + dir; dir > 0 ? j <= stop : j >= stop; j += dir) {
							if (j < 0 || j >= trackFiles.size()) continue;
							final String s = trackFiles.get(j).getName();
							if (TrackListActivity.sameTrackName(name, s)) {
								if (s.endsWith(".stracks")) activity.trackStatus[count] += 1;
								if (s.endsWith(".strava")) activity.trackStatus[count] += 2;
							}
						}
					}
				} else {
					// Outside the track view only one neighbour is checked: the previous entry in
					// date mode, the next in courses mode.
					final int i = activity.coursesMode ? index + 1 : index - 1;
					if (i >= 0 && i < trackFiles.size()) {
						final String s = trackFiles.get(i).getName();
						if (TrackListActivity.sameTrackName(name, s)) activity.trackStatus[count] = 1;
					}
				}
				count++;
			}
			activity.trackAdapter.notifyDataSetChanged();
			// A non-highlighting refresh of another folder, or an in-place refresh, ends here and
			// clears the selection without loading any track.
			if (highlightMode <= 0 && (currentDir != activity.trackDir || keepScroll)) {
				activity.updateStatusText();
				activity.selectedTrack = null;
				return;
			}
			activity.firstLaunch = false;
			if (highlightMode > 0) activity.updateTabs(true);
			new TrackLoadTask(activity, highlightMode).execute();
		} else {
			// List the files of the trash folder ...
			final File[] files = currentDir.listFiles();
			if (activity.coursesMode) Arrays.sort(files, activity.sortByName);
			else Arrays.sort(files, activity.sortByDate);
			activity.trackStatus = new int[files.length];
			for (int index = 0, count = 0; index < files.length; index++) {
				final File file = files[index];
				if (!file.isHidden() && !file.isDirectory()) {
					activity.fileList.add(file);
					final String line = activity.formatTrackName(file, true);
					activity.checkedList.add(line);
					activity.trackStatus[count] = 1;
					count++;
				}
			}
			activity.trackAdapter.notifyDataSetChanged();
			activity.updateStatusText();
		}
	}
}
