/* Stand-in for the live timing server, for local runs and tests: see TimingServer. */
package localserver;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the live timing server, for local runs and tests. It serves the feed files
 * feedDir/feed-&lt;n&gt;.txt on 127.0.0.1:
 * <ul>
 * <li>TCP basePort: the hub. It greets with an empty line, repeated each second until the client
 * sends {@code $join,<n>,<token>} (any token is taken), then streams feed n; an unknown feed closes
 * the connection.</li>
 * <li>TCP basePort+n: feed n directly, with no $join.</li>
 * <li>wssPort: a WebSocket over TLS at /instance/&lt;n&gt;/&lt;token&gt; with the key store
 * feedDir/timing.p12 (password changeit); the feed goes out as text frames.</li>
 * </ul>
 * Each client first gets a snapshot (see {@link Feed}), then one line per tick (300 ms, or the
 * system property timing.pace in ms). A {@code $GET,<racer>} line or frame is answered with that
 * racer's laps so far as $RMHL records.
 */
public class TimingServer {

	private final Map<String, Feed> feeds = new TreeMap<String, Feed>();
	private final Set<java.io.Closeable> open = Collections.synchronizedSet(new HashSet<java.io.Closeable>());
	private final ScheduledExecutorService ticker = Executors.newSingleThreadScheduledExecutor(r -> daemon(r));

	public static TimingServer start(File feedDir, int basePort, int wssPort) {
		try {
			return new TimingServer(feedDir, basePort, wssPort);
		}
		catch (Exception e) {
			throw new IllegalStateException("timing server: " + e, e);
		}
	}

	private TimingServer(File feedDir, int basePort, int wssPort) throws Exception {
		int pace = Integer.getInteger("timing.pace", 300);
		InetAddress local = InetAddress.getByName("127.0.0.1");
		Pattern name = Pattern.compile("feed-(\\d+)\\.txt");
		for (File file : feedDir.listFiles()) {
			Matcher m = name.matcher(file.getName());
			if (m.matches()) {
				final Feed feed = new Feed(file, pace);
				feeds.put(m.group(1), feed);
				listen(new ServerSocket(basePort + Integer.parseInt(m.group(1)), 50, local), s -> serveTcp(s, feed));
			}
		}
		listen(new ServerSocket(basePort, 50, local), s -> serveTcp(s, null));
		listen(WebSocketFeed.serverSocket(new File(feedDir, "timing.p12"), wssPort, local), s -> new WebSocketFeed(s, feeds).run());
		ticker.scheduleAtFixedRate(() -> {
			for (Feed feed : feeds.values()) {
				feed.tick();
			}
		}, pace, pace, TimeUnit.MILLISECONDS);
	}

	public void stop() {
		ticker.shutdownNow();
		synchronized (open) {
			for (java.io.Closeable c : open) {
				try {
					c.close();
				}
				catch (IOException e) {
				}
			}
			open.clear();
		}
	}

	/** Closes every client's socket, as a dropped network would; the ports stay open. */
	public void dropClients() {
		synchronized (open) {
			for (java.io.Closeable c : open) {
				if (c instanceof Socket) {
					try {
						c.close();
					}
					catch (IOException e) {
					}
				}
			}
		}
	}

	/** How many clients are connected now. */
	public int clients() {
		int n = 0;
		synchronized (open) {
			for (java.io.Closeable c : open) {
				if (c instanceof Socket) {
					n++;
				}
			}
		}
		return n;
	}

	/** Arguments: [feedDir [basePort [wssPort]]], by default stubs/data 50000 50443. */
	public static void main(String[] args) throws Exception {
		File dir = new File(args.length > 0 ? args[0] : "stubs/data");
		int base = args.length > 1 ? Integer.parseInt(args[1]) : 50000;
		int wss = args.length > 2 ? Integer.parseInt(args[2]) : 50443;
		TimingServer server = start(dir, base, wss);
		System.out.println("timing server on 127.0.0.1: hub " + base + ", feeds " + server.feeds.keySet()
				+ " at " + base + "+n, wss " + wss + " /instance/<n>/<token>");
		Thread.currentThread().join();
	}

	interface Handler {
		void serve(Socket socket) throws Exception;
	}

	private static Thread daemon(Runnable r) {
		Thread t = new Thread(r, "timing-server");
		t.setDaemon(true);
		return t;
	}

	private void listen(final ServerSocket server, final Handler handler) {
		open.add(server);
		daemon(() -> {
			while (!server.isClosed()) {
				try {
					final Socket socket = server.accept();
					open.add(socket);
					daemon(() -> {
						try {
							handler.serve(socket);
						}
						catch (Exception e) {
						}
						finally {
							open.remove(socket);
							try {
								socket.close();
							}
							catch (IOException e) {
							}
						}
					}).start();
				}
				catch (IOException e) {
				}
			}
		}).start();
	}

	/** A TCP client: the hub when feed is null, else a direct feed. */
	private void serveTcp(Socket socket, Feed feed) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
		final OutputStream out = socket.getOutputStream();
		Feed.Client client = text -> {
			synchronized (out) {
				out.write(text.getBytes(StandardCharsets.UTF_8));
				out.flush();
			}
		};
		try {
			if (feed != null) {
				feed.attach(client);
			}
			else {
				// The app sends $join only after it has received a line.
				client.send("\n");
				socket.setSoTimeout(1000);
			}
			while (true) {
				String line;
				try {
					line = reader.readLine();
				}
				catch (SocketTimeoutException e) {
					client.send("\n");
					continue;
				}
				if (line == null) {
					return;
				}
				String[] f = Feed.fields(line);
				if (feed == null && f[0].equals("$join")) {
					feed = feeds.get(f.length > 1 ? f[1] : "");
					if (feed == null) {
						return;
					}
					socket.setSoTimeout(0);
					feed.attach(client);
				}
				else if (feed != null) {
					String answer = feed.answer(line);
					if (!answer.isEmpty()) {
						client.send(answer);
					}
				}
			}
		}
		finally {
			if (feed != null) {
				feed.detach(client);
			}
		}
	}
}
