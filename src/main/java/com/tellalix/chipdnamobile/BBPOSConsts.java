package com.tellalix.chipdnamobile;

/**
 * Codes of the BLE reader protocol. A command code is its class byte and instruction byte;
 * instructions the reader sends unprompted are even, and the host's answer is the next odd code.
 */
class BBPOSConsts {

    enum BBPOSCommandType {
        ResponseCancelProcess(0x0103),
        ResponseCardEvent(0x0205),
        ResponseDisplayEvent(0x0307);

        private final int code;

        BBPOSCommandType(int code) {
            this.code = code;
        }

        int getCode() {
            return code;
        }
    }
}
