package account;

import android.content.Context;

import app.net.ProgressCallback;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Client of the sTracks account server (port 9667 of the server host): log in, list, fetch, send
 * and delete tracks, courses, waypoints, log files and crash reports, and ask for a new password.
 *
 * The protocol is plain UTF-8 lines ending in '\n'. A file goes as its size in bytes on the request
 * or reply line, then the bytes. connect() opens a connection and logs in:
 *
 *   user NAME, password PASSWORD, version VERSION, client ID, language LANGUAGE, account NAME,
 *   option OPTION, login            -> "ok MAIL" | "error MESSAGE"
 *
 * after which one request follows and the connection is closed with "quit":
 *
 *   list tracks|courses             -> "ok N", then N lines
 *   get track|course NAME           -> "ok SIZE", then the bytes | "error MESSAGE"
 *   get waypoints                   -> "ok SIZE", then every waypoint line
 *   put track|waypoint|crash|log SIZE NAME, then the bytes -> "ok" | "error MESSAGE"
 *   delete track|waypoint NAME      -> "ok" | "error MESSAGE"
 *   newpassword                     -> "ok" | "error MESSAGE" (mails the user a new password)
 *
 * The option "no_check" (or the password "no_check") logs in without a password check, for log
 * uploads, crash reports and the password lookup. A request made while no connection is open
 * connects first. getError() is 0 until a connect or request fails.
 */
public class AccountStore {

    public static final int ERROR_NONE = 0;
    public static final int ERROR_CONNECT = 1;
    public static final int ERROR_LOGIN = 2;
    public static final int ERROR_TRANSFER = 3;

    final Context context;
    String host;
    /**
     * Port of the account server; setPort() changes it for the next connect.
     */
    int port = 9667;
    String user = "";
    String password = "";
    String account = "";
    String option = "";
    String clientId = "";
    String language = "";
    float version;
    /**
     * In milliseconds. Used both as the connect timeout and as the read timeout on every reply.
     */
    int timeout = 10000;

    ProgressCallback callback = new ProgressCallback();
    Socket socket;
    InputStream input;
    OutputStream output;

    int error = ERROR_NONE;
    String errorMessage = "";
    String mailAddress = "";

    public AccountStore(Context context, float version) {
        this.context = context;
        this.version = version;
    }

    public AccountStore(Context context, String host) {
        this.context = context;
        this.host = host;
    }

    public void onLog(String text) {
    }

    public void onResult(String text) {
    }

    public void onLoginMessage(String text) {
    }

    public final void setHost(String host) {
        this.host = host;
    }

    public final void setPort(int port) {
        this.port = port;
    }

    public final void setUser(String user) {
        this.user = user;
    }

    public final void setPassword(String password) {
        this.password = password;
    }

    public final void setAccount(String account) {
        this.account = account;
    }

    public final void setOption(String option) {
        this.option = option;
    }

    public final void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public final void setLanguage(String language) {
        this.language = language;
    }

    public final void setVersion(float version) {
        this.version = version;
    }

    public final void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public final int getError() {
        return this.error;
    }

    public final String getErrorMessage() {
        return this.errorMessage;
    }

    public final String getMailAddress() {
        return this.mailAddress;
    }

    /** Opens a connection and logs in; 0 on success, else the error code. */
    public final int connect() {
        return connect(new ProgressCallback());
    }

