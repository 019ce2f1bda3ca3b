/*
 * Holds a postal address whose parts are all optional. The full constructor sets every field and
 * the no-argument one leaves them all null. The lists are kept as passed rather than copied, so
 * later changes the caller makes to them show through the getters.
 */
package com.tellalix;

import java.util.List;

public class Address {
    private List<String> m_recipient;
    private List<String> m_lines;
    private String m_city;
    private String m_state;
    private String m_zipCode;
    private String m_country;

    public Address() {
    }

    public Address(List<String> recipient, List<String> lines, String city, String state, String zipCode,
                   String country) {
        m_recipient = recipient;
        m_lines = lines;
        m_city = city;
        m_state = state;
        m_zipCode = zipCode;
        m_country = country;
    }

    public List<String> getRecipient() {
        return m_recipient;
    }

    public List<String> getLines() {
        return m_lines;
    }

    public String getCity() {
        return m_city;
    }

    public String getState() {
        return m_state;
    }

    public String getZipCode() {
        return m_zipCode;
    }

    public String getCountry() {
        return m_country;
    }

    /**
     * True only when both lists are null or empty and all four strings are null. An empty string
     * still counts as set, so a city of "" makes the address non-empty.
     */
    public boolean isEmpty() {
        return (m_recipient == null || m_recipient.isEmpty()) && (m_lines == null || m_lines.isEmpty())
                && m_city == null && m_state == null && m_zipCode == null && m_country == null;
    }
}
