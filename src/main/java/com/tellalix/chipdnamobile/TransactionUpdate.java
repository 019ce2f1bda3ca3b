/*
 * Pairs each progress stage with the upper-snake-case string that is sent for it, so the constant
 * names can differ from the text listeners receive.
 */
package com.tellalix.chipdnamobile;

/**
 * Progress of a transaction, sent to listeners as TRANSACTION_UPDATE.
 */
enum TransactionUpdate {
    StartingTransaction("STARTING_TRANSACTION"),
    CardEntryPrompted("CARD_ENTRY_PROMPTED"),
    SmartcardInserted("SMARTCARD_INSERTED"),
    SmartcardRemovePrompted("SMARTCARD_REMOVE_PROMPTED"),
    SmartcardRemoved("SMARTCARD_REMOVED"),
    CardSwiped("CARD_SWIPED"),
    CardTapped("CARD_TAPPED"),
    AmountConfirmationStarted("AMOUNT_CONFIRMATION_STARTED"),
    AmountConfirmationCompleted("AMOUNT_CONFIRMATION_COMPLETED"),
    GratuityStarted("GRATUITY_STARTED"),
    GratuityCompleted("GRATUITY_COMPLETED"),
    OnlineAuthorisation("ONLINE_AUTHORISATION"),
    SignatureCaptureStarted("SIGNATURE_CAPTURE_STARTED"),
    SignatureCaptureComplete("SIGNATURE_CAPTURE_COMPLETE"),
    SignatureVerificationStarted("SIGNATURE_VERIFICATION_STARTED"),
    SignatureVerificationCompleted("SIGNATURE_VERIFICATION_COMPLETED"),
    VoiceReferralStarted("VOICE_REFERRAL_STARTED"),
    VoiceReferralCompleted("VOICE_REFERRAL_COMPLETED"),
    IdVerificationStarted("ID_VERIFICATION_STARTED"),
    IdVerificationCompleted("ID_VERIFICATION_COMPLETED"),
    PartialApprovalConfirmationStarted("PARTIAL_APPROVAL_CONFIRMATION_STARTED"),
    PartialApprovalConfirmationCompleted("PARTIAL_APPROVAL_CONFIRMATION_COMPLETED");

    /**
     * The text sent for this stage; getValue returns it instead of name(), so CardTapped gives
     * "CARD_TAPPED".
     */
    private final String value;

    TransactionUpdate(String value) {
        this.value = value;
    }

    String getValue() {
        return value;
    }
}
