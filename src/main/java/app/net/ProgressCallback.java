/*
 * Talks a line-based protocol over one TCP socket: connect opens it with the configured timeout
 * for both connecting and reading, writeLine and readLine exchange UTF-8 text, and sendFile and
 * receiveFile move a file framed by a preceding size line. Socket and streams are set together and
 * all cleared by close, after which readLine returns "" and writeLine false. error keeps the text
 * of the last failure.
 */
package app.net;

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

/**
 * Client of the line protocol: UTF-8 lines ending in a newline over one socket. A file goes either
 * way as a line with its size in bytes, then the bytes: receiveFile takes the one the server sends
 * on "send", sendFile sends one. While it does so it reports to the overridable onTotalBytes/onTotalSize (size), onProgress and
 * onStepProgress (bytes so far, size) and onBytesRead (bytes so far). readLine gives "" when
 * nothing can be read.
 */
public class ProgressCallback {

    Socket socket;

    InputStream input;

    OutputStream output;

    /**
     * Milliseconds; it must be set before connect, which applies it to the connect attempt and to
     * each blocking read.
     */
    int timeout = 10000;

    String error = "";

    public ProgressCallback() {
    }

    public final void initialize() {
        close();
        this.error = "";
    }

    public final void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public final String getError() {
        return this.error;
    }

    public final boolean connect(String host, int port) {
        close();
        try {
            Socket s = new Socket();
            s.connect(new InetSocketAddress(host, port), this.timeout);
            s.setSoTimeout(this.timeout);
            this.socket = s;
            // Buffered because readLine pulls one byte at a time; the output stays unbuffered and
            // writeLine flushes anyway.
            this.input = new BufferedInputStream(s.getInputStream());
            this.output = s.getOutputStream();
            return true;
        } catch (Exception e) {
            this.error = e.toString();
            close();
            return false;
        }
    }

    public final String readLine() {
        if (this.input == null) return "";
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        try {
            int c;
            // Stops at a newline or at end of stream, so a closed connection yields whatever
            // partial line was read, possibly "". Carriage returns are dropped, so CRLF and LF
            // lines read the same.
            while ((c = this.input.read()) != -1 && c != '\n') {
                if (c != '\r') line.write(c);
            }
            // Bytes are collected first and decoded at the end so a multi-byte UTF-8 character is
            // never split.
            return line.toString("UTF-8");
        } catch (IOException e) {
            this.error = e.toString();
            return "";
        }
    }

    public final String readResponse() {
        return readLine();
    }

    public final boolean writeLine(String line) {
        if (this.output == null) return false;
        try {
            this.output.write((line + "\n").getBytes("UTF-8"));
            this.output.flush();
            return true;
        } catch (IOException e) {
            this.error = e.toString();
            return false;
        }
    }

    public final boolean send(String line) {
        return writeLine(line);
    }

    /** Sends the file: a size line, then its bytes. */
    public final boolean sendFile(File file) {
        int size = (int) file.length();
        // A false here also covers an unconnected instance, since writeLine checks output before
        // the file is opened.
        if (!writeLine(String.valueOf(size))) return false;
        onTotalBytes(size);
        onTotalSize(size);
        byte[] buffer = new byte[8192];
        int done = 0;
        try {
            InputStream in = new FileInputStream(file);
            try {
                int n;
                while ((n = in.read(buffer)) != -1) {
                    this.output.write(buffer, 0, n);
                    done += n;
                    // With full 8192-byte reads, a 20000-byte file reports 8192, 16384 and 20000.
                    onProgress(done, size);
                    onStepProgress(done, size);
                    onBytesRead(done);
                }
                this.output.flush();
            } finally {
                in.close();
            }
        } catch (IOException e) {
            this.error = e.toString();
            return false;
        }
        return true;
    }

    /** Receives the file the server sends: a size line, then that many bytes. */
    public final boolean receiveFile(File file) {
        int size;
        try {
            // An empty or non-numeric line fails parsing and lands in the catch; readLine also
            // gives "" on a dropped connection or with no socket.
            size = Integer.parseInt(readLine().trim());
        } catch (NumberFormatException e) {
            this.error = "no file size";
            return false;
        }
        onTotalBytes(size);
        onTotalSize(size);
        byte[] buffer = new byte[8192];
        int done = 0;
        try {
            OutputStream out = new FileOutputStream(file);
            try {
                while (done < size) {
                    // Never asks for more than the bytes still owed, so whatever the server sends
                    // after the file stays in the stream for the next readLine.
                    int n = this.input.read(buffer, 0, Math.min(buffer.length, size - done));
                    if (n == -1) break;
                    out.write(buffer, 0, n);
                    done += n;
                    onProgress(done, size);
                    onStepProgress(done, size);
                    onBytesRead(done);
                }
            } finally {
                out.close();
            }
        } catch (IOException e) {
            this.error = e.toString();
            return false;
        }
        // Reached when the stream ended early; the partial file is left on disk.
        if (done < size) this.error = "file incomplete";
        return done == size;
    }

    public final void close() {
        try {
            // Closing the socket also closes the streams taken from it; an exception is ignored
            // because the fields are reset regardless.
            if (this.socket != null) this.socket.close();
        } catch (IOException e) {
        }
        this.socket = null;
        this.input = null;
        this.output = null;
    }

    public final void disconnect() {
        close();
    }

    public void onTotalBytes(int total) {
    }

    public void onTotalSize(int total) {
    }

    public void onProgress(int position, int total) {
    }

    public void onStepProgress(int position, int total) {
    }

    public void onBytesRead(int bytes) {
    }
}
