/*
 * Immutable, serializable description of a stored-credential transaction. It records who initiated
 * it, the reason, a CardEase reference string and whether this is the first store.
 */
package com.tellalix;

import java.io.Serializable;

public class CredentialOnFile implements Serializable {
    private static final long serialVersionUID = 1L;

    private final TransactionInitiatedBy m_initiatedBy;
    private final TransactionReason m_reason;
    private final String m_cardEaseReference;
    private final TransactionFirstStore m_firstStore;

    /**
     * Takes each value as given, so any of them may be null, including the enums.
     */
    public CredentialOnFile(TransactionInitiatedBy initiatedBy, TransactionReason reason,
                            String cardEaseReference, TransactionFirstStore firstStore) {
        m_initiatedBy = initiatedBy;
        m_reason = reason;
        m_cardEaseReference = cardEaseReference;
        m_firstStore = firstStore;
    }

    public TransactionInitiatedBy getInitiatedBy() {
        return m_initiatedBy;
    }

    public TransactionReason getReason() {
        return m_reason;
    }

    public String getCardEaseReference() {
        return m_cardEaseReference;
    }

    public TransactionFirstStore getFirstStore() {
        return m_firstStore;
    }
}
