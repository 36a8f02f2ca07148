// Stand-in for the map tile hosts app.map.TileMapView downloads from (OpenStreetMap and the other
// layers of its URL_PATTERNS): serves the PNG tiles of a folder over HTTP on 127.0.0.1, as
// GET /<layer>/<z>/<x>/<y>.png from <folder>/<layer>/<z>/<x>/<y>.png, and 404 for a tile the
// folder lacks. A run fills the folder and points a layer at it, e.g.
// TileMapView.URL_PATTERNS[0] = "http://127.0.0.1:" + port + "/osm/%2$d/%3$d/%4$d.png".
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public final class MapTileServer implements Closeable {
	final File tileDir;
	final List<String> requests = new ArrayList<>();
	HttpServer http;

	public MapTileServer(File tileDir) {
		this.tileDir = tileDir;
	}

	/** Starts the server; port 0 picks a free port, which is returned. */
	public int start(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		http.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			synchronized (requests) {
				requests.add(path);
			}
			File tile = tileFor(path);
			// A tile missing from the folder gets 404 here, while OpenStreetMap renders any tile
			// in range on request.
			if (tile == null) {
				exchange.sendResponseHeaders(404, -1);
			} else {
				exchange.getResponseHeaders().set("Content-Type", "image/png");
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

	/** The request paths served so far, found or not. */
	public List<String> getRequests() {
		synchronized (requests) {
			return new ArrayList<>(requests);
		}
	}

	/** The tile file for a path /<layer>/<z>/<x>/<y>.png, or null when the folder lacks it. */
	File tileFor(String path) {
		if (!path.matches("(/[\\w-]+)*/\\d+/\\d+/\\d+\\.png")) return null;
		File tile = new File(tileDir, path.substring(1));
		return tile.isFile() ? tile : null;
	}

	@Override
	public void close() {
		if (http != null) http.stop(0);
	}
}
