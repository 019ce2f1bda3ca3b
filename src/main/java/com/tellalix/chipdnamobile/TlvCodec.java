/*
 * Converts between trees of TlvNode objects and BER-style tag-length-value bytes, and renders
 * trees as indented hex text. Encoding must run measure first, because measure stores each node's
 * value length and header size on the node, and encodeNode and dumpNode then read those values
 * back. Decoding walks the bytes with parseInto, which recurses into constructed elements and
 * attaches each decoded node to its parent's children list. A node with a null value is treated as
 * constructed, and a node with a non-null value as primitive.
 */
package com.tellalix.chipdnamobile;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;

class TlvCodec {
    /**
     * Returns the bytes of one tree, or the two bytes 00 00 if the stream throws an IOException.
     */
    public static byte[] encode(TlvNode node) {
        // Fills in every node's length and header size, which encodeNode writes out as the length
        // field.
        measure(node);
        ByteArrayOutputStream bas = new ByteArrayOutputStream(500);
        DataOutputStream dos = new DataOutputStream(bas);
        try {
            encodeNode(node, dos);
            dos.flush();
        } catch (IOException e) {
            return new byte[] { 0, 0 };
        }
        return bas.toByteArray();
    }

    private static void encodeNode(TlvNode node, DataOutputStream dos) throws IOException {
        writeTag(dos, node.getTag());
        if (node.getValue() == null) {
            // Node is constructed
            writeLength(dos, node.getLength());
            for (TlvNode child : node.getChildren())
                encodeNode(child, dos);
        } else {
            // Node is primitive
            writeLength(dos, node.getLength());
            byte[] bytes = node.getValue();
            dos.write(bytes, 0, bytes.length);
        }
    }

    /**
     * Works bottom-up: a constructed node's value length is the sum of its children's full sizes,
     * and each of those is header plus value. Returns the node's total encoded size; a null node
     * counts as 0.
     */
    private static int measure(TlvNode node) {
        if (node == null)
            return 0;

        int value_length;
        int header_tag_length = 4;
        int header_len_len = 1;

        if (node.getValue() == null) {
            value_length = 0;
            // No value, so this must be a constructed node. Measure the children.
            for (TlvNode child : node.getChildren()) {
                value_length += measure(child);
            }
        } else {
            // Store the value and return its length
            value_length = node.getValue().length;
        }

        // Calculate the number of tag bytes to use
        for (int i = 4; i > 0; i--) {
            byte tag_byte = (byte) ((node.getTag() >> (((i - 1) * 8)) & 0xFF));
            if (tag_byte == 0)
                header_tag_length--;
            else
                break;
        }

        // Calculate the number of length bytes to use
        if (value_length <= 0x7F)
            header_len_len = 1;
        else if (value_length <= 0xFF)
            header_len_len = 2;
        else if (value_length <= 0xFFFF)
            header_len_len = 3;
        else if (value_length <= 0xFFFFFF)
            header_len_len = 4;
        else if (value_length <= Integer.MAX_VALUE)
            header_len_len = 5;

        node.setLength(value_length);
        node.headerLength = header_tag_length + header_len_len;

        return value_length + node.headerLength;
    }

    /**
     * Writes the tag big-endian with its leading zero bytes dropped. For example, 0x9F02 is
     * written as 9F 02.
     */
    private static void writeTag(DataOutputStream dos, int v) throws IOException {
        ByteBuffer bb = ByteBuffer.allocate(4);
        bb.putInt(v);

        ((Buffer) bb).position(0);
        byte[] b = bb.array(); // Get it back out
        boolean start_write = false;
        for (int i = 0; i < 4; i++) {
            byte bt = b[i];

            if (!start_write && bt == 0)
                continue; // Skip leading 0s
            else
                start_write = true;

            if (start_write) {
                dos.write(bt);
            }
        }
    }

    /**
     * Short form writes a single byte for values up to 0x7F. Otherwise it writes 0x81 to 0x84
     * followed by 1 to 4 big-endian bytes. For example, 300 becomes 82 01 2C.
     */
    private static void writeLength(DataOutputStream dos, int v) throws IOException {
        if (v <= 0x7F) {
            dos.write((byte) (v & 0xFF));
        } else if (v <= 0xFF) {
            dos.write((byte)0x81);
            dos.write((byte)(v & 0xFF));
        } else if (v <= 0xFFFF) {
            dos.write((byte)0x82);
            dos.write((byte)((v >> 8) & 0xFF));
            dos.write((byte)(v & 0xFF));
        } else if (v <= 0xFFFFFF) {
            dos.write((byte)0x83);
            dos.write((byte)((v >> 16) & 0xFF));
            dos.write((byte)((v >> 8) & 0xFF));
            dos.write((byte)(v & 0xFF));
        } else {
            dos.write((byte)0x84);
            dos.write((byte)((v >> 24) & 0xFF));
            dos.write((byte)((v >> 16) & 0xFF));
            dos.write((byte)((v >> 8) & 0xFF));
            dos.write((byte)(v & 0xFF));
        }
    }

