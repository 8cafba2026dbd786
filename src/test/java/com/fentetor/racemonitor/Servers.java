package com.fentetor.racemonitor;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

import localserver.ApiServer;
import localserver.TimingServer;

/**
 * Starts the local API and timing servers and points the app at them. Robolectric restores system
 * properties after each test, so each test gets an API server of its own, with fresh device state.
 */
public class Servers {
	/** The timing server this sandbox started. */
	public static TimingServer timing;

	public static void start() throws Exception {
		if (System.getProperty("racemonitor.apiHost") == null) {
			ApiServer api = ApiServer.start(0, new File("stubs/data/api-data.json"));
			System.setProperty("racemonitor.apiHost", "http://127.0.0.1:" + api.getPort());
		}
	}

	/**
	 * The timing server listens on the fixed ports the app's data names: 50000, 50000+n, 50443. Robolectric
	 * restores system properties after each test, so its threads tell whether this JVM runs it; while
	 * another run holds the ports, this waits for them.
	 */
	public static void startTiming() throws Exception {
		System.setProperty("javax.net.ssl.trustStore", "stubs/data/timing.p12");
		System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
		System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
		for (int i = 0; Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("timing-server")); i++) {
			try {
				timing = TimingServer.start(new File("stubs/data"), 50000, 50443);
			} catch (IllegalStateException e) {
				if (i == 120) {
					throw e;
				}
				Thread.sleep(1000);
			}
		}
	}

	/** A port on this machine where no server listens, as when the network or a host is down. */
	public static int closedPort() throws IOException {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	/** Posts a form to the API server as the app does, for a test to act as another device or read the server's state. */
	public static JSONObject post(String path, String form) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("racemonitor.apiHost") + path).openConnection();
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) {
				out.write(form.getBytes(StandardCharsets.UTF_8));
			}
			return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
