/*
 * Defines the configuration error codes as final static instances of an error-code class. Each
 * instance is created once when the class is initialised and carries a string that matches its
 * field name character for character. Most names end in FormatError. The others, such as
 * CheckNotComplete, DeviceBusy, FileSizeTooLarge or PinPadNotConnected, name other conditions.
 * When adding a code, keep the field name and the string equal, as every existing entry does.
 */
package com.tellalix.chipdnamobile;

/**
 * Errors in remote configuration values and PIN pad configuration.
 */
class ConfigurationErrorCode extends AbstractChipDnaMobileErrorCode {
    /**
     * There are three account verification codes, one for each setting: CVM required, signature
     * check required and supported. Each is a separate instance with its own string.
     */
    static final ConfigurationErrorCode AccountVerificationCvmRequiredFormatError = new ConfigurationErrorCode("AccountVerificationCvmRequiredFormatError");
    static final ConfigurationErrorCode AccountVerificationSignatureCheckRequiredFormatError = new ConfigurationErrorCode("AccountVerificationSignatureCheckRequiredFormatError");
    static final ConfigurationErrorCode AccountVerificationSupportedFormatError = new ConfigurationErrorCode("AccountVerificationSupportedFormatError");
    static final ConfigurationErrorCode AutoConfirmSupportedFormatError = new ConfigurationErrorCode("AutoConfirmSupportedFormatError");
    static final ConfigurationErrorCode BacklightEnabledFormatError = new ConfigurationErrorCode("BacklightEnabledFormatError");
    static final ConfigurationErrorCode BinRangeWhitelistSupportedFormatError = new ConfigurationErrorCode("BinRangeWhitelistSupportedFormatError");
    /**
     * CAPublicKeys keeps its upper-case abbreviation in both the field and the string. Renaming
     * one without the other breaks the match between them.
     */
    static final ConfigurationErrorCode CAPublicKeysFormatError = new ConfigurationErrorCode("CAPublicKeysFormatError");
    static final ConfigurationErrorCode CardDataInputCapabilityFormatError = new ConfigurationErrorCode("CardDataInputCapabilityFormatError");
    static final ConfigurationErrorCode CashSupportedFormatError = new ConfigurationErrorCode("CashSupportedFormatError");
    /**
     * CheckNotComplete is the first of the codes whose names do not end in FormatError.
     */
    static final ConfigurationErrorCode CheckNotComplete = new ConfigurationErrorCode("CheckNotComplete");
    static final ConfigurationErrorCode ChequeSupportedFormatError = new ConfigurationErrorCode("ChequeSupportedFormatError");
    /**
     * ConnectionClosed and PinPadNotConnected, declared further down, are two distinct codes with
     * different strings.
     */
    static final ConfigurationErrorCode ConnectionClosed = new ConfigurationErrorCode("ConnectionClosed");
    static final ConfigurationErrorCode CountryCodeFormatError = new ConfigurationErrorCode("CountryCodeFormatError");
    static final ConfigurationErrorCode CurrencyFormatError = new ConfigurationErrorCode("CurrencyFormatError");
    /**
     * CurrencyNotFound sits next to CurrencyFormatError, but it is its own instance with a
     * different string, so it does not match that code by reference or by text.
     */
    static final ConfigurationErrorCode CurrencyNotFound = new ConfigurationErrorCode("CurrencyNotFound");
    /**
     * The deferred auth codes come as three: decline retry period, request period and supported.
     */
    static final ConfigurationErrorCode DeferredAuthDeclineRetryPeriodFormatError = new ConfigurationErrorCode("DeferredAuthDeclineRetryPeriodFormatError");
    static final ConfigurationErrorCode DeferredAuthRequestPeriodFormatError = new ConfigurationErrorCode("DeferredAuthRequestPeriodFormatError");
    static final ConfigurationErrorCode DeferredAuthsSupportedFormatError = new ConfigurationErrorCode("DeferredAuthsSupportedFormatError");
    static final ConfigurationErrorCode DelayOnlineProcessingSupportedFormatError = new ConfigurationErrorCode("DelayOnlineProcessingSupportedFormatError");
    /**
     * DeviceBusy and DeviceRebooting are separate instances, and neither ends in FormatError.
     */
    static final ConfigurationErrorCode DeviceBusy = new ConfigurationErrorCode("DeviceBusy");
    static final ConfigurationErrorCode DeviceRebooting = new ConfigurationErrorCode("DeviceRebooting");
    static final ConfigurationErrorCode FailedLoadingIncompatiblePinPadSoftware = new ConfigurationErrorCode("FailedLoadingIncompatiblePinPadSoftware");
    /**
     * There are three file codes: data not found, decode error and size too large. Each is a
     * distinct instance.
     */
    static final ConfigurationErrorCode FileDataNotFound = new ConfigurationErrorCode("FileDataNotFound");
    static final ConfigurationErrorCode FileDecodeError = new ConfigurationErrorCode("FileDecodeError");
    static final ConfigurationErrorCode FileSizeTooLarge = new ConfigurationErrorCode("FileSizeTooLarge");
    static final ConfigurationErrorCode FloorLimitsFormatError = new ConfigurationErrorCode("FloorLimitsFormatError");
    static final ConfigurationErrorCode ForcedAcceptanceSupportedFormatError = new ConfigurationErrorCode("ForcedAcceptanceSupportedFormatError");
    /**
     * IncompatibleOSWithAppMode keeps OS in upper case in both the field and the string.
     */
    static final ConfigurationErrorCode IncompatibleOSWithAppMode = new ConfigurationErrorCode("IncompatibleOSWithAppMode");
    static final ConfigurationErrorCode InternationalDiallingCodeFormatError = new ConfigurationErrorCode("InternationalDiallingCodeFormatError");
    static final ConfigurationErrorCode KeysNotLoaded = new ConfigurationErrorCode("KeysNotLoaded");
    static final ConfigurationErrorCode LinkedRefundsSupportedFormatError = new ConfigurationErrorCode("LinkedRefundsSupportedFormatError");
    static final ConfigurationErrorCode LogFileStoreCountLimitFormatError = new ConfigurationErrorCode("LogFileStoreCountLimitFormatError");
    static final ConfigurationErrorCode MagstripeAccountTypesSupportedFormatError = new ConfigurationErrorCode("MagstripeAccountTypesSupportedFormatError");
    static final ConfigurationErrorCode ManualCardDataInputCapabilityFormatError = new ConfigurationErrorCode("ManualCardDataInputCapabilityFormatError");
    static final ConfigurationErrorCode MaximumAmountFormatError = new ConfigurationErrorCode("MaximumAmountFormatError");
    static final ConfigurationErrorCode MerchantAccountsFormatError = new ConfigurationErrorCode("MerchantAccountsFormatError");
    static final ConfigurationErrorCode MerchantNameAddressFormatError = new ConfigurationErrorCode("MerchantNameAddressFormatError");
    static final ConfigurationErrorCode MinimumAmountFormatError = new ConfigurationErrorCode("MinimumAmountFormatError");
    static final ConfigurationErrorCode MobilePosFormatError = new ConfigurationErrorCode("MobilePosFormatError");
    static final ConfigurationErrorCode NoCvmRefundsSupportedFormatError = new ConfigurationErrorCode("NoCvmRefundsSupportedFormatError");
    static final ConfigurationErrorCode OfflineAuthsSupportedFormatError = new ConfigurationErrorCode("OfflineAuthsSupportedFormatError");
    /**
     * The offline request retry interval has a maximum and a minimum code, declared as two
     * constants rather than one shared code.
     */
    static final ConfigurationErrorCode OfflineRequestRetryMaximumTimeIntervalFormatError = new ConfigurationErrorCode("OfflineRequestRetryMaximumTimeIntervalFormatError");
    static final ConfigurationErrorCode OfflineRequestRetryMinimumTimeIntervalFormatError = new ConfigurationErrorCode("OfflineRequestRetryMinimumTimeIntervalFormatError");
    static final ConfigurationErrorCode OfflineSupportFormatError = new ConfigurationErrorCode("OfflineSupportFormatError");
    static final ConfigurationErrorCode OfflineTransactionVolumeLimitsFormatError = new ConfigurationErrorCode("OfflineTransactionVolumeLimitsFormatError");
    static final ConfigurationErrorCode OperatorPinFormatError = new ConfigurationErrorCode("OperatorPinFormatError");
    static final ConfigurationErrorCode OperatorPinRequiredForRefundsFormatError = new ConfigurationErrorCode("OperatorPinRequiredForRefundsFormatError");
    static final ConfigurationErrorCode OperatorPinRequiredForVerificationFormatError = new ConfigurationErrorCode("OperatorPinRequiredForVerificationFormatError");
    static final ConfigurationErrorCode PanKeyEntrySupportedFormatError = new ConfigurationErrorCode("PanKeyEntrySupportedFormatError");
    static final ConfigurationErrorCode PartialApprovalsCompletionSupportFormatError = new ConfigurationErrorCode("PartialApprovalsCompletionSupportFormatError");
    /**
     * The partial approvals codes come as two: completion support and supported.
     */
    static final ConfigurationErrorCode PartialApprovalsSupportedFormatError = new ConfigurationErrorCode("PartialApprovalsSupportedFormatError");
    static final ConfigurationErrorCode PaymentPlatformStatusIntervalFormatError = new ConfigurationErrorCode("PaymentPlatformStatusIntervalFormatError");
    static final ConfigurationErrorCode PinPadConnectionTimeoutFormatError = new ConfigurationErrorCode("PinPadConnectionTimeoutFormatError");
    static final ConfigurationErrorCode PinPadIdleMessageTimeoutFormatError = new ConfigurationErrorCode("PinPadIdleMessageTimeoutFormatError");
    /**
     * PinPadNotConnected does not end in FormatError, unlike the codes around it.
     */
    static final ConfigurationErrorCode PinPadNotConnected = new ConfigurationErrorCode("PinPadNotConnected");
    static final ConfigurationErrorCode ReceiptSourceEmailFormatError = new ConfigurationErrorCode("ReceiptSourceEmailFormatError");
    static final ConfigurationErrorCode ReceiptSourceSmsFormatError = new ConfigurationErrorCode("ReceiptSourceSmsFormatError");
    static final ConfigurationErrorCode RefundAmountConfirmationRequiredFormatError = new ConfigurationErrorCode("RefundAmountConfirmationRequiredFormatError");
    /**
     * The declarations mostly follow code-point order, but this entry comes before
     * RefundSignatureCheckRequiredFormatError.
     */
    static final ConfigurationErrorCode RegisterMaintenanceSettingsFormatError = new ConfigurationErrorCode("RegisterMaintenanceSettingsFormatError");
    static final ConfigurationErrorCode RefundSignatureCheckRequiredFormatError = new ConfigurationErrorCode("RefundSignatureCheckRequiredFormatError");
    /**
     * The request queue interval has three codes: maximum, minimum and random.
     */
    static final ConfigurationErrorCode RequestQueueMaximumTimeIntervalFormatError = new ConfigurationErrorCode("RequestQueueMaximumTimeIntervalFormatError");
    static final ConfigurationErrorCode RequestQueueMinimumTimeIntervalFormatError = new ConfigurationErrorCode("RequestQueueMinimumTimeIntervalFormatError");
    static final ConfigurationErrorCode RequestQueueRandomTimeIntervalFormatError = new ConfigurationErrorCode("RequestQueueRandomTimeIntervalFormatError");
    static final ConfigurationErrorCode RkiKeyAvailableFormatError = new ConfigurationErrorCode("RkiKeyAvailableFormatError");
    /**
     * The SOAP codes come before SaleAmountConfirmationRequiredFormatError because an upper-case O
     * sorts before a lower-case a in code-point order.
     */
    static final ConfigurationErrorCode SOAPPasswordFormatError = new ConfigurationErrorCode("SOAPPasswordFormatError");
    static final ConfigurationErrorCode SOAPUsernameFormatError = new ConfigurationErrorCode("SOAPUsernameFormatError");
    static final ConfigurationErrorCode SaleAmountConfirmationRequiredFormatError = new ConfigurationErrorCode("SaleAmountConfirmationRequiredFormatError");
    static final ConfigurationErrorCode ServerTimeoutFormatError = new ConfigurationErrorCode("ServerTimeoutFormatError");
    static final ConfigurationErrorCode SignatureCaptureSupportedFormatError = new ConfigurationErrorCode("SignatureCaptureSupportedFormatError");
    static final ConfigurationErrorCode SignatureCheckRequiredFormatError = new ConfigurationErrorCode("SignatureCheckRequiredFormatError");
    /**
     * SignatureCheckRequiredNoCvmFormatError is a separate code from
     * SignatureCheckRequiredFormatError, not a variant of it.
     */
    static final ConfigurationErrorCode SignatureCheckRequiredNoCvmFormatError = new ConfigurationErrorCode("SignatureCheckRequiredNoCvmFormatError");
    /**
     * StandaloneRefundNotSupported has a singular Refund, while
     * StandaloneRefundsSupportedFormatError below has a plural. The two strings differ by more
     * than their endings.
     */
    static final ConfigurationErrorCode StandaloneRefundNotSupported = new ConfigurationErrorCode("StandaloneRefundNotSupported");
    static final ConfigurationErrorCode StandaloneRefundsSupportedFormatError = new ConfigurationErrorCode("StandaloneRefundsSupportedFormatError");
    static final ConfigurationErrorCode TerminalConfigurationFormatError = new ConfigurationErrorCode("TerminalConfigurationFormatError");
    static final ConfigurationErrorCode TerminalLanguageFormatError = new ConfigurationErrorCode("TerminalLanguageFormatError");
    static final ConfigurationErrorCode TerminalSerialNumberFormatError = new ConfigurationErrorCode("TerminalSerialNumberFormatError");
    static final ConfigurationErrorCode TestReceiptSelectorOverrideFormatError = new ConfigurationErrorCode("TestReceiptSelectorOverrideFormatError");
    static final ConfigurationErrorCode TippingSupportedFormatError = new ConfigurationErrorCode("TippingSupportedFormatError");
    static final ConfigurationErrorCode USCommonDebitModeFormatError = new ConfigurationErrorCode("USCommonDebitModeFormatError");
    static final ConfigurationErrorCode XmlEncryptionCertificateFormatError = new ConfigurationErrorCode("XmlEncryptionCertificateFormatError");
    /**
     * The last five names begin with a lower-case letter in both the field and the string.
     * Code-point order puts them after every upper-case name.
     */
    static final ConfigurationErrorCode operationHeadTimeoutFormatError = new ConfigurationErrorCode("operationHeadTimeoutFormatError");
    static final ConfigurationErrorCode operationPollTimeoutFormatError = new ConfigurationErrorCode("operationPollTimeoutFormatError");
    static final ConfigurationErrorCode operationPostTimeoutFormatError = new ConfigurationErrorCode("operationPostTimeoutFormatError");
    static final ConfigurationErrorCode pciP2PEConfigFormatError = new ConfigurationErrorCode("pciP2PEConfigFormatError");
    static final ConfigurationErrorCode pciP2PESupportedFormatError = new ConfigurationErrorCode("pciP2PESupportedFormatError");

    /**
     * The constructor is package-private, so only code in this package can create further codes.
     * It passes errorString straight to the base class constructor.
     */
    ConfigurationErrorCode(String errorString) {
        super(errorString);
    }
}
