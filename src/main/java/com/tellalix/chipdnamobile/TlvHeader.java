package com.tellalix.chipdnamobile;

/**
 * A BER length read from a response: offset is the number of length bytes, length the value.
 */
class TlvHeader {
    private final int offset;
    private final int length;

    TlvHeader(int offset, int length) {
        this.offset = offset;
        this.length = length;
    }

    int getOffset() {
        return offset;
    }

    int getLength() {
        return length;
    }
}
