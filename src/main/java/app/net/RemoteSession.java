/*
 * Talks a line-based protocol to a remote host through the connection methods inherited from
 * ProgressCallback. Each public command opens a fresh connection through connectAndCheck, sends a
 * command word and its arguments as lines, checks for an "ok" reply where the protocol gives one,
 * then closes. Host defaults to sync.example and port to 9668; setHost and resetPort change them
 * for the next connection.
 */
package app.net;

import app.util.ProtocolCodes;

import java.io.File;

public class RemoteSession extends ProgressCallback {
    String host;
    int port;

    /**
     * host and port are cleared before initialize and setTimeout run, and are given their real
     * values only afterwards.
     */
    public RemoteSession() {
        this.host = null;
        this.port = 0;
        initialize();
        setTimeout(10000);
        this.host = "sync.example";
        this.port = 9668;
    }

    // Connects, reads the server greeting, sends the protocol number and expects "ok".
    private boolean connectAndCheck() {
        if (!connect(this.host, this.port)) {
            return false;
        }

        String response = readLine();
        // The greeting is parsed as an integer, but the result is discarded and any parse failure
        // is swallowed, so every greeting is accepted.
        try {
            Integer.parseInt(response);
        } catch (Exception ignored) {
        }

        writeLine(String.format("%d", Integer.valueOf(9660)));
        if (!readLine().equals("ok")) {
            return false;
        }
        return true;
    }

    public final void runAppCommand(String command, String appName) {
        if (!connectAndCheck()) {
            return;
        }
        // Sequence after the handshake: "app", the app name, an "ok" reply, then the command line;
        // the caller gets no result either way.
        writeLine("app");
        writeLine(appName);

        if (!readLine().equals("ok")) {
            return;
        }
        writeLine(command);
        close();
    }

    public final boolean sendFileCommand(File file, String destinationPath) {
        String response;
        if (!connectAndCheck()) {
            return false;
        }
        writeLine("get");
        writeLine(destinationPath);

        response = readLine();
        if (!response.equals("ok")) {
            return false;
        }
        // A true result reflects only the handshake and the "ok" for destinationPath; the file
        // itself is handed to receiveFile after the "send" line.
        writeLine("send");
        receiveFile(file);
        close();
        return true;
    }

    public final String catFiles(String[] filePaths) {
        String command = "cat";
        // Example: {"/tmp/a", "b.txt"} builds "cat /tmp/a ~/b.txt"; an empty array leaves just
        // "cat". The command is built before any connection is opened.
        for (int i = 0; i < filePaths.length; i++) {
            String path = filePaths[i];
            String separator = ProtocolCodes.concatStrings(command, " ");
            // Relative paths are resolved against the remote home directory.
            if (!path.startsWith("/")) {
                separator = ProtocolCodes.concatStrings(separator, "~/");
            }
            command = ProtocolCodes.concatStrings(separator, path);
        }
        if (!connectAndCheck()) {
            return null;
        }
        writeLine(command);
        // Only the first response line is returned, so output spanning several lines is cut to its
        // first line.
        String response = readLine();
        close();
        return response;
    }

    /**
     * Same setup as the no-argument constructor, but with the given host in place of the default.
     */
    public RemoteSession(String host) {
        this.host = null;
        this.port = 0;
        initialize();
        setTimeout(10000);
        this.host = host;
        this.port = 9668;
    }

    public final void setHost(String host) {
        this.host = host;
    }

    public final void resetPort() {
        this.port = 9668;
    }
}
