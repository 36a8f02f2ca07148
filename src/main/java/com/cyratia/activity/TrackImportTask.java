/*
 * Imports a FIT file (kind 0) or a GPX file (any other kind) into fit_import.trk in the activity's
 * temporary directory and drives a progress bar along the way. Each path decodes the source,
 * writes points through a FileStore, and processes the result with a reader. It then waits half a
 * second, closes the finishing dialog and posts a UiUpdateRunnable with the track file.
 */
package com.cyratia.activity;

import android.os.Build;
import android.widget.ProgressBar;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import app.dialog.CustomDialogFragment;
import dalvofen.FileStore;
import dalvofen.FitDecoder;
import dalvofen.GpxDecoder;
import dalvofen.TrackReader;
import app.stats.BackgroundTask;

final class TrackImportTask extends BackgroundTask {

    public final int kind;
    final TrackListActivity activity;
    final File file;
    final ProgressBar bar;
    final CustomDialogFragment onFinish;
    final String name;

    public TrackImportTask(TrackListActivity activity, File file, ProgressBar bar, CustomDialogFragment onFinish, String name, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.file = file;
        this.bar = bar;
        this.onFinish = onFinish;
        this.name = name;
    }

    @Override
    public void doWork() {
        switch (kind) {
            case 0: {
                File trackFile = new File(activity.tmpDir, "fit_import.trk");
                activity.logMessage("import_fit: file = " + file.getName());
                // determine the file size by reading it completely
                long length = 0L;
                // The length is found by counting the bytes read in 1 KiB chunks; if reading
                // throws, length stays 0 and the bar's maximum becomes 0.
                try {
                    FileInputStream stream = new FileInputStream(file);
                    byte[] buffer = new byte[1024];
                    long count = 0L;
                    while (true) {
                        int read = stream.read(buffer);
                        if (read == -1) {
                            break;
                        }
                        count += read;
                    }
                    stream.close();
                    length = count;
                } catch (IOException e) {
                }
                // Truncates to whole KiB, so a 5000-byte file gives a maximum of 4.
                int kbytes = (int) (length / 1024L);
                bar.setMax(kbytes);
                bar.setProgress(0);
                FitDecoder decoder = new ImportJob(activity, file.getPath(), trackFile, bar, kbytes);
                decoder.decode();
                String error = decoder.getError();
                // A non-null decoder error is shown and the written track is not processed; the
                // dialog is still closed and the UI update is still posted.
                if (error != null) {
                    activity.showMessage("FIT Error", error);
                } else {
                    new TrackReader(trackFile).process();
                }
                try {
                    // A short pause before the dialog closes; an interrupt only cuts it short.
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                }
                onFinish.close();
                activity.uiHandler.post(new UiUpdateRunnable(this, trackFile, 1));
                break;
            }
            default: {
                File trackFile = new File(activity.tmpDir, "fit_import.trk");
                activity.logMessage("import_gpx: file = " + file.getName());
                GpxDecoder decoder = new GpxImportParser(activity, file);
                // A first pass with scan gives the title and point count, which set the header and
                // the bar's maximum, before GpxImportListener makes the second pass that writes
                // the points.
                decoder.scan();
                String title = decoder.getTitle();
                int points = decoder.getPointCount();
                bar.setMax(points);
                bar.setProgress(0);
                FileStore store = new FileStore(trackFile);
                store.writeHeader(title, Build.MODEL, null);
                new GpxImportListener(activity, file, bar, store, points).scan();
                // If no point was written, the temporary file is deleted instead of processed.
                if (store.getPointCount() == 0) {
                    trackFile.delete();
                } else {
                    new LogMessageListener(activity, trackFile, 0).process();
                }
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                }
                onFinish.close();
                activity.uiHandler.post(new UiUpdateRunnable(this, trackFile, 2));
                break;
            }
        }
    }
}
