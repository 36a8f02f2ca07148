// Stand-in for the sTracks account server, which can't be had here: a small working server on
// 127.0.0.1 that keeps its users, tracks, courses, waypoint files, log files, crash reports, photos
// and bookmarks in a folder and answers from them. It speaks account.AccountStore's line protocol
// (port 9667), takes photo uploads (port 8888: "<user> <version> bmp <time>", "ok", the JPEG as a
// size line and its bytes, "ok") and, on the same port, live-tracking messages (any other line: it
// is recorded and answered "ok"), and serves /biking/users.cgi, /biking/<user>/bookmarks.cgi and
// plain pages under /biking/ over HTTP, and the update server's files under /stracks/ (version.txt,
// stracks.apk). Port 0 picks a free port.
//
// Folder: users.txt ("name password mail" a line), and per user <name>/tracks, courses, waypoints,
// logs, crash, photos and bookmarks.txt ("name url=address;" a line). New passwords go to mail.txt.
// stracks/version.txt: the version offered, then the build time, a line each.
// Run: java server.AccountServer FOLDER [ACCOUNT_PORT PHOTO_PORT HTTP_PORT]
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Runs three loopback listeners over one data folder: a line-based account protocol, a
 * photo-upload port that also collects live-tracking messages, and an HTTP server for user pages
 * and update files. The constructor binds every socket first and then starts an accept thread per
 * socket; each connection gets its own thread, so users.txt is read and rewritten only through the
 * synchronized users() and addUser(). Uploaded and fetched files are resolved under a user's home
 * folder by safeFile, or matched against listed files by findTrack. Tracking messages pile up in a
 * shared list that awaitTrackingMessages() waits on.
 */
public final class AccountServer {

    final File folder;
    final ServerSocket accountSocket;
    final ServerSocket photoSocket;
    final HttpServer http;

    /**
     * A port of 0 lets the system pick one; read the real number back with accountPort(),
     * photoPort() or httpPort().
     */
    public AccountServer(File folder, int accountPort, int photoPort, int httpPort) throws IOException {
        this.folder = folder;
        // The folder is created up front so users.txt and the user folders can be written later,
        // even when starting from a new folder.
        folder.mkdirs();
        InetAddress local = InetAddress.getByName("127.0.0.1");
        accountSocket = new ServerSocket(accountPort, 50, local);
        photoSocket = new ServerSocket(photoPort, 50, local);
        // A backlog of 0 makes HttpServer use the system default.
        http = HttpServer.create(new InetSocketAddress(local, httpPort), 0);
        http.createContext("/biking/", this::serveHttp);
        http.createContext("/stracks/", this::serveUpdate);
        http.start();
        accept(accountSocket, true);
        accept(photoSocket, false);
    }

    public int accountPort() { return accountSocket.getLocalPort(); }

    public int photoPort() { return photoSocket.getLocalPort(); }

    public int httpPort() { return http.getAddress().getPort(); }

    /** The base the app's http_url pref takes, e.g. "http://127.0.0.1:8080". */
    public String httpUrl() { return "http://127.0.0.1:" + httpPort(); }

    /**
     * Closing a server socket makes its blocking accept() throw, and the accept loop then ends
     * because isClosed() is true; connections already being served are not closed here.
     */
    public void stop() {
        http.stop(0);
        try { accountSocket.close(); } catch (IOException e) { }
        try { photoSocket.close(); } catch (IOException e) { }
    }

    /** Adds or replaces a user. */
    public synchronized void addUser(String name, String password, String mail) throws IOException {
        // Rewrites users.txt whole: it keeps every other user's line, drops the old line for this
        // name and appends the new one, so a replaced user moves to the last line.
        List<String> lines = new ArrayList<>();
        for (String[] u : users()) if (!u[0].equals(name)) lines.add(String.join(" ", u));
        lines.add(name + " " + password + " " + mail);
        Files.write(new File(folder, "users.txt").toPath(), lines, StandardCharsets.UTF_8);
        // The home folder exists from the start, before any upload creates its subfolders.
        new File(folder, name).mkdirs();
    }

