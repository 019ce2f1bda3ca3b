package com.tellalix.chipdnamobile;

import java.util.List;

/**
 * Results of SOAP reporting requests. On failure the data is null and the error is set.
 */
interface ISOAPListener {
    void onTransactions(List<SOAPTransaction> transactions, ChipDnaMobileErrorCode error);

    void onTransactionStatistics(List<SOAPTransactionStatistics> statistics, ChipDnaMobileErrorCode error);

    void onExtendedTransaction(SOAPExtendedTransaction transaction, ChipDnaMobileErrorCode error);
}
