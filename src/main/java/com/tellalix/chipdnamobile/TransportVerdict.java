package com.tellalix.chipdnamobile;

import java.util.ArrayList;

/**
 * How a transport treats a received message, with the message data it keeps.
 */
class TransportVerdict {

    enum Type {
        Response,
        Unsolicited,
        Discard
    }

    private final Type type;
    private final ArrayList<Integer> data;

    TransportVerdict(Type type, ArrayList<Integer> data) {
        this.type = type;
        this.data = data;
    }

    Type getType() {
        return type;
    }

    ArrayList<Integer> getData() {
        return data;
    }
}
