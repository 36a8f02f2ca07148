/*
 * Lists track files from one of four sources: the local track folder, its Trash subfolder, a sync
 * server and Strava. It also drives the dialogs that move, delete, edit, upload, download, import
 * and export those tracks. onCreate must run first: it reads preferences and intent extras into
 * fields, derives every working directory from the track folder, sets up the sync client and
 * German labels, then either starts the upload named by the intent or refreshes the list. View
 * changes go through uiHandler as posted runnables, so methods such as refreshList, setStatusText
 * and showMessage can be called off the main thread. currentDir chooses the source and is compared
 * by identity with trackDir, trashDir, serverDir and stravaDir; fileList, serverList, stravaFiles,
 * stravaNames and trackStatus are the list state shared with the adapter and updateStatusText.
 */
package com.cyratia.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import account.AccountStore;
import app.HtmlCompat;
import app.PackageVersionCompat;
import app.dialog.CustomDialogFragment;
import app.dialog.ProgressDialog;
import app.net.ProgressCallback;
import base.ResultHandler;
import dalvofen.FitWriter;
import dalvofen.GpxWriter;
import dalvofen.TrackReader;
import strava.StravaCallback;

import com.cyratia.share.activity.FileViewerActivity;
import com.cyratia.stracks.R;
import com.cyratia.stracks.sTracksRoot;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Locale;
import java.util.Timer;

public class TrackListActivity extends FragmentActivity {

    /**
     * Set to this in onCreate; dpToPx and the tab setup read resources through it, so they need
     * onCreate to have run.
     */
    TrackListActivity activity;
    /**
     * downloadTracks replaces this with a new dialog on each call, and uploadTracks reuses
     * whichever instance is current.
     */
    ProgressDialog progressDialog;
    SharedPreferences prefs;
    /**
     * Opened over log/tracklist_log.txt in onCreate; it stays null if opening fails, and then
     * logMessage writes only to the system log.
     */
    BufferedWriter logWriter;

    TextView topBar;
    TextView helpButton;
    ProgressBar progressBar;
    TextView localTab;
    TextView sTracksTab;
    TextView stravaTab;
    TextView trashTab;
    TextView ascentSortButton;
    TextView distanceSortButton;
    TextView timeSortButton;
    ListView trackList;
    TextView headerText;
    View uploadPanel;

    /**
     * Raw list of File entries shown by the track adapter; onCreate hands this same object to
     * TrackListAdapter2, so it has to be changed in place rather than replaced.
     */
    ArrayList fileList;
    ArrayList checkedList;

    ArrayList<File> serverList;
    ArrayList<String> trashList;
    /**
     * Kept parallel to stravaNames: addStravaTracks appends one File and one raw name per activity
     * at the same index.
     */
    ArrayList<File> stravaFiles;
    /**
     * Raw activity strings. findStravaId takes the first entry that starts with a track name and
     * reads the id after "id=", and stravaDownload checks that same entry for "manual=true".
     */
    ArrayList<String> stravaNames;

    /**
     * Holds one status value per shown entry; updateStatusText reads index i for every fileList
     * position while local, server or Strava tracks are shown.
     */
    int[] trackStatus;

    /**
     * Created in onCreate on the main thread; every view update in this class is posted through
     * it, and onDestroy drops any pending posts.
     */
    Handler uiHandler;
    TrackListAdapter2 trackAdapter;
    Comparator sortByName;
    Comparator sortByDate;

    ResultHandler scanContext;

    File selectedTrack;

    File trackDir;
    File trashDir;
    File coursesDir;
    File rootDir;
    File tmpDir;
    File logDir;
    File exportDir;
    File serverDir;
    /**
     * Compared with == rather than equals against the directory fields created in onCreate, so a
     * new File with the same path would match none of them.
     */
    File currentDir;
    File stravaDir;

    String packageName;

    /**
     * Package version code times 0.001, so 1234 becomes 1.234; onCreate hands it to the sync
     * client.
     */
    float mapScale = 0;

    int sTracksIcon;
    int stravaIcon;

    int listMargin = 10;
    int screenWidth;
    int screenHeight;
    /**
     * Whole-number density factor, densityDpi / 160 rounded half up: 320 dpi gives 2 and 480 dpi
     * gives (int)(3.0 + 0.5) = 3. Used as the stroke width of the tab backgrounds.
     */
    int displayDensity = 1;

    Display display;

    //Intent parameter with default values
    String language = "English";
    /**
     * 0 shows metric units in formatTrackName; any other value switches to miles, feet and mph.
     */
    int unitSystem = 0;
    int dialogStyle = 2;
    boolean showHelp = true;
    boolean destroyed = false;
    /**
     * Set in onCreate when the track folder is named "Courses". It switches names, menus and the
     * status text to course wording, and it clears the Strava fields so Strava login checks fail.
     */
    boolean coursesMode = false;
    String stracksUser = "";
    /**
     * Null until onCreate reads it from preferences; checkSTracksLogin calls equals on it, so that
     * check must not run before onCreate.
     */
    String stracksPassword;
    int syncTimeout = 10 * 1000;

    String stravaUser = "";
    String stravaAccessToken = "";
    String stravaRefreshToken = "";
    long stravaExpiresAt = 0;
    /**
     * Built during field initialisation, before onCreate. Its tokens are set from preferences in
     * onCreate before coursesMode clears the Strava fields, so the client keeps the stored tokens
     * even in course mode.
     */
    StravaCallback stravaClient = new StravaTokenCallback(this);

    /*
        Server back end configuration.
    */
    AccountStore syncClient;
    String serverHost;
    int serverPort;

    /**
     * File name of the track currently being recorded, or empty. Entries with this name are not
     * read, get no details or menu, and a non-empty value starts the periodic TrackRefreshTask.
     */
    String currentTrackName = "";
    int trackCount = 0;
    /**
     * Totals for the Strava listing; updateStatusText copies them into the summary fields only
     * while Strava is shown.
     */
    float totalDistance = 0;
    float totalAscent = 0;
    /**
     * updateStatusText prints these with "km" and "↑m" suffixes and no unit conversion; any
     * nonzero value also forces the plural "Tracks" label.
     */
    float summaryDistance = 0;
    float summaryAscent = 0;
    /**
     * Label pools for the three label fields, each stored as one '@'-separated string; "hill@flat"
     * gives the choices "hill" and "flat" in showLabelDialog.
     */
    String trackLabels1 = "";
    String trackLabels2 = "";
    String trackLabels3 = "";

    String uploadPath;
    File uploadFile;
    /**
     * Read from extra_upload_mask. onCreate uploads the intent file to the server for 1, to Strava
     * as FIT for 2, and as a sync upload for 3; any other value starts nothing.
     */
    int uploadMask;
    String uploadName = "";
    String uploadDescription = "";
    String importPath = null;
    File importFile = null;
    /**
     * Source that onActivityResult copies into the document picked for request code 2, so it must
     * be set before that request returns.
     */
    File exportFile = null;

    boolean firstLaunch = true;
    /**
     * Reset to 0 at the start of exportFit.
     */
    int downloadedBytes = 0;

    int sTracksHeaderColor = 0xFF606060;

    int localTabTextColor = 0xFF88FFA8;
    int sTracksTabTextColor = 0xFFA0B0FF;
    int stravaTabTextColor = 0xFFFFB080;
    int trashTabTextColor = 0xFFE0E0E0;
    int disabledTabTextColor = 0xFF909090;

    int localTabBgColor = 0xFFEEEEEE;
    int trashTabBgColor = 0xFFEEEEEE;
    int serverTabBgColor = 0xFFEEEEEE;
    int courseTabBgColor = 0xFFEEEEEE;

    int sTracksTabHighlight = 0xFFA0B0FF;
    int stravaTabHighlight = 0xFFFFB080;
    int dimTabColor = 0xFFFFFFA7;
    int localTabHighlight = 0xFF88FFA8;
    int serverTabHighlight = 0xFF88FFA8;

    int sTracksBgColor = 0xFFEEEEEE;
    int tmpBgColor = 0xFFEEEEEE;
    int stravaTabBgColor = 0xFFEEEEEE;
    int tmpTabHighlight = 0xFF88FFA8;
    int status2Color = 0xFFFFB080;

    int headerFillColor = 0xFFC080F0;
    int headerTextColor = 0xFFC080F0;

    /**
     * onCreate swaps this and the other menus for their German arrays, which hold the same entries
     * in the same order. In developer mode it then appends "Playback" and "Open File" after the
     * swap, so those two stay English.
     */
    String[] trackMenu = {
            "Upload",
            "Load Course",
            "Load Track",
            "Details",
            "Edit",
            "Export",
            "Delete",
    };

    String[] trackMenuDe = {
            "Hochladen",
            "Route laden",
            "Track laden",
            "Details",
            "Bearbeiten",
            "Exportieren",
            "Löschen",
    };

    String [] courseMenu = {
            "Load Course",
            "Details",
            "Edit",
            "Export",
            "Delete",
    };

    String [] courseMenuDe = {
            "Route laden",
            "Details",
            "Bearbeiten",
            "Exportieren",
            "Löschen",
    };

    /**
     * Offered when the Trash folder itself is picked; trashTrackMenu serves single tracks inside
     * it.
     */
    String [] trashMenu = {
            "Restore All",
            "Empty Trash",
    };

