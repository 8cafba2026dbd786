/*
 * Shared reconnection logic for the timing connections: subclasses override connectToServer and
 * disconnect, and call onConnectionDisconnect whenever their link ends or an attempt fails. Three
 * flags decide whether that report is ignored, reported as a failed first connection, or retried.
 * Retries run on one static scheduler thread shared by every instance. Subclasses must call
 * setHasConnected(true) on success, which also ends a reconnect cycle.
 */
package com.fentetor.racemonitor.networking.timing;

import android.util.Log;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class BaseConnection {

    /**
     * Static, so the scheduled retries of all connections queue on a single thread.
     */
    private static final ScheduledExecutorService mWorker = Executors.newSingleThreadScheduledExecutor();

    protected int mMaxReconnectionAttempts = 20;

    ConnectionListener mConnectionListener;
    protected Boolean hasConnected = false;
    protected Boolean isDisconnecting = false;
    protected Boolean isReconnecting = false;
    protected int reconnectionAttempts = 0;

    /**
     * A report that arrives before any success goes straight to connectingFailed and is never
     * retried.
     */
    protected void onConnectionDisconnect() {
        if (isDisconnecting) {
            //ignore if connection was ended by request
            return;
        }
        if (!hasConnected) {
            //connection attempt failed
            if(mConnectionListener != null) {
                mConnectionListener.connectingFailed();
            }
        }
        else {
            if (!isReconnecting) {
                //connection was established successfully, but dropped
                isReconnecting = true;
                // The drop itself does not count; the immediate attempt below is the first of the
                // cycle.
                reconnectionAttempts = 0;
                if(mConnectionListener != null) {
                    mConnectionListener.reconnecting();
                }
                connectToServer();
            }
            else {
                //attempt reconnection
                reconnectionAttempts++;
                Log.e(this.toString(), "reconnection attempts: " + reconnectionAttempts);
                // Example with the limit of 20: the drop triggers one immediate attempt, then
                // failures 1 to 19 each schedule another (1 s for the first five, 3 s after), so
                // 20 attempts over about 47 s before failure 20 gives up.
                if (reconnectionAttempts < mMaxReconnectionAttempts) {
                    int delay = 1;
                    if (reconnectionAttempts > 5) {
                        delay = 3;
                    }
                    final Runnable timeoutTask = new Runnable() {
                        @Override
                        public void run() {
                            // A disconnect requested while the attempt waited cancels it.
                            if (!isDisconnecting) {
                                connectToServer();
                            }
                        }
                    };
                    mWorker.schedule(timeoutTask, delay, TimeUnit.SECONDS);
                }
                else {
                    // Both subclasses' disconnect sets isDisconnecting, so close events that
                    // arrive later return early.
                    isReconnecting = false;
                    disconnect();
                    if (mConnectionListener != null) {
                        mConnectionListener.connectingFailed();
                    }
                }
            }
        }
    }

    /**
     * Does not reset reconnectionAttempts; that happens when the next drop starts a new cycle.
     */
    public void setHasConnected(Boolean hasConnected) {
        this.hasConnected = hasConnected;
        isReconnecting = false;
    }

    protected void disconnect() {

    }

    protected void connectToServer() {

    }

    public void setConnectionListener(ConnectionListener listener) {
        mConnectionListener = listener;
    }
}
