/*
 * Base for a byte connection. Subclasses supply the connection state, sending, reading response
 * codes and closing. Each instance owns one PortReader, created with it, and keeps the given
 * listener for subclasses.
 */
package com.tellalix.chipdnamobile;

import java.util.ArrayList;

/**
 * A byte stream connection whose received data is collected by its reader.
 */
abstract class PortComms {
    protected final PortCommsListener listener;
    private final PortReader reader = new PortReader();

    PortComms(PortCommsListener listener) {
        this.listener = listener;
    }

    PortReader getReader() {
        return reader;
    }

    abstract boolean isConnected();

    abstract void send(byte[] data) throws PortCommsIOException;

    abstract void send(byte[] data, int offset, int count) throws PortCommsIOException;

    abstract ArrayList<Integer> readResponseCodes() throws PortCommsIOException;

    abstract void close();
}
