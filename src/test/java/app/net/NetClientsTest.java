/*
 * Runs the HTTP downloader against a JDK HttpServer, and the line-based ProgressCallback client
 * against a raw socket peer, both on free loopback ports. The first test covers a download with
 * progress, a line listing, a 404 and a redirect that is not followed. In the second, peer and
 * client take turns line by line, then pass a file whose length comes first.
 */
package app.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The HTTP downloader and the line-protocol client against servers on 127.0.0.1. */
public class NetClientsTest {

	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void httpDownloaderFetchesReadsAndReportsFailures() throws Exception {
		// Port 0 lets the system pick a free port, which base reads back once the server has
		// started.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			String path = ex.getRequestURI().getPath();
			// Routes: /list answers two lines, /missing answers 404, /moved answers 302 with a
			// Location header, and any other path gets 3000 zero bytes.
			byte[] body = path.equals("/list") ? "alice\nbob\n".getBytes() : new byte[3000];
			int code = path.equals("/missing") ? 404 : 200;
			if (path.equals("/moved")) {
				ex.getResponseHeaders().add("Location", "https://tiles.example/1/2/3.png");
				code = 302;
			}
			// A length of -1 tells HttpServer there is no body, which the 404 and 302 answers
			// need.
			ex.sendResponseHeaders(code, code == 200 ? body.length : -1);
			if (code == 200) try (OutputStream o = ex.getResponseBody()) { o.write(body); }
			ex.close();
		});
		server.start();
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		try {
			// A one-element array lets the anonymous subclass store the last progress value.
			int[] kb = {-1};
			HttpDownloader tile = new HttpDownloader(base + "/tile.png", 2000) {
				@Override public void onProgress(int kbytes) { kb[0] = kbytes; }
			};
			tile.setUserAgent("sTracks");
			File f = tmp.newFile("tile.png");
			assertTrue(tile.downloadTo(f));
			assertEquals(3000, f.length());
			// The last progress reported is 2, which is 3000 bytes counted in whole kilobytes
			// (3000 / 1024 rounded down).
			assertEquals(2, kb[0]);

			assertArrayEquals(new String[] {"alice", "bob"}, new HttpDownloader(base + "/list").readLines());

			HttpDownloader missing = new HttpDownloader(base + "/missing", 2000);
			File m = new File(tmp.getRoot(), "missing.png");
			assertFalse(missing.downloadTo(m));
			// A failed download must leave no file behind.
			assertFalse(m.exists());
			assertTrue(missing.getError(), missing.getError().startsWith("HTTP 404"));
			assertNull(new HttpDownloader(base + "/missing").readLines());

			HttpDownloader moved = new HttpDownloader(base + "/moved", 2000);
			// The redirect is not followed: execute fails and reports the Location target instead.
			assertFalse(moved.execute());
			assertEquals("https://tiles.example/1/2/3.png", moved.getRedirectUrl());
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void progressCallbackTalksLinesAndReceivesAFile() throws Exception {
		ServerSocket listen = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
		String[] heard = new String[2];
		Thread peer = new Thread(() -> {
			try (Socket s = listen.accept()) {
				OutputStream out = s.getOutputStream();
				BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
				// The greeting ends in \r\n; the client is expected to return it without the
				// carriage return.
				out.write("1\r\n".getBytes());
				heard[0] = in.readLine();
				heard[1] = in.readLine();
				out.write("ok\n6\nN49E00".getBytes());
				out.flush();
			} catch (Exception e) {
				heard[1] = e.toString();
			}
		});
		peer.start();
		int[] seen = new int[3];
		ProgressCallback c = new ProgressCallback() {
			@Override public void onTotalBytes(int total) { seen[0] = total; }
			@Override public void onProgress(int position, int total) { seen[1] = position; }
			@Override public void onBytesRead(int bytes) { seen[2] = bytes; }
		};
		c.setTimeout(3000);
		assertTrue(c.connect("127.0.0.1", listen.getLocalPort()));
		assertEquals("1", c.readLine());
		c.writeLine("9660");
		c.send("get /srtm/N49E006.hgt.zip");
		assertEquals("ok", c.readResponse());
		File zip = tmp.newFile("N49E006.hgt.zip");
		assertTrue(c.receiveFile(zip));
		assertEquals("N49E00", new String(Files.readAllBytes(zip.toPath())));
		assertArrayEquals(new int[] {6, 6, 6}, seen);
		peer.join(3000);
		// By now the peer has closed its socket, and readLine is expected to give an empty string
		// at end of stream.
		assertEquals("", c.readLine());
		c.close();
		listen.close();
		assertArrayEquals(new String[] {"9660", "get /srtm/N49E006.hgt.zip"}, heard);
		// The listening socket is closed, so a fresh client must fail to connect.
		assertFalse(new ProgressCallback().connect("127.0.0.1", listen.getLocalPort()));
	}
}
