package com.fentetor.racemonitor;

import java.io.File;

import localserver.ApiServer;
import localserver.TimingServer;

/**
 * Starts the local API and timing servers once per JVM and points the app at them. System properties
 * mark them started, since each Robolectric sandbox loads this class anew.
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
}
