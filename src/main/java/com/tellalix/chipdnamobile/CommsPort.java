package com.tellalix.chipdnamobile;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * A connection to a payment device. Transports use open, isOpen, read, write and close; a port
 * implements readResponse and disconnect, one of isConnected or isReady, and one of writeBytes
 * or writeRange. Received bytes go to the reader.
 */
abstract class CommsPort {
    private static final long OPEN_TIMEOUT_MS = 15000;

    protected final CommsListener listener;
    private final PortReader reader = new PortReader();

    CommsPort(CommsListener listener) {
        this.listener = listener;
    }

    PortReader getReader() {
        return reader;
    }

    boolean isConnected() {
        return isReady();
    }

    boolean isReady() {
        return false;
    }

    boolean isOpen() {
        return isConnected();
    }

    /**
     * Ports connect in the background once created; this waits for the connection.
     */
    void open() throws PaymentDeviceException {
        long end = System.currentTimeMillis() + OPEN_TIMEOUT_MS;
        while (!isOpen() && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                break;
            }
        }
        if (!isOpen()) {
            throw new PaymentDeviceException(PaymentDeviceErrorCode.ConnectionFailed);
        }
    }

    abstract ArrayList<Integer> readResponse() throws PortCommsIOException;

    ArrayList<Integer> read() throws PortCommsIOException {
        return readResponse();
    }

    void write(byte[] data) throws PortCommsIOException {
        writeBytes(data);
    }

    void writeBytes(byte[] data) throws PortCommsIOException {
        writeRange(data, 0, data.length);
    }

    void writeBytesRange(byte[] data, int offset, int count) throws PortCommsIOException {
        writeRange(data, offset, count);
    }

    void writeRange(byte[] data, int offset, int count) throws PortCommsIOException {
        writeBytes(Arrays.copyOfRange(data, offset, offset + count));
    }

    abstract void disconnect();

    void close() {
        disconnect();
    }
}