    /** As connect(), reporting the transfers of the following request to the callback. */
    public final int connect(ProgressCallback callback) {
        // The callback is kept because open() reuses it when a later request has to connect again.
        this.callback = callback;
        // Drops any earlier connection, so a login always starts on a fresh socket.
        close();
        this.error = ERROR_NONE;
        this.errorMessage = "";
        onLog("connect " + this.host + ":" + this.port);
        try {
            Socket s = new Socket();
            s.connect(new InetSocketAddress(this.host, this.port), this.timeout);
            // Without a read timeout, a silent server would block readLine() forever. A timeout
            // surfaces there as null.
            s.setSoTimeout(this.timeout);
            this.socket = s;
            this.input = new BufferedInputStream(s.getInputStream());
            this.output = s.getOutputStream();
        } catch (Exception e) {
            close();
            return fail(ERROR_CONNECT, "connect failed: " + e.getMessage());
        }
        // writeLine() ignores a failed write, so a broken connection shows up only as a null reply
        // to "login".
        writeLine("user " + this.user);
        writeLine("password " + this.password);
        // Locale.US keeps the decimal point a '.' whatever the device language; version 1.5 goes
        // as "1.50".
        writeLine("version " + String.format(Locale.US, "%.2f", this.version));
        writeLine("client " + this.clientId);
        writeLine("language " + this.language);
        writeLine("account " + this.account);
        writeLine("option " + this.option);
        writeLine("login");
        String reply = readLine();
        if (reply == null) {
            close();
            return fail(ERROR_CONNECT, "connect failed: no reply");
        }
        onLog("login " + this.user + ": " + reply);
        onResult(reply);
        if (!reply.startsWith("ok")) {
            // Drops the 6 characters of "error " so only the server's message is kept.
            String message = reply.startsWith("error ") ? reply.substring(6) : reply;
            onLoginMessage(message);
            close();
            return fail(ERROR_LOGIN, message);
        }
        this.mailAddress = reply.length() > 3 ? reply.substring(3).trim() : "";
        return ERROR_NONE;
    }

    /** The names of the server's tracks (kind 0) or courses (kind 1); empty on failure. */
    public final ArrayList<String> listTracks(int kind) {
        ArrayList<String> list = new ArrayList<String>();
        if (!open()) return list;
        writeLine(kind == 1 ? "list courses" : "list tracks");
        String reply = readLine();
        int count;
        try {
            // "ok 12" gives 12. A null reply or an "error ..." reply throws here and ends the
            // session with that reply as the error.
            count = Integer.parseInt(reply.substring(3).trim());
        } catch (Exception e) {
            end(reply);
            return list;
        }
        for (int i = 0; i < count; i++) {
            String line = readLine();
            // If the stream ends early, the list keeps the names read so far.
            if (line == null) break;
            list.add(line);
            this.callback.onProgress(i + 1, count);
        }
        end("ok");
        return list;
    }

    public final boolean downloadTrack(File file, String name) {
        return receive("get track " + name, file);
    }

    public final boolean downloadCourse(File file, String name) {
        return receive("get course " + name, file);
    }

    /** Receives all the user's waypoints, one line each, into the file. */
    public final boolean receiveFile(File file) {
        return receive("get waypoints", file);
    }

    /** Sends tracks, or waypoints (files ending in ".wpt"). */
    public final boolean uploadFiles(File[] files) {
        if (!open()) return false;
        boolean ok = true;
        // Stops at the first failed file; the rest are not sent in this session.
        for (int i = 0; i < files.length && ok; i++) {
            String kind = files[i].getName().endsWith(".wpt") ? "waypoint" : "track";
            ok = put(kind, files[i].getName(), files[i]);
        }
        end(ok ? "ok" : "error " + this.errorMessage);
        return ok;
    }

    /** Sends the first count files as the log files of the named track. */
    public final boolean sendFiles(File[] files, int count, String name) {
        if (!open()) return false;
        boolean ok = true;
        for (int i = 0; i < count && i < files.length && ok; i++) {
            // Files that no longer exist are skipped, not reported.
            if (!files[i].exists()) continue;
            ok = put("log", name + "/" + files[i].getName(), files[i]);
        }
        end(ok ? "ok" : "error " + this.errorMessage);
        return ok;
    }

    /** Sends a crash report. */
    public final boolean processFile(File file) {
        if (!open()) return false;
        boolean ok = put("crash", file.getName(), file);
        end(ok ? "ok" : "error " + this.errorMessage);
        return ok;
    }

    public final boolean deleteTrack(String name) {
        return request("delete track " + name);
    }

    public final boolean deleteFile(String name) {
        return request("delete waypoint " + name);
    }

    /** Asks the server to mail the user a new password. */
    public final void finish() {
        request("newpassword");
    }

    /**
     * One request per session: connect if needed, send the line, and end() sends "quit" and
     * closes.
     */
    final boolean request(String line) {
        if (!open()) return false;
        writeLine(line);
        return end(readLine());
    }