    public File userDir(String name, String sub) {
        return new File(new File(folder, name), sub);
    }

    /**
     * Synchronized on this, like addUser, so a reader never sees users.txt while it is being
     * rewritten. A missing file gives an empty list.
     */
    synchronized List<String[]> users() throws IOException {
        List<String[]> list = new ArrayList<>();
        File f = new File(folder, "users.txt");
        if (!f.exists()) return list;
        for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
            // Trimming before the split on runs of spaces keeps a leading space from making an
            // empty first field; lines with fewer than three fields are skipped.
            String[] u = line.trim().split(" +");
            if (u.length >= 3) list.add(u);
        }
        return list;
    }

    /** The user with this name or mail address, or null. */
    String[] findUser(String name) throws IOException {
        // The first line in file order whose name matches exactly, or whose mail matches ignoring
        // case, wins.
        for (String[] u : users()) if (u[0].equals(name) || u[2].equalsIgnoreCase(name)) return u;
        return null;
    }

    /**
     * One daemon thread blocks on accept(), and each client gets its own daemon thread, so a slow
     * client never holds up the others.
     */
    void accept(ServerSocket server, boolean account) {
        Thread t = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket s = server.accept();
                    // A read that waits more than 30 seconds throws SocketTimeoutException, an
                    // IOException, which ends that connection quietly.
                    s.setSoTimeout(30000);
                    Thread c = new Thread(() -> {
                        // The socket is closed when the handler returns, so the client sees end of
                        // stream after the last reply.
                        try (Socket socket = s) {
                            InputStream in = new BufferedInputStream(socket.getInputStream());
                            OutputStream out = socket.getOutputStream();
                            if (account) serveAccount(in, out); else servePhoto(in, out);
                        } catch (IOException e) {
                        }
                    });
                    c.setDaemon(true);
                    c.start();
                } catch (IOException e) {
                }
            }
        });
        t.setDaemon(true);
        t.start();
    }

    // Account protocol (see account.AccountStore): key lines up to "login", then requests.
    void serveAccount(InputStream in, OutputStream out) throws IOException {
        // Header lines are "key value" until "login"; a line without a space stores the key with
        // "". A later duplicate key replaces the earlier one.
        Map<String, String> login = new HashMap<>();
        String line;
        while ((line = readLine(in)) != null && !line.equals("login")) {
            int sp = line.indexOf(' ');
            login.put(sp == -1 ? line : line.substring(0, sp), sp == -1 ? "" : line.substring(sp + 1));
        }
        // The stream ended before "login": no reply is sent.
        if (line == null) return;
        String account = login.getOrDefault("account", "");
        // A non-empty "account" key wins over "user".
        String name = account.isEmpty() ? login.getOrDefault("user", "") : account;
        String[] user = findUser(name);
        boolean noCheck = "no_check".equals(login.get("option")) || "no_check".equals(login.get("password"));
        if (user == null) { writeLine(out, "error unknown user " + name); return; }
        if (!noCheck && !user[1].equals(login.get("password"))) { writeLine(out, "error wrong password"); return; }
        // On success the reply carries the user's mail address, the third field of the user's
        // line.
        writeLine(out, "ok " + user[2]);
        // The stored name is used, so a login by mail address still reaches the name's folder.
        File home = new File(folder, user[0]);
        while ((line = readLine(in)) != null && !line.equals("quit")) {
            // Split into at most three words, so a file name with spaces stays whole in w[2].
            String[] w = line.split(" ", 3);
            if (line.equals("list tracks")) {
                List<String> names = new ArrayList<>();
                // newest first: the track list pairs these lines with its date-sorted rows by position
                for (File f : files(new File(home, "tracks"), ".trk")) names.add(0, trackLabel(f.getName()));
                writeList(out, names);
            } else if (line.equals("list courses")) {
                List<String> names = new ArrayList<>();
                for (File f : files(new File(home, "courses"), ".trk")) names.add(f.getName().replace(".trk", ""));
                writeList(out, names);
            } else if (line.equals("get waypoints")) {
                // Every .wpt file is joined in name order into one block; the size goes first, so
                // "ok 0" with no bytes means none.
                ByteArrayOutputStream all = new ByteArrayOutputStream();
                for (File f : files(new File(home, "waypoints"), ".wpt")) all.write(Files.readAllBytes(f.toPath()));
                writeLine(out, "ok " + all.size());
                out.write(all.toByteArray());
                out.flush();
            } else if (w.length == 3 && w[0].equals("get")) {
                // "get course X" reads courses/X.trk; any other second word looks up a track by
                // label or file name.
                File f = w[1].equals("course") ? safeFile(new File(home, "courses"), w[2] + ".trk") : findTrack(home, w[2]);
                // continue keeps the connection open for the next request.
                if (f == null || !f.isFile()) { writeLine(out, "error not found: " + w[2]); continue; }
                writeLine(out, "ok " + f.length());
                out.write(Files.readAllBytes(f.toPath()));
                out.flush();
            } else if (w.length == 3 && w[0].equals("put")) {
                // "put track 120 a.trk" gives size 120 and name "a.trk".
                String[] sizeName = w[2].split(" ", 2);
                int size = Integer.parseInt(sizeName[0]);
                // The body is read before the kind is checked, so the stream stays aligned with
                // the next request line even when the upload is refused.
                byte[] data = readBytes(in, size);
                if (data == null) return;
                // Kinds other than track, waypoint and log map to the crash folder here, but the
                // check below refuses any kind that is not crash.
                String dir = w[1].equals("track") ? "tracks" : w[1].equals("waypoint") ? "waypoints" : w[1].equals("log") ? "logs" : "crash";
                // Crash reports get a "yyyy-MM-dd-HH-mm-ss-" prefix, so uploads with the same name
                // in different seconds go to different files.
                String fileName = w[1].equals("crash") ? new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new Date()) + "-" + sizeName[1] : sizeName[1];
                File f = safeFile(new File(home, dir), fileName);
                if (f == null || !(w[1].equals("track") || w[1].equals("waypoint") || w[1].equals("log") || w[1].equals("crash"))) {
                    writeLine(out, "error cannot store " + sizeName[1]);
                    continue;
                }
                // The kind's folder may not exist yet; an existing file of that name is
                // overwritten.
                f.getParentFile().mkdirs();
                Files.write(f.toPath(), data);
                writeLine(out, "ok");
            } else if (w.length == 3 && w[0].equals("delete")) {
                // Any second word other than "waypoint" deletes a track.
                File f = w[1].equals("waypoint") ? safeFile(new File(home, "waypoints"), w[2] + ".wpt") : findTrack(home, w[2]);
                writeLine(out, f != null && f.isFile() && f.delete() ? "ok" : "error not found: " + w[2]);
            } else if (line.equals("newpassword")) {
                // nextInt(900000) gives 0 to 899999, so the password is a six-digit number from
                // 100000 to 999999.
                String password = Integer.toString(100000 + new Random().nextInt(900000));
                addUser(user[0], password, user[2]);
                // Each new password is appended to mail.txt as one line.
                try (FileWriter mail = new FileWriter(new File(folder, "mail.txt"), true)) {
                    mail.write("To: " + user[2] + " new password for " + user[0] + ": " + password + "\n");
                }
                writeLine(out, "ok");
            } else {
                writeLine(out, "error unknown request: " + line);
            }
        }
    }

    /**
     * Shared by all photo-port threads and guarded by its own monitor, not by this.
     */
    final List<String> trackingMessages = new ArrayList<>();

    /** Waits until at least count live-tracking messages have come, or the timeout; returns them. */
    public List<String> awaitTrackingMessages(int count, long timeoutMillis) throws InterruptedException {
        // The deadline is fixed once and each wait gets only the time left; Math.max keeps the
        // argument at least 1 because wait(0) would wait with no limit. The loop also covers
        // wakeups that bring fewer than count messages.
        long end = System.currentTimeMillis() + timeoutMillis;
        synchronized (trackingMessages) {
            while (trackingMessages.size() < count && System.currentTimeMillis() < end) {
                trackingMessages.wait(Math.max(1, end - System.currentTimeMillis()));
            }
            // A copy is returned, possibly with fewer than count messages after a timeout, so the
            // caller can read it while new messages arrive.
            return new ArrayList<>(trackingMessages);
        }
    }

    // Photo upload: header line, "ok", size line and JPEG bytes, "ok"; any other line is a
    // live-tracking message.
    void servePhoto(InputStream in, OutputStream out) throws IOException {
        String header = readLine(in);
        if (header == null) return;
        String[] w = header.split(" ");
        // Only a header whose third word is "bmp" starts a photo upload; any other first line is
        // recorded whole as a tracking message.
        if (w.length < 3 || !w[2].equals("bmp")) {
            synchronized (trackingMessages) {
                trackingMessages.add(header);
                trackingMessages.notifyAll();
            }
            writeLine(out, "ok");
            return;
        }
        // A three-word header or an unknown user is refused, with the header echoed back.
        if (w.length < 4 || !w[2].equals("bmp") || findUser(w[0]) == null) { writeLine(out, "error bad request: " + header); return; }
        writeLine(out, "ok");
        String size = readLine(in);
        byte[] data;
        try {
            // A missing size line or one that is not a number ends the connection without a reply.
            data = readBytes(in, Integer.parseInt(size.trim()));
        } catch (Exception e) {
            return;
        }
        if (data == null) return;
        // The photo is named by the fourth header word plus ".jpg", so a repeated word overwrites
        // the earlier photo.
        File f = safeFile(userDir(w[0], "photos"), w[3] + ".jpg");
        if (f == null) { writeLine(out, "error bad name"); return; }
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), data);
        writeLine(out, "ok");
    }

    void serveHttp(HttpExchange x) throws IOException {
        // "/biking/" gives [""], "/biking/bob/" gives ["bob"] because split drops trailing empty
        // strings, and "/biking/bob/bookmarks.cgi" gives two parts.
        String[] p = x.getRequestURI().getPath().substring("/biking/".length()).split("/");
        String body = null;
        String type = "text/plain; charset=utf-8";
        if (p.length == 1 && p[0].equals("users.cgi")) {
            StringBuilder b = new StringBuilder();
            for (String[] u : users()) b.append(u[0]).append('\n');
            body = b.toString();
        } else if (p.length == 2 && p[1].equals("bookmarks.cgi") && findUser(p[0]) != null) {
            File f = userDir(p[0], "bookmarks.txt");
            // A known user with no bookmarks file gets an empty body with status 200.
            body = f.exists() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : "";
        } else if (p.length == 1 && (p[0].equals("") || p[0].equals("index.html"))) {
            StringBuilder b = new StringBuilder("<html><body><h1>sTracks</h1>");
            for (String[] u : users()) b.append("<p><a href=\"/biking/").append(u[0]).append("\">").append(u[0]).append("</a></p>");
            body = b.append("</body></html>").toString();
            type = "text/html; charset=utf-8";
        } else if (p.length == 1 && findUser(p[0]) != null) {
            StringBuilder b = new StringBuilder("<html><body><h1>").append(p[0]).append("</h1>");
            // Track labels are listed in file-name order.
            for (File f : files(userDir(p[0], "tracks"), ".trk")) b.append("<p>").append(trackLabel(f.getName())).append("</p>");
            body = b.append("</body></html>").toString();
            type = "text/html; charset=utf-8";
        }
        // When no branch matched, body stays null and the reply is 404 "not found".
        byte[] data = (body == null ? "not found" : body).getBytes(StandardCharsets.UTF_8);
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(body == null ? 404 : 200, data.length);
        try (OutputStream out = x.getResponseBody()) {
            out.write(data);
        }
    }

    /** A file of the folder's stracks/ (the query, e.g. ?version=..&user=.., is not read). */
    void serveUpdate(HttpExchange x) throws IOException {
        // getPath() excludes the query. "/stracks/" resolves to the folder itself, which safeFile
        // rejects, giving 404.
        File f = safeFile(new File(folder, "stracks"), x.getRequestURI().getPath().substring("/stracks/".length()));
        boolean found = f != null && f.isFile();
        byte[] data = found ? Files.readAllBytes(f.toPath()) : "not found".getBytes(StandardCharsets.UTF_8);
        x.sendResponseHeaders(found ? 200 : 404, data.length);
        try (OutputStream out = x.getResponseBody()) {
            out.write(data);
        }
    }

    /** "YYYY-MM-DD hh:mm" for a track file named YYYY-MM-DD-hh-mm..., else the name without ".trk". */
    static String trackLabel(String fileName) {
        String name = fileName.replace(".trk", "");
        // For "YYYY-MM-DD-hh-mm-ride.trk" the first 16 characters match: characters 0–10 give the
        // date, 11–13 the hour and 14–16 the minute, and the rest is dropped. Any other name comes
        // back as it is, without ".trk".
        if (name.length() >= 16 && name.substring(0, 16).matches("\\d\\d\\d\\d-\\d\\d-\\d\\d-\\d\\d-\\d\\d")) {
            return name.substring(0, 10) + " " + name.substring(11, 13) + ":" + name.substring(14, 16);
        }
        return name;
    }

    /** The track whose label or file name is the name given. */
    static File findTrack(File home, String name) {
        // Files are checked in name order, so when two tracks share a label (same minute), the
        // first one is returned.
        for (File f : files(new File(home, "tracks"), ".trk")) {
            if (trackLabel(f.getName()).equals(name) || f.getName().equals(name) || f.getName().equals(name + ".trk")) return f;
        }
        return null;
    }

    static List<File> files(File dir, String suffix) {
        // listFiles gives null for a folder that is missing or not a directory; sorting by path
        // puts timestamp names in time order.
        File[] list = dir.listFiles((d, n) -> n.endsWith(suffix));
        if (list == null) return new ArrayList<>();
        Arrays.sort(list);
        return Arrays.asList(list);
    }

    /** The file under dir, or null when the name leaves it. */
    static File safeFile(File dir, String name) throws IOException {
        File f = new File(dir, name);
        // Canonical paths resolve "..", and the trailing separator keeps a sibling such as
        // "tracks2" from passing as inside "tracks". A name that resolves to dir itself also gives
        // null.
        String base = dir.getCanonicalPath() + File.separator;
        return f.getCanonicalPath().startsWith(base) ? f : null;
    }

    static void writeList(OutputStream out, List<String> lines) throws IOException {
        // The count line comes first, so the client knows how many lines follow.
        writeLine(out, "ok " + lines.size());
        for (String l : lines) writeLine(out, l);
    }

    static void writeLine(OutputStream out, String line) throws IOException {
        out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
        // Each line is flushed so the reply reaches the client before the server blocks on its
        // next read.
        out.flush();
    }

    /**
     * Reads byte by byte, not through a Reader, so no bytes of a following binary body are
     * consumed ahead. It drops '\r', returns null only when the stream ends before any byte, and
     * still returns a last line that has no '\n'.
     */
    static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c = in.read();
        if (c == -1) return null;
        while (c != -1 && c != '\n') {
            if (c != '\r') b.write(c);
            c = in.read();
        }
        return b.toString("UTF-8");
    }

    static byte[] readBytes(InputStream in, int size) throws IOException {
        byte[] data = new byte[size];
        int done = 0;
        while (done < size) {
            // read may return fewer bytes than asked, so the loop repeats; if the stream ends
            // first, the result is null. A size of 0 gives an empty array.
            int n = in.read(data, done, size - done);
            if (n == -1) return null;
            done += n;
        }
        return data;
    }

    public static void main(String[] args) throws Exception {
        // args[0] is required; the ports default to 9667, 8888 and 8080.
        int a = args.length > 1 ? Integer.parseInt(args[1]) : 9667;
        int p = args.length > 2 ? Integer.parseInt(args[2]) : 8888;
        int h = args.length > 3 ? Integer.parseInt(args[3]) : 8080;
        AccountServer s = new AccountServer(new File(args[0]), a, p, h);
        System.out.println("account " + s.accountPort() + ", photo " + s.photoPort() + ", http " + s.httpUrl());
        // Joining its own thread never returns, so main stays alive while the daemon accept
        // threads serve.
        Thread.currentThread().join();
    }
}
