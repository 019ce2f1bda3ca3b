/*
 * Maps a parsed gateway Response into plain fields that the SDK reads through getters. The
 * no-argument constructor leaves an Empty result with no fields, which the senders use to carry
 * error codes when no reply was parsed. Some getters return the same field under two names.
 */
package com.tellalix.chipdnamobile;

import com.tellalix.CardToken;
import com.tellalix.ExtendedProperty;
import com.tellalix.Response;
import com.tellalix.ResultCode;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The gateway's answer to a request, or an Empty result with errors when no answer came.
 */
class RequestResponse {
    String cardSchemeId;
    /**
     * Stays Empty until a response is mapped or setOnlineResult is called.
     */
    protected OnlineResult onlineResult = OnlineResult.Empty;
    /**
     * getErrors returns this list itself, so callers such as the request senders add codes to it
     * directly.
     */
    protected final ArrayList<AbstractChipDnaMobileErrorCode> errors = new ArrayList<>();
    protected String guid;
    protected String transactionId;
    protected String authCode;
    protected String responseCode;
    protected String amount;
    protected String cardHash;
    protected String cardToken;
    protected String dateTime;
    protected String timestamp;
    protected String schemeRef;
    protected boolean duplicate;
    protected List<ExtendedProperty> extendedProperties = new ArrayList<>();

    RequestResponse() {
    }

    RequestResponse(Response response) {
        ResultCode result = response.getResultCode();
        // Approved maps to Approved and Referral to VoiceReferralRequired; every other result
        // code, null included, becomes Declined.
        if (result == ResultCode.Approved) {
            onlineResult = OnlineResult.Approved;
        } else if (result == ResultCode.Referral) {
            onlineResult = OnlineResult.VoiceReferralRequired;
        } else {
            onlineResult = OnlineResult.Declined;
        }
        // Any gateway error adds ServerRequestError even when the result is Approved, so callers
        // must check both the result and the errors.
        if (!response.getErrors().isEmpty()) {
            errors.add(TransactionErrorCode.ServerRequestError);
        }
        guid = response.getCardEaseReference();
        transactionId = response.getTransactionId();
        authCode = response.getAuthCode();
        responseCode = response.getAcquirerResponseCode();
        amount = response.getAmountOnlineApproved();
        cardHash = response.getCardHash();
        cardSchemeId = response.getCardSchemeId();
        duplicate = response.getDuplicate();
        // Both times are normalised to the 14-digit yyyyMMddHHmmss form when a format is given.
        dateTime = toTimestamp(response.getLocalDateTime(), response.getLocalDateTimeFormat());
        timestamp = toTimestamp(response.getUTC(), response.getUTCFormat());
        if (response.getCardTokens() != null && !response.getCardTokens().isEmpty()) {
            // Only the first card token's value is kept; any others are dropped.
            CardToken token = response.getCardTokens().get(0);
            cardToken = token.getValue();
        }
        if (response.getExtendedProperties() != null) {
            // The response's own list replaces the empty default, so the two share it. If several
            // scheme-reference entries exist, the last one wins.
            extendedProperties = response.getExtendedProperties();
            for (ExtendedProperty property : extendedProperties) {
                if ("scheme-reference".equals(property.getName())) {
                    schemeRef = property.getValue();
                }
            }
        }
    }

    /**
     * A gateway date in its stated format as yyyyMMddHHmmss; unchanged without a format.
     */
    private static String toTimestamp(String value, String format) {
        if (value == null || format == null) {
            return value;
        }
        try {
            // An invalid pattern throws IllegalArgumentException and an unparsable value throws
            // ParseException; both return the original text. Both formatters use the default time
            // zone, so a value without zone fields keeps its clock time.
            return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new SimpleDateFormat(format, Locale.US).parse(value));
        } catch (ParseException | IllegalArgumentException e) {
            return value;
        }
    }

    OnlineResult getOnlineResult() {
        return onlineResult;
    }

    void setOnlineResult(OnlineResult onlineResult) {
        this.onlineResult = onlineResult;
    }

    /**
     * Same field as getOnlineResult.
     */
    OnlineResult getTransactionResult() {
        return onlineResult;
    }

    List<AbstractChipDnaMobileErrorCode> getErrors() {
        return errors;
    }

    String getGuid() {
        return guid;
    }

    /**
     * Same field as getGuid; the gateway reference serves as the transaction reference.
     */
    String getTransactionReference() {
        return guid;
    }

    String getSchemeRef() {
        return schemeRef;
    }

    String getAuthCode() {
        return authCode;
    }

    String getResponseCode() {
        return responseCode;
    }

    String getAmount() {
        return amount;
    }

    String getCardHash() {
        return cardHash;
    }

    /**
     * Same field as getCardHash.
     */
    String getCardHashValue() {
        return cardHash;
    }

    String getCardToken() {
        return cardToken;
    }

    String getCardSchemeNumber() {
        return cardSchemeId;
    }

    String getDateTime() {
        return dateTime;
    }

    String getTimestamp() {
        return timestamp;
    }

    List<ExtendedProperty> getExtendedProperties() {
        return extendedProperties;
    }

    boolean isDuplicate() {
        return duplicate;
    }
}
