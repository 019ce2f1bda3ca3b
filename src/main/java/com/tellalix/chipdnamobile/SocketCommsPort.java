/*
 * Adapts a SocketComms to the CommsPort interface that the transports use. The constructor starts
 * a thread that opens the socket and then the comms. The PortCommsListener callbacks relay
 * connection outcomes to the CommsListener held by the superclass. Reads, writes and disconnect
 * are passed straight to the comms.
 */
package com.tellalix.chipdnamobile;

import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;

/**
 * A TCP connection to a PIN pad, as a port for the transports. It connects in the background
 * and reports the result to the listener.
 */
class SocketCommsPort extends CommsPort implements PortCommsListener {
    private final SocketComms comms;

    SocketCommsPort(final String host, final int port, CommsListener listener) {
        super(listener);
        comms = new SocketComms(this) {
        };
        // Connecting runs off the caller's thread, so the constructor returns at once. A failed
        // connection is reported through onOpenComplete(false) on this background thread.
        new Thread(() -> {
            try {
                comms.socket = new Socket(host, port);
                comms.open();
            } catch (IOException e) {
                timber.log.Timber.w(e, "Failed to connect to %s:%d", host, port);
                onOpenComplete(false);
            }
        }).start();
    }

    @Override
    public void onOpenComplete(boolean connected) {
        // When listener is null, the outcome is dropped.
        if (listener != null) {
            listener.onConnectionResult(connected);
        }
    }

    @Override
    public void onConnectionLost() {
        if (listener != null) {
            listener.onDisconnected();
        }
    }

    @Override
    boolean isConnected() {
        return comms.isConnected();
    }

    @Override
    ArrayList<Integer> readResponse() throws PortCommsIOException {
        return comms.readResponseCodes();
    }

    @Override
    void writeBytes(byte[] data) throws PortCommsIOException {
        comms.send(data);
    }

    @Override
    void disconnect() {
        comms.close();
    }
}
