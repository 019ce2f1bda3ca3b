// Stand-in for the 10bis CompactCreditCardInput library (not served by any registry): a complete card as typed (two-digit expiry year).
package com.tenbis.library.models;

public class CreditCard {
    private final String cardNumber, cvv;
    private final int expiryMonth, expiryYear;

    public CreditCard(String cardNumber, int expiryMonth, int expiryYear, String cvv) {
        this.cardNumber = cardNumber;
        this.expiryMonth = expiryMonth;
        this.expiryYear = expiryYear;
        this.cvv = cvv;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public int getExpiryMonth() {
        return expiryMonth;
    }

    public int getExpiryYear() {
        return expiryYear;
    }

    public String getCvv() {
        return cvv;
    }
}
