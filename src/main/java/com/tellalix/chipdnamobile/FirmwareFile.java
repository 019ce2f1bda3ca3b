package com.tellalix.chipdnamobile;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * A firmware image put together by PacketAssembler: its header, the image bytes and the tags
 * that came with it, keyed by lower-case hex tag.
 */
class FirmwareFile {
    private final byte[] header;
    private final byte[] image;
    private final Hashtable<String, ArrayList<Integer>> tags;

    FirmwareFile(byte[] header, byte[] image, Hashtable<String, ArrayList<Integer>> tags) {
        this.header = header;
        this.image = image;
        this.tags = tags;
    }

    byte[] getHeader() {
        return header;
    }

    byte[] getImage() {
        return image;
    }

    Hashtable<String, ArrayList<Integer>> getTags() {
        return tags;
    }
}
