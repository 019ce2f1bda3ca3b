/*
 * Holds the library's process-wide settings in one object, split into a "settings" group
 * (identity, credentials, currency, PIN pad connection, registration) and a "configuration" group
 * (values delivered by remote configuration), both persisted as keys under the "properties" group
 * of LocalPropertyStore. initialise() builds the shared instance by applying defaults and then
 * overlaying stored values, and copyInstance() hands out working copies. Callers change a copy
 * through setters that mostly parse comma-separated text and throw ConfigurationException or
 * ChipDnaMobileException on bad input. They then commit it with saveCoreProperties() or
 * saveAllProperties(), which copy one group back into the shared instance and rewrite the store.
 * Merchant accounts, terminal configuration, CA public keys and the P2PE configuration are held as
 * strings and parsed lazily by their getters.
 */
package com.tellalix.chipdnamobile;

import Base64.Base64;

import com.tellalix.PointOfInteraction;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import timber.log.Timber;

/**
 * Both constructors are private, so instances come only from initialise(), which fills the static
 * instance field, and copyInstance(), which makes working copies. Only the static lifecycle
 * methods are synchronized; instance getters and setters take no lock.
 */
class ChipDnaMobileProperties {

  /**
   * Receipt source codes for email and SMS. The setters accept them as one digit from 0 to 3, and
   * the getters map any stored value outside that range to ReceiptSourceEnum.Device.
   */
  private static final int RECEIPT_SOURCE_NEITHER = 0;
  private static final int RECEIPT_SOURCE_DEVICE = 1;
  private static final int RECEIPT_SOURCE_CENTRAL = 2;
  private static final int RECEIPT_SOURCE_BOTH = 3;
  private static final String appName = "ChipDna Mobile";
  private static final String codename = "Myrddin";
  /**
   * Built once when the class loads by appending BuildInfo.buildNumber to a fixed prefix, and
   * returned unchanged by getVersion().
   */
  private static final String version = "3.12." + BuildInfo.buildNumber;
  /**
   * The shared instance created by initialise() and cleared by release(). saveCoreProperties() and
   * saveAllProperties() copy into it, so it must be non-null whenever a copy is saved.
   */
  private static ChipDnaMobileProperties instance = null;
  /**
   * Environment switch in the settings group. setRedirectToDev(true) forces it off, and a change
   * through setLiveMode marks both dirty flags and requires registration again.
   */
  private boolean liveMode;
  private boolean redirectToDev;

  /**
   * Bit set of card entry methods read by the isCardData*Capable() methods: 0x01 swipe, 0x02
   * insert, 0x04 and 0x08 contactless. It is persisted as its flags integer, and the default of 3
   * allows swipe and insert.
   */
  ConfirmationRules cardDataInputCapability = new ConfirmationRules();

  /* Remote Configuration */
  private String serverUrl;
  private int serverTimeout;
  private String receiptHeader;
  private String receiptFooter;
  /**
   * Filled by splitting a comma-separated string in setMerchantAddressLines. It is read and
   * written through the store overload that takes no key name, unlike the other fields.
   */
  private Vector<String> merchantAddressLines;
  /**
   * Holds one of the RECEIPT_SOURCE_* codes; receiptSourceSms below works the same way.
   */
  private int receiptSourceEmail;
  private int receiptSourceSms;
  private String countryCode;
  private Currency currency;
  private Currency configurationCurrency;
  private String merchantNameAddress;
  private String terminalSerialNumber;
  private String terminalLanguage;
  /**
   * Parsed form of merchantAccountsString, built on demand by getMerchantAccounts() and reset
   * whenever a new string is accepted. It is not persisted; only the string is.
   */
  private CardSchemeRegistry merchantAccountsCache;
  private String testReceiptSelectorAcquirerOverride;
  private String testReceiptSelectorProviderOverride;
  private String merchantAccountsString;
  private boolean signatureCaptureSupported;
  private boolean signatureCheckRequired;
  private boolean signatureCheckRequiredWhenNoCvm;
  private boolean noCvmRefundsSupported;
  private String pinPadName;
  /**
   * Cleared to "" by setPinPadConnection whenever the connection changes, so a new PIN pad starts
   * with no recorded kernel version.
   */
  private String lastTmsKernelVersion;
  private String connectionType;
  private String pinPadIpAddress;
  /**
   * Stays 0 unless a TCP/IP connection is configured, because setPinPadConnection parses a port
   * only for that connection type.
   */
  private int pinPadPort;
  private String operatorPin;
  private boolean linkedRefundsSupported;
  private boolean standaloneRefundsSupported;
  private boolean requireCaKeysUpdate;
  private boolean requireIccAppsUpdate;
  /**
   * Loaded lazily from the separate "transaction_details" store group rather than the "properties"
   * group, and written there at once by setTransactionDetails.
   */
  private TransactionDetails transactionDetails;
  private String phoneNumberTrunkPrefix;
  private String phoneNumberInternationalCallingCode;
  /**
   * Bit set built by parseCapabilityFlags and tested by the isRefundSignatureCheckRequiredFor*()
   * methods; resetToDefaults clears it to 0.
   */
  private ConfirmationRules refundSignatureCheckRequired = new ConfirmationRules();
  private boolean operatorPinRequiredForVerification;
  private int operatorPinForVerificationNumberOfRetries;
  private boolean operatorPinRequiredForRefunds;
  private boolean cashSupported;
  private boolean chequeSupported;
  private boolean offlineProcessingSupported;
  private int magstripeFloorLimit;
  private int offlineStoredRequestsLimit;
  private int offlineAmountLimit;
  private int offlineStorageLimit;
  private int offlineRequestRetryPeriod;
  private boolean offlineAuthsSupported;
  private boolean forcedAcceptanceSupported;
  /**
   * Kept as the decimal text the configuration supplied. The text "-1" means no limit and makes
   * getMaximumAmountMinorUnits() return -1 without converting.
   */
  private String maximumAmount;
  private String minimumAmount;
  private boolean magstripeCreditSupported;
  private boolean magstripeDebitSupported;
  private boolean partialApprovalsSupported;
  private boolean partialApprovalsAutoconfirmSupported;
  private boolean onDeviceTippingSupported;
  private boolean endOfDayTippingSupported;
  private boolean backlightKeyboardEnabled;
  private boolean backlightScreenEnabled;
  private boolean binRangeWhitelistSupported;
  /**
   * Read back from the store as an untyped object and cast. setPinPadConnection clears it on a
   * connection change, and getPinPadType() reads its model for two PIN pad families.
   */
  private PointOfInteraction poiInformation;
  /**
   * Once set, it survives resetToDefaults; a missing stored value becomes unknown in
   * loadProperties.
   */
  private RKIKeyAvailableStatus rkiKeyAvailable;
  /**
   * getCommonDebitMode() maps 0, 1 and 2 to its enum values and treats any other number as
   * ApplicationSelection.
   */
  private int USCommonDebitMode;
  private String terminalConfigurationString;
  /**
   * Lazy cache of terminalConfigurationString. It is neither persisted nor copied by the copy
   * constructor, so a copy rebuilds it on first use.
   */
  private ChipDnaMobileTerminalConfig terminalConfiguration;
  private String terminalCAPublicKeysString;
  /**
   * Lazy cache of terminalCAPublicKeysString, likewise not persisted and not copied.
   */
  private TerminalCAPublicKeys terminalCAPublicKeys;
  private ConfirmationRules refundAmountConfirmationRequired = new ConfirmationRules();
  private ConfirmationRules saleAmountConfirmationRequired = new ConfirmationRules();
  private int pinPadConnectionTimeout;       //In seconds
  private boolean pinPadConnectionTimeoutEnabled;
  private boolean deferredAuthsSupported;
  private int deferredAuthRequestPeriod;     //In seconds
  private int deferredAuthDeclineRetryPeriod;//In seconds
  private int requestQueueRandomTimeInterval;
  private int requestQueueMinimumTimeInterval;
  private int requestQueueMaximumTimeInterval;
  private boolean mobilePos;
  private int operationHeadTimeout;
  private int operationPostTimeout;
  private int transferModePullIntervalTimeout;
  private boolean pciP2PESupported;
  /**
   * Lazy cache of pciP2PEConfigurationString, rebuilt by getPciP2PEConfiguration() and reset by
   * its setter.
   */
  private PciP2PEConfiguration pciP2PEConfiguration;
  private String pciP2PEConfigurationString;

  /* Application Configuration */
  private String applicationIdentifier;
  private int paymentPlatformStatusInterval;
  /**
   * Persisted as its settings string under the key "registerMaintenanceSettingsString".
   * resetToDefaults creates a default only when this is null.
   */
  private RegisterMaintenanceSettings registerMaintenanceSettings;
  private ConfirmationRules manualCardDataInputCapability = new ConfirmationRules();
  /**
   * Bit n is set when the n-th comma-separated part of its setting string is "1"; see
   * parsePanKeyEntry.
   */
  private PendingTransactionData panKeyEntrySupported = new PendingTransactionData();
  private boolean autoConfirmSupported;
  private boolean accountVerificationCvmRequired;
  private ConfirmationRules accountVerificationSignatureCheckRequired = new ConfirmationRules();
  private boolean preAuthsSupported;
  private boolean delayOnlineProcessingSupported;
  /**
   * Stored as the Base64 text the configuration supplied. getXmlEncryptionCertificate() decodes it
   * anew on every call.
   */
  private String xmlEncryptionCertificateString;
  private int pinPadIdleMessageTimeout;
  private int logFileStoreCountLimit;

  /* Local Configuration */
  private boolean localCacheDirty;
  /**
   * When set, the save methods dispose SOAPTransactionHistory before rewriting the store. Setters
   * for credentials and environment set it.
   */
  private boolean soapHistoryDirty;
  private String cardEaseTerminalId;
  private String transactionKey;
  private String apiKey;
  private String posGuid;
  private String webMISUsername;
  private String webMISPassword;
  private String soapUsername;
  private String soapPassword;
  private String registrationUrl;
  /**
   * Set true by setters whose change invalidates the device registration. It is persisted with the
   * settings group and defaults to true.
   */
  private boolean registerRequired;
  private boolean voiceReferralsSupported;

  /**
   * The order is required. resetToDefaults fills the configuration group and setInitialDefaults
   * the settings group, and only then does loadProperties run. It passes each current field as the
   * fallback, so a key missing from the store keeps its default.
   */
  private ChipDnaMobileProperties() {
    resetToDefaults();
    setInitialDefaults();
    loadProperties();
  }

  /**
   * Field initializers run before this body and create fresh ConfirmationRules objects, which
   * copyConfiguration then replaces with the source's references. Source and copy therefore share
   * those rule objects and every other reference-typed value. The dirty flags start false, and the
   * terminal configuration, CA key and P2PE caches start null, while merchantAccountsCache is
   * carried over.
   */
  private ChipDnaMobileProperties(final ChipDnaMobileProperties instance) {
    copySettings(instance, this);
    copyConfiguration(instance, this);
  }

  /**
   * Replaces any existing shared instance, so calling it again discards unsaved state in the old
   * one and re-reads the store.
   */
  synchronized static void initialise() {
    instance = new ChipDnaMobileProperties();
  }

  synchronized static boolean isInitialised() {
    return (instance != null);
  }

  /**
   * isInitialised() is also synchronized on the class; the nested call works because Java monitors
   * are reentrant. The returned copy is independent for primitive fields but shares object values
   * with the shared instance.
   */
  synchronized static ChipDnaMobileProperties copyInstance() {
    if (!ChipDnaMobileProperties.isInitialised())
      throw new ChipDnaMobileInitialisationException("ChipDnaMobile hasn't been initialised");

    return new ChipDnaMobileProperties(instance);
  }

  /**
   * After this, copyInstance() throws and the save methods have no shared instance to copy into
   * until initialise() runs again.
   */
  synchronized static void release() {
    instance = null;
  }

  /**
   * Overlays stored values on the defaults already in the fields: each typed getProperty call
   * receives the current value as its fallback. Keys are read for both groups, since the store
   * keeps them together under "properties".
   */
  private void loadProperties() {
    LocalPropertyStore localPropertyStore = LocalPropertyStore.getInstance();


    liveMode = localPropertyStore.getProperty("properties", "liveMode", liveMode);
    redirectToDev = localPropertyStore.getProperty("properties", "redirectToDev", redirectToDev);
    cardEaseTerminalId = localPropertyStore.getProperty("properties", "cardEaseTerminalId", cardEaseTerminalId);
    transactionKey = localPropertyStore.getProperty("properties", "transactionKey", transactionKey);
    apiKey = localPropertyStore.getProperty("properties", "apiKey", apiKey);
    posGuid = localPropertyStore.getProperty("properties", "posGuid", posGuid);
    webMISUsername = localPropertyStore.getProperty("properties", "webMISUsername", webMISUsername);
    webMISPassword = localPropertyStore.getProperty("properties", "webMISPassword", webMISPassword);
    registrationUrl = localPropertyStore.getProperty("properties", "registrationUrl", registrationUrl);

    serverUrl = localPropertyStore.getProperty("properties", "serverUrl", serverUrl);
    serverTimeout = localPropertyStore.getProperty("properties", "serverTimeout", serverTimeout);
    receiptHeader = localPropertyStore.getProperty("properties", "receiptHeader", receiptHeader);
    receiptFooter = localPropertyStore.getProperty("properties", "receiptFooter", receiptFooter);
    // This overload takes no key name, matching the keyless setProperty call used when saving.
    merchantAddressLines = localPropertyStore.getProperty("properties", merchantAddressLines);
    countryCode = localPropertyStore.getProperty("properties", "countryCode", countryCode);
    currency = localPropertyStore.getProperty("properties", "currency", currency);
    merchantNameAddress = localPropertyStore.getProperty("properties", "merchantNameAddress", merchantNameAddress);
    terminalSerialNumber = localPropertyStore.getProperty("properties", "terminalSerialNumber", terminalSerialNumber);
    terminalLanguage = localPropertyStore.getProperty("properties", "terminalLanguage", terminalLanguage);
    signatureCaptureSupported = localPropertyStore.getProperty("properties", "signatureCaptureSupported", signatureCaptureSupported);
    signatureCheckRequired = localPropertyStore.getProperty("properties", "signatureCheckRequired", signatureCheckRequired);
    signatureCheckRequiredWhenNoCvm = localPropertyStore.getProperty("properties", "signatureCheckRequiredWhenNoCvm", signatureCheckRequiredWhenNoCvm);
    noCvmRefundsSupported = localPropertyStore.getProperty("properties", "noCvmRefundsSupported", noCvmRefundsSupported);
    pinPadName = localPropertyStore.getProperty("properties", "pinpadName", pinPadName);
    lastTmsKernelVersion = localPropertyStore.getProperty("properties", "lastTmsKernelVersion", lastTmsKernelVersion);
    operatorPin = localPropertyStore.getProperty("properties", "operatorPin", operatorPin);
    linkedRefundsSupported = localPropertyStore.getProperty("properties", "linkedRefundsSupported", linkedRefundsSupported);
    standaloneRefundsSupported = localPropertyStore.getProperty("properties", "standaloneRefundsSupported", standaloneRefundsSupported);
    requireCaKeysUpdate = localPropertyStore.getProperty("properties", "requireCaKeysUpdate", requireCaKeysUpdate);
    requireIccAppsUpdate = localPropertyStore.getProperty("properties", "requireIccAppsUpdate", requireIccAppsUpdate);
    receiptSourceEmail = localPropertyStore.getProperty("properties", "receiptSourceEmail", receiptSourceEmail);
    receiptSourceSms = localPropertyStore.getProperty("properties", "receiptSourceSms", receiptSourceSms);
    phoneNumberTrunkPrefix = localPropertyStore.getProperty("properties", "phoneNumberTrunkPrefix", phoneNumberTrunkPrefix);
    phoneNumberInternationalCallingCode = localPropertyStore.getProperty("properties", "phoneNumberInternationalCallingCode", phoneNumberInternationalCallingCode);
    // ConfirmationRules values are stored as their flags integer and written back into the
    // existing objects, which keeps the objects created by the field initializers.
    refundSignatureCheckRequired.flags = localPropertyStore.getProperty("properties", "refundSignatureCheckRequired", refundSignatureCheckRequired.flags);
    operatorPinRequiredForVerification = localPropertyStore.getProperty("properties", "operatorPinRequiredForVerification", operatorPinRequiredForVerification);
    operatorPinRequiredForRefunds = localPropertyStore.getProperty("properties", "operatorPinRequiredForRefunds", operatorPinRequiredForRefunds);
    operatorPinForVerificationNumberOfRetries = localPropertyStore.getProperty("properties", "operatorPinForVerificationNumberOfRetries", operatorPinForVerificationNumberOfRetries);
    cashSupported = localPropertyStore.getProperty("properties", "cashSupported", cashSupported);
    chequeSupported = localPropertyStore.getProperty("properties", "chequeSupported", chequeSupported);
    soapUsername = localPropertyStore.getProperty("properties", "soapUsername", soapUsername);
    soapPassword = localPropertyStore.getProperty("properties", "soapPassword", soapPassword);
    offlineProcessingSupported = localPropertyStore.getProperty("properties", "offlineProcessingSupported", offlineProcessingSupported);
    magstripeFloorLimit = localPropertyStore.getProperty("properties", "magstripeFloorLimit", magstripeFloorLimit);
    offlineStoredRequestsLimit = localPropertyStore.getProperty("properties", "offlineStoredRequestsLimit", offlineStoredRequestsLimit);
    offlineAmountLimit = localPropertyStore.getProperty("properties", "offlineAmountLimit", offlineAmountLimit);
    offlineStorageLimit = localPropertyStore.getProperty("properties", "offlineStorageLimit", offlineStorageLimit);
    offlineRequestRetryPeriod = localPropertyStore.getProperty("properties", "offlineRequestRetryPeriod", offlineRequestRetryPeriod);
    offlineAuthsSupported = localPropertyStore.getProperty("properties", "offlineAuthsSupported", offlineAuthsSupported);
    forcedAcceptanceSupported = localPropertyStore.getProperty("properties", "forcedAcceptanceSupported", forcedAcceptanceSupported);
    maximumAmount = localPropertyStore.getProperty("properties", "maximumAmount", maximumAmount);
    minimumAmount = localPropertyStore.getProperty("properties", "minimumAmount", minimumAmount);
    cardDataInputCapability.flags = localPropertyStore.getProperty("properties", "cardDataInputCapability", cardDataInputCapability.flags);
    magstripeCreditSupported = localPropertyStore.getProperty("properties", "magstripeCreditSupported", magstripeCreditSupported);
    magstripeDebitSupported = localPropertyStore.getProperty("properties", "magstripeDebitSupported", magstripeDebitSupported);
    partialApprovalsSupported = localPropertyStore.getProperty("properties", "partialApprovalsSupported", partialApprovalsSupported);
    partialApprovalsAutoconfirmSupported = localPropertyStore.getProperty("properties", "partialApprovalsAutoconfirmSupported", partialApprovalsAutoconfirmSupported);
    merchantAccountsString = localPropertyStore.getProperty("properties", "merchantAccountsString", merchantAccountsString);
    testReceiptSelectorAcquirerOverride = localPropertyStore.getProperty("properties", "testReceiptSelectorAcquirerOverride", testReceiptSelectorAcquirerOverride);
    testReceiptSelectorProviderOverride = localPropertyStore.getProperty("properties", "testReceiptSelectorProviderOverride", testReceiptSelectorProviderOverride);
    onDeviceTippingSupported = localPropertyStore.getProperty("properties", "onDeviceTippingSupported", onDeviceTippingSupported);
    endOfDayTippingSupported = localPropertyStore.getProperty("properties", "endOfDayTippingSupported", endOfDayTippingSupported);
    backlightKeyboardEnabled = localPropertyStore.getProperty("properties", "backlightKeyboardEnabled", backlightKeyboardEnabled);
    backlightScreenEnabled = localPropertyStore.getProperty("properties", "backlightScreenEnabled", backlightScreenEnabled);
    binRangeWhitelistSupported = localPropertyStore.getProperty("properties", "binRangeWhitelistSupported", binRangeWhitelistSupported);
    terminalConfigurationString = localPropertyStore.getProperty("properties", "terminalConfigurationString", terminalConfigurationString);
    terminalCAPublicKeysString = localPropertyStore.getProperty("properties", "terminalCAPublicKeysString", terminalCAPublicKeysString);
    pinPadConnectionTimeout = localPropertyStore.getProperty("properties", "pinPadConnectionTimeout", pinPadConnectionTimeout);
    // There is no typed fallback here: the untyped getter's result is cast directly, so a missing
    // key leaves whatever that getter returns.
    poiInformation = (PointOfInteraction) localPropertyStore.getProperty("properties", "poiInformation");

    // A stored status can be missing, for example before the first save, so null is replaced by
    // unknown here rather than left for callers to handle.
    rkiKeyAvailable = (RKIKeyAvailableStatus) localPropertyStore.getProperty("properties", "rkiKeyAvailable");
    if (rkiKeyAvailable == null)
      rkiKeyAvailable = RKIKeyAvailableStatus.unknown;

    USCommonDebitMode = localPropertyStore.getProperty("properties", "USCommonDebitMode", USCommonDebitMode);
    refundAmountConfirmationRequired.flags = localPropertyStore.getProperty("properties", "refundAmountConfirmationRequired", refundAmountConfirmationRequired.flags);
    saleAmountConfirmationRequired.flags = localPropertyStore.getProperty("properties", "saleAmountConfirmationRequired", saleAmountConfirmationRequired.flags);
    deferredAuthsSupported = localPropertyStore.getProperty("properties", "deferredAuthsSupported", deferredAuthsSupported);
    deferredAuthRequestPeriod = localPropertyStore.getProperty("properties", "deferredAuthRequestPeriod", deferredAuthRequestPeriod);
    deferredAuthDeclineRetryPeriod = localPropertyStore.getProperty("properties", "deferredAuthDeclineRetryPeriod", deferredAuthDeclineRetryPeriod);
    mobilePos = localPropertyStore.getProperty("properties", "mobilePos", mobilePos);
    pinPadConnectionTimeoutEnabled = localPropertyStore.getProperty("properties", "pinPadConnectionTimeoutEnabled", pinPadConnectionTimeoutEnabled);
    requestQueueRandomTimeInterval = localPropertyStore.getProperty("properties", "requestQueueRandomTimeInterval", requestQueueRandomTimeInterval);
    requestQueueMinimumTimeInterval = localPropertyStore.getProperty("properties", "requestQueueMinimumTimeInterval", requestQueueMinimumTimeInterval);
    requestQueueMaximumTimeInterval = localPropertyStore.getProperty("properties", "requestQueueMaximumTimeInterval", requestQueueMaximumTimeInterval);
    operationHeadTimeout = localPropertyStore.getProperty("properties", "operationHeadTimeout", operationHeadTimeout);
    operationPostTimeout = localPropertyStore.getProperty("properties", "operationPostTimeout", operationPostTimeout);
    transferModePullIntervalTimeout = localPropertyStore.getProperty("properties", "transferModePullIntervalTimeout", transferModePullIntervalTimeout);
    pciP2PESupported = localPropertyStore.getProperty("properties", "pciP2PESupported", pciP2PESupported);
    pciP2PEConfigurationString = localPropertyStore.getProperty("properties", "pciP2PEConfigurationString", pciP2PEConfigurationString);
    applicationIdentifier = localPropertyStore.getProperty("properties", "applicationIdentifier", applicationIdentifier);
    connectionType = localPropertyStore.getProperty("properties", "connectionType", connectionType);
    paymentPlatformStatusInterval = localPropertyStore.getProperty("properties", "paymentPlatformStatusInterval", paymentPlatformStatusInterval);
    manualCardDataInputCapability.flags = localPropertyStore.getProperty("properties", "manualCardDataInputCapability", manualCardDataInputCapability.flags);
    panKeyEntrySupported.flags = localPropertyStore.getProperty("properties", "panKeyEntrySupported", panKeyEntrySupported.flags);
    pinPadIpAddress = localPropertyStore.getProperty("properties", "pinPadIpAddress", pinPadIpAddress);
    pinPadPort = localPropertyStore.getProperty("properties", "pinPadPort", pinPadPort);
    logFileStoreCountLimit = localPropertyStore.getProperty("properties", "logFileStoreCountLimit", logFileStoreCountLimit);
    autoConfirmSupported = localPropertyStore.getProperty("properties", "autoConfirmSupported", autoConfirmSupported);

    accountVerificationCvmRequired = localPropertyStore.getProperty("properties", "accountVerificationCvmRequired", accountVerificationCvmRequired);
    accountVerificationSignatureCheckRequired.flags = localPropertyStore.getProperty("properties", "accountVerificationSignatureCheckRequired", accountVerificationSignatureCheckRequired.flags);

    preAuthsSupported = localPropertyStore.getProperty("properties", "preAuthsSupported", preAuthsSupported);
    pinPadIdleMessageTimeout = localPropertyStore.getProperty("properties", "pinPadIdleMessageTimeout", pinPadIdleMessageTimeout);
    registerRequired = localPropertyStore.getProperty("properties", "registerRequired", registerRequired);

    // The fallback passed in is the settings string of the default object resetToDefaults created,
    // so a missing key rebuilds that same default.
    try {
      String maintenanceSettings =
          localPropertyStore.getProperty("properties", "registerMaintenanceSettingsString", registerMaintenanceSettings.toSettingsString());
      registerMaintenanceSettings = new RegisterMaintenanceSettings(maintenanceSettings);
    } catch (ConfigurationException exception) {
      // A stored string that does not parse is logged and replaced with the built-in settings
      // string. If that string also fails to parse, the previous value from resetToDefaults is
      // kept, because a throwing constructor assigns nothing.
      Timber.w(exception);
      try {
        registerMaintenanceSettings = new RegisterMaintenanceSettings("EN=N");
      } catch (ConfigurationException e) {
        Timber.w(e);
      }
    }

    configurationCurrency = localPropertyStore.getProperty("properties", "configurationCurrency", configurationCurrency);
    xmlEncryptionCertificateString = localPropertyStore.getProperty("properties", "xmlEncryptionCertificateString", xmlEncryptionCertificateString);
    delayOnlineProcessingSupported = localPropertyStore.getProperty("properties", "delayOnlineProcessingSupported", delayOnlineProcessingSupported);
    voiceReferralsSupported = localPropertyStore.getProperty("properties", "voiceReferralsSupported", voiceReferralsSupported);

    // Called for its side effect: the stored merchant accounts string is parsed now, and a string
    // that does not parse is set to null so later reads see no accounts.
    getMerchantAccounts();
  }

