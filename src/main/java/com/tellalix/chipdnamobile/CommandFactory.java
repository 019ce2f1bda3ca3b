package com.tellalix.chipdnamobile;

/**
 * Frames of the BLE reader protocol for a command with no parameters.
 */
class CommandFactory {

    static class Command {
        private final byte[] bytes;

        Command(byte[] bytes) {
            this.bytes = bytes;
        }

        byte[] getBytes() {
            return bytes;
        }
    }

    static Command forCommand(BBPOSConsts.BBPOSCommandType type) {
        byte[] frame = {0, 0, 0, 2, (byte) (type.getCode() >> 8), (byte) type.getCode(), 0};
        frame[6] = (byte) ConfigUtils.checksum(java.util.Arrays.copyOf(frame, 6));
        return new Command(frame);
    }
}
