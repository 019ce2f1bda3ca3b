/*
 * Mutable, serializable link to another transaction, made of a GUID string and a link type. Both
 * stay null until their setters are called, and either can be reset to null.
 */
package com.tellalix;

import java.io.Serializable;

public class TransactionLink implements Serializable {
    private static final long serialVersionUID = 1L;

    private String m_guid;
    private TransactionLinkType m_transactionLinkType;

    public String getGuid() {
        return m_guid;
    }

    public void setGuid(String guid) {
        m_guid = guid;
    }

    public TransactionLinkType getTransactionLinkType() {
        return m_transactionLinkType;
    }

    public void setTransactionLinkType(TransactionLinkType transactionLinkType) {
        m_transactionLinkType = transactionLinkType;
    }
}
