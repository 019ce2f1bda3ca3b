/*
 * Immutable, serializable triple describing one card token: its algorithm, key ID and value, all
 * set once in the constructor. FundingCard keeps a list of these.
 */
package com.tellalix;

import java.io.Serializable;

public class CardToken implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String m_algorithm;
    private final String m_keyId;
    private final String m_value;

    public CardToken(String algorithm, String keyId, String value) {
        m_algorithm = algorithm;
        m_keyId = keyId;
        m_value = value;
    }

    public String getAlgorithm() {
        return m_algorithm;
    }

    public String getKeyId() {
        return m_keyId;
    }

    public String getValue() {
        return m_value;
    }
}
