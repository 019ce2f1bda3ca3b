package com.tellalix.chipdnamobile;

import com.tellalix.ICCTag;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Locale;

/**
 * Hex text and BER-TLV helpers for PIN pad data. Response bytes are held as lists of unsigned
 * ints. Tag names are lower-case hex without a 0x prefix, for example "9f21"; ICC tag ids carry
 * the prefix, for example "0x9f21".
 */
class HexCodec {

    static class ResponseTag {
        private final String tag;
        private final ArrayList<Integer> value;

        ResponseTag(String tag, ArrayList<Integer> value) {
            this.tag = tag;
            this.value = value;
        }

        String getTag() {
            return tag;
        }

        ArrayList<Integer> getValue() {
            return value;
        }
    }

    /**
     * Throws IllegalArgumentException for text that is not an even number of hex digits. Null
     * gives an empty array.
     */
    static byte[] hexToBytes(String hex) {
        if (hex == null) {
            return new byte[0];
        }
        if (hex.length() % 2 != 0) {
            throw new IllegalArgumentException("Odd hex length: " + hex);
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            int high = Character.digit(hex.charAt(2 * i), 16);
            int low = Character.digit(hex.charAt(2 * i + 1), 16);
            if (high < 0 || low < 0) {
                throw new IllegalArgumentException("Invalid hex: " + hex);
            }
            bytes[i] = (byte) ((high << 4) | low);
        }
        return bytes;
    }

    static byte[] decodeHex(String hex) {
        return hexToBytes(hex);
    }

    static byte[] decode(String hex) {
        return hexToBytes(hex);
    }

    static byte[] fromHex(String hex) {
        return hexToBytes(hex);
    }

    /**
     * The first length values as lower-case hex, two digits each.
     */
    static String toHexString(ArrayList<Integer> data, int length) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < length && i < data.size(); i++) {
            builder.append(String.format("%02x", data.get(i) & 0xFF));
        }
        return builder.toString();
    }

    static String toHex(ArrayList<Integer> data, int length) {
        return toHexString(data, length);
    }

    /**
     * BER length: one byte up to 0x7F, otherwise 0x81 or 0x82 followed by the length.
     */
    static byte[] encodeLength(int length) {
        if (length < 0x80) {
            return new byte[]{(byte) length};
        } else if (length < 0x100) {
            return new byte[]{(byte) 0x81, (byte) length};
        }
        return new byte[]{(byte) 0x82, (byte) (length >> 8), (byte) length};
    }

    /**
     * Encodes an ICC tag whose id is hex with an optional 0x prefix and whose value is hex.
     */
    static byte[] tagToBytes(ICCTag tag) {
        String id = tag.getID() == null ? "" : tag.getID();
        if (id.toLowerCase(Locale.US).startsWith("0x")) {
            id = id.substring(2);
        }
        byte[] value = hexToBytes(tag.getValue());
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        byte[] tagBytes = hexToBytes(id);
        stream.write(tagBytes, 0, tagBytes.length);
        byte[] length = encodeLength(value.length);
        stream.write(length, 0, length.length);
        stream.write(value, 0, value.length);
        return stream.toByteArray();
    }

    static ArrayList<ResponseTag> parseTags(byte[] data, int offset, int length) {
        ArrayList<Integer> values = new ArrayList<>();
        for (byte b : data) {
            values.add(b & 0xFF);
        }
        return parseTagList(values, offset, offset + length);
    }

    /**
     * Top-level tags between start and end (exclusive). Parsing stops at the first tag that does
     * not fit.
     */
    static ArrayList<ResponseTag> parseTagList(ArrayList<Integer> data, int start, int end) {
        ArrayList<ResponseTag> tags = new ArrayList<>();
        end = Math.min(end, data.size());
        int index = start;
        while (index < end) {
            int tagStart = index;
            int first = data.get(index++) & 0xFF;
            if ((first & 0x1F) == 0x1F) {
                while (index < end && (data.get(index++) & 0x80) == 0x80) {
                }
            }
            String tag = toHexString(new ArrayList<>(data.subList(tagStart, index)), index - tagStart);
            TlvHeader header = readHeader(data, index);
            if (header == null || index + header.getOffset() + header.getLength() > end) {
                break;
            }
            index += header.getOffset();
            tags.add(new ResponseTag(tag, new ArrayList<>(data.subList(index, index + header.getLength()))));
            index += header.getLength();
        }
        return tags;
    }

    /**
     * Tags between start and end keyed by name. The contents of constructed tags are added too.
     */
    static Hashtable<String, ArrayList<Integer>> parseTagMap(ArrayList<Integer> data, int start, int end) {
        Hashtable<String, ArrayList<Integer>> map = new Hashtable<>();
        for (ResponseTag tag : parseTagList(data, start, end)) {
            map.put(tag.getTag(), tag.getValue());
            if ((Integer.parseInt(tag.getTag().substring(0, 2), 16) & 0x20) == 0x20) {
                map.putAll(parseTagMap(tag.getValue(), 0, tag.getValue().size()));
            }
        }
        return map;
    }

    /**
     * Reads a BER length at position. Null when the data ends first.
     */
    static TlvHeader readHeader(ArrayList<Integer> data, int position) {
        if (position >= data.size()) {
            return null;
        }
        int first = data.get(position) & 0xFF;
        if ((first & 0x80) == 0) {
            return new TlvHeader(1, first);
        }
        int count = first & 0x7F;
        if (position + count >= data.size()) {
            return null;
        }
        int length = 0;
        for (int i = 1; i <= count; i++) {
            length = (length << 8) | (data.get(position + i) & 0xFF);
        }
        return new TlvHeader(count + 1, length);
    }

    static ArrayList<ICCTag> parseTagRange(ArrayList<Integer> data, int start, int length) {
        return parseTagRangeWithTemplate(data, start, start + length, new Hashtable<String, ArrayList<Integer>>());
    }

    /**
     * ICC tags between start and end. Each raw value is also put into template under its name.
     */
    static ArrayList<ICCTag> parseTagRangeWithTemplate(ArrayList<Integer> data, int start, int end, Hashtable<String, ArrayList<Integer>> template) {
        ArrayList<ICCTag> iccTags = new ArrayList<>();
        for (ResponseTag tag : parseTagList(data, start, end)) {
            template.put(tag.getTag(), tag.getValue());
            iccTags.add(new ICCTag("0x" + tag.getTag(), toHexString(tag.getValue(), tag.getValue().size())));
        }
        return iccTags;
    }
}
