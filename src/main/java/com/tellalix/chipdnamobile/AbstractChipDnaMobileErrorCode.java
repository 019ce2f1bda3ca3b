package com.tellalix.chipdnamobile;

import java.io.Serializable;

/**
 * An error code is known by its string, which is what reaches the listener in ERRORS and what the
 * offline queue stores. Two codes of the same class with the same string are equal.
 */
abstract class AbstractChipDnaMobileErrorCode implements Serializable {
    private final String errorString;

    AbstractChipDnaMobileErrorCode(String errorString) {
        this.errorString = errorString;
    }

    String getErrorString() {
        return errorString;
    }

    @Override
    public String toString() {
        return errorString;
    }

    @Override
    public boolean equals(Object other) {
        return other != null && other.getClass() == getClass()
                && String.valueOf(errorString).equals(((AbstractChipDnaMobileErrorCode) other).errorString);
    }

    @Override
    public int hashCode() {
        return String.valueOf(errorString).hashCode();
    }
}