    /**
     * Writes the length with no prefix byte. Values up to 0xFF are written as two bytes with a
     * leading 00, and larger values as 2 to 4 big-endian bytes.
     */
    private static void writeCompactLength(DataOutputStream dos, int v) throws IOException {
        if (v <= 0x7F) {
            dos.write((byte)0x00);
            dos.write((byte) (v & 0xFF));
        } else if (v <= 0xFF) {
            dos.write((byte)0x00);
            dos.write((byte)(v & 0xFF));
        } else if (v <= 0xFFFF) {
            dos.write((byte)((v >> 8) & 0xFF));
            dos.write((byte)(v & 0xFF));
        } else if (v <= 0xFFFFFF) {
            dos.write((byte)((v >> 16) & 0xFF));
            dos.write((byte)((v >> 8) & 0xFF));
            dos.write((byte)(v & 0xFF));
        } else {
            dos.write((byte)((v >> 24) & 0xFF));
            dos.write((byte)((v >> 16) & 0xFF));
            dos.write((byte)((v >> 8) & 0xFF));
            dos.write((byte)(v & 0xFF));
        }
    }

    /**
     * Returns the decoded element directly rather than a wrapper; see parseInto for which element
     * that is when there are several.
     */
    public static TlvNode decode(byte[] bytes) {
        return decodeRange(bytes, 0, 0);
    }

    public static TlvNode decodeRange(byte[] bytes, int start, int length) {
        if (bytes == null)
            return null;

        // A length of zero or less means "to the end of the array from start".
        if (length < 1)
            length = bytes.length - start;

        return parseInto(null, bytes, start, length);
    }

    public static TlvNode parse(byte[] bytes) {
        return parseRange(bytes, 0, 0);
    }

    /**
     * Wraps every top-level element as a child of a tag-0 root node. When length resolves to 0 and
     * parseInto therefore returns null, an empty root is still returned; for example, an empty
     * array gives a root with no children.
     */
    public static TlvNode parseRange(byte[] bytes, int start, int length) {
        if (bytes == null)
            return null;

        if (length < 1)
            length = bytes.length - start;

        TlvNode root = new TlvNode(0);
        if (parseInto(root, bytes, start, length) == null && length > 0)
            return null;
        return root;
    }

    /**
     * Decodes consecutive elements in the range. It returns null on any truncated tag, length or
     * value, or on a length that would overflow an int. When parent is null, root is reassigned
     * for each top-level element, so the last one parsed is returned.
     */
    private static TlvNode parseInto(TlvNode parent, byte[] bytes, int start, int length) {
        TlvNode node;
        TlvNode root = null;

        int current = start;

        if (bytes == null || bytes.length == 0)
            return null;

        while (current < start + length) {
            if (current >= bytes.length)
                return null;

            byte bt;
            int value_len = 0;
            boolean is_constructed = false;

            // Read in the tag...
            int tag = 0;
            bt = bytes[current++];
            // tag is still 0 here, so this just stores the first byte unsigned. The constructed
            // flag is taken only from this first byte.
            tag ^= bt & 0xFF;
            if ((bt & 0x20) == 0x20)
                is_constructed = true;

            // Special handling for multi-byte tag values
            if ((bt & 0x1F) == 0x1F) {
                // If the second byte has the high bit set too, then read in another
                // byte append it to the tag value. Keep reading while the
                // high bit is set.
                do {
                    if (current >= bytes.length)
                        return null;
                    bt = bytes[current++];
                    tag = tag << 8;
                    tag |= bt & 0xFF;
                } while ((bt & 0x80) == 0x80);
            }

            // Read in the length byte (or bytes)

            // First byte indicates length (or number of length bytes that follow)
            if (current >= bytes.length)
                return null;

            bt = bytes[current++];
            if ((bt & 0x80) != 0) {
                // Long-form length
                // first byte indicates number of length bytes to follow
                int len_len = (bt & 0x7F);
                value_len = 0;
                while (len_len > 0) {
                    if (current >= bytes.length)
                        return null;
                    // Refuses another shift once value_len exceeds Integer.MAX_VALUE >> 8, so
                    // value_len << 8 cannot overflow into a negative or wrapped value.
                    if (value_len > (Integer.MAX_VALUE >> 8))
                        return null;
                    value_len = (value_len << 8) | (bytes[current++] & 0xFF);
                    len_len--;
                }
            } else {
                // Short-form length
                // first byte is the length of the value
                value_len = (bt & 0x7F); // High bit is not set, so just use the whole byte
            }

            // Ensures the value fits in the remaining bytes before it is copied or recursed into.
            if (value_len < 0 || value_len > bytes.length - current)
                return null;

            node = new TlvNode(tag);
            if (parent != null)
                parent.getChildren().add(node);
            else
                root = node;

            // Store children or value
            if (is_constructed) {
                // Children are parsed only within this element's value bytes, so a failure
                // anywhere below aborts the whole decode.
                if (parseInto(node, bytes, current, value_len) == null)
                    return null;
            } else {
                node.setValue(new byte[value_len]);
                System.arraycopy(bytes, current, node.getValue(), 0, value_len);
            }

            current += value_len;
        }

        return parent != null ? parent : root;
    }