    final boolean receive(String line, File file) {
        if (!open()) return false;
        writeLine(line);
        String reply = readLine();
        int size;
        try {
            size = Integer.parseInt(reply.substring(3).trim());
        } catch (Exception e) {
            // An "ok" reply without a readable size is turned into an error; a null reply becomes
            // "no reply".
            return end(reply != null && reply.startsWith("ok") ? "error no file size" : reply);
        }
        this.callback.onTotalBytes(size);
        this.callback.onTotalSize(size);
        int done = 0;
        try {
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[4096];
                while (done < size) {
                    // Reads no more than the bytes still owed, so nothing after the file is taken
                    // from the stream.
                    int n = this.input.read(buffer, 0, Math.min(buffer.length, size - done));
                    // The stream ended before size bytes arrived; the check after the loop reports
                    // the file as incomplete.
                    if (n == -1) break;
                    out.write(buffer, 0, n);
                    done += n;
                    progress(done, size);
                }
            } finally {
                out.close();
            }
        } catch (IOException e) {
            return end("error " + e.getMessage());
        }
        if (done < size) return end("error " + file.getName() + " incomplete");
        return end("ok");
    }

    final boolean put(String kind, String name, File file) {
        // The size is taken once and announced on the put line, and the loop below sends exactly
        // that many bytes even if the file grows meanwhile.
        int size = (int) file.length();
        writeLine("put " + kind + " " + size + " " + name);
        this.callback.onTotalBytes(size);
        this.callback.onTotalSize(size);
        int done = 0;
        try {
            InputStream in = new FileInputStream(file);
            try {
                byte[] buffer = new byte[4096];
                while (done < size) {
                    int n = in.read(buffer, 0, Math.min(buffer.length, size - done));
                    if (n == -1) break;
                    this.output.write(buffer, 0, n);
                    done += n;
                    progress(done, size);
                }
                this.output.flush();
            } finally {
                in.close();
            }
        } catch (IOException e) {
            // put() does not send "quit"; the caller's end() closes the session.
            fail(ERROR_TRANSFER, e.getMessage());
            return false;
        }
        String reply = readLine();
        onLog("put " + kind + " " + name + ": " + reply);
        // Here the reply must be exactly "ok", while end() accepts any reply starting with "ok".
        if (reply == null || !reply.equals("ok")) {
            fail(ERROR_TRANSFER, reply == null ? "no reply" : reply);
            return false;
        }
        return true;
    }

    final void progress(int done, int size) {
        this.callback.onProgress(done, size);
        this.callback.onStepProgress(done, size);
        this.callback.onBytesRead(done);
    }

    /** Connects when no connection is open; false if that fails. */
    final boolean open() {
        // An open socket is reused as is; otherwise this logs in again with the last callback.
        return this.socket != null || connect(this.callback) == ERROR_NONE;
    }

    /** Ends the session; true when the reply is "ok", else it is kept as the error. */
    final boolean end(String reply) {
        // "quit" goes out before the socket closes; with no connection writeLine() does nothing.
        writeLine("quit");
        close();
        // A null reply becomes the message "no reply".
        if (reply == null) reply = "error no reply";
        if (reply.startsWith("ok")) return true;
        fail(ERROR_TRANSFER, reply.startsWith("error ") ? reply.substring(6) : reply);
        return false;
    }

    final int fail(int code, String message) {
        this.error = code;
        this.errorMessage = message;
        onLog(message);
        return code;
    }

    final void writeLine(String line) {
        // With no connection the line is dropped silently.
        if (this.output == null) return;
        try {
            this.output.write((line + "\n").getBytes("UTF-8"));
            this.output.flush();
        } catch (IOException e) {
            // Only the message is kept; the error code stays as it was.
            this.errorMessage = e.getMessage();
        }
    }

    /** The next line, or null when none can be read. */
    final String readLine() {
        if (this.input == null) return null;
        // Bytes are collected and decoded as UTF-8 only once the whole line is in, so characters
        // of several bytes decode intact.
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        try {
            int c = this.input.read();
            if (c == -1) return null;
            while (c != -1 && c != '\n') {
                // '\r' is dropped, so "ok\r\n" reads the same as "ok\n".
                if (c != '\r') line.write(c);
                c = this.input.read();
            }
            return line.toString("UTF-8");
        } catch (IOException e) {
            return null;
        }
    }

    final void close() {
        try {
            // Close failures are ignored; the fields are cleared either way, so open() will
            // connect again.
            if (this.socket != null) this.socket.close();
        } catch (IOException e) {
        }
        this.socket = null;
        this.input = null;
        this.output = null;
    }
}
