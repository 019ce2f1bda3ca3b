// Stand-in for the 10bis CompactCreditCardInput library (not served by any registry): what the card input reports as it is typed.
package com.tenbis.library.listeners;

import com.tenbis.library.consts.CardType;
import com.tenbis.library.models.CreditCard;

public interface OnCreditCardStateChanged {
    void onCreditCardNumberValid(String ccNumber);

    void onCreditCardExpirationDateValid(int month, int year);

    void onCreditCardCvvValid(String cvv);

    void onCreditCardTypeFound(CardType cardType);

    void onCreditCardValid(CreditCard creditCard);

    void onInvalidCardTyped();
}