  /**
   * Shallow copy of the configuration group, used by the copy constructor and by saveAllProperties
   * in the direction copy to shared instance. Vectors, currencies, rule objects and other
   * references are shared rather than duplicated. transactionDetails and merchantAccountsCache
   * travel with this group, but the three other lazy caches do not.
   */
  private static void copyConfiguration(final ChipDnaMobileProperties source, final ChipDnaMobileProperties destination) {
    destination.serverUrl = source.serverUrl;
    destination.serverTimeout = source.serverTimeout;
    destination.receiptHeader = source.receiptHeader;
    destination.receiptFooter = source.receiptFooter;
    destination.merchantAddressLines = source.merchantAddressLines;
    destination.receiptSourceEmail = source.receiptSourceEmail;
    destination.receiptSourceSms = source.receiptSourceSms;
    destination.countryCode = source.countryCode;
    destination.merchantNameAddress = source.merchantNameAddress;
    destination.terminalSerialNumber = source.terminalSerialNumber;
    destination.terminalLanguage = source.terminalLanguage;
    destination.signatureCaptureSupported = source.signatureCaptureSupported;
    destination.signatureCheckRequired = source.signatureCheckRequired;
    destination.signatureCheckRequiredWhenNoCvm = source.signatureCheckRequiredWhenNoCvm;
    destination.noCvmRefundsSupported = source.noCvmRefundsSupported;
    destination.lastTmsKernelVersion = source.lastTmsKernelVersion;
    destination.operatorPin = source.operatorPin;
    destination.linkedRefundsSupported = source.linkedRefundsSupported;
    destination.standaloneRefundsSupported = source.standaloneRefundsSupported;
    destination.requireCaKeysUpdate = source.requireCaKeysUpdate;
    destination.requireIccAppsUpdate = source.requireIccAppsUpdate;
    destination.transactionDetails = source.transactionDetails;
    destination.phoneNumberTrunkPrefix = source.phoneNumberTrunkPrefix;
    destination.phoneNumberInternationalCallingCode = source.phoneNumberInternationalCallingCode;
    destination.refundSignatureCheckRequired = source.refundSignatureCheckRequired;
    destination.operatorPinRequiredForVerification = source.operatorPinRequiredForVerification;
    destination.operatorPinRequiredForRefunds = source.operatorPinRequiredForRefunds;
    destination.operatorPinForVerificationNumberOfRetries = source.operatorPinForVerificationNumberOfRetries;
    destination.cashSupported = source.cashSupported;
    destination.chequeSupported = source.chequeSupported;
    destination.soapUsername = source.soapUsername;
    destination.soapPassword = source.soapPassword;
    destination.offlineProcessingSupported = source.offlineProcessingSupported;
    destination.magstripeFloorLimit = source.magstripeFloorLimit;
    destination.offlineStoredRequestsLimit = source.offlineStoredRequestsLimit;
    destination.offlineAmountLimit = source.offlineAmountLimit;
    destination.offlineStorageLimit = source.offlineStorageLimit;
    destination.offlineRequestRetryPeriod = source.offlineRequestRetryPeriod;
    destination.offlineAuthsSupported = source.offlineAuthsSupported;
    destination.forcedAcceptanceSupported = source.forcedAcceptanceSupported;
    destination.maximumAmount = source.maximumAmount;
    destination.minimumAmount = source.minimumAmount;
    destination.cardDataInputCapability = source.cardDataInputCapability;
    destination.magstripeCreditSupported = source.magstripeCreditSupported;
    destination.magstripeDebitSupported = source.magstripeDebitSupported;
    destination.partialApprovalsSupported = source.partialApprovalsSupported;
    destination.partialApprovalsAutoconfirmSupported = source.partialApprovalsAutoconfirmSupported;
    destination.merchantAccountsCache = source.merchantAccountsCache;
    destination.merchantAccountsString = source.merchantAccountsString;
    destination.testReceiptSelectorAcquirerOverride = source.testReceiptSelectorAcquirerOverride;
    destination.testReceiptSelectorProviderOverride = source.testReceiptSelectorProviderOverride;
    destination.onDeviceTippingSupported = source.onDeviceTippingSupported;
    destination.endOfDayTippingSupported = source.endOfDayTippingSupported;
    destination.backlightKeyboardEnabled = source.backlightKeyboardEnabled;
    destination.backlightScreenEnabled = source.backlightScreenEnabled;
    destination.binRangeWhitelistSupported = source.binRangeWhitelistSupported;
    destination.terminalConfigurationString = source.terminalConfigurationString;
    destination.terminalCAPublicKeysString = source.terminalCAPublicKeysString;
    destination.pinPadConnectionTimeout = source.pinPadConnectionTimeout;
    destination.poiInformation = source.poiInformation;
    destination.rkiKeyAvailable = source.rkiKeyAvailable;
    destination.USCommonDebitMode = source.USCommonDebitMode;
    destination.refundAmountConfirmationRequired = source.refundAmountConfirmationRequired;
    destination.saleAmountConfirmationRequired = source.saleAmountConfirmationRequired;
    destination.deferredAuthsSupported = source.deferredAuthsSupported;
    destination.deferredAuthRequestPeriod = source.deferredAuthRequestPeriod;
    destination.deferredAuthDeclineRetryPeriod = source.deferredAuthDeclineRetryPeriod;
    destination.mobilePos = source.mobilePos;
    destination.pinPadConnectionTimeoutEnabled = source.pinPadConnectionTimeoutEnabled;
    destination.requestQueueRandomTimeInterval = source.requestQueueRandomTimeInterval;
    destination.requestQueueMinimumTimeInterval = source.requestQueueMinimumTimeInterval;
    destination.requestQueueMaximumTimeInterval = source.requestQueueMaximumTimeInterval;
    destination.operationHeadTimeout = source.operationHeadTimeout;
    destination.operationPostTimeout = source.operationPostTimeout;
    destination.transferModePullIntervalTimeout = source.transferModePullIntervalTimeout;
    destination.pciP2PESupported = source.pciP2PESupported;
    destination.pciP2PEConfigurationString = source.pciP2PEConfigurationString;
    destination.paymentPlatformStatusInterval = source.paymentPlatformStatusInterval;
    destination.registerMaintenanceSettings = source.registerMaintenanceSettings;
    destination.manualCardDataInputCapability = source.manualCardDataInputCapability;
    destination.panKeyEntrySupported = source.panKeyEntrySupported;
    destination.logFileStoreCountLimit = source.logFileStoreCountLimit;
    destination.autoConfirmSupported = source.autoConfirmSupported;
    destination.configurationCurrency = source.configurationCurrency;
    destination.accountVerificationCvmRequired = source.accountVerificationCvmRequired;
    destination.accountVerificationSignatureCheckRequired = source.accountVerificationSignatureCheckRequired;
    destination.preAuthsSupported = source.preAuthsSupported;
    destination.xmlEncryptionCertificateString = source.xmlEncryptionCertificateString;
    destination.delayOnlineProcessingSupported = source.delayOnlineProcessingSupported;
    destination.pinPadIdleMessageTimeout = source.pinPadIdleMessageTimeout;
    destination.voiceReferralsSupported = source.voiceReferralsSupported;
  }

  /**
   * Shallow copy of the settings group: environment switches, identifiers and keys, the web
   * credentials, the selected currency, the PIN pad connection and registerRequired.
   * saveCoreProperties uses it to publish a copy's settings to the shared instance.
   */
  private static void copySettings(final ChipDnaMobileProperties source, final ChipDnaMobileProperties destination) {
    destination.liveMode = source.liveMode;
    destination.redirectToDev = source.redirectToDev;
    destination.cardEaseTerminalId = source.cardEaseTerminalId;
    destination.transactionKey = source.transactionKey;
    destination.apiKey = source.apiKey;
    destination.posGuid = source.posGuid;
    destination.registrationUrl = source.registrationUrl;
    destination.webMISUsername = source.webMISUsername;
    destination.webMISPassword = source.webMISPassword;
    destination.currency = source.currency;
    destination.pinPadName = source.pinPadName;
    destination.applicationIdentifier = source.applicationIdentifier;
    destination.connectionType = source.connectionType;
    destination.pinPadIpAddress = source.pinPadIpAddress;
    destination.pinPadPort = source.pinPadPort;
    destination.registerRequired = source.registerRequired;
  }

  /**
   * Default values for the settings group: live mode on and registration required, posGuid,
   * registrationUrl and currency null, and the other strings empty. Only the loading constructor
   * calls it, so resetToDefaults leaves credentials and connection details alone.
   */
  private void setInitialDefaults() {
    liveMode = true;
    redirectToDev = false;
    cardEaseTerminalId = "";
    transactionKey = "";
    apiKey = "";
    posGuid = null;
    registrationUrl = null;
    webMISUsername = "";
    webMISPassword = "";
    currency = null;
    pinPadName = "";
    applicationIdentifier = "";
    connectionType = "";
    pinPadIpAddress = "";
    pinPadPort = 0;
    registerRequired = true;
  }

  /**
   * Restores configuration-group defaults; the loading constructor also runs it first. The rule
   * objects are reset by writing flags in place, so on a copy this also changes the rule objects
   * the copy shares with the shared instance.
   */
  public void resetToDefaults() {
    serverUrl = null;
    serverTimeout = 45;
    receiptHeader = null;
    receiptFooter = null;
    merchantAddressLines = null;
    countryCode = null;
    merchantNameAddress = null;
    terminalSerialNumber = null;
    terminalLanguage = null;
    signatureCaptureSupported = false;
    signatureCheckRequired = false;
    signatureCheckRequiredWhenNoCvm = false;
    noCvmRefundsSupported = true;
    lastTmsKernelVersion = "";
    operatorPin = null;
    linkedRefundsSupported = false;
    standaloneRefundsSupported = false;
    requireCaKeysUpdate = false;
    requireIccAppsUpdate = false;
    receiptSourceEmail = RECEIPT_SOURCE_DEVICE;
    receiptSourceSms = RECEIPT_SOURCE_DEVICE;
    // These match the values setPhoneNumberCodes restores when given an empty string.
    phoneNumberTrunkPrefix = "0";
    phoneNumberInternationalCallingCode = "44";
    refundSignatureCheckRequired.flags = 0; //no requirements by default.
    operatorPinRequiredForVerification = true;
    operatorPinRequiredForRefunds = false;
    operatorPinForVerificationNumberOfRetries = 3;
    cashSupported = false;
    chequeSupported = false;
    soapUsername = null;
    soapPassword = null;
    offlineProcessingSupported = false;
    magstripeFloorLimit = 0;
    offlineStoredRequestsLimit = 0;
    offlineAmountLimit = 0;
    offlineStorageLimit = 2592000;//30 days
    offlineRequestRetryPeriod = 86400;//1 day
    offlineAuthsSupported = true;
    forcedAcceptanceSupported = false;
    // "-1" is the no-limit sentinel recognised by the *MinorUnits getters.
    maximumAmount = "-1";
    minimumAmount = "-1";
    cardDataInputCapability.flags = 3; // Insert and swipe, not contactless
    magstripeCreditSupported = false;
    magstripeDebitSupported = false;
    partialApprovalsSupported = false;
    partialApprovalsAutoconfirmSupported = false;
    merchantAccountsString = null;
    testReceiptSelectorAcquirerOverride = null;
    testReceiptSelectorProviderOverride = null;
    onDeviceTippingSupported = false;
    endOfDayTippingSupported = false;
    backlightKeyboardEnabled = false;
    backlightScreenEnabled = true;
    binRangeWhitelistSupported = false;
    terminalConfigurationString = null;
    terminalCAPublicKeysString = null;
    pinPadConnectionTimeout = 300;

    //If it has been set then don't reset it
    if (rkiKeyAvailable == null)
      rkiKeyAvailable = RKIKeyAvailableStatus.unknown;

    USCommonDebitMode = 0;
    // A value of 3 sets the bits parseCapabilityFlags assigns to the first two positions, as if
    // parsed from "1,1,0,0".
    refundAmountConfirmationRequired.flags = 3;
    saleAmountConfirmationRequired.flags = 3;
    deferredAuthsSupported = false;
    deferredAuthRequestPeriod = 86400;//1 day
    deferredAuthDeclineRetryPeriod = 28800;//8 hours
    mobilePos = true;
    pinPadConnectionTimeoutEnabled = true;
    requestQueueRandomTimeInterval = 60;//60 seconds
    requestQueueMinimumTimeInterval = 60;//60 seconds
    requestQueueMaximumTimeInterval = 7200;//2 hours
    operationHeadTimeout = 10000;//10 seconds in milliseconds
    operationPostTimeout = 10000;//10 seconds in milliseconds
    transferModePullIntervalTimeout = 5000;//5 Seconds in milliseconds
    pciP2PESupported = false;
    pciP2PEConfigurationString = null;
    paymentPlatformStatusInterval = 60;
    // A value of 12 is 0x04 | 0x08, as if parsed from "0,0,1,1", which makes
    // isManualCardDataInputCapable() return true.
    manualCardDataInputCapability.flags = 12;
    panKeyEntrySupported.flags = 0;
    logFileStoreCountLimit = 90;
    autoConfirmSupported = false;
    accountVerificationCvmRequired = false;
    accountVerificationSignatureCheckRequired.flags = 0;
    preAuthsSupported = false;
    pinPadIdleMessageTimeout = 30;
    configurationCurrency = null;
    xmlEncryptionCertificateString = null;
    delayOnlineProcessingSupported = false;
    voiceReferralsSupported = false;

    // Built only when absent, so settings already parsed survive a reset. If the built-in string
    // fails to parse, the field stays null.
    if (registerMaintenanceSettings == null) {
      try {
        registerMaintenanceSettings = new RegisterMaintenanceSettings("EN=N");
      } catch (ConfigurationException e) {
        Timber.w(e);
      }
    }

    // merchantAccountsString is null at this point, so nothing is parsed; the call returns
    // whatever merchantAccountsCache already holds.
    getMerchantAccounts();
  }

  /**
   * Persists the settings group. The copy into the shared instance happens first, so later
   * copyInstance() calls see these values even if a store write below throws. A dirty local cache
   * resets the TmsUpdateFlag before the flag is persisted.
   */
  void saveCoreProperties() throws ChipDnaMobileException {
    copySettings(this, instance);
    final TmsUpdateFlag flag = TmsUpdateFlag.getInstance();
    // The flag is cleared once handled, so a second save in the same pass does not reset the
    // TmsUpdateFlag again.
    if (localCacheDirty) {
      flag.reset();
      localCacheDirty = false;
    }

    flag.persist();

    if (soapHistoryDirty)
      SOAPTransactionHistory.dispose();

    LocalPropertyStore localPropertyStore = LocalPropertyStore.getInstance();
    // clear() runs before this group's keys are written; what it removes is decided by
    // LocalPropertyStore.
    localPropertyStore.clear();

    localPropertyStore.setProperty("properties", "liveMode", liveMode);
    localPropertyStore.setProperty("properties", "redirectToDev", redirectToDev);
    localPropertyStore.setProperty("properties", "cardEaseTerminalId", cardEaseTerminalId);
    localPropertyStore.setProperty("properties", "transactionKey", transactionKey);
    localPropertyStore.setProperty("properties", "apiKey", apiKey);
    localPropertyStore.setProperty("properties", "posGuid", posGuid);
    localPropertyStore.setProperty("properties", "registrationUrl", registrationUrl);
    localPropertyStore.setProperty("properties", "webMISUsername", webMISUsername);
    localPropertyStore.setProperty("properties", "webMISPassword", webMISPassword);
    localPropertyStore.setProperty("properties", "currency", currency);
    // The key is spelled "pinpadName" here and in loadProperties; the two must match for the value
    // to load.
    localPropertyStore.setProperty("properties", "pinpadName", pinPadName);
    localPropertyStore.setProperty("properties", "applicationIdentifier", applicationIdentifier);
    localPropertyStore.setProperty("properties", "connectionType", connectionType);
    localPropertyStore.setProperty("properties", "pinPadIpAddress", pinPadIpAddress);
    localPropertyStore.setProperty("properties", "pinPadPort", pinPadPort);
    localPropertyStore.setProperty("properties", "registerRequired", registerRequired);

    // The store is saved and then closed. A caller that writes again after this relies on
    // LocalPropertyStore.getInstance() reopening it.
    localPropertyStore.save();
    localPropertyStore.close();
  }

