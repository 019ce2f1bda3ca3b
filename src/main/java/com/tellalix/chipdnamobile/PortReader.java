package com.tellalix.chipdnamobile;

import java.util.ArrayList;

/**
 * Collects the bytes a port receives until they are read. A read waits briefly for data and
 * then returns what has arrived, possibly nothing.
 */
class PortReader {
    private static final long READ_WAIT_MS = 100;

    private final ArrayList<Integer> buffer = new ArrayList<>();
    private boolean stopped;

    synchronized void feedByte(int value) {
        buffer.add(value & 0xFF);
        notifyAll();
    }

    synchronized void addData(byte[] data, int length) {
        for (int i = 0; i < length; i++) {
            buffer.add(data[i] & 0xFF);
        }
        notifyAll();
    }

    synchronized ArrayList<Integer> read() {
        if (buffer.isEmpty() && !stopped) {
            try {
                wait(READ_WAIT_MS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        ArrayList<Integer> data = new ArrayList<>(buffer);
        buffer.clear();
        return data;
    }

    ArrayList<Integer> getResponse() {
        return read();
    }

    synchronized void reset() {
        buffer.clear();
        stopped = false;
    }

    synchronized void stop() {
        stopped = true;
        notifyAll();
    }
}
