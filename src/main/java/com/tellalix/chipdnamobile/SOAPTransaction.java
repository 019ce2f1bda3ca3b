package com.tellalix.chipdnamobile;

/**
 * A transaction from the reporting service.
 */
class SOAPTransaction {
    String reference;
    String dateTime;
    String type;
    String amount;
    String currencyCode;
    String result;
    String maskedPan;
    String authCode;
}