    String [] trashMenuDe = {
            "Alle wiederherstellen",
            "Papierkorb leeren",
    };

    String [] trashTrackMenu = {
            "Details",
            "Restore Track",
            "Delete Permanently",
    };

    String [] trashTrackMenuDe = {
            "Details",
            "Wiederherstellen",
            "Permanent löschen",
    };

    String [] serverMenu = {
            "Details",
            "Download",
            "Delete",
    };

    String [] serverMenuDe = {
            "Details",
            "Herunterladen",
            "Löschen",
    };

    String [] stravaMenu = {
            "Details",
            "Download",
            "Delete",
    };

    String[] stravaMenuDe = {
            "Details",
            "Herunterladen",
            "Löschen",
    };

    /**
     * English defaults; onCreate overwrites most of these labels when language is "Deutsch", so
     * they hold their final text only after onCreate.
     */
    String syncLabel = "Sync";
    String filterLabel = "Filter";
    String importLabel = "Import";
    String importCourseLabel = "Import Course";
    String importTrackLabel = "Import Track";
    String courseLabel = "Course";
    String coursesLabel = "Courses";
    String exportLabel = "Export";
    String refreshLabel = "Refresh";
    String restoreLabel = "Restore";
    String reverseLabel = "reverse";
    String deleteLabel = "Delete";
    String deleteTrackLabel = "Delete Track";
    String ifLabel = "  if";
    String smallerThanLabel = " smaller than";
    String shorterThanLabel = " shorter than";
    String olderThanLabel = " older than";
    String removeAllLabel = " remove all";
    String okLabel = "OK";
    String cancelLabel = "Cancel";
    String continueLabel = "Continue";
    String editLabel = "Edit";
    String downloadLabel = "Download";
    String uploadLabel = "Upload";
    String uploadedLabel = "uploaded";
    String filterTracksTitle = "Filter Tracks";
    String moveToTrashLabel = "Move to Trash";
    String moveAllToTrashMessage = "Move all tracks to Trash";
    String deletePermanentlyLabel = "Delete permanently";
    String deleteAllPermanentlyMessage = "Delete all tracks permanently";
    String emptyTrashTitle = "Empty Trash";
    String restoreAllMessage = "Restore all tracks.";
    String nothingToDoMessage = "Nothing to do.";
    String ascentLabel = "Ascent";
    String descriptionLabel = "Description";
    String distanceLabel = "Distance";
    String loadTrackLabel = "load track";
    String loadCourseLabel = "Load Course";
    String loadCourseAsLabel = "load Course as";
    String loginRequiredMessage = "Login required";
    String loginNowLabel = "Login now";
    String loadingMessage = "Loading data ... ";
    String activeRecordingMessage = "Active Recording";
    String shareLabel = "Share";
    String storeLabel = "Store";
    String fullVersionMessage = "only available in sTracks full version.";

    /**
     * Moves by renaming file to dir plus its own name with File.renameTo.
     */
    static void moveFile(File file, File dir) {
        File target = new File(dir, file.getName());
        file.renameTo(target);
    }

    /**
     * compares two track file names ignoring their extensions
     */
    static boolean sameTrackName(String name1, String name2) {
        // Each suffix is removed wherever it occurs, not only at the end. "ride.trk" and
        // "ride.strava" both become "ride" and match, while "a.trk.b" reduces to "a.b".
        return name1.replace(".trk", "").replace(".stracks", "").replace(".strava", "")
                .equals(name2.replace(".trk", "").replace(".stracks", "").replace(".strava", ""));
    }

    /**
     * Shows one track's display name; the move into dir is left to the OK handler,
     * DialogClickHandler mode 1, so nothing moves without confirmation.
     */
    public final void confirmMoveTrack(File file, File dir, String title) {
        CustomDialogFragment dialog = new CustomDialogFragment(this, title);
        dialog.setMessage(trackDisplayName(file));
        dialog.setPositiveButton(okLabel, new DialogClickHandler(this, dir, file, 1));
        dialog.setNegativeButton(cancelLabel, new TrackDialogClickListener(this, 7));
        dialog.showDialog(false);
    }

    public final void confirmMoveTracks(ArrayList list, File dir, String title) {

        // One entry falls back to the single-track dialog; an empty list falls through and shows
        // an empty message under the bare title.
        int size = list.size();
        if (size == 1) {
            confirmMoveTrack((File) list.get(0), dir, title);
            return;
        }

        String[] names = new String[size];
        String message = "";
        // Names are joined with a newline between them. trackDisplayName returns "" for names that
        // are not date labels, so such tracks show as blank lines.
        for (int i = 0; i < size; i++) {
            String name = names[i] = trackDisplayName((File) list.get(i));
            if (i > 0) {
                message += "\n";
            }
            message += name;
        }

        // With three entries the title reads "<title>  (3 Tracks)". The list and target dir go to
        // MoveFilesClickListener, which acts only on OK.
        String dialog_title = size > 1 ? title + formatText("  (%d Tracks)", size) : title;

        CustomDialogFragment dialog = new CustomDialogFragment(this, dialog_title);
        dialog.setMessage(message);
        dialog.setPositiveButton(okLabel, new MoveFilesClickListener(this, size, list, dir));
        dialog.setNegativeButton(cancelLabel, null);
        dialog.showDialog(false);
    }

    /**
     * @runs on the main UI thread
     */
    final void openFileViewer(File file) {

        // The viewer gets the file path and an update interval of 0.
        Intent intent = new Intent(this, FileViewerActivity.class);

        Bundle b = new Bundle();
        b.putString("file_name", file.getPath());
        b.putInt("update_interval", 0);
        intent.putExtras(b);

        startActivity(intent);
    }

    /**
     * update status text
     */
    final void updateStatusText() {

        int num = 0;

        // Local and Trash counts come from fileList, the server count from serverList and the
        // Strava count from trackCount; any other currentDir leaves the count at 0.
        if (currentDir == trackDir) {
            num = fileList.size();
        } else if (currentDir == trashDir) {
            num = fileList.size();
        } else if (currentDir == serverDir) {
            num = serverList.size();
        } else if (currentDir == stravaDir) {
            num = trackCount;
            summaryDistance = totalDistance;
            summaryAscent = totalAscent;
        }

        String status_text = "";
        if (coursesMode) {

            if (num == 1) {
                status_text += formatText("%d  ", num);
                status_text += courseLabel;
            } else {
                status_text += formatText("%d  ", num);
                status_text += coursesLabel;
            }
        }
        else {
            // Any nonzero summary forces the plural, so one track with a distance reads "1
            // Tracks". Otherwise 1 gives "1 Track", and 0 or 2 give "0 Tracks" or "2 Tracks".
            if (summaryDistance != 0 || summaryAscent != 0) {
                status_text += formatText("%d Tracks", num);
            }
            else {

                status_text += formatText("%d Track", num);
                if (num != 1) {
                    status_text += "s";
                }
            }

            // %6.0f rounds and pads to six characters, so 123.6 becomes "   124 km"; the arrow in
            // the ascent part is what setStatusText later enlarges.
            if (summaryDistance > 0) {
                status_text += formatText("  %6.0f km", summaryDistance);
            }

            if (summaryAscent > 0) {
                status_text += formatText("  %7.0f ↑m", summaryAscent);
            }
        }

        if (currentDir == trackDir || currentDir == serverDir || currentDir == stravaDir) {

            // A size mismatch is only logged here. A longer trackStatus passes the loop below, but
            // a shorter one stops it before the status text is set.
            if (fileList.size() != trackStatus.length) {

                logMessage("file_list: size  = " + fileList.size());
                logMessage("track_status: sz = " + trackStatus.length);
            }

            for (int i = 0; i < fileList.size(); i++) {

                int in_range = i < trackStatus.length ? 1 : 0;
                if (in_range == 0) {
                    logMessage("Assertion failed: i < track_status.length");
                }
                // fails with an ArithmeticException if the status array is too short
                int check = 1 / in_range;
                int status_value = trackStatus[i];
            }
        }

        setStatusText(status_text);
    }

    /**
     * Restoring is done by TrackDialogClickListener3 mode 1 after OK; cancel has no handler.
     */
    public final void confirmRestoreAll(File dir) {
        CustomDialogFragment dialog = new CustomDialogFragment(this);
        dialog.setTitle(dir.getName());
        dialog.setMessage(restoreAllMessage);
        dialog.setPositiveButton(okLabel, new TrackDialogClickListener3(this, dir, 1));
        dialog.setNegativeButton(cancelLabel, null);
        dialog.showDialog(false);
    }

    final void showLabelDialog(String title, EditText edit, int index) {

        // Index 1 to 3 selects a label pool; any other index gives "", which split turns into a
        // single empty item.
        String labels = index == 1 ? trackLabels1 : index == 2 ? trackLabels2 : index == 3 ? trackLabels3 : "";
        String[] items = labels.split("@");

        CustomDialogFragment dialog = new CustomDialogFragment(this, title);
        dialog.setTitle(title);
        dialog.setItems(items, new TrackDialogClickListener2(this, edit, items, dialog, 1));
        dialog.setOnShowListener(new LabelDialogShowListener(this, dialog, items, index));
        dialog.showDialog(false);
    }

