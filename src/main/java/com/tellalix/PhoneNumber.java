/*
 * Immutable pair of a telephone number and a free-text type label, both kept as given strings.
 */
package com.tellalix;

public class PhoneNumber {
    private final String m_type;
    private final String m_number;

    public PhoneNumber(String type, String number) {
        m_type = type;
        m_number = number;
    }

    public String getType() {
        return m_type;
    }

    public String getNumber() {
        return m_number;
    }
}
