package app.update;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Software update check against the update server. The server keeps, per project, the file
 * <code>/&lt;project&gt;/version.txt</code> (first line the version number, second line the build
 * time) and the package <code>/&lt;project&gt;/&lt;project&gt;.apk</code>. The version query
 * carries the client's version and user and the parameters added with addParameter. A subclass
 * receives the progress through onStatus and the failures through onUpdateError.
 */
public abstract class ConfirmListener {

    final Context context;
    final File folder;
    final int timeout;

    String server = "";
    String project = "";
    String version = "";
    String user = "";
    final StringBuilder parameters = new StringBuilder();

    /**
     * -1 means no answer is kept; getRemoteVersion asks again while it is below 0.
     */
    float remoteVersion = -1;
    String remoteBuildTime = "";

    /** folder receives the downloaded package; timeout is in seconds. */
    public ConfirmListener(Context context, File folder, float timeout) {
        this.context = context;
        this.folder = folder;
        // Seconds to milliseconds, truncated: 2.5 gives 2500, and 0.0005 gives 0.
        this.timeout = (int) (timeout * 1000);
    }

    public abstract void onStatus(String s);

    public abstract void onUpdateError(String s);

    public final void setServer(String server) {
        this.server = server;
    }

    public final void setHost(String host) {
        setServer(host);
    }

    public final void setProject(String project) {
        this.project = project;
    }

    public final void setAppName(String name) {
        setProject(name);
    }

    public final void setVersion(String version) {
        this.version = version;
    }

    public final void setUser(String user) {
        this.user = user;
    }

    /** Drops the added parameters and the last answer of the server. */
    public final void reset() {
        parameters.setLength(0);
        remoteVersion = -1;
        remoteBuildTime = "";
    }

    /** Adds a query parameter in its "&amp;name=value" form. */
    public final void addParameter(String parameter) {
        // Appended as given, after the user parameter, so it needs its own leading & and any URL
        // encoding.
        parameters.append(parameter);
    }

    /** Checks the version in the background. */
    public final void check() {
        // A new thread on every call, and onStatus and onUpdateError then run on that thread, not
        // the UI thread.
        new Thread(new Runnable() {
            public void run() {
                checkVersion();
            }
        }).start();
    }

    /** Asks the server for the project's version and build time; false when that fails. */
    public final boolean checkVersion() {
        try {
            // A version "1.2" and user "a b" give "?version=1.2&user=a+b", followed by the added
            // parameters.
            String query = "?version=" + URLEncoder.encode(version, "UTF-8")
                    + "&user=" + URLEncoder.encode(user, "UTF-8") + parameters;
            HttpURLConnection connection = open("version.txt" + query);
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            try {
                String line = reader.readLine();
                // A first line that is not a number throws, and the catch below counts that as a
                // failed check.
                remoteVersion = line == null ? -1 : Float.parseFloat(line.trim());
                line = reader.readLine();
                remoteBuildTime = line == null ? "" : line.trim();
            } finally {
                reader.close();
                connection.disconnect();
            }
            onStatus("update check " + project + ": version " + remoteVersion + ", build " + remoteBuildTime);
            return true;
        } catch (Exception e) {
            // Cleared so that a failed check leaves no earlier answer behind.
            remoteVersion = -1;
            remoteBuildTime = "";
            onUpdateError("version check failed: " + e.getMessage());
            return false;
        }
    }

    /** The server's version, asked for now when no answer is kept; -1 when unknown. */
    public final float getRemoteVersion() {
        // Blocks for a request on every call while the version is unknown, including after a
        // failed check.
        if (remoteVersion < 0) checkVersion();
        return remoteVersion;
    }

    /** The build time of the last answer; "" when unknown. */
    public final String getRemoteBuildTime() {
        return remoteBuildTime;
    }

    /**
     * Downloads the project's package into the folder and hands it to the package installer,
     * which asks the user. ask marks an update the check found (version is then the one
     * offered); -1 asks for whatever the server has.
     */
    public final boolean startUpdate(boolean ask, float version) {
        // Always project.apk in the folder; a new download overwrites the previous one.
        File file = new File(folder, project + ".apk");
        try {
            // version is used only in this status message.
            if (ask) onStatus("update to version " + version);
            HttpURLConnection connection = open(project + ".apk");
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
            } finally {
                out.close();
                in.close();
                connection.disconnect();
            }
            onStatus("update downloaded: " + file.getPath());
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            // Needed when context is not an activity, because starting an activity from any other
            // context needs a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            onUpdateError("update failed: " + e.getMessage());
            return false;
        }
    }

    final HttpURLConnection open(String path) throws Exception {
        // With project "app" and path "app.apk" the request goes to /app/app.apk on the server.
        HttpURLConnection connection = (HttpURLConnection) new URL("http://" + server + "/" + project + "/" + path).openConnection();
        connection.setConnectTimeout(timeout);
        connection.setReadTimeout(timeout);
        // Any status other than 200, redirects included, becomes an exception with the code, so
        // both callers report a failure.
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
            throw new Exception("HTTP " + connection.getResponseCode());
        return connection;
    }
}
