/*
 * Holds one register entry's transaction data as a Serializable object of plain fields with
 * setters, plus two derived views. Options is an inner, non-static class, so it reads the
 * enclosing entry's transactionDetails directly, and it is created once with the entry. Request is
 * built lazily from transactionDetails the first time getRequest is called and is cached from then
 * on. Balance and tip reads fall back on amountMinorUnits, which starts as "0".
 */
package com.tellalix.chipdnamobile;

import java.io.Serializable;

/**
 * A transaction in the register: its details, how it was completed, and the offline request
 * that still has to complete it, if any. Keyed by user reference.
 */
class TransactionRegisterEntry implements Serializable {

    enum TransactionResult {
        Approved,
        Declined,
        PartialApproval
    }

    enum TransactionState {
        Authorised,
        Confirmed,
        Delayed,
        Voided
    }

    enum CompletionDetailsType {
        Conf,
        DeferredAuth,
        DelayOnline,
        Offline,
        VoiceReferral,
        Void
    }

    enum CompletionState {
        RequestProcessed
    }

    /**
     * How the transaction is to be completed.
     */
    class Options implements Serializable {
        private boolean autoConfirm;
        private boolean delayOnline;

        void setAutoConfirm(boolean autoConfirm) {
            this.autoConfirm = autoConfirm;
        }

        void setDelayOnline(boolean delayOnline) {
            this.delayOnline = delayOnline;
        }

        /**
         * Reads the enclosing entry's field, so it returns whatever setTransactionDetails last
         * stored, including null.
         */
        TransactionDetails getTransactionDetails() {
            return transactionDetails;
        }
    }

    /**
     * The amounts of the authorisation request: the amount asked for and the amount approved.
     */
    static class Request implements Serializable {
        /**
         * Set when getRequest builds the request and changeable later through setAmount, while
         * requestedAmount stays fixed from construction.
         */
        private String amount;
        private final String requestedAmount;
        private long balance;

        Request(String amount, String requestedAmount) {
            this.amount = amount;
            this.requestedAmount = requestedAmount;
        }

        String getAmount() {
            return amount;
        }

        void setAmount(String amount) {
            this.amount = amount;
        }

        String getRequestedAmount() {
            return requestedAmount;
        }

        void setBalance(long balance) {
            this.balance = balance;
        }
    }

    private final Options options = new Options();
    private Request request;
    private String userReference;
    private String amount;
    /**
     * Starts as "0", so getTipAmount and getBalance return "0" rather than null until a setter
     * changes it.
     */
    private String amountMinorUnits = "0";
    private String balance;
    private String environment;
    private String cardScheme;
    private String cardEaseTerminalId;
    private String transactionKey;
    private TransactionDetails transactionDetails;
    private String timestamp;
    private String orderNumber;
    private TransactionResult result;
    private TransactionState state;
    private CompletionDetails completionDetails;
    private CompletionState completionState;
    private String completionDate;
    private OfflineQueueEntry offlineQueueEntry;
    private boolean closeRequired;

    String getUserReference() {
        return userReference;
    }

    void setUserReference(String userReference) {
        this.userReference = userReference;
    }

    String getAmount() {
        return amount;
    }

    void setAmount(String amount) {
        this.amount = amount;
    }

    void setAmountMinorUnits(String amountMinorUnits) {
        this.amountMinorUnits = amountMinorUnits;
    }

    /**
     * The amount added on top of the base amount, such as a tip.
     */
    String getTipAmount() {
        return amountMinorUnits;
    }

    /**
     * The amount still to pay after a partial approval; until one is applied, the added amount.
     */
    String getBalance() {
        // Only a null balance falls back; an empty string stored through setBalance is returned as
        // it is.
        return balance != null ? balance : amountMinorUnits;
    }

    void setBalance(String balance) {
        this.balance = balance;
    }

    /**
     * The partial approval remainder reported to the listener as PAR.
     */
    String getPar() {
        return getBalance();
    }

    Request getRequest() {
        // Built only while request is still null and details exist; with no details this returns
        // null and tries again on the next call. Once built, later setTransactionDetails calls do
        // not change it.
        if (request == null && transactionDetails != null) {
            String approved = transactionDetails.getApprovedAmount();
            // The amount is the approved amount when the details report one, else the full amount:
            // amount "1000" with approved "600" gives amount "600" and requestedAmount "1000", and
            // no approved amount gives "1000" for both.
            request = new Request(approved != null ? approved : transactionDetails.getAmount(), transactionDetails.getAmount());
        }
        return request;
    }

    Options getOptions() {
        return options;
    }

    void setEnvironment(String environment) {
        this.environment = environment;
    }

    void setCardScheme(String cardScheme) {
        this.cardScheme = cardScheme;
    }

    void setCardEaseTerminalId(String cardEaseTerminalId) {
        this.cardEaseTerminalId = cardEaseTerminalId;
    }

    void setTransactionKey(String transactionKey) {
        this.transactionKey = transactionKey;
    }

    TransactionDetails getTransactionDetails() {
        return transactionDetails;
    }

    void setTransactionDetails(TransactionDetails transactionDetails) {
        this.transactionDetails = transactionDetails;
    }

    String getTransactionDate() {
        return timestamp;
    }

    void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    TransactionResult getResult() {
        return result;
    }

    void setResult(TransactionResult result) {
        this.result = result;
    }

    void setState(TransactionState state) {
        this.state = state;
    }

    void setCompletionDetails(CompletionDetails completionDetails) {
        this.completionDetails = completionDetails;
    }

    void setCompletionState(CompletionState completionState) {
        this.completionState = completionState;
    }

    void setCompletionDate(String completionDate) {
        this.completionDate = completionDate;
    }

    OfflineQueueEntry getOfflineQueueEntry() {
        return offlineQueueEntry;
    }

    void setOfflineQueueEntry(OfflineQueueEntry offlineQueueEntry) {
        this.offlineQueueEntry = offlineQueueEntry;
    }

    void setOfflineEntry(OfflineQueueEntry offlineEntry) {
        // Same as setOfflineQueueEntry; both names write the one field.
        setOfflineQueueEntry(offlineEntry);
    }

    /**
     * A confirmation must follow once the queued request is processed.
     */
    boolean isCloseRequired() {
        return closeRequired;
    }

    void setCloseRequired(boolean closeRequired) {
        this.closeRequired = closeRequired;
    }
}
