/*
 * Holds the data of one card transaction. The constructor fixes its identity and outcome, and the
 * remaining fields start as null or false until setters fill them in as the transaction proceeds.
 * The class is Serializable, so every value stored in a non-transient field must be serializable
 * too, or writing the object fails.
 */
package com.tellalix.chipdnamobile;

import com.tellalix.CredentialOnFile;
import com.tellalix.ICCTag;
import com.tellalix.PurchaseLevel2Data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Everything recorded about one card transaction, kept in the transaction register and as the
 * last transaction in the properties. Amounts are in minor units.
 */
class TransactionDetails implements Serializable {
    private String amount;
    /**
     * Fixed at construction, while the string amount can be replaced through setAmount, so the two
     * can differ after an update.
     */
    private final long amountMinorUnits;
    private final Currency currency;
    private final String cardScheme;
    private String transactionReference;
    /**
     * The PAN given to the constructor. getMaskedPan returns it only while maskedPan is still
     * null.
     */
    private final String maskedPanFromCard;
    private String authCode;
    private final String cardSchemeName;
    private final String dateTime;
    private final TransactionResultEnum transactionResult;
    private final TransactionStateEnum transactionState;
    private final String orderNumber;
    private final TransactionTypeEnum transactionType;
    private final String approvedAmount;

    /**
     * Starts empty and grows only through addIccTag. getAid searches it on each call.
     */
    private final ArrayList<ICCTag> iccTags = new ArrayList<>();
    private String responseCode;
    private boolean voiceReferral;
    private String acquirerResponse;
    private String acquirerReference;
    private String schemeReference;
    private String customerVaultId;
    private boolean delayOnline;
    private String deviceEnvironment;
    private PinPad.InterfaceType interfaceType;
    private ChipDnaMobileAmountTypeEnum amountType;
    private boolean signatureVerificationDone;
    private boolean signatureVerified;
    private boolean signatureRequired;
    private boolean cvmApplied;
    /**
     * Null until setCardHashes stores its own copy. Later changes to the caller's list therefore
     * do not reach it.
     */
    private List<CardHash> cardHashes;
    private String cardToken;
    private CredentialOnFile credentialOnFile;
    private PurchaseLevel2Data purchaseLevel2Data;
    private ProcessTypeEnum processType;
    private String panSequenceNumber;
    private String applicationName;
    private String offlineSpendingAmount;
    private boolean offlineDeclined;
    private boolean contactlessPinBypass;
    private String cardType;
    private String cardEaseTerminalId;
    private String maskedPan;
    private String receiptReference;

    /**
     * The maskedPan argument goes into maskedPanFromCard, not into maskedPan. Every field without
     * a parameter keeps its default of null or false.
     */
    TransactionDetails(String amount, long amountMinorUnits, Currency currency, String cardScheme, String transactionReference,
                       String maskedPan, String authCode, String cardSchemeName, String dateTime,
                       TransactionResultEnum transactionResult, TransactionStateEnum transactionState, String orderNumber,
                       TransactionTypeEnum transactionType, String approvedAmount) {
        this.amount = amount;
        this.amountMinorUnits = amountMinorUnits;
        this.currency = currency;
        this.cardScheme = cardScheme;
        this.transactionReference = transactionReference;
        this.maskedPanFromCard = maskedPan;
        this.authCode = authCode;
        this.cardSchemeName = cardSchemeName;
        this.dateTime = dateTime;
        this.transactionResult = transactionResult;
        this.transactionState = transactionState;
        this.orderNumber = orderNumber;
        this.transactionType = transactionType;
        this.approvedAmount = approvedAmount;
    }

    void addIccTag(ICCTag tag) {
        iccTags.add(tag);
    }

    /**
     * "Debit" for Maestro and Visa Electron applications, otherwise "Credit".
     */
    String deriveCardType(ArrayList<ICCTag> tags) {
        // Works on the tags passed in, not on iccTags, and stores nothing, so isDebit reflects the
        // result only after setCardType. The AID prefix is matched ignoring case, so
        // "a0000000043060…" also gives Debit. A null AID gives Credit.
        String aid = ChipDnaUtils.getAid(tags);
        if (aid != null && (aid.toUpperCase(Locale.US).startsWith("A0000000043060") || aid.toUpperCase(Locale.US).startsWith("A0000000032010"))) {
            return "Debit";
        }
        return "Credit";
    }

    /**
     * False until setCardType has run. The comparison is case-sensitive, so "debit" gives false.
     */
    boolean isDebit() {
        return "Debit".equals(cardType);
    }

    /**
     * Looked up from iccTags on every call, so tags added later can change the answer.
     */
    String getAid() {
        return ChipDnaUtils.getAid(iccTags);
    }

    String getAmount() {
        return amount;
    }

    void setAmount(String amount) {
        this.amount = amount;
    }

    long getAmountMinorUnits() {
        return amountMinorUnits;
    }