    public final void confirmDeleteTrack(File file, String source) {

        String title = deleteTrackLabel;

        // Strava tracks are never deleted here: a message in the chosen language is shown and no
        // dialog is built.
        if (source.equals("Strava")) {
            showMessage(title, language.equals("Deutsch")
                    ? "Activities können nur auf der Strava Webseite gelöscht werden."
                    : "Activities can only be delete on Strava web page.");
            return;
        }

        // The OK handler receives the source and the display name, not the File.
        String name = trackDisplayName(file);
        CustomDialogFragment dialog = new CustomDialogFragment(this, title);
        dialog.setMessage(name);
        dialog.setPositiveButton(okLabel, new DialogClickHandler(this, source, name, 0));
        dialog.setNegativeButton(cancelLabel, new TrackDialogClickListener(this, 2));
        dialog.showDialog(false);
    }

    /** @runs on the main UI thread */
    final void setCurrentDir(File dir, boolean refresh_list) {

        // currentDir is assigned before the login checks. After a failed check it already points
        // at the remote directory, even though no view update or refresh was posted.
        currentDir = dir;

        if (currentDir == serverDir && !checkSTracksLogin(true)) {
            return;
        }

        if (currentDir == stravaDir && !checkStravaLogin(true)) {
            return;
        }

        // The tab and header update runs on the UI thread. onCreate calls this with refresh_list
        // false and refreshes on its own.
        uiHandler.post(new UiUpdateRunnable(this, dir, 4));

        if (refresh_list) {
            refreshList(0, false);
        }
    }

