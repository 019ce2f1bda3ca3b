/*
 * Immutable, serializable pair of a purchase order number and a tax amount, both kept as unchecked
 * strings.
 */
package com.tellalix;

import java.io.Serializable;

public class PurchaseLevel2Data implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String m_poNumber;
    private final String m_taxAmount;

    public PurchaseLevel2Data(String poNumber, String taxAmount) {
        m_poNumber = poNumber;
        m_taxAmount = taxAmount;
    }

    public String getPONumber() {
        return m_poNumber;
    }

    public String getTaxAmount() {
        return m_taxAmount;
    }
}
