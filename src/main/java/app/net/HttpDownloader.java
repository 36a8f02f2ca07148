/*
 * Fetches one URL with HttpURLConnection and keeps the open connection between calls. execute
 * sends the request and checks the status, then downloadTo or readLines consume the body and
 * disconnect, so each body is read once per request. Either reader calls execute itself when no
 * connection is open, so a second read after a finished one sends a new request. error keeps the
 * last failure text and a later success does not clear it.
 */
package app.net;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Blocking HTTP GET: into a file (downloadTo, or execute then download) or as text lines
 * (readLines). Failures return false or null and leave a message for getError; a redirect the
 * connection did not follow leaves its target for getRedirectUrl. onProgress gets the kilobytes
 * read so far.
 */
public class HttpDownloader {

    final String url;

    /**
     * Used in milliseconds for both the connect and the read timeout; the one-argument constructor
     * gives 30000, thirty seconds.
     */
    final int timeout;

    String userAgent;

    String error = "";

    String redirectUrl;

    HttpURLConnection connection;

    public HttpDownloader(String url) {
        this(url, 30000);
    }

    public HttpDownloader(String url, int timeout) {
        this.url = url;
        this.timeout = timeout;
    }

    public final void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public final String getError() {
        return this.error;
    }

    public final String getErrorMessage() {
        return this.error;
    }

    public final String getRedirectUrl() {
        return this.redirectUrl;
    }

    public void onProgress(int kbytes) {
    }

    /** Opens the connection and reads the response status; true for 200. */
    public final boolean execute() {
        // Cleared first so getRedirectUrl only describes this attempt.
        this.redirectUrl = null;
        try {
            this.connection = (HttpURLConnection) new URL(this.url).openConnection();
            this.connection.setConnectTimeout(this.timeout);
            this.connection.setReadTimeout(this.timeout);
            if (this.userAgent != null) this.connection.setRequestProperty("User-Agent", this.userAgent);
            int code = this.connection.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) return true;
            this.error = "HTTP " + code + " " + this.connection.getResponseMessage();
            // Only a redirect that HttpURLConnection did not follow itself reaches here, such as a
            // switch between http and https; if there is no Location header, the target stays
            // null.
            if (code >= 300 && code < 400) this.redirectUrl = this.connection.getHeaderField("Location");
        } catch (Exception e) {
            this.error = e.toString();
        }
        // Any non-200 status or exception ends here, dropping the connection so a later reader
        // starts a fresh request.
        close();
        return false;
    }

    /** Writes the response body to the file; true when all of it was written. */
    public final boolean downloadTo(File file) {
        if (this.connection == null && !execute()) return false;
        if (this.connection == null) return false;
        byte[] buffer = new byte[8192];
        long total = 0;
        // Starts at -1 so the first read always reports, even a count of 0 KB.
        int lastKb = -1;
        try {
            InputStream in = this.connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    total += n;
                    int kb = (int) (total / 1024);
                    // Reports once per whole kilobyte reached, not once per read: 8192-byte reads
                    // give 8, 16, 24, while 500-byte reads give 0, then 1 after the third read.
                    if (kb != lastKb) {
                        onProgress(kb);
                        lastKb = kb;
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            return true;
        } catch (IOException e) {
            this.error = e.toString();
            return false;
        } finally {
            // Runs on success and failure alike, so a connection is never reused for a second
            // download.
            close();
        }
    }

    public final boolean download(File file) {
        return downloadTo(file);
    }

    /** The response body as lines, or null on failure. */
    public final String[] readLines() {
        if (this.connection == null && !execute()) return null;
        if (this.connection == null) return null;
        ArrayList<String> lines = new ArrayList<String>();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(this.connection.getInputStream(), "UTF-8"));
            try {
                String line;
                while ((line = reader.readLine()) != null) lines.add(line);
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            this.error = e.toString();
            return null;
        } finally {
            close();
        }
        return lines.toArray(new String[lines.size()]);
    }

    final void close() {
        if (this.connection != null) this.connection.disconnect();
        this.connection = null;
    }
}
