/*
 * Holds a card hash value with its scope and source. toString joins them in the order scope,
 * source, value, for example Platform,Platform,abc.
 */
package com.tellalix.chipdnamobile;

import java.io.Serializable;

class CardHash implements Serializable {

    enum Scope {
        Platform
    }

    enum Source {
        Platform
    }

    private final String value;
    private final Scope scope;
    private final Source source;

    CardHash(String value, Scope scope, Source source) {
        this.value = value;
        this.scope = scope;
        this.source = source;
    }

    String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return scope + "," + source + "," + value;
    }
}
