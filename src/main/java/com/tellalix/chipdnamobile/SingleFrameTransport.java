/*
 * Frames a byte protocol in which each frame is 01, a header byte, a payload length from 1 to 254,
 * the payload, and an XOR checksum of everything before it. Frames pass through frameLength and
 * extractMessage, then classify, which strips the framing and joins chained frames in pendingData.
 * Bit 0 of the header marks more to follow and bit 6 (64) marks unsolicited. dispatch either hands
 * a reply to a waiter on dispatchLock or passes the message to the listener on a pool thread.
 */
package com.tellalix.chipdnamobile;

import java.util.ArrayList;
import java.util.Vector;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import timber.log.Timber;

class SingleFrameTransport extends AbstractTransport {

    private Object dispatchLock = new Object();
    private IUnsolicitedMessageListener listener;
    private ThreadPoolExecutor executor;

    private boolean expectingResponse;

    /**
     * Payloads of a chain still being received; dispatch also stores a waiter's reply here.
     */
    private ArrayList<Integer> pendingData = new ArrayList<>();

    SingleFrameTransport(CommsPort portComms, IUnsolicitedMessageListener listener) {
        super(portComms);
        this.listener = listener;
        executor = (ThreadPoolExecutor) Executors.newCachedThreadPool();
    }

    @Override
    ArrayList<Integer> extractMessage(ArrayList<Integer> dataReceived) {
        // The frame is size + 4 bytes (start, header, length, payload, checksum); e.g. 01 00 02 AA
        // BB 12 gives size 2 and six bytes.
        int length = frameLength(dataReceived);
        if (length == -1) {
            return null;
        }
        return new ArrayList<>(dataReceived.subList(0, length + 4));
    }

    @Override
    TransportVerdict classify(ArrayList<Integer> message) {
        int header = message.get(1);
        // A frame without the chain bit, when no chain is open, is returned alone with its first
        // three bytes and checksum removed.
        if ((header & 1) == 0 && pendingData.isEmpty()) {
            TransportVerdict.Type type;
            if ((header & 64) == 64) {
                type = TransportVerdict.Type.Unsolicited;
            } else {
                type = TransportVerdict.Type.Response;
            }
            ArrayList<Integer> data = new ArrayList<>(message.subList(3, message.size() - 1));
            return new TransportVerdict(type, data);
        } else {
            pendingData.addAll(new ArrayList<>(message.subList(3, message.size() - 1)));
            // Only a header of exactly 1 keeps the chain open; 0, 64 or 65 ends it and returns
            // every collected payload. Example: headers 1, 1, 0 give one Response holding the
            // three payloads in order.
            if (header == 1) {
                return new TransportVerdict(TransportVerdict.Type.Discard, message);
            } else {
                TransportVerdict.Type type;
                if ((header & 64) == 64) {
                    type = TransportVerdict.Type.Unsolicited;
                } else {
                    type = TransportVerdict.Type.Response;
                }
                ArrayList<Integer> data = new ArrayList<>(pendingData);
                pendingData = new ArrayList<>();
                return new TransportVerdict(type, data);
            }
        }
    }

    @Override
    PaymentDeviceErrorCode checkError(ArrayList<Integer> rawData) {
        if (rawData.size() > 2 && (rawData.get(1) & 0x80) == 0x80) {
            int len = rawData.get(1) & 0x7F;
            // An error frame whose stated length runs past the received data is invalid.
            for (int i = 2; len > 0; len--, i++) {
                if (i >= rawData.size()) {
                    return PaymentDeviceErrorCode.InvalidRequest;
                }
            }
        }

        return null;
    }

    @Override
    void dispatch(ArrayList<Integer> message) {
        synchronized (dispatchLock) {
            // The message is classified again; only a Response verdict is stored for the waiter,
            // and anything else goes to the listener through executor.
            if (expectingResponse) {
                TransportVerdict verdict = classify(message);
                if (verdict.getType() == TransportVerdict.Type.Response) {
                    pendingData = message;
                    expectingResponse = false;
                    dispatchLock.notify();
                    return;
                }
            }
        }
        Timber.i("Unsolicited Response: %s", (debugEnabled) ? toHexString(message) : "");
        PaymentDeviceErrorCode errorCode = checkError(message);
        UnsolicitedNotifier notifier = new UnsolicitedNotifier(new Vector<>(message), errorCode);
        executor.execute(notifier);
    }

    int frameLength(ArrayList<Integer> message) {
        int length = message.size();
        if (length < 4) {
            return -1;
        }
        if (message.get(0) != 1) {
            return -1;
        }
        // Only headers 0, 1, 64 and 65 are accepted; any other byte fails the same way as an
        // incomplete frame.
        if (message.get(1) != 0 && message.get(1) != 64
                && message.get(1) != 1 && message.get(1) != 65) {
            return -1;
        }
        int size = message.get(2);
        if (size < 1 || size >= 255) {
            return -1;
        }
        // The checksum follows start, header, length and payload; e.g. 01 00 02 AA BB gives
        // 01^00^02^AA^BB = 0x12 at index 5.
        int msgLrcIdx = size + 3;
        if (length < (msgLrcIdx + 1)) {
            return -1;
        }
        int lrc = xorChecksum(message, msgLrcIdx);
        if (lrc != message.get(msgLrcIdx)) {
            return -1;
        }
        return size;
    }

    int xorChecksum(ArrayList<Integer> message, int length) {
        int result = 0;
        for (int i = 0; i < length; i++) {
            int next = message.get(i);
            result ^= next;
        }
        return result;
    }

    private class UnsolicitedNotifier implements Runnable {

        private Vector<Integer> message;
        private PaymentDeviceErrorCode errorCode;

        UnsolicitedNotifier(Vector<Integer> message, PaymentDeviceErrorCode errorCode) {
            this.message = message;
            this.errorCode = errorCode;
        }

        @Override
        public void run() {
            try {
                listener.onUnsolicitedMessage(new TransportResponse(new ArrayList<>(message), errorCode));
            } catch (Exception e) {
                Timber.wtf(e, "Unexpected exception thrown");
                throw e;
            }
        }
    }

}