  /**
   * Persists the configuration group. With commitCoreProperties true, saveCoreProperties runs
   * after this method has saved and closed the store, repeating the flag handling and clear() for
   * the settings group. Because localCacheDirty was already cleared here, the second pass persists
   * the flag without resetting it.
   */
  void saveAllProperties(boolean commitCoreProperties) throws ChipDnaMobileException {
    copyConfiguration(this, instance);
    final TmsUpdateFlag flag = TmsUpdateFlag.getInstance();
    if (localCacheDirty) {
      flag.reset();
      localCacheDirty = false;
    }

    flag.persist();

    if (soapHistoryDirty)
      SOAPTransactionHistory.dispose();

    LocalPropertyStore localPropertyStore = LocalPropertyStore.getInstance();
    localPropertyStore.clear();

    localPropertyStore.setProperty("properties", "serverUrl", serverUrl);
    localPropertyStore.setProperty("properties", "serverTimeout", serverTimeout);
    localPropertyStore.setProperty("properties", "receiptHeader", receiptHeader);
    localPropertyStore.setProperty("properties", "receiptFooter", receiptFooter);
    // Keyless overload, mirroring the read in loadProperties.
    localPropertyStore.setProperty("properties", merchantAddressLines);
    localPropertyStore.setProperty("properties", "countryCode", countryCode);
    localPropertyStore.setProperty("properties", "merchantNameAddress", merchantNameAddress);
    localPropertyStore.setProperty("properties", "terminalSerialNumber", terminalSerialNumber);
    localPropertyStore.setProperty("properties", "terminalLanguage", terminalLanguage);
    localPropertyStore.setProperty("properties", "signatureCaptureSupported", signatureCaptureSupported);
    localPropertyStore.setProperty("properties", "signatureCheckRequired", signatureCheckRequired);
    localPropertyStore.setProperty("properties", "signatureCheckRequiredWhenNoCvm", signatureCheckRequiredWhenNoCvm);
    localPropertyStore.setProperty("properties", "noCvmRefundsSupported", noCvmRefundsSupported);
    localPropertyStore.setProperty("properties", "lastTmsKernelVersion", lastTmsKernelVersion);
    localPropertyStore.setProperty("properties", "operatorPin", operatorPin);
    localPropertyStore.setProperty("properties", "linkedRefundsSupported", linkedRefundsSupported);
    localPropertyStore.setProperty("properties", "standaloneRefundsSupported", standaloneRefundsSupported);
    localPropertyStore.setProperty("properties", "requireCaKeysUpdate", requireCaKeysUpdate);
    localPropertyStore.setProperty("properties", "requireIccAppsUpdate", requireIccAppsUpdate);
    localPropertyStore.setProperty("properties", "receiptSourceEmail", receiptSourceEmail);
    localPropertyStore.setProperty("properties", "receiptSourceSms", receiptSourceSms);
    localPropertyStore.setProperty("properties", "phoneNumberTrunkPrefix", phoneNumberTrunkPrefix);
    localPropertyStore.setProperty("properties", "phoneNumberInternationalCallingCode", phoneNumberInternationalCallingCode);
    localPropertyStore.setProperty("properties", "refundSignatureCheckRequired", refundSignatureCheckRequired.flags);
    localPropertyStore.setProperty("properties", "operatorPinRequiredForVerification", operatorPinRequiredForVerification);
    localPropertyStore.setProperty("properties", "operatorPinRequiredForRefunds", operatorPinRequiredForRefunds);
    localPropertyStore.setProperty("properties", "operatorPinForVerificationNumberOfRetries", operatorPinForVerificationNumberOfRetries);
    localPropertyStore.setProperty("properties", "cashSupported", cashSupported);
    localPropertyStore.setProperty("properties", "chequeSupported", chequeSupported);
    localPropertyStore.setProperty("properties", "soapUsername", soapUsername);
    localPropertyStore.setProperty("properties", "soapPassword", soapPassword);
    localPropertyStore.setProperty("properties", "offlineProcessingSupported", offlineProcessingSupported);
    localPropertyStore.setProperty("properties", "magstripeFloorLimit", magstripeFloorLimit);
    localPropertyStore.setProperty("properties", "offlineStoredRequestsLimit", offlineStoredRequestsLimit);
    localPropertyStore.setProperty("properties", "offlineAmountLimit", offlineAmountLimit);
    localPropertyStore.setProperty("properties", "offlineStorageLimit", offlineStorageLimit);
    localPropertyStore.setProperty("properties", "offlineRequestRetryPeriod", offlineRequestRetryPeriod);
    localPropertyStore.setProperty("properties", "offlineAuthsSupported", offlineAuthsSupported);
    localPropertyStore.setProperty("properties", "forcedAcceptanceSupported", forcedAcceptanceSupported);
    localPropertyStore.setProperty("properties", "maximumAmount", maximumAmount);
    localPropertyStore.setProperty("properties", "minimumAmount", minimumAmount);
    localPropertyStore.setProperty("properties", "cardDataInputCapability", cardDataInputCapability.flags);
    localPropertyStore.setProperty("properties", "magstripeCreditSupported", magstripeCreditSupported);
    localPropertyStore.setProperty("properties", "magstripeDebitSupported", magstripeDebitSupported);
    localPropertyStore.setProperty("properties", "partialApprovalsSupported", partialApprovalsSupported);
    localPropertyStore.setProperty("properties", "partialApprovalsAutoconfirmSupported", partialApprovalsAutoconfirmSupported);
    localPropertyStore.setProperty("properties", "merchantAccountsString", merchantAccountsString);
    localPropertyStore.setProperty("properties", "testReceiptSelectorAcquirerOverride", testReceiptSelectorAcquirerOverride);
    localPropertyStore.setProperty("properties", "testReceiptSelectorProviderOverride", testReceiptSelectorProviderOverride);
    localPropertyStore.setProperty("properties", "endOfDayTippingSupported", endOfDayTippingSupported);
    localPropertyStore.setProperty("properties", "onDeviceTippingSupported", onDeviceTippingSupported);
    localPropertyStore.setProperty("properties", "backlightKeyboardEnabled", backlightKeyboardEnabled);
    localPropertyStore.setProperty("properties", "backlightScreenEnabled", backlightScreenEnabled);
    localPropertyStore.setProperty("properties", "binRangeWhitelistSupported", binRangeWhitelistSupported);
    localPropertyStore.setProperty("properties", "terminalConfigurationString", terminalConfigurationString);
    localPropertyStore.setProperty("properties", "terminalCAPublicKeysString", terminalCAPublicKeysString);
    localPropertyStore.setProperty("properties", "pinPadConnectionTimeout", pinPadConnectionTimeout);
    // These two are stored as objects and read back in loadProperties with casts, so their types
    // must stay storable by LocalPropertyStore.
    localPropertyStore.setProperty("properties", "poiInformation", poiInformation);
    localPropertyStore.setProperty("properties", "rkiKeyAvailable", rkiKeyAvailable);
    localPropertyStore.setProperty("properties", "USCommonDebitMode", USCommonDebitMode);
    localPropertyStore.setProperty("properties", "refundAmountConfirmationRequired", refundAmountConfirmationRequired.flags);
    localPropertyStore.setProperty("properties", "saleAmountConfirmationRequired", saleAmountConfirmationRequired.flags);
    localPropertyStore.setProperty("properties", "deferredAuthsSupported", deferredAuthsSupported);
    localPropertyStore.setProperty("properties", "deferredAuthRequestPeriod", deferredAuthRequestPeriod);
    localPropertyStore.setProperty("properties", "deferredAuthDeclineRetryPeriod", deferredAuthDeclineRetryPeriod);
    localPropertyStore.setProperty("properties", "mobilePos", mobilePos);
    localPropertyStore.setProperty("properties", "pinPadConnectionTimeoutEnabled", pinPadConnectionTimeoutEnabled);
    localPropertyStore.setProperty("properties", "requestQueueRandomTimeInterval", requestQueueRandomTimeInterval);
    localPropertyStore.setProperty("properties", "requestQueueMinimumTimeInterval", requestQueueMinimumTimeInterval);
    localPropertyStore.setProperty("properties", "requestQueueMaximumTimeInterval", requestQueueMaximumTimeInterval);
    localPropertyStore.setProperty("properties", "operationHeadTimeout", operationHeadTimeout);
    localPropertyStore.setProperty("properties", "operationPostTimeout", operationPostTimeout);
    localPropertyStore.setProperty("properties", "transferModePullIntervalTimeout", transferModePullIntervalTimeout);
    localPropertyStore.setProperty("properties", "pciP2PESupported", pciP2PESupported);
    localPropertyStore.setProperty("properties", "pciP2PEConfigurationString", pciP2PEConfigurationString);
    localPropertyStore.setProperty("properties", "paymentPlatformStatusInterval", paymentPlatformStatusInterval);
    // registerMaintenanceSettings must be non-null here because its settings string is taken
    // directly.
    localPropertyStore.setProperty("properties", "registerMaintenanceSettingsString", registerMaintenanceSettings.toSettingsString());
    localPropertyStore.setProperty("properties", "manualCardDataInputCapability", manualCardDataInputCapability.flags);
    localPropertyStore.setProperty("properties", "panKeyEntrySupported", panKeyEntrySupported.flags);
    localPropertyStore.setProperty("properties", "logFileStoreCountLimit", logFileStoreCountLimit);
    localPropertyStore.setProperty("properties", "autoConfirmSupported", autoConfirmSupported);
    localPropertyStore.setProperty("properties", "configurationCurrency", configurationCurrency);
    localPropertyStore.setProperty("properties", "accountVerificationCvmRequired", accountVerificationCvmRequired);
    localPropertyStore.setProperty("properties", "accountVerificationSignatureCheckRequired", accountVerificationSignatureCheckRequired.flags);
    localPropertyStore.setProperty("properties", "preAuthsSupported", preAuthsSupported);
    localPropertyStore.setProperty("properties", "xmlEncryptionCertificateString", xmlEncryptionCertificateString);
    localPropertyStore.setProperty("properties", "delayOnlineProcessingSupported", delayOnlineProcessingSupported);
    localPropertyStore.setProperty("properties", "pinPadIdleMessageTimeout", pinPadIdleMessageTimeout);
    localPropertyStore.setProperty("properties", "voiceReferralsSupported", voiceReferralsSupported);

    localPropertyStore.save();
    localPropertyStore.close();

    if (commitCoreProperties)
      saveCoreProperties();
  }

  /**
   * Returns true when the TmsUpdateFlag reports that no update is required.
   * setConfigurationRequired() writes that same flag.
   */
  boolean isConfigurationLoaded() {
    final TmsUpdateFlag flag = TmsUpdateFlag.getInstance();
    return !flag.isUpdateRequired();
  }

  /**
   * Reads the store only while the field is null. A null result from the store leaves the field
   * null, so the next call reads the store again.
   */
  TransactionDetails getTransactionDetails() {

    if (transactionDetails == null) {
      LocalPropertyStore localPropertyStore = LocalPropertyStore.getInstance();
      transactionDetails = (TransactionDetails) localPropertyStore.getProperty("transaction_details", "last_transaction_details");
    }

    return transactionDetails;
  }

  /**
   * The field is set before the store write, so the in-memory value is updated even if that write
   * throws. No store save() happens here; save() commits it later.
   */
  void setTransactionDetails(TransactionDetails details) throws ChipDnaMobileException {
    transactionDetails = details;

    LocalPropertyStore localPropertyStore = LocalPropertyStore.getInstance();
    localPropertyStore.setProperty("transaction_details", "last_transaction_details", details);
  }

  /**
   * The null check on the current value lets the first assignment work. A different value marks
   * both dirty flags and requires registration, while an equal value changes nothing.
   */
  void setApplicationIdentifier(String applicationIdentifier) {
    if (this.applicationIdentifier == null || !this.applicationIdentifier.equals(applicationIdentifier)) {
      localCacheDirty = true;
      setRegisterRequired(true);
      soapHistoryDirty = true;
      this.applicationIdentifier = applicationIdentifier;
    }
  }

  /**
   * Returns the application identifier.
   *
   * @return an application identifier
   */
  String getApplicationIdentifier() {
    return applicationIdentifier;
  }

  /**
   * Returns the version of ChipDnaMobile library.
   *
   * @return Application Version string.
   */
  static String getVersion() {
    return version;
  }


  boolean isLiveMode() {
    return liveMode;
  }

  /**
   * Dirty flags and registration are triggered only by an actual change; the assignment runs
   * either way.
   */
  void setLiveMode(final boolean liveMode) {
    if (this.liveMode != liveMode) {
      localCacheDirty = true;
      setRegisterRequired(true);
      soapHistoryDirty = true;
    }

    this.liveMode = liveMode;
  }

  boolean isRedirectToDev() {
    return redirectToDev;
  }

  /**
   * A change to the redirect flag marks both dirty flags and requires registration. liveMode is
   * then written directly rather than through setLiveMode, so forcing it off does not run
   * setLiveMode's change handling. Passing false leaves liveMode as it is.
   */
  void setRedirectToDev(final boolean redirectToDev) {
    if (this.redirectToDev != redirectToDev) {
      localCacheDirty = true;
      setRegisterRequired(true);
      soapHistoryDirty = true;
    }

    // Redirecting to dev turns live mode off
    if (redirectToDev) {
      this.liveMode = false;
    }

    this.redirectToDev = redirectToDev;
  }

  /**
   * Returns the 3-digit numeric ISO country code.
   *
   * @return the ISO country code
   */
  String getCountryCode() {
    return countryCode;
  }

  /**
   * Sets the 3-digit numeric ISO country code.
   */
  void setCountryCode(final String countryCode) throws ConfigurationException {
    // Requires exactly three characters that ChipDnaMobileUtils.isNumeric accepts; the argument
    // must be non-null because length() is called at once.
    if (countryCode.length() != 3)
      throw new ConfigurationException(ConfigurationErrorCode.CountryCodeFormatError);

    if (!ChipDnaMobileUtils.isNumeric(countryCode))
      throw new ConfigurationException(ConfigurationErrorCode.CountryCodeFormatError);

    this.countryCode = countryCode;
  }

  /**
   * Returns the selected currency.
   *
   * @return currency
   */
  Currency getCurrency() {
    return currency;
  }

  /**
   * Returns the currencies configured for each payment method.
   *
   * @return currencies per payment method, or null if no merchant accounts are configured
   */
  Map<PaymentMethod, ArrayList<Currency>> getPaymentMethodCurrencies() {
    // Returns null when no merchant accounts parse, which setCurrency treats as CurrencyNotFound
    // and selectDefaultCurrency as no currency.
    final CardSchemeRegistry scheme = getMerchantAccounts();
    if (scheme == null) {
      return null;
    }

    return scheme.getCurrencies();
  }

  /**
   * Accepts a currency only if its character code appears in the merchant accounts' card, cash or
   * cheque lists.
   */
  void setCurrency(Currency currency) throws ConfigurationException {

    Map<PaymentMethod, ArrayList<Currency>> remoteCurrencies = getPaymentMethodCurrencies();
    if (currency == null || remoteCurrencies == null) {
      throw new ConfigurationException(ConfigurationErrorCode.CurrencyNotFound);

    }

    // The search order is card, then cash, then cheque. The registry's own Currency object is
    // stored, not the argument, so its other fields come from the merchant accounts.
    Currency retrieved = ChipDnaMobileUtils.findCurrency(currency.getCharCode(), remoteCurrencies.get(PaymentMethod.Card));

    if (retrieved == null) {
      retrieved = ChipDnaMobileUtils.findCurrency(currency.getCharCode(), remoteCurrencies.get(PaymentMethod.Cash));
    }

    if (retrieved == null) {
      retrieved = ChipDnaMobileUtils.findCurrency(currency.getCharCode(), remoteCurrencies.get(PaymentMethod.Cheque));
    }

    if (retrieved == null) {
      throw new ConfigurationException(ConfigurationErrorCode.CurrencyNotFound);

    }

    this.currency = retrieved;
  }

  /**
   * Attempts to use the currency for the card, cash and cheque supported payment methods. If the currency for each
   * supported payment method is different no currency is selected and the method returns false
   *
   * @return true if a currency was selected
   */
  boolean selectDefaultCurrency() {

    Map<PaymentMethod, ArrayList<Currency>> remoteCurrencies = getPaymentMethodCurrencies();
    Currency selectedCurrency = findSingleCurrency(remoteCurrencies, PaymentMethod.Card);

    // Cash and cheque lists count only when those payment methods are enabled; their currencies
    // are compared by character code, ignoring case.
    if (this.cashSupported) {
      Currency cashCurrency = findSingleCurrency(remoteCurrencies, PaymentMethod.Cash);
      if (selectedCurrency != null && cashCurrency != null) {
        if (!selectedCurrency.getCharCode().equalsIgnoreCase(cashCurrency.getCharCode()))
          return false;
      }

      // A method with no single currency does not veto the choice; the first single currency found
      // is carried forward.
      selectedCurrency = selectedCurrency == null ? cashCurrency : selectedCurrency;
    }

    if (this.chequeSupported) {
      Currency chequeCurrency = findSingleCurrency(remoteCurrencies, PaymentMethod.Cheque);

      if (selectedCurrency != null && chequeCurrency != null) {
        if (!selectedCurrency.getCharCode().equalsIgnoreCase(chequeCurrency.getCharCode()))
          return false;
      }

      selectedCurrency = selectedCurrency == null ? chequeCurrency : selectedCurrency;
    }

    if (selectedCurrency != null) {
      this.currency = selectedCurrency;
      return true;
    }

    return false;
  }

  /**
   * Yields a currency only when the method's list holds exactly one entry. A missing map, a
   * missing list, an empty list or several entries give null.
   */
  private Currency findSingleCurrency(Map<PaymentMethod, ArrayList<Currency>> remoteCurrencies, PaymentMethod method) {
    if (remoteCurrencies == null || remoteCurrencies.get(method) == null)
      return null;

    if (remoteCurrencies.get(method).size() != 1)
      return null;

    return remoteCurrencies.get(method).get(0);
  }


  /**
   * Expects "numeric code,letter code,exponent,name", for example "123,ABC,2,Sample name", which
   * gives isoCode "123", charCode "ABC", exponent 2 and name "Sample name". The result goes to
   * configurationCurrency only; the selected currency is left alone.
   */
  void setConfigurationCurrency(final String currencyString) throws ConfigurationException {
    try {
      int commaIndex;
      int lastCommaIndex = 0;
      // A missing comma makes indexOf return -1, and substring then throws
      // StringIndexOutOfBoundsException. The catch at the end turns that into CurrencyFormatError.
      commaIndex = currencyString.indexOf(',');
      String isoCode = currencyString.substring(lastCommaIndex, commaIndex);

      if (isoCode.length() != 3)
        throw new ConfigurationException(ConfigurationErrorCode.CurrencyFormatError);

      if (!ChipDnaMobileUtils.isNumeric(isoCode))
        throw new ConfigurationException(ConfigurationErrorCode.CurrencyFormatError);

      lastCommaIndex = commaIndex + 1;
      commaIndex = currencyString.indexOf(',', lastCommaIndex);
      String charCode = currencyString.substring(lastCommaIndex, commaIndex);

      if (charCode.length() != 3)
        throw new ConfigurationException(ConfigurationErrorCode.CurrencyFormatError);

      // Only the uppercase ASCII letters A to Z are accepted, so "abc" or "AB1" is rejected.
      for (int i = 0; i < 3; ++i) {
        char c = charCode.charAt(i);
        if (c < 'A' || c > 'Z')
          throw new ConfigurationException(ConfigurationErrorCode.CurrencyFormatError);
      }

      lastCommaIndex = commaIndex + 1;
      commaIndex = currencyString.indexOf(',', lastCommaIndex);
      String exponent = currencyString.substring(lastCommaIndex, commaIndex);

      if (exponent.length() != 1)
        throw new ConfigurationException(ConfigurationErrorCode.CurrencyFormatError);

      if (!ChipDnaMobileUtils.isNumeric(exponent))
        throw new ConfigurationException(ConfigurationErrorCode.CurrencyFormatError);

      // The name is everything after the third comma, so it may itself contain commas, but it must
      // not be empty.
      String name = currencyString.substring(commaIndex + 1);
      if (name.length() == 0)
        throw new ConfigurationException(ConfigurationErrorCode.CurrencyFormatError);

      configurationCurrency = new Currency(isoCode, name, charCode, Integer.parseInt(exponent));
    } catch (IndexOutOfBoundsException | NumberFormatException ex) {
      throw new ConfigurationException(ConfigurationErrorCode.CurrencyFormatError);
    }
  }

