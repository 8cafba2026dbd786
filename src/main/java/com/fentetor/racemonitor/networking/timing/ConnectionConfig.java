/*
 * Holds the settings a timing connection reads: socket host and port, websocket host, instance,
 * token and text decoding.
 */
package com.fentetor.racemonitor.networking.timing;

public class ConnectionConfig {
    public static final int DECODING_LATIN1 = 0;
    public static final int DECODING_UTF8 = 1;

    public String host;
    public int port;
    public String instance;
    public String liveTimingToken;
    public String websocketHost;
    public int decoding;
    public int raceID;
}
