package com.tellalix.chipdnamobile;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

class TlvCodec2 {

    /**
     * Encode a TlvNode into its byte array representation. If the node has no value then all
     * of the children nodes are recursively encoded.
     * @param parent the node to encode. May have no value and no children.
     * @return the TLV encoded node, or {0, 0} if writing fails.
     */
    public static byte[] encode(TlvNode parent) {
        //measure will set the total lengths
        measure(parent);
        ByteArrayOutputStream stream = new ByteArrayOutputStream(500);
        DataOutputStream data = new DataOutputStream(stream);
        try {
            writeNode(parent, data);
            data.flush();
        } catch (IOException e) {
            return new byte[]{0, 0};
        }
        return stream.toByteArray();
    }

    private static void writeNode(TlvNode parent, DataOutputStream stream) throws IOException {
        //we can share this method to write a node to any stream as all streams are byte fed
        //tag, length and value
        writeTag(stream, parent.tag());
        writeLength(stream, parent.length());
        //if the parent has a value then the children should be empty
        if (parent.value() == null) {
            for (TlvNode node : parent.children()) {
                writeNode(node, stream);
            }
        } else {
            stream.write(parent.value(), 0, parent.value().length);
        }
    }

    private static int measure(TlvNode node) {
        if (node == null) return 0;
        int length = 0;
        if (node.value() == null) {
            for (TlvNode child : node.children()) {
                length += measure(child);
            }
        } else {
            length = node.value().length;
        }
        //find the highest non-zero byte of the tag
        byte temp;
        int right = 3;
        for (; right >= 0; right--) {
            temp = (byte) ((node.tag() >> (right * 8)) & 0xFF);
            if (temp != 0) break;
        }
        //number of bytes needed to encode the length
        int lengthMeasure = 1;
        if (length > 127) lengthMeasure = 2;
        if (length > 255) lengthMeasure = 3;
        if (length > 65535) lengthMeasure = 4;
        if (length > 16777215) lengthMeasure = 5;
        if (length > Integer.MAX_VALUE) lengthMeasure = 6;
        node.setLength(length);
        node.headerLength = right + 1 + lengthMeasure;
        return node.headerLength + length;
    }

    private static void writeTag(DataOutputStream stream, int value) throws IOException {
        ByteBuffer temp = ByteBuffer.allocate(4);
        temp.putInt(value);
        ((Buffer) temp).position(0);
        byte[] array = temp.array();
        boolean found = false;
        byte tagByte;
        //skip leading zero bytes of the tag
        for (int i = 0; i < 4; i++) {
            tagByte = array[i];
            if (!found && tagByte == 0) {
                found = false;
            } else {
                found = true;
            }
            if (found) stream.write(tagByte);
        }
    }

    private static void writeLength(DataOutputStream stream, int length) throws IOException {
        if (length <= 127) {
            stream.write((byte) (length & 0xFF));
        } else if (length <= 255) {
            stream.write((byte) 0x81);
            stream.write((byte) (length & 0xFF));
        } else if (length <= 65535) {
            stream.write((byte) 0x82);
            stream.write((byte) ((length >> 8) & 0xFF));
            stream.write((byte) (length & 0xFF));
        } else if (length <= 16777215) {
            stream.write((byte) 0x83);
            stream.write((byte) ((length >> 16) & 0xFF));
            stream.write((byte) ((length >> 8) & 0xFF));
            stream.write((byte) (length & 0xFF));
        } else {
            stream.write((byte) 0x84);
            stream.write((byte) ((length >> 24) & 0xFF));
            stream.write((byte) ((length >> 16) & 0xFF));
            stream.write((byte) ((length >> 8) & 0xFF));
            stream.write((byte) (length & 0xFF));
        }
    }

    /**
     * Decode TLV data into a hierarchical format without an enclosing root node.
     * @param buffer the buffer to decode
     * @return the last top-level node parsed, or null if the data is null, empty or truncated.
     * Primitive tags will be nodes with a specified value. Constructed type nodes will be nodes
     * with a list of children nodes.
     */
    public static TlvNode decode(byte[] buffer) {
        return decode(buffer, 0, 0);
    }

    public static TlvNode decode(byte[] buffer, int index, int length) {
        if (buffer == null) return null;
        if (length < 1) {
            length = buffer.length - index;
        }
        TlvNode result = parseNodes(null, buffer, index, length);
        return result;
    }

