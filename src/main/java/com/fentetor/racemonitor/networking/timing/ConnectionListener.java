/*
 * Callbacks through which a timing connection reports state changes and each piece of received
 * text.
 */
package com.fentetor.racemonitor.networking.timing;

public interface ConnectionListener {

    void reconnecting();
    void connected(Boolean isReconnect);
    void disconnected();
    void connectingFailed();
    void protocolFailed();
    void receivedData(String text);
}
