/*
 * Callers set the header and an extended offset, write data blocks at addresses relative to that
 * offset, add tags, then call build. The offset and running checksum persist across calls, so a
 * new offset applies to every later writeAt. Data lives in a growable byte list indexed by
 * absolute address.
 */
package com.tellalix.chipdnamobile;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Assembles data written at addressed offsets, together with its header and tags, into a file.
 */
class PacketAssembler {

    private byte[] header = new byte[4];
    private Hashtable<String, ArrayList<Integer>> tags;
    private ArrayList<Byte> buffer;
    private int offset;
    /**
     * setHeader and updateChecksum shift each byte in from the right, so the int keeps only the
     * last four bytes fed.
     */
    private int checksum = 0;

    PacketAssembler() {
        this.buffer = new ArrayList<>();
        this.tags = new Hashtable<>();
    }

    /**
     * Builds the assembled file from the header, the data and the tags.
     */
    FirmwareFile build() {
        return new FirmwareFile(getHeader(), toByteArray(), tags);
    }

    void writeAt(byte[] data, int address) {
        // The current extended offset is added, so after setHighOffset({0x00, 0x01}) an address
        // of 0x0020 becomes 0x10020.
        address += offset;
        // Gaps before the address are filled with 0xFF; e.g. writing 2 bytes at 8 into a 5-byte
        // buffer pads indices 5 to 7, then appends.
        if (address > buffer.size()) {
            while (buffer.size() < address) {
                buffer.add((byte) 0xFF);
            }
            for (byte datum : data) {
                buffer.add(datum);
            }
        } else if (address == buffer.size()) {
            for (byte datum : data) {
                buffer.add(datum);
            }
        } else {
            // A write that starts inside the buffer overwrites in place, and set cannot grow the
            // list, so such a write must end within the current size.
            for (int i = 0; i < data.length; i++) {
                buffer.set(address + i, data[i]);
            }
        }
    }

    void putTags(byte[] tagData) {
        // A tag seen again replaces its earlier value.
        for (HexCodec.ResponseTag tag : HexCodec.parseTags(tagData, 0, tagData.length)) {
            this.tags.put(tag.getTag(), tag.getValue());
        }
    }

    void setHighOffset(byte[] offset) {
        // The 16-bit value becomes the upper half of the address; each call replaces any earlier
        // offset.
        this.offset = (((offset[0] & 0xFF) << 8) + (offset[1] & 0xFF)) << 16;
    }

    void setLowOffset(byte[] offset) {
        // The value is multiplied by 16, e.g. {0x10, 0x00} gives 0x10000; this too replaces the
        // earlier offset.
        this.offset = (((offset[0] & 0xFF) << 8) + (offset[1] & 0xFF)) << 4;
    }

    void setHeader(byte[] header) {
        this.header = header;
        for (byte b : header) {
            checksum = (checksum << 8) | (b & 0xFF);
        }
    }

    void updateChecksum(byte[] bytes) {
        for (byte b : bytes) {
            checksum = (checksum << 8) | (b & 0xFF);
        }
    }

    byte[] toByteArray() {
        byte[] buf = new byte[buffer.size()];
        for (int i = 0; i < buffer.size(); i++) {
            buf[i] = buffer.get(i);
        }
        return buf;
    }

    byte[] getHeader() {
        return header;
    }

}