    public static TlvNode decodeRoot(byte[] buffer) {
        return decodeRoot(buffer, 0, 0);
    }
    public static TlvNode decodeRoot(byte[] buffer, int index, int length) {
        if (buffer == null) return null;
        if (length < 1) {
            length = buffer.length - index;
        }
        //make an empty root node and decode into there.
        TlvNode result = new TlvNode(0);
        if (parseNodes(result, buffer, index, length) == null && length > 0) return null;
        return result;
    }

    private static TlvNode parseNodes(TlvNode parent, byte[] buffer, int index, int length) {
        if (buffer == null || buffer.length == 0) return null;
        TlvNode result = null;
        int firstByte;
        int len;
        int tag;
        TlvNode node;
        //if parent is null we will return the last node from siblings in result
        int start = index;
        while (index < start + length) {
            if (index >= buffer.length) return null;
            boolean encodedTag = false;
            firstByte = buffer[index++] & 0xFF;
            tag = 0 ^ firstByte;
            if ((firstByte & 0x20) == 0x20) encodedTag = true;
            if ((firstByte & 0x1F) == 0x1F) {
                while (index < buffer.length) {
                    byte temp = buffer[index++];
                    tag = tag << 8 | (temp & 0xFF);
                    if ((temp & 0x80) == 0) break;
                }
            }
            if (index >= buffer.length) return null;
            len = buffer[index++];
            if ((len & 0x80) != 0) {
                int lenbytes = len & 0x7F;
                len = 0;
                while (lenbytes-- > 0) {
                    if (index >= buffer.length) return null;
                    len = (len << 8) | ((int)buffer[index++] & 0xFF);
                }
            } else {
                len &= 0x7f;
            }
            if (len < 0 || len > buffer.length - index) return null;
            //len should now be set correctly
            node = new TlvNode(tag);
            if (parent != null) {
                parent.children().add(node);
            } else {
                result = node;
            }
            if (encodedTag) {
                //we have children to parse
                if (parseNodes(node, buffer, index, len) == null) return null;
            } else {
                //set the value
                node.setValue(new byte[len]);
                System.arraycopy(buffer, index, node.value(), 0, len);
            }
            index += len;
        }
        return parent != null ? parent : result;
    }

    public static String toDebugString(TlvNode node, int padding) {
        return toDebugString(node, padding, new ArrayList<Integer>());
    }
    public static String toDebugString(TlvNode node, int padding, ArrayList<Integer> maskedTags) {
        if (node == null) return "";
        measure(node);
        String result = "";
        String pad = String.format("%" + (padding + 1) + "s", "").substring(1);
        if (node.value() == null) {
            result += pad + String.format("%02X:", node.tag());
            result += String.format("%02X:", node.length());
            result += "\r\n";
            //call recursively
            for (TlvNode child : node.children()) {
                //2 because headerlength is all in bytes and not hex
                result += toDebugString(child, padding + (node.headerLength * 2), maskedTags);
            }
        } else {
            result += pad + String.format("%02X:", node.tag());
            result += String.format("%02X:", node.length());
            if (maskedTags.contains(node.tag())) {
                result += maskString(toHex(node.value()));
            } else {
                result += toHex(node.value());
            }
            result += "\r\n";
        }
        return result;
    }
    private static String maskString(String value) {
        if (value != null && value.length() > 0) {
            //create a string of spaces
            String spaces = String.format("%" + value.length() + "s", "");
            //replace all spaces with an *
            spaces = spaces.replace(" ", "*");
            return spaces;
        }
        return value;
    }

    public static byte[] encodeAll(List<TlvNode> nodes) {
        return encodeAll(nodes, true);
    }
    public static byte[] encodeAll(List<TlvNode> nodes, boolean trailer) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        for (TlvNode node : nodes) {
            byte[] data = encode(node);
            stream.write(data, 0, data.length);
        }

        if (trailer) {
            stream.write((byte)stream.size());
            stream.write((byte)((stream.size() - 1) >> 8));
        }

        return stream.toByteArray();
    }

    public static String toHex(byte[] value) {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < value.length; i++) {
            buffer.append(String.format("%02x", value[i]));
        }

        return buffer.toString();
    }
}