    Currency getCurrency() {
        return currency;
    }

    String getCardScheme() {
        return cardScheme;
    }

    String getCardSchemeName() {
        return cardSchemeName;
    }

    String getTransactionReference() {
        return transactionReference;
    }

    void setTransactionReference(String transactionReference) {
        this.transactionReference = transactionReference;
    }

    String getAuthCode() {
        return authCode;
    }

    void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    String getDateTime() {
        return dateTime;
    }

    String getOrderNumber() {
        return orderNumber;
    }

    TransactionResultEnum getTransactionResult() {
        return transactionResult;
    }

    TransactionStateEnum getTransactionState() {
        return transactionState;
    }

    TransactionTypeEnum getTransactionType() {
        return transactionType;
    }

    String getApprovedAmount() {
        return approvedAmount;
    }

    PinPad.InterfaceType getInterfaceType() {
        return interfaceType;
    }

    void setInterfaceType(PinPad.InterfaceType interfaceType) {
        this.interfaceType = interfaceType;
    }

    String getAcquirerResponse() {
        return acquirerResponse;
    }

    void setAcquirerResponse(String acquirerResponse) {
        this.acquirerResponse = acquirerResponse;
    }

    String getAcquirerReference() {
        return acquirerReference;
    }

    void setResponseCode(String responseCode) {
        this.responseCode = responseCode;
    }

    void setVoiceReferral(boolean voiceReferral) {
        this.voiceReferral = voiceReferral;
    }

    void setSchemeReference(String schemeReference) {
        this.schemeReference = schemeReference;
        // acquirerReference has no setter of its own, so getAcquirerReference returns the last
        // scheme reference set.
        this.acquirerReference = schemeReference;
    }

    void setCustomerVaultId(String customerVaultId) {
        this.customerVaultId = customerVaultId;
    }

    void setDelayOnline(boolean delayOnline) {
        this.delayOnline = delayOnline;
    }

    void setDeviceEnvironment(String deviceEnvironment) {
        this.deviceEnvironment = deviceEnvironment;
    }

    void setAmountType(ChipDnaMobileAmountTypeEnum amountType) {
        this.amountType = amountType;
    }

    void setSignatureVerificationDone(boolean signatureVerificationDone) {
        this.signatureVerificationDone = signatureVerificationDone;
    }

    /**
     * This flag, signatureRequired and cvmApplied can only be switched on. Nothing clears them
     * once set.
     */
    void markSignatureVerified() {
        this.signatureVerified = true;
    }

    boolean isSignatureRequired() {
        return signatureRequired;
    }

    void setSignatureRequired() {
        this.signatureRequired = true;
    }

    void setCvmApplied() {
        this.cvmApplied = true;
    }

    void setCardHashes(List<CardHash> cardHashes) {
        // The copy protects against later changes to the caller's list. A null argument throws
        // NullPointerException from the ArrayList constructor.
        this.cardHashes = new ArrayList<>(cardHashes);
    }

    void setCardToken(String cardToken) {
        this.cardToken = cardToken;
    }

    void setCredentialOnFile(CredentialOnFile credentialOnFile) {
        this.credentialOnFile = credentialOnFile;
    }

    void setPurchaseLevel2Data(PurchaseLevel2Data purchaseLevel2Data) {
        this.purchaseLevel2Data = purchaseLevel2Data;
    }

    void setProcessType(ProcessTypeEnum processType) {
        this.processType = processType;
    }

    void setPanSequenceNumber(String panSequenceNumber) {
        this.panSequenceNumber = panSequenceNumber;
    }

    String getApplicationName() {
        return applicationName;
    }

    void setApplicationName(String applicationName) {
        this.applicationName = applicationName;
    }

    void setOfflineSpendingAmount(String offlineSpendingAmount) {
        this.offlineSpendingAmount = offlineSpendingAmount;
    }

    void setOfflineDeclined(boolean offlineDeclined) {
        this.offlineDeclined = offlineDeclined;
    }

    void setContactlessPinBypass(boolean contactlessPinBypass) {
        this.contactlessPinBypass = contactlessPinBypass;
    }

    void setCardType(String cardType) {
        this.cardType = cardType;
    }

    void setCardEaseTerminalId(String cardEaseTerminalId) {
        this.cardEaseTerminalId = cardEaseTerminalId;
    }

    String getCardEaseTerminalId() {
        return cardEaseTerminalId;
    }

    /**
     * The PAN masked from the card's own number when one was read, otherwise the one from the
     * authorisation.
     */
    String getMaskedPan() {
        // Only null falls back, so an empty string set through setMaskedPan still wins over the
        // constructor value.
        return maskedPan != null ? maskedPan : maskedPanFromCard;
    }

    void setMaskedPan(String maskedPan) {
        this.maskedPan = maskedPan;
    }

    String getReceiptReference() {
        return receiptReference;
    }

    void setReceiptReference(String receiptReference) {
        this.receiptReference = receiptReference;
    }
}
