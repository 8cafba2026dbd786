/*
 * Plain TCP timing connection: each connectToServer starts a new thread running a SocketRunnable,
 * which connects, reports connected, then reads lines and hands each one to the listener. Outgoing
 * requests are queued in a synchronized list from any thread and written by the reader thread
 * after each line it receives. Every way the read loop ends goes through onConnectionDisconnect,
 * so BaseConnection decides between ignoring, failing and reconnecting.
 */
package com.fentetor.racemonitor.networking.timing;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SocketConnection extends BaseConnection implements TimingConnection {

    private SocketRunnable mSocketRunnable;
    private Thread mThread;
    /**
     * Keeps the read loop running; SocketRunnable.disconnect clears it.
     */
    private Boolean mConnected;
    private ConnectionConfig mConfig;

    public class SocketRunnable implements Runnable {
        private PrintWriter writer;
        private Socket mClientSocket;

        List<String> messages = Collections.synchronizedList(new ArrayList<String>());

        @Override
        public void run() {

            try {
                InetAddress serverAdress = InetAddress.getByName(mConfig.host);
                mClientSocket = new Socket();

                // A blocking readLine then throws SocketTimeoutException after 20 s without data,
                // which the loop treats as a dropped link.
                mClientSocket.setSoTimeout(20000);

                // Waits at most 5 s for the TCP connect; a timeout lands in the outer catch and is
                // reported as a disconnect.
                mClientSocket.connect(new InetSocketAddress(serverAdress, mConfig.port), 5000);
                while (!mClientSocket.isConnected())
                {
                    Thread.sleep(500);
                }

                // Called before setHasConnected clears isReconnecting, so the listener can tell a
                // reconnect from a first connection.
                mConnectionListener.connected(isReconnecting);
                mConnected = true;
                setHasConnected(true);

                BufferedReader reader;
                // Any decoding value other than DECODING_UTF8 reads as ISO-8859-1.
                if (mConfig.decoding == ConnectionConfig.DECODING_UTF8) {
                    reader = new BufferedReader(new InputStreamReader(mClientSocket.getInputStream(), Charset.forName("UTF8")));
                }
                else {
                    reader = new BufferedReader(new InputStreamReader(mClientSocket.getInputStream(), Charset.forName("ISO-8859-1")));
                }
                writer = new PrintWriter(new BufferedWriter(new OutputStreamWriter(mClientSocket.getOutputStream())), true);

                // The join request goes into the queue, so like every request it is written only
                // once the server has sent a line.
                if (mConfig.instance != null && !mConfig.instance.equals("")) {
                    sendMessage("$join," + mConfig.instance + "," + mConfig.liveTimingToken);
                }

                int emptyDataCounter = 0;

                while(mConnected)
                {
                    try {
                        StringBuilder completeMessage = new StringBuilder();
                        String newLine;
                        // Each line, with its newline restored, is delivered on its own, and the
                        // queue is drained after every line.
                        while ((newLine = reader.readLine()) != null) {
                            emptyDataCounter = 0;
                            completeMessage.append(newLine + "\n");

                            String messageString = completeMessage.toString();

                            mConnectionListener.receivedData(messageString);
                            completeMessage = new StringBuilder();
                            while (messages.size() > 0) {
                                String request = messages.remove(0);

                                writer.println(request);
                                writer.flush();
                            }
                        }

                        // Reached when readLine returns null at end of stream; later calls keep
                        // returning null, so ten passes 500 ms apart give about 5 s before the
                        // link is declared dropped.
                        emptyDataCounter++;
                        if (emptyDataCounter >= 10) {
                            throw new InterruptedIOException();
                        }
                        Thread.sleep(500);
                    }
                    catch (InterruptedIOException iException) {
                        // After a requested disconnect mConnected is false, so the exception is
                        // ignored, the outer loop ends and the final onConnectionDisconnect
                        // returns early on isDisconnecting.
                        if (mConnected) {
                            onConnectionDisconnect();
                            return;
                        }
                    }
                    catch(SocketException sException) {
                        if (mConnected) {
                            onConnectionDisconnect();
                            return;
                        }
                    }
                    catch(Exception e) {
                        onConnectionDisconnect();
                        return;
                    }

                }
                onConnectionDisconnect();
            }
            catch(SocketTimeoutException e) {
                onConnectionDisconnect();
            }
            catch(Exception ex) {
                onConnectionDisconnect();
            }
        }

        /**
         * Closing the socket unblocks a pending readLine; any exception, including one from a
         * socket not yet created, is ignored.
         */
        public void disconnect() {
            mConnected = false;
            try {
                mClientSocket.close();
            }
            catch(Exception e) {
            }
        }

        public void sendMessage(String message) {
            messages.add(message);
        }
    }

    @Override
    public void connect(ConnectionConfig config) {
        // Cleared so an earlier disconnect() does not suppress reconnection.
        isDisconnecting = false;
        mConfig = config;
        connectToServer();
    }

    @Override
    protected void connectToServer() {
        // Interrupts the previous thread and closes its socket before a fresh runnable starts on a
        // new thread.
        if(mThread != null) {
            mThread.interrupt();
            mThread = null;
        }

        if (mSocketRunnable != null) {
            mSocketRunnable.disconnect();
            mSocketRunnable = null;
        }

        mSocketRunnable = new SocketRunnable();
        mThread  = new Thread(mSocketRunnable);
        mThread.start();
    }

    @Override
    public void disconnect() {
        // Set before closing, so the resulting disconnect report is ignored rather than starting a
        // reconnect.
        isDisconnecting = true;
        if (mSocketRunnable != null) {
            mSocketRunnable.disconnect();
        }
    }

    @Override
    public void loadHistoricalTimes(String token) {
        // Queued, so it is written after the next line arrives from the server.
        String message = "$GET," + token;
        mSocketRunnable.sendMessage(message);
    }

}
