/*
 * Websocket timing connection built on AsyncHttpClient: connectToServer opens a wss URI made from
 * the config, and the library calls back with the socket or an error. Text frames go straight to
 * the listener, while the closed callback and handshake failures during a reconnect cycle feed
 * BaseConnection's retry logic, here limited to 5 attempts. A failed or timed-out first connection
 * reports protocolFailed instead. An 8-second check on a separate static scheduler catches
 * attempts that never complete.
 */
package com.fentetor.racemonitor.networking.timing;

import android.util.Log;

import com.koushikdutta.async.callback.CompletedCallback;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.WebSocket;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class WebsocketConnection extends BaseConnection implements TimingConnection {

    /**
     * Static, so the timeout checks of all instances share one thread.
     */
    private static final ScheduledExecutorService mTimeoutWorker = Executors.newSingleThreadScheduledExecutor();
    {
        // set the inherited limit so the reconnection logic in BaseConnection uses it
        mMaxReconnectionAttempts = 5;
    }
    private WebSocket mWebSocket = null;
    private ConnectionConfig mConfig;
    /**
     * Set once the timeout is scheduled and not cleared in this class, so only the first
     * connectToServer on an instance gets the 8-second check.
     */
    private Boolean mIsAwaitingTimeout = false;

    @Override
    public void connect(ConnectionConfig config) {
        isDisconnecting = false;
        mConfig = config;
        connectToServer();
    }

    @Override
    protected void connectToServer() {
        String uri = "wss://" + mConfig.websocketHost + "/instance/" + mConfig.instance + "/" + mConfig.liveTimingToken;

        AsyncHttpClient.getDefaultInstance().websocket(uri, "something", new AsyncHttpClient.WebSocketConnectCallback() {
            @Override
            public void onCompleted(Exception ex, WebSocket webSocket) {
                // A failed handshake during a reconnect cycle counts as a failed attempt. Otherwise
                // it reports protocolFailed, and the caller falls back to a socket.
                if (ex != null) {
                    Log.e("websocketConnection", "connection failed - " + ex.toString());
                    if (isReconnecting) {
                        onConnectionDisconnect();
                        return;
                    }
                    // Keeps the 8 s timeout from reporting protocolFailed a second time.
                    isDisconnecting = true;
                    mConnectionListener.protocolFailed();
                    return;
                }
                mWebSocket = webSocket;
                setHasConnected(true);
                // Always passes false, even when this success ends a reconnect cycle.
                mConnectionListener.connected(false);
                mWebSocket.setStringCallback(new WebSocket.StringCallback() {
                    @Override
                    public void onStringAvailable(String s) {
                        mConnectionListener.receivedData(s);
                    }
                });

                // Fires for both dropped and requested closes; onConnectionDisconnect ignores the
                // requested ones through isDisconnecting.
                mWebSocket.setClosedCallback(new CompletedCallback() {
                    @Override
                    public void onCompleted(Exception e) {
                        Log.e("websocketConnection", String.format("Disconnected!  closedCallback"));
                        onConnectionDisconnect();
                    }
                });
            }
        });

        if (!mIsAwaitingTimeout) {
            final Runnable timeoutTask = new Runnable() {
                @Override
                public void run() {
                    // hasConnected stays true once any connection has succeeded, so the check can
                    // only act on an instance's first attempt.
                    if (!hasConnected && !isDisconnecting) {
                        Log.e("websocketConnection", "connection attempt timed out");
                        try {
                            isDisconnecting = true;
                            if (mWebSocket != null) {
                                mWebSocket.close();
                                mWebSocket = null;
                            }
                        } catch (Exception ex) {
                        }
                        mConnectionListener.protocolFailed();
                    }
                }
            };
            mTimeoutWorker.schedule(timeoutTask, 8, TimeUnit.SECONDS);
            mIsAwaitingTimeout = true;
        }
    }

    @Override
    public void disconnect() {
        try {
            // Set before closing, so the closed callback does not start a reconnect.
            isDisconnecting = true;
            if (mWebSocket != null) {
                mWebSocket.close();
                mWebSocket = null;
            }
        }
        catch(Exception e) {
        }
    }

    @Override
    public void setConnectionListener(ConnectionListener connectionListener) {
        mConnectionListener = connectionListener;
    }

    @Override
    public void loadHistoricalTimes(String token) {
        String message = "$GET," + token;
        // Dropped without notice while no socket is open.
        if (mWebSocket != null) {
            mWebSocket.send(message);
        }
    }
}
