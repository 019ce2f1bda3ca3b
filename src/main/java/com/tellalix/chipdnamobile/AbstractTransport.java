/*
 * Runs a request/response link over a CommsPort using one writer thread that drains a queue and
 * one reader thread that rebuilds incoming bytes into messages. Subclasses supply the framing
 * (extractMessage), the verdicts (classify), the error mapping (checkError) and the delivery of
 * anything that is not an awaited reply (dispatch). sendSync queues a request and blocks on
 * responseLock until the reader hands over a Response verdict or the timeout passes. sendAsync
 * only queues. Both loops run only while isConnected holds, so open and both start methods must be
 * called before sendSync can get a reply.
 */
package com.tellalix.chipdnamobile;

import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import timber.log.Timber;

abstract class AbstractTransport {

    /**
     * When false, request and message bytes are logged as empty strings.
     */
    protected static final boolean debugEnabled = false;

    /**
     * Number of times sendSync queues the same request when no reply arrives within the timeout.
     */
    private static final int MAX_ATTEMPTS = 3;

    /**
     * Guards pendingResponse between a sendSync caller and the read thread; close notifies on it
     * to wake a blocked caller.
     */
    private final Object responseLock = new Object();

    /**
     * Volatile because the read thread checks it outside responseLock to decide whether a Response
     * verdict goes to the caller or to dispatch.
     */
    protected volatile boolean awaitingResponse;

    private CommsPort port;

    private ArrayList<Integer> pendingResponse;

    private BlockingQueue<byte[]> writeQueue;

    private Thread writeThread;
    private Thread readThread;

    AbstractTransport(CommsPort port) {
        this.port = port;
        this.pendingResponse = new ArrayList<>();
        this.writeQueue = new LinkedBlockingQueue<>();
    }

    void startReading() {
        readThread = new Thread(new ReadThread());
        readThread.start();
    }

    void startWriting() {
        writeThread = new Thread(new WriteThread());
        writeThread.start();
    }

    /**
     * The read loop removes message.size() entries from the buffer itself, so implementations
     * return the leading message, or null or empty when none is complete, and leave the list
     * unchanged.
     */
    abstract ArrayList<Integer> extractMessage(ArrayList<Integer> dataReceived);

    abstract TransportVerdict classify(ArrayList<Integer> message);

    abstract PaymentDeviceErrorCode checkError(ArrayList<Integer> rawData);

    abstract void dispatch(ArrayList<Integer> message);

    /**
     * The wait releases responseLock, which lets the read thread enter its synchronized block,
     * store the reply and notify. Example: with timeoutMs 2000 and no reply, the request is
     * written three times and the call returns after roughly 6 seconds with an empty
     * pendingResponse, which checkError then maps.
     */
    TransportResponse sendSync(byte[] data, int timeoutMs) {
        try {
            synchronized (responseLock) {
                // Cleared first so a reply left from an earlier call cannot be returned; if the
                // port is closed nothing is sent and the ConnectionFailed branch below is taken.
                pendingResponse.clear();
                if (isConnected()) {
                    awaitingResponse = true;
                    int tries = 0;
                    // The loop also stops once the port closes; the notifyAll in close ends the
                    // current wait early.
                    while (awaitingResponse && tries < MAX_ATTEMPTS && isConnected()) {
                        Timber.i("Host attempt %d: Sending Sync: %s", tries, (debugEnabled) ? bytesToHex(data) : "");
                        writeQueue.put(data);
                        responseLock.wait(timeoutMs);
                        tries++;
                    }
                    // Reset so that a late reply arriving after the timeout goes to dispatch
                    // instead of being taken as this call's response.
                    awaitingResponse = false;
                }
            }
        } catch (InterruptedException e) {
            Timber.w(e);
            awaitingResponse = false;
        }
        // Checked again after waiting, so a port closed mid-wait yields ConnectionFailed with null
        // data.
        if (isConnected()) {
            PaymentDeviceErrorCode errorCode = checkError(pendingResponse);
            return new TransportResponse(pendingResponse, errorCode);
        } else {
            return new TransportResponse(null, PaymentDeviceErrorCode.ConnectionFailed);
        }
    }

