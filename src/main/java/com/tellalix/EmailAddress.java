/*
 * Immutable pair of an email address and a free-text type label, both kept as given.
 */
package com.tellalix;

public class EmailAddress {
    private final String m_type;
    private final String m_address;

    public EmailAddress(String type, String address) {
        m_type = type;
        m_address = address;
    }

    public String getType() {
        return m_type;
    }

    public String getAddress() {
        return m_address;
    }
}
