/*
 * Frames traffic for a payment device in which a frame is a 4-byte header (lead byte,
 * packet-sequence byte, 16-bit big-endian payload length), then the payload and one checksum byte;
 * messages led by 0xFF or 0x66 follow fixed rules. Requests longer than getMaxPayloadSize are cut
 * into numbered packets, and each packet but the last waits for an ACK through the base sendSync.
 * The final reply is collected through dispatch under multiPacketLock. Incoming numbered packets
 * are ACKed and kept in multiPacketParts until the last arrives, then merged. Unsolicited messages
 * go to the listener on a pool thread and may be acknowledged.
 */
package com.tellalix.chipdnamobile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import timber.log.Timber;

class MultiPacketTransport extends AbstractTransport {

    /**
     * Payload bytes per outgoing packet; with its 4-byte header and checksum byte a packet is at
     * most 105 bytes.
     */
    private static final int CHUNK_SIZE = 100;
    private static final int MIN_FRAME_LENGTH = 4;
    private static final int FIRST_SEQUENCE = 1;

    private final IUnsolicitedMessageListener unsolicitedListener;

    /**
     * Set while a multi-packet send waits for its final reply; dispatch takes a message as that
     * reply only while it is set.
     */
    private boolean awaitingReply;

    /**
     * Packets of the incoming multi-packet message received so far, in arrival order; a packet
     * with index 0 restarts the list.
     */
    private ArrayList<ArrayList<Integer>> multiPacketParts = new ArrayList<>();

    /**
     * True from the start of a multi-packet send until its last packet is queued;
     * acknowledgeUnsolicited holds back its ACK while it is set, so no ACK is queued between the
     * request's packets.
     */
    private volatile boolean multiPacketInFlight = false;

    private final Object multiPacketLock = new Object();

    /**
     * Final reply of a multi-packet send, stored by dispatch; left empty on timeout, which
     * checkError reports as TimeOut.
     */
    private ArrayList<Integer> multiPacketResponse = new ArrayList<>();

    /**
     * Two pools, so that listener callbacks and unsolicited ACKs both run off the read thread.
     */
    private final ThreadPoolExecutor readExecutor;
    private final ThreadPoolExecutor ackExecutor;

    MultiPacketTransport(BluetoothLePortComms portComms, IUnsolicitedMessageListener unsolicitedListener) {
        super(portComms);
        this.unsolicitedListener = unsolicitedListener;
        readExecutor = (ThreadPoolExecutor) Executors.newCachedThreadPool();
        ackExecutor = (ThreadPoolExecutor) Executors.newCachedThreadPool();
    }

    @Override
    ArrayList<Integer> extractMessage(ArrayList<Integer> data) {
        if (data == null || data.isEmpty()) {
            return null;
        }
		/*
		 * Discard any trivial message.
		 */
        if (data.size() < MIN_FRAME_LENGTH) {
            return null;
        }
        // A 0xFF-led message runs up to but not including the first 0x66, which therefore stays in
        // the buffer and starts the next message.
        if (data.get(0) == 0xFF && data.size() >= 10) {
            int etxIndex = data.indexOf(0x66);
            if (etxIndex == -1) {
                return null;
            } else {
                return new ArrayList<>(data.subList(0, etxIndex));
            }
        } else if (data.get(0) == 0x66 && data.size() >= 10) {
            return new ArrayList<>(data.subList(0, 10));
        } else {
            int length = (data.get(2) << 8) + data.get(3);
            // An ACK is a header with a nonzero sequence byte and zero length, followed by its
            // checksum: five bytes in all.
            if (data.get(1) != 0 && length == 0 && isAckFrame(data)) {
                return new ArrayList<>(data.subList(0, 5));
            }
            // Header (4) plus payload plus checksum (1); a shorter buffer is a frame still
            // arriving.
            if (data.size() < length + 4 + 1) {
                return null;
            }
            ArrayList<Integer> message = new ArrayList<>(data.subList(0, length + 4 + 1));
            // A frame with a bad checksum yields null just as an incomplete one does, so its bytes
            // stay in the read buffer.
            if (ConfigUtils.hasValidChecksum(message)) {
                return message;
            } else {
                return null;
            }
        }
    }