    final void setStatusText(String text) {
        final String status_text = text;

        SpannableString spanString = new SpannableString(status_text);

        // Only the first arrow gets a span, covering exactly that one character; text without an
        // arrow is shown unchanged.
        int vIndex = status_text.indexOf("\u2191");
        if (vIndex != -1) {
            int vSize = 14; // enlarge the arrow by 40%
            float sz = (float) vSize / 10.0f;
            RelativeSizeSpan span = new RelativeSizeSpan(sz);
            spanString.setSpan(span, vIndex, vIndex + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // update text view on ui thread
        uiHandler.post(new UiUpdateRunnable(this, spanString, 0));
    }

    public final boolean downloadFromSTracks(File file, String name, ProgressDialog progress) {

        logMessage("stracks_download: file = " + file);
        logMessage("stracts_download: name = " + name);
        logMessage("stracks_download: format = trk");
        logMessage("");

        // A plain ProgressCallback is used when there is no dialog. Otherwise the dialog is
        // prepared on the UI thread and an ImportProgressListener reports to it.
        ProgressCallback callback = new ProgressCallback();
        if (progress != null) {
            uiHandler.post(new UiUpdateRunnable(this, progress, 5));
            callback = new ImportProgressListener(this, progress, 1);
        }

        // connect has to succeed first; a nonzero error code is logged and ends the download with
        // false.
        syncClient.connect(callback);

        if (syncClient.getError() != 0) {
            logMessage(syncClient.getErrorMessage());
            return false;
        }

        // Course mode decides whether the server item is fetched as a course or as a track into
        // file.
        return coursesMode ? syncClient.downloadCourse(file, name) : syncClient.downloadTrack(file, name);
    }

    final boolean checkSTracksLogin(final boolean showLoginDialog) {

        // Both user and password must be non-empty; otherwise the result is false whether or not
        // the dialog is shown.
        if (!stracksUser.equals("") && !stracksPassword.equals("")) {
            return true;
        }

        if (showLoginDialog) {

            CustomDialogFragment dialog = new CustomDialogFragment(this, "sTracks");
            dialog.setMessage(loginRequiredMessage + ":\nMENU  --->  Accounts");

            // The login-now button is offered only in the full version, while the OK button is
            // always added.
            if (sTracksRoot.fullVersion) {
                dialog.setPositiveButton(loginNowLabel, new TrackDialogClickListener(this, 0));
            }

            dialog.setNegativeButton(okLabel, new TrackDialogClickListener(this, 1));
            dialog.showDialog(false);
        }

        return false;
    }

    public final void uploadTracks(ArrayList list, boolean syncMode, boolean userUpload) {

        // Callers must pass at least one file, because with none files[0] below is out of range.
        File[] files = new File[list.size()];
        int count = 0;
        while (count < list.size()) {
            files[count] = (File) list.get(count);
            count++;
        }

        // One file shows its display name; several show a count such as "4 Tracks".
        String message = count == 1 ? trackDisplayName(files[0]) : formatText("%d Tracks", count);

        int style = ProgressDialog.defaultStyle;
        // The dialog is non-cancelable and is shown before the task starts. UploadFilesTask takes
        // userUpload before syncMode, the reverse of this method's parameter order.
        progressDialog.setStyle(1);
        progressDialog.setTitle("sTracks Upload");
        progressDialog.setMessage(message);
        progressDialog.setCancelable(false);
        progressDialog.setIcon(sTracksIcon);
        progressDialog.show();

        new UploadFilesTask(this, files, userUpload, syncMode).execute();
    }

    final boolean stravaDownload(File file, String name) {

        // The login and full-version checks come first; each shows its own message and returns
        // false.
        if (!checkStravaLogin(true)) {
            return false;
        }

        if (!requireStravaAccess("Download")) {
            return false;
        }

        // findStravaId already shows a message when nothing matches, so the user then also sees
        // this "not found" message.
        String strava_id = findStravaId(name);
        if (strava_id == null) {
            showMessage("Strava", "Track " + name + " not found.");
            return false;
        }

        String name_id = null;
        // Uses the same first-prefix match as findStravaId, which has succeeded, so the loop stops
        // at the entry the id came from.
        for (int i = 0; i < stravaNames.size(); i++) {
            name_id = stravaNames.get(i);
            if (name_id.startsWith(name)) {
                break;
            }
        }

        // Entries marked "manual=true" are refused with a message.
        if (name_id != null && name_id.indexOf("manual=true") != -1) {
            showMessage("Strava", "Manual Activity.");
            return false;
        }

        stravaClient.downloadActivity(file, strava_id);

        // An empty error message from the client counts as success.
        if (!stravaClient.getErrorMessage().equals("")) {
            showMessage("Strava Error", stravaClient.getErrorMessage());
            return false;
        }

        return true;
    }

    final boolean requireStravaAccess(String action) {

        // Strava upload, download and login all require the full version; the action word only
        // goes into the message title.
        if (!sTracksRoot.fullVersion) {
            showMessage("Strava " + action, fullVersionMessage);
            return false;
        }

        return true;
    }

    final boolean checkStravaLogin(final boolean showLoginDialog) {

        // Any non-empty access token counts as logged in. onCreate clears the token in course
        // mode, so this returns false there.
        final String access_label = stravaAccessToken;

        if (!access_label.equals("")) {
            return true;
        }

        if (showLoginDialog) {

            // Without the full version, the full-version message is shown in place of the login
            // dialog.
            if (!requireStravaAccess("Login")) {
                return false;
            }

            CustomDialogFragment dialog = new CustomDialogFragment(this, "Strava");
            dialog.setMessage(loginRequiredMessage + ":\nMENU  --->  Accounts");
            dialog.setPositiveButton(loginNowLabel, new TrackDialogClickListener(this, 3));
            dialog.setNegativeButton(okLabel, new TrackDialogClickListener(this, 5));
            dialog.showDialog(false);
        }

        return false;
    }

    final String findStravaId(String strava_name) {

        final String strava_file = strava_name;

        String strava_id = null;
        for (int i = 0; i < stravaNames.size(); i++) {
            String name_id = stravaNames.get(i);
            // The first entry starting with the name wins, so "Run" would also match an entry
            // beginning "Run-2". The id is everything after the first "id=" up to the end, so
            // "Lunch-Run;id=987" yields "987"; an entry without "id=" ends the search with null.
            if (name_id.startsWith(strava_file)) {

                int id_start = name_id.indexOf("id=");
                if (id_start != -1) {
                    strava_id = name_id.substring(id_start + 3);
                }
                break;
            }
        }

        if (strava_id == null) {
            showMessage(strava_file, "Cannot find Strava-Id.");
        }

        return strava_id;
    }

    /**
     * @return number of added tracks
     */
    final int addStravaTracks(int days) {

        // Each activity name becomes a File in trackDir named after its first 16 characters, with
        // ':' and ' ' turned into '-'. "Evening Ride at 18:30" becomes "Evening-Ride-at-", and
        // names that share those 16 characters map to the same File.
        ArrayList list = stravaClient.getActivityList(days);
        for (int i = 0; i < list.size(); i++) {

            String name = (String) list.get(i);
            String file_name = name;
            if (name.length() > 16) {
                file_name = name.substring(0, 16);
            }

            file_name = file_name.replaceAll(":", "-");
            file_name = file_name.replaceAll(" ", "-");

            File file = new File(trackDir, file_name);
            stravaFiles.add(file);
            stravaNames.add(name);
        }

        // Entries are appended without clearing the lists, and the list is refreshed with the
        // first track selected; the return value counts only this call's activities.
        refreshList(0, true);

        return list.size();
    }

    public final void uploadFit(File file) {

        String name = trackDisplayName(file);
        String description = new TrackReader(file).getDescription();

        // A description of the form "name:text" is split at the first colon, so "Alpine
        // loop:windy" uploads under "Alpine loop" with description "windy". Otherwise the display
        // name and the full description are used.
        if (description != null) {
            int colon = description.indexOf(":");
            if (colon != -1) {
                name = description.substring(0, colon);
                description = description.substring(colon + 1);
            }
        }

        stravaUpload(file, name, description, "fit", true);
    }

    public final void stravaUpload(File file, String name, String description, String format, boolean interactive) {

        if (!requireStravaAccess("Upload")) {
            return;
        }

        // Only an existing, readable regular file starts the background upload; anything else
        // shows a "Cannot Open File" message.
        if (file.isFile() && file.canRead()) {
            new StravaUploadTask(this, file, format, name, description, interactive).execute();
            return;
        }

        showMessage("Cannot Open File", file.getName());
    }

    public final void showSyncDialog(ArrayList list, String target) {

        String title;
        // target appears in the title only for the local folder; the server and Strava views
        // override the title with their download wording.
        if (currentDir == trackDir) {
            title = target + " Upload";
        }
        else {
            title = "Sync";
        }

        File dir = currentDir;
        if (dir == serverDir) {
            title = "sTracks Download";
        }
        if (dir == stravaDir) {
            title = "Strava Download";
        }

        CustomDialogFragment dialog = new CustomDialogFragment(this, title);
        dialog.setTitle(title);

        int size = list.size();
        // An empty list shows the nothing-to-do message with a single button and no handler.
        if (size == 0) {
            dialog.setMessage(nothingToDoMessage);
            dialog.setPositiveButton(continueLabel, null);
            dialog.showDialog(false);
            return;
        }

        CheckBox[] boxes = new CheckBox[size];
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);

        for (int i = 0; i < size; i++) {
            File file = (File) list.get(i);
            boxes[i] = dialog.createCheckBox();
            boxes[i].setText("  " + trackDisplayName(file));
            // Only the first track starts checked. The boxes array is handed to the OK listener
            // together with the list, so each box pairs with the entry at the same index.
            boxes[i].setChecked(i == 0);
            layout.addView(boxes[i]);

            // addView gives the box LinearLayout.LayoutParams, which makes this cast valid. The
            // margins are then edited in place: 2 dp above and 10 dp to the left.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) boxes[i].getLayoutParams();
            params.topMargin = dpToPx(2.0f);
            params.leftMargin = dpToPx(10.0f);
        }

        dialog.setView(layout);
        dialog.setPositiveButton(okLabel, new TrackDialogListener(this, list, size, boxes, target));
        dialog.setNegativeButton(cancelLabel, null);
        dialog.showDialog(false);
    }

    public final void showTrackDetails(File file, String name) {

        // no local file: the track is loaded from a remote source
        boolean remote = file == null;

        boolean recording;
        File track_file;
        // Remote tracks use a temporary .trk in tmpDir named after the track, with ':' and ' '
        // replaced by '-'. Only local files can match the recording name.
        if (remote) {
            String file_name = name.replaceAll(":", "-").replaceAll(" ", "-");
            track_file = new File(tmpDir, file_name + ".trk");
            recording = false;
        }
        else {
            recording = file.getName().equals(currentTrackName);
            track_file = file;
        }

        String title = trackDisplayName(track_file);

        // A track that is being recorded is not read; only a message is shown.
        if (recording) {
            showMessage(title, activeRecordingMessage);
            return;
        }

        new TrackFileSink(track_file).read();

        CustomDialogFragment dialog = new CustomDialogFragment(this, title);
        dialog.setFullWidth();

        View view = dialog.setContentLayout(2131296286);
        ScrollView scroll_view = (ScrollView) view.findViewById(2131165525);
        TextView text_view = (TextView) view.findViewById(2131165595);
        text_view.setTypeface(Typeface.MONOSPACE);
        text_view.setTextSize(17.0f);

        // A separate progress dialog covers loading while TrackInfoLoadTask fills text_view in the
        // background.
        ProgressDialog progress = new ProgressDialog(this);
        progress.setStyle(0);
        progress.setIcon(stravaIcon);
        progress.setMessage(HtmlCompat.fromHtml("<big>" + loadingMessage + "</big>").toString());

        new TrackInfoLoadTask(this, progress, text_view, remote, name, track_file, dialog, title).execute();

        if (!recording) {
            // Remote tracks get a Download button and local ones an Edit button. The cancel
            // handler also receives the remote flag and the temporary file.
            if (remote) {
                dialog.setNegativeButton(downloadLabel, new TrackDialogClickListener2(this, text_view, track_file, dialog, 3));
            }
            else {
                dialog.setNegativeButton(editLabel, new DialogClickHandler(this, track_file, dialog, 2));
            }
        }

        dialog.setPositiveButton(okLabel, new ActionClickListener(this, dialog, 2));
        dialog.setOnCancelListener(new DialogCancelHandler(remote, track_file, dialog));
        dialog.showDialog(true);
    }

    public final void editTrack(File file, String import_name) {

        String name = import_name;
        // A non-null import_name means the import flow: the text before the first '(' is trimmed
        // and used, so "Hill climb (gpx)" gives "Hill climb".
        if (import_name != null) {
            int bracket = import_name.indexOf("(");
            if (bracket != -1) {
                name = import_name.substring(0, bracket).trim();
            }
        }

        String title_name;
        if (name != null) {
            title_name = name;
        }
        else {
            title_name = trackDisplayName(file);
        }

        String other_info = "";
        String[] labels = {"", "", ""};

        TrackReader reader = new LogMessageListener(this, file, 4);

        // Stored labels are '@'-separated and fill the three label fields in order; missing parts
        // stay empty.
        String stored_labels = reader.getLabels();
        if (stored_labels != null) {
            String[] parts = stored_labels.split("@");
            for (int k = 0; k < parts.length; k++) {
                labels[k] = parts[k];
            }
        }

        String stored_info = reader.getInfo();
        String description = reader.getDescription();

        int colon;
        String track_name;
        // A description of the form "name:text" supplies the editable name; otherwise the title
        // name is used.
        if (description != null && (colon = description.indexOf(":")) != -1) {
            track_name = description.substring(0, colon);
            description = description.substring(colon + 1);
        }
        else {
            track_name = title_name;
        }

        double ascent = 0.0;
        double length = 0.0;
        if (stored_info != null) {
            String[] parameters = stored_info.split(";");
            for (int k = 0; k < parameters.length; k++) {
                // Decimal commas become points before parsing. ascent and dist are taken out, and
                // every other parameter is kept verbatim with a trailing ';' in other_info, which
                // goes to RenameTrackDialogListener. "dist=12345,6; ascent=300; time=3600" gives
                // length 12345.6, ascent 300 and other_info " time=3600;".
                String par = parameters[k].trim().replace(",", ".");
                if (par.startsWith("ascent=")) {
                    ascent = Float.parseFloat(par.substring(7));
                }
                else if (par.startsWith("dist=")) {
                    length = Float.parseFloat(par.substring(5));
                }
                else {
                    other_info = other_info + parameters[k] + ";";
                }
            }
        }

        String title = name != null ? (coursesMode ? importCourseLabel : importTrackLabel) : title_name;

        CustomDialogFragment dialog = new CustomDialogFragment(this, title);
        View view = dialog.setContentLayout(2131296287);

        TextView labels_title = (TextView) view.findViewById(2131165420);
        labels_title.setFocusableInTouchMode(true);
        labels_title.requestFocus();

        EditText label_edit1 = (EditText) view.findViewById(2131165419);
        label_edit1.setText(labels[0]);
        ImageButton label_button1 = (ImageButton) view.findViewById(2131165418);
        label_button1.setOnClickListener(new LabelButtonClickListener(this, label_edit1, 0));

        EditText label_edit2 = (EditText) view.findViewById(2131165422);
        label_edit2.setText(labels[1]);
        ImageButton label_button2 = (ImageButton) view.findViewById(2131165421);
        label_button2.setOnClickListener(new LabelButtonClickListener(this, label_edit2, 1));

        EditText label_edit3 = (EditText) view.findViewById(2131165424);
        label_edit3.setText(labels[2]);
        ImageButton label_button3 = (ImageButton) view.findViewById(2131165423);
        label_button3.setOnClickListener(new LabelButtonClickListener(this, label_edit3, 2));

        ((TextView) view.findViewById(2131165342)).setText(distanceLabel);
        EditText distance_edit = (EditText) view.findViewById(2131165338);
        // Distance is stored in metres but edited in kilometres with one decimal, so 12345.6 shows
        // as "12.3".
        distance_edit.setText(formatText("%.1f", length / 1000.0));

        ((TextView) view.findViewById(2131165239)).setText(ascentLabel);
        EditText ascent_edit = (EditText) view.findViewById(2131165226);
        ascent_edit.setText(formatText("%.0f", ascent));

        TextView description_title = (TextView) view.findViewById(2131165333);
        description_title.setText(descriptionLabel);
        EditText description_edit = (EditText) view.findViewById(2131165332);
        description_edit.setText(description);

        ((TextView) view.findViewById(2131165473)).setText("Name");
        EditText name_edit = (EditText) view.findViewById(2131165472);
        name_edit.setText(track_name);

        // Import mode hides the labels and description and puts the cursor at the end of the name.
        if (name != null) {
            labels_title.setVisibility(View.GONE);
            description_title.setVisibility(View.GONE);
            label_edit1.setVisibility(View.GONE);
            label_edit2.setVisibility(View.GONE);
            label_edit3.setVisibility(View.GONE);
            description_edit.setVisibility(View.GONE);
            label_button1.setVisibility(View.GONE);
            label_button2.setVisibility(View.GONE);
            label_button3.setVisibility(View.GONE);
            name_edit.setSelection(track_name.length());
            name_edit.requestFocus();
        }

        dialog.setPositiveButton(name != null ? importLabel : okLabel,
                new RenameTrackDialogListener(this, distance_edit, ascent_edit, label_edit1, label_edit2, label_edit3,
                        name_edit, description_edit, file, other_info, name, dialog));
        // The cancel button and cancel-by-dismiss get the same name, file and dialog.
        dialog.setNegativeButton(cancelLabel, new TrackDialogClickListener2(this, name, file, dialog, 2));
        dialog.setOnCancelListener(new DeleteTrackOnCancelListener(this, name, file, dialog));

        // Import dialogs pass false to showDialog and edit dialogs pass true.
        if (name != null) {
            dialog.showDialog(false);
        }
        else {
            dialog.showDialog(true);
        }
    }

    /**
     * Format single track information with name, length and duration
     * for the track list view.
     */
    final String formatTrackName(File track_file, boolean show_info) {

        String track_name = track_file.getName();

        // overwrite flag to suppress file reader operations for track in use
        if (track_name.equals(currentTrackName)) {
            show_info = false;
        }

        // Courses show the file name without ".trk", cut or padded to exactly 16 characters, so
        // "Lake" becomes "Lake" followed by 12 spaces.
        if (coursesMode) {

            String name = track_name.replace(".trk", "");

            if (name.length() > 16) {
                name = name.substring(0, 16);
            }

            track_name = formatText("%-16s", name);

        }
        else {

            // Names longer than 16 characters are treated as a stamp of the form
            // YYYY-MM-DD-hh-mm...: position 10 becomes a space, position 13 a colon, and the first
            // 16 characters "YYYY-MM-DD hh:mm" are kept. Shorter names stay unchanged.
            int len = track_name.length();
            if (len > 16) {

                char[] chars = track_name.toCharArray();
                chars[10] = ' ';
                chars[16] = ':';
                chars[13] = ':';
                track_name = new String(chars, 0, 16);
            }
        }

        // Server and Strava entries are not files on disk, so only the name is returned.
        if (track_file.isFile() == false) {

            // just show name for server and strava tracks
            return track_name;
        }

        // Without summary info the size is shown in KB, with two decimals below 100 KB and one
        // above; 2048 bytes give "  2.00 kb".
        if (show_info == false) {

            // file size in Kbytes
            float kbytes = (float) track_file.length() / 1024.0f;
            if (kbytes >= 100.0f) {
                return track_name + formatText(" %5.1f kb", kbytes);
            }
            return track_name + formatText(" %5.2f kb", kbytes);
        }

        // read summary from track file header
        TrackReader tracker = new LogMessageListener(this, track_file, 2);
        String stored_labels = tracker.getLabels();
        if (stored_labels != null) {
            stored_labels.replaceAll("@", "/");
        }

        // The info is a ';'-separated list of key=value pairs.
        String stored_info = tracker.getInfo();

        double length = 0;
        int	   time = 0;
        double ascent = 0;

        if (stored_info != null) {

            String[] parameters = stored_info.split(";");
            for (int k = 0; k < parameters.length; k++) {

                String par = parameters[k].trim();
                par = par.replace(",", ".");

                // values not shown in the list are only parsed
                try {

                    // Only dist, ascent and time are kept; the other keys are parsed and their
                    // values discarded. A malformed number is logged and skips just that
                    // parameter.
                    if (par.startsWith("start=")) {
                        Long.parseLong(par.substring(6));
                    }

                    if (par.startsWith("end=")) {
                        Long.parseLong(par.substring(4));
                    }

                    if (par.startsWith("dist=")) {
                        length = Float.parseFloat(par.substring(5));
                    }

                    if (par.startsWith("ascent=")) {
                        ascent = Float.parseFloat(par.substring(7));
                    }

                    if (par.startsWith("time=")) {
                        time = Integer.parseInt(par.substring(5));
                    }

                    if (par.startsWith("breaks=")) {
                        Integer.parseInt(par.substring(7));
                    }

                    if (par.startsWith("maxspeed=")) {
                        Float.parseFloat(par.substring(9));
                    }

                    if (par.startsWith("avghrate=")) {
                        Float.parseFloat(par.substring(9));
                    }

                    if (par.startsWith("maxhrate=")) {
                        Float.parseFloat(par.substring(9));
                    }

                    if (par.startsWith("avgpower=")) {
                        Float.parseFloat(par.substring(9));
                    }

                    if (par.startsWith("maxpower=")) {
                        Float.parseFloat(par.substring(9));
                    }

                    if (par.startsWith("avgcadence=")) {
                        Float.parseFloat(par.substring(11));
                    }

                    if (par.startsWith("maxcadence=")) {
                        Float.parseFloat(par.substring(11));
                    }

                    if (par.startsWith("mintemp=")) {
                        Float.parseFloat(par.substring(8));
                    }

                    if (par.startsWith("maxtemp=")) {
                        Float.parseFloat(par.substring(8));
                    }

                    if (par.startsWith("points=")) {
                        Integer.parseInt(par.substring(7));
                    }

                    if (par.startsWith("laps=")) {
                        Integer.parseInt(par.substring(5));
                    }

                } catch (NumberFormatException e) {
                    logMessage(e.toString());
                }
            }
        }

        // time in seconds
        int hours 	  = time / 3600;
        // Minutes round half up from the leftover seconds. 3725 s gives 1 h and 125 s, which is 2
        // min with 5 s left, so "1:02"; 3755 s leaves 35 s over and gives "1:03".
        int rest      = time - hours * 3600;
        int minutes   = rest / 60;
        if (rest - minutes * 60 >= 30) {
            minutes++;
        }

        // Average speed in m/s from metres and seconds; with time 0 the double division yields
        // Infinity or NaN rather than an exception. 36000 m in 3600 s is 10 m/s, shown as "36.0
        // km/h".
        double speed = length / time;

        if (unitSystem == 0) {
            track_name += formatText(" %5.1f km", length / 1000.0);
            track_name += formatText(" %2d:%02d h", hours, minutes);
            track_name += formatText("  %4.0f m", ascent);
            track_name += formatText("  %4.1f km/h", speed * 3.6f);
        }
        else {
            // Imperial output converts metres to miles, metres of ascent to feet and km/h to mph
            // with fixed factors.
            track_name += formatText(" %5.1f mi", length * 0.621371192 / 1000.0);
            track_name += formatText(" %2d:%02d h", hours, minutes);
            track_name += formatText("  %4.0f ft", ascent * 3.280839895);
            track_name += formatText("  %4.1f mph", speed * 3.6f * 0.621371192);
        }

        return track_name;
    }

    /**
     * Date and time label of a track file, or the course name.
     */
    final String trackDisplayName(File track_file) {

        String track_name = track_file.getName();

        // Courses show the file name with every ".trk" removed.
        if (coursesMode) {

            track_name = track_name.replace(".trk", "");
            return track_name;
        }

        // Track names need at least 16 characters, and the first 16 must be digits in the pattern
        // YYYY-MM-DD-hh-mm; they are shown as "YYYY-MM-DD hh:mm". Any other name gives "".
        if (track_name.length() < 16) {
            return "";
        }

        String date_label = track_name.substring(0, 16);
        if (date_label.matches("\\d\\d\\d\\d-\\d\\d-\\d\\d-\\d\\d-\\d\\d")) {

            char[] chars = date_label.toCharArray();
            chars[10] = ' ';
            chars[13] = ':';
            track_name = new String(chars, 0, 16);
        }
        else {
            return "";
        }

        return track_name;
    }

    /**
     * Only RESULT_OK results are handled. Request 2 copies exportFile into the returned document
     * URI in 1 KB chunks, and request 1 comes back from a file picker: its directory is stored in
     * preferences and the picked file is opened by extension.
     */
    @Override
    protected final void onActivityResult(int request_code, int result_code, Intent intent) {

        if (result_code != RESULT_OK) {
            return;
        }

        if (request_code == 9100) {

            scanContext.getClass();
        }

        // copy the export file to the chosen document
        else if (request_code == 2) {

            if (intent==null) {
                //No intent, nothing to do
                return;
            }

            Uri content_uri = intent.getData();
            OutputStream output_stream;
            try {

                // An exception while opening or closing the output ends the handling, and a read
                // failure stops the copy where it is.
                output_stream = getContentResolver().openOutputStream(content_uri);

                File input_file = exportFile;
                byte[] buffer = new byte[1024];

                FileInputStream input_stream;
                try {
                    input_stream = new FileInputStream(input_file);
                    while (true) {
                        int len = input_stream.read(buffer);
                        if (len == -1) {
                            break;
                        }
                        output_stream.write(buffer, 0, len);
                    }

                    input_stream.close();
                } catch (IOException e) { }

                output_stream.close();
            } catch (Exception exc) {
                return;
            }
        }

          else if (request_code == 1) {

            if (intent.hasExtra("dir_path")) {

                String dir_path = intent.getStringExtra("dir_path");

                // commit writes synchronously, so the directory is stored before the file is
                // handled.
                SharedPreferences pref = getSharedPreferences("sTracksPrefsFile", MODE_PRIVATE);
                String name = "import_tracks_directory";

                SharedPreferences.Editor editor = pref.edit();
                editor.putString(name, dir_path);
                editor.commit();
            }

            if (intent.hasExtra("file_path")) {

                String file_path = intent.getStringExtra("file_path");
                File file = new File(file_path);

                // Extension checks are case-sensitive. .fit and .gpx open an import dialog, .gps
                // and .osm go back to the caller as extras and this activity finishes, and .txt
                // opens the viewer; other files are ignored.
                if (file_path.endsWith(".fit")) {

                    importFit(file);

                } else if (file_path.endsWith(".gpx")) {

                    importGpx(file);

                } else if (file_path.endsWith(".gps")) {

                    Intent extra_intent = new Intent();
                    extra_intent.putExtra("extra_file_path", file_path);
                    extra_intent.putExtra("extra_gps_file", 1);
                    setResult(RESULT_OK, extra_intent);
                    finish();

                } else if (file_path.endsWith(".osm")) {

                    Intent extra_intent = new Intent();
                    extra_intent.putExtra("extra_file_path", file_path);
                    extra_intent.putExtra("extra_osm_file", 1);
                    setResult(RESULT_OK, extra_intent);
                    finish();

                } else if (file_path.endsWith(".txt")) {
                    openFileViewer(file);
                }
            }
        }
    }

    /**
     * Returns RESULT_OK with an empty intent, so the caller gets no file extras.
     */
    @Override
    public final void onBackPressed() {

        setResult(RESULT_OK, new Intent());
        finish();

        super.onBackPressed();
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        destroyed = false;
        setContentView(R.layout.track_list);

        packageName = getPackageName();
        trackList = findViewById(R.id.trackList);
        uploadPanel = findViewById(R.id.upload_panel);
        uploadPanel.setVisibility(View.GONE);

        mapScale = PackageVersionCompat.getVersionCode(this) * 0.001f;

        activity = this;
        // uiHandler must exist before setCurrentDir, refreshList or any status method runs further
        // down, since they all post to it.
        uiHandler = new Handler();

        float fontScale = getResources().getConfiguration().fontScale;

        display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point pt = new Point();
        display.getSize(pt);

        screenWidth = pt.x;
        screenHeight = pt.y;
        displayDensity = (int) (activity.getResources().getDisplayMetrics().densityDpi / 160f + 0.5f);


        // Server host and port come from the intent, while preferences supply labels and
        // credentials.
        Intent i = getIntent();

        if (i.hasExtra("extra_server_host")) {
            serverHost = i.getStringExtra("extra_server_host");
        }

        if (i.hasExtra("extra_server_port")) {
            serverPort = i.getIntExtra("extra_server_port", 0);
        }

        final String preferences_file = "sTracksPrefsFile";
        prefs = getSharedPreferences(preferences_file, MODE_PRIVATE);

        trackLabels1 = prefs.getString("track_labels1", "");
        trackLabels2 = prefs.getString("track_labels2", "");
        trackLabels3 = prefs.getString("track_labels3", "");

        // Empty stored credentials hide the matching tab further down.
        stracksUser = prefs.getString("user", "");
        stracksPassword = prefs.getString("password", "");

        stravaUser = prefs.getString("strava_user", "");
        stravaAccessToken = prefs.getString("strava_access_token", "");
        stravaRefreshToken = prefs.getString("strava_refresh_token", "");
        stravaExpiresAt = prefs.getLong("strava_expires_at", 0);

        stravaClient.setAccessToken(stravaAccessToken);
        stravaClient.setRefreshToken(stravaRefreshToken);
        stravaClient.setExpiresAt(stravaExpiresAt);

        if (i.hasExtra("extra_language")) {
            language = i.getStringExtra("extra_language");
        }

        if (i.hasExtra("extra_unit_system")) {
            unitSystem = i.getIntExtra("extra_unit_system", 0);
        }

        if (i.hasExtra("extra_dialog_style")) {
            dialogStyle = i.getIntExtra("extra_dialog_style", 0);
        }

        if (i.hasExtra("extra_show_help")) {
            showHelp = i.getBooleanExtra("extra_show_help", true);
        }

        // extra_track_folder is required, because trackDir is used unconditionally below,
        // including for extra_selected_track, which therefore has to be read after it.
        if (i.hasExtra("extra_track_folder")) {
            trackDir = new File(i.getStringExtra("extra_track_folder"));
        }

        if (i.hasExtra("extra_selected_track")) {
            String selected_track = i.getStringExtra("extra_selected_track");
            selectedTrack = new File(trackDir, selected_track);
        }

        if (i.hasExtra("extra_current_track")) {
            currentTrackName = i.getStringExtra("extra_current_track");
        }
        else {
            currentTrackName = "";
        }

        // An upload or import path is kept as a File only if it names an existing regular file;
        // the raw path strings remain for logging.
        uploadFile = null;
        if (i.hasExtra("extra_file_path")) {

            uploadPath = i.getStringExtra("extra_file_path");
            File file = new File(uploadPath);
            if (file.isFile()) {
                uploadFile = file;
            }
        }

        if (i.hasExtra("extra_import_path")) {

            importPath = i.getStringExtra("extra_import_path");
            File file = new File(importPath);
            if (file.isFile()) {
                importFile = file;
            }
        }

        if (i.hasExtra("sd_external_path")) {
            File sd_external = new File(i.getStringExtra("sd_external_path"));
        }

        // The upload panel is shown only when a mask extra was passed.
        if (i.hasExtra("extra_upload_mask")) {
            uploadMask = i.getIntExtra("extra_upload_mask", 0);
            uploadPanel.setVisibility(View.VISIBLE);
        }

        // A folder named "Courses" switches to course mode and clears the Strava fields before the
        // tabs are set up, so the Strava tab stays hidden.
        if (trackDir.getName().equals("Courses")) {
            coursesMode = true;

            stravaAccessToken = "";
            stravaRefreshToken = "";
            stravaExpiresAt = 0;
            stravaUser = "";
        }

        progressDialog = new ProgressDialog(this);
        scanContext = new ScanContext();

        sortByName = new FileNameComparator(0);
        sortByDate = new FileNameComparator(1);

        topBar = findViewById(R.id.top_bar);
        helpButton = findViewById(R.id.help_button);
        helpButton.setVisibility(View.GONE);

        // Dark vertical gradient with a black stroke displayDensity pixels wide, used for the top
        // bar and the help button.
        int gradColors[] = {0xFF555555, 0xFF000000, 0xFF666666};
        GradientDrawable background = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, gradColors);

        background.setStroke(displayDensity, 0xFF000000);
        topBar.setBackground(background);

        GradientDrawable help_background = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, gradColors);
        help_background.setStroke(displayDensity, 0xFF000000);
        helpButton.setBackground(help_background);
        helpButton.setTextColor(0xFFC0C0C0);

