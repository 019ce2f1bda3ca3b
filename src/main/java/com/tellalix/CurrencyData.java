/*
 * Immutable, serializable description of one currency: its code, symbol, alpha code and exponent.
 */
package com.tellalix;

import java.io.Serializable;

public class CurrencyData implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String m_code;
    private final String m_symbol;
    private final String m_alpha;
    /**
     * Held as an int, unlike the string fields, and never checked, so even a negative exponent is
     * kept.
     */
    private final int m_exponent;

    public CurrencyData(String code, String symbol, String alpha, int exponent) {
        m_code = code;
        m_symbol = symbol;
        m_alpha = alpha;
        m_exponent = exponent;
    }

    public String getCode() {
        return m_code;
    }

    public String getSymbol() {
        return m_symbol;
    }

    public String getAlpha() {
        return m_alpha;
    }

    public int getExponent() {
        return m_exponent;
    }
}