    /**
     * Example: for a 255-byte frame, splitIntoPackets yields three packets carrying 100, 100 and
     * 50 payload bytes; the first two each wait for an ACK, and the third is queued asynchronously
     * while the reply is awaited here. Requests of up to 120 bytes go straight to the base
     * sendSync.
     */
    @Override
    TransportResponse sendSync(byte[] data, int timeoutMs) {
        if (data.length > getMaxPayloadSize()) {
            synchronized (multiPacketLock) {
                multiPacketInFlight = true;
                awaitingReply = true;
                multiPacketResponse.clear();
            }
            ArrayList<byte[]> packets = splitIntoPackets(data);
            try {
                // Every packet but the last is sent synchronously; an error ends the send.
                for (int i = 0; i < packets.size() - 1; i++) {
                    TransportResponse response = super.sendSync(packets.get(i), timeoutMs);
                    if (response.getErrorCode() != null) {
                        awaitingReply = false;
                        multiPacketInFlight = false;
                        return response;
                    }
                }
                // The last packet is queued while multiPacketLock is held, and only wait releases
                // the lock, so dispatch, which needs the same lock, cannot store the reply before
                // this thread is waiting for it.
                synchronized (multiPacketLock) {
                    super.sendAsync(packets.get(packets.size() - 1));
                    multiPacketInFlight = false;
                    // Wakes acknowledgeUnsolicited tasks that were holding back their ACKs until
                    // the send finished.
                    multiPacketLock.notifyAll();
                    multiPacketLock.wait(timeoutMs);
                    awaitingReply = false;
                }
            } catch (InterruptedException e) {
                Timber.w(e);
            }
            // After a timeout or interrupt this is still the list cleared above, so checkError
            // returns TimeOut.
            ArrayList<Integer> result = multiPacketResponse;
            return new TransportResponse(result, checkError(result));
        }
        return super.sendSync(data, timeoutMs);
    }

    /**
     * Ensure that multi-packet messages are aggregated and then common post processing is
     * performed.
     *
     * @param data A full message or partial message aggregation.
     */
    @Override
    TransportVerdict classify(ArrayList<Integer> data) {
        // 0xFF-led messages never reach the caller or the listener.
        if (data.get(0) == 0xFF) {
            return new TransportVerdict(TransportVerdict.Type.Discard, data);
        }
        /*
		 * An ACK is potentially part of a multi packet transaction but will not be aggregated.
		 */
        if (isAckFrame(data)) {
            // The ACK for the last packet is dropped; ACKs for earlier packets become Response
            // verdicts that wake the base sendSync inside the packet loop.
            if (packetIndex(data) == totalPackets(data)) {
                // Ignore it.
                return new TransportVerdict(TransportVerdict.Type.Discard, data);
            } else {
                return new TransportVerdict(TransportVerdict.Type.Response, data);
            }
        }
        if (isMultiPacket(data)) {
            // Example: sequence byte 0x21 is packet 1 of a message whose last index is 2; it is
            // stored and ACKed, and 0x22 then completes the message.
            int packetIndex = packetIndex(data);
            if (packetIndex == 0) {
                Timber.i("Clearing multi packet message data");
                multiPacketParts.clear();
            }
            int totalPackets = totalPackets(data);
            multiPacketParts.add(new ArrayList<>(data));
            if (packetIndex != totalPackets) {
                sendAckForLastPacket();
                return new TransportVerdict(TransportVerdict.Type.Discard, data);
            } else {
                // Compile multi packet and send to dispatch.
                ArrayList<Integer> aggregate = assembleMultiPacket(multiPacketParts);
                multiPacketParts = new ArrayList<>();
                // The merged frame is tested for being unsolicited, not the separate packets.
                if (isUnsolicited(aggregate)) {
                    acknowledgeUnsolicited(aggregate);
                    return new TransportVerdict(TransportVerdict.Type.Unsolicited, aggregate);
                } else {
                    return new TransportVerdict(TransportVerdict.Type.Response, aggregate);
                }
            }
        } else {
            if (isUnsolicited(data)) {
                acknowledgeUnsolicited(data);
                return new TransportVerdict(TransportVerdict.Type.Unsolicited, data);
            } else {
                return new TransportVerdict(TransportVerdict.Type.Response, data);
            }
        }
    }

    @Override
    void dispatch(ArrayList<Integer> message) {
        synchronized (multiPacketLock) {
            // The message is classified again and only a Response verdict is taken as the
            // multi-packet reply; anything else, or any message when no reply is awaited, goes to
            // the listener.
            if (awaitingReply) {
                TransportVerdict verdict = classify(message);
                if (verdict.getType() == TransportVerdict.Type.Response) {
                    multiPacketResponse = message;
                    awaitingReply = false;
                    multiPacketLock.notify();
                    return;
                }
            }
        }
        // The message is copied into a Vector and run through readExecutor, so the listener cannot
        // hold up the read thread.
        Timber.i("Unsolicited Response: %s", (debugEnabled) ? toHexString(message) : "");
        PaymentDeviceErrorCode errorCode = checkError(message);
        UnsolicitedNotifier notifier = new UnsolicitedNotifier(new Vector<>(message), errorCode);
        readExecutor.execute(notifier);
    }