  Currency getConfigurationCurrency() {
    return configurationCurrency;
  }

  /**
   * Returns the merchant name and address.
   *
   * @return the merchant name and address
   */
  String getMerchantNameAddress() {
    return merchantNameAddress;
  }

  /**
   * Accepts 1 to 100 characters; a null argument is not allowed because length() is called at
   * once.
   */
  void setMerchantNameAddress(String merchantNameAddress) throws ConfigurationException {
    if (merchantNameAddress.length() < 1 || merchantNameAddress.length() > 100)
      throw new ConfigurationException(ConfigurationErrorCode.MerchantNameAddressFormatError);

    this.merchantNameAddress = merchantNameAddress;
  }

  String getReceiptHeader() {
    return receiptHeader;
  }

  void setReceiptHeader(String receiptHeader) {
    this.receiptHeader = receiptHeader;
  }

  String getReceiptFooter() {
    return receiptFooter;
  }

  void setReceiptFooter(String receiptFooter) {
    this.receiptFooter = receiptFooter;
  }

  Vector<String> getMerchantAddressLines() {
    return merchantAddressLines;
  }

  /**
   * Splits on commas with no escaping. "a,,b" gives three lines, the middle one empty, and "a,b,"
   * gives two lines because an empty final segment is not added. An empty string gives an empty
   * vector, never null.
   */
  void setMerchantAddressLines(final String merchantAddressLines) {
    this.merchantAddressLines = new Vector<>();
    int lastCommaIndex = 0;
    int commaIndex = merchantAddressLines.indexOf(',');

    while (commaIndex != -1) {
      String merchantAddressLine = merchantAddressLines.substring(lastCommaIndex, commaIndex);
      this.merchantAddressLines.addElement(merchantAddressLine);
      lastCommaIndex = commaIndex + 1;
      commaIndex = merchantAddressLines.indexOf(',', lastCommaIndex);
    }

    // The last segment is added only when it is non-empty, since lastCommaIndex equals the length
    // when the text ends in a comma.
    if (lastCommaIndex < merchantAddressLines.length()) {
      String merchantAddressLine = merchantAddressLines.substring(lastCommaIndex);
      this.merchantAddressLines.addElement(merchantAddressLine);
    }
  }

  /**
   * Returns the Terminal Id.
   *
   * @return the TerminalId String
   */
  String getCardEaseTerminalId() {
    return cardEaseTerminalId;
  }

  /**
   * Validated before anything changes. A different value marks the local cache dirty but does not
   * by itself require registration, unlike setApiKey.
   */
  void setCardEaseTerminalId(final String cardEaseTerminalId) throws ChipDnaMobileException {
    if (!ChipDnaMobileUtils.isValidTerminalID(cardEaseTerminalId))
      throw new ChipDnaMobileException(ChipDnaMobileErrorCode.CardEaseTerminalId);

    if (!cardEaseTerminalId.equals(this.cardEaseTerminalId)) {
      localCacheDirty = true;
      this.cardEaseTerminalId = cardEaseTerminalId;
    }
  }

  String getTransactionKey() {
    return transactionKey;
  }

  /**
   * Same pattern as the terminal id: validate, then mark the local cache dirty only on an actual
   * change.
   */
  void setTransactionKey(final String transactionKey) throws ChipDnaMobileException {
    if (!ChipDnaMobileUtils.isValidTransactionKey(transactionKey))
      throw new ChipDnaMobileException(ChipDnaMobileErrorCode.TransactionKey);

    if (!transactionKey.equals(this.transactionKey)) {
      localCacheDirty = true;
      this.transactionKey = transactionKey;
    }
  }

  String getApiKey() {
    return apiKey;
  }

  /**
   * A null or empty key clears a stored key to "" and marks the cache dirty, but neither requires
   * registration nor resets other values. A new valid key requires registration and blanks the
   * terminal id and transaction key, so those must be set again after a key change.
   */
  void setApiKey(String apikey) throws ChipDnaMobileException {
    if (apikey == null || apikey.isEmpty()) {
      if (apiKey != null && !apiKey.isEmpty()) {
        localCacheDirty = true;
        this.apiKey = "";
      }
    } else {
      if (!ChipDnaMobileUtils.isValidApiKey(apikey))
        throw new ChipDnaMobileException(ChipDnaMobileErrorCode.ApiKey);

      if (!apikey.equals(this.apiKey)) {
        localCacheDirty = true;
        setRegisterRequired(true);
        this.apiKey = apikey;
        // Reset the terminal id and transaction key
        this.cardEaseTerminalId = "";
        this.transactionKey = "";
      }
    }
  }

  String getPosGuid() {
    return posGuid;
  }

  /**
   * The argument must be non-null because equals is called on it. A change marks the cache dirty
   * and requires registration.
   */
  void setPosGuid(String posGuid) {
    if (!posGuid.equals(this.posGuid)) {
      localCacheDirty = true;
      setRegisterRequired(true);
      this.posGuid = posGuid;
    }
  }

  String getWebMISUsername() {
    return webMISUsername;
  }

  /**
   * Sets the WebMISUsername information for the application. This is used as part of the property
   * saving process
   *
   * @param webMISUsername the username
   * @throws ChipDnaMobileException
   */
  void setWebMISUsername(final String webMISUsername) throws ChipDnaMobileException {
    // Must pass ChipDnaMobileUtils.isValidEmailAddress. A change marks only the transaction
    // history dirty, not the local cache.
    if (!ChipDnaMobileUtils.isValidEmailAddress(webMISUsername))
      throw new ChipDnaMobileException(ChipDnaMobileErrorCode.WebMISUsername);

    if (this.webMISUsername == null || !this.webMISUsername.equals(webMISUsername)) {
      soapHistoryDirty = true;
      this.webMISUsername = webMISUsername;
    }
  }

  String getWebMISPassword() {
    return webMISPassword;
  }

  /**
   * Sets the WebMISPassword information for the application. This is used as part of the property
   * saving process
   *
   * @param webMISPassword the password
   * @throws ChipDnaMobileException
   */
  void setWebMISPassword(final String webMISPassword) throws ChipDnaMobileException {
    // Validated with isValidPassword; a change marks only the transaction history dirty.
    if (!ChipDnaMobileUtils.isValidPassword(webMISPassword))
      throw new ChipDnaMobileException(ChipDnaMobileErrorCode.WebMISPassword);

    if (this.webMISPassword == null || !this.webMISPassword.equals(webMISPassword)) {
      soapHistoryDirty = true;
      this.webMISPassword = webMISPassword;
    }
  }

  String getSoapUsername() {
    return soapUsername;
  }

  /**
   * Null is rejected. An empty string marks the history dirty but leaves the stored username
   * unchanged. Lengths of 1 to 50 are stored, and longer ones are rejected.
   */
  void setSoapUsername(final String soapUsername) throws ConfigurationException {
    if (soapUsername == null)
      throw new ConfigurationException(ConfigurationErrorCode.SOAPUsernameFormatError);

    if (soapUsername.length() == 0)
      soapHistoryDirty = true;
    else if (soapUsername.length() > 50)
      throw new ConfigurationException(ConfigurationErrorCode.SOAPUsernameFormatError);
    else {
      soapHistoryDirty = true;
      this.soapUsername = soapUsername;
    }
  }

  String getSoapPassword() {
    return soapPassword;
  }

  /**
   * Same shape as setSoapUsername, with isValidPassword in place of the length limit.
   */
  void setSoapPassword(final String soapPassword) throws ConfigurationException {
    if (soapPassword == null)
      throw new ConfigurationException(ConfigurationErrorCode.SOAPPasswordFormatError);

    if (soapPassword.length() == 0)
      soapHistoryDirty = true;
    else if (!ChipDnaMobileUtils.isValidPassword(soapPassword))
      throw new ConfigurationException(ConfigurationErrorCode.SOAPPasswordFormatError);
    else {
      soapHistoryDirty = true;
      this.soapPassword = soapPassword;
    }
  }

  /**
   * Checks only for null, so empty strings count as credentials; resetToDefaults sets both to
   * null.
   */
  boolean hasSoapCredentials() {
    return this.soapUsername != null && this.soapPassword != null;
  }

  /**
   * Needs the SOAP pair present and both web credentials non-empty. The defaults from
   * setInitialDefaults are "", which fail here.
   */
  boolean hasWebMISCredentials() {
    if (!hasSoapCredentials())
      return false;

    if (this.webMISUsername == null || this.webMISUsername.length() <= 0)
      return false;

    if (this.webMISPassword == null || this.webMISPassword.length() <= 0)
      return false;

    return true;
  }

  String getServerUrl() {
    return serverUrl;
  }

  void setServerUrl(final String serverUrl) {
    this.serverUrl = serverUrl;
  }

  String getRegistrationUrl() {
    return registrationUrl;
  }

  /**
   * The URL constructor is used only to validate; the object is discarded. A new or cleared URL
   * marks the cache dirty and requires registration, while passing null when none is set changes
   * nothing.
   */
  void setRegistrationUrl(final String registrationUrl) throws ChipDnaMobileException {
    if (registrationUrl != null) {
      try {
        URL url = new URL(registrationUrl);
      }
      catch (MalformedURLException ex) {
        throw new ChipDnaMobileException(ChipDnaMobileErrorCode.RegistrationUrl);
      }

      if (!registrationUrl.equals(this.registrationUrl)) {
        this.registrationUrl = registrationUrl;
        localCacheDirty = true;
        setRegisterRequired(true);
      }
    } else if (this.registrationUrl != null) {
      this.registrationUrl = null;
      localCacheDirty = true;
      setRegisterRequired(true);
    }
  }

  int getServerTimeout() {
    return serverTimeout;
  }

  /**
   * "45" and "045" both give 45. "-1" and "abc" are rejected, and 0 is accepted because only
   * negatives fail.
   */
  void setServerTimeout(final String serverTimeout) throws ConfigurationException {
    int serverTimeoutInt;
    try {
      serverTimeoutInt = Integer.parseInt(serverTimeout);
    } catch (NumberFormatException e) {
      throw new ConfigurationException(ConfigurationErrorCode.ServerTimeoutFormatError);
    }

    if (serverTimeoutInt < 0) {
      throw new ConfigurationException(ConfigurationErrorCode.ServerTimeoutFormatError);
    }

    this.serverTimeout = serverTimeoutInt;
  }

  String getTerminalSerialNumber() {
    return terminalSerialNumber;
  }

  /**
   * Needs exactly eight characters that also pass isValidSerialNumber.
   */
  void setTerminalSerialNumber(final String terminalSerialNumber) throws ConfigurationException {
    if (terminalSerialNumber.length() != 8)
      throw new ConfigurationException(ConfigurationErrorCode.TerminalSerialNumberFormatError);

    if (!ChipDnaMobileUtils.isValidSerialNumber(terminalSerialNumber))
      throw new ConfigurationException(ConfigurationErrorCode.TerminalSerialNumberFormatError);

    this.terminalSerialNumber = terminalSerialNumber;
  }

  String getTerminalLanguage() {
    return terminalLanguage;
  }

  /**
   * Expects "two-letter code,three-letter code", for example "en,eng", which stores "en". The
   * three-letter part is validated only, not kept. An empty string stores "" and returns.
   */
  void setTerminalLanguage(final String terminalLanguage) throws ConfigurationException {
    if (terminalLanguage.length() == 0) {
      this.terminalLanguage = "";
      return;
    }

    // String.split drops trailing empty strings, so "en," yields one part and is rejected below;
    // parts after the second are ignored.
    String[] languageCodes = terminalLanguage.split(",");

    if (languageCodes.length < 2)
      throw new ConfigurationException(ConfigurationErrorCode.TerminalLanguageFormatError);

    String alpha2 = languageCodes[0];

    if (alpha2.length() != 2)
      throw new ConfigurationException(ConfigurationErrorCode.TerminalLanguageFormatError);

    if (!ChipDnaMobileUtils.isValidLanguageCode(alpha2))
      throw new ConfigurationException(ConfigurationErrorCode.TerminalLanguageFormatError);

    this.terminalLanguage = alpha2;
    String alpha3 = languageCodes[1];
    if (alpha3.length() != 3)
      throw new ConfigurationException(ConfigurationErrorCode.TerminalLanguageFormatError);

    if (!ChipDnaMobileUtils.isValidLanguageCode(alpha3))
      throw new ConfigurationException(ConfigurationErrorCode.TerminalLanguageFormatError);
  }

  String getPhoneNumberTrunkPrefix() {
    return phoneNumberTrunkPrefix;
  }

  String getPhoneNumberInternationalCallingCode() {
    return phoneNumberInternationalCallingCode;
  }

  /**
   * Expects "international code,trunk prefix", for example "123,0". An empty string restores the
   * defaults that resetToDefaults uses.
   */
  void setPhoneNumberCodes(final String installationPhoneNumberCodes) throws ConfigurationException {
    if (installationPhoneNumberCodes.length() == 0) {
      this.phoneNumberTrunkPrefix = "0";
      this.phoneNumberInternationalCallingCode = "44";
      return;
    }

    // The limit -1 keeps trailing empty strings, so "123," yields an empty trunk prefix instead of
    // a format error.
    String[] phoneNumberCodes = installationPhoneNumberCodes.split(",", -1);

    if (phoneNumberCodes.length < 2)
      throw new ConfigurationException(ConfigurationErrorCode.InternationalDiallingCodeFormatError);

    String internationalDiallingCode = phoneNumberCodes[0];
    if (internationalDiallingCode.length() == 0 || internationalDiallingCode.length() > 7)
      throw new ConfigurationException(ConfigurationErrorCode.InternationalDiallingCodeFormatError);

    if (!ChipDnaMobileUtils.isNumeric(internationalDiallingCode))
      throw new ConfigurationException(ConfigurationErrorCode.InternationalDiallingCodeFormatError);

    this.phoneNumberInternationalCallingCode = internationalDiallingCode;

    String nationalDiallingCode = phoneNumberCodes[1];
    // The trunk prefix may be empty or one to two digits; the international code must be one to
    // seven digits.
    if (nationalDiallingCode.length() != 0) {
      if (nationalDiallingCode.length() > 2 || !ChipDnaMobileUtils.isNumeric(nationalDiallingCode))
        throw new ConfigurationException(ConfigurationErrorCode.InternationalDiallingCodeFormatError);
    }

    this.phoneNumberTrunkPrefix = nationalDiallingCode;
  }

  String getTerminalId() {
    return getCardEaseTerminalId();
  }

  /**
   * The string is parsed only to validate it, and the parsed registry is discarded. The cache is
   * reset so the next getMerchantAccounts() call parses the newly stored string.
   */
  void setMerchantAccountsString(final String merchantAccountsString) throws ConfigurationException {
    if (merchantAccountsString == null || merchantAccountsString.length() == 0)
      throw new ConfigurationException(ConfigurationErrorCode.MerchantAccountsFormatError);

    CardSchemeRegistry merchantAccounts = CardSchemeRegistry.parse(merchantAccountsString);
    if (merchantAccounts == null)
      throw new ConfigurationException(ConfigurationErrorCode.MerchantAccountsFormatError);

    merchantAccountsCache = null;
    this.merchantAccountsString = merchantAccountsString;
  }

  /**
   * Parses on the first call after the cache is reset. A string that does not parse is set to
   * null, so later calls return null without trying again. A null or empty string returns the
   * current cache.
   */
  CardSchemeRegistry getMerchantAccounts() {
    if (merchantAccountsCache == null) {
      if (merchantAccountsString != null && merchantAccountsString.length() > 0) {
        merchantAccountsCache = CardSchemeRegistry.parse(merchantAccountsString);

        if (merchantAccountsCache == null) {
          merchantAccountsString = null;
          return null;
        }
      }
    }

    return merchantAccountsCache;
  }

  boolean isSignatureCaptureSupported() {
    return signatureCaptureSupported;
  }

  /**
   * Yes/no setters in this class share one shape: more than one character is an error, "Y" or "N"
   * sets the flag, any other single character is an error, and an empty string picks a default.
   * Lowercase letters are rejected and a null argument is not allowed.
   */
  void setSignatureCaptureSupported(final String signatureCaptureSupported)
      throws ConfigurationException {
    if (signatureCaptureSupported.length() > 1)
      throw new ConfigurationException(ConfigurationErrorCode.SignatureCaptureSupportedFormatError);

    if (signatureCaptureSupported.length() == 1) {
      char signatureCaptureSupportedChar =
          signatureCaptureSupported.charAt(0);

      if (signatureCaptureSupportedChar == 'Y')
        this.signatureCaptureSupported = true;
      else if (signatureCaptureSupportedChar == 'N')
        this.signatureCaptureSupported = false;
      else
        throw new ConfigurationException(ConfigurationErrorCode.SignatureCaptureSupportedFormatError);
    } else {
      this.signatureCaptureSupported = false;
    }
  }

  boolean isSignatureCheckRequired() {
    return signatureCheckRequired;
  }

  /**
   * An empty string sets this flag to true, unlike the other yes/no setters, which default to
   * false.
   */
  void setSignatureCheckRequired(final String signatureCheckRequired)
      throws ConfigurationException {
    if (signatureCheckRequired.length() > 1)
      throw new ConfigurationException(ConfigurationErrorCode.SignatureCheckRequiredFormatError);

    if (signatureCheckRequired.length() == 1) {
      char signatureCheckRequiredChar = signatureCheckRequired.charAt(0);

      if (signatureCheckRequiredChar == 'Y')
        this.signatureCheckRequired = true;
      else if (signatureCheckRequiredChar == 'N')
        this.signatureCheckRequired = false;
      else
        throw new ConfigurationException(ConfigurationErrorCode.SignatureCheckRequiredFormatError);
    } else {
      this.signatureCheckRequired = true;
    }
  }

  /**
   * Combines the two tipping flags set by setTippingSupported: both set give Both, one gives that
   * mode, and neither gives None.
   */
  ChipDnaMobileTippingEnum getTippingSetting() {
    if (onDeviceTippingSupported && endOfDayTippingSupported)
      return ChipDnaMobileTippingEnum.Both;
    if (onDeviceTippingSupported)
      return ChipDnaMobileTippingEnum.OnDevice;
    if (endOfDayTippingSupported)
      return ChipDnaMobileTippingEnum.EndOfDay;

    return ChipDnaMobileTippingEnum.None;
  }

  boolean isSignatureCheckRequiredWhenNoCvm() {
    return signatureCheckRequiredWhenNoCvm;
  }

  void setSignatureCheckRequiredWhenNoCvm(final String signatureCheckRequiredWhenNoCvm)
      throws ConfigurationException {
    if (signatureCheckRequiredWhenNoCvm.length() > 1)
      throw new ConfigurationException(ConfigurationErrorCode.SignatureCheckRequiredNoCvmFormatError);

    if (signatureCheckRequiredWhenNoCvm.length() == 1) {
      char signatureCheckRequiredWhenNoCvmChar = signatureCheckRequiredWhenNoCvm.charAt(0);

      if (signatureCheckRequiredWhenNoCvmChar == 'Y')
        this.signatureCheckRequiredWhenNoCvm = true;
      else if (signatureCheckRequiredWhenNoCvmChar == 'N')
        this.signatureCheckRequiredWhenNoCvm = false;
      else
        throw new ConfigurationException(ConfigurationErrorCode.SignatureCheckRequiredNoCvmFormatError);
    } else {
      this.signatureCheckRequiredWhenNoCvm = false;
    }
  }

  boolean isNoCvmRefundsSupported() {
    return noCvmRefundsSupported;
  }

  /**
   * An empty string sets false here, although resetToDefaults starts this flag at true.
   */
  void setNoCvmRefundsSupported(final String noCvmRefundsSupported) throws ConfigurationException {
    if (noCvmRefundsSupported.length() > 1)
      throw new ConfigurationException(ConfigurationErrorCode.NoCvmRefundsSupportedFormatError);

    if (noCvmRefundsSupported.length() == 1) {
      char noCvmRefundsSupportedChar = noCvmRefundsSupported.charAt(0);

      if (noCvmRefundsSupportedChar == 'Y')
        this.noCvmRefundsSupported = true;
      else if (noCvmRefundsSupportedChar == 'N')
        this.noCvmRefundsSupported = false;
      else
        throw new ConfigurationException(ConfigurationErrorCode.NoCvmRefundsSupportedFormatError);
    } else {
      this.noCvmRefundsSupported = false;
    }
  }

