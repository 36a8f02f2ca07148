/*
 * Builds a multipart/form-data POST to the uploads endpoint under StravaCallback.baseUrl and
 * streams it straight to the connection. The constructor opens the connection and its output
 * stream, so parts are written in call order as addFormField and addFilePart run, and finish must
 * come last to close the body and read the reply. All parts share one boundary string made from
 * the current time.
 */
package app.net;

import androidx.fragment.app.TextJoins;

import app.util.ProtocolCodes;

import strava.StravaCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class StravaUploader {
    private String boundary;
    private HttpURLConnection connection;
    private OutputStream output;

    public StravaUploader(String authorization) throws IOException {
        // Example: a clock reading of 12345 gives the boundary ===12345===, which the Content-Type
        // header and every part delimiter reuse.
        this.boundary = ProtocolCodes.startBuilder("===").append(System.currentTimeMillis()).append("===").toString();
        this.connection = (HttpURLConnection) new URL(StravaCallback.baseUrl + "/api/v3/uploads").openConnection();
        this.connection.setRequestMethod("POST");
        this.connection.setUseCaches(false);
        this.connection.setDoOutput(true);
        this.connection.setDoInput(true);
        // A null authorization just leaves the header out.
        if (authorization != null) {
            this.connection.setRequestProperty("Authorization", authorization);
        }
        this.connection.setRequestProperty("Content-Type", ProtocolCodes.startBuilder("multipart/form-data; boundary=").append(this.boundary).toString());
        this.connection.setRequestProperty("User-Agent", "uploader.example");
        // getOutputStream connects, so every request property must be set above this line;
        // HttpURLConnection rejects setRequestProperty once connected.
        this.output = this.connection.getOutputStream();
    }

    public final void addFormField(String key, String value) throws IOException {
        // Each part opens with --boundary, then its headers, then an empty line before the value;
        // writeLine ends the value with CRLF.
        writeLine(ProtocolCodes.startBuilder("--").append(this.boundary).toString());
        writeLine(TextJoins.join("Content-Disposition: form-data; name=\"", key, "\""));
        writeLine("Content-Type: text/plain; charset=UTF-8");
        writeLine("");
        writeLine(value);
        this.output.flush();
    }

    public final void addFilePart(File file) throws IOException {
        String fileName = file.getName();
        writeLine(ProtocolCodes.startBuilder("--").append(this.boundary).toString());
        writeLine("Content-Disposition: form-data; name=\"file\"; filename=\"" + fileName + "\"");
        writeLine("Content-Type: application/octet-stream");
        writeLine("Content-Transfer-Encoding: binary");
        writeLine("");
        this.output.flush();

        // The file bytes are copied in 4096-byte chunks until read returns -1; an empty file
        // writes its part headers only.
        FileInputStream inputStream = new FileInputStream(file);
        byte[] buffer = new byte[4096];
        while (true) {
            int read = inputStream.read(buffer);
            if (read == -1) {
                break;
            }
            this.output.write(buffer, 0, read);
        }
        inputStream.close();
        this.output.flush();
    }

    // Closes the multipart body and returns the server response, or null if none was read.
    public final String finish() {
        StringBuilder csv = new StringBuilder();
        try {
            // The empty line supplies the CRLF that must precede the closing delimiter
            // "--boundary--" when the body ends with raw file bytes.
            writeLine("");
            this.output.flush();
            writeLine("--" + this.boundary + "--");
            this.output.close();

            // Status codes of 400 and above read the error stream instead, so a failed upload
            // still returns the server's message text.
            InputStream responseStream = this.connection.getResponseCode() < 400 ? this.connection.getInputStream() : this.connection.getErrorStream();
            char[] charBuffer = new char[1024];
            InputStreamReader reader = new InputStreamReader(responseStream);
            while (true) {
                int read = reader.read(charBuffer, 0, 1024);
                if (read == -1) {
                    break;
                }
                csv.append(charBuffer, 0, read);
            }
            reader.close();
            this.connection.disconnect();
        } catch (Exception ignored) {
        }
        return csv.length() == 0 ? null : csv.toString();
    }

    /**
     * Encodes with the platform default charset and ends every line with CRLF, the line ending
     * multipart bodies use.
     */
    final void writeLine(String line) throws IOException {
        this.output.write((line + "\r\n").getBytes());
    }
}
