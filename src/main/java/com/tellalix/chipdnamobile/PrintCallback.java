/*
 * Receives whether printing succeeded, along with an error code.
 */
package com.tellalix.chipdnamobile;

interface PrintCallback {
    void onPrintResult(boolean isSuccess, AbstractChipDnaMobileErrorCode errorCode);
}
