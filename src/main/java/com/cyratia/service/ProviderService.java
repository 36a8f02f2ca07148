/*
 * Runs as a foreground accessory agent that answers a connected peer's text commands with HTML
 * pages and relays track control to DataService. A successful connection response in G stores a
 * ServiceConnection; its n method parses each received command, renders pages from the track and
 * status fields, and replies through sendMessage, which starts a SendMessageTask on a new thread.
 * Incoming commands change screenOn, the status message and its countdown, while the track fields
 * are only read here. Provider and screen state are announced by broadcasts, and the ongoing
 * notification with id 9661 is rebuilt whenever the peer or the screen state changes. When the
 * connection is lost, the reference is cleared and the service stops itself.
 */
package com.cyratia.service;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.widget.RemoteViews;

import backpress.BackgroundHolder;
import notification.BigTextStyle;
import notification.NotificationAction;
import notification.NotificationBuilder;
import notification.NotificationHelper;
import notification.NotificationStyle;
import sdk.UnsupportedSdkException;
import app.util.BitmapTinter;
import app.util.ProtocolCodes;

import com.cyratia.stracks.R;
import com.cyratia.stracks.sTracksActivity;
import com.samsung.android.sdk.accessory.SAAgent;
import com.samsung.android.sdk.accessory.SAPeerAccessory;
import com.samsung.android.sdk.accessory.SAPeerAgent;
import com.samsung.android.sdk.accessory.d0_2;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class ProviderService extends SAAgent {

    /**
     * Returned from onBind for every bind request.
     */
    final BackgroundHolder binder = new BackgroundHolder();
    /**
     * Set only after a successful connection response and cleared when the connection is lost;
     * sendMessage and SendMessageTask both treat null as having nowhere to send.
     */
    ServiceConnection connection = null;

    BroadcastReceiver screenReceiver;
    NotificationHelper notificationManager;
    String packageName;
    /**
     * Last screen state reported by the peer: page requests go unanswered while it is false, and
     * it picks the notification color.
     */
    boolean screenOn = true;

    /**
     * Sent as the last field of the reply to GET PROVIDER.
     */
    int providerType = 3;
    int retryCount = 0;
    int bufferSize = 100;
    int idleCounter = 0;
    int timeoutMillis = 10000;

    /**
     * Compared with Deutsch to choose German text for the permission message and notification; any
     * other value gives English.
     */
    String language = "English";
    String userName = "";
    String manufacturer = "";
    String modelNumber = "";

    NotificationBuilder notificationBuilder;

    /**
     * Title and message shown on the peer in place of pages while messageCountdown is positive, or
     * whenever page id -1 is requested.
     */
    String statusTitle = null;
    String statusMessage = null;
    int messageCountdown = 0;

    /**
     * Compared with stopped, moving and break when rendering the home page; any other value is
     * drawn as a running track with a grey name.
     */
    String trackState = "stopped";
    String trackName = "No Track";
    float distance = 0;
    int ascent = 0;
    /**
     * -1 makes page 1 show a message instead of a table, and any negative value makes the home
     * page show the course time difference in place of heart rate.
     */
    int heartRate = -1;
    int maxHeartRate = -1;
    float speed = 0;
    long elapsedMillis = 0;
    long courseTimeDiff = 0;

    /**
     * -1 means no active course, which page 2 reports instead of the distance table.
     */
    double courseDistance = -1;
    double distanceToCourse = 0;
    boolean courseOk = true;

    static void log(String s) {
        Log.d("ProviderService", s);
    }

    @Override
    public final IBinder onBind(Intent intent) {
        log("onBind");
        return binder;
    }

    @Override
    public final void onCreate() {
        // Stored first because updateNotification and the home page both read it.
        this.packageName = getPackageName();
        log("onCreate");
        super.onCreate();
        screenOn = true;

        // These are the same two colors updateNotification uses for screen on and screen off.
        BitmapTinter.tintDrawable(this, 0xFF00A000);
        BitmapTinter.tintDrawable(this, 0xFFA00000);

        // Only the user name and language are read, defaulting to an empty name and English.
        SharedPreferences prefs = getSharedPreferences("sTracksPrefsFile", MODE_PRIVATE);
        userName = prefs.getString("user", "");
        language = prefs.getString("language", "English");
        log("user_name = " + userName);

        com.samsung.android.sdk.accessory.b_2 accessorySdk = new com.samsung.android.sdk.accessory.b_2();
        // An UnsupportedSdkException is only logged and setup continues; any other exception also
        // calls stopSelf, which does not return, so the rest of onCreate still runs.
        try {
            accessorySdk.b(this);
        } catch (UnsupportedSdkException e) {
            log("SsdkUnsupportedException: " + e);
        } catch (Exception e) {
            log("Exception " + e);
            e.printStackTrace();
            stopSelf();
        }

        // Registered here and unregistered in onDestroy, so the two calls must stay paired.
        screenReceiver = new StatusReceiver(this, 2);
        final IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("STRACKS_UPDATE_PROVIDER");
        registerReceiver(screenReceiver, mFilter);

        log("");
        log("start notification");

        notificationManager = NotificationHelper.from(this);
        // Channels exist only from Android 8.0; the low-importance channel carries the ongoing
        // notification and the max-importance one carries the permission notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("sTracks_Provider_Channel_ID", "sTracks Accessory Provider Channel1", NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(notificationChannel);
            NotificationChannel notificationChannel2 = new NotificationChannel("sTracks_Provider_Channel2_ID", "sTracks Accessory Provider Channel2", NotificationManager.IMPORTANCE_MAX);
            notificationManager.createNotificationChannel(notificationChannel2);
        }

        notificationBuilder = new NotificationBuilder(this, "sTracks_Provider_Channel_ID");
        notificationBuilder.setSmallIcon(2131099750);
        notificationBuilder.setOngoing();
        notificationBuilder.setPriority(-1);
        // A failure here is reported through showToast rather than ending onCreate.
        try {
            startForeground(9661, notificationBuilder.build());
        } catch (Exception e1) {
            showToast("Exception " + e1);
        }

        // Value 1 announces that the provider is up; onDestroy sends 0 on the same action.
        broadcastValue("sTracks_Provider_Connection_State", "1");
    }

    @Override
    public final void onDestroy() {
        log("onDestroy");
        broadcastValue("sTracks_Provider_Connection_State", "0");
        unregisterReceiver(screenReceiver);
        super.onDestroy();
    }

    @Override
    public final void onLowMemory() {
        log("onLowMemory");
        super.onLowMemory();
    }

    @Override
    public final void onTaskRemoved(Intent intent) {
        log("onTaskRemoved");
        super.onTaskRemoved(intent);
    }

    @Override
    protected final void C(int reason) {
        log("onAuthenticationResponse");
    }

    @Override
    protected final void E(int errorCode) {
        log("onFindPeerAgentResponse : result =" + errorCode);

    }

    @Override
    protected final void F(SAPeerAgent peerAgent) {
        log("onServiceConnectionRequested");
        k(peerAgent);
    }

    @Override
    protected final void D(String s, int i) {
        log("onError");
        super.D(s, i);
    }

    @Override
    protected final void G(SAPeerAgent peerAgent, d0_2 conn, int resultCode) {
        String result = "";
        switch (resultCode) {
            case 0:
                result = "CONNECTION_SUCCESS";
                break;
            case 1029:
                result = "CONNECTION_ALREADY_EXIST";
                break;
            case 1040:
                result = "CONNECTION_DUPLICATE_REQUEST";
                break;
            case 1028:
                result = "CONNECTION_FAILURE_DEVICE_UNREACHABLE";
                break;
            case 1033:
                result = "CONNECTION_FAILURE_INVALID_PEERAGENT";
                break;
            case 1280:
                result = "CONNECTION_FAILURE_NETWORK";
                break;
            case 1030:
                result = "CONNECTION_FAILURE_PEERAGENT_NO_RESPONSE";
                break;
            case 1031:
                result = "CONNECTION_FAILURE_PEERAGENT_REJECTED";
                break;
            case 1037:
                result = "CONNECTION_FAILURE_SERVICE_LIMIT_REACHED";
                break;
        }
        log("onServiceConnectionResponse: " + result);
        if (resultCode != 0) {
            return;
        }
        if (conn == null) {
            return;
        }

        // A new connection starts with the screen treated as on, so page requests are answered at
        // once.
        this.screenOn = true;
        this.broadcastValue("sTracks_Provider_Screen_State", "1");

        // The cast assumes the connection object is a ServiceConnection; any other d0_2 subclass
        // would throw ClassCastException here.
        connection = (ServiceConnection) conn;
        // The peer's model number and manufacturer feed the notification text built next.
        SAPeerAccessory peerAccessory = peerAgent.d();
        modelNumber = peerAccessory.g();
        manufacturer = peerAccessory.f();
        updateNotification();
    }

    /**
     * Sends one command to DataService by starting it with the extra cmd and, when not null,
     * param1; StartTrackTask chains three of these calls.
     */
    void sendServiceCommand(String cmd, String param1) {
        Context context = this.getBaseContext();
        Intent newIntent = new Intent(context, DataService.class);
        newIntent.putExtra("cmd", cmd);
        if (param1 != null) {
            newIntent.putExtra("param1", param1);
        }
        // Before Android 8.0 a plain startService is used; from 8.0 on startForegroundService is
        // used, and any exception it throws is shown with showToast.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
            this.startService(newIntent);
        } else {
            try {
                this.startForegroundService(newIntent);
            } catch (Exception e) {
                showToast("Exception " + e);
            }
        }
    }

    /**
     * Sends an implicit broadcast with the given action and a single string extra named value.
     */
    void broadcastValue(String action, String value) {
        Intent i = new Intent(action);
        i.putExtra("value", value);
        sendBroadcast(i);
    }

    /**
     * Splits at colons and rejoins the parts with each colon inside a span raised by 5px, so
     * 01:02:05 keeps its three parts but shows raised separators. Because String.split drops
     * trailing empty parts, a label ending in a colon loses that colon, and a label without colons
     * comes back unchanged.
     */
    static String formatLabel(String label) {
        String[] s = label.split(":");
        label = s[0];
        for (int i = 1; i < s.length; ++i) {
            label = label + "<span style='position:relative;top:-5px;'>:</span>" + s[i];
        }
        return label;
    }

    /**
     * Always formats with Locale.US, so decimals use a dot whatever the phone's locale.
     */
    static String format(String f, Object... a) {
        return String.format(Locale.US, f, a);
    }

    /**
     * Builds a padded two-line HTML block with the label in white above the message in yellow;
     * both are inserted as they are, so they may carry markup such as br.
     */
    void showMessage(String label, String message) {
        String msg = "<div style='padding:10vh;'>";
        msg += ("<div style='color:#ffffff;line-height:16vh;font-size:13vh;'>" + label + "</div>");
        msg += ("<div style='margin-top:3vh;color:#ffff80;font-size:11vh;'>" + message + "</div>");
        msg += "</div>";
        sendMessage(msg);
    }

    /**
     * Posts notification 9662 on the high-importance channel, whose action button opens the
     * activity with the background location permission as an extra. It does nothing before Android
     * 8.0, the range in which that channel is not created.
     */
    void showPermissionNotification(String head, String text, String button) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }

        Intent intent = new Intent(this, sTracksActivity.class);
        intent.putExtra("permission", "android.permission.ACCESS_BACKGROUND_LOCATION");
        // NEW_TASK is needed to start an activity from a service context; CLEAR_TASK replaces any
        // existing task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // FLAG_IMMUTABLE is required for pending intents from Android 12 on; UPDATE_CURRENT
        // refreshes the extras of an existing pending intent with request code 0.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationBuilder builder = new NotificationBuilder(this, "sTracks_Provider_Channel2_ID");
        builder.setSmallIcon(2131099750);
        builder.setContentTitle(head);
        builder.setContentText(text);
        builder.setColor(0xFFA00000);

        builder.actions.add(new NotificationAction(button,
                pendingIntent));
        BigTextStyle style = new BigTextStyle();
        style.bigText(text);
        builder.setStyle(style);
        notificationManager.notify(9662, builder.build());
    }


    /**
     * Renders a header row in the given color followed by one row per entry. Each entry is split
     * at colons: the first part goes in the wide cell and the second, if present, in the narrow
     * cell, while any further parts are dropped, so 72:bpm gives 72 and bpm.
     */
    void showTable(String head, String[] lines, String color) {
        String msg = "<table cellpadding='4' style='width:100%;margin-top:5vh;color:#ffffff'>";
        msg += ("<tr style='line-height:17.0vh;" + ("color:" + color + ";") + "'>");
        msg += ("<td colspan='2' align='center' ");
        msg += ("style='width:100%;font-size:13vh;'>" + head + "</td>");
        msg += "</tr>";
        for (int i = 0; i < lines.length; ++i) {
            String[] s = lines[i].split(":");
            String key = s[0];
            msg += ("<tr style='color:#dddddd;line-height:22.5vh;border:1px solid #777777;'>");
            msg += ("<td align='right' ");
            msg += ("style='width:65%;padding:0px 16px;font-size:18vh;'>" + key + "</td>");
            if (s.length > 1)
                msg += ("<td align='left'  style='width:35%;font-size:11vh;'>" + s[1] + "</td>");
            msg += "</tr>";
        }
        msg += "</table>";
        sendMessage(msg);
    }

    /**
     * Drops the message without a log when no connection is stored. Otherwise each call starts its
     * own thread, so the caller, usually the receive callback, does not wait for the send.
     */
    void sendMessage(String message) {
        if (connection == null) {
            return;
        }
        log("sendMessage: " + message);
        new Thread(new SendMessageTask(this, message)).start();
    }


    /**
     * Posts a ServiceRunnable carrying the text to the main looper, so it can be called from any
     * thread, including the background task that calls sendServiceCommand.
     */
    void showToast(final String msg) {
        new Handler(Looper.getMainLooper()).post(new ServiceRunnable(this, msg, 4));
    }

    /**
     * Rebuilds the ongoing notification and replaces the one started in onCreate because it reuses
     * id 9661. The text is manufacturer and model number, unless the model number matches one of
     * seven listed codes, which give a fixed name instead.
     */
    void updateNotification() {
        String str = manufacturer + "   " + modelNumber;
        if (modelNumber.equals("SM-R600")) {
            str = "Gear Sport";
        }
        if (modelNumber.equals("SM-R760")) {
            str = "Gear S3 frontier";
        }
        if (modelNumber.equals("SM-R770")) {
            str = "Gear S3 classic";
        }
        if (modelNumber.equals("SM-R800")) {
            str = "Galaxy Watch 46 mm ";
        }
        if (modelNumber.equals("SM-R805")) {
            str = "Galaxy Watch LTE 46 mm ";
        }
        if (modelNumber.equals("SM-R810")) {
            str = "Galaxy Watch 42 mm";
        }
        if (modelNumber.equals("SM-R815")) {
            str = "Galaxy Watch LTE 42 mm";
        }
        String pname = this.packageName;
        // Only an explicit light configuration keeps dark text; night or undefined mode switches
        // to light text and a leading space.
        int nightModeFlags = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        int color = 0xFF111111;
        if (nightModeFlags != Configuration.UI_MODE_NIGHT_NO) {
            // not the light theme: use light text
            str = " " + str;
            pname = " " + pname;
            color = 0xFFCCCCCC;
        }
        RemoteViews views = new RemoteViews(this.packageName, 2131296323);
        views.setTextColor(R.id.model, color);
        views.setTextColor(R.id.pname, color);
        views.setTextViewText(R.id.model, str);
        views.setTextViewText(R.id.pname, pname);
        notificationBuilder.setCustomContentView(views);
        notificationBuilder.setStyle(new NotificationStyle());
        // Green while the peer reports its screen on, red after SCREEN OFF.
        if (screenOn)
            notificationBuilder.setColor(0xFF00A000);
        else
            notificationBuilder.setColor(0xFFA00000);
        notificationManager.notify(9661, notificationBuilder.build());
    }

    /**
     * Connection object for one peer: it receives commands, replies through the outer service, and
     * shuts the service down when the connection is lost.
     */
    public class ServiceConnection extends d0_2 {

        // outer service, used by the background tasks started from here
        final ProviderService provider = ProviderService.this;

        public ServiceConnection() {
            log("ServiceConnection " + ServiceConnection.class.getName());
        }

        @Override
        public final void n(byte[] a) {
            String cmd = new String(a);
            log("onReceive: cmd = " + cmd);
            if (cmd.startsWith("GET")) {
                String[] values = cmd.split(" ");
                if (values.length < 2) {
                    return;
                }
                if (values[1].equals("PROVIDER")) {
                    sendMessage(format("Provider:%s:%s:%d", userName, Build.MODEL, providerType));
                } else {
                    int pageId = Integer.parseInt(values[1]);
                    // While the screen is off, page requests get no reply at all.
                    if (screenOn) {
                        // A pending status message takes the place of the next page requests until
                        // the countdown reaches zero; with the countdown of 5 set by START, five
                        // requests show the message before pages return. Page id -1 always shows
                        // the status message.
                        if (statusMessage != null && messageCountdown > 0) {
                            showMessage(statusTitle, statusMessage);
                            --messageCountdown;
                            return;
                        } else if (pageId == -1) {
                            showMessage(statusTitle, statusMessage);
                            return;
                        }

                        switch (pageId) {
                            case 0: //home page
                                if (trackState.equals("stopped")) {
                                    // A package name ending in devel gets the sTracks-D title.
                                    String idstr = packageName.endsWith("devel") ? "sTracks-D" : "sTracks";
                                    String html = "<div style='margin-top:5px;color:#ffffff;font-weight:bold;font-size:13vh;'>" + idstr + "</div>";
                                    html += ("<div style='margin-top:-4px;color:#dddddd;font-size:10vh;'>" + Build.MODEL + "</div>");
                                    html += ("<div style='margin-top:14px;' ><center><button style='font-size:11vh;font-weight:bold;padding:5px 15px;background-color:#aaaaaa;color:#000000;' onclick='startTrack()'>START</button></center></div>");
                                    sendMessage(html);
                                } else {
                                    // Splits elapsed time into hours, minutes and seconds: 3725000
                                    // ms gives 3725 s, then 1 h with 125 s left, then 2 min and 5
                                    // s, shown as 01:02:05 with raised colons.
                                    int sec = (int) (elapsedMillis / 1000);
                                    int hr = sec / 3600;
                                    sec -= 3600 * hr;
                                    int min = sec / 60;
                                    sec -= 60 * min;
                                    String elapsedTime = format("%02d:%02d:%02d", hr, min, sec);
                                    elapsedTime = formatLabel(elapsedTime);
                                    String trackDist;
                                    // Under 1 km the distance shows whole metres, below 10 km two
                                    // decimals in km, and beyond that one decimal, so 950 gives
                                    // 950 m, 1234.5 gives 1.23 km and 12345 gives 12.3 km. Each
                                    // string closes its own cell and opens the unit cell, so it
                                    // fills two columns.
                                    if (distance < 1000) {
                                        trackDist = format("%.0f", distance) + "</td><td align='center' style='width:19.0%;padding:2px 4px 0px 4px;border:1px #aaaaaa;border-style:solid none'>m";
                                    } else if (distance < 10000) {
                                        trackDist = format("%.2f", distance / 1000) + "</td><td align='center' style='width:19.0%;padding:2px 4px 0px 4px;border:1px #aaaaaa;border-style:solid none'>km";
                                    } else {
                                        trackDist = format("%.1f", distance / 1000) + "</td><td align='center' style='width:19.0%;padding:2px 4px 0px 4px;border:1px #aaaaaa;border-style:solid none'>km";
                                    }

                                    String html = "<div style='margin-top:4px;white-space:nowrap;font-size:13.00vh;' >";
                                    // line1: trackName
                                    html += "<div style='color:" + (trackState.equals("moving") ? "#88cc88" : trackState.equals("break") ? "#ee4050" : "#cccccc") + ";'>" + formatLabel(trackName) + "</div>";
                                    // line2: elapsed time, distance
                                    html += "<table style='width:100%;margin-top:-2px;'><tr><td align='right' style='width:50%;padding:2px 12px 0px 0px;border:1px solid #aaaaaa;'>";
                                    html += elapsedTime;
                                    html += "</td>";
                                    html += ("<td align='right' style='width:31.0%;padding:2px 4px 0px 4px;border:1px #aaaaaa;border-style:solid none'>" + trackDist + "</td></tr>");
                                    html += "<tr>";
                                    // line3: heart rate or time diff to course, climb
                                    if (heartRate >= 0) {
                                        html += "<td align='right' style='width:50%;padding:2px 12px 0px 0px;border:1px solid #aaaaaa;'>";
                                        html += "&#9825<span style='display:inline-block;width:25vw;text-align:right;'>" + heartRate;
                                        html += "</span></td>";
                                    } else {
                                        html += "<td align='right' style='width:50%;padding:2px 12px 0px 0px;border:1px solid #aaaaaa;'>";
                                        // With no heart rate, 95000 ms gives 95 s, then h 0, m 1
                                        // and s 35, printed as + 1:35; from one hour on the form
                                        // h:mm:ss is used without the plus sign.
                                        int ms = (int) (courseTimeDiff / 1000);
                                        int h = ms / 3600;
                                        ms -= 3600 * h;
                                        int m = ms / 60;
                                        ms -= 60 * m;
                                        int s = ms;
                                        if (h == 0)
                                            html += formatLabel(format("+ %d:%02d", m, s));
                                        else
                                            html += formatLabel(format("%d:%02d:%02d", h, m, s));
                                        html += "</td>";
                                    }
                                    html += "<td align='right' style='width:31.0%;padding:2px 4px 0px 4px;border:1px #aaaaaa;border-style:solid none'>";
                                    html += (ascent + "</td><td align='center' style='width:19.0%;padding:2px 4px 0px 4px;border:1px #aaaaaa;border-style:solid none'>" + "&uarr;&nbsp;</td></tr><tr>");
                                    // line4: speed
                                    String str;
                                    // Speeds below 10 get two leading non-breaking spaces, so
                                    // their digits line up with two-digit speeds.
                                    if (speed < 10)
                                        str = format("&nbsp;&nbsp;%.1f km/h", speed) + "</td>";
                                    else
                                        str = format("%.1f km/h", speed) + "</td>";
                                    html += ("<td colspan='3' style='width:100%;padding:2px 0px 0px 0px'>" + str + "</tr>");
                                    html += "</table>";
                                    html += "</div>";
                                    sendMessage(html);
                                }
                                break;
                            case 1: //heartRate
                                if (heartRate == -1) {
                                    showMessage("Heartrate", "No ANT+ Sensor connected to phone.<br>");
                                } else {
                                    String html[] = {format("%d:bpm", heartRate), format("%d:max", maxHeartRate)};
                                    showTable("Heartrate", html, "#ffffff");
                                }
                                break;
                            case 2: //distance to course
                                // The table header turns dark red when courseOk is false.
                                if (courseDistance == -1) {
                                    showMessage("Course", "No active course.<br><br>");
                                } else {
                                    String html[] = {format("%.0f:m", distanceToCourse)};
                                    showTable("Distance to Course", html, courseOk ? "#ffffff" : "#aa0000");
                                }

                            default:
                                break;
                        }
                    }
                }
                return;
            } else if (cmd.equals("SCREEN OFF")) {
                if (screenOn) {
                    screenOn = false;
                    broadcastValue("sTracks_Provider_Screen_State", "0");
                    updateNotification();
                }
                return;
            } else if (cmd.equals("SCREEN ON")) {
                if (!screenOn) {
                    screenOn = true;
                    broadcastValue("sTracks_Provider_Screen_State", "1");
                    updateNotification();
                }
                return;
            } else if (cmd.equals("START")) {
                boolean isAlive = false;
                // From API 29 a start is refused when DataService is not already running and
                // background location is not granted; if DataService is running, the permission
                // check is skipped.
                if (Build.VERSION.SDK_INT >= 29) {
                    ActivityManager manager = (ActivityManager) getBaseContext().getSystemService(Context.ACTIVITY_SERVICE);
                    //loop through running services, match by name
                    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                        if (service.service.getClassName().equals(DataService.class.getName())) {
                            isAlive = true; //it's still running
                            break;
                        }
                    }
                    if (!isAlive) {
                        if (checkSelfPermission("android.permission.ACCESS_BACKGROUND_LOCATION") != PackageManager.PERMISSION_GRANTED) {
                            // The status message set here is shown on the peer for the next five
                            // page requests, while the phone shows the permission notification.
                            statusTitle = "Missing Permmission";
                            statusMessage = "See the<br>Notification<br>on your phone.<br><br><br><br>";
                            if (language.equals("Deutsch")) {
                                statusTitle = "Fehlende Berechtigung";
                                statusMessage = "Siehe aktuelle<br>Benachrichtigung<br>auf deinem Phone.<br><br><br><br>";
                            }
                            messageCountdown = 5;
                            if (language.equals("Deutsch")) {
                                showPermissionNotification("START von der Uhr (Galaxy Watch)", "Standortzugriff 'Immer zulassen'", "Berechtigung erteilen");
                            } else {
                                showPermissionNotification("START from Watch (Galaxy Watch)", "Location Access 'Always allow'", "Grant Permission");
                            }
                            return;
                        }
                    }
                }
                // The current local time, formatted with the pattern yyyy-MM-dd-HH-mm, becomes the
                // trackId that StartTrackTask passes with the begin command.
                Date now = new GregorianCalendar().getTime();
                String timestamp = ProtocolCodes.formatDate("yyyy-MM-dd-HH-mm", now);
                showToast("START " +  timestamp);
                // StartTrackTask sleeps between its commands, so it is launched as a background
                // task instead of running inside this callback.
                new StartTrackTask(this, timestamp).launch();
                return;
            } else if (cmd.equals("EXIT")) {
                new DelayedStop(this).launch();
                return;
            }
            // Any other text, including an empty one, is reported locally with showToast and gets
            // no reply.
            showToast("unknown cmd: " + cmd);
        }

        @Override
        protected final void o() {
            log("onServiceConnection lost.");
            connection = null;
            stopSelf();
        }
    }
}