  /**
   * Replaces the rule object rather than editing its flags, so after this call the copy no longer
   * shares it with the shared instance.
   */
  void setRefundSignatureCheckRequired(final String capabilities) throws ConfigurationException {
    ConfirmationRules capabilityFlags = parseCapabilityFlags(capabilities);
    if (capabilityFlags == null)
      throw new ConfigurationException(ConfigurationErrorCode.RefundSignatureCheckRequiredFormatError);

    refundSignatureCheckRequired = capabilityFlags;
  }

  /**
   * True when the third or fourth capability position was "1", that is bit 0x04 or 0x08.
   */
  boolean isRefundSignatureCheckRequiredForCardEntry() {
    if ((refundSignatureCheckRequired.flags & 0x04) == 0x04 ||
        (refundSignatureCheckRequired.flags & 0x08) == 0x08)
      return true;

    return false;
  }

  boolean isRefundSignatureCheckRequiredForManualEntry() {
    if ((refundSignatureCheckRequired.flags & 0x02) == 0x02)
      return true;

    return false;
  }

  boolean isRefundSignatureCheckRequiredForSwipe() {
    if ((refundSignatureCheckRequired.flags & 0x01) == 0x01)
      return true;

    return false;
  }

  String getPinPadName() {
    return pinPadName;
  }

  /**
   * Validates the PIN pad name, then checks that the connection type suits the pad family, and for
   * TCP/IP also the address and port. Only then does it compare with the stored values. IP address
   * and port arguments are ignored for other connection types, and the stored ones are kept.
   */
  void setPinPadConnection(final String pinPadName, final String connectionType,
                           final String pinPadIpAddress, final String pinPadPort) throws ChipDnaMobileException {
    boolean hasChanged = false;

    if (!ChipDnaValidator.isValidPinPadName(pinPadName))
      throw new ChipDnaMobileException(ChipDnaMobileErrorCode.PinPadNameInvalid);

    // Connection types are matched ignoring case, and any type outside these four is rejected.
    if ("TCPIP_CONNECTION_TYPE".equalsIgnoreCase(connectionType) ||
        "USB_CONNECTION_TYPE".equalsIgnoreCase(connectionType)) {
      if (!ChipDnaValidator.isMiuraPinPad(pinPadName))
        throw new ChipDnaMobileException(ChipDnaMobileErrorCode.PinPadConnectionTypeInvalid);
    } else if ("BLUETOOTH_LE_CONNECTION_TYPE".equalsIgnoreCase(connectionType)) {
      if (!ChipDnaValidator.isChbPinPad(pinPadName))
        throw new ChipDnaMobileException(ChipDnaMobileErrorCode.PinPadConnectionTypeInvalid);
    } else if ("BLUETOOTH_CONNECTION_TYPE".equalsIgnoreCase(connectionType)) {
      if (!ChipDnaValidator.isMiuraPinPad(pinPadName) && !ChipDnaValidator.isDatecsPinPad(pinPadName))
        throw new ChipDnaMobileException(ChipDnaMobileErrorCode.PinPadConnectionTypeInvalid);
    } else
      throw new ChipDnaMobileException(ChipDnaMobileErrorCode.PinPadConnectionTypeInvalid);

    // The pattern needs four dot-separated numbers, each 0 to 255 with no leading zero, so a part
    // written as 01 or 256 is rejected. The 15-character limit fits the longest such address.
    if ("TCPIP_CONNECTION_TYPE".equalsIgnoreCase(connectionType)) {
      //Validate IP Address
      if (pinPadIpAddress == null || pinPadIpAddress.length() < 1 || pinPadIpAddress.length() > 15 || !pinPadIpAddress.matches("^(([0-9]|[1-9][0-9]|1[0-9]{2}|2[0-4][0-9]|25[0-5])\\.){3}([0-9]|[1-9][0-9]|1[0-9]{2}|2[0-4][0-9]|25[0-5])$"))
        throw new ChipDnaMobileException(ChipDnaMobileErrorCode.PinPadIpAddressInvalid);

      //Validate Port
      if (pinPadPort.length() < 1 || pinPadPort.length() > 5 || !ChipDnaMobileUtils.isNumeric(pinPadPort))
        throw new ChipDnaMobileException(ChipDnaMobileErrorCode.PinPadPortInvalid);

      // The port must be one to five digits, so the largest value accepted is 99999.
      int pinPadPortInt;
      try {
        pinPadPortInt = Integer.parseInt(pinPadPort);
      } catch (NumberFormatException e) {
        throw new ChipDnaMobileException(ChipDnaMobileErrorCode.PinPadPortInvalid);
      }

      // The IP address and port count as changed when either differs or no address was stored
      // before.
      if (this.pinPadPort != pinPadPortInt || this.pinPadIpAddress == null || !this.pinPadIpAddress.equals(pinPadIpAddress)) {
        this.pinPadPort = pinPadPortInt;
        this.pinPadIpAddress = pinPadIpAddress;

        hasChanged = true;
      }
    }

    if (this.pinPadName == null || !this.pinPadName.equals(pinPadName)) {
      this.pinPadName = pinPadName;
      hasChanged = true;
    }

    // Connection types are compared ignoring case, so a change of case alone is not a change and
    // the old spelling is kept.
    if (this.connectionType == null || !this.connectionType.equalsIgnoreCase(connectionType)) {
      this.connectionType = connectionType;
      hasChanged = true;
    }

    // A real change clears the recorded kernel version and point-of-interaction data, flags the
    // local configuration change and requires registration, so the new pad is set up from scratch.
    if (hasChanged) {
      localCacheDirty = true;
      lastTmsKernelVersion = "";
      poiInformation = null;

      ChipDnaMobileLocalProperties.INSTANCE.setPinPadConfigurationChanged(true);
      setRegisterRequired(true);
    }
  }

  String getConnectionType() {
    return connectionType;
  }

  String getPinPadIpAddress() {
    return pinPadIpAddress;
  }

  int getPinPadPort() {
    return pinPadPort;
  }

  String getPinPadNameValue() {
    return pinPadName;
  }

  String getLastTmsKernelVersion() {
    return lastTmsKernelVersion;
  }

  void setLastTmsKernelVersion(final String lastTmsKernelVersion) {
    this.lastTmsKernelVersion = lastTmsKernelVersion;
  }

  String getOperatorPin() {
    return operatorPin;
  }

  /**
   * Only lengths 0 and 4 pass the length check; the numeric test then runs on whatever remains.
   */
  void setOperatorPin(final String operatorPin) throws ConfigurationException {
    if ((operatorPin.length() != 0) && (operatorPin.length() != 4))
      throw new ConfigurationException(ConfigurationErrorCode.OperatorPinFormatError);

    if (!ChipDnaMobileUtils.isNumeric(operatorPin))
      throw new ConfigurationException(ConfigurationErrorCode.OperatorPinFormatError);

    this.operatorPin = operatorPin;
  }

  boolean isOperatorPinRequiredForRefunds() {
    return operatorPinRequiredForRefunds;
  }

  boolean isOperatorPinRequiredForVerification() {
    return operatorPinRequiredForVerification;
  }

  int getOperatorPinForVerificationNumberOfRetries() {
    return operatorPinForVerificationNumberOfRetries;
  }

  /**
   * Only the first comma-separated part counts and must be exactly "Y" or "N"; for example "Y,3"
   * gives true.
   */
  void setOperatorPinRequiredForRefunds(final String operatorPinRequiredForRefunds)
      throws ConfigurationException {
    if (operatorPinRequiredForRefunds.length() < 1)
      throw new ConfigurationException(ConfigurationErrorCode.OperatorPinRequiredForRefundsFormatError);

    String[] operatorPinRequiredForRefundsParts = operatorPinRequiredForRefunds.split(",");
    if (operatorPinRequiredForRefundsParts.length < 1)
      throw new ConfigurationException(ConfigurationErrorCode.OperatorPinRequiredForRefundsFormatError);

    String operatorPinRequiredForRefundsPart = operatorPinRequiredForRefundsParts[0];
    if (operatorPinRequiredForRefundsPart.length() != 1)
      throw new ConfigurationException(ConfigurationErrorCode.OperatorPinRequiredForRefundsFormatError);

    if (!operatorPinRequiredForRefundsPart.equals("Y") && !operatorPinRequiredForRefundsPart.equals("N"))
      throw new ConfigurationException(ConfigurationErrorCode.OperatorPinRequiredForRefundsFormatError);

    this.operatorPinRequiredForRefunds = operatorPinRequiredForRefundsPart.equals("Y");
  }

  /**
   * "Y,3" enables the operator PIN for verification with 3 retries. "N" disables it and leaves the
   * retry count unchanged, and "Y" alone or "Y,x" is rejected.
   */
  void setOperatorPinRequiredForVerification(final String operatorPinRequiredForVerification)
      throws ConfigurationException {
    if (operatorPinRequiredForVerification.length() < 1)
      throw new ConfigurationException(ConfigurationErrorCode.OperatorPinRequiredForVerificationFormatError);

    String[] operatorPinRequiredForVerificationParts = operatorPinRequiredForVerification.split(",");
    if (operatorPinRequiredForVerificationParts.length < 1)
      throw new ConfigurationException(ConfigurationErrorCode.OperatorPinRequiredForVerificationFormatError);

    String operatorPinRequiredForVerificationPart = operatorPinRequiredForVerificationParts[0];
    if (operatorPinRequiredForVerificationPart.length() != 1)
      throw new ConfigurationException(ConfigurationErrorCode.OperatorPinRequiredForVerificationFormatError);

    if (!operatorPinRequiredForVerificationPart.equals("Y") && !operatorPinRequiredForVerificationPart.equals("N"))
      throw new ConfigurationException(ConfigurationErrorCode.OperatorPinRequiredForVerificationFormatError);

    this.operatorPinRequiredForVerification = operatorPinRequiredForVerificationPart.equals("Y");

    // The minimum length of three covers the shortest enabled form, "Y" plus a comma plus one
    // digit.
    if (this.operatorPinRequiredForVerification) {
      //If operator pin for verification is enabled, ensure we have retries value as well
      if (operatorPinRequiredForVerification.length() < 3)
        throw new ConfigurationException(ConfigurationErrorCode.OperatorPinRequiredForVerificationFormatError);

      if (operatorPinRequiredForVerificationParts.length < 2)
        throw new ConfigurationException(ConfigurationErrorCode.OperatorPinRequiredForVerificationFormatError);

      String operatorPinForVerificationNumberOfRetriesStr = operatorPinRequiredForVerificationParts[1];

      if (operatorPinForVerificationNumberOfRetriesStr.length() < 1)
        throw new ConfigurationException(ConfigurationErrorCode.OperatorPinRequiredForVerificationFormatError);

      try {
        operatorPinForVerificationNumberOfRetries = Integer.parseInt(operatorPinForVerificationNumberOfRetriesStr);
      } catch (NumberFormatException e) {
        throw new ConfigurationException(ConfigurationErrorCode.OperatorPinRequiredForVerificationFormatError);
      }
    }
  }

  void setLinkedRefundsSupported(final String linkedRefundsSupported)
      throws ConfigurationException {
    if (linkedRefundsSupported.length() > 1)
      throw new ConfigurationException(ConfigurationErrorCode.LinkedRefundsSupportedFormatError);

    if (linkedRefundsSupported.length() == 1) {
      char linkedRefundsSupportedChar =
          linkedRefundsSupported.charAt(0);

      if (linkedRefundsSupportedChar == 'Y')
        this.linkedRefundsSupported = true;
      else if (linkedRefundsSupportedChar == 'N')
        this.linkedRefundsSupported = false;
      else
        throw new ConfigurationException(ConfigurationErrorCode.LinkedRefundsSupportedFormatError);
    } else {
      this.linkedRefundsSupported = false;
    }
  }

  boolean isLinkedRefundsSupported() {
    return linkedRefundsSupported;
  }

  void setStandaloneRefundsSupported(final String standaloneRefundsSupported)
      throws ConfigurationException {
    if (standaloneRefundsSupported.length() > 1)
      throw new ConfigurationException(ConfigurationErrorCode.StandaloneRefundsSupportedFormatError);

    if (standaloneRefundsSupported.length() == 1) {
      char standaloneRefundsSupportedChar = standaloneRefundsSupported.charAt(0);

      if (standaloneRefundsSupportedChar == 'Y')
        this.standaloneRefundsSupported = true;
      else if (standaloneRefundsSupportedChar == 'N')
        this.standaloneRefundsSupported = false;
      else
        throw new ConfigurationException(ConfigurationErrorCode.StandaloneRefundsSupportedFormatError);
    } else {
      this.standaloneRefundsSupported = false;
    }
  }

  boolean isStandaloneRefundsSupported() {
    return standaloneRefundsSupported;
  }

  void setCashSupported(final String cashSupported)
      throws ConfigurationException {
    if (cashSupported.length() > 1)
      throw new ConfigurationException(ConfigurationErrorCode.CashSupportedFormatError);

    if (cashSupported.length() == 1) {
      char cashSupportedChar = cashSupported.charAt(0);

      if (cashSupportedChar == 'Y')
        this.cashSupported = true;
      else if (cashSupportedChar == 'N')
        this.cashSupported = false;
      else
        throw new ConfigurationException(ConfigurationErrorCode.CashSupportedFormatError);
    } else {
      this.cashSupported = false;
    }
  }

  boolean isCashSupported() {
    return cashSupported;
  }

  void setChequeSupported(final String chequeSupported)
      throws ConfigurationException {
    if (chequeSupported.length() > 1)
      throw new ConfigurationException(ConfigurationErrorCode.ChequeSupportedFormatError);

    if (chequeSupported.length() == 1) {
      char chequeSupportedChar = chequeSupported.charAt(0);

      if (chequeSupportedChar == 'Y')
        this.chequeSupported = true;
      else if (chequeSupportedChar == 'N')
        this.chequeSupported = false;
      else
        throw new ConfigurationException(ConfigurationErrorCode.ChequeSupportedFormatError);
    } else {
      this.chequeSupported = false;
    }
  }

  boolean isChequeSupported() {
    return chequeSupported;
  }

  /**
   * Values outside 0 to 3 fall through to Device, the same as the default.
   */
  ReceiptSourceEnum getReceiptSourceSms() {
    if (this.receiptSourceSms == RECEIPT_SOURCE_NEITHER)
      return ReceiptSourceEnum.Neither;

    if (this.receiptSourceSms == RECEIPT_SOURCE_DEVICE)
      return ReceiptSourceEnum.Device;

    if (this.receiptSourceSms == RECEIPT_SOURCE_CENTRAL)
      return ReceiptSourceEnum.Central;

    if (this.receiptSourceSms == RECEIPT_SOURCE_BOTH)
      return ReceiptSourceEnum.Both;

    return ReceiptSourceEnum.Device;
  }

  /**
   * A single digit from 0 to 3 is accepted, so "2" gives Central. "7" and "12" are rejected, and
   * an empty string restores Device.
   */
  void setReceiptSourceSms(final String receiptSourceSms) throws ConfigurationException {
    if (receiptSourceSms.length() > 1)
      throw new ConfigurationException(ConfigurationErrorCode.ReceiptSourceSmsFormatError);

    if (receiptSourceSms.length() == 1) {
      try {
        int receiptSourceSmsInt = Integer.parseInt(receiptSourceSms);

        // The ConfigurationException thrown here is not a NumberFormatException, so it passes
        // through the catch below unchanged.
        if (receiptSourceSmsInt < RECEIPT_SOURCE_NEITHER || receiptSourceSmsInt > RECEIPT_SOURCE_BOTH)
          throw new ConfigurationException(ConfigurationErrorCode.ReceiptSourceSmsFormatError);

        this.receiptSourceSms = receiptSourceSmsInt;
      } catch (NumberFormatException e) {
        throw new ConfigurationException(ConfigurationErrorCode.ReceiptSourceSmsFormatError);
      }
    } else {
      this.receiptSourceSms = RECEIPT_SOURCE_DEVICE;
    }
  }

  ReceiptSourceEnum getReceiptSourceEmail() {
    if (this.receiptSourceEmail == RECEIPT_SOURCE_NEITHER)
      return ReceiptSourceEnum.Neither;

    if (this.receiptSourceEmail == RECEIPT_SOURCE_DEVICE)
      return ReceiptSourceEnum.Device;

    if (this.receiptSourceEmail == RECEIPT_SOURCE_CENTRAL)
      return ReceiptSourceEnum.Central;

    if (this.receiptSourceEmail == RECEIPT_SOURCE_BOTH)
      return ReceiptSourceEnum.Both;

    return ReceiptSourceEnum.Device;
  }

  void setReceiptSourceEmail(final String receiptSourceEmail) throws ConfigurationException {
    if (receiptSourceEmail.length() > 1)
      throw new ConfigurationException(ConfigurationErrorCode.ReceiptSourceEmailFormatError);

    if (receiptSourceEmail.length() == 1) {
      try {
        int receiptSourceEmailInt = Integer.parseInt(receiptSourceEmail);

        if (receiptSourceEmailInt < RECEIPT_SOURCE_NEITHER || receiptSourceEmailInt > RECEIPT_SOURCE_BOTH)
          throw new ConfigurationException(ConfigurationErrorCode.ReceiptSourceEmailFormatError);

        this.receiptSourceEmail = receiptSourceEmailInt;
      } catch (NumberFormatException e) {
        throw new ConfigurationException(ConfigurationErrorCode.ReceiptSourceEmailFormatError);
      }
    } else {
      this.receiptSourceEmail = RECEIPT_SOURCE_DEVICE;
    }
  }

  /**
   * Stores a Base64 file for a PIN pad type, or removes it when neither data nor signature is
   * given. A signature without data is rejected before anything is decoded.
   */
  void installFile(String fileName, FileCategory category, final String data, final String signature,
                   final String fileVersion, PINPadType pinPadType) throws ConfigurationException, ChipDnaMobileException {

    byte[] byteData = null;

    if ((data != null && data.length() >= 1) || (signature != null && signature.length() >= 1)) {

      //A signature without data is an error
      if (signature != null && !signature.isEmpty() && (data == null || data.isEmpty()))
        throw new ConfigurationException(ConfigurationErrorCode.FileDataNotFound);

      try {
        // Data is non-empty on this path because the check above rejects a signature with empty
        // data. A decode failure becomes FileDecodeError.
        byteData = Base64.decode(data, 4);
      } catch (IOException e) {
        throw new ConfigurationException(ConfigurationErrorCode.FileDecodeError);
      }
      //Reject files whose size has more than 8 digits
      if (Long.toString(byteData.length).length() > 8)
        throw new ConfigurationException(ConfigurationErrorCode.FileSizeTooLarge);

      // The signature and version are passed through unvalidated; the store keeps them with the
      // decoded bytes.
      LocalPropertyStore.getInstance().setFile(fileName, category, byteData, signature, fileVersion, pinPadType);
      Timber.i("InsertFile [Name:%s] [Size:%d]", fileName, byteData.length);
    } else {
      //No data or signature: remove any stored file
      if (LocalPropertyStore.getInstance().hasFile(fileName, category, pinPadType))
        LocalPropertyStore.getInstance().removeFile(fileName, category, pinPadType);
    }
  }

  /**
   * With no PIN pad name configured, this returns null without touching the store. Otherwise the
   * read is keyed by the pad type from getPinPadType(); the list and value lookups below follow
   * the same rule.
   */
  byte[] readFileData(String fileName, FileCategory category, String schemeFileName) {
    String pinPadName = getPinPadNameValue();
    if (pinPadName == null || pinPadName.length() < 1)
      return null;

    return LocalPropertyStore.getInstance().readFile(fileName, category, schemeFileName, getPinPadType());
  }

  HashMap<String, String> listFileNames(final FileCategory category) {

    String pinPadName = getPinPadNameValue();
    if (pinPadName == null || pinPadName.length() < 1)
      return null;

    return LocalPropertyStore.getInstance().listFileNames(category, getPinPadType());
  }

  HashMap<String, String> listFileDetails(final FileCategory category) {

    String pinPadName = getPinPadNameValue();
    if (pinPadName == null || pinPadName.length() < 1)
      return null;

    return LocalPropertyStore.getInstance().listFileDetails(category, getPinPadType());
  }

  String getFileValue(String key, FileCategory category) {

    String pinPadName = getPinPadNameValue();
    if (pinPadName == null || pinPadName.length() < 1)
      return null;

    return LocalPropertyStore.getInstance().readFileValue(key, category, getPinPadType(), null);
  }

