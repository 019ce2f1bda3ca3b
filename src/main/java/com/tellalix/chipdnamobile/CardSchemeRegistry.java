package com.tellalix.chipdnamobile;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

/**
 * The merchant accounts from the remote configuration. The string holds records separated by
 * ';', each "method,scheme,merchantAccount,currencyNumeric,currencyCode,exponent", for example
 * "Card,Visa,12345,826,GBP,2;Cash,,,826,GBP,2". Scheme and account are empty for cash and cheque.
 */
class CardSchemeRegistry {
    private final HashMap<CardSchemeID, String> merchantAccounts = new HashMap<>();
    private final EnumMap<PaymentMethod, ArrayList<Currency>> currencies = new EnumMap<>(PaymentMethod.class);

    /**
     * Null when any record is malformed or names an unknown scheme or method.
     */
    static CardSchemeRegistry parse(String merchantAccountsString) {
        CardSchemeRegistry registry = new CardSchemeRegistry();
        try {
            for (String record : merchantAccountsString.split(";")) {
                String[] fields = record.trim().split(",", -1);
                if (fields.length != 6 || !fields[3].matches("[0-9]{3}") || !fields[4].matches("[A-Z]{3}")) {
                    return null;
                }
                PaymentMethod method = PaymentMethod.valueOf(fields[0].trim());
                if (method == PaymentMethod.Card) {
                    CardSchemeID scheme = CardSchemeID.fromName(fields[1].trim());
                    if (scheme == null || fields[2].trim().isEmpty()) {
                        return null;
                    }
                    registry.merchantAccounts.put(scheme, fields[2].trim());
                }
                registry.addCurrency(method, new Currency(fields[3], fields[4], fields[4], Integer.parseInt(fields[5].trim())));
            }
        } catch (IllegalArgumentException | NullPointerException e) {
            return null;
        }
        return registry;
    }

    private void addCurrency(PaymentMethod method, Currency currency) {
        ArrayList<Currency> list = currencies.get(method);
        if (list == null) {
            list = new ArrayList<>();
            currencies.put(method, list);
        }
        for (Currency existing : list) {
            if (existing.getCharCode().equals(currency.getCharCode())) {
                return;
            }
        }
        list.add(currency);
    }

    /**
     * The scheme itself when it has a merchant account, otherwise null.
     */
    CardSchemeID getScheme(CardSchemeID scheme) {
        return merchantAccounts.containsKey(scheme) ? scheme : null;
    }

    String getMerchantAccount(CardSchemeID scheme) {
        return merchantAccounts.get(scheme);
    }

    Map<PaymentMethod, ArrayList<Currency>> getCurrencies() {
        return currencies;
    }
}
