/*
 * Immutable, serializable name-value pair of strings.
 */
package com.tellalix;

import java.io.Serializable;

public class ExtendedProperty implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String m_name;
    private final String m_value;

    public ExtendedProperty(String name, String value) {
        m_name = name;
        m_value = value;
    }

    public String getName() {
        return m_name;
    }

    public String getValue() {
        return m_value;
    }

    /**
     * Formats as name=value, so a null name or value appears as the word null.
     */
    @Override
    public String toString() {
        return m_name + "=" + m_value;
    }
}
