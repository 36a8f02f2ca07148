/*
 * Runs one of four background jobs chosen by mode, and casts payload and extra to whatever that
 * mode expects. Mode 0 writes a bitmap as a JPEG, sends it over a socket with a line-based
 * handshake, and then posts a follow-up action to the UI handler. Mode 1 uploads a waypoint file
 * through an account store. Mode 2 copies or resolves a shared Uri into a local file and routes it
 * by extension to the track list screen or the GPS track loader. Any other mode deletes an
 * existing elevation tile or downloads a missing one, then redraws the map. The casts are
 * unchecked, so pairing a mode with the wrong objects throws ClassCastException inside doWork.
 */
package com.cyratia.stracks;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;

import com.cyratia.activity.TrackListActivity;

import account.AccountStore;
import app.dialog.ProgressDialog;
import app.elevation.SrtmTileReader;
import app.net.ProgressCallback;
import app.stats.BackgroundTask;
import app.util.ProtocolCodes;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;

final class BackgroundJob extends BackgroundTask {

    /**
     * Selects the branch in doWork: 0, 1 and 2 are separate jobs, and every other value falls to
     * the tile delete/download branch.
     */
    public final int mode;
    /**
     * Host screen; mode 0 and the default branch cast it down to sTracksActivity or sTracksLayout,
     * so for those modes it must be that subtype at runtime.
     */
    final sTracksBasic context;
    /**
     * Main input, whose type depends on mode: a Bitmap or null for 0, an AccountStore for 1, a Uri
     * for 2, a tile File otherwise.
     */
    final Object payload;
    /**
     * Second input, whose type depends on mode: a ProgressDialog for 0, the File to upload for 1,
     * the intent action string for 2, an SrtmTileReader otherwise.
     */
    final Object extra;

