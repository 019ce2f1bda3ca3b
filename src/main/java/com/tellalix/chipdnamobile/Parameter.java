/*
 * An immutable key/value pair. Parameters swaps in a new pair rather than changing one.
 */
package com.tellalix.chipdnamobile;

class Parameter {
    private final String key;
    private final String value;

    Parameter(String key, String value) {
        this.key = key;
        this.value = value;
    }

    String getKey() {
        return key;
    }

    String getValue() {
        return value;
    }
}
