package com.tellalix.chipdnamobile;

import java.util.ArrayList;
import java.util.List;

/**
 * Transactions fetched over SOAP for the current credentials. dispose drops them when the
 * credentials or application change.
 */
class SOAPTransactionHistory {
    private static List<SOAPTransaction> transactions = new ArrayList<>();

    static synchronized void dispose() {
        transactions = new ArrayList<>();
    }
}
