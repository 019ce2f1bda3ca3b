package com.tellalix.chipdnamobile;

/**
 * The count and total of one kind of transaction.
 */
class SOAPTransactionStatistics {
    String type;
    int count;
    String total;
    String currencyCode;
}
