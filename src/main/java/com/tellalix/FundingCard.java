/*
 * Serializable description of a funding card: a reference, a hash, the PAN, the expiry date with
 * its format string, and the card's tokens. Every field is final and is set only by the
 * constructor.
 */
package com.tellalix;

import java.io.Serializable;
import java.util.ArrayList;

public class FundingCard implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String m_cardReference;
    private final String m_cardHash;
    private final String m_pan;
    private final String m_expiryDate;
    private final String m_expiryDateFormat;
    /**
     * Holds the caller's list itself, so later changes to that list, or to the one getCardTokens
     * returns, show through here. Serializing this class relies on CardToken being serializable,
     * which it is.
     */
    private final ArrayList<CardToken> m_cardTokens;

    public FundingCard(String cardReference, String cardHash, String pan, String expiryDate,
                       String expiryDateFormat, ArrayList<CardToken> cardTokens) {
        m_cardReference = cardReference;
        m_cardHash = cardHash;
        m_pan = pan;
        m_expiryDate = expiryDate;
        m_expiryDateFormat = expiryDateFormat;
        m_cardTokens = cardTokens;
    }

    public String getCardReference() {
        return m_cardReference;
    }

    public String getCardHash() {
        return m_cardHash;
    }

    public String getPAN() {
        return m_pan;
    }

    public String getExpiryDate() {
        return m_expiryDate;
    }

    public String getExpiryDateFormat() {
        return m_expiryDateFormat;
    }

    public ArrayList<CardToken> getCardTokens() {
        return m_cardTokens;
    }
}