    private void sendAckForLastPacket() {
        // ACKs the packet just added to multiPacketParts; classify adds it before calling here, so
        // the list is not empty.
        ArrayList<Integer> ack = ConfigUtils.buildAck(multiPacketParts.get(multiPacketParts.size() - 1));
        byte[] buffer = new byte[ack.size()];
        for (int i = 0; i < ack.size(); i++) {
            // byteValue keeps the low 8 bits, mapping values 0 to 255 onto signed bytes.
            buffer[i] = ack.get(i).byteValue();
        }
        sendAsync(buffer);
    }

    int getMaxPayloadSize() {
        // CHUNK_SIZE plus 20, so 120 bytes; larger requests take the multi-packet path.
        return CHUNK_SIZE + 20;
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
                unsolicitedListener.onUnsolicitedMessage(new TransportResponse(new ArrayList<>(message), errorCode));
            } catch (Exception e) {
                Timber.wtf(e, "Unexpected exception thrown");
                throw e;
            }
        }
    }

    /**
     * Sends the acknowledgement an unsolicited message needs, once any multi-packet send in
     * progress has finished.
     */
    private void acknowledgeUnsolicited(ArrayList<Integer> message) {
        // Each wait releases multiPacketLock so sendSync can finish and notify; after three
        // 3-second waits with a send still in flight, the ACK is abandoned.
        ackExecutor.execute(() -> {
            try {
                synchronized (multiPacketLock) {
                    int tries = 0;
                    while (multiPacketInFlight && tries < 3) {
                        try {
                            Timber.i("Wait for multipacket processing %d", tries);
                            multiPacketLock.wait(3000L);
                            tries++;
                        } catch (InterruptedException e) {
                            Timber.w(e);
                        }
                    }
                    if (multiPacketInFlight) {
                        Timber.w("Unsolicited ACK timeout");
                        return;
                    }
                }
                // Bytes 4 and 5 are turned into a hex string, given a 0x prefix and decoded as the
                // command code that selects the ACK, if any.
                ArrayList<Integer> tags = new ArrayList<>(message.subList(4, 6));
                BBPOSConsts.BBPOSCommandType command = ConfigUtils.ackCommandFor(
                        Integer.decode("0x" + HexCodec.toHexString(tags, 2)));
                if (command != null) {
                    Timber.i("Unsolicited message acknowledged: %s", command.name());
                    sendAsync(CommandFactory.forCommand(command).getBytes());
                } else {
                    Timber.i("No acknowledgement required.");
                }
            } catch (Exception e) {
                Timber.wtf(e, "Unexpected exception thrown");
                throw e;
            }
        });
    }

    @Override
    PaymentDeviceErrorCode checkError(ArrayList<Integer> rawData) {
        // An empty list is what sendSync returns when no reply arrived.
        if (rawData.isEmpty()) {
            return PaymentDeviceErrorCode.TimeOut;
        }
        if (isAckFrame(rawData)) {
            return null;
        }
        // Drop the leading bytes when offsets 4 and 5 hold 03 01.
        if (rawData.get(4) == 0x03 && rawData.get(5) == 0x01) {
            // The trailing byte is dropped as well, and the indices below then refer to the
            // trimmed list.
            rawData = new ArrayList<>(rawData.subList(5, rawData.size() - 1));
        }
        if (rawData.size() == 11) {
            return PaymentDeviceErrorCode.DataMissing;
        } else if ((rawData.size() > 11 && rawData.get(9) == 0xDE) && rawData.get(11) == 0x01) {
            return PaymentDeviceErrorCode.InvalidRequest;
        } else {
            return null;
        }
    }

    boolean isUnsolicited(ArrayList<Integer> data) {
        // A cancel-process response is compared against the sum of bytes 4 and 5, and counts as
        // unsolicited only while no base sendSync is waiting.
        if (data.size() > 5 && data.get(4) + data.get(5) == BBPOSConsts.BBPOSCommandType.ResponseCancelProcess.getCode()
                && !awaitingResponse) {
            return true;
        }
        // Five bytes is the size of an ACK, which is never treated as unsolicited.
        if (data.size() == 5) {
            return false;
        } else if (data.get(5) % 2 == 0) {
            if (data.get(0) == 0x66 || data.get(0) == 0xFF) {
                return false;
            }
            return true;
        } else {
            return false;
        }
    }

    int expectedLength(ArrayList<Integer> data) {
        // Expected total size: 10 for the fixed 0x66 and 0xFF forms, -1 when under five bytes are
        // present, otherwise the length field plus header and checksum; e.g. length 0x0003 gives
        // 8.
        int length = data.size();
        if ((data.get(0) == 0x66 && length == 10)
                || (data.get(0) == 0xFF && data.get(data.size() - 1) == 0xBD)) {
            return 10;
        } else if (length < 5) {
            return -1;
        }
        return (data.get(2) << 8) + data.get(3) + 5;
    }

    boolean isMultiPacket(ArrayList<Integer> data) {
        // 255 and 102 are 0xFF and 0x66 in decimal, so those messages are never multi-packet.
        return data.get(1) != 0 && data.get(0) != 255 && data.get(0) != 102;
    }

    int totalPackets(ArrayList<Integer> data) {
        // Upper nibble of the sequence byte: the index of the last packet (count minus one), as
        // splitIntoPackets writes it.
        return data.get(1) >> 4;
    }

    int packetIndex(ArrayList<Integer> data) {
        // Lower nibble: this packet's own index, counted from 0.
        return data.get(1) & 0x0F;
    }

    ArrayList<byte[]> splitIntoPackets(byte[] data) {
        // The frame's own 4-byte header and trailing checksum are removed; each packet gets its
        // own.
        byte[] bytes = Arrays.copyOfRange(data, 4, data.length - 1);
        ArrayList<byte[]> packets = new ArrayList<>();
        int length = bytes.length;
        int total = (int) Math.ceil((double) length / (double) CHUNK_SIZE);
        int offset = 0;
        for (int i = 0; i < total; i++) {
            int chunkLength = length > CHUNK_SIZE ? CHUNK_SIZE : length;
            length = length - CHUNK_SIZE;
            // The two numbers are written in decimal and read back as hex, so total 3 and i 1 give
            // "0021", the bytes 00 21.
            byte[] indices = HexCodec.fromHex(String.format("00%d%d", total - 1, i));
            byte[] header = HexCodec.fromHex(String.format("%04x", chunkLength));
            // concat puts its second argument first, so the chunk reads indices, length, payload,
            // and its checksum is then appended.
            byte[] chunk = concat(Arrays.copyOfRange(bytes, offset, offset += chunkLength),
                    concat(header, concat(indices, new byte[]{})));
            packets.add(appendChecksum((byte) ConfigUtils.checksum(chunk), chunk));
        }
        return packets;
    }

    private byte[] concat(byte[] first, byte[] second) {
        // Returns second followed by first; a null second returns first unchanged.
        if (second == null) {
            return first;
        }
        byte[] result = new byte[second.length + first.length];
            System.arraycopy(second, 0, result, 0, second.length);
            System.arraycopy(first, 0, result, second.length, first.length);
        return result;
    }

    private byte[] appendChecksum(byte checksum, byte[] data) {
        if (data == null) {
            return data;
        }
        byte[] result = new byte[data.length + 1];
        for (int i = 0; i < result.length; i++) {
            if (i < data.length) {
                result[i] = data[i];
            } else {
                result[i] = checksum;
            }
        }
        return result;
    }

    boolean isAckFrame(ArrayList<Integer> data) {
        // Example: 00 21 00 00 cs is an ACK for packet 1 when hasValidChecksum accepts those five
        // bytes.
        if (data.get(1) == 0 || data.size() <= MIN_FRAME_LENGTH) {
            return false;
        }
        ArrayList<Integer> header = new ArrayList<>(data.subList(0, MIN_FRAME_LENGTH + 1));
        int length = (data.get(2) << 8) + data.get(3);
        return ConfigUtils.hasValidChecksum(header) && length == 0;
    }

    /**
     * Merges the parts' payloads into one frame shaped like a single packet whose sequence byte
     * repeats the last index in both nibbles; e.g. three parts give 0x22.
     */
    ArrayList<Integer> assembleMultiPacket(ArrayList<ArrayList<Integer>> parts) {
        ArrayList<Integer> contents = new ArrayList<>();
        for (int i = 0; i < parts.size(); i++) {
            contents.addAll(ConfigUtils.payloadOf(parts.get(i)));
        }
        int total = parts.size() - 1;
        ArrayList<Integer> packet = new ArrayList<>();
        packet.add(0);
        packet.add((total << 4) + total);
        byte[] payloadLength = HexCodec.fromHex(String.format("%04x", contents.size()));
        // & 0xFF turns the signed bytes back into values from 0 to 255.
        packet.add(payloadLength[0] & 0xFF);
        packet.add(payloadLength[1] & 0xFF);
        packet.addAll(contents);
        byte[] raw = new byte[packet.size()];
        for (int j = 0; j < packet.size(); j++) {
            raw[j] = packet.get(j).byteValue();
        }
        // The checksum covers header and payload and is appended last.
        packet.add(ConfigUtils.checksum(raw));
        return packet;
    }
}
