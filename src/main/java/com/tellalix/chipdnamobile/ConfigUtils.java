package com.tellalix.chipdnamobile;

import java.util.ArrayList;

/**
 * Frame helpers of the BLE reader protocol: 00, sequence, two length bytes, payload, and an XOR
 * checksum of all the bytes before it.
 */
class ConfigUtils {

    static int checksum(byte[] data) {
        int result = 0;
        for (byte b : data) {
            result ^= b & 0xFF;
        }
        return result;
    }

    static boolean hasValidChecksum(ArrayList<Integer> frame) {
        if (frame.size() < 2) {
            return false;
        }
        int result = 0;
        for (int i = 0; i < frame.size() - 1; i++) {
            result ^= frame.get(i) & 0xFF;
        }
        return result == (frame.get(frame.size() - 1) & 0xFF);
    }

    /**
     * The acknowledgement of a packet: its sequence byte with no payload.
     */
    static ArrayList<Integer> buildAck(ArrayList<Integer> packet) {
        ArrayList<Integer> ack = new ArrayList<>();
        ack.add(0);
        ack.add(packet.get(1));
        ack.add(0);
        ack.add(0);
        ack.add(packet.get(1));
        return ack;
    }

    static ArrayList<Integer> payloadOf(ArrayList<Integer> packet) {
        return new ArrayList<>(packet.subList(4, packet.size() - 1));
    }

    /**
     * The answer to an unsolicited command code, or null when it needs none.
     */
    static BBPOSConsts.BBPOSCommandType ackCommandFor(Integer code) {
        for (BBPOSConsts.BBPOSCommandType type : BBPOSConsts.BBPOSCommandType.values()) {
            if (type.getCode() == code + 1) {
                return type;
            }
        }
        return null;
    }
}
