/*
 * Immutable wrapper around one token string, stored exactly as given.
 */
package com.tellalix;

public class FeatureToken {
    private final String m_value;

    public FeatureToken(String value) {
        m_value = value;
    }

    public String getValue() {
        return m_value;
    }
}