  /**
   * Works out the pad type from the configured name and, for two families, the model reported in
   * the point-of-interaction data. Unmatched names and models give Empty.
   */
  PINPadType getPinPadType() {
    PINPadType type = PINPadType.Empty;
    String pinPadName = getPinPadNameValue();

    // For this family the point-of-interaction data must already be set, because its model is read
    // without a null check. Models are compared ignoring case.
    if (ChipDnaValidator.isMiuraPinPad(pinPadName)) {
      if (getPointOfInteraction().getModel().equalsIgnoreCase("M020"))
        type = PINPadType.MIURA_020;
      else if (getPointOfInteraction().getModel().equalsIgnoreCase("M021"))
        type = PINPadType.MIURA_021;
    } else if (ChipDnaValidator.isDatecsPinPad(pinPadName)) {
      // This family is told apart by whether the local properties report contactless support, not
      // by model.
      if (ChipDnaMobileLocalProperties.INSTANCE.isCtlsSupported())
        type = PINPadType.DATECS_CTLS;
      else
        type = PINPadType.DATECS;
    } else if (ChipDnaValidator.isChbPinPad(pinPadName)) {
      if (getPointOfInteraction().getModel().equalsIgnoreCase("CHB20"))
        type = PINPadType.CHB_20;
      else if (getPointOfInteraction().getModel().equalsIgnoreCase("CHB22"))
        type = PINPadType.CHB_22;
      else if (getPointOfInteraction().getModel().equalsIgnoreCase("CHB29"))
        type = PINPadType.CHB_29;
    }

    return type;
  }

  /**
   * "0" gives false and "2" gives true; "1", any other digit or more than one character is
   * rejected, and an empty string gives false.
   */
  void setOfflineProcessingSupported(final String offlineProcessingSupported)
      throws ConfigurationException {
    if (offlineProcessingSupported.length() > 1)
      throw new ConfigurationException(ConfigurationErrorCode.OfflineSupportFormatError);

    if (offlineProcessingSupported.length() > 0 && !ChipDnaMobileUtils.isNumeric(offlineProcessingSupported))
      throw new ConfigurationException(ConfigurationErrorCode.OfflineSupportFormatError);

    if (offlineProcessingSupported.length() == 1) {
      try {
        int supportInt = Integer.parseInt(offlineProcessingSupported);

        if (supportInt == 0 || supportInt == 2) {
          if (supportInt == 0)
            this.offlineProcessingSupported = false;
          else
            this.offlineProcessingSupported = true;
        } else {
          throw new ConfigurationException(ConfigurationErrorCode.OfflineSupportFormatError);
        }
      } catch (NumberFormatException e) {
        throw new ConfigurationException(ConfigurationErrorCode.OfflineSupportFormatError);
      }
    } else {
      this.offlineProcessingSupported = false;
    }
  }

  boolean isOfflineProcessingSupported() {
    return offlineProcessingSupported;
  }

  /**
   * Expects exactly four numeric comma-separated parts and keeps only the second, so "0,5000,0,0"
   * gives 5000. The seven-character minimum is the shortest such string: four single digits and
   * three commas.
   */
  void setMagstripeFloorLimit(final String magstripeFloorLimit) throws ConfigurationException {
    if (magstripeFloorLimit.length() < 7)
      throw new ConfigurationException(ConfigurationErrorCode.FloorLimitsFormatError);

    String[] magstripeFloorLimitParts = magstripeFloorLimit.split(",");

    if (magstripeFloorLimitParts.length != 4)
      throw new ConfigurationException(ConfigurationErrorCode.FloorLimitsFormatError);

    for (String magstripeFloorLimitPart : magstripeFloorLimitParts) {
      if (!ChipDnaMobileUtils.isNumeric(magstripeFloorLimitPart))
        throw new ConfigurationException(ConfigurationErrorCode.FloorLimitsFormatError);
    }

    try {
      this.magstripeFloorLimit = Integer.parseInt(magstripeFloorLimitParts[1]);
    } catch (NumberFormatException e) {
      throw new ConfigurationException(ConfigurationErrorCode.FloorLimitsFormatError);
    }
  }

  int getMagstripeFloorLimit() {
    return magstripeFloorLimit;
  }

  /**
   * Expects two integers, each with an optional leading minus: "10,-1" gives 10 stored requests
   * and an amount limit of -1. Three characters is the shortest valid form, as in "1,2".
   */
  void setOfflineTransactionVolumeLimits(final String offlineTransactionVolumeLimits)
      throws ConfigurationException {
    if (offlineTransactionVolumeLimits.length() < 3)
      throw new ConfigurationException(ConfigurationErrorCode.OfflineTransactionVolumeLimitsFormatError);

    String[] offlineTransactionVolumeLimitsParts = offlineTransactionVolumeLimits.split(",");

    if (offlineTransactionVolumeLimitsParts.length != 2)
      throw new ConfigurationException(ConfigurationErrorCode.OfflineTransactionVolumeLimitsFormatError);

    for (String offlineTransactionVolumeLimitsPart : offlineTransactionVolumeLimitsParts) {
      if (offlineTransactionVolumeLimitsPart.startsWith("-")) {
        if (!ChipDnaMobileUtils.isNumeric(offlineTransactionVolumeLimitsPart.substring(1)))
          throw new ConfigurationException(ConfigurationErrorCode.OfflineTransactionVolumeLimitsFormatError);
      } else if (!ChipDnaMobileUtils.isNumeric(offlineTransactionVolumeLimitsPart))
        throw new ConfigurationException(ConfigurationErrorCode.OfflineTransactionVolumeLimitsFormatError);
    }

    try {
      this.offlineStoredRequestsLimit = Integer.parseInt(offlineTransactionVolumeLimitsParts[0]);
      this.offlineAmountLimit = Integer.parseInt(offlineTransactionVolumeLimitsParts[1]);
    } catch (NumberFormatException e) {
      throw new ConfigurationException(ConfigurationErrorCode.OfflineTransactionVolumeLimitsFormatError);
    }
  }

  int getOfflineStoredRequestsLimit() {
    return offlineStoredRequestsLimit;
  }

  int getOfflineAmountLimit() {
    return offlineAmountLimit;
  }

  /**
   * Accepts digits only. A numeric string too large for an int, such as "9999999999", still fails
   * in parseInt and gets the same error code.
   */
  void setOfflineStorageLimit(final String offlineStorageLimit) throws ConfigurationException {
    if (offlineStorageLimit.length() < 1)
      throw new ConfigurationException(ConfigurationErrorCode.OfflineRequestRetryMaximumTimeIntervalFormatError);

    if (!ChipDnaMobileUtils.isNumeric(offlineStorageLimit))
      throw new ConfigurationException(ConfigurationErrorCode.OfflineRequestRetryMaximumTimeIntervalFormatError);

    try {
      this.offlineStorageLimit = Integer.parseInt(offlineStorageLimit);
    } catch (NumberFormatException e) {
      throw new ConfigurationException(ConfigurationErrorCode.OfflineRequestRetryMaximumTimeIntervalFormatError);
    }
  }

  int getOfflineStorageLimit() {
    return offlineStorageLimit;
  }

  /**
   * Same checks as setOfflineStorageLimit, with its own error code.
   */
  void setOfflineRequestRetryPeriod(final String offlineRequestRetryPeriod)
      throws ConfigurationException {
    if (offlineRequestRetryPeriod.length() < 1)
      throw new ConfigurationException(ConfigurationErrorCode.OfflineRequestRetryMinimumTimeIntervalFormatError);

    if (!ChipDnaMobileUtils.isNumeric(offlineRequestRetryPeriod))
      throw new ConfigurationException(ConfigurationErrorCode.OfflineRequestRetryMinimumTimeIntervalFormatError);

    try {
      this.offlineRequestRetryPeriod = Integer.parseInt(offlineRequestRetryPeriod);
    } catch (NumberFormatException e) {
      throw new ConfigurationException(ConfigurationErrorCode.OfflineRequestRetryMinimumTimeIntervalFormatError);
    }
  }

  int getOfflineRequestRetryPeriod() {
    return offlineRequestRetryPeriod;
  }

  void setOfflineAuthsSupported(final String offlineAuthsSupported)
      throws ConfigurationException {
    if (offlineAuthsSupported.length() > 1)
      throw new ConfigurationException(ConfigurationErrorCode.OfflineAuthsSupportedFormatError);

    if (offlineAuthsSupported.length() == 1) {
      char offlineAuthsSupportedChar = offlineAuthsSupported.charAt(0);

      if (offlineAuthsSupportedChar == 'Y')
        this.offlineAuthsSupported = true;
      else if (offlineAuthsSupportedChar == 'N')
        this.offlineAuthsSupported = false;
      else
        throw new ConfigurationException(ConfigurationErrorCode.OfflineAuthsSupportedFormatError);
    } else {
      this.offlineAuthsSupported = false;
    }
  }

  boolean isOfflineAuthsSupported() {
    return offlineAuthsSupported;
  }

  void setForcedAcceptanceSupported(final String forcedAcceptanceSupported)
      throws ConfigurationException {
    if (forcedAcceptanceSupported.length() > 1)
      throw new ConfigurationException(ConfigurationErrorCode.ForcedAcceptanceSupportedFormatError);

    if (forcedAcceptanceSupported.length() == 1) {
      char forcedAcceptanceSupportedChar = forcedAcceptanceSupported.charAt(0);

      if (forcedAcceptanceSupportedChar == 'Y')
        this.forcedAcceptanceSupported = true;
      else if (forcedAcceptanceSupportedChar == 'N')
        this.forcedAcceptanceSupported = false;
      else
        throw new ConfigurationException(ConfigurationErrorCode.ForcedAcceptanceSupportedFormatError);
    } else {
      this.forcedAcceptanceSupported = false;
    }
  }

  boolean isForcedAcceptanceSupported() {
    return forcedAcceptanceSupported;
  }

  /**
   * An empty string restores the "-1" no-limit sentinel. Other text must pass isValidAmount and
   * parse to a non-negative double, and is then stored as given, not normalised.
   */
  void setMaximumAmount(final String maximumAmount) throws ConfigurationException {
    if (maximumAmount.length() == 0) {
      this.maximumAmount = "-1";
      return;
    }

    if (!ChipDnaMobileUtils.isValidAmount(maximumAmount))
      throw new ConfigurationException(ConfigurationErrorCode.MaximumAmountFormatError);

    try {
      if (Double.parseDouble(maximumAmount) < 0)
        throw new ConfigurationException(ConfigurationErrorCode.MaximumAmountFormatError);
    } catch (NumberFormatException e) {
      throw new ConfigurationException(ConfigurationErrorCode.MaximumAmountFormatError);
    }

    this.maximumAmount = maximumAmount;
  }

  /**
   * The sentinel returns -1 directly. Any other amount is converted with the selected currency's
   * exponent, so the currency must already be set.
   */
  int getMaximumAmountMinorUnits() {
    if (maximumAmount.equals("-1"))
      return -1;

    return ChipDnaMobileUtils.toMinorUnits(maximumAmount, currency.getExponent());
  }

  void setMinimumAmount(final String minimumAmount) throws ConfigurationException {
    if (minimumAmount.length() == 0) {
      this.minimumAmount = "-1";
      return;
    }

    if (!ChipDnaMobileUtils.isValidAmount(minimumAmount))
      throw new ConfigurationException(ConfigurationErrorCode.MinimumAmountFormatError);

    try {
      if (Double.parseDouble(minimumAmount) < 0 == true)
        throw new ConfigurationException(ConfigurationErrorCode.MinimumAmountFormatError);
    } catch (NumberFormatException e) {
      throw new ConfigurationException(ConfigurationErrorCode.MinimumAmountFormatError);
    }

    this.minimumAmount = minimumAmount;
  }

  int getMinimumAmountMinorUnits() {
    if (minimumAmount.equals("-1"))
      return -1;

    return ChipDnaMobileUtils.toMinorUnits(minimumAmount, currency.getExponent());
  }

  /**
   * Example: "1,1,1,0" gives flags 7, so the swipe, insert and contactless checks below are all
   * true.
   */
  void setCardDataInputCapability(final String cardDataInputCapability)
      throws ConfigurationException {
    ConfirmationRules capabilityFlags = parseCapabilityFlags(cardDataInputCapability);
    if (capabilityFlags == null)
      throw new ConfigurationException(ConfigurationErrorCode.CardDataInputCapabilityFormatError);

    this.cardDataInputCapability = capabilityFlags;
  }

  boolean isCardDataSwipeCapable() {
    return (cardDataInputCapability.flags & 0x01) == 0x01;
  }

  boolean isCardDataInsertCapable() {
    return (cardDataInputCapability.flags & 0x02) == 0x02;
  }

  boolean isCardDataContactlessCapable() {
    return (cardDataInputCapability.flags & 0x04) == 0x04 ||
        (cardDataInputCapability.flags & 0x08) == 0x08;
  }

  /**
   * True for bit 0x04 alone. isCardDataContactlessCapable() also accepts 0x08.
   */
  boolean isCardDataContactlessOnlyCapable() {
    return (cardDataInputCapability.flags & 0x04) == 0x04;
  }

  /**
   * Expects two numeric parts for credit and debit, where "1" means supported: "1,0" enables
   * credit only.
   */
  void setMagstripeAccountTypesSupported(final String magstripeAccountTypesSupported)
      throws ConfigurationException {
    if (magstripeAccountTypesSupported.length() < 3)
      throw new ConfigurationException(ConfigurationErrorCode.MagstripeAccountTypesSupportedFormatError);

    String[] magstripeAccountTypesSupportedParts = magstripeAccountTypesSupported.split(",");

    if (magstripeAccountTypesSupportedParts.length != 2)
      throw new ConfigurationException(ConfigurationErrorCode.MagstripeAccountTypesSupportedFormatError);

    for (String magstripeAccountTypesSupportedPart : magstripeAccountTypesSupportedParts) {
      if (!ChipDnaMobileUtils.isNumeric(magstripeAccountTypesSupportedPart))
        throw new ConfigurationException(ConfigurationErrorCode.MagstripeAccountTypesSupportedFormatError);
    }

    magstripeCreditSupported = magstripeAccountTypesSupportedParts[0].equals("1");
    magstripeDebitSupported = magstripeAccountTypesSupportedParts[1].equals("1");
  }

  boolean isMagstripeSupported() {
    return (magstripeCreditSupported || magstripeDebitSupported);
  }

  boolean isMagstripeCreditSupported() {
    return magstripeCreditSupported;
  }

  boolean isMagstripeDebitSupported() {
    return magstripeDebitSupported;
  }

  void setPartialApprovalsSupported(final String partialApprovalsSupported)
      throws ConfigurationException {
    if (partialApprovalsSupported.length() > 1)
      throw new ConfigurationException(ConfigurationErrorCode.PartialApprovalsSupportedFormatError);

    if (partialApprovalsSupported.length() == 1) {
      char partialApprovalsSupportedChar = partialApprovalsSupported.charAt(0);
      if (partialApprovalsSupportedChar == 'Y')
        this.partialApprovalsSupported = true;
      else if (partialApprovalsSupportedChar == 'N')
        this.partialApprovalsSupported = false;
      else
        throw new ConfigurationException(ConfigurationErrorCode.PartialApprovalsSupportedFormatError);
    } else {
      this.partialApprovalsSupported = false;
    }
  }

  boolean isPartialApprovalsSupported() {
    return partialApprovalsSupported;
  }

  /**
   * '1' means no auto-confirm and '2' means auto-confirm; other characters are rejected and an
   * empty string gives false.
   */
  void setPartialApprovalsCompletionSupported(final String partialApprovalsCompletionSupported)
      throws ConfigurationException {
    if (partialApprovalsCompletionSupported.length() > 1)
      throw new ConfigurationException(ConfigurationErrorCode.PartialApprovalsCompletionSupportFormatError);

    if (partialApprovalsCompletionSupported.length() == 1) {
      char partialApprovalsCompletionSupportedChar = partialApprovalsCompletionSupported.charAt(0);

      if (partialApprovalsCompletionSupportedChar == '1')
        this.partialApprovalsAutoconfirmSupported = false;
      else if (partialApprovalsCompletionSupportedChar == '2')
        this.partialApprovalsAutoconfirmSupported = true;
      else
        throw new ConfigurationException(ConfigurationErrorCode.PartialApprovalsCompletionSupportFormatError);
    } else {
      this.partialApprovalsAutoconfirmSupported = false;
    }
  }

  boolean isPartialApprovalsAutoconfirmSupported() {
    return partialApprovalsAutoconfirmSupported;
  }

  /**
   * An empty or null string clears both overrides. Otherwise the first two parts are stored as
   * acquirer and provider, and any further parts are ignored.
   */
  void setTestReceiptSelectorOverrides(final String testReceiptSelectorOverrides)
      throws ConfigurationException {
    if (testReceiptSelectorOverrides == null || testReceiptSelectorOverrides.length() <= 0) {
      testReceiptSelectorAcquirerOverride = null;
      testReceiptSelectorProviderOverride = null;
      return;
    }

    String[] testReceiptSelectorOverridesParts = testReceiptSelectorOverrides.split(",");
    if (testReceiptSelectorOverridesParts.length < 2)
      throw new ConfigurationException(ConfigurationErrorCode.TestReceiptSelectorOverrideFormatError);

    testReceiptSelectorAcquirerOverride = testReceiptSelectorOverridesParts[0];
    testReceiptSelectorProviderOverride = testReceiptSelectorOverridesParts[1];
  }

  String getTestReceiptSelectorAcquirerOverride() {
    return testReceiptSelectorAcquirerOverride;
  }

  String getTestReceiptSelectorProviderOverride() {
    return testReceiptSelectorProviderOverride;
  }

  /**
   * Unlike setBacklightEnabled, an empty value is an error here. "1,0" gives on-device tipping
   * only, and any part other than "1" counts as off.
   */
  void setTippingSupported(final String tippingSupported)
      throws ConfigurationException {
    if (tippingSupported == null || tippingSupported.length() <= 0)
      throw new ConfigurationException(ConfigurationErrorCode.TippingSupportedFormatError);

    String[] tippingSupportedParts = tippingSupported.split(",");
    if (tippingSupportedParts.length < 2)
      throw new ConfigurationException(ConfigurationErrorCode.TippingSupportedFormatError);

    onDeviceTippingSupported = tippingSupportedParts[0].equals("1");
    endOfDayTippingSupported = tippingSupportedParts[1].equals("1");
  }

  boolean isEndOfDayTippingSupported() {
    return endOfDayTippingSupported;
  }

  boolean isOnDeviceTippingSupported() {
    return onDeviceTippingSupported;
  }

  /**
   * An empty or null string restores the defaults of keyboard backlight off and screen backlight
   * on. Otherwise both parts must be numeric and "1" means on.
   */
  void setBacklightEnabled(final String backlightEnabled)
      throws ConfigurationException {
    if (backlightEnabled == null || backlightEnabled.length() <= 0) {
      backlightKeyboardEnabled = false;
      backlightScreenEnabled = true;
      return;
    }

    String[] backlightEnabledParts = backlightEnabled.split(",");
    if (backlightEnabledParts.length < 2)
      throw new ConfigurationException(ConfigurationErrorCode.BacklightEnabledFormatError);

    for (String backlightEnabledPart : backlightEnabledParts) {
      if (!ChipDnaMobileUtils.isNumeric(backlightEnabledPart))
        throw new ConfigurationException(ConfigurationErrorCode.BacklightEnabledFormatError);
    }

    backlightKeyboardEnabled = backlightEnabledParts[0].equals("1");
    backlightScreenEnabled = backlightEnabledParts[1].equals("1");
  }

  boolean isBacklightKeyboardEnabled() {
    return backlightKeyboardEnabled;
  }

  boolean isBacklightScreenEnabled() {
    return backlightScreenEnabled;
  }

  /**
   * Only the first part is read and it must be "Y" or "N"; further parts are ignored.
   */
  void setBinRangeWhitelistSupported(final String binRangeWhitelistSupported)
      throws ConfigurationException {
    if (binRangeWhitelistSupported == null || binRangeWhitelistSupported.length() < 1)
      throw new ConfigurationException(ConfigurationErrorCode.BinRangeWhitelistSupportedFormatError);

    String[] binRangeWhitelistSupportedParts = binRangeWhitelistSupported.split(",");
    if (binRangeWhitelistSupportedParts.length < 1)
      throw new ConfigurationException(ConfigurationErrorCode.BinRangeWhitelistSupportedFormatError);

    if (binRangeWhitelistSupportedParts[0].length() != 1)
      throw new ConfigurationException(ConfigurationErrorCode.BinRangeWhitelistSupportedFormatError);

    char binRangeWhitelistSupportChar = binRangeWhitelistSupportedParts[0].charAt(0);
    if (binRangeWhitelistSupportChar == 'Y')
      this.binRangeWhitelistSupported = true;
    else if (binRangeWhitelistSupportChar == 'N')
      this.binRangeWhitelistSupported = false;
    else
      throw new ConfigurationException(ConfigurationErrorCode.BinRangeWhitelistSupportedFormatError);
  }

  boolean isBinRangeWhitelistSupported() {
    return binRangeWhitelistSupported;
  }

