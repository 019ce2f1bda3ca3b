/*
 * Turns a gateway Response into the values the PIN pad flow reads: card details, ICC tags, the
 * online result and the strong customer authentication flags. The Response constructor copies the
 * card fields, turns an approval below the requested amount into a partial approval, and derives
 * the SCA flags. The other two constructors carry no gateway data, only a deferred authorisation
 * reason. Several getters are pairs that return the same field under two names.
 */
package com.tellalix.chipdnamobile;

import com.tellalix.AuthorisationEntity;
import com.tellalix.ICCTag;
import com.tellalix.Name;
import com.tellalix.Response;

import java.util.ArrayList;
import java.util.List;

/**
 * The gateway's answer to an authorisation. Acquirer response codes 1A and 65 are soft declines
 * that ask for strong customer authentication.
 */
class AuthResponse extends RequestResponse {
    /**
     * The three SCA flags are set only by the Response constructor; the other constructors leave
     * all of them false.
     */
    boolean scaRequired;
    boolean scaPinRequired;
    boolean scaSoftDecline;
    private String accountType;
    private AuthorisationEntity authorisationEntity = AuthorisationEntity.Empty;
    private String pan;
    private String cardScheme;
    private Name cardholder;
    private String voiceReferralNumber;
    private boolean onlinePinRequested;
    /**
     * Starts as an empty list and stays so when the gateway sends none, so code that iterates over
     * it needs no null check.
     */
    private List<ICCTag> iccTags = new ArrayList<>();
    private DeferredAuthorizationReason deferredReason = DeferredAuthorizationReason.ConnectionFailed;

    AuthResponse() {
    }

    AuthResponse(DeferredAuthorizationReason deferredReason) {
        this.deferredReason = deferredReason;
    }

    /**
     * A full approval of less than the requested amount is a partial approval.
     */
    AuthResponse(Response response, String requestedAmount) {
        super(response);
        accountType = response.getCardSchemeAccountType();
        authorisationEntity = response.getAuthorisationEntity();
        pan = response.getPAN();
        cardScheme = response.getCardScheme();
        cardholder = response.getCardHolderName();
        voiceReferralNumber = response.getVoiceReferralTelephoneNumber();
        // getOnlinePinRequired may give a null Boolean; comparing it with Boolean.TRUE counts null
        // as false instead of failing on unboxing.
        onlinePinRequested = Boolean.TRUE.equals(response.getOnlinePinRequired());
        if (response.getICCTags() != null) {
            iccTags = response.getICCTags();
        }
        // Both amounts are minor-unit strings. Approved "750" against requested "1000" gives 750 <
        // 1000, so Approved becomes PartialApproval, while an equal or larger amount stays
        // Approved. A non-numeric amount makes Long.parseLong throw.
        if (onlineResult == OnlineResult.Approved && amount != null && requestedAmount != null
                && Long.parseLong(amount) < Long.parseLong(requestedAmount)) {
            onlineResult = OnlineResult.PartialApproval;
        }
        // 1A matches in any letter case and 65 only exactly. Either one marks a soft decline, and
        // a soft decline or an online PIN request sets scaRequired.
        scaSoftDecline = "1A".equalsIgnoreCase(responseCode) || "65".equals(responseCode);
        scaPinRequired = onlinePinRequested;
        scaRequired = scaSoftDecline || scaPinRequired;
    }

    boolean isScaRequired() {
        return scaRequired;
    }

    boolean isOnlinePinRequested() {
        return onlinePinRequested;
    }

    /**
     * The card account type, credit or debit, as the acquirer reported it.
     */
    String getAcquirerResponse() {
        return accountType;
    }

    String getApprovalCode() {
        return authCode;
    }

    void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    void setGuid(String guid) {
        this.guid = guid;
    }

    String getApprovedAmount() {
        return amount;
    }

    String getAuthorisedAmount() {
        return amount;
    }

    AuthorisationEntity getAuthorisationEntity() {
        return authorisationEntity;
    }

    String getTransactionId() {
        return transactionId;
    }

    String getAuthorisationReference() {
        return transactionId;
    }

    String getPan() {
        return pan;
    }

    String getCardNumber() {
        return pan;
    }

    String getCardScheme() {
        return cardScheme;
    }

    String getCardSchemeName() {
        return cardScheme;
    }

    Name getCardholder() {
        return cardholder;
    }

    /**
     * Null when there is no Name or it is empty. Otherwise the first and last names are joined by
     * a space and trimmed, so a first name alone comes back without a trailing space.
     */
    String getCardholderName() {
        if (cardholder == null || cardholder.isEmpty()) {
            return null;
        }
        return ((cardholder.getFirstName() == null ? "" : cardholder.getFirstName() + " ")
                + (cardholder.getLastName() == null ? "" : cardholder.getLastName())).trim();
    }

    String getVoiceReferralNumber() {
        return voiceReferralNumber;
    }

    List<ICCTag> getIccTags() {
        return iccTags;
    }

    /**
     * Issuer scripts (tags 71 and 72) to run on the card.
     */
    boolean hasIssuerScriptResults() {
        // Each tag ID is compared by its string form, ignoring case. The first match ends the
        // loop, and an empty list gives false.
        for (ICCTag tag : iccTags) {
            String id = String.valueOf(tag.getID());
            if (id.equalsIgnoreCase("0x71") || id.equalsIgnoreCase("0x72") || id.equalsIgnoreCase("IssuerScriptData")) {
                return true;
            }
        }
        return false;
    }

    DeferredAuthorizationReason getDeferredReason() {
        return deferredReason;
    }
}
