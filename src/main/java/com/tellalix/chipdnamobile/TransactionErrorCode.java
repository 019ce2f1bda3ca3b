/*
 * Declares the transaction error codes as shared constants of a class extending
 * AbstractChipDnaMobileErrorCode, not as an enum. Each constant hands its string to the base
 * constructor. TransactionException carries one of these constants and takes its error string as
 * the exception message, so the string is what appears in the message.
 */
package com.tellalix.chipdnamobile;

/**
 * Errors that end or qualify a card transaction.
 */
class TransactionErrorCode extends AbstractChipDnaMobileErrorCode {
    /**
     * Each constant's string is spelled exactly as its field name. A new code should follow the
     * same rule so that the message names the constant it came from.
     */
    static final TransactionErrorCode AccountVerificationNotSupported = new TransactionErrorCode("AccountVerificationNotSupported");
    static final TransactionErrorCode AccountVerificationOfflineNotAllowed = new TransactionErrorCode("AccountVerificationOfflineNotAllowed");
    static final TransactionErrorCode AuthCodeInvalid = new TransactionErrorCode("AuthCodeInvalid");
    static final TransactionErrorCode CardExpired = new TransactionErrorCode("CardExpired");
    static final TransactionErrorCode AmountTooLarge = new TransactionErrorCode("AmountTooLarge");
    static final TransactionErrorCode AmountTypeInvalid = new TransactionErrorCode("AmountTypeInvalid");
    static final TransactionErrorCode AtmCashOnlyCard = new TransactionErrorCode("AtmCashOnlyCard");
    static final TransactionErrorCode CardSchemeNotSupported = new TransactionErrorCode("CardSchemeNotSupported");
    static final TransactionErrorCode ChipReadFailure = new TransactionErrorCode("ChipReadFailure");
    static final TransactionErrorCode ConfirmRequestFailed = new TransactionErrorCode("ConfirmRequestFailed");
    static final TransactionErrorCode CredentialOnFileReasonInvalid = new TransactionErrorCode("CredentialOnFileReasonInvalid");
    static final TransactionErrorCode DelayOnlineProcessingNotSupported = new TransactionErrorCode("DelayOnlineProcessingNotSupported");
    static final TransactionErrorCode DynamicTippingAmountsAndPercentagesNotSupported = new TransactionErrorCode("DynamicTippingAmountsAndPercentagesNotSupported");
    static final TransactionErrorCode DynamicTippingHeaderInvalid = new TransactionErrorCode("DynamicTippingHeaderInvalid");
    static final TransactionErrorCode DynamicTippingNotSupported = new TransactionErrorCode("DynamicTippingNotSupported");
    static final TransactionErrorCode DynamicTippingValueInvalid = new TransactionErrorCode("DynamicTippingValueInvalid");
    /**
     * The interface-related codes here and below keep one constant per combination of disabled
     * interfaces. A caller picks the exact constant rather than combining codes.
     */
    static final TransactionErrorCode EMVAndMagstripeInterfacesNotEnabledContactlessFallForwardNotPossible = new TransactionErrorCode("EMVAndMagstripeInterfacesNotEnabledContactlessFallForwardNotPossible");
    static final TransactionErrorCode EMVInterfaceNotEnabled = new TransactionErrorCode("EMVInterfaceNotEnabled");
    static final TransactionErrorCode EMVInterfaceNotEnabledContactlessFallForwardNotPossible = new TransactionErrorCode("EMVInterfaceNotEnabledContactlessFallForwardNotPossible");
    static final TransactionErrorCode ExpiryDateMissing = new TransactionErrorCode("ExpiryDateMissing");
    static final TransactionErrorCode InvalidApplicationError = new TransactionErrorCode("InvalidApplicationError");
    static final TransactionErrorCode MagstripeInterfaceNotEnabled = new TransactionErrorCode("MagstripeInterfaceNotEnabled");
    static final TransactionErrorCode MagstripeInterfaceNotEnabledEMVFallbackNotPossible = new TransactionErrorCode("MagstripeInterfaceNotEnabledEMVFallbackNotPossible");
    static final TransactionErrorCode MerchantTerminatedTransaction = new TransactionErrorCode("MerchantTerminatedTransaction");
    static final TransactionErrorCode NoSmartcardInSlotError = new TransactionErrorCode("NoSmartcardInSlotError");
    static final TransactionErrorCode OfflineRequestTooOld = new TransactionErrorCode("OfflineRequestTooOld");
    static final TransactionErrorCode OnDeviceTippingPromptInvalid = new TransactionErrorCode("OnDeviceTippingPromptInvalid");
    static final TransactionErrorCode OnDeviceTippingPromptNotSupported = new TransactionErrorCode("OnDeviceTippingPromptNotSupported");
    static final TransactionErrorCode OnlinePINKeyMissing = new TransactionErrorCode("OnlinePINKeyMissing");
    static final TransactionErrorCode OperatorPinIncorrect = new TransactionErrorCode("OperatorPinIncorrect");
    static final TransactionErrorCode PinPadUserCancelled = new TransactionErrorCode("PinPadUserCancelled");
    static final TransactionErrorCode PinpadConnectionClosed = new TransactionErrorCode("PinpadConnectionClosed");
    static final TransactionErrorCode RegistrationRequired = new TransactionErrorCode("RegistrationRequired");
    static final TransactionErrorCode RequestEncodingFailed = new TransactionErrorCode("RequestEncodingFailed");
    static final TransactionErrorCode RequestEncryptionFailed = new TransactionErrorCode("RequestEncryptionFailed");
    static final TransactionErrorCode ServerCommunicationError = new TransactionErrorCode("ServerCommunicationError");
    static final TransactionErrorCode ServerRequestError = new TransactionErrorCode("ServerRequestError");
    static final TransactionErrorCode TimeOutError = new TransactionErrorCode("TimeOutError");
    static final TransactionErrorCode UnableToStartPinpadTransaction = new TransactionErrorCode("UnableToStartPinpadTransaction");
    static final TransactionErrorCode VoidRequestFailed = new TransactionErrorCode("VoidRequestFailed");

    /**
     * Package-private, so code in this package can create more instances beyond the constants. An
     * instance made here with the same string is a different object, so a check with == matches
     * only the shared constant itself.
     */
    TransactionErrorCode(String errorString) {
        super(errorString);
    }
}
