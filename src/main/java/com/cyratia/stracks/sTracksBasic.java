/*
 * Holds the app's user settings and runtime values. loadConfig reads them from the private
 * preferences file "sTracksPrefsFile", and resetConfig puts defaults back when versionCode differs
 * from previousVersionCode. saveConfig writes them back and can also push a semicolon-joined
 * subset to DataService. The location, sensor and sound methods only send command intents to
 * DataService through sendServiceCommand. Other methods load waypoint files into the map overlay,
 * draw the start-up progress screen, format durations, and build the intents that open the track
 * list, waypoint map, help pages and file viewer. Call loadConfig before reading the settings,
 * because until then the fields without an initializer hold Java defaults rather than their
 * *_default partners.
 */
package com.cyratia.stracks;

import android.widget.ProgressBar;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyratia.activity.TrackListActivity;
import com.cyratia.activity.WayPointMapActivity;
import com.cyratia.service.DataService;
import com.cyratia.share.activity.FileViewerActivity;
import com.cyratia.share.activity.WebViewActivity1;

import app.dialog.ButtonStyle;
import app.dialog.CustomDialogFragment;
import app.elevation.Waypoint;
import dalvofen.FileStore;
import gps.overlay.TrackOverlay;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

/**
 * Abstract layer over sTracksRoot. It reads and writes inherited fields such as the host tables,
 * Strava values, waypoints, elevations, handler and progressBar directly. It also calls inherited
 * helpers such as formatSafe, showError and refreshLayout.
 */
public abstract class sTracksBasic extends sTracksRoot {
    boolean stopAnimation;

    boolean animationRunning;
    File importFolder;
    File crashReportFile;
    File crashReportLogFile;
    ProgressBar spinnerProgress;
    View spinnerView;


    // ============================================================
    // SETTINGS (kept in the prefs file sTracksPrefsFile)

    String userName = "";
    String userPassword = "";
    String stravaRefreshToken = "";
    String extra_url = "";
    String map_tile_source;
    /**
     * Fallback for map_tile_source in loadConfig and the value resetConfig restores.
     */
    String map_tile_source_default = "osm";
    String labelsFirst;
    String labelsSecond;
    String track_labels3;
    /**
     * Each label set is one string with '@' between labels. The first two defaults give four
     * labels each and the third gives none. loadConfig and saveConfig keep them under
     * track_labels1 to track_labels3.
     */
    String track_labels1_default = "Bike@Run@Walk@Hike";
    String track_labels2_default = "Training@Tour@Race@Commute";
    String track_labels3_default = "";
    int sound_options;
    /**
     * Indexed by event number 0 to 15, the same index used for eventNames. loadConfig, saveConfig
     * and resetAcousticSignals all loop over exactly 16 entries, so these arrays must keep this
     * length.
     */
    String[] sound_name = new String[16];
    String[] sound_uri = new String[16];
    String[] sound_name_default = { "Silent", "Silent", "Silent", "Silent", "Silent", "Silent", "Silent", "Silent",
            "Silent", "Silent", "Silent", "Silent", "Silent", "Silent", "Silent", "Silent" };
    /**
     * "silent" is the uri playSoundUri treats as "play nothing", so every event starts muted.
     */
    String[] sound_uri_default = { "silent", "silent", "silent", "silent", "silent", "silent", "silent", "silent",
            "silent", "silent", "silent", "silent", "silent", "silent", "silent", "silent" };
    int dialogStyle;
    int dialog_style_default = 0;
    int menu_style;
    int menu_style_default = 0;
    /**
     * 1 when resetConfig finds the country "US" in any case, otherwise 0. loadConfig also falls
     * back to 0.
     */
    int unitSystem;
    int displayBrightness;
    long displayTimeout;
    int acoustic_signals_volume;
    int acoustic_signals_volume_default = 50;
    /**
     * Three ascent thresholds, stored as ascent_limit0 to ascent_limit2 and sent to the service as
     * one space-separated value.
     */
    int[] ascent_limit = new int[3];
    int[] ascent_limit_default = { 500, 1000, 1500 };
    int ascent_notify_interval;
    int ascent_notify_interval_default = 100;
    int distance_notify_interval;
    int distance_notify_interval_default = 5;
    int autoLapMode;
    int autoLapTime;
    int autoLapDistance;
    int map_track_color;
    /**
     * ARGB colour ints: 0xffff0000 is opaque red and the course default 0xff0000ff is opaque blue.
     */
    int map_track_color_default = 0xffff0000;
    int map_course_color;
    int map_course_color_default = 0xff0000ff;
    int map_track_width;
    int map_track_width_default = 4;
    int map_course_width;
    int map_course_width_default = 4;
    int map_point_width;
    int map_point_width_default = 6;
    int track_simplify_bound;
    int track_simplify_bound_default = 10;
    int hrv_recording_interval;
    int user_hrate_limit;
    int user_hrate_max;
    int versionCode;
    int previousVersionCode;
    float accuracy_filter;
    float accuracy_filter_default = 50F;
    float ascent_eps;
    float ascent_eps_default = 5F;
    float pointMinDist;
    float point_mindist_default = 5F;
    float srtm3_calibration_dist;
    float srtm3_calibration_dist_default = 1000F;
    float track_simplify_eps;
    float track_simplify_eps_default = 2F;
    float standardWeight;
    float user_body_height;
    long breakLimit;
    long break_limit_default = 10000L;
    long birthDate;
    long buildTime;
    boolean liveTracking;
    boolean autoStart;
    boolean helpEnabled;
    boolean home_loc_remind;
    boolean map_calibration_points;
    boolean map_srtm3_points;
    boolean map_external_sd;
    boolean open_release_notes;
    boolean config_reset;
    String ant_hrate_connect_name = "";
    String ant_power_connect_name = "";
    String ant_cadence_connect_name = "";
    String ant_temp_connect_name = "";
    String bt_hrate_connect_name = "";
    String bt_power_connect_name = "";
    String bt_cadence_connect_name = "";
    String bt_temp_connect_name = "";
    String bt_fitness_connect_name = "";
    String bt_hrate_connect_address = "";
    String bt_power_connect_address = "";
    String bt_cadence_connect_address = "";
    String bt_temp_connect_address = "";
    String bt_fitness_connect_address = "";
    boolean bt_hrate_auto_connect;
    boolean bt_power_auto_connect;
    boolean bt_cadence_auto_connect;
    boolean bt_temp_auto_connect;
    boolean bt_fitness_auto_connect;
    /**
     * Per-sensor Bluetooth connection state. saveConfig writes a sensor's name, address and
     * auto-connect flag only when its address is empty or its state equals 2.
     */
    int bt_hrate_connect_state;
    int bt_power_connect_state;
    int bt_cadence_connect_state;
    int bt_temp_connect_state;
    int bt_fitness_connect_state;

    // ============================================================
    // STATE

    Context appContext;
    /**
     * Receives the server in loadConfig and resetConfig, and the user name in loadConfig and
     * saveConfig. Each use checks it for null first, so those methods also run while it is unset.
     */
    UpdateCallback updater;
    /**
     * applySettings, resetConfig and the poi steps of loadWaypoints check it for null before use.
     */
    TrackOverlay mapOverlay;
    FileStore trackWriter;
    /**
     * While true, openTrackList reads trackWriter's file name, so trackWriter must be set whenever
     * this is true.
     */
    boolean trackActive;
    String country = "";
    File coursesDir;
    File wayPointsDir;
    File mapsDir;
    File srtmDir;
    File externalMapsDir;
    File sdExternalFolder;
    /**
     * Set by loadWaypoints from a waypoint named "Home". openWayPointMap passes it on as the home
     * position when present.
     */
    Location homeLocation;
    /**
     * Grows by one on each updateSensorState call.
     */
    int sensor_update_count;
    double temp_value;
    double loc_accuracy;
    double currentDistance;
    double currentSpeed;
    double thb_value;
    /**
     * Number of leading entries of waypoints filled by the last loadWaypoints. The array itself
     * can be longer.
     */
    int num_waypoints;
    /**
     * Any positive value makes sendServiceCommand drop every command. That stops GPS, sensor,
     * sound and config requests alike.
     */
    int service_disabled;
    boolean animation_done;
    int displayWidthPx;
    int displayHeightPx;
    View content_view1;
    View content_view2;
    View content_view3;
    ImageView back_icon;
    ImageView cloud_icon;
    View progress_background;
    TextView progress_text;

