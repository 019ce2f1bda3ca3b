/*
 * Carries a billing address with an email address and telephone number as an immutable,
 * serializable value. Every field is set once in the constructor and afterwards can only be read.
 */
package com.tellalix;

import java.io.Serializable;

public class BillingInformation implements Serializable {
    /**
     * Kept fixed so that serialized forms still match this class after recompiling. Changing it
     * makes previously serialized objects unreadable.
     */
    private static final long serialVersionUID = 1L;

    private final String m_line1;
    private final String m_line2;
    private final String m_city;
    private final String m_state;
    private final String m_zipCode;
    private final String m_country;
    private final String m_emailAddress;
    private final String m_telephoneNumber;

    /**
     * Stores each argument as given with no checks, so any field may be null.
     */
    public BillingInformation(String line1, String line2, String city, String state, String zipCode,
                              String country, String emailAddress, String telephoneNumber) {
        m_line1 = line1;
        m_line2 = line2;
        m_city = city;
        m_state = state;
        m_zipCode = zipCode;
        m_country = country;
        m_emailAddress = emailAddress;
        m_telephoneNumber = telephoneNumber;
    }

    public String getLine1() {
        return m_line1;
    }

    public String getLine2() {
        return m_line2;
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

    public String getEmailAddress() {
        return m_emailAddress;
    }

    public String getTelephoneNumber() {
        return m_telephoneNumber;
    }
}
