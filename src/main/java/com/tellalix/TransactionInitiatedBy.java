/*
 * Who initiated a transaction: the merchant or the cardholder.
 */
package com.tellalix;

public enum TransactionInitiatedBy {
    Merchant, CardHolder
}
