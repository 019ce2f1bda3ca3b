/*
 * Checked exception carrying one TransactionErrorCode, whose error string becomes its message.
 */
package com.tellalix.chipdnamobile;

class TransactionException extends Exception {
    private final TransactionErrorCode errorCode;

    TransactionException(TransactionErrorCode errorCode) {
        super(errorCode.getErrorString());
        this.errorCode = errorCode;
    }

    TransactionErrorCode getErrorCode() {
        return errorCode;
    }
}