    // ============================================================
    // LOGGING

        public final void logFormatted(String s, Object... args)
        {
        // The formatted text goes through logMessage, so the same empty-text handling and file
        // writing apply.
        logMessage(formatSafe(s, args));
        }

        @Override
        public final void logMessage(String s)
        {
        // Null or empty text becomes one space. Log.v then always gets a non-empty message and the
        // file still gets a line, which is how logMessage("") writes the blank separator lines
        // used throughout loadConfig and saveConfig.
        if (s == null || s.equals("")) s = " ";
        Log.v("sTracks", s);

        // With no open logWriter, which is inherited, the message goes only to logcat.
        if (logWriter == null) return;

        // Each line is flushed at once, so the file holds everything logged up to the last call. A
        // failed write is dropped silently, so logging never throws into the caller.
        try {
            if (s.length() > 0) logWriter.write(s);
            logWriter.newLine();
            logWriter.flush();
        } catch (IOException e) {}
        }

        /**
         * Logs "label: path", or "label: null" when no file is given, so callers can log optional
         * folders without their own null check.
         */
        public final void logFilePath(File f, String s)
        {
        if (f == null) {
            logMessage(s+": null");
        } else {
            logMessage(s+": "+f.getPath());
        }
        }

        public final void openUrl(String url)
        {
    	// ACTION_VIEW with the parsed uri lets the system pick the app that handles it, such as a
    	// browser for an http link.
    	Intent myBrowser = new Intent( Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(myBrowser);
        }


    // ============================================================
    // INPUT

        public final float parseFloatInput(CharSequence input, float value)
        {
        String s;

        s = input.toString();

        // A valid number replaces value. For text like "12,5" or "" the error is shown and the
        // caller's value comes back unchanged, so pass the current setting as value to keep it on
        // bad input. For example, "12.5" returns 12.5f.
        try {
            value = Float.parseFloat(s);
        } catch (NumberFormatException e) {
            showError("INVALID VALUE   '"+s+"'");
        }
        return value;
        }

        /**
         * Same contract as parseFloatInput, but the fallback comes first here. Integer.parseInt
         * rejects "12.0" and anything outside the int range, so those inputs return value
         * unchanged after the error.
         */
        public final int parseIntInput(int value, CharSequence input)
        {
        String s;

        s = input.toString();

        try {
            value = Integer.parseInt(s);
        } catch (NumberFormatException e) {
            showError("INVALID VALUE   '"+s+"'");
        }
        return value;
        }

        public final int dpToPx(float dp)
        {
        // Scales dp by densityDpi / 160 and adds 0.5 before the cast truncates, so positive
        // results round to nearest. At 440 dpi, 10 dp gives 2.75 * 10 + 0.5 = 28.0, that is 28 px.
        return (int)(getResources().getDisplayMetrics().densityDpi / 160.0F * dp + 0.5);
        }

        public final int pxToDp(float px)
        {
        // Inverse of dpToPx with the same rounding: 28 px at 440 dpi gives 28 / 2.75 + 0.5 ≈
        // 10.68, which truncates to 10 dp.
        return (int)(px / (getResources().getDisplayMetrics().densityDpi / 160.0F) + 0.5);
        }


    // ============================================================
    // INITIALIZATION


        public final void loadConfig()
        {
        logMessage("");
        logMessage("read_config");
   		// Mode 0 is Context.MODE_PRIVATE. saveConfig opens the same file, so a key renamed here
   		// must also be renamed there.
   		SharedPreferences pref = getSharedPreferences("sTracksPrefsFile", 0); // 0 - for private mode

        // The release-notes flag is one-shot. It is copied into open_release_notes and then
        // cleared with commit, which writes synchronously, so only the first loadConfig after the
        // flag is set sees true.
        open_release_notes = pref.getBoolean("release_notes", false);
        logMessage("open_release_notes = "+open_release_notes);

        // reset release notes for next version
   		SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("release_notes", false);
   		editor.commit();

        // SERVER CONFIG

        primaryHost = pref.getString("server_host", hostsPrimary[0]);
        logMessage("server_host = "+primaryHost);

        baseUrl = pref.getString("http_url", baseUrls[0]);
        logMessage("http_url = "+baseUrl);

    	tertiaryHost = pref.getString("developer_server", hostsSecondary[0]);
        logMessage("developer_server = "+tertiaryHost);

    	secondaryHost = pref.getString("update_server", hostsAll[0]);
        logMessage("update_server = "+secondaryHost);

        // The update checker uses the developer server when developerMode is on, otherwise the
        // update server. resetConfig repeats this choice after restoring defaults.
        if (updater != null)
            {
            if (developerMode) {
                updater.setServer(tertiaryHost);
            } else {
                updater.setServer(secondaryHost);
            }
            }

    	srtmHost = pref.getString("srtm3_url", srtmHosts[0]);
        logMessage("srtm3_url = "+srtmHost);

        // The stored SRTM3 url is kept only if it equals one of the first four srtmHosts entries;
        // otherwise entry 0 is used. For example, a stored url equal to srtmHosts[2] leaves idx at
        // 2, while a url missing from the table leaves idx at 0. The loop reads four entries, so
        // srtmHosts needs at least four.
        int idx = 0;
    	for (int i = 0; i < 4; i++) {
            if (srtmHosts[i].equals(srtmHost)) idx = i;
            }
        srtmHost = srtmHosts[idx];
        logMessage("srtm3_url = "+srtmHost);

    	userName = pref.getString("user", "");
        logMessage("stracks_user_name = "+userName);
        // The update checker only gets a user name when one is stored. An empty name leaves its
        // current user untouched.
        if (updater != null && !userName.equals("")) {
            updater.setUser(userName);
            }

    	userPassword = pref.getString("password", "");
        // Password and tokens are loaded but only dots are logged.
        logMessage("password = ........");
        logMessage("");

    	stravaUser = pref.getString("strava_user", "");
        logMessage("strava_user = "+stravaUser);

    	stravaToken = pref.getString("strava_access_token", "");
        logMessage("strava_access_token = ........");

    	stravaRefreshToken = pref.getString("strava_refresh_token", "");
        logMessage("strava_refresh_token = ........");

        stravaExpiry = pref.getLong("strava_expires_at", 0);
        logMessage("strava_expires_at = "+formatTimestamp(stravaExpiry));

        // The Strava login is kept only as a set. Without a refresh token the user, access token
        // and expiry are cleared too, so stravaCallback below then receives empty tokens and
        // expiry 0.
        if (stravaRefreshToken.equals("")) {
            stravaUser = stravaToken = stravaRefreshToken = "";
            stravaExpiry = 0L;
        }

		stravaCallback.setAccessToken(stravaToken);
        stravaCallback.setRefreshToken(stravaRefreshToken);
        stravaCallback.setExpiresAt(stravaExpiry);

    	logMessage("");
        logMessage("version_code_old = "+previousVersionCode);

        // Read only for the log line. saveConfig later writes buildTime under the same key.
        long saved_build_time = pref.getLong("build_time", 0L);
        logMessage("build_time = "+formatTimestamp(saved_build_time));

        // TRACK

        accuracy_filter = pref.getFloat("accuracy_filter", accuracy_filter_default);
        logMessage("accuracy_filter = "+accuracy_filter);

        ascent_eps = pref.getFloat("ascent_eps", ascent_eps_default);
        logMessage("ascent_eps = "+ascent_eps);

        pointMinDist = pref.getFloat("point_mindist", point_mindist_default);
        logMessage("point_mindist = "+pointMinDist);

        breakLimit = pref.getLong("break_limit", break_limit_default);
        logMessage("break_limit = "+breakLimit);

        track_simplify_eps = pref.getFloat("track_simplify_eps", track_simplify_eps_default);
        logMessage("track_simplify_eps = "+track_simplify_eps);

    	track_simplify_bound = pref.getInt("track_simplify_bound", track_simplify_bound_default);
        logMessage("track_simplify_bound = "+track_simplify_bound);

        displayTimeout = pref.getLong("display_timeout", 0L);
        logMessage("display_timeout = "+displayTimeout);

        displayBrightness = pref.getInt("display_brightness", 0);
        logMessage("display_brightness = "+displayBrightness);

        autoStart = pref.getBoolean("track_auto_start", false);
        logMessage("track_auto_start = "+autoStart);

        srtm3_calibration_dist = pref.getFloat("srtm3_calibration_dist", srtm3_calibration_dist);
        logMessage("srtm3_calibration_dist = "+srtm3_calibration_dist);

        // LOCALE

    	dialogStyle = pref.getInt("dialog_style", dialog_style_default);
        // The dialog style also becomes the static default of CustomDialogFragment and
        // ButtonStyle. Dialogs built after this point use it without being given the setting.
        CustomDialogFragment.defaultTheme = dialogStyle;
        ButtonStyle.defaultStyle = dialogStyle;
        logMessage("dialog_style = "+dialogStyle);

        menu_style = pref.getInt("menu_style", menu_style_default);
        logMessage("menu_style = "+menu_style);

    	// setLanguage decides the language field, and the log prints that field rather than the
    	// stored string.
    	setLanguage(pref.getString("language", defaultLanguage));
    	logMessage("language = "+language);

    	unitSystem = pref.getInt("unit_system", 0);
    	logMessage("unit_system = "+unitSystem);

        // SENSOR

        useBarometer = pref.getBoolean("use_barometer_altitude", true);
        logMessage("use_barometer_altitude = "+useBarometer);

        useSrtm = pref.getBoolean("use_srtm3_altitude", true);
        logMessage("use_srtm3_altitude = "+useSrtm);

        liveTracking = pref.getBoolean("live_tracking", true);
        logMessage("live_tracking = "+liveTracking);

        helpEnabled = pref.getBoolean("show_help_buttons", true);
    	logMessage("show_help_buttons = "+helpEnabled);

        // MAPS

    	map_tile_source = pref.getString("map_tile_source", map_tile_source_default);
    	logMessage("map_tile_source = "+map_tile_source);

        showWaypoints = pref.getBoolean("map_show_waypoints", false);
        logMessage("map_show_waypoints = "+showWaypoints);

        map_srtm3_points = pref.getBoolean("map_srtm3_points", false);
        logMessage("map_srtm3_points = "+map_srtm3_points);

        map_calibration_points = pref.getBoolean("map_calibration_points", false);
        logMessage("map_calibration_points = "+map_calibration_points);

        map_track_width = pref.getInt("map_track_width", map_track_width_default);
        logMessage("map_track_width = "+map_track_width);

        map_point_width = pref.getInt("map_point_width", map_point_width_default);
        logMessage("map_point_width = "+map_point_width);

        map_track_color = pref.getInt("map_track_color", map_track_color_default);
        logMessage("map_track_color = "+map_track_color);

        map_course_width = pref.getInt("map_course_width", map_course_width_default);
        logMessage("map_course_width = "+map_course_width);

        map_course_color = pref.getInt("map_course_color", map_course_color_default);
        logMessage("map_course_color = "+map_course_color);

        map_external_sd = pref.getBoolean("map_external_sd", false);
        logMessage("map_external_sd = "+map_external_sd);

    	logMessage("");

        // SOUND

        acoustic_signals_volume = pref.getInt("acoustic_signals_volume", acoustic_signals_volume_default);
        logMessage("acoustic_signals_volume = "+acoustic_signals_volume);

        // The keys are sound_name0 to sound_name15 and sound_uri0 to sound_uri15, and a missing
        // key gives the silent default for that slot. Each log line shows the index, the event
        // name and the name/uri pair.
        for (int i = 0; i < 16; i++) {
            sound_name[i] = pref.getString("sound_name" + i, sound_name_default[i]);
            sound_uri[i] = pref.getString("sound_uri" + i, sound_uri_default[i]);
            logMessage(formatSafe("%2d %s  %s/%s", i, eventNames[i], sound_name[i], sound_uri[i]));
        }

        logMessage("");

        // Keys ascent_limit0 to ascent_limit2, with defaults 500, 1000 and 1500.
        for (int i = 0; i < 3; i++) {
            ascent_limit[i] = pref.getInt("ascent_limit" + i, ascent_limit_default[i]);
            logMessage("ascent_limit" + i + " = " + ascent_limit[i]);
            }


        ascent_notify_interval = pref.getInt("ascent_notify_interval",  ascent_notify_interval_default);
        logMessage("ascent_notify_interval = "+ascent_notify_interval);

        distance_notify_interval = pref.getInt("distance_notify_interval",  distance_notify_interval_default);
        logMessage("distance_notify_interval = "+distance_notify_interval);

        logMessage("");

        // After loading, slot 0 is either silent or "ECG"/"ecg". Any other stored choice is
        // replaced in memory and stays that way in the file only after the next saveConfig.
        if (!sound_uri[0].equals("silent")) {
            sound_name[0] = "ECG";
            sound_uri[0] = "ecg";
            }

        // The three lap fields fall back to their own current values. A missing key therefore
        // leaves whatever the field holds: 0 on a fresh object, or 0, 60 and 10 after resetConfig
        // with old code 0.
        autoLapMode = pref.getInt("lap_auto_mode", autoLapMode);
        logMessage("lap_auto_mode = "+autoLapMode);

        autoLapTime = pref.getInt("lap_auto_time", autoLapTime);
        logMessage("lap_auto_time = "+autoLapTime);

        autoLapDistance = pref.getInt("lap_auto_dist", autoLapDistance);
        logMessage("lap_auto_dist = "+autoLapDistance);

        labelsFirst = pref.getString("track_labels1",  track_labels1_default);
        logMessage("track_labels1 = "+labelsFirst);

        labelsSecond = pref.getString("track_labels2",  track_labels2_default);
        logMessage("track_labels2 = "+labelsSecond);

        track_labels3 = pref.getString("track_labels3",  track_labels3_default);
        logMessage("track_labels3 = "+track_labels3);

        // DEVICES

        home_loc_remind = pref.getBoolean("home_loc_remind", true);
        logMessage("home_loc_remind = "+home_loc_remind);

        bt_hrate_auto_connect = pref.getBoolean("bt_hrate_auto_connect", true);
        logMessage("bt_hrate_auto_connect = "+bt_hrate_auto_connect);

        bt_power_auto_connect = pref.getBoolean("bt_power_auto_connect", true);
        logMessage("bt_power_auto_connect = "+bt_power_auto_connect);

        bt_cadence_auto_connect = pref.getBoolean("bt_cadence_auto_connect", true);
        logMessage("bt_cadence_auto_connect = "+bt_cadence_auto_connect);

        bt_temp_auto_connect = pref.getBoolean("bt_temp_auto_connect", true);
        logMessage("bt_temp_auto_connect = "+bt_temp_auto_connect);

        bt_fitness_auto_connect = pref.getBoolean("bt_fitness_auto_connect", true);
        logMessage("bt_fitness_auto_connect = "+bt_fitness_auto_connect);

        bt_hrate_connect_name = pref.getString("bt_hrate_connect_name", "");
        logMessage("bt_hrate_connect_name = "+bt_hrate_connect_name);

        bt_power_connect_name = pref.getString("bt_power_connect_name", "");
        logMessage("bt_power_connect_name = "+bt_power_connect_name);

        bt_cadence_connect_name = pref.getString("bt_cadence_connect_name", "");
        logMessage("bt_cadence_connect_name = "+bt_cadence_connect_name);

        bt_temp_connect_name = pref.getString("bt_temp_connect_name", "");
        logMessage("bt_temp_connect_name = "+bt_temp_connect_name);

        bt_fitness_connect_name = pref.getString("bt_fitness_connect_name", "");
        logMessage("bt_fitness_connect_name = "+bt_fitness_connect_name);

        bt_hrate_connect_address = pref.getString("bt_hrate_connect_address", "");
        logMessage("bt_hrate_connect_address = "+bt_hrate_connect_address);

        bt_power_connect_address = pref.getString("bt_power_connect_address", "");
        logMessage("bt_power_connect_address = "+bt_power_connect_address);

        bt_cadence_connect_address = pref.getString("bt_cadence_connect_address", "");
        logMessage("bt_cadence_connect_address = "+bt_cadence_connect_address);

        bt_temp_connect_address = pref.getString("bt_temp_connect_address", "");
        logMessage("bt_temp_connect_address = "+bt_temp_connect_address);

        bt_fitness_connect_address = pref.getString("bt_fitness_connect_address", "");
        logMessage("bt_fitness_connect_address = "+bt_fitness_connect_address);

        ant_hrate_connect_name = pref.getString("ant_hrate_connect_name", "");
        logMessage("ant_hrate_connect_name  = "+ant_hrate_connect_name);

        ant_power_connect_name = pref.getString("ant_power_connect_name", "");
        logMessage("ant_power_connect_name  = "+ant_power_connect_name);

        ant_cadence_connect_name = pref.getString("ant_cadence_connect_name", "");
        logMessage("ant_cadence_connect_name  = "+ant_cadence_connect_name);

        ant_temp_connect_name = pref.getString("ant_temp_connect_name", "");
        logMessage("ant_temp_connect_name  = "+ant_temp_connect_name);

        extra_url = pref.getString("extra_url", "");
        logMessage("extra_url  = "+extra_url);

        // The birth date defaults to 0. The body defaults are 180 for height, 70 for weight, 180
        // for maximum heart rate and 160 for the heart-rate limit, and the HRV interval defaults
        // to 120.
        birthDate = pref.getLong("user_birth_date", 0L);
        logFormatted("user_birth_date = %d", birthDate);

        user_body_height = pref.getFloat("user_body_height", 180F);
        logFormatted("user_body_height = %.2f", user_body_height);

        standardWeight = pref.getFloat("user_body_weight", 70F);
        logFormatted("user_body_weight = %.2f", standardWeight);

        user_hrate_max = pref.getInt("user_hrate_max", 180);
        logFormatted("user_hrate_max = %d", user_hrate_max);

        user_hrate_limit = pref.getInt("user_hrate_limit", 160);
        logFormatted("user_hrate_limit = %d", user_hrate_limit);

        hrv_recording_interval = pref.getInt("hrv_recording_interval", 120);
        logFormatted("hrv_recording_interval = %d", hrv_recording_interval);

        // RESET TO DEFAULT VALUES

        if (versionCode != previousVersionCode) {
            config_reset = true;
            logMessage("software_update: reset_config");
            resetConfig(previousVersionCode);
            }

    	logMessage("");
        }

        // Applies the map settings to an open map and redraws the screen.
        final void applySettings()
        {
        // All eight map fields are pushed together, keeping the overlay in step with the fields.
        // refreshLayout runs whether or not a map is open.
        if (mapOverlay != null) {
            mapOverlay.setMarkerSize(map_point_width);
            mapOverlay.setTrackWidth(map_track_width);
            mapOverlay.setPlannedWidth(map_course_width);
            mapOverlay.setShowLabels(showWaypoints);
            mapOverlay.setPlannedColor(map_course_color);
            mapOverlay.setTrackColor(map_track_color);
            mapOverlay.setShowGrid(map_srtm3_points);
            mapOverlay.setShowExtraPoints(map_calibration_points);
            }
        refreshLayout();
        }

        /**
         * Always resets servers, track filters, display, language, unit system, sensor flags and
         * map fields. Sounds are reset only when old_code is at most 1780, and laps, labels and
         * sounds when old_code is 0. User name, password, Strava values, body data, and Bluetooth
         * and ANT device names and addresses are left as they are.
         */
        public final void resetConfig(int old_code)
        {
    	logMessage("");
    	logMessage("reset config: old_code = " + old_code);

        // SERVER CONFIG

        primaryHost = hostsPrimary[0];
        baseUrl = baseUrls[0];
        srtmHost = srtmHosts[0];
        tertiaryHost = hostsSecondary[0];
    	secondaryHost = hostsAll[0];

        if (updater != null) {
            if (developerMode) {
                updater.setServer(tertiaryHost);
            } else {
                updater.setServer(secondaryHost);
            }
            }

        // TRACK

        track_simplify_bound = track_simplify_bound_default;
        track_simplify_eps = track_simplify_eps_default;
        accuracy_filter = accuracy_filter_default;
        ascent_eps = ascent_eps_default;
        breakLimit = break_limit_default;
        pointMinDist = point_mindist_default;
        srtm3_calibration_dist = srtm3_calibration_dist_default;

        // 0 for timeout and brightness is also the fallback loadConfig uses.
        displayTimeout = 0L;
        displayBrightness = 0;
        autoStart = false;

        // LOCALE

        dialogStyle = dialog_style_default;
        CustomDialogFragment.defaultTheme = dialogStyle;
        ButtonStyle.defaultStyle = dialogStyle;

        menu_style = menu_style_default;
        setLanguage(defaultLanguage);

        // Only the country code decides units: "US" in any case gives 1, and every other value,
        // including the empty initial one, gives 0.
        unitSystem = country.equalsIgnoreCase("US") ? 1 : 0;

        // SENSOR CONFIG

        useBarometer = true;
        useSrtm = true;
        helpEnabled = true;
        liveTracking = true;

        map_tile_source = map_tile_source_default;

        home_loc_remind = true;

        // Auto-connect returns to true for all five Bluetooth sensor kinds. Their stored names and
        // addresses are kept.
        bt_hrate_auto_connect = bt_power_auto_connect = bt_cadence_auto_connect = bt_temp_auto_connect = bt_fitness_auto_connect = true; // bt_auto_connect ...

        map_external_sd = false;
        showWaypoints = false;
        map_srtm3_points = false;
        map_calibration_points = false;
        map_track_width = map_track_width_default;
        map_course_width = map_course_width_default;
        map_point_width = map_point_width_default;
        map_track_color = map_track_color_default;
        map_course_color = map_course_color_default;

        // Same overlay update as applySettings, without the layout refresh.
        if (mapOverlay != null) {
	    mapOverlay.setMarkerSize(map_point_width);
	    mapOverlay.setTrackWidth(map_track_width);
	    mapOverlay.setPlannedWidth(map_course_width);
	    mapOverlay.setShowLabels(showWaypoints);
	    mapOverlay.setPlannedColor(map_course_color);
	    mapOverlay.setTrackColor(map_track_color);
	    mapOverlay.setShowGrid(map_srtm3_points);
	    mapOverlay.setShowExtraPoints(map_calibration_points);
	}

        // sound_options
        if (old_code <= 1780) {
            setSoundOptions(2);
            resetAcousticSignals();
            }

        // With old_code 0, laps go to mode 0, time 60 and distance 10, and all three label sets go
        // back to their defaults.
        if (old_code == 0) {
            autoLapMode = 0;
            autoLapTime = 60;
            autoLapDistance = 10;
            labelsFirst = track_labels1_default;
            labelsSecond = track_labels2_default;
            track_labels3 = track_labels3_default;
            resetAcousticSignals();
            }

    	// The true flag sends the reset values to DataService as well as writing them to the
    	// preferences file.
    	saveConfig(true);
        }

        /** The sound options of the settings version; resetConfig sets 2 for versions up to 1780. */
        final void setSoundOptions(int options)
        {
        sound_options = options;
        }

        /**
         * Sets all 16 signals silent and restores volume 50, ascent limits 500, 1000 and 1500, and
         * notify intervals 100 and 5. It then saves and notifies the service itself, so it also
         * works when called outside resetConfig.
         */
        public final void resetAcousticSignals()
        {
        logMessage("");
        logMessage("reset acoustic signals");
        for (int i = 0; i < 16; i++) {
            sound_name[i] = sound_name_default[i];
            sound_uri[i] = sound_uri_default[i];
            }

        acoustic_signals_volume = acoustic_signals_volume_default;
        // clone gives the live array its own copy. Assigning the default array itself would let
        // later edits to ascent_limit change the defaults as well.
        ascent_limit = ascent_limit_default.clone();

        ascent_notify_interval = ascent_notify_interval_default;
        distance_notify_interval = distance_notify_interval_default;

        saveConfig(true);
        }


    // ============================================================
    // STORAGE


        final void loadWaypoints()
        {
        File[] files;
        Waypoint poi;
        int i, n;

        logMessage("read_waypoints");
        // listFiles returns null when the folder cannot be listed. In that case an error is shown,
        // and the previous waypoints and overlay markers stay as they were. ScanContext acts as
        // the filter for which files are loaded.
        files = wayPointsDir.listFiles(new ScanContext());
        if (files == null) {
            showError("wp_files: null");
            return;
            }

        n = files.length;
        // The array only grows, and then to n + 256: 300 files into a 256-slot array give 556
        // slots. Slots past n can still hold entries from an earlier load, so readers must stop at
        // num_waypoints.
        if (n > waypoints.length) {
            waypoints = new Waypoint[n + 256];
            }

        // Markers are cleared before re-adding, so reloading does not draw each waypoint twice.
        if (mapOverlay != null)
            mapOverlay.clearPois();

        for (i = 0; i < n; i++) {
            poi = new Waypoint();
            poi.load(files[i]);

            // A waypoint named exactly "Home" (case-sensitive) becomes homeLocation, and with
            // several such files the last one listed wins. Its position is copied into a new
            // Location with provider "gps" and handed to the overlay as the current location.
            if (poi.getName().equals("Home")) {
                logMessage("Home Waypoint found");
                homeLocation = new Location("gps");
                homeLocation.setLongitude(poi.getLongitude());
                homeLocation.setLatitude(poi.getLatitude());
                homeLocation.setAltitude(poi.getAltitude());

                if (mapView != null) {
                    mapOverlay.setCurrentLocation(homeLocation);
                    mapView.postInvalidate();  // refresh map view
                    }
               }

            if (mapOverlay != null)
                mapOverlay.addPoi(poi.getName(), poi.getLocation(), false);

            waypoints[i] = poi;
            }

        // Set only after the loop, so it always equals the number of files just loaded.
        num_waypoints = n;

        logMessage("num_waypoints = "+num_waypoints);
        }


    // ============================================================
    // SERVICES AND THREADS


        @Override
        final void vibrate()
        {
    	// One 50 ms pulse. From API 26 (O) the VibrationEffect form is used; older devices use the
    	// millisecond overload.
    	Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
	    v.vibrate(VibrationEffect.createOneShot(50, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
    	    v.vibrate(50); // 50 milliseconds
            }
        }

        public final boolean isDataServiceRunning()
        {
    	ActivityManager.RunningServiceInfo serviceInfo;
    	boolean service_running;
        String service_name;

        logMessage("");
        logMessage("checkDataService");

        // The full class name is compared, so a service of another package with the same simple
        // name does not count.
        service_name = DataService.class.getName();

    	ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
    	// getRunningServices reports running services, restricted from Android 8 to the caller's
    	// own. Integer.MAX_VALUE asks for all of them.
    	List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
        logMessage("services: "+services.size());

        service_running = false;
    	for (Iterator<ActivityManager.RunningServiceInfo> i = services.iterator(); i.hasNext();) {
            serviceInfo = i.next();
            // Class names starting with "com.dsi.ant" are logged for diagnosis only and do not
            // affect the result.
            if (serviceInfo.service.getClassName().startsWith("com.dsi.ant")) {
                logMessage(serviceInfo.service.getClassName());
                }

            // Stops at the first exact match, so ANT services listed after it are not logged.
            if (service_name.equals(serviceInfo.service.getClassName())) {
                service_running = true;
                break;
	        }
	    }

        logMessage("service_running = "+service_running);
        return service_running;
        }

        final boolean handleIntent(Intent intent)
        {
        logMessage("handleIntent");

        Uri data = intent.getData();
        String action = intent.getAction();

        // Without a data uri nothing is started and false is returned.
        if (data == null) {
            logMessage("data_uri = null");
            logMessage("");
            return false;
            }

        // The uri and action go to a BackgroundJob, and true is returned before that job has done
        // its work.
        new BackgroundJob(this, data, action, 2).execute();
        return true;
        }


        /**
         * Every request to DataService is an intent with extra "cmd" and optional "param1" and
         * "param2". A null parameter is left out rather than sent. For example,
         * startLocationUpdates sends cmd "gps" with param1 "enable" and no param2.
         */
        public final void sendServiceCommand(String command, String p1, String p2)
        {
        Intent intent;

        // A positive service_disabled drops the command without any log line.
        if (service_disabled > 0) return;

        intent = new Intent(appContext, DataService.class);
        intent.putExtra("cmd", command);
        if (p1 != null) intent.putExtra("param1", p1);
        if (p2 != null) intent.putExtra("param2", p2);

        try {
            // From API 26 a background app may not start a plain service, so
            // startForegroundService is used, and the service must then call startForeground soon
            // after. Any start failure is logged and swallowed, so callers never see it.
            if (Build.VERSION.SDK_INT < 26) {
                startService(intent);
    	        } else {
		        startForegroundService(intent);
   	            }
    	    } catch (Exception e) {
                logMessage("ERROR: CANNOT START SERVICE");
                logMessage(e.toString());
    		}
        }

        // The service owns the GPS and the sensors; these hand the requests on to it.

        @Override
        final void startLocationUpdates()
        {
        sendServiceCommand("gps", "enable", null);
        }

        @Override
        final void stopLocationUpdates()
        {
        sendServiceCommand("gps", "disable", null);
        }

        @Override
        final void startSensors()
        {
        sendServiceCommand("ant_start", "all", null);
        }

        @Override
        final void stopSensors()
        {
        sendServiceCommand("ant_stop", "all", null);
        }

        @Override
        public final void updateTitle(String title)
        {
        setTitle(title);
        }

        @Override
        final void refreshState()
        {
        // Buttons are updated before the layout is refreshed.
        updateButtons();
        refreshLayout();
        }

        @Override
        final void onUpdate()
        {
        refreshLayout();
        }

        /**
         * signal_id must be within 0 to 15, the range of sound_uri. A slot set to "tts" becomes a
         * speech request built from the event name with spaces turned into colons: an event named
         * "Lap done" gives "tts:Lap:done". Other uris pass through unchanged with the configured
         * volume.
         */
        final void playAcousticSignal(int signal_id)
         {
         String uri_id;

         uri_id = sound_uri[signal_id];

         if (uri_id.equals("tts")) {
             uri_id = "tts:" + eventNames[signal_id].replace(" ", ":");
         }

         playSoundUri(uri_id, acoustic_signals_volume);
         }

         final void playSoundUri(String uri_id, int volume)
         {
         // The stored volume setting gates playback, not the volume argument. At 0 or below
         // nothing is sent, whatever volume is passed.
         if (acoustic_signals_volume <= 0) return;

         if (uri_id.equals("silent") || uri_id.equals("")) return;

         // Otherwise the service gets command "sound", the uri, and the volume as decimal text,
         // such as "50".
         sendServiceCommand("sound", uri_id, ""+volume);
         }

        /** A trackpoint: its location, GPS/SRTM3/baro altitudes, two distances, odometer, speed, heading. */
        public final void updateSensorState(Location location, double gpsAlt, double srtmAlt, double baroAlt, double temp,
                                            double accuracy, double distance, double speed, double thb)
        {
    	// Only stores values: nothing is redrawn or logged here, so callers refresh the screen
    	// themselves.
    	currentLocation = location;
    	sensor_update_count++;

        // Altitude slots follow the parameter order: 0 GPS, 1 SRTM3, 2 barometer.
        elevations[0] = gpsAlt;
        elevations[1] = srtmAlt;
        elevations[2] = baroAlt;
        temp_value = temp;
        loc_accuracy = accuracy;
        currentSpeed = speed;
        thb_value = thb;
        currentDistance = distance;
        }


    // ============================================================
    // SETTINGS


        public final void saveConfig(boolean notify)
        {
    	SharedPreferences.Editor editor;

        logMessage("");
        logMessage("write_config");

        // SHARE WITH SERVICE

        if (notify)
            {
            logMessage("update service configuration");
            String s = "";

            s += formatSafe("language=%s", language);

            s += formatSafe(";server_host=%s", primaryHost);
            s += formatSafe(";srtm3_url=%s", srtmHost);

            s += formatSafe(";use_srtm3_altitude=%b", useSrtm);
            s += formatSafe(";use_barometer_altitude=%b", useBarometer);

            s += formatSafe(";accuracy_filter=%f", accuracy_filter);
            s += formatSafe(";ascent_eps=%f", ascent_eps);
            s += formatSafe(";srtm3_calibration_dist=%f", srtm3_calibration_dist);
            s += formatSafe(";point_mindist=%f", pointMinDist);
            s += formatSafe(";break_limit=%d", breakLimit);

            s += formatSafe(";acoustic_signals_volume=%d", acoustic_signals_volume);

            s += formatSafe(";user=%s", userName);

            s += formatSafe(";live_tracking=%b", liveTracking);

            // Only the 16 uris are sent, as sound_uri0 to sound_uri15. Sound names stay in the
            // preferences file.
            for (int i = 0; i < 16; i++) {
                s += formatSafe(";sound_uri%d=%s", i, sound_uri[i]);
               }

            s += formatSafe(";user_hrate_limit=%d", user_hrate_limit);

            // The three limits share one key, separated by spaces: with defaults,
            // "ascent_limits=500 1000 1500".
            s += formatSafe(";ascent_limits=%d %d %d", ascent_limit[0], ascent_limit[1], ascent_limit[2]);
            s += formatSafe(";ascent_notify_interval=%d", ascent_notify_interval);
            s += formatSafe(";distance_notify_interval=%d", distance_notify_interval);

            s += formatSafe(";bt_hrate_auto_connect=%b", bt_hrate_auto_connect);
            s += formatSafe(";bt_power_auto_connect=%b", bt_power_auto_connect);
            s += formatSafe(";bt_cadence_auto_connect=%b", bt_cadence_auto_connect);
            s += formatSafe(";bt_temp_auto_connect=%b", bt_temp_auto_connect);
            s += formatSafe(";bt_fitness_auto_connect=%b", bt_fitness_auto_connect);

            sendServiceCommand("update_config", s, null);
            }

        // SHARE WITH ACTIVITIES

        SharedPreferences pref = getSharedPreferences("sTracksPrefsFile", 0); // 0 - for private mode
        // Same file and mode as loadConfig, so each key written below is the one loadConfig reads,
        // plus version_code.
        editor = pref.edit();

        logMessage("server_host = "+primaryHost);
        editor.putString("server_host", primaryHost);
        logMessage("http_url = "+baseUrl);
        editor.putString("http_url", baseUrl);
        logMessage("update_server = "+secondaryHost);
        editor.putString("update_server", secondaryHost);
        logMessage("developer_server = "+tertiaryHost);
        editor.putString("developer_server", tertiaryHost);
        logMessage("srtm3_url = "+srtmHost);
        editor.putString("srtm3_url", srtmHost);

        logMessage("user = "+userName);
        editor.putString("user", userName);

        // Same rule as in loadConfig: an empty user name is saved but not handed to the update
        // checker.
        if (updater != null && !userName.equals("")) {
            updater.setUser(userName);
            }

        logMessage("password = ........");
        editor.putString("password", userPassword);
        logMessage("strava_access_token = ........");
        editor.putString("strava_access_token", stravaToken);
        logMessage("strava_refresh_token = ........");
        editor.putString("strava_refresh_token", stravaRefreshToken);
        logMessage("strava_expires_at = "+formatTimestamp(stravaExpiry));
        editor.putLong("strava_expires_at", stravaExpiry);

        logMessage("strava_user = "+stravaUser);
        editor.putString("strava_user", stravaUser);
        logMessage("build_time = "+formatTimestamp(buildTime));
        editor.putLong("build_time", buildTime);

        logMessage("version_code = "+versionCode);
        editor.putInt("version_code", versionCode);

        logMessage("accuracy_filter = "+accuracy_filter);
        editor.putFloat("accuracy_filter", accuracy_filter);

        logMessage("ascent_eps = "+ascent_eps);
        editor.putFloat("ascent_eps", ascent_eps);

        logMessage("break_limit = "+breakLimit);
        editor.putLong("break_limit", breakLimit);

        logMessage("point_mindist = "+pointMinDist);
        editor.putFloat("point_mindist", pointMinDist);

        editor.putFloat("track_simplify_eps", track_simplify_eps);
        logMessage("track_simplify_eps = "+track_simplify_eps);

        editor.putInt("track_simplify_bound", track_simplify_bound);
        logMessage("track_simplify_bound = "+track_simplify_bound);

        logMessage("display_timeout = "+displayTimeout);
        editor.putLong("display_timeout", displayTimeout);

        logMessage("display_brightness = "+displayBrightness);
        editor.putInt("display_brightness", displayBrightness);

        editor.putBoolean("track_auto_start", autoStart);
        logMessage("track_auto_start = "+autoStart);

        editor.putFloat("srtm3_calibration_dist", srtm3_calibration_dist);
        logMessage("srtm3_calibration_dist = "+srtm3_calibration_dist);

        logMessage("language = "+language);
        editor.putString("language", language);
        logMessage("dialog_style = "+dialogStyle);
        editor.putInt("dialog_style", dialogStyle);

        logMessage("menu_style = "+menu_style);
        editor.putInt("menu_style", menu_style);

        logMessage("unit_system = "+unitSystem);
        editor.putInt("unit_system", unitSystem);

        logMessage("use_barometer_altitude = "+useBarometer);
        editor.putBoolean("use_barometer_altitude", useBarometer);

        logMessage("use_srtm3_altitude = "+useSrtm);
        editor.putBoolean("use_srtm3_altitude", useSrtm);

        logMessage("live_tracking = "+liveTracking);
        editor.putBoolean("live_tracking", liveTracking);

        logMessage("show_help_buttons = "+helpEnabled);
        editor.putBoolean("show_help_buttons", helpEnabled);

        logMessage("map_tile_source = "+map_tile_source);
        editor.putString("map_tile_source", map_tile_source);
        logMessage("map_show_waypoints = "+showWaypoints);
        editor.putBoolean("map_show_waypoints", showWaypoints);

        logMessage("map_srtm3_points = "+map_srtm3_points);
        editor.putBoolean("map_srtm3_points", map_srtm3_points);

        logMessage("map_calibration_points = "+map_calibration_points);
        editor.putBoolean("map_calibration_points", map_calibration_points);

        logMessage("map_track_width = "+map_track_width);
        editor.putInt("map_track_width", map_track_width);

        logMessage("map_point_width = "+map_point_width);
        editor.putInt("map_point_width", map_point_width);

        logMessage("map_track_color = "+map_track_color);
        editor.putInt("map_track_color", map_track_color);

        logMessage("map_course_width = "+map_course_width);
        editor.putInt("map_course_width", map_course_width);

        logMessage("map_course_color = "+map_course_color);
        editor.putInt("map_course_color", map_course_color);

        logMessage("map_external_sd = "+map_external_sd);
        editor.putBoolean("map_external_sd", map_external_sd);

        logMessage("acoustic_signals_volume = "+acoustic_signals_volume);
        editor.putInt("acoustic_signals_volume", acoustic_signals_volume);

        for (int i = 0; i < 16; i++) {
            logMessage("sound_name"+i+" = "+sound_name[i]);
            editor.putString("sound_name" + i, sound_name[i]);

            logMessage("sound_uri"+i+" = "+sound_uri[i]);
            editor.putString("sound_uri" + i, sound_uri[i]);
            }

        for (int i = 0; i < 3; i++) {
            logMessage("ascent_limit"+i+" = "+ascent_limit[i]);
            editor.putInt("ascent_limit" + i, ascent_limit[i]);
            }

        logMessage("ascent_notify_interval = "+ascent_notify_interval);
        editor.putInt("ascent_notify_interval",  ascent_notify_interval);

        logMessage("distance_notify_interval = "+distance_notify_interval);
        editor.putInt("distance_notify_interval",  distance_notify_interval);

        logMessage("lap_auto_mode = "+autoLapMode);
        editor.putInt("lap_auto_mode", autoLapMode);

        logMessage("lap_auto_time = "+autoLapTime);
        editor.putInt("lap_auto_time", autoLapTime);

        logMessage("lap_auto_dist = "+autoLapDistance);
        editor.putInt("lap_auto_dist", autoLapDistance);

        logMessage("track_labels1 = "+labelsFirst);
        editor.putString("track_labels1", labelsFirst);
        logMessage("track_labels2 = "+labelsSecond);
        editor.putString("track_labels2", labelsSecond);
        logMessage("track_labels3 = "+track_labels3);
        editor.putString("track_labels3", track_labels3);

        logMessage("home_loc_remind = "+home_loc_remind);
        editor.putBoolean("home_loc_remind", home_loc_remind);

        // A Bluetooth sensor's name, address and auto-connect flag are written only when no
        // address is set or its state is 2. In any other state the values stored earlier stay in
        // the file, including the old auto-connect flag. The same rule repeats for power, cadence,
        // temperature and fitness below.
        if (bt_hrate_connect_address.equals("") || bt_hrate_connect_state == 2) {
            logMessage("bt_hrate_connect_name = "+bt_hrate_connect_name);
            editor.putString("bt_hrate_connect_name", bt_hrate_connect_name);
            logMessage("bt_hrate_connect_address = "+bt_hrate_connect_address);
            editor.putString("bt_hrate_connect_address", bt_hrate_connect_address);
            logMessage("bt_hrate_auto_connect = "+bt_hrate_auto_connect);
            editor.putBoolean("bt_hrate_auto_connect", bt_hrate_auto_connect);
            }

        if (bt_power_connect_address.equals("") || bt_power_connect_state == 2) {
            logMessage("bt_power_connect_name = "+bt_power_connect_name);
            editor.putString("bt_power_connect_name", bt_power_connect_name);
            logMessage("bt_power_connect_address = "+bt_power_connect_address);
            editor.putString("bt_power_connect_address", bt_power_connect_address);
            logMessage("bt_power_auto_connect = "+bt_power_auto_connect);
            editor.putBoolean("bt_power_auto_connect", bt_power_auto_connect);
            }

        if (bt_cadence_connect_address.equals("") || bt_cadence_connect_state == 2) {
            logMessage("bt_cadence_connect_name = "+bt_cadence_connect_name);
            editor.putString("bt_cadence_connect_name", bt_cadence_connect_name);
            logMessage("bt_cadence_connect_address = "+bt_cadence_connect_address);
            editor.putString("bt_cadence_connect_address", bt_cadence_connect_address);
            logMessage("bt_cadence_auto_connect = "+bt_cadence_auto_connect);
            editor.putBoolean("bt_cadence_auto_connect", bt_cadence_auto_connect);
            }

        if (bt_temp_connect_address.equals("") || bt_temp_connect_state == 2) {
            logMessage("bt_temp_connect_name = "+bt_temp_connect_name);
            editor.putString("bt_temp_connect_name", bt_temp_connect_name);
            logMessage("bt_temp_connect_address = "+bt_temp_connect_address);
            editor.putString("bt_temp_connect_address", bt_temp_connect_address);
            logMessage("bt_temp_auto_connect = "+bt_temp_auto_connect);
            editor.putBoolean("bt_temp_auto_connect", bt_temp_auto_connect);
            }

        if (bt_fitness_connect_address.equals("") || bt_fitness_connect_state == 2) {
            logMessage("bt_fitness_connect_name = "+bt_fitness_connect_name);
            editor.putString("bt_fitness_connect_name", bt_fitness_connect_name);
            logMessage("bt_fitness_connect_address = "+bt_fitness_connect_address);
            editor.putString("bt_fitness_connect_address", bt_fitness_connect_address);
            logMessage("bt_fitness_auto_connect = "+bt_fitness_auto_connect);
            editor.putBoolean("bt_fitness_auto_connect", bt_fitness_auto_connect);
            }

        // ANT names are written in every case, unlike the Bluetooth entries above.
        logMessage("ant_hrate_connect_name = "+ant_hrate_connect_name);
        editor.putString("ant_hrate_connect_name", ant_hrate_connect_name);
        logMessage("ant_power_connect_name = "+ant_power_connect_name);
        editor.putString("ant_power_connect_name", ant_power_connect_name);
        logMessage("ant_cadence_connect_name = "+ant_cadence_connect_name);
        editor.putString("ant_cadence_connect_name", ant_cadence_connect_name);
        logMessage("ant_temp_connect_name = "+ant_temp_connect_name);
        editor.putString("ant_temp_connect_name", ant_temp_connect_name);
        logMessage("extra_url = "+extra_url);
        editor.putString("extra_url", extra_url);

        logFormatted("user_birth_date = %d", birthDate);
        editor.putLong("user_birth_date", birthDate);

        logFormatted("user_body_height = %.2f", user_body_height);
        editor.putFloat("user_body_height", user_body_height);

        logFormatted("user_body_weight = %.2f", standardWeight);
        editor.putFloat("user_body_weight", standardWeight);

        logFormatted("user_hrate_max = %d", user_hrate_max);
        editor.putInt("user_hrate_max", user_hrate_max);

        logFormatted("user_hrate_limit = %d", user_hrate_limit);
        editor.putInt("user_hrate_limit", user_hrate_limit);

        logFormatted("hrv_recording_interval = %d", hrv_recording_interval);
        editor.putInt("hrv_recording_interval", hrv_recording_interval);

        // apply writes in the background, unlike the commit in loadConfig, so this returns before
        // the file is on disk. Reads through the same preferences object still see the new values
        // at once.
        editor.apply();
        }


    // ============================================================
    // SCREEN OUTPUT


        public final void startProgressAnimation(int duration, Runnable after)
        {
        int cloud_size, pad, x, y;
        int image_width, image_height;
        float shift;
        Animation anim;

        // Hides the three content views and shows the icons, progress bar, text and background.
        // Nothing in this method restores them.
        content_view1.setVisibility(View.GONE);
        content_view2.setVisibility(View.GONE);
        content_view3.setVisibility(View.GONE);

        back_icon.setVisibility(View.VISIBLE);
        cloud_icon.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        progress_text.setVisibility(View.VISIBLE);

        progress_background.setVisibility(View.VISIBLE);

        // compute image layout and size
        cloud_size = (int)(displayWidthPx * 0.15F);

        // Both icons are half the screen width wide and that plus half the cloud size tall. For
        // displayWidthPx 1080: cloud_size 162, image_width 540, image_height 621.
        image_width = displayWidthPx  / 2;
        image_height = image_width + cloud_size / 2;

        back_icon.getLayoutParams().width = image_width;
        back_icon.getLayoutParams().height = image_height;

        cloud_icon.getLayoutParams().width = image_width;
        cloud_icon.getLayoutParams().height = image_height;

        // pad is 12% of the width, and shift splits the width inside the padding into 256 steps.
        // At 540 px, pad is 64 and shift is (540 - 128) / 256 ≈ 1.61.
        pad = (int)(image_width * 0.12F);
        shift = (image_width - 2*pad) / 256.0F;

        // back icon is shifted slightly left and down inside the padded area
        x = (int)(pad - shift * 0.5);
        y = (int)(pad + shift);

        // Left plus right padding always sums to 2 * pad, as does top plus bottom, so only the
        // position of the back image moves, not its area. With the numbers above, x = 63 and y =
        // 65, giving padding 63, 65, 65, 63.
        back_icon.setPadding(x, y, 2 * pad - x, 2 * pad - y);
        // The extra cloud_size of top padding pushes the cloud image down inside the same frame:
        // 162 + 64 = 226 px at a width of 1080.
        cloud_icon.setPadding(pad, cloud_size + pad, pad, pad);

        // With duration 0 the static screen stays and after runs on the handler 500 ms later, the
        // same delay as the animated start offset. A null after only leaves the screen shown.
        if (duration == 0) {
            if (after != null)
                handler.postDelayed(after, 500);
            return;
           }

        animation_done = false;
        anim = new SpinAnimation(this, duration);
        // The listener is built from this activity and after. The animation plays once, linearly,
        // over duration ms after a 500 ms offset, and does not keep its end transform.
        anim.setAnimationListener(new FileScanTask(this, after));
        anim.setStartOffset(500); // animation starts after this delay (ms)
        anim.setInterpolator(new LinearInterpolator());
        anim.setDuration(duration);
        anim.setRepeatCount(0);
        anim.setFillAfter(false);

        // The bar's range is the duration in ms, starting from 0. Nothing in this method advances
        // it.
        progressBar.setMax(duration);
        progressBar.setProgress(0);

        // setAnimation only attaches the animation; it starts with the view's next drawn frame,
        // and the offset counts from then.
        back_icon.setAnimation(anim);
        }


    // ============================================================
    // HELP PAGES AND MISC


        public final void openHelpPage(String url)
        {
        int scale;
        Intent intent;

        url = "file:///android_asset/help/" + url;
        logMessage("Start WebView");
        logMessage("url = " + url);

        // A quarter of the display height: 2400 px gives 600.
        scale = displayHeightPx / 4;

        intent = new Intent(this, WebViewActivity1.class);
        intent.putExtra("url", url);
        intent.putExtra("scale", scale);

        startActivity(intent);
        }

        public final void openFileViewer(File file)
        {
        Bundle bundle;
        Intent intent;

        logMessage("");
        logMessage("Start FileViewer: "+file.getPath());

        bundle = new Bundle();

        // The viewer receives the path as a plain string under "file_name", not as a uri.
        bundle.putString("file_name", file.getPath());
        bundle.putInt("menu_image", 2131099648);

        intent = new Intent(this, FileViewerActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
        }

        final String formatHoursMinutes(long ms)
        {
        int time_sec, time_min, time_hou;
        // Seconds are dropped, not rounded: 3,725,000 ms is 3725 s, that is 1 h and (3725 - 3600)
        // / 60 = 2 min, giving "01:02". Hours grow past 24, so 30 h gives "30:00".
        time_sec = (int)(ms / 1000);

        time_hou = time_sec / 3600;
        time_min = (time_sec - 3600*time_hou) / 60;
        return formatSafe("%02d:%02d", time_hou, time_min);
        }

        final String formatDuration(long ms)
        {
        int time_sec, time_min, time_hou;
        // Same split plus the remaining seconds: 3,725,000 ms gives 1 h, 2 min and 3725 - 3600 -
        // 120 = 5 s, which is "01:02:05".
        time_sec = (int)(ms / 1000);

        time_hou = time_sec / 3600;
        time_min = (time_sec - 3600*time_hou) / 60;
        time_sec = time_sec - 3600*time_hou - 60*time_min;
        return formatSafe("%02d:%02d:%02d", time_hou, time_min, time_sec);
        }

        final String formatMinutesSeconds(long ms)
        {
        int time_sec, time_min;
        // There is no hour part, so minutes run past 59: 125,000 ms gives "02:05" and 3,725,000 ms
        // gives "62:05".
        time_sec = (int)(ms / 1000);

        time_min = time_sec / 60;
        return formatSafe("%02d:%02d", time_min, time_sec - 60*time_min);
        }


    // ============================================================
    // DIALOGS


        public final void openCourseList(String select_file)
        {
        Intent intent;

        logMessage("Start Course List");

        // Opens the same TrackListActivity as openTrackList, but on coursesDir and with an
        // optional preselected file. The server host and fixed port 9667 are passed along with
        // language, units, dialog style and help flag.
        intent = new Intent(this, TrackListActivity.class);
        // A null select_file simply adds no selection extra.
        if (select_file != null) {
            intent.putExtra("extra_selected_track", select_file);
            }

        intent.putExtra("extra_server_host", primaryHost);
        intent.putExtra("extra_server_port", 9667);
        intent.putExtra("extra_track_folder", coursesDir.getPath());

        if (sdExternalFolder != null)
            intent.putExtra("sd_external_path", sdExternalFolder.getPath());

        intent.putExtra("extra_language", language);
        intent.putExtra("extra_unit_system", unitSystem);
        intent.putExtra("extra_dialog_style", dialogStyle);
        intent.putExtra("extra_show_help", helpEnabled);

        // Request code 9008 keeps this result apart from the track list (9002) and the waypoint
        // map (9003).
        startActivityForResult(intent, 9008);
        }

        public final void openTrackList()
        {
        Intent intent;

        logMessage("Start Track List");

        intent = new Intent(this, TrackListActivity.class);
        intent.putExtra("extra_server_host", primaryHost);
        intent.putExtra("extra_server_port", 9667);
        intent.putExtra("extra_track_folder", tracksDir.getPath());

        if (sdExternalFolder != null)
            intent.putExtra("sd_external_path", sdExternalFolder.getPath());

        intent.putExtra("extra_language", language);
        intent.putExtra("extra_unit_system", unitSystem);
        intent.putExtra("extra_dialog_style", dialogStyle);
        intent.putExtra("extra_show_help", helpEnabled);

        // Only while a track is recording is its file name passed, and trackWriter must then be
        // non-null.
        if (trackActive) {
            intent.putExtra("extra_current_track", trackWriter.getFile().getName());
            }

        startActivityForResult(intent, 9002); // track_list
        }

        /**
         * Unlike the other list openers, this one starts without waiting for a result. It passes
         * the source file path and the mask under extra_upload_mask, and sends no help flag.
         */
        public final void openTrackUpload(int mask, File src_file)
        {
        Intent intent;

        logMessage(formatSafe("Start Track List: Upload (mask = %d)", mask));

        intent = new Intent(this, TrackListActivity.class);
        intent.putExtra("extra_server_host", primaryHost);
        intent.putExtra("extra_server_port", 9667);
        intent.putExtra("extra_track_folder", tracksDir.getPath());

        intent.putExtra("extra_file_path", src_file.getPath());

        if (sdExternalFolder != null)
            intent.putExtra("sd_external_path", sdExternalFolder.getPath());

        intent.putExtra("extra_language", language);
        intent.putExtra("extra_unit_system", unitSystem);
        intent.putExtra("extra_dialog_style", dialogStyle);
        intent.putExtra("extra_upload_mask", mask);

        startActivity(intent);
        }

        final void openWayPointMap(String wp_name, boolean is_new)
        {
        Bundle bundle;
        Intent intent;
        Location loc1;
        String map_root, other_root;
        int zoom;

        // Prefers the latest sensor fix and falls back to lastLocation. When both are null the
        // bundle has no position keys.
        loc1 = currentLocation != null ? currentLocation : lastLocation;

        zoom = 15;
        // The "Home" waypoint opens one zoom level closer (16) than any other (15).
        if (wp_name.equals("Home")) zoom = 16;

        map_root = srtmDir.getPath();
    	other_root = mapsDir.getPath();

        // The external maps folder is used only when the setting is on and that folder is known;
        // otherwise mapsDir is passed.
        if (map_external_sd) {
            if (externalMapsDir != null)
                other_root = externalMapsDir.getPath();
            }

        String url = srtmHost;
        // Hosts starting with "xs:" get a fixed SRTM3 data path appended; other hosts are passed
        // as stored.
        if (url.startsWith("xs:")) {
            url = url + "/opt/data/SRTM3/all";
            }

        bundle = new Bundle();
        bundle.putString("waypoint_language", language);

        bundle.putString("waypoint_srtm3_url", url);
        bundle.putString("waypoint_srtm3_path", map_root);
        bundle.putString("waypoint_maps_path", other_root);

        bundle.putString("waypoint_name", wp_name);
        // The stored account name and password go to the map screen in the bundle.
        bundle.putString("waypoint_user", userName);
        bundle.putString("waypoint_password", userPassword);
        bundle.putBoolean("waypoint_new", is_new);
        bundle.putInt("waypoint_zoom", zoom);

        if (loc1 != null) {
            double lon = loc1.getLongitude();
            double lat = loc1.getLatitude();
            double height = loc1.getAltitude();

            bundle.putDouble("waypoint_latitude", lat);
            bundle.putDouble("waypoint_longitude", lon);
            bundle.putDouble("waypoint_altitude", height);
            }

        // Home coordinates are added only when loadWaypoints has found a "Home" waypoint.
        if (homeLocation != null) {
            double lon = homeLocation.getLongitude();
            double lat = homeLocation.getLatitude();
            double height = homeLocation.getAltitude();

            bundle.putDouble("waypoint_home_latitude", lat);
            bundle.putDouble("waypoint_home_longitude", lon);
            bundle.putDouble("waypoint_home_altitude", height);
            }

        intent = new Intent(this, WayPointMapActivity.class);
        intent.putExtras(bundle);
        startActivityForResult(intent, 9003);
        }

}