    public static String dump(TlvNode node, int indent) {
        ArrayList<Integer> mask = new ArrayList<Integer>();
        return dumpNode(node, indent, mask);
    }

    /**
     * Each line holds the tag and length in uppercase hex, followed by the value for primitives.
     * Children are indented by twice the parent's header length, which is one space per hex digit
     * of the header.
     */
    public static String dumpNode(TlvNode node, int indent, ArrayList<Integer> mask) {
        if (node == null)
            return "";

        String result = "";

        // Recomputes lengths here, so a dump is accurate even if encode was never called.
        measure(node); // Set the header length

        // Yields exactly indent spaces. The width is formatted as indent+1 and the first character
        // is then cut off, so the format width is never 0.
        String spaces = String.format("%" + (indent + 1) + "s", "").substring(1);

        if (node.getValue() == null) {
            // Constructed node, recurse into its children
            result += spaces + String.format("%02X:", node.getTag());
            result += String.format("%02X:", node.getLength());
            result += "\r\n";
            for(TlvNode child : node.getChildren()) {
                result += dumpNode(child, indent + (node.headerLength * 2), mask);
            }
        } else {
            // Primitive node; values of masked tags are replaced by asterisks
            result += spaces + String.format("%02X:", node.getTag());
            result += String.format("%02X:", node.getLength());
            // mask holds tag numbers whose values are hidden; dump passes an empty list, so
            // nothing is hidden there.
            if (mask.contains(node.getTag())) result += maskValue(toHex(node.getValue()));
            else result += toHex(node.getValue());
            result += "\r\n";
        }

        return result;
    }

    /**
     * Returns asterisks of the same length as the input, so the dump keeps the value's width. Null
     * or empty input is returned unchanged.
     */
    private static String maskValue(String value) {
        if (value != null && value.length() > 0) {
            String mask = String.format("%"+ value.length() +"s", "");
            mask = mask.replace(" ", "*");
            return mask;
        }
        return value;
    }

    public static byte[] encodeAll(ArrayList<TlvNode> nodes) {
        return encodeAllWithTrailer(nodes, true);
    }

    /**
     * Concatenates each node's standalone encoding in list order.
     */
    public static byte[] encodeAllWithTrailer(ArrayList<TlvNode> nodes, boolean trailer) {
        ByteArrayOutputStream bas = new ByteArrayOutputStream();
        for (TlvNode node : nodes) {
            byte[] encode = encode(node);
            bas.write(encode, 0, encode.length);
        }
        if (trailer) {
            // Append the written size as two little-endian bytes
            bas.write((byte)bas.size());
            bas.write((byte)((bas.size() - 1) >> 8));
        }
        return bas.toByteArray();
    }

    /**
     * Method to convert a byte array into a string of hexadecimals.
     * @param bytes Byte array to convert.
     * @return Lower-case hexadecimal string, two characters per byte.
     */
    public static String toHex(byte[] bytes) {
        StringBuilder hxsb = new StringBuilder();
        for(byte b : bytes) {
            // Formatting a byte with %02x prints it as two unsigned hex digits, so -1 becomes
            // "ff".
            hxsb.append(String.format("%02x", b));
        }
        return hxsb.toString();
    }
}
