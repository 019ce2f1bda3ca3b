/*
 * Sends SOAP results and failures to the listener callback that matches the requested return type.
 * The notify methods do nothing when the listener is null, so callers need not check it.
 */
package com.tellalix.chipdnamobile;

import java.util.List;

class SoapCallbackHelper {

    /**
     * Transactions and TransactionStatistics get their own callbacks with null data. Every other
     * return type goes to onExtendedTransaction. A null returnType throws NullPointerException
     * from the switch.
     */
    static void notifyError(ISOAPListener listener, SOAPService.SOAPReturnType returnType, ChipDnaMobileErrorCode error) {
        switch (returnType) {
            case Transactions:
                notifyTransactions(listener, null, error);
                break;
            case TransactionStatistics:
                notifyTransactionStatistics(listener, null, error);
                break;
            default:
                notifyExtendedTransaction(listener, null, error);
                break;
        }
    }

    static void notifyTransactions(ISOAPListener listener, List<SOAPTransaction> transactions, ChipDnaMobileErrorCode error) {
        if (listener != null) {
            listener.onTransactions(transactions, error);
        }
    }

    static void notifyTransactionStatistics(ISOAPListener listener, List<SOAPTransactionStatistics> statistics, ChipDnaMobileErrorCode error) {
        if (listener != null) {
            listener.onTransactionStatistics(statistics, error);
        }
    }

    static void notifyExtendedTransaction(ISOAPListener listener, SOAPExtendedTransaction transaction, ChipDnaMobileErrorCode error) {
        if (listener != null) {
            listener.onExtendedTransaction(transaction, error);
        }
    }

    /**
     * Every SOAP fault is reported as SOAPError.
     */
    static ChipDnaMobileErrorCode toErrorCode(String faultCode) {
        // The fault code only reaches the log; the returned code is the same for every fault.
        timber.log.Timber.w("SOAP fault: %s", faultCode);
        return ChipDnaMobileErrorCode.SOAPError;
    }
}
