/*
 * Common operations of the socket and websocket timing connections: connect with a config,
 * disconnect, listen, request history.
 */
package com.fentetor.racemonitor.networking.timing;

public interface TimingConnection {

    void connect(ConnectionConfig config);
    void disconnect();
    void setConnectionListener(ConnectionListener connectionListener);
    void loadHistoricalTimes(String token);
}