  /**
   * All parts must be numeric, but only the first is kept, for example "2,0" gives 2.
   */
  void setUSCommonDebitMode(final String USCommonDebitMode)
      throws ConfigurationException {
    if (USCommonDebitMode == null || USCommonDebitMode.length() < 1)
      throw new ConfigurationException(ConfigurationErrorCode.USCommonDebitModeFormatError);

    String[] USCommonDebitModeParts = USCommonDebitMode.split(",");
    if (USCommonDebitModeParts.length < 1)
      throw new ConfigurationException(ConfigurationErrorCode.USCommonDebitModeFormatError);

    for (String USCommonDebitModePart : USCommonDebitModeParts) {
      if (!ChipDnaMobileUtils.isNumeric(USCommonDebitModePart))
        throw new ConfigurationException(ConfigurationErrorCode.USCommonDebitModeFormatError);
    }

    try {
      this.USCommonDebitMode = Integer.parseInt(USCommonDebitModeParts[0]);
    } catch (NumberFormatException e) {
      throw new ConfigurationException(ConfigurationErrorCode.USCommonDebitModeFormatError);
    }
  }

  ChipDnaMobileCommonDebitMode getCommonDebitMode() {
    switch (this.USCommonDebitMode) {
      case 0:
        return ChipDnaMobileCommonDebitMode.ApplicationSelection;

      case 1:
        return ChipDnaMobileCommonDebitMode.CommonAid;

      case 2:
        return ChipDnaMobileCommonDebitMode.GlobalAid;

      default:
        return ChipDnaMobileCommonDebitMode.ApplicationSelection;
    }
  }

  /**
   * An empty or null string gives false. Otherwise the first part must be exactly "Y" or "N".
   */
  void setDeferredAuthsSupported(final String deferredAuthsSupported)
      throws ConfigurationException {
    if (deferredAuthsSupported == null || deferredAuthsSupported.length() <= 0) {
      this.deferredAuthsSupported = false;
      return;
    }

    String[] deferredAuthsSupportedParts = deferredAuthsSupported.split(",");
    if (deferredAuthsSupportedParts[0].length() > 1)
      throw new ConfigurationException(ConfigurationErrorCode.DeferredAuthsSupportedFormatError);

    if (deferredAuthsSupportedParts[0].equals("Y")) {
      this.deferredAuthsSupported = true;
    } else if (deferredAuthsSupportedParts[0].equals("N")) {
      this.deferredAuthsSupported = false;
    } else
      throw new ConfigurationException(ConfigurationErrorCode.DeferredAuthsSupportedFormatError);
  }

  boolean isDeferredAuthsSupported() {
    return deferredAuthsSupported;
  }

  /**
   * Only the first part is parsed; any integer is stored, including 0 or negatives, which make
   * isDeferredAuthorizationOnTimeoutEnabled() false.
   */
  void setDeferredAuthRequestPeriod(final String deferredAuthRequestPeriod)
      throws ConfigurationException {
    if (deferredAuthRequestPeriod.length() > 0) {
      String[] deferredAuthRequestPeriodParts = deferredAuthRequestPeriod.split(",");
      try {
        this.deferredAuthRequestPeriod = Integer.parseInt(deferredAuthRequestPeriodParts[0]);
      } catch (NumberFormatException e) {
        throw new ConfigurationException(ConfigurationErrorCode.DeferredAuthRequestPeriodFormatError);
      }
    } else
      //Period of 1 day.
      this.deferredAuthRequestPeriod = 86400;
  }

  int getDeferredAuthRequestPeriod() {
    return deferredAuthRequestPeriod;
  }

  void setDeferredAuthDeclineRetryPeriod(final String deferredAuthDeclineRetryPeriod)
      throws ConfigurationException {
    if (deferredAuthDeclineRetryPeriod.length() > 0) {
      String[] deferredAuthDeclineRetryPeriodParts = deferredAuthDeclineRetryPeriod.split(",");
      try {
        this.deferredAuthDeclineRetryPeriod = Integer.parseInt(deferredAuthDeclineRetryPeriodParts[0]);
      } catch (NumberFormatException e) {
        throw new ConfigurationException(ConfigurationErrorCode.DeferredAuthDeclineRetryPeriodFormatError);
      }
    } else
      //Period of 8 hours.
      this.deferredAuthDeclineRetryPeriod = 28800;
  }

  int getDeferredAuthDeclineRetryPeriod() {
    return deferredAuthDeclineRetryPeriod;
  }

  /**
   * Built with ChipDnaMobileTerminalConfig.create together with the merchant accounts. If that
   * returns null, the string is cleared so later calls stop retrying.
   */
  ChipDnaMobileTerminalConfig getTerminalConfiguration() {
    if (terminalConfiguration == null) {
      if (terminalConfigurationString != null && terminalConfigurationString.length() > 0) {
        terminalConfiguration = ChipDnaMobileTerminalConfig.create(terminalConfigurationString, getMerchantAccounts());
        if (terminalConfiguration == null) {
          terminalConfigurationString = null;
          return null;
        }
      }
    }

    return terminalConfiguration;
  }

  /**
   * Validated with parse alone, without merchant accounts, so a string accepted here can still
   * fail in create later, and the getter then drops it.
   */
  void setTerminalConfigurationString(final String terminalConfigurationString)
      throws ConfigurationException {
    if (terminalConfigurationString == null || terminalConfigurationString.length() == 0)
      throw new ConfigurationException(ConfigurationErrorCode.TerminalConfigurationFormatError);

    if (ChipDnaMobileTerminalConfig.parse(terminalConfigurationString) == null)
      throw new ConfigurationException(ConfigurationErrorCode.TerminalConfigurationFormatError);

    terminalConfiguration = null;
    this.terminalConfigurationString = terminalConfigurationString;
  }

  /**
   * Lazy rebuild from the stored string; a string that does not parse is cleared so later calls
   * return null at once.
   */
  TerminalCAPublicKeys getTerminalCAPublicKeys() {
    if (terminalCAPublicKeys == null) {
      if (terminalCAPublicKeysString != null && terminalCAPublicKeysString.length() > 0) {
        terminalCAPublicKeys = TerminalCAPublicKeys.parse(terminalCAPublicKeysString);
        if (terminalCAPublicKeys == null) {
          terminalCAPublicKeysString = null;
          return null;
        }
      }
    }

    return terminalCAPublicKeys;
  }

  /**
   * Unlike the terminal configuration setter, the parsed keys are kept as the cache. A failed
   * parse leaves the cache null and the previous string in place, so the getter reparses that
   * string.
   */
  void setTerminalCAPublicKeysString(final String terminalCAPublicKeysString)
      throws ConfigurationException {
    if (terminalCAPublicKeysString == null || terminalCAPublicKeysString.length() == 0)
      throw new ConfigurationException(ConfigurationErrorCode.CAPublicKeysFormatError);

    terminalCAPublicKeys = TerminalCAPublicKeys.parse(terminalCAPublicKeysString);
    if (terminalCAPublicKeys == null)
      throw new ConfigurationException(ConfigurationErrorCode.CAPublicKeysFormatError);

    this.terminalCAPublicKeysString = terminalCAPublicKeysString;
  }

  /**
   * Format is "seconds[,Y|N]", for example "120,N", which gives 120 with the timeout disabled.
   * Besides what isNumeric accepts, only "-1" is allowed as the first part. An empty or null
   * string restores 300 with the timeout enabled.
   */
  void setPinPadConnectionTimeout(final String pinPadConnectionTimeout)
      throws ConfigurationException {
    if (pinPadConnectionTimeout != null && pinPadConnectionTimeout.length() > 0) {
      String[] pinPadConnectionTimeoutParts = pinPadConnectionTimeout.split(",");
      if (!ChipDnaMobileUtils.isNumeric(pinPadConnectionTimeoutParts[0]) && !pinPadConnectionTimeoutParts[0].equals("-1"))
        throw new ConfigurationException(ConfigurationErrorCode.PinPadConnectionTimeoutFormatError);

      try {
        this.pinPadConnectionTimeout = Integer.parseInt(pinPadConnectionTimeoutParts[0]);
      } catch (NumberFormatException e) {
        throw new ConfigurationException(ConfigurationErrorCode.PinPadConnectionTimeoutFormatError);
      }

      if (pinPadConnectionTimeoutParts.length > 1) {
        String pinPadConnectionTimeoutEnabledStr = pinPadConnectionTimeoutParts[1];
        // A second part that is not exactly one character, such as "" or "YES", enables the
        // timeout instead of failing; a single character other than Y or N is rejected.
        if (pinPadConnectionTimeoutEnabledStr.length() == 1) {
          char pinPadConnectionTimeoutEnabledChr = pinPadConnectionTimeoutEnabledStr.charAt(0);

          if (pinPadConnectionTimeoutEnabledChr == 'Y')
            this.pinPadConnectionTimeoutEnabled = true;
          else if (pinPadConnectionTimeoutEnabledChr == 'N')
            this.pinPadConnectionTimeoutEnabled = false;
          else
            throw new ConfigurationException(ConfigurationErrorCode.PinPadConnectionTimeoutFormatError);
        } else
          this.pinPadConnectionTimeoutEnabled = true;
      } else {
        this.pinPadConnectionTimeoutEnabled = true;
      }
    } else {
      this.pinPadConnectionTimeout = 300;
      this.pinPadConnectionTimeoutEnabled = true;
    }
  }

  int getPinPadConnectionTimeout() {
    return pinPadConnectionTimeout;
  }

  boolean isPinPadConnectionTimeoutEnabled() {
    return pinPadConnectionTimeoutEnabled;
  }


  void setPointOfInteraction(PointOfInteraction poiInformation) {
    this.poiInformation = poiInformation;
  }

  PointOfInteraction getPointOfInteraction() {
    return this.poiInformation;
  }

  RKIKeyAvailableStatus getRkiKeyAvailableStatus() {
    return this.rkiKeyAvailable;
  }

  /**
   * "Y" as the first part means available, and any other non-empty value, such as "N" or "x",
   * means unavailable; only an empty or null string is rejected.
   */
  void setRkiKeyAvailable(final String rkiKeyAvailable) throws ConfigurationException {
    if (rkiKeyAvailable == null || rkiKeyAvailable.length() == 0)
      throw new ConfigurationException(ConfigurationErrorCode.RkiKeyAvailableFormatError);

    String[] rkiKeyAvailableParts = rkiKeyAvailable.split(",");
    if (rkiKeyAvailableParts.length < 1)
      throw new ConfigurationException(ConfigurationErrorCode.RkiKeyAvailableFormatError);

    if (rkiKeyAvailableParts[0].equals("Y"))
      this.rkiKeyAvailable = RKIKeyAvailableStatus.available;
    else
      this.rkiKeyAvailable = RKIKeyAvailableStatus.unavailable;
  }

  void setRefundAmountConfirmationRequired(final String refundAmountConfirmationRequired) throws ConfigurationException {
    ConfirmationRules capabilityFlags = parseCapabilityFlags(refundAmountConfirmationRequired);
    if (capabilityFlags == null)
      throw new ConfigurationException(ConfigurationErrorCode.RefundAmountConfirmationRequiredFormatError);

    this.refundAmountConfirmationRequired = capabilityFlags;
  }

  ConfirmationRules getRefundAmountConfirmationRequired() {
    return this.refundAmountConfirmationRequired;
  }

  void setSaleAmountConfirmationRequired(final String saleAmountConfirmationRequired)
      throws ConfigurationException {
    ConfirmationRules capabilityFlags = parseCapabilityFlags(saleAmountConfirmationRequired);
    if (capabilityFlags == null)
      throw new ConfigurationException(ConfigurationErrorCode.SaleAmountConfirmationRequiredFormatError);

    this.saleAmountConfirmationRequired = capabilityFlags;
  }

  ConfirmationRules getSaleAmountConfirmationRequired() {
    return this.saleAmountConfirmationRequired;
  }


  /**
   * Needs at least four comma-separated numeric parts. Position n sets bit 1 << n only when the
   * part is exactly "1", so "2" leaves the bit clear. Example: "1,0,1,0" gives 0x01 | 0x04 = 5. A
   * fifth part can add 0x10, and parts after that are ignored.
   */
  private ConfirmationRules parseCapabilityFlags(final String capabilities) {
    // split drops trailing empty strings, so "1,0,1," has three parts and is rejected.
    String[] capabilityValues = capabilities.split(",");
    if (capabilityValues.length < 4)
      return null;

    for (String capabilityValue : capabilityValues) {
      if (!ChipDnaMobileUtils.isNumeric(capabilityValue))
        return null;
    }

    ConfirmationRules capabilityFlags = new ConfirmationRules();

    if (capabilityValues[0].equals("1"))
      capabilityFlags.flags |= 0x01;

    if (capabilityValues[1].equals("1"))
      capabilityFlags.flags |= 0x02;

    if (capabilityValues[2].equals("1"))
      capabilityFlags.flags |= 0x04;

    if (capabilityValues[3].equals("1"))
      capabilityFlags.flags |= 0x08;

    if (capabilityValues.length > 4 && capabilityValues[4].equals("1")) {//More capabilities defined
      capabilityFlags.flags |= 0x10;
    }

    return capabilityFlags;
  }

  /**
   * An empty or null string means true. Otherwise the first part must be exactly "Y" or "N".
   */
  void setMobilePos(final String mobilePos) throws ConfigurationException {
    if (mobilePos != null && mobilePos.length() > 0) {
      String[] mobilePosParts = mobilePos.split(",");
      if (mobilePosParts[0].length() > 1)
        throw new ConfigurationException(ConfigurationErrorCode.MobilePosFormatError);

      if (mobilePosParts[0].equals("Y")) {
        this.mobilePos = true;
      } else if (mobilePosParts[0].equals("N")) {
        this.mobilePos = false;
      } else
        throw new ConfigurationException(ConfigurationErrorCode.MobilePosFormatError);
    } else
      this.mobilePos = true;
  }

  boolean isMobilePos() {
    return mobilePos;
  }

  /**
   * Only the first part is parsed, by ChipDnaMobileUtils.parseTimeInterval, and its format
   * exception becomes this setting's error code. An empty or null string restores 60. The minimum
   * and maximum setters below work the same way with their own defaults.
   */
  void setRequestQueueRandomTimeInterval(final String requestQueueRandomTimeInterval)
      throws ConfigurationException {
    if (requestQueueRandomTimeInterval != null && requestQueueRandomTimeInterval.length() > 0) {
      String[] requestQueueRandomTimeIntervalParts = requestQueueRandomTimeInterval.split(",");
      try {
        this.requestQueueRandomTimeInterval = ChipDnaMobileUtils.parseTimeInterval(requestQueueRandomTimeIntervalParts[0]);
      } catch (ChipDnaMobileFormatException e) {
        throw new ConfigurationException(ConfigurationErrorCode.RequestQueueRandomTimeIntervalFormatError);
      }
    } else
      //Default interval of 60 seconds
      this.requestQueueRandomTimeInterval = 60;
  }

  int getRequestQueueRandomTimeInterval() {
    return requestQueueRandomTimeInterval;
  }

  void setRequestQueueMinimumTimeInterval(final String requestQueueMinimumTimeInterval)
      throws ConfigurationException {
    if (requestQueueMinimumTimeInterval != null && requestQueueMinimumTimeInterval.length() > 0) {
      String[] requestQueueMinimumTimeIntervalParts = requestQueueMinimumTimeInterval.split(",");
      try {
        this.requestQueueMinimumTimeInterval = ChipDnaMobileUtils.parseTimeInterval(requestQueueMinimumTimeIntervalParts[0]);
      } catch (ChipDnaMobileFormatException e) {
        throw new ConfigurationException(ConfigurationErrorCode.RequestQueueMinimumTimeIntervalFormatError);
      }
    } else
      //Default interval of 60 seconds
      this.requestQueueMinimumTimeInterval = 60;
  }

  int getRequestQueueMinimumTimeInterval() {
    return requestQueueMinimumTimeInterval;
  }

  void setRequestQueueMaximumTimeInterval(final String requestQueueMaximumTimeInterval)
      throws ConfigurationException {
    if (requestQueueMaximumTimeInterval != null && requestQueueMaximumTimeInterval.length() > 0) {
      String[] requestQueueMaximumTimeIntervalParts = requestQueueMaximumTimeInterval.split(",");
      try {
        this.requestQueueMaximumTimeInterval = ChipDnaMobileUtils.parseTimeInterval(requestQueueMaximumTimeIntervalParts[0]);
      } catch (ChipDnaMobileFormatException e) {
        throw new ConfigurationException(ConfigurationErrorCode.RequestQueueMaximumTimeIntervalFormatError);
      }
    } else
      //Default interval of 2 hours
      this.requestQueueMaximumTimeInterval = 7200;
  }

  int getRequestQueueMaximumTimeInterval() {
    return requestQueueMaximumTimeInterval;
  }

  /**
   * Only the first part is parsed. Any exception becomes this setting's error, and any integer,
   * including a negative one, is stored. The post and pull interval setters below follow the same
   * pattern.
   */
  void setOperationHeadTimeout(String timeout) throws ConfigurationException {
    int customTimeout = 0;
    if (timeout != null && timeout.length() > 0) {
      String[] customTimeoutParts = timeout.split(",");
      try {
        customTimeout = Integer.parseInt(customTimeoutParts[0]);
        operationHeadTimeout = customTimeout;
      } catch (Exception exception) {
        throw new ConfigurationException(ConfigurationErrorCode.operationHeadTimeoutFormatError);
      }
    } else
      operationHeadTimeout = 10000; //Default interval of 10 seconds
  }

  int getOperationHeadTimeout() {
    return operationHeadTimeout;
  }

  void setOperationPostTimeout(String timeout) throws ConfigurationException {
    int customTimeout = 0;
    if (timeout != null && timeout.length() > 0) {
      String[] customTimeoutParts = timeout.split(",");
      try {
        customTimeout = Integer.parseInt(customTimeoutParts[0]);
        operationPostTimeout = customTimeout;
      } catch (Exception exception) {
        throw new ConfigurationException(ConfigurationErrorCode.operationPostTimeoutFormatError);
      }
    } else
      operationPostTimeout = 10000; //Default interval of 10 seconds
  }

  int getOperationPostTimeout() {
    return operationPostTimeout;
  }

  void setTransferModePullIntervalTimeout(String timeout) throws ConfigurationException {
    int customTimeout = 0;
    if (timeout != null && timeout.length() > 0) {
      String[] customTimeoutParts = timeout.split(",");
      try {
        customTimeout = Integer.parseInt(customTimeoutParts[0]);
        transferModePullIntervalTimeout = customTimeout;
      } catch (Exception exception) {
        throw new ConfigurationException(ConfigurationErrorCode.operationPollTimeoutFormatError);
      }
    } else
      transferModePullIntervalTimeout = 5000; //Default interval of 5 seconds
  }

  int getTransferModePullIntervalTimeout() {
    return transferModePullIntervalTimeout;
  }

  boolean isPciP2PESupported() {
    return pciP2PESupported;
  }

  /**
   * An empty or null string gives false. Otherwise the first part must be exactly "Y" or "N".
   */
  void setPciP2PESupported(final String pciP2PESupported) throws ConfigurationException {
    if (pciP2PESupported != null && pciP2PESupported.length() > 0) {
      String[] pciP2PESupportedParts = pciP2PESupported.split(",");
      if (pciP2PESupportedParts[0].length() > 1)
        throw new ConfigurationException(ConfigurationErrorCode.pciP2PESupportedFormatError);

      if (pciP2PESupportedParts[0].equals("Y")) {
        this.pciP2PESupported = true;
      } else if (pciP2PESupportedParts[0].equals("N")) {
        this.pciP2PESupported = false;
      } else
        throw new ConfigurationException(ConfigurationErrorCode.pciP2PESupportedFormatError);
    } else
      this.pciP2PESupported = false;
  }

  /**
   * Lazy rebuild from the string, which is cleared when it fails to parse. An empty string, as the
   * setter stores for "no configuration", returns null.
   */
  PciP2PEConfiguration getPciP2PEConfiguration() {
    if (pciP2PEConfiguration == null) {
      if (pciP2PEConfigurationString != null && pciP2PEConfigurationString.length() > 0) {
        pciP2PEConfiguration = PciP2PEConfiguration.parse(pciP2PEConfigurationString);
        if (pciP2PEConfiguration == null) {
          pciP2PEConfigurationString = null;
          return null;
        }
      }
    }

    return pciP2PEConfiguration;
  }

  /**
   * An empty or null argument stores "" rather than null and resets the cache. A non-empty string
   * that does not parse is rejected, leaving the cache null and the old string in place.
   */
  void setPciP2PEConfigurationString(final String pciP2PEConfigurationString)
      throws ConfigurationException {
    if (pciP2PEConfigurationString == null || pciP2PEConfigurationString.length() == 0){
      this.pciP2PEConfigurationString = "";
      this.pciP2PEConfiguration = null;
      return;
    }

    pciP2PEConfiguration = PciP2PEConfiguration.parse(pciP2PEConfigurationString);
    if (pciP2PEConfiguration == null)
      throw new ConfigurationException(ConfigurationErrorCode.pciP2PEConfigFormatError);

    this.pciP2PEConfigurationString = pciP2PEConfigurationString;
  }

