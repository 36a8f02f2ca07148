// Stand-in for the live-tracking server the app reaches at server_host:8888 (TrackingSendTask):
// a TCP server on 127.0.0.1 that records each message, one per connection, and answers "ok".
package standin;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class LiveTrackingServer implements Closeable {
	final ServerSocket server;
	final List<String> messages = new ArrayList<>();

	/** Port 0 picks a free port. */
	public LiveTrackingServer(int port) throws IOException {
		server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		Thread thread = new Thread(this::serve, "live-tracking-standin");
		thread.setDaemon(true);
		thread.start();
	}

	public int getPort() {
		return server.getLocalPort();
	}

	/** The messages received so far, in order. */
	public List<String> getMessages() {
		synchronized (messages) {
			return new ArrayList<>(messages);
		}
	}

	/** Waits until at least count messages have come, or the timeout; returns them. */
	public List<String> awaitMessages(int count, long timeoutMillis) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMillis;
		synchronized (messages) {
			while (messages.size() < count && System.currentTimeMillis() < end) {
				messages.wait(Math.max(1, end - System.currentTimeMillis()));
			}
			return new ArrayList<>(messages);
		}
	}

	void serve() {
		while (!server.isClosed()) {
			try (Socket socket = server.accept()) {
				String message = readMessage(socket);
				if (message == null) {
					continue;
				}
				synchronized (messages) {
					messages.add(message);
					messages.notifyAll();
				}
				OutputStream out = socket.getOutputStream();
				out.write("ok\n".getBytes(StandardCharsets.UTF_8));
				out.flush();
			} catch (IOException e) {
				// closed, or the client went away
			}
		}
	}

	/** One message: up to a line end, or what came before the client paused for 300 ms. */
	static String readMessage(Socket socket) throws IOException {
		socket.setSoTimeout(5000);
		InputStream in = socket.getInputStream();
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		while (true) {
			int b;
			try {
				b = in.read();
			} catch (SocketTimeoutException e) {
				break;
			}
			if (b == -1 || b == '\n') {
				break;
			}
			buffer.write(b);
			socket.setSoTimeout(300);
		}
		if (buffer.size() == 0) {
			return null;
		}
		return buffer.toString("UTF-8").replace("\r", "");
	}

	@Override
	public void close() throws IOException {
		server.close();
	}
}
