// Stand-in for the 10bis CompactCreditCardInput library (not served by any registry): card brands told apart by the number's prefix.
package com.tenbis.library.consts;

public enum CardType {
    VISA, MASTERCARD, AMERICAN_EXPRESS, DISCOVER, UNKNOWN;

    public static CardType fromNumber(String number) {
        if (number.startsWith("4")) return VISA;
        if (number.matches("5[1-5].*|2[2-7].*")) return MASTERCARD;
        if (number.matches("3[47].*")) return AMERICAN_EXPRESS;
        if (number.matches("6011.*|65.*")) return DISCOVER;
        return UNKNOWN;
    }
}
