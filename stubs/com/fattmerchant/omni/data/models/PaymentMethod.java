// Stand-in for the Fattmerchant Omni payment SDK (not served by any registry): a tokenized card or bank account.
package com.fattmerchant.omni.data.models;

public class PaymentMethod {
    private final String id, method, cardType, cardExp;

    public PaymentMethod(String id, String method, String cardType, String cardExp) {
        this.id = id;
        this.method = method;
        this.cardType = cardType;
        this.cardExp = cardExp;
    }

    public String getId() {
        return id;
    }

    public String getMethod() {
        return method;
    }

    public String getCardType() {
        return cardType;
    }

    public String getCardExp() {
        return cardExp;
    }
}