        int gradColors2[] = {0xffffffff, 0xffffffff, 0xffffffff};
        GradientDrawable selected_background = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, gradColors2);
        selected_background.setStroke(displayDensity, 0xFF000000);

        // Header text size is the shorter screen side divided by 19, so 1080 px gives about 56.8
        // px whatever the orientation.
        float w = (float) screenWidth;
        float h = (float) screenHeight;
        if (w > h) {
            w = h;
        }

        headerText = findViewById(R.id.header_text);
        headerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, w / 19f);

        // Column captions are aligned with spaces, and the course-mode replacements below keep
        // each substitute the same length.
        String text = "          Date                 Start          Distance            Time              Ascent          Speed";
        if (language.equals("Deutsch")) {
            text = "          Datum              Start           Distanz             Zeit               Aufstieg          Speed";
        }
        headerText.setText(text);

        progressBar = findViewById(R.id.progress);
        progressBar.setVisibility(View.INVISIBLE);

        localTab = findViewById(R.id.toolbar_button_0);
        sTracksTab = findViewById(R.id.toolbar_button_1);
        stravaTab = findViewById(R.id.toolbar_button_2);
        trashTab = findViewById(R.id.toolbar_button_3);

        ascentSortButton = findViewById(R.id.menu_sync);
        distanceSortButton = findViewById(R.id.menu_filter);
        timeSortButton = findViewById(R.id.menu_back);

        sTracksIcon = R.drawable.stracks;
        stravaIcon = R.drawable.strava;

        localTab.setText("Local");
        localTab.setBackgroundColor(0xFF000000);
        localTab.setTextColor(localTabTextColor);

        sTracksTab.setText("sTracks");
        sTracksTab.setBackgroundColor(sTracksHeaderColor);
        // A tab is greyed and hidden when its account is missing.
        if (stracksUser.equals("")) {
            sTracksTab.setTextColor(disabledTabTextColor);
            sTracksTab.setVisibility(View.GONE);
        }
        else {
            sTracksTab.setTextColor(sTracksTabTextColor);
            sTracksTab.setVisibility(View.VISIBLE);
        }

        stravaTab.setText("Strava");
        stravaTab.setBackgroundColor(sTracksHeaderColor);
        if (stravaAccessToken.equals("")) {
            stravaTab.setTextColor(disabledTabTextColor);
            stravaTab.setVisibility(View.GONE);
        }
        else {
            stravaTab.setTextColor(stravaTabTextColor);
            stravaTab.setVisibility(View.VISIBLE);
        }

        trashTab.setText("Trash");
        trashTab.setBackgroundColor(sTracksHeaderColor);
        trashTab.setTextColor(trashTabTextColor);

        // One touch listener serves all tabs, the three lower buttons and help, and it receives
        // both backgrounds.
        TrackListTouchListener lowerTabsClickListener = new TrackListTouchListener(
                activity,
                selected_background,
                help_background,
                this
        );

        localTab.setOnTouchListener(lowerTabsClickListener);
        sTracksTab.setOnTouchListener(lowerTabsClickListener);
        stravaTab.setOnTouchListener(lowerTabsClickListener);
        trashTab.setOnTouchListener(lowerTabsClickListener);

        ascentSortButton.setOnTouchListener(lowerTabsClickListener);
        distanceSortButton.setOnTouchListener(lowerTabsClickListener);
        timeSortButton.setOnTouchListener(lowerTabsClickListener);

        helpButton.setOnTouchListener(lowerTabsClickListener);

        // The lists are created before the adapter, which holds this fileList instance.
        fileList = new ArrayList();
        checkedList = new ArrayList();
        serverList = new ArrayList();
        trashList = new ArrayList();
        stravaFiles = new ArrayList();
        stravaNames = new ArrayList();

        trackAdapter = new TrackListAdapter2(activity, this, fileList);
        trackList.setAdapter(trackAdapter);

        if (showHelp == false) {
            helpButton.setVisibility(View.GONE);
        }

        // Dialog theme and logo are static on CustomDialogFragment, so they apply to every later
        // dialog of that class.
        CustomDialogFragment.defaultTheme = dialogStyle;
        CustomDialogFragment.setDefaultLogo();

        // The working directories sit beside the track folder under its parent; Trash, Strava and
        // Server are created further down inside the track folder itself.
        rootDir = trackDir.getParentFile();
        coursesDir = new File(rootDir, "Courses");
        File gpxDir = new File(rootDir, "gpx");
        exportDir = new File(rootDir, "export");
        tmpDir = new File(rootDir, "tmp");
        logDir = new File(rootDir, "log");

        File log_file = new File(logDir, "tracklist_log.txt");

        try {
            // false truncates the previous log on each start.
            logWriter = new BufferedWriter(new FileWriter(log_file, false));
        }
        catch (Exception e) {
        }

        logMessage("TrackListActivity");
        logMessage("");
        logMessage("stracks_user = " + stracksUser);
        logMessage("strava_user  = " + stravaUser);
        // Tokens are logged only as a mask or an empty string.
        logMessage("strava_access_token = " + (stravaAccessToken.equals("") ? "" : "********"));
        logMessage("strava_refresh_token = " + (stravaRefreshToken.equals("") ? "" : "********"));
        logMessage("");
        logMessage("track_dir = " + trackDir);
        logMessage("current_track = " + currentTrackName);
        logMessage("");
        logMessage("upload_path = " + uploadPath);
        if (uploadFile != null) {
            logMessage("upload_file = " + uploadFile.getPath());
        }
        else {
            logMessage("upload_file = null");
        }
        logMessage("upload_mask = " + uploadMask);
        logMessage("upload_name = " + uploadName);
        logMessage("upload_description = " + uploadDescription);
        logMessage("");
        logMessage("import_path = " + importPath);
        if (importFile != null) {
            logMessage("import_file = " + importFile.getPath());
        }
        else {
            logMessage("import_file = null");
        }

        // German replaces the menus and most labels; anything not reassigned here stays English.
        if (language.equals("Deutsch")) {

            trackMenu = trackMenuDe;
            courseMenu = courseMenuDe;
            trashMenu = trashMenuDe;
            trashTrackMenu = trashTrackMenuDe;
            serverMenu = serverMenuDe;
            stravaMenu = stravaMenuDe;

            cancelLabel = "Abbrechen";
            restoreLabel = "Wiederherstellen";
            reverseLabel = "umdrehen";
            deleteLabel = "Löschen";
            deleteTrackLabel = "Track löschen";
            continueLabel = "Weiter";
            editLabel = "Bearbeiten";
            downloadLabel = "Herunterladen";
            uploadLabel = "Hochladen";
            uploadedLabel = "hochgeladen";
            ifLabel = ", wenn";
            smallerThanLabel = " kleiner als";
            shorterThanLabel = " kürzer als";
            olderThanLabel = " älter als";
            removeAllLabel = " alle entfernen";
            filterTracksTitle = "Tracks filtern";
            moveToTrashLabel = "In den Papierkorb werfen";
            moveAllToTrashMessage = "Alle Tracks in den Papierkorb verschieben";
            deletePermanentlyLabel = "Permanent löschen";
            deleteAllPermanentlyMessage = "Alle Tracks permanent löschen";
            emptyTrashTitle = "Papierkorb leeren";
            restoreAllMessage = "Alle Tracks wiederherstellen.";
            nothingToDoMessage = "Nichts zu tun.";
            courseLabel = "Route";
            coursesLabel = "Routen";
            exportLabel = "Exportieren";
            ascentLabel = "Aufstieg";
            descriptionLabel = "Beschreibung";
            distanceLabel = "Distanz";
            loadTrackLabel = "Track laden";
            loadCourseLabel = "Route laden";
            loadCourseAsLabel = "Route laden als";
            loginRequiredMessage = "Anmeldung erforderlich";
            loginNowLabel = "Anmelden";
            loadingMessage = "Lade Daten ... ";
            activeRecordingMessage = "Laufende Aufzeichnung";
            importLabel = "Importieren";
            importCourseLabel = "Route importieren";
            importTrackLabel = "Track importieren";
            shareLabel = "Teilen";
            storeLabel = "Speichern";
            fullVersionMessage = "nur in sTracks Voll-Version verfügbar.";
        }

        // Each replacement matches the length of the text it replaces, which keeps the header
        // columns aligned: "Date " and "Datum" become "Name ", and "Start" becomes five spaces.
        if (coursesMode) {
            text = text.replace("Datum", "Name ");
            text = text.replace("Date ", "Name ");
            text = text.replace("Start", "     ");
            headerText.setText(text);
        }

        // Copies each menu into a longer array; course menus get only "Open File".
        if (sTracksRoot.developerMode) {
            // add playback and open file entries
            int len = trackMenu.length;
            String[] tmp1 = new String[len + 2];
            for (int k = 0; k < len; k++) {
                tmp1[k] = trackMenu[k];
            }
            tmp1[len] = "Playback";
            tmp1[len + 1] = "Open File";
            trackMenu = tmp1;

            len = courseMenu.length;
            String[] tmp2 = new String[len + 1];
            for (int k = 0; k < len; k++) {
                tmp2[k] = courseMenu[k];
            }
            tmp2[len] = "Open File";
            courseMenu = tmp2;
        }

        // These three objects are the ones currentDir is compared against by identity.
        trashDir = new File(trackDir, "Trash");
        stravaDir = new File(trackDir, "Strava");
        serverDir = new File(trackDir, "Server");
        // The sync client is set up once here from the intent and preferences.
        syncClient = new TrackListLoginCallback(this, this, mapScale);
        syncClient.setHost(serverHost);
        syncClient.setPort(serverPort);
        syncClient.setUser(stracksUser);
        syncClient.setPassword(stracksPassword);
        syncClient.setTimeout(syncTimeout);

        // trackDir needs no login, so this only posts the view update; the list refresh follows
        // below.
        setCurrentDir(trackDir, false);

        // With an upload file, onCreate starts the upload and does not refresh the list itself;
        // without one it refreshes with repeat 3.
        if (uploadFile != null) {
            if (uploadMask == 1) {
                ArrayList upload_list = new ArrayList();
                upload_list.add(uploadFile);
                uploadTracks(upload_list, false, true);
            }

            if (uploadMask == 2) {
                uploadFit(uploadFile);
            }
            else if (uploadMask == 3) {

                ArrayList upload_list = new ArrayList();
                upload_list.add(uploadFile);
                uploadTracks(upload_list, true, false);
            }

        }
        else {
            //refresh storage dir to show list of files, update status text line
            refreshList(3, false);
        }

        if (currentTrackName.equals("") == false) {
            TrackRefreshTask trackRefresh = new TrackRefreshTask(this);
            // First run after 5000 ms, then every 1000 ms.
            new Timer().schedule(trackRefresh, 5000, 1000);
        }

        trackList.setOnItemClickListener(new TrackItemClickListener(this, 0));
        trackList.setOnItemLongClickListener(new TrackItemLongClickListener(0, this));

        // An import file passed at launch opens the matching import dialog by extension.
        if (importFile != null) {

            if (importFile.getName().endsWith(".fit")) {
                importFit(importFile);
            }

            if (importFile.getName().endsWith(".gpx")) {
                importGpx(importFile);
            }
        }

    } // OnCreate

    @Override
    public final void onDestroy() {

        logMessage("onDestroy");
        // Pending posted updates are dropped before the log is closed and destroyed is set.
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }

        try {
            if (logWriter != null) {
                logWriter.close();
            }
        }
        catch (Exception e) {
        }

        destroyed = true;
        super.onDestroy();
    }

    @Override
    protected final void onResume() {
        logMessage("onResume");
        super.onResume();
    }

    /**
     * display message window
     */
    final void showMessage(String title, String message) {

        final String title_text = title;
        final String message_text = message;

        // The dialog is built here but shown from a posted runnable, and only while the activity
        // is not finishing.
        CustomDialogFragment dialog = new CustomDialogFragment(this, title_text);
        dialog.setMessage(message_text);
        dialog.setPositiveButton(okLabel, null);

        if (!isFinishing()) {
            uiHandler.post(new DialogDismissRunnable(this, dialog, 1));
        }
    }

    final void showTrackMenu(int position, File file) {

        String name = trackDisplayName(file);

        // The track being recorded gets a message instead of a menu.
        if (file.getName().equals(currentTrackName)) {
            showMessage(name, activeRecordingMessage);
            return;
        }

        CustomDialogFragment dialog = new CustomDialogFragment(this, name);

        // A folder gets the trash menu only if it is trashDir; otherwise items stay null. Files
        // get the menu for currentDir, which is the course or track menu in the local folder.
        String[] items = null;
        if (file.isDirectory()) {
            if (file.equals(trashDir)) {
                items = trashMenu;
            }
        }
        else {
            File dir = currentDir;
            items = dir == trashDir ? trashTrackMenu
                    : dir == serverDir ? serverMenu
                    : dir == stravaDir ? stravaMenu
                    : coursesMode ? courseMenu : trackMenu;
        }

        dialog.setAdapter(new TrackListAdapter(this, this, items),
                new TrackDialogListener(this, file, name, position, dialog));
        dialog.showDialog(false);
    }

    public final void confirmTrashAll(File dir) {

        CustomDialogFragment dialog = new CustomDialogFragment(this);

        // On the Trash folder this empties it permanently, elsewhere it moves all tracks to Trash;
        // both go through TrackDialogClickListener3 mode 2 after OK.
        if (dir == trashDir) {
            dialog.setTitle(emptyTrashTitle);
            dialog.setMessage(deleteAllPermanentlyMessage);
        }
        else {
            dialog.setTitle(dir.getName());
            dialog.setMessage(moveAllToTrashMessage);
        }

        dialog.setPositiveButton(okLabel, new TrackDialogClickListener3(this, dir, 2));
        dialog.setNegativeButton(cancelLabel, new TrackDialogClickListener(this, 8));
        dialog.showDialog(false);
    }

    public final void downloadTracks(ArrayList list, String source) {

        // A new progress dialog replaces the field on each call, even when the Strava full-version
        // check then returns.
        progressDialog = new ProgressDialog(this);

        if (source.equals("Strava")) {
            if (!requireStravaAccess("Download")) {
                return;
            }
            progressDialog.setStyle(0);
            progressDialog.setIcon(stravaIcon);
        }
        else {
            progressDialog.setStyle(1);
            progressDialog.setIcon(sTracksIcon);
        }

        progressDialog.setCancelable(true);
        progressDialog.setTitle(source + " Download");
        progressDialog.setMessage("Track");
        progressDialog.setProgressText("0 / 0 kb");
        progressDialog.show();

        // The dialog is cancelable, and BackgroundFileTask mode 0 runs the downloads.
        new BackgroundFileTask(this, list, source, 0).execute();
    }

    final void exportFit(File file, File fit_file, ProgressDialog progress, String message) {

        logMessage("export_fit: " + file.getName().replace(".trk", ""));

        // Exports a one-element list; the point total across all tracks sets the progress range
        // before anything is written.
        ArrayList list = new ArrayList();
        list.add(file);

        logMessage("export_fit: tracks = " + list.size());

        int points = 0;
        for (int i = 0; i < list.size(); i++) {
            points += new TrackReader((File) list.get(i)).getPointCount();
        }

        FitWriter writer = new FitWriter(fit_file);
        downloadedBytes = 0;

        if (progress != null) {
            uiHandler.post(new StatusUpdateRunnable(this, progress, points, 1));
        }

        // Each track is opened in the writer under its name without ".trk", and FitExportListener
        // feeds its points in; close runs once, after all tracks.
        for (int i = 0; i < list.size(); i++) {
            File track = (File) list.get(i);
            writer.open(track.getName().replace(".trk", ""));
            new FitExportListener(this, track, writer, progress).read();
        }

        writer.close();

        if (progress != null) {
            uiHandler.post(new ProgressTextPoster(progress, points, message, 1));
        }
    }

    final void exportGpx(File file, File gpx_file, ProgressDialog progress, String message) {

        logMessage("export_gpx: " + file.getName());

        String name = file.getName().replace(".trk", "");
        // The point count sets the progress range; GpxImportListener2 writes the points after the
        // header, and then the final progress text is posted.
        int points = new LogMessageListener(this, file, 1).getPointCount();

        if (progress != null) {
            uiHandler.post(new StatusUpdateRunnable(this, progress, points, 0));
        }

        GpxWriter writer = new GpxWriter(gpx_file);
        writer.setTrackName(name);
        writer.writeHeader();

        new GpxImportListener2(this, file, progress, writer, points).read();

        if (progress != null) {
            uiHandler.post(new ProgressTextPoster(progress, points, message, 0));
        }
    }

    public final void importFit(File file) {

        String name = file.getName();
        String track_name = name.replace(".fit", "");
        // Padding is derived from 1 dp: at densityDpi 320, dp is 2, giving 20 px at the sides, 10
        // px at the top and 40 px at the bottom.
        int dp = dpToPx(1.0f);

        CustomDialogFragment dialog = new CustomDialogFragment(this, "FIT Import");
        dialog.setMessage(name);

        ProgressBar bar = dialog.createProgressBar();
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        int margin = dp * 10;
        layout.setPadding(margin, dp * 5, margin, dp * 20);
        layout.addView(bar);

        dialog.setView(layout);
        dialog.showDialog(false);

        // TrackImportTask mode 0 handles FIT; importGpx uses mode 1 with the same dialog layout.
        new TrackImportTask(this, file, bar, dialog, track_name, 0).execute();
    }

    public final void importGpx(File file) {

        String name = file.getName();
        String track_name = name.replace(".gpx", "");
        int dp = dpToPx(1.0f);

        CustomDialogFragment dialog = new CustomDialogFragment(this, "GPX Import");
        dialog.setMessage(name);

        ProgressBar bar = dialog.createProgressBar();
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        int margin = dp * 10;
        layout.setPadding(margin, dp * 5, margin, dp * 20);
        layout.addView(bar);

        dialog.setView(layout);
        dialog.showDialog(false);

        new TrackImportTask(this, file, bar, dialog, track_name, 1).execute();
    }

    final void logMessage(String message) {
        // Every message goes to the system log. The file copy is flushed after each line so it is
        // complete up to the last call; an empty message writes a blank line, and write errors are
        // ignored.
        Log.v("sTracks", message);

        if (logWriter == null) {
            return;
        }

        try {

            if (message.length() > 0) logWriter.write(message);
            logWriter.newLine();
            logWriter.flush();
        }
        catch (java.io.IOException io_exc) {
        }
    }

    /**
     * updates the data shown in fileList and status text
     */
    final void refreshList(int repeat, boolean firstTrackSelected) {

        // Posting lets this be called from any thread; the repeat count and select-first flag are
        // passed through unchanged.
        final int refresh_repeat = repeat;
        final boolean select_first = firstTrackSelected;

        // modify file list on ui thread
        uiHandler.post(new RefreshTrackListTask(this, refresh_repeat, select_first));
    }

    /**
     * update tab colors
     */
    final void updateTabs(final boolean orientation_landscape) {

        // update tabs on ui thread
        uiHandler.post(new TrackListVisibilityUpdate(this, orientation_landscape));
    }

    /**
     * display toast message on ui Thread
     */
    final void showStatus(String text) {

        // The text is shown as a toast from the UI thread.
        final String toast_text = text;

        uiHandler.post(new ShowToastRunnable(0, this, toast_text));
    }

    /**
     * @param dp_value margin in device-independent pixels
     */
    final int dpToPx(float dp_value) {
        // Rounds half up: densityDpi 320 with 10 dp gives 2 × 10 + 0.5 = 20 px. Reads resources
        // through activity, so it works only after onCreate.
        return (int) (activity.getResources().getDisplayMetrics().densityDpi / 160f * dp_value + 0.5);
    }

    /**
     * Only the default handling runs; the tabs are not updated here.
     */
    @Override
    public final void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
    }

    /**
     * Dismissal is posted, so worker tasks may call this.
     */
    final void dismissProgress(ProgressDialog dialog) {
        final ProgressDialog progress = dialog;
        uiHandler.post(new DialogDismissRunnable(this, progress, 0));
    }

    /**
     * formats with US locale
     */
    final String formatText(String pattern, Object... args) {
        // Locale.US keeps '.' as the decimal separator whatever the device locale, so "%.1f" of
        // 12.34 gives "12.3", matching the point form the info parsers read.
        return  String.format(Locale.US, pattern, args);
    }

}
