/* Stand-in for the live timing server, for local runs and tests: see TimingServer. */
package localserver;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * One client of the timing server's WebSocket (RFC 6455) over TLS: the handshake for
 * /instance/&lt;n&gt;/&lt;token&gt; (no extensions; the first offered subprotocol is echoed), then
 * the feed as unmasked text frames, and $GET text frames from the client answered in one frame.
 */
final class WebSocketFeed implements Feed.Client {

	private static final String GUID = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11";
	private static final Pattern PATH = Pattern.compile("/instance/([^/]+)/[^/ ]*");

	private final Socket socket;
	private final Map<String, Feed> feeds;
	private OutputStream out;

	/** A TLS server socket with the key in the PKCS12 file (password changeit). */
	static ServerSocket serverSocket(File keyStore, int port, InetAddress address) throws Exception {
		char[] password = "changeit".toCharArray();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keyStore)) {
			ks.load(in, password);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, password);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(kmf.getKeyManagers(), null, null);
		return context.getServerSocketFactory().createServerSocket(port, 50, address);
	}

	WebSocketFeed(Socket socket, Map<String, Feed> feeds) {
		this.socket = socket;
		this.feeds = feeds;
	}

	void run() throws Exception {
		DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
		out = socket.getOutputStream();
		String request = readLine(in);
		Map<String, String> headers = new HashMap<String, String>();
		for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
			int colon = line.indexOf(':');
			if (colon > 0) {
				headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
			}
		}
		String[] parts = request.split(" ");
		Matcher m = PATH.matcher(parts.length > 1 ? parts[1] : "");
		Feed feed = m.matches() ? feeds.get(m.group(1)) : null;
		String key = headers.get("sec-websocket-key");
		// Only the path and the Sec-WebSocket-Key are checked here; RFC 6455 also has a server
		// refuse a request that is not a GET or lacks the Upgrade, Connection or
		// Sec-WebSocket-Version 13 headers.
		if (feed == null || key == null) {
			out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
			return;
		}
		String accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1")
				.digest((key + GUID).getBytes(StandardCharsets.ISO_8859_1)));
		String protocol = headers.get("sec-websocket-protocol");
		out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\nSec-WebSocket-Accept: " + accept
				+ (protocol == null ? "" : "\r\nSec-WebSocket-Protocol: " + protocol.split(",")[0].trim())
				+ "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
		out.flush();
		feed.attach(this);
		try {
			ByteArrayOutputStream message = new ByteArrayOutputStream();
			while (true) {
				int b0 = in.readUnsignedByte();
				int b1 = in.readUnsignedByte();
				long length = b1 & 0x7f;
				if (length == 126) {
					length = in.readUnsignedShort();
				}
				else if (length == 127) {
					length = in.readLong();
				}
				byte[] mask = new byte[4];
				// A frame without the mask bit is read as it stands, with an all-zero mask; RFC
				// 6455 instead requires a server to close the connection when a client frame
				// arrives unmasked.
				if ((b1 & 0x80) != 0) {
					in.readFully(mask);
				}
				byte[] payload = new byte[(int) length];
				in.readFully(payload);
				for (int i = 0; i < payload.length; i++) {
					payload[i] ^= mask[i % 4];
				}
				int opcode = b0 & 0x0f;
				if (opcode == 0x8) {
					frame(0x8, payload);
					return;
				}
				if (opcode == 0x9) {
					frame(0xA, payload);
				}
				else if (opcode == 0x1 || opcode == 0x0) {
					message.write(payload);
					if ((b0 & 0x80) != 0) {
						String answer = feed.answer(message.toString("UTF-8"));
						message.reset();
						if (!answer.isEmpty()) {
							send(answer);
						}
					}
				}
			}
		}
		finally {
			feed.detach(this);
		}
	}

	@Override
	public void send(String text) throws IOException {
		frame(0x1, text.getBytes(StandardCharsets.UTF_8));
	}

	private synchronized void frame(int opcode, byte[] payload) throws IOException {
		ByteArrayOutputStream frame = new ByteArrayOutputStream();
		frame.write(0x80 | opcode);
		if (payload.length < 126) {
			frame.write(payload.length);
		}
		else if (payload.length < 65536) {
			frame.write(126);
			frame.write(payload.length >> 8);
			frame.write(payload.length);
		}
		else {
			frame.write(127);
			for (int shift = 56; shift >= 0; shift -= 8) {
				frame.write((int) ((long) payload.length >> shift));
			}
		}
		frame.write(payload);
		out.write(frame.toByteArray());
		out.flush();
	}

	private static String readLine(InputStream in) throws IOException {
		StringBuilder line = new StringBuilder();
		for (int c = in.read(); c != '\n'; c = in.read()) {
			if (c < 0) {
				throw new IOException("closed");
			}
			if (c != '\r') {
				line.append((char) c);
			}
		}
		return line.toString();
	}
}
