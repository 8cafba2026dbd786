package com.fentetor.racemonitor;

import java.io.File;

import localserver.ApiServer;
import localserver.TimingServer;

/**
 * Starts the local API and timing servers once per JVM and points the app at them. System properties
 * mark them started, since each Robolectric sandbox loads this class anew.
 */
public class Servers {
	public static void start() throws Exception {
		if (System.getProperty("racemonitor.apiHost") == null) {
			ApiServer api = ApiServer.start(0, new File("stubs/data/api-data.json"));
			System.setProperty("racemonitor.apiHost", "http://127.0.0.1:" + api.getPort());
		}
	}

	/** The timing server listens on the fixed ports the app's data names: 50000, 50000+n, 50443. */
	public static void startTiming() throws Exception {
		if (System.getProperty("javax.net.ssl.trustStore") == null) {
			System.setProperty("javax.net.ssl.trustStore", "stubs/data/timing.p12");
			System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
			System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
			try {
				TimingServer.start(new File("stubs/data"), 50000, 50443);
			} catch (IllegalStateException e) {
				// Robolectric restores system properties after each test: the ports are this run's already.
				if (!(e.getCause() instanceof java.net.BindException)) {
					throw e;
				}
			}
		}
	}
}
