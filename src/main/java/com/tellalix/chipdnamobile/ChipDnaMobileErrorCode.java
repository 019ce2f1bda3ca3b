/*
 * Declares the library's own error codes as shared AbstractChipDnaMobileErrorCode constants. Each
 * constant passes its own field name as its error string, so getErrorString on ApiKey gives
 * "ApiKey". That text becomes the message of ChipDnaMobileException, and ChipDnaMobileUtils joins
 * it with commas or adds it to a Parameters ERRORS entry.
 */
package com.tellalix.chipdnamobile;

/**
 * Errors of the library's own setup, storage, signatures and SOAP calls.
 */
class ChipDnaMobileErrorCode extends AbstractChipDnaMobileErrorCode {
    /**
     * Adding a code means adding a constant here whose string matches the field name, as every
     * existing one does.
     */
    static final ChipDnaMobileErrorCode ApiKey = new ChipDnaMobileErrorCode("ApiKey");
    static final ChipDnaMobileErrorCode CardEaseTerminalId = new ChipDnaMobileErrorCode("CardEaseTerminalId");
    static final ChipDnaMobileErrorCode CroppedSignatureTooSmall = new ChipDnaMobileErrorCode("CroppedSignatureTooSmall");
    static final ChipDnaMobileErrorCode DataNotAvailable = new ChipDnaMobileErrorCode("DataNotAvailable");
    static final ChipDnaMobileErrorCode ErrorParsingResponseXml = new ChipDnaMobileErrorCode("ErrorParsingResponseXml");
    static final ChipDnaMobileErrorCode FailedToWrite = new ChipDnaMobileErrorCode("FailedToWrite");
    static final ChipDnaMobileErrorCode PinPadConnectionTypeInvalid = new ChipDnaMobileErrorCode("PinPadConnectionTypeInvalid");
    static final ChipDnaMobileErrorCode PinPadIpAddressInvalid = new ChipDnaMobileErrorCode("PinPadIpAddressInvalid");
    static final ChipDnaMobileErrorCode PinPadNameInvalid = new ChipDnaMobileErrorCode("PinPadNameInvalid");
    static final ChipDnaMobileErrorCode PinPadPortInvalid = new ChipDnaMobileErrorCode("PinPadPortInvalid");
    static final ChipDnaMobileErrorCode ProvidedSignatureInvalidFormat = new ChipDnaMobileErrorCode("ProvidedSignatureInvalidFormat");
    static final ChipDnaMobileErrorCode ProvidedSignatureOnlyContainsWhiteSpace = new ChipDnaMobileErrorCode("ProvidedSignatureOnlyContainsWhiteSpace");
    static final ChipDnaMobileErrorCode ProvidedSignatureTooSmall = new ChipDnaMobileErrorCode("ProvidedSignatureTooSmall");
    static final ChipDnaMobileErrorCode ProvidedSignatureUnsupportedFormat = new ChipDnaMobileErrorCode("ProvidedSignatureUnsupportedFormat");
    static final ChipDnaMobileErrorCode RegistrationUrl = new ChipDnaMobileErrorCode("RegistrationUrl");
    static final ChipDnaMobileErrorCode ResizedSignatureTooSmall = new ChipDnaMobileErrorCode("ResizedSignatureTooSmall");
    /**
     * Listeners receive these strings rather than the objects, so renaming a constant changes the
     * text they see.
     */
    static final ChipDnaMobileErrorCode SOAPError = new ChipDnaMobileErrorCode("SOAPError");
    static final ChipDnaMobileErrorCode TransactionKey = new ChipDnaMobileErrorCode("TransactionKey");
    static final ChipDnaMobileErrorCode UnableToReadResponse = new ChipDnaMobileErrorCode("UnableToReadResponse");
    static final ChipDnaMobileErrorCode UnableToSendRequest = new ChipDnaMobileErrorCode("UnableToSendRequest");
    static final ChipDnaMobileErrorCode UnableToSpecifyCommunicationProtocol = new ChipDnaMobileErrorCode("UnableToSpecifyCommunicationProtocol");
    static final ChipDnaMobileErrorCode UnsuccessfulHttpRequest = new ChipDnaMobileErrorCode("UnsuccessfulHttpRequest");
    static final ChipDnaMobileErrorCode WebMISPassword = new ChipDnaMobileErrorCode("WebMISPassword");
    static final ChipDnaMobileErrorCode WebMISUsername = new ChipDnaMobileErrorCode("WebMISUsername");

    /**
     * Package-private, so only classes in this package can create codes.
     */
    ChipDnaMobileErrorCode(String errorString) {
        super(errorString);
    }
}
