/*
 * Carries a finished transaction's outcome to the listener. Most values are fixed by the
 * constructor. Receipt data, the card scheme id, the cardholder name, the user reference, the PAR
 * and the acquirer and authorisation references can be set afterwards. The constructor splits one
 * cardholder name into first and last names. getTransactionDateTimeUtc converts the stored local
 * time string to UTC each time it is called.
 */
package com.tellalix.chipdnamobile;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The outcome of a transaction as reported to the listener in the transaction result.
 */
class TransactionRecord {
    private final TransactionResultEnum transactionResult;
    private final TransactionStateEnum transactionState;
    private CardSchemeIdEnum cardSchemeId;
    private final TransactionTypeEnum transactionType;
    private final String cardScheme;
    private final String maskedPan;
    private final String authCode;
    private final String amount;
    private final String cardEaseReference;
    private final String transactionDateTime;
    private final String acquirerResponseCode;
    private ReceiptData receiptData;
    private final String schemeReference;
    private final String customerVaultId;
    private final Currency currency;
    private String cardHolderFirstName;
    private String cardHolderLastName;
    private String userReference;
    private String par;
    private String acquirerReference;
    private String authorisationReference;

    TransactionRecord(TransactionResultEnum transactionResult, TransactionStateEnum transactionState, CardSchemeIdEnum cardSchemeId,
                      TransactionTypeEnum transactionType, String cardScheme, String maskedPan, String authCode, String amount,
                      String cardEaseReference, String transactionDateTime, String acquirerResponseCode, ReceiptData receiptData,
                      String schemeReference, String customerVaultId, Currency currency, String cardHolderName) {
        this.transactionResult = transactionResult;
        this.transactionState = transactionState;
        this.cardSchemeId = cardSchemeId;
        this.transactionType = transactionType;
        this.cardScheme = cardScheme;
        this.maskedPan = maskedPan;
        this.authCode = authCode;
        this.amount = amount;
        this.cardEaseReference = cardEaseReference;
        this.transactionDateTime = transactionDateTime;
        this.acquirerResponseCode = acquirerResponseCode;
        this.receiptData = receiptData;
        this.schemeReference = schemeReference;
        this.customerVaultId = customerVaultId;
        this.currency = currency;
        if (cardHolderName != null) {
            // Splits only at the first run of whitespace: "John Paul Smith" gives first name
            // "John" and last name "Paul Smith". A single word leaves the last name null. A blank
            // name trims to "" and gives first name "" with a null last name.
            String[] names = cardHolderName.trim().split("\\s+", 2);
            setCardholderName(names[0], names.length > 1 ? names[1] : null);
        }
    }

    void setCardholderName(String firstName, String lastName) {
        this.cardHolderFirstName = firstName;
        this.cardHolderLastName = lastName;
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

    CardSchemeIdEnum getCardSchemeId() {
        return cardSchemeId;
    }

    /**
     * Replaces the card scheme id given to the constructor, and is the only way to change it.
     */
    void setDecimalMultiplierPlaceholder(CardSchemeIdEnum cardSchemeId) {
        this.cardSchemeId = cardSchemeId;
    }

    String getMaskedPan() {
        return maskedPan;
    }

    String getAuthCode() {
        return authCode;
    }

    String getAmount() {
        return amount;
    }

    String getCardEaseReference() {
        return cardEaseReference;
    }

    /**
     * The gateway's id for the transaction, the same as its reference.
     */
    String getTransactionId() {
        return cardEaseReference;
    }

    String getTransactionDateTime() {
        return transactionDateTime;
    }

    /**
     * The local date and time ("dd/MM/yyyy HH:mm:ss") in UTC.
     */
    String getTransactionDateTimeUtc() {
        if (transactionDateTime == null) {
            return null;
        }
        // New formatters on each call mean no SimpleDateFormat, which is not thread-safe, is
        // shared between callers. local keeps the device's default zone, so the stored string is
        // read as device time. For example, 14:00:00 in a zone one hour ahead of UTC becomes
        // 13:00:00, and the date rolls back when that crosses midnight.
        SimpleDateFormat local = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US);
        SimpleDateFormat utc = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            // Parsing is lenient by default, so an out-of-range day rolls into the next month
            // instead of failing. A string that does not begin with the pattern gives null.
            return utc.format(local.parse(transactionDateTime));
        } catch (ParseException e) {
            return null;
        }
    }

    String getAcquirerResponseCode() {
        return acquirerResponseCode;
    }

    ReceiptData getReceiptData() {
        return receiptData;
    }

    void setReceiptData(ReceiptData receiptData) {
        this.receiptData = receiptData;
    }

    Currency getCurrency() {
        return currency;
    }

    String getCardHolderFirstName() {
        return cardHolderFirstName;
    }

    String getCardHolderLastName() {
        return cardHolderLastName;
    }

    String getUserReference() {
        return userReference;
    }

    void setUserReference(String userReference) {
        this.userReference = userReference;
    }

    String getPar() {
        return par;
    }

    void setPar(String par) {
        this.par = par;
    }

    void setAcquirerReference(String acquirerReference) {
        this.acquirerReference = acquirerReference;
    }

    void setAuthorisationReference(String authorisationReference) {
        this.authorisationReference = authorisationReference;
    }

    /**
     * Card hashes, card references and expiry dates are not returned for PIN pad transactions.
     */
    CardHash getCardHash() {
        return null;
    }

    String getCardReference() {
        return null;
    }

    String getExpiryDate() {
        return null;
    }
}