  public int getPaymentPlatformStatusInterval() {
    return paymentPlatformStatusInterval;
  }

  /**
   * Unlike the request queue setters, any exception from parseTimeInterval, not only its format
   * exception, becomes this setting's error.
   */
  void setPaymentPlatformStatusInterval(final String paymentPlatformStatusInterval)
      throws ConfigurationException {
    if (paymentPlatformStatusInterval != null && paymentPlatformStatusInterval.length() > 0) {
      String[] paymentPlatformStatusIntervalParts = paymentPlatformStatusInterval.split(",");

      try {
        this.paymentPlatformStatusInterval = ChipDnaMobileUtils.parseTimeInterval(paymentPlatformStatusIntervalParts[0]);
      } catch (Exception exception) {
        throw new ConfigurationException(ConfigurationErrorCode.PaymentPlatformStatusIntervalFormatError);
      }
    } else {
      //Default interval of one minute
      this.paymentPlatformStatusInterval = 60;
    }
  }

  /**
   * If the settings constructor throws, the assignment does not happen and the previous settings
   * are kept.
   */
  void setRegisterMaintenanceSettingsString(final String registerMaintenanceSettingsString) throws ConfigurationException {
    registerMaintenanceSettings = new RegisterMaintenanceSettings(registerMaintenanceSettingsString);
  }

  RegisterMaintenanceSettings getRegisterMaintenanceSettings() {
    return registerMaintenanceSettings;
  }

  void setManualCardDataInputCapability(final String capabilities) throws ConfigurationException {
    ConfirmationRules confirmationRules = parseCapabilityFlags(capabilities);
    if (confirmationRules == null)
      throw new ConfigurationException(ConfigurationErrorCode.ManualCardDataInputCapabilityFormatError);

    manualCardDataInputCapability = confirmationRules;
  }

  /**
   * True when either of the last two capability positions was "1", as with the default flags of
   * 12.
   */
  boolean isManualCardDataInputCapable() {
    return (manualCardDataInputCapability.flags & 0x04) == 0x04 ||
        (manualCardDataInputCapability.flags & 0x08) == 0x08;
  }

  /**
   * Replaces the flags object, leaving any copy that shared the old one unaffected.
   */
  void setPanKeyEntrySupported(final String capabilities) throws ConfigurationException {
    PendingTransactionData flags = parsePanKeyEntry(capabilities);
    if (flags == null)
      throw new ConfigurationException(ConfigurationErrorCode.PanKeyEntrySupportedFormatError);

    panKeyEntrySupported = flags;
  }

  /**
   * Tests bit 0, set when the first part of the pan key entry string was "1"; the three methods
   * below test bits 1, 2 and 3 in the same way.
   */
  boolean hasPanKeyEntryFlag1() {
    return (panKeyEntrySupported.flags & 1) == 1;
  }

  PendingTransactionData getPanKeyEntry() {
    return panKeyEntrySupported;
  }

  boolean hasPanKeyEntryFlag2() {
    return (panKeyEntrySupported.flags & 2) == 2;
  }

  boolean hasPanKeyEntryFlag4() {
    return (panKeyEntrySupported.flags & 4) == 4;
  }

  boolean hasPanKeyEntryFlag8() {
    return (panKeyEntrySupported.flags & 8) == 8;
  }

  /**
   * Needs at least three numeric parts, with no upper limit. Each "1" sets the bit at its
   * position, so "1,0,1" gives 5 and "0,0,0,0,1" gives 16. Java int shifts use only the low five
   * bits of the count, so positions from 32 on reuse bits 0 and up.
   */
  private PendingTransactionData parsePanKeyEntry(String flagList) {
    String[] flags = flagList.split(",");
    if (flags.length < 3)
      return null;

    for (String value : flags) {
      if (!ChipDnaMobileUtils.isNumeric(value))
        return null;
    }

    PendingTransactionData requirements = new PendingTransactionData();
    for (int index = 0; index < flags.length; index++) {
      if (flags[index].equals("1"))
        requirements.flags |= (1 << index);
    }

    return requirements;
  }

  int getLogFileStoreCountLimit() {
    return logFileStoreCountLimit;
  }

  /**
   * An empty or null string restores 90. A string of only commas splits into an empty array and is
   * rejected, and otherwise the first part must parse as an int.
   */
  void setLogFileStoreCountLimit(String logFileStoreCountLimit) throws ConfigurationException {
    if (logFileStoreCountLimit != null && logFileStoreCountLimit.length() > 0) {
      String[] logFileStoreCountLimitParts = logFileStoreCountLimit.split(",");

      if (logFileStoreCountLimitParts.length > 0) {
        try {
          this.logFileStoreCountLimit = Integer.parseInt(logFileStoreCountLimitParts[0]);
        } catch (NumberFormatException e) {
          throw new ConfigurationException(ConfigurationErrorCode.LogFileStoreCountLimitFormatError);
        }
      } else
        throw new ConfigurationException(ConfigurationErrorCode.LogFileStoreCountLimitFormatError);
    } else
      this.logFileStoreCountLimit = 90;
  }


  boolean isAutoConfirmSupported() {
    return autoConfirmSupported;
  }

  /**
   * An empty or null string gives false. Otherwise the first part must be exactly "Y" or "N".
   */
  void setAutoConfirmSupported(final String autoConfirmSupported) throws ConfigurationException {
    if (autoConfirmSupported != null && autoConfirmSupported.length() > 0) {
      String[] autoConfirmSupportedValues = autoConfirmSupported.split(",");

      if (autoConfirmSupportedValues[0].equals("Y"))
        this.autoConfirmSupported = true;
      else if (autoConfirmSupportedValues[0].equals("N"))
        this.autoConfirmSupported = false;
      else
        throw new ConfigurationException(ConfigurationErrorCode.AutoConfirmSupportedFormatError);
    } else {
      this.autoConfirmSupported = false;
    }
  }

  /**
   * The checksum serves as both the stored file name and its version, and the pad type comes from
   * the current connection.
   */
  void installSoftware(String checksum, String signature, String data) throws ConfigurationException, ChipDnaMobileException {
    installFile(checksum, FileCategory.Software, data, signature, checksum, getPinPadType());
  }

  /**
   * Same shape as setAutoConfirmSupported: empty gives false, and otherwise the first part must be
   * exactly "Y" or "N".
   */
  void setAccountVerificationCvmRequired(final String accountVerificationCvmRequired) throws ConfigurationException {
    if (accountVerificationCvmRequired != null && accountVerificationCvmRequired.length() > 0) {
      String[] accountVerificationCvmRequiredParts = accountVerificationCvmRequired.split(",");

      if (accountVerificationCvmRequiredParts[0].equals("Y"))
        this.accountVerificationCvmRequired = true;
      else if (accountVerificationCvmRequiredParts[0].equals("N"))
        this.accountVerificationCvmRequired = false;
      else
        throw new ConfigurationException(ConfigurationErrorCode.AccountVerificationCvmRequiredFormatError);
    } else {
      this.accountVerificationCvmRequired = false;
    }
  }

  boolean isAccountVerificationCvmRequired() {
    return accountVerificationCvmRequired;
  }

  void setAccountVerificationSignatureCheckRequired(final String accountVerificationSignatureCheckRequired) throws ConfigurationException {
    ConfirmationRules capabilityFlags = parseCapabilityFlags(accountVerificationSignatureCheckRequired);
    if (capabilityFlags == null)
      throw new ConfigurationException(ConfigurationErrorCode.AccountVerificationSignatureCheckRequiredFormatError);

    this.accountVerificationSignatureCheckRequired = capabilityFlags;
  }

  ConfirmationRules getAccountVerificationSignatureCheckRequired() {
    return accountVerificationSignatureCheckRequired;
  }

  boolean isPreAuthsSupported() {
    return preAuthsSupported;
  }

  /**
   * Single-character Y/N parsing like the other yes/no setters, with each failure logged before
   * the exception is thrown.
   */
  void setPreAuthsSupported(final String preAuthsSupported) throws ConfigurationException {
    if (preAuthsSupported.length() > 1) {
      Timber.i("PreAuthsSupported has an invalid format");
      throw new ConfigurationException(ConfigurationErrorCode.AccountVerificationSupportedFormatError);
    }

    if (preAuthsSupported.length() == 1) {
      char preAuthsSupportedChar =
          preAuthsSupported.charAt(0);

      if (preAuthsSupportedChar == 'Y')
        this.preAuthsSupported = true;
      else if (preAuthsSupportedChar == 'N')
        this.preAuthsSupported = false;
      else {
        Timber.i("PreAuthsSupported has an invalid format");
        throw new ConfigurationException(ConfigurationErrorCode.AccountVerificationSupportedFormatError);
      }
    } else {
      this.preAuthsSupported = false;
    }
  }

  /**
   * An empty or null string clears the certificate. Otherwise the text must decode from Base64 and
   * parse as a certificate of type "X.509" before it is stored, so a rejected value leaves the
   * previous one in place.
   */
  void setXmlEncryptionCertificateString(final String xmlEncryptionCertificateString) throws ConfigurationException {

    if (xmlEncryptionCertificateString == null || xmlEncryptionCertificateString.length() == 0) {
      this.xmlEncryptionCertificateString = null;
      return;
    }

    try {

      byte[] certificateData = Base64.decode(xmlEncryptionCertificateString);

      CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
      ByteArrayInputStream certStream = new ByteArrayInputStream(certificateData);

      Certificate certificate = certificateFactory.generateCertificate(certStream);
      if (certificate == null) {
        Timber.w("Failed to read certificate");
        throw new ConfigurationException(ConfigurationErrorCode.XmlEncryptionCertificateFormatError);
      }

      if (!certificate.getType().equals("X.509")) {
        Timber.w("Certificate reporting invalid type %s", certificate.getType());
        throw new ConfigurationException(ConfigurationErrorCode.XmlEncryptionCertificateFormatError);
      }

    } catch (CertificateException e) {
      Timber.w(e, "Certification exception thrown");
      throw new ConfigurationException(ConfigurationErrorCode.XmlEncryptionCertificateFormatError);
    } catch (UnsupportedEncodingException e) {
      // UnsupportedEncodingException is a subclass of IOException, so its handler has to come
      // before the IOException one; the reverse order would not compile.
      Timber.w(e, "Unsupported encoding exception thrown");
      throw new ConfigurationException(ConfigurationErrorCode.XmlEncryptionCertificateFormatError);
    } catch (IOException e) {
      Timber.w(e, "Decoding error when validating certificate");
      throw new ConfigurationException(ConfigurationErrorCode.XmlEncryptionCertificateFormatError);
    }

    this.xmlEncryptionCertificateString = xmlEncryptionCertificateString;
  }

  /**
   * Decodes the stored text on each call instead of caching it, and returns null when none is
   * stored. Decoding and parsing exceptions reach the caller unchanged.
   */
  X509Certificate getXmlEncryptionCertificate() throws CertificateException, IOException {
    if (xmlEncryptionCertificateString != null && !xmlEncryptionCertificateString.isEmpty()) {
      byte[] decodedCertificate = Base64.decode(xmlEncryptionCertificateString);
      CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
      ByteArrayInputStream inputStream = new ByteArrayInputStream(decodedCertificate);
      return (X509Certificate) certificateFactory.generateCertificate(inputStream);
    }

    return null;
  }

  /**
   * An empty or null string gives false. A string of only commas yields no parts and is rejected,
   * and otherwise the first part must be exactly one character, "Y" or "N".
   */
  void setDelayOnlineProcessingSupported(final String delayOnlineProcessingSupported) throws ConfigurationException {
    if (delayOnlineProcessingSupported == null || delayOnlineProcessingSupported.length() == 0) {
      this.delayOnlineProcessingSupported = false;
      return;
    }

    String[] delayOnlineProcessingSupportedComponents = delayOnlineProcessingSupported.split(",");
    if (delayOnlineProcessingSupportedComponents.length > 0) {
      String supportedString = delayOnlineProcessingSupportedComponents[0];

      if (supportedString.length() == 1) {
        char delayOnlineProcessingSupportedChar =
            supportedString.charAt(0);

        if (delayOnlineProcessingSupportedChar == 'Y')
          this.delayOnlineProcessingSupported = true;
        else if (delayOnlineProcessingSupportedChar == 'N')
          this.delayOnlineProcessingSupported = false;
        else {
          Timber.i("delayOnlineProcessingSupported has an invalid format");
          throw new ConfigurationException(ConfigurationErrorCode.DelayOnlineProcessingSupportedFormatError);
        }
      } else {
        Timber.i("delayOnlineProcessingSupported has an invalid format");
        throw new ConfigurationException(ConfigurationErrorCode.DelayOnlineProcessingSupportedFormatError);
      }
    } else {
      Timber.i("delayOnlineProcessingSupported has an invalid format");
      throw new ConfigurationException(ConfigurationErrorCode.DelayOnlineProcessingSupportedFormatError);
    }
  }

  boolean isDelayOnlineProcessingSupported() {
    return this.delayOnlineProcessingSupported;
  }

  /**
   * Null restores 30. Otherwise the first part must be an integer from 1 to 2147483, and an empty
   * string fails in parseInt.
   */
  void setPinPadIdleMessageTimeout(String timeout) throws ConfigurationException {
    if (timeout != null) {
      String[] timeoutValues = timeout.split(",");

      try {
        int timeoutValue = Integer.parseInt(timeoutValues[0]);

        // Validate and assign
        if (timeoutValue < 1 || timeoutValue > 2147483)
          throw new ConfigurationException(ConfigurationErrorCode.PinPadIdleMessageTimeoutFormatError);
        else
          pinPadIdleMessageTimeout = timeoutValue;

      } catch (Exception exception) {
        // The range check's ConfigurationException is also caught by this handler and rethrown
        // with the same code, so callers see one error code for every failure.
        throw new ConfigurationException(ConfigurationErrorCode.PinPadIdleMessageTimeoutFormatError);
      }
    } else
      pinPadIdleMessageTimeout = 30; //Default interval of 30 seconds
  }

  int getPinPadIdleMessageTimeout() {
    return pinPadIdleMessageTimeout;
  }

  void setRegisterRequired(boolean required) {
    this.registerRequired = required;
  }

  boolean isRegisterRequired() {
    return this.registerRequired;
  }

  /**
   * Null leaves the current value unchanged. "Y" in either case enables voice referrals, and any
   * other text disables them.
   */
  void setVoiceReferralsSupported(String supported) {
    if (supported != null) {
      if (supported.equalsIgnoreCase("Y")) {
        voiceReferralsSupported = true;
      } else {
        voiceReferralsSupported = false;
      }
    }
  }

  boolean isVoiceReferralsSupported() {
    return voiceReferralsSupported;
  }

  // Names the PIN pad classes read these settings under.

  String getPinPadConnectionType() {
    return getConnectionType();
  }

  /**
   * Maps to whether the operator PIN is required for verification.
   */
  boolean isOperatorPinEnabled() {
    return isOperatorPinRequiredForVerification();
  }

  int getOperatorPinMaxAttempts() {
    return getOperatorPinForVerificationNumberOfRetries();
  }

  boolean isStandaloneRefundEnabled() {
    return isStandaloneRefundsSupported();
  }

  boolean isRefundOperatorPinRequired() {
    return isOperatorPinRequiredForRefunds();
  }

  /**
   * Maps to the pre-auths flag.
   */
  boolean isAccountVerificationEnabled() {
    return isPreAuthsSupported();
  }

  /**
   * Maps to the account verification CVM flag.
   */
  boolean isAccountVerificationSignatureEnabled() {
    return isAccountVerificationCvmRequired();
  }

  /**
   * Maps to the account verification signature check rules.
   */
  ConfirmationRules getAccountVerificationCvmRules() {
    return getAccountVerificationSignatureCheckRequired();
  }

  ConfirmationRules getSaleAmountConfirmationRules() {
    return getSaleAmountConfirmationRequired();
  }

  ConfirmationRules getRefundAmountConfirmationRules() {
    return getRefundAmountConfirmationRequired();
  }

  // The refund flags have the layout PinPad.hasCvmCapability reads: 0x01 contact EMV, 0x02
  // contact mag, 0x04 and 0x08 contactless.
  boolean isRefundContactSignatureRequired() {
    // Reads bit 0x01 through isRefundSignatureCheckRequiredForSwipe().
    return isRefundSignatureCheckRequiredForSwipe();
  }

  boolean isRefundContactlessSignatureRequired() {
    // Reads bits 0x04 or 0x08 through isRefundSignatureCheckRequiredForCardEntry().
    return isRefundSignatureCheckRequiredForCardEntry();
  }

  boolean isRefundMagSignatureRequired() {
    // Reads bit 0x02 through isRefundSignatureCheckRequiredForManualEntry().
    return isRefundSignatureCheckRequiredForManualEntry();
  }

  boolean isRefundSignatureDisabled() {
    // True only when no bit is set, as with the default 0 or a rule parsed from "0,0,0,0".
    return refundSignatureCheckRequired.flags == 0;
  }

  boolean isDeferredAuthorizationEnabled() {
    return isDeferredAuthsSupported();
  }

  boolean isDeferredAuthorizationOnTimeoutEnabled() {
    // Requires deferred auths to be on and a positive request period. setDeferredAuthRequestPeriod
    // accepts 0 or negative values, and these make this false.
    return isDeferredAuthsSupported() && getDeferredAuthRequestPeriod() > 0;
  }

  boolean isOfflineProcessingEnabled() {
    return isOfflineProcessingSupported();
  }

  boolean isOfflineApprovalAllowed() {
    return isOfflineAuthsSupported();
  }

  boolean isLiveEnvironment() {
    return isLiveMode();
  }

  boolean isDevEnvironment() {
    return isRedirectToDev();
  }

  boolean isDigitalSignatureEnabled() {
    return isSignatureCaptureSupported();
  }

  boolean isSignatureCaptureEnabled() {
    return isSignatureCaptureSupported();
  }

  boolean isSignatureSupported() {
    return isSignatureCheckRequired();
  }

  /**
   * A contactless card is only read with a non-zero amount.
   */
  boolean isCardReadAmountNonZero() {
    return isCardDataContactlessCapable();
  }

  boolean isContactlessEnabled() {
    return isCardDataContactlessCapable();
  }

  /**
   * Maps to isMagstripeSupported(), which is true when either magstripe credit or debit is
   * enabled.
   */
  boolean isChipCardSwipeAllowed() {
    return isMagstripeSupported();
  }

  boolean isPartialApprovalSupported() {
    return isPartialApprovalsSupported();
  }

  boolean isPartialApprovalAutoConfirmed() {
    return isPartialApprovalsAutoconfirmSupported();
  }

  /**
   * Returns -1 when no maximum is configured; otherwise the selected currency must be set for the
   * conversion.
   */
  int getMaxTransactionAmount() {
    return getMaximumAmountMinorUnits();
  }

  /**
   * The text a PIN pad shows while idle: the merchant name and address.
   */
  String getIdleMessage() {
    return getMerchantNameAddress();
  }

  void setRegistrationRequired(boolean required) {
    setRegisterRequired(required);
  }

  void setLastTransactionDetails(TransactionDetails details) throws ChipDnaMobileException {
    setTransactionDetails(details);
  }

  /**
   * Records whether the PIN pad still needs its configuration, in the TMS update flag.
   */
  void setConfigurationRequired(boolean required) throws ChipDnaMobileException {
    TmsUpdateFlag flag = TmsUpdateFlag.getInstance();
    // Stores "true" or "false" as text; isConfigurationLoaded() reads the same flag back through
    // isUpdateRequired().
    flag.setValue(String.valueOf(required));
    flag.save();
  }

  /**
   * Commits values written straight to the store, then saves both groups.
   */
  void save() throws ChipDnaMobileException {
    // The store is saved before saveAllProperties runs its clear() and rewrite, so values written
    // straight to the store are committed first.
    LocalPropertyStore.getInstance().save();
    saveAllProperties(true);
  }

  /**
   * Stored as an object by saveAllProperties. unknown is used both as the reset default and when
   * nothing is stored.
   */
  enum RKIKeyAvailableStatus {
    unknown,
    available,
    unavailable
  }

  static String getAppName() {
    return appName;
  }

  static String getCodename() {
    return codename;
  }

  /**
   * Selects which stored file set the store's file methods work on; installSoftware uses Software.
   */
  enum FileCategory {
    Configuration,
    ConfigurationContactless,
    Software
  }

  /**
   * Returned by getPinPadType(), which gives Empty when no family or model matches; file reads and
   * listings are keyed by this value.
   */
  enum PINPadType {
    Empty,
    MIURA_020,
    MIURA_021,
    DATECS,
    DATECS_CTLS,
    CHB_20,
    CHB_22,
    CHB_29
  }
}