    @Override
    public final void doWork() {
        switch (mode) {
            case 0: {
                // Mode 0 needs context to be an sTracksActivity, payload a Bitmap or null, and
                // extra a ProgressDialog. waypoint.jpg is the file the camera writes in the photo
                // folder.
                File tmpFile = new File(((sTracksActivity) context).photosDir, "waypoint.jpg");
                sTracksActivity activity = (sTracksActivity) context;
                Bitmap bmp = (Bitmap) payload;
                ProgressDialog progress = (ProgressDialog) extra;
                activity.logMessage("send_bitmap: name = " + tmpFile.getName());
                GregorianCalendar gc = new GregorianCalendar();
                // Current local time on a 24-hour clock as year-month-day-hour-minute-second
                // joined by hyphens; it goes into the header line sent below.
                String timeStamp = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(gc.getTime());
                // With a bitmap the JPEG is rewritten at quality 95; with null, whatever
                // waypoint.jpg already holds is sent unchanged. A failed write is swallowed, and
                // sending goes on regardless.
                if (bmp != null) {
                    try {
                        FileOutputStream fos = new FileOutputStream(tmpFile);
                        bmp.compress(Bitmap.CompressFormat.JPEG, 95, fos);
                        activity.showStatus("Bitmap: " + tmpFile.getPath());
                        fos.close();
                    } catch (Exception e) {
                        // ignore
                    }
                } else {
                    activity.showStatus(ProtocolCodes.startBuilder("JPG-File: ").append(tmpFile.getPath()).toString());
                }
                activity.logMessage(ProtocolCodes.startBuilder("send: ").append(tmpFile.getPath()).toString());
                // File.length() gives 0 when the file is missing, so a failed write still logs a
                // size.
                activity.logMessage("size =  " + (int) tmpFile.length());
                ProgressCallback sendTask = new BitmapSendTask(activity, progress);
                sendTask.setTimeout(5000);
                // Handshake order: header line, wait for "ok", pause one second, send the file,
                // wait for a second "ok", pause one second, close. Any other reply is logged and
                // closes the connection at that point.
                if (sendTask.connect(activity.primaryHost, 8888)) {
                    // Header fields are the user name, the version with two decimals, the word bmp
                    // and the timestamp, separated by single spaces.
                    sendTask.writeLine(activity.formatSafe("%s %.2f bmp %s", activity.userName, activity.appVersion, timeStamp));
                    String replyBmp = sendTask.readLine();
                    // Only the exact reply "ok" lets the file be sent; anything else, including
                    // another letter case, stops before the upload.
                    if (!replyBmp.equals("ok")) {
                        activity.logMessage("send_bitmap: " + replyBmp);
                        sendTask.close();
                    } else {
                        try {
                            // One-second pause between the accepted header and the file body; an
                            // interrupt only shortens it.
                            Thread.sleep((long) 1000);
                        } catch (InterruptedException ex) {
                            // ignore
                        }
                        sendTask.sendFile(tmpFile);
                        activity.logMessage("send_bitmap finished");
                        String replyFile = sendTask.readLine();
                        if (!replyFile.equals("ok")) {
                            activity.logMessage("send_bitmap: " + replyFile);
                            sendTask.close();
                        } else {
                            try {
                                Thread.sleep((long) 1000);
                            } catch (InterruptedException ex) {
                                // ignore
                            }
                            sendTask.close();
                        }
                    }
                } else {
                    activity.logMessage("send_bitmap: connect failed");
                }
                ((sTracksActivity) context).handler.post(new ActionRunnable(4, this));
                // The completion action with kind 4 is posted on the handler after a failed
                // connect, a rejected reply or a finished send alike; only an uncaught exception
                // skips it.
                return;
            }
            case 1: {
                // An error already pending on the store stops the job before any upload; a failed
                // upload reports the store's error code as read after the attempt.
                AccountStore store = (AccountStore) payload;
                if (store.getError() != 0) {
                    context.showError(ProtocolCodes.startBuilder("Upload Waypoint: ").append(((AccountStore) payload).getError()).toString());
                } else {
                    // The file is wrapped in a one-element array, so the upload covers exactly
                    // that one file.
                    boolean uploadStatus = ((AccountStore) payload).uploadFiles(new File[]{(File) extra});
                    if (!uploadStatus) {
                        context.showError(ProtocolCodes.startBuilder("Upload Waypoint: ").append(((AccountStore) payload).getError()).toString());
                    } else {
                        context.showStatus(((File) extra).getName() + " uploaded.");
                    }
                }
                return;
            }
            case 2: {
                File importedFile;
                // URLDecoder.decode without a charset uses the platform default; the decoded text
                // is only logged.
                String uriText = URLDecoder.decode(((Uri) payload).toString());
                String mimeType = context.getContentResolver().getType((Uri) payload);
                String scheme = ((Uri) payload).getScheme();
                ProtocolCodes.appendStringAndSend(ProtocolCodes.startBuilder("intent action: "), (String) extra, context);
                context.logMessage("intent data:   " + uriText);
                context.logMessage("intent scheme: " + scheme);
                context.logMessage("intent mime:   " + mimeType);
                context.logMessage("");
                sTracksBasic ctx = context;
                Uri uri2 = (Uri) payload;
                ctx.logMessage("contentToFile");
                // A content Uri is copied into the import folder under its display name; any other
                // scheme is taken as a file path and used in place without copying.
                if (uri2.getScheme().equals("content")) {
                    ContentResolver cr = ctx.getContentResolver();
                    String mime = cr.getType(uri2);
                    Cursor c = cr.query(uri2, null, null, null, null);
                    // Only the display name from the first row decides the target file; the size
                    // is read just for the log.
                    int nameIndex = c.getColumnIndex("_display_name");
                    int sizeIndex = c.getColumnIndex("_size");
                    c.moveToFirst();
                    String fname = c.getString(nameIndex);
                    long size = c.getLong(sizeIndex);
                    c.close();
                    ctx.logMessage("fname = " + fname);
                    ctx.logMessage("size =  " + size);
                    ctx.logMessage("mime =  " + mime);
                    // getName keeps only the last path segment, so a display name such as
                    // a/b/run.gpx lands as run.gpx in the import folder.
                    importedFile = new File(ctx.importFolder, new File(fname).getName());
                    try {
                        InputStream is = cr.openInputStream(uri2);
                        try {
                            FileOutputStream fos2 = new FileOutputStream(importedFile);
                            // Copies in 1024-byte chunks until read returns -1 at end of stream;
                            // an IOException while copying is caught here without a message, while
                            // failing to open the stream shows "cannot open".
                            byte[] buf = new byte[1024];
                            while (true) {
                                int bytesRead = is.read(buf);
                                if (bytesRead == -1) {
                                    break;
                                }
                                fos2.write(buf, 0, bytesRead);
                            }
                            is.close();
                            fos2.close();
                        } catch (IOException e2) {
                            e2.toString();
                        }
                    } catch (Exception e3) {
                        ctx.showError(ProtocolCodes.startBuilder("cannot open: ").append(uri2.toString()).toString());
                    }
                } else {
                    // The encoded path is percent-decoded, so /sdcard/My%20Run.gpx becomes
                    // /sdcard/My Run.gpx.
                    String eStr = uri2.getEncodedPath();
                    ctx.logMessage("encoded path = " + eStr);
                    String dStr = Uri.decode(eStr);
                    ctx.logMessage("decoded path = " + dStr);
                    importedFile = new File(dStr);
                }
                String path = importedFile.getPath();
                // Dispatch is by exact lowercase suffix: .fit and .gpx open the track list screen,
                // .gps loads directly, and any other name, including .GPX, is left alone.
                if (path.endsWith(".fit") || path.endsWith(".gpx")) {
                    sTracksBasic basic = context;
                    basic.logMessage("Track List Import: " + importedFile.getPath());
                    // The track list screen gets the server host with the fixed port 9667, the
                    // track folder, the imported path, the external SD path when one is set, and
                    // the language, unit and dialog style settings.
                    Intent intent = new Intent(basic, TrackListActivity.class);
                    intent.putExtra("extra_server_host", basic.primaryHost);
                    intent.putExtra("extra_server_port", 9667);
                    intent.putExtra("extra_track_folder", basic.tracksDir.getPath());
                    intent.putExtra("extra_import_path", importedFile.getPath());
                    File sdFolder = basic.sdExternalFolder;
                    if (sdFolder != null) {
                        intent.putExtra("sd_external_path", sdFolder.getPath());
                    }
                    intent.putExtra("extra_language", basic.language);
                    intent.putExtra("extra_unit_system", basic.unitSystem);
                    intent.putExtra("extra_dialog_style", basic.dialogStyle);
                    basic.startActivity(intent);
                } else if (path.endsWith(".gps")) {
                    context.loadGpsTrack(importedFile, null, false);
                }
                return;
            }
            default: {
                // An existing tile file is deleted; a missing one is downloaded with the layout's
                // download listener. A failed download shows a message and returns without the
                // redraw below.
                if (((File) payload).exists()) {
                    ((sTracksLayout) context).showStatus(ProtocolCodes.startBuilder("Delete ").append(((File) payload).getName()).toString());
                    ((File) payload).delete();
                } else {
                    ((sTracksLayout) context).showStatus(ProtocolCodes.startBuilder("Download ").append(((File) payload).getName()).toString());
                    if (!((SrtmTileReader) extra).downloadTile(((File) payload), ((sTracksLayout) context).downloadListener)) {
                        ((sTracksLayout) context).showMessage(((File) payload).getName(), "Download failed.");
                        return;
                    }
                }
                try {
                    // Keeps the Delete or Download status visible for 1500 ms before it is cleared
                    // and the overlay and map are redrawn.
                    Thread.sleep(1500);
                } catch (InterruptedException e4) {
                    // ignore
                }
                ((sTracksLayout) context).statusText = "";
                ((sTracksLayout) context).mapOverlay.invalidate();
                ((sTracksLayout) context).mapView.postInvalidate();
                return;
            }
        }
    }

    /**
     * The argument order differs from the field order, with mode last; nothing is checked here,
     * and the casts happen only when doWork runs.
     */
    public BackgroundJob(sTracksBasic basic, Object payload, Object extra, int mode) {
        this.mode = mode;
        this.context = basic;
        this.payload = payload;
        this.extra = extra;
    }
}
