/*
 * The two stages of a request: sent, then response received.
 */
package com.tellalix;

public enum KevlarState {
    TransactionRequestSent, TranasctionResponseReceived
}
