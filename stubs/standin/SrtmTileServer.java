// Stand-in for the SRTM3 elevation servers the app downloads tiles from (SrtmTileReader): serves
// the zip tiles of a folder over HTTP (GET .../<name>.hgt.zip) and over the "xs:" line protocol of
// app.net.RemoteSession, both on 127.0.0.1.
//
// The xs: protocol as the server speaks it, one line each: server greeting "9660"; client "9660",
// server "ok"; client "get", client the remote path, server "ok" (or an error line when the tile
// is missing); client "send"; then the server sends the file length as a decimal line followed by
// the file's bytes, and closes.
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public final class SrtmTileServer implements Closeable {
	final File tileDir;
	final List<String> requests = new ArrayList<>();
	HttpServer http;
	ServerSocket xs;

	public SrtmTileServer(File tileDir) {
		this.tileDir = tileDir;
	}

	/** Starts the HTTP side; port 0 picks a free port. Tiles are at http://127.0.0.1:port/<any path>/<name>. */
	public int startHttp(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		http.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			record("http " + path);
			File tile = tileFor(path);
			if (tile == null) {
				exchange.sendResponseHeaders(404, -1);
			} else {
				exchange.sendResponseHeaders(200, tile.length());
				try (OutputStream out = exchange.getResponseBody()) {
					Files.copy(tile.toPath(), out);
				}
			}
			exchange.close();
		});
		http.start();
		return http.getAddress().getPort();
	}

	/** Starts the xs: side; the app always connects to port 9668. */
	public int startXs(int port) throws IOException {
		xs = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		Thread thread = new Thread(this::serveXs, "srtm-xs-standin");
		thread.setDaemon(true);
		thread.start();
		return xs.getLocalPort();
	}

	/** The requests served so far: "http <path>" or "xs <path>". */
	public List<String> getRequests() {
		synchronized (requests) {
			return new ArrayList<>(requests);
		}
	}

	void record(String request) {
		synchronized (requests) {
			requests.add(request);
		}
	}

	/** The tile named by the last part of the path, or null when the folder lacks it. */
	File tileFor(String path) {
		// Only the last path part is used, so any folder finds the tile; the real SRTM3 hosts keep
		// their tiles in per-region folders.
		String name = path.substring(path.lastIndexOf('/') + 1);
		if (name.isEmpty() || name.startsWith(".")) {
			return null;
		}
		File tile = new File(tileDir, name);
		return tile.isFile() ? tile : null;
	}

	void serveXs() {
		while (!xs.isClosed()) {
			try (Socket socket = xs.accept()) {
				socket.setSoTimeout(10000);
				InputStream in = new BufferedInputStream(socket.getInputStream());
				OutputStream out = socket.getOutputStream();
				writeLine(out, "9660");
				if (!"9660".equals(readLine(in))) {
					writeLine(out, "error: protocol");
					continue;
				}
				writeLine(out, "ok");
				if (!"get".equals(readLine(in))) {
					writeLine(out, "error: command");
					continue;
				}
				String path = readLine(in);
				record("xs " + path);
				File tile = path == null ? null : tileFor(path);
				if (tile == null) {
					writeLine(out, "error: not found");
					continue;
				}
				writeLine(out, "ok");
				if (!"send".equals(readLine(in))) {
					continue;
				}
				writeLine(out, Long.toString(tile.length()));
				Files.copy(tile.toPath(), out);
				out.flush();
			} catch (IOException e) {
				// closed, or the client went away
			}
		}
	}

	static void writeLine(OutputStream out, String line) throws IOException {
		out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
		out.flush();
	}

	static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		int b;
		while ((b = in.read()) != -1 && b != '\n') {
			if (b != '\r') {
				buffer.write(b);
			}
		}
		if (b == -1 && buffer.size() == 0) {
			return null;
		}
		return buffer.toString("UTF-8");
	}

	@Override
	public void close() throws IOException {
		if (http != null) {
			http.stop(0);
		}
		if (xs != null) {
			xs.close();
		}
	}
}
