package com.tellalix.chipdnamobile;

import java.util.ArrayList;
import java.util.List;

/**
 * A BER-TLV node. A null value marks a constructed node whose content is its children. The
 * length and header length are filled in by the codecs when they measure a tree. Both accessor
 * styles are offered: getTag()/getValue() and tag()/value().
 */
class TlvNode {
    int headerLength;
    private final int tag;
    private int length;
    private byte[] value;
    private final List<TlvNode> children = new ArrayList<>();

    TlvNode(int tag) {
        this.tag = tag;
    }

    TlvNode(int tag, byte[] value) {
        this.tag = tag;
        this.value = value;
    }

    int getTag() {
        return tag;
    }

    int tag() {
        return tag;
    }

    byte[] getValue() {
        return value;
    }

    byte[] value() {
        return value;
    }

    void setValue(byte[] value) {
        this.value = value;
    }

    int getLength() {
        return length;
    }

    int length() {
        return length;
    }

    void setLength(int length) {
        this.length = length;
    }

    List<TlvNode> getChildren() {
        return children;
    }

    List<TlvNode> children() {
        return children;
    }

    void addChild(TlvNode child) {
        children.add(child);
    }

    void addLeaf(int tag, byte[] value) {
        children.add(new TlvNode(tag, value));
    }
}