    /**
     * Returns once the bytes are queued; the write thread sends them in queue order alongside any
     * sendSync requests.
     */
    void sendAsync(byte[] data) {
        Timber.i("Host: Sending Async: %s", (debugEnabled) ? bytesToHex(data) : "");
        try {
            writeQueue.put(data);
        } catch (InterruptedException e) {
            Timber.w(e);
        }
    }

    boolean isConnected() {
        return (port != null && port.isOpen());
    }

    String toHexString(ArrayList<Integer> data) {
        StringBuilder builder = new StringBuilder();
        for (Integer value : data) {
            builder.append(String.format("%02x", value));
        }
        return builder.toString();
    }

    String bytesToHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            builder.append(String.format("%02x", b));
        }
        return builder.toString();
    }

    /**
     * The writer usually sits blocked in take(), which only an interrupt ends, and the notifyAll
     * releases any sendSync caller before the port closes.
     */
    void close() {
        Timber.i("close");
        if (writeThread != null) {
            writeThread.interrupt();
        }
        if (readThread != null) {
            readThread.interrupt();
        }
        synchronized (responseLock) {
            responseLock.notifyAll();
        }
        if (port != null) {
            port.close();
        }
    }

    void open() throws PaymentDeviceException {
        Timber.i("open port comms");
        port.open();
    }

    /**
     * Writes queued buffers one at a time in queue order; a failed write is logged and that buffer
     * is dropped.
     */
    class WriteThread implements Runnable {

        @Override
        public void run() {
            try {
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                Thread.currentThread().setName("Transport - [SynchronousWriteThread]");

                Timber.i("Running Write Thread");
                while (isConnected()) {
                    try {
                        byte[] bufferToSend = writeQueue.take();
                        port.write(bufferToSend);
                    } catch (PortCommsIOException e) {
                        Timber.w(e);
                    }
                }

                Timber.i("Synchronous Write Thread exiting.");
            } catch (InterruptedException e) {
                Timber.w(e);
            } catch (Exception e) {
                Timber.wtf(e);
                throw e;
            }

            Timber.i("Exiting Transport Write");
        }
    }

    /**
     * Appends each read to a running buffer and peels complete messages off its front, so it
     * handles a message split across reads as well as several messages in one read.
     */
    class ReadThread implements Runnable {
        @Override
        public void run() {
            try {
                Timber.i("Running Read Thread");
                ArrayList<Integer> dataReceived = new ArrayList<>();
                while (isConnected()) {
                    ArrayList<Integer> read;
                    try {
                        read = port.read();
                    } catch (PortCommsIOException e) {
                        Timber.w(e, "Port Exception");
                        continue;
                    }
                    if (read == null) {
                        Timber.i("Read Failed");
                        continue;
                    } else if (read.isEmpty()) {
                        Timber.i("Read Failed");
                        continue;
                    }
                    dataReceived.addAll(read);
                    while (!dataReceived.isEmpty() && isConnected()) {
                        ArrayList<Integer> message = extractMessage(dataReceived);
                        // No complete message yet: the leftover bytes stay in the buffer for the
                        // next read.
                        if (message == null || message.isEmpty()) {
                            break;
                        }
                        TransportVerdict verdict = classify(message);
                        // Trimmed by the size of the extracted message, not of the verdict's data,
                        // because classify may return a reassembled or stripped payload of another
                        // length.
                        dataReceived = new ArrayList<>(dataReceived.subList(message.size(), dataReceived.size()));
                        if (verdict.getType() != TransportVerdict.Type.Discard) {
                            // Only a Response arriving while a sendSync is waiting is handed over;
                            // other Response and Unsolicited verdicts go to dispatch.
                            if (awaitingResponse && verdict.getType() == TransportVerdict.Type.Response) {
                                synchronized (responseLock) {
                                    pendingResponse = verdict.getData();
                                    awaitingResponse = false;
                                    responseLock.notifyAll();
                                }
                            } else {
                                dispatch(verdict.getData());
                            }
                        }
                    }
                }

                Timber.i("Read Thread exiting.");
            } catch (Exception e) {
                Timber.wtf(e);
                throw e;
            }
        }
    }

}
