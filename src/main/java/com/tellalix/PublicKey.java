/*
 * Serializable description of one public key, as kept in a CertificationAuthority's list. The
 * index, hash and hash algorithm are fixed by the constructor. The algorithm, modulus, exponent
 * and validity dates, with their format strings, start null and are filled in through setters.
 */
package com.tellalix;

import java.io.Serializable;

public class PublicKey implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String m_index;
    private final String m_hash;
    private final String m_hashAlgorithm;
    /**
     * These fields are not final and get no constructor arguments, so any reader must allow for
     * null until the matching setter has run.
     */
    private String m_algorithm;
    private String m_modulus;
    private String m_exponent;
    private String m_validFromDate;
    /**
     * Each date comes with its own format string, and the two are set separately. Nothing here
     * checks that a date matches its format.
     */
    private String m_validFromDateFormat;
    private String m_validToDate;
    private String m_validToDateFormat;

    /**
     * Only the identifying values are required up front, and all other fields begin null.
     */
    public PublicKey(String index, String hash, String hashAlgorithm) {
        m_index = index;
        m_hash = hash;
        m_hashAlgorithm = hashAlgorithm;
    }

    public String getIndex() {
        return m_index;
    }

    public String getHash() {
        return m_hash;
    }

    public String getHashAlgorithm() {
        return m_hashAlgorithm;
    }

    public String getAlgorithm() {
        return m_algorithm;
    }

    public void setAlgorithm(String algorithm) {
        m_algorithm = algorithm;
    }

    public String getModulus() {
        return m_modulus;
    }

    public void setModulus(String modulus) {
        m_modulus = modulus;
    }

    public String getExponent() {
        return m_exponent;
    }

    public void setExponent(String exponent) {
        m_exponent = exponent;
    }

    public String getValidFromDate() {
        return m_validFromDate;
    }

    public void setValidFromDate(String validFromDate) {
        m_validFromDate = validFromDate;
    }

    public String getValidFromDateFormat() {
        return m_validFromDateFormat;
    }

    public void setValidFromDateFormat(String validFromDateFormat) {
        m_validFromDateFormat = validFromDateFormat;
    }

    public String getValidToDate() {
        return m_validToDate;
    }

    public void setValidToDate(String validToDate) {
        m_validToDate = validToDate;
    }

    public String getValidToDateFormat() {
        return m_validToDateFormat;
    }

    public void setValidToDateFormat(String validToDateFormat) {
        m_validToDateFormat = validToDateFormat;
    }
}
