/*
 * Serializable chip-card tag made of an ID, a value type and a string value. The ID and value can
 * be changed later, but the type has no setter and cannot.
 */
package com.tellalix;

import java.io.Serializable;

public class ICCTag implements Serializable {
    private static final long serialVersionUID = 1L;

    private String m_id;
    private ICCTagValueType m_type;
    private String m_value;

    /**
     * When only the ID and value are given, the type defaults to Binary.
     */
    public ICCTag(String id, String value) {
        this(id, ICCTagValueType.Binary, value);
    }

    public ICCTag(String id, ICCTagValueType type, String value) {
        m_id = id;
        m_type = type;
        m_value = value;
    }

    public String getID() {
        return m_id;
    }

    public void setID(String id) {
        m_id = id;
    }

    public ICCTagValueType getType() {
        return m_type;
    }

    public String getValue() {
        return m_value;
    }

    public void setValue(String value) {
        m_value = value;
    }

    @Override
    public String toString() {
        return m_id + "=" + m_value;
    }
}
